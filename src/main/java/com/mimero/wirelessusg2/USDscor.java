/*
 * Turns raw probe frames into display images through four CDSConverter objects, one per zoom
 * level. The converters sit in static arrays, shared with the instance that sharedInstance
 * returns. prepareRenderScript must run before initDscor, because initDscor hands mRS and mScript
 * to each new converter. initDscor then sets the output size, the gamma, and each zoom's converter
 * setup and depth for the probe type. The image and mapping methods pick the converter by zoom and
 * convert coordinates between converter space and requested-size space using dscScale.
 */
package com.mimero.wirelessusg2;

import android.graphics.Bitmap;
import android.support.v8.renderscript.RenderScript;

import java.util.Date;

public class USDscor {

    /**
     * Pixel budget for the rendered image, set to 640*480 by initDscor; it stays -1 until then.
     */
    int cpuCapability = -1;
    public static class USPoint {
        public float x = 0;
        public float y = 0;
    }

    /**
     * Size the converters actually render at, which may be smaller than the requested
     * dstDscWidth/dstDscHeight.
     */
    public int dscWidth = 0;
    @SuppressWarnings("FieldCanBeLocal")
    public int dstDscWidth = 0;

    public int dscHeight = 0;
    @SuppressWarnings("FieldCanBeLocal")
    public int dstDscHeight = 0;

    /**
     * Linear ratio of requested size to rendered size: 1 when no shrinking is needed. It is 0
     * until initDscor runs, so the scaling methods need initDscor first.
     */
    public float dscScale = 0;

    final static public int ZOOM_COUNT = 4;
    /**
     * Indexed by zoom 0..3 and static, so every caller shares the same converters and depths.
     */
    static CDSConverter s_pDscor[] = new CDSConverter[ZOOM_COUNT];
    static int s_ZoomDepth[] = new int[ZOOM_COUNT];
    static USDscor shared = null;

    int dscProbeType;
    float gama;

    RenderScript mRS;
    ScriptC_DSCEnhance mScript;

    /**
     * Creates the instance lazily; InitGama(1.0f) runs only on that first creation, and initDscor
     * later sets the gamma for the probe.
     */
    public static USDscor sharedInstance(){
        if (shared == null) {
            shared = new USDscor();
            CDSConverter.InitGama(1.0f);
        }
        return shared;
    }

