/*
 * Stand-in for the RenderScript compiler's output from the script "imageenhance": its _POINT_
 * struct array, of which ImageEnhance only creates a one-dimensional allocation.
 */
package com.mimero.wirelessusg2;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;

public class ScriptField__POINT_ extends Script.FieldBase {
    public static ScriptField__POINT_ create1D(RenderScript rs, int dimX) {
        ScriptField__POINT_ obj = new ScriptField__POINT_();
        Element.Builder eb = new Element.Builder(rs);
        eb.add(Element.I32(rs), "x");
        eb.add(Element.I32(rs), "y");
        obj.mElement = eb.create();
        obj.mAllocation = Allocation.createSized(rs, obj.mElement, dimX, Allocation.USAGE_SCRIPT);
        return obj;
    }
}
