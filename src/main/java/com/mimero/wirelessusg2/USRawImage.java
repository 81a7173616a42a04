/*
 * Plain data holder for one frame: byte buffers, measurement points with their classes,
 * annotations, a path, a timestamp, and the probe and imaging settings used.
 */
package com.mimero.wirelessusg2;

import android.graphics.Path;

import java.util.Date;

public class USRawImage {
    public byte[] BMData;
    public byte[] rawData;

    public float[][] measureData;
    public int[] measureClass;
    public Date time;
    String[] annoteData;
    public Path centerpath;
    public boolean harmonic;
    public int probeType;//用来区分3004，4012，4013  三种探头类型

    public int focusCnt,focusPos,gain,zoom,dynamicRange,enhanceLevel;
}