    /**
     * Must be called before initDscor, which passes these to every converter it builds.
     */
    public void prepareRenderScript(RenderScript rs, ScriptC_DSCEnhance script){
        mRS = rs;
        mScript = script;
    }
    public void initDscor(int ProbeType, int imageWidth, int imageHeight, boolean reset   ) {

        // Skips the costly rebuild when probe and size are unchanged; reset forces it. Fields
        // start at 0, so the first call with non-zero sizes always rebuilds.
        if (dscProbeType == ProbeType && dstDscWidth == imageWidth && dstDscHeight == imageHeight && !reset) return;


        dstDscWidth = imageWidth;
        dstDscHeight = imageHeight;
        dscProbeType = ProbeType;
        dscWidth = dstDscWidth;
        dscHeight = dstDscHeight;
        dscScale = 1.0f;

        cpuCapability = 640*480;

        // Scale the output down so it stays within the pixel budget, keeping the width even
        if (dscWidth * dscHeight > cpuCapability) {
          // Example: 1280x960 is 1228800 pixels, 4 times the budget, so scale becomes sqrt(4)=2
          // and the result is 640x480 with dscScale 2.
          float scale = ((float)(dscWidth*dscHeight)) / ((float)cpuCapability);
          scale = (float)Math.sqrt(scale);
          dscWidth = (int)(dscWidth / scale + 0.5);
          dscHeight = (int)(dscHeight / scale + 0.5);
          // Rounds the width down to even, e.g. 641 becomes 640; the height is not adjusted.
          dscWidth=(dscWidth / 2) * 2;
          dscScale = scale;
        }
        // Replaces all four converters with new ones tied to the current RenderScript context.
        for(int z = 0; z < ZOOM_COUNT; z++) {
          if(s_pDscor[z]!=null)
              s_pDscor[z] = null;
          s_pDscor[z] = new CDSConverter();

          s_pDscor[z].initRenderScript(mRS, mScript);
        }
        // Each case sets gama, then sets up one converter per zoom. The SV, SC and SS cases pass
        // an angle converted from degrees to radians, which getAngle reads back. The SL cases use
        // the InitDSC overload without that angle.
        switch(ProbeType) {
        case USProbe.SV_1:
        case USProbe.SV_1S:
        case USProbe.SV_1A:
        case USProbe.SV_1SA:
        	gama = 0.9f;
        	CDSConverter.InitGama(gama);
        	// Across the SV zooms only the eighth argument changes (280 to 512); in the later
        	// cases the value after the first one or two arguments varies instead.
        	s_pDscor[0].InitDSC( 15, (70.0/180.0*3.1415926), 2.222222e6, 128, 512, dscWidth, dscHeight, 280, 2, 1 );
        	s_pDscor[1].InitDSC( 15, (70.0/180.0*3.1415926), 2.222222e6, 128, 512, dscWidth, dscHeight, 392, 2, 1 );
        	s_pDscor[2].InitDSC( 15, (70.0/180.0*3.1415926), 2.222222e6, 128, 512, dscWidth, dscHeight, 450, 2, 1 );
        	s_pDscor[3].InitDSC( 15, (70.0/180.0*3.1415926), 2.222222e6, 128, 512, dscWidth, dscHeight, 512, 2, 1 );
        	
        	// Depths returned by getDepth for each zoom index.
        	s_ZoomDepth[0] = 100;
        	s_ZoomDepth[1] = 140;
        	s_ZoomDepth[2] = 160;
        	s_ZoomDepth[3] = 180;
        	break;
        	
        case USProbe.SC_1:
        case USProbe.SS_1:
        case USProbe.SS_1A:
          gama = 0.9f;
          CDSConverter.InitGama(gama);
          s_pDscor[0].InitDSC(41, (78.0/180.0*3.1415926), 4.545454e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          s_pDscor[1].InitDSC(41, (78.0/180.0*3.1415926), 3.125e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          s_pDscor[2].InitDSC(41, (78.0/180.0*3.1415926), 2.5e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          s_pDscor[3].InitDSC(41, (78.0/180.0*3.1415926), 2e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          
          s_ZoomDepth[0] = 90;
          s_ZoomDepth[1] = 120;
          s_ZoomDepth[2] = 160;
          s_ZoomDepth[3] = 200;
          break;

        case USProbe.SS_2:
          gama = 1.0f;
          CDSConverter.InitGama(gama);

          s_pDscor[0].InitDSC(60, (60/180.0*3.1415926), 4.545454e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          s_pDscor[1].InitDSC(60, (60/180.0*3.1415926), 3.125e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          s_pDscor[2].InitDSC(60, (60/180.0*3.1415926), 2.5e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          s_pDscor[3].InitDSC(60, (60/180.0*3.1415926), 2e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);

          s_ZoomDepth[0] = 90;
          s_ZoomDepth[1] = 120;
          s_ZoomDepth[2] = 160;
          s_ZoomDepth[3] = 200;
          break;

        case USProbe.SS_2S:
          gama = 1.0f;
          CDSConverter.InitGama(gama);

          s_pDscor[0].InitDSC(60, (60/180.0*3.1415926), 4.545454e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          s_pDscor[1].InitDSC(60, (60/180.0*3.1415926), 3.125e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          s_pDscor[2].InitDSC(60, (60/180.0*3.1415926), 2.5e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          s_pDscor[3].InitDSC(60, (60/180.0*3.1415926), 2e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);

          s_ZoomDepth[0] = 90;
          s_ZoomDepth[1] = 120;
          s_ZoomDepth[2] = 160;
          s_ZoomDepth[3] = 200;
          break;

        case USProbe.SL_1:
          gama = 1.3f;
          CDSConverter.InitGama(gama);

          s_pDscor[0].InitDSC(38.4, 1e7, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          s_pDscor[1].InitDSC(38.4, 6.25e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          s_pDscor[2].InitDSC(38.4, 5e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          s_pDscor[3].InitDSC(38.4, 3.846153846153846e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);

          s_ZoomDepth[0] = 40;
          s_ZoomDepth[1] = 60;
          s_ZoomDepth[2] = 80;
          s_ZoomDepth[3] = 100;
          break;

        case USProbe.SL_2:
          gama = 1.3f;
          CDSConverter.InitGama(gama);

          s_pDscor[0].InitDSC(38.4, 1e7, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          s_pDscor[1].InitDSC(38.4, 6.25e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          s_pDscor[2].InitDSC(38.4, 5e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
          s_pDscor[3].InitDSC(38.4, 3.846153846153846e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);

          s_ZoomDepth[0] = 40;
          s_ZoomDepth[1] = 60;
          s_ZoomDepth[2] = 80;
          s_ZoomDepth[3] = 100;
          break;

        case USProbe.SL_3:
        	gama = 1.0f;
        	CDSConverter.InitGama(gama);

        	s_pDscor[0].InitDSC(25.6, 50e6/3, 128, 512, dscWidth, dscHeight, 512, 2, 1);
        	s_pDscor[1].InitDSC(25.6, 12.5e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
        	s_pDscor[2].InitDSC(25.6, 10e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
        	s_pDscor[3].InitDSC(25.6, 7.142857142857143e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);

        	s_ZoomDepth[0] = 20;
        	s_ZoomDepth[1] = 30;
        	s_ZoomDepth[2] = 40;
        	s_ZoomDepth[3] = 55;
        	break;
            
            case USProbe.SL_2S:
                gama = 1.0f;
                CDSConverter.InitGama(gama);

                s_pDscor[0].InitDSC(38.4, 50e6/3, 128, 512, dscWidth, dscHeight, 512, 2, 1);
                s_pDscor[1].InitDSC(38.4, 12.5e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
                s_pDscor[2].InitDSC(38.4, 10e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
                s_pDscor[3].InitDSC(38.4, 7.142857142857143e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);

                s_ZoomDepth[0] = 20;
                s_ZoomDepth[1] = 30;
                s_ZoomDepth[2] = 40;
                s_ZoomDepth[3] = 55;
            break;
        case USProbe.SL_3S:
            gama = 1.0f;
            CDSConverter.InitGama(gama);

            s_pDscor[0].InitDSC(25.6, 50e6/3, 128, 512, dscWidth, dscHeight, 512, 2, 1);
            s_pDscor[1].InitDSC(25.6, 12.5e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
            s_pDscor[2].InitDSC(25.6, 10e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);
            s_pDscor[3].InitDSC(25.6, 7.142857142857143e6, 128, 512, dscWidth, dscHeight, 512, 2, 1);

            s_ZoomDepth[0] = 20;
            s_ZoomDepth[1] = 30;
            s_ZoomDepth[2] = 40;
            s_ZoomDepth[3] = 55;
            break;

        default:
        	// An unknown probe type lands here. With assertions disabled, the new converters get
        	// no InitDSC call and gama keeps its previous value.
        	assert 1 == 0;
          break;
        }
    }

    /**
     * Returns null for a null frame. RawImg.zoom indexes the converter array directly, so a zoom
     * outside 0..3 throws.
     */
    public int[] dscImage(USRawImage RawImg, boolean isRawImgChanged) {
        if(RawImg == null) return null;
        byte[] pData = RawImg.rawData;
        LONG_NUM ulLength = new LONG_NUM();
        ulLength.ulLength = RawImg.rawData.length;
        int Zoom = RawImg.zoom;

        return s_pDscor[Zoom].DSC(pData, ulLength);
    }

    /**
     * Same lookup as dscImage, but the converter produces a Bitmap.
     */
    public Bitmap dscImage_ex(USRawImage RawImg, boolean isRawImgChanged) {
        if(RawImg == null) return null;
        byte[] pData = RawImg.rawData;
        LONG_NUM ulLength = new LONG_NUM();
        ulLength.ulLength = RawImg.rawData.length;
        int Zoom = RawImg.zoom;
        return s_pDscor[Zoom].DSC_ex(pData, ulLength);
    }

    /**
     * Converts the converter's per-pixel scale to requested-size pixels; with dscScale 2, the
     * value is halved. Returns -1 for a null frame.
     */
    public double scalePixel(USRawImage RawImg) {
    	if(RawImg == null) return -1;
        return s_pDscor[RawImg.zoom].ScalePixel()/dscScale;
    }

    /**
     * Scales the converter's center up to requested-size coordinates. The frame is not
     * null-checked.
     */
    public USPoint getCenterPoint(USRawImage rawImage) {
        USPoint uCenter = new USPoint();
        uCenter.x = (float)s_pDscor[rawImage.zoom].CenterDot().dbX* dscScale;
        uCenter.y = (float)s_pDscor[rawImage.zoom].CenterDot().dbY* dscScale;
        return uCenter;
    }

    public double getAngle(USRawImage RawImg) {
        // Converts radians back to degrees with the same pi approximation used in initDscor, so 70
        // degrees returns as 70.
        return s_pDscor[RawImg.zoom].m_dbSectorAngle /3.1415926*180;
    }

    public float getGama() {
        return gama;
    }

    /**
     * Reads 256 entries from the shared gamma table and stores them in reverse, so entry 255 comes
     * out first.
     */
    public int[] getGrayBar() {
        int[] gamaTable = new int[256];
        LONG_NUM nLen = new LONG_NUM();
        nLen.nLen = 256;
        CDSConverter.GetGama(gamaTable, nLen);

        // Reverse the gamma table and scale it down to 0..255
        int[] gamaTableByte = new int[256];
        for (int i = 0; i <256; i++ ){
            // Adding 127 before dividing by 256 rounds to nearest: 32768 becomes 128.
            gamaTableByte[255-i] = (gamaTable[i] + 127)/256;
        }
        return gamaTableByte;
    }

    /**
     * Out-of-range zoom yields 0 rather than throwing.
     */
    public int getDepth(int zoom) {
        if(zoom < 0 || zoom >= ZOOM_COUNT) return 0;
        return s_ZoomDepth[zoom];
    }

    /**
     * Times up to three DSC runs, pausing 100 ms before the first and 200 ms before each retry. It
     * returns the first duration under 40 ms; otherwise, or on any exception, it returns 100. It
     * does not update cpuCapability.
     */
    public int computeCpuCapability(CDSConverter dsc, byte[] rawImage){
        LONG_NUM ulLength = new LONG_NUM();
        try {
            Thread.sleep(100);
            Date beginTime = new Date();
            ulLength.ulLength = rawImage.length;
            dsc.DSC(rawImage, ulLength);
            Date endTime = new Date();
            long diff0 = endTime.getTime() - beginTime.getTime();

            if(diff0 < 40){
                return (int)diff0;
            }

            Thread.sleep(200);
            beginTime = new Date();
            dsc.DSC(rawImage, ulLength);
            endTime = new Date();
            long diff1 = endTime.getTime() - beginTime.getTime();

            if(diff1 < 40){
                return (int)diff1;
            }

            Thread.sleep(200);
            beginTime = new Date();
            dsc.DSC(rawImage, ulLength);
            endTime = new Date();
            long diff2 = endTime.getTime() - beginTime.getTime();

            if(diff2 < 40){
                return (int)diff2;
            }



        }catch (Exception e){

        }
        return 100;
    }


    /**
     * Maps a sample point (x as line index, y as sample index) to an image point, then scales it
     * up to requested-size coordinates. Returns null for zoom outside 0..3.
     */
    public USPoint DSCMap(USPoint pSample, int zoom){
        if(zoom < 0 || zoom > 3) return null;
        CDSConverter dsc = s_pDscor[zoom];
        CDSConverter.SAMPLE_DOT sampDot = new CDSConverter.SAMPLE_DOT();
        sampDot.dbLineIndex = pSample.x;
        sampDot.dbSampleIndex = pSample.y;
        CDSConverter.IMAGE_DOT imgDot = dsc.DSCMap(sampDot);
        USPoint ptImage = new USPoint();
        ptImage.x = (float)imgDot.dbX * dscScale;
        ptImage.y = (float)imgDot.dbY * dscScale;
        return ptImage;
    }

    /**
     * Inverse of DSCMap: it divides by dscScale first so the converter receives its own
     * coordinates. A point mapped by DSCMap at the same zoom can therefore be mapped back.
     */
    public USPoint ReDSCMap(USPoint pImage, int zoom){
        if(zoom < 0 || zoom > 3) return null;
        CDSConverter dsc = s_pDscor[zoom];
        CDSConverter.IMAGE_DOT imageDot = new CDSConverter.IMAGE_DOT();
        imageDot.dbX = pImage.x/dscScale;
        imageDot.dbY = pImage.y/dscScale;

        CDSConverter.SAMPLE_DOT sampDot = dsc.ReDSCMap(imageDot);
        USPoint ptSample = new USPoint();
        ptSample.x = (float)sampDot.dbLineIndex;
        ptSample.y = (float)sampDot.dbSampleIndex;
        return ptSample;
    }
}
