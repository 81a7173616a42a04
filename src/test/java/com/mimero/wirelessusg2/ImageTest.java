package com.mimero.wirelessusg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v8.renderscript.RenderScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ImageTest {
    @Test
    public void frameIsScanConvertedIntoTheFan() {
        RenderScript rs = RenderScript.create(RuntimeEnvironment.getApplication());
        USDscor.sharedInstance().prepareRenderScript(rs, new ScriptC_DSCEnhance(rs));
        USRawImage raw = new USRawImage();
        raw.probeType = USProbe.SS_2;
        raw.rawData = new byte[128 * 512];
        // Lines 64..127, the right half of the sector, are bright.
        for (int i = 64 * 512; i < raw.rawData.length; i++) raw.rawData[i] = (byte) 200;

        Bitmap fan = ImageManager.getInstance().generateImage(raw, 640, 480);

        assertEquals(0, Color.alpha(fan.getPixel(0, 0)));
        assertEquals(0, Color.alpha(fan.getPixel(639, 479)));
        int right = fan.getPixel(420, 300), left = fan.getPixel(220, 300);
        assertEquals(255, Color.alpha(right));
        assertTrue(Color.red(right) > 150);
        assertEquals(255, Color.alpha(left));
        assertEquals(0, Color.red(left));
    }
}
