/*
 * Polls the device's current Wi-Fi SSID on a repeating timer and, when it changes, parses it into
 * a probe type, firmware level, RFID flag and channel number, then replaces the probe core that
 * talks to the device. The constructor prepares the parameter blocks and starts that timer, and
 * graphView must be set afterwards, because each tick returns early while it is null. Gain, zoom,
 * live and channel calls are forwarded to the current core. Dynamic range, harmonic, compound,
 * focus and the eight VGAIN slots are kept locally and pushed whole to the core on every change.
 * packData feeds packets to the packager and, once it reports a frame, stamps the frame with the
 * current settings, enhances it and hands it to graphView.
 */
package com.mimero.wirelessusg2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class USProbe {

    static final String HOST = "192.168.1.1";
    static final int PORT_CONTROL = 5001;
    static final int PORT_DATA = 5002;
    static final int PORT_STATUS = 5003;

    /**
     * parseSSID only ever assigns FV_00 or FV_01, and FV_00 alone selects the plain USProbeCore.
     */
    public static final int FV_00 = 0;
    public static final int FV_01 = 1;
    public static final int FV_10 = 2;
    public static final int FV_UNKNOWN = -1;

    /**
     * Codes stored in probeType and copied into each USRawImage; parseSSID maps SSID prefixes to
     * some of them and anything else to PROBE_UNKNOWN.
     */
    public static final int PROBE_UNKNOWN = -1;
    public static final int SV_1 = 1001;
    public static final int SV_1S = 1002;
    public static final int SV_1A = 1003;
    public static final int SV_1SA = 1004;
    public static final int SS_1 = 3001;
    public static final int SS_1A = 3002;
    public static final int SS_2 = 3003;
    public static final int SS_2S = 3004;
    public static final int SL_1 = 4001;
    public static final int SL_2 = 4002;
    public static final int SL_3 = 4003;
    public static final int SL_2S = 4012;
    public static final int SL_3S = 4013;
    public static final int SC_1 = 2001;
    public static final int SF_1 = 5001;

    /**
     * Replaced by parseSSID on the timer thread whenever a new valid SSID appears, and null until
     * the first one is seen.
     */
    public USProbeCore probeCore;
    public boolean isEnhProbe;
    public int probeType;
    public OnProbeChanged graphView;
    public USPackager thePackager;
    public VGAIN theVGain;
    public MISCS_PARAM theParam;
    public Timer timer;

    Context context;
    String ssid;
    WifiManager wifiManager;
    WifiInfo wifiInfo;
    int wifiChannel;
    boolean isParseSSIDValid;
    boolean isResuming;
    boolean hasRFIDReader = false;
    boolean ctrlRFIDEnable = false;

    int firmwareVersion = -1;
    int tempFirmwareVersion = -1;
    int tempFirmwareVersionCnt = 0;

    /**
     * Slots are indexed 0 to 7 by setVGain, and the whole object is sent to the core on each
     * change.
     */
    public static class VGAIN {
        byte ucRevision;
        byte ucVersion;
        int[] nVGain = new int[8];
    }

    /**
     * Each setter below edits one field and resends the entire block, so the core receives every
     * current value each time.
     */
    public static class MISCS_PARAM {
        byte ucRevision;
        byte ucVersion;
        byte ucMapping;
        int nDynamicRange;
        byte ucCompound;
        byte ucHarmonic;
        byte ucFrameMean;
        byte ucFocusCnt;
        byte ucFocusPos;
        byte ucFrequency;
        byte ucAcousticalPower;
        byte ucReserved;
    }

    public USProbe(Context context) {
        // Runs before resumeProbe so theVGain and theParam exist before the timer thread can reach
        // packData or the getters.
        this.initMiscsParamVGain();
        this.context = context;
        this.resumeProbe();
    }

    void resumeProbe() {
        this.onTick();
    }

    /**
     * Written by setUSProbe and read by getInstance; both are instance methods, so reaching it
     * needs an existing USProbe.
     */
    private static USProbe usProbe;

    public void setUSProbe(USProbe probe) {
        usProbe = probe;
    }

    public USProbe getInstance() {
        return usProbe;
    }


    /**
     * Android returns a valid UTF-8 SSID wrapped in double quotes, which onTick strips before
     * comparing.
     */
    String fetchSSID() {
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    public boolean isConnected() {
        return probeCore == null ? false : probeCore.isConnected();
    }

    void setConnected() {
        if (probeCore != null) {
            probeCore.setConnected();
        }
    }

    void onTick() {
        // A cancelled Timer cannot be scheduled again, so after suspendProbe nulls it a new one is
        // built here.
        if (timer == null) {
            timer = new Timer();
             TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The view is set just after the constructor: until then the tick waits.
                    if (graphView == null) return;
                    String temp = fetchSSID().replace("\"", "");
                    // The SSID is parsed only when it changes, so the core is not rebuilt every
                    // tick; the first tick always parses because ssid starts null.
                    if (ssid == null || !ssid.equals(temp)) {
                        isParseSSIDValid = parseSSID(temp);
                        ssid = temp;
                        if (isParseSSIDValid) {
                            // Runs on the Timer thread, so graphView must handle calls off the UI
                            // thread.
                            graphView.onProbeFind(ssid);
                        } else {
                            // invalid probe
                            graphView.onProbeFind("");
                            // On an unrecognised network any open channel is closed, but probeCore
                            // itself is kept, since parseSSID returned before touching it.
                            if (USProbe.this.isConnected()) {
                                USProbe.this.closeChannel();
                            }
                        }
                    }
                    // This runs every tick whether or not the SSID changed.
                    if (probeCore != null) {
                        probeCore.initConnection();
                    }
                }
            };
            // The first run comes after 10 ms, then one every 1200 ms, all on the timer's own
            // thread.
            timer.schedule(timerTask, 10, 1200);
        }
    }



    boolean parseSSID(String ssid) {
        // Defaults are reset first so flags from a previously seen probe don't carry over to a new
        // type.
        firmwareVersion = FV_00;
        hasRFIDReader = false;
        isEnhProbe = false;

        // nIndex is one past the prefix, including its trailing space, e.g. "SS-1 " is 5 chars, so
        // index 6. An SSID that doesn't reach that index names no probe.
        int nIndex = 6;
        // The trailing space in each prefix stops "SS-2S " from matching "SS-2 ", so the order of
        // these tests does not matter.
        if (ssid.startsWith("SV-1A ")) {
            probeType = SV_1A;
            firmwareVersion = FV_01;
            nIndex = 7;
        } else if (ssid.startsWith("SV-1SA ")) {
            probeType = SV_1SA;
            firmwareVersion = FV_01;
            nIndex = 8;
            hasRFIDReader = true;
        } else if (ssid.startsWith("SS-1 ")) {
            probeType = SS_1;
        } else if (ssid.startsWith("SS-2 ")) {
            probeType = SS_2;
        } else if (ssid.startsWith("SS-2S ")) {
            probeType = SS_2S;
            firmwareVersion = FV_01;
            isEnhProbe = true;
            nIndex = 7;
        } else if (ssid.startsWith("SL-1 ")) {
            probeType = SL_1;
        } else if (ssid.startsWith("SL-2 ")) {
            probeType = SL_2;
        } else if (ssid.startsWith("SL-2S ")) {
            probeType = SL_2S;
            firmwareVersion = FV_01;
            isEnhProbe = true;
            nIndex = 7;
        } else if (ssid.startsWith("SL-3 ")) {
            probeType = SL_3;
        } else if (ssid.startsWith("SL-3S ")) {
            probeType = SL_3S;
            firmwareVersion = FV_01;
            isEnhProbe = true;
            nIndex = 7;
        } else {
            probeType = PROBE_UNKNOWN;
        }

        // SSIDs too short to hold a character at nIndex are rejected, so charAt below stays in
        // range.
        if (ssid.length() <= nIndex) probeType = PROBE_UNKNOWN;
        if (PROBE_UNKNOWN == probeType) return false;

        if (probeType != PROBE_UNKNOWN) {
            char ch = ssid.charAt(nIndex);
            // The channel counts from A: 'A' gives 1 and 'C' gives 'C' - 'A' + 1 = 3.
            wifiChannel = ch - 'A' + 1;
        } else {
            wifiChannel = -1;
        }

        if (thePackager == null) {
            thePackager = new USPackager();
        }
            
        // The packager is re-initialised for every new probe type, even when it already exists.
        thePackager.initPackager(probeType); 

        // The old core is suspended and closed before it is dropped, so its connection does not
        // outlive the switch.
        if (probeCore != null) {
                probeCore.suspendProbe();
                probeCore.closeChannel();
                probeCore = null;
        }
            
        //connect to probe. 
        if (firmwareVersion == FV_00) {
	    probeCore = new USProbeCore(context);
        } else {
	    probeCore = new USProbeCore01(context);        
        }

        if (probeCore != null) {
            // When this runs from the tick, graphView is already non-null, because the tick
            // returns early until it is set.
            probeCore.setTheProbe(this);
            probeCore.setGraphView(graphView);
        }

        return true;
    }

    public void packData(byte[] infos) {
        // Nothing reaches the view unless Package returns true.
        boolean ret = thePackager.Package(infos);
        if (ret) {
            // The frame is copied into a new 65536-byte array, the same size as the 128 by 512
            // passed to Enhance (128 × 512 = 65536). GetRawImg must return at least that many
            // bytes, or arraycopy throws.
            byte[] rawData = new byte[65536];            
            System.arraycopy(thePackager.GetRawImg(),0,rawData,0,rawData.length);
            USRawImage rawImage = new USRawImage();
            rawImage.zoom = this.getZoom();
            rawImage.gain = this.getGain();

            rawImage.probeType = probeType; 
            rawImage.time = new Date();
            rawImage.harmonic = this.getHarmonic();
            rawImage.focusPos = this.getFocusPos();
            // This is fixed at 1 rather than taken from theParam.ucFocusCnt.
            rawImage.focusCnt = 1;
            rawImage.dynamicRange = getDynamicRange();

            ImageEnhance imgEnh = ImageEnhance.getInstance(null);
            rawImage.enhanceLevel = imgEnh.getEnhanceLevel();
            
            rawImage.rawData = imgEnh.Enhance(rawData, 128, 512);

            // The view is called on whatever thread called packData.
            graphView.onUSImage(rawImage);
        }
    }

    public void setGain(int gain) {
        if(probeCore != null) {
            probeCore.setGain(gain);
        }
    }

    public int getGain() {
        // Returns 0 while no core exists, as getZoom does.
        return probeCore == null ? 0 : probeCore.getGain();
    }

    public void setZoom(int zoom) {
        if (probeCore != null) {
            probeCore.setZoom(zoom);
        }
    }

    public int getZoom() {
        return probeCore == null ? 0 : probeCore.getZoom();
    }

    public void toggleLive() {
        if (probeCore != null) {
            probeCore.toggleLive();
        }
    }

    public void closeChannel() {
        if (probeCore != null) {
            probeCore.closeChannel();
        }
    }

    /**
     * Stops SSID polling as well as the core; resumeProbe restarts polling with a new timer.
     */
    void suspendProbe() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if (probeCore != null) {
            probeCore.suspendProbe();
        }
    }

    boolean getHasRFIDReader() {
        return hasRFIDReader;
    }
    
    public void enableRFIDReader(boolean enable) {
        // The reader is enabled only if the caller asks and the parsed SSID was SV-1SA, the only
        // type that sets hasRFIDReader. A core must already exist.
        probeCore.enableRFIDReader(enable && hasRFIDReader);
        Log.e("hasRDIDReader", ""+hasRFIDReader);
    }

    void setWifiChannel(int wifiChannel) {
        probeCore.setWifiChannel(wifiChannel);
    }

    void initMiscsParamVGain() {
        if (this.theVGain == null) {
            this.theVGain = new VGAIN();
        }

        if (this.theParam == null) {
            this.theParam = new MISCS_PARAM();
        }
    }

    public void setVGain(int nValue, int nIndex) {
        // An index outside 0 to 7 is ignored, and nothing is sent to the core.
        if (nIndex >= 0 && nIndex < 8) {
            this.theVGain.nVGain[nIndex] = nValue;
            probeCore.updateVGain(this.theVGain);
        }
    }

    public VGAIN getVGain() {
        return this.theVGain;
    }

    public void setDynamicRange(int DR) {
        // Like the other parameter setters, this dereferences probeCore directly, so a valid SSID
        // must have been parsed first.
        this.theParam.nDynamicRange = DR;
        probeCore.updateMiscsParam(this.theParam);
    }

    public int getDynamicRange() {
        return this.theParam.nDynamicRange;        
    }

    public void setHarmonic(boolean bHarmonic) {
        // Stored as 1 or 0, and getHarmonic treats only 1 as on.
        if (bHarmonic) {
            this.theParam.ucHarmonic = 1;
        } else {
            this.theParam.ucHarmonic = 0;
        }         

        probeCore.updateMiscsParam(this.theParam);
    }

    public boolean getHarmonic() {
        return this.theParam.ucHarmonic == 1; 
    }

    public void setCompound(boolean bCompound) {
        if (bCompound) {
            this.theParam.ucCompound = 1;
        } else {
            this.theParam.ucCompound = 0;
        }         

        probeCore.updateMiscsParam(this.theParam);
    }

    public boolean getCompound() {
        return this.theParam.ucCompound == 1; 
    }

    public void setFocusPos(byte focusPos) {
        // Stored as given and read back into every frame by packData.
        this.theParam.ucFocusPos = focusPos;
        probeCore.updateMiscsParam(this.theParam);
    }

    public byte getFocusPos() {
        return this.theParam.ucFocusPos;
    }
}
