/*
 * Wraps one static CPackager shared by all instances. initPackager replaces it with a new one,
 * Package feeds incoming byte chunks into it, and GetRawImg reads the assembled bytes back,
 * returning null before any initPackager call.
 */
package com.mimero.wirelessusg2;

import android.util.Log;

public class USPackager {

    static CPackager s_Packager = null;

    public void initPackager(int ProbeType) {
        if(s_Packager != null) {
            s_Packager = null;

        }
        s_Packager = new CPackager();
        s_Packager.InitPackager();
    }

    public boolean Package(byte[] data) {
        assert(s_Packager != null);

        LONG_NUM pklen = new LONG_NUM();
        pklen.ulLength = data.length;

        if(pklen.ulLength > 67200) {
            Log.d("%l", pklen.toString());
        }

        return s_Packager.Package(data, pklen);
    }

    byte[] GetRawImg() {
        LONG_NUM ulLength = new LONG_NUM();
        return s_Packager != null ? s_Packager.GetRawBytes(ulLength) : null;
    }
}
