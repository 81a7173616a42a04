package com.mimero.wirelessusg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v8.renderscript.RenderScript;

import org.jcodec.api.android.AndroidFrameGrab;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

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

    @Test
    public void videoIsWrittenAsMp4AndHandedOn() throws Exception {
        SmartVUSView activity = Robolectric.buildActivity(SmartVUSView.class).setup().get();
        ArrayList<Bitmap> frames = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(80 * i, 80 * i, 80 * i));
            frames.add(frame);
        }
        activity.imageManager.imagesForVideoing = frames;
        activity.videoToast.setVisibility(android.view.View.VISIBLE);

        VideoCapture.start(activity, frames);
        for (int i = 0; i < 100 && activity.imageManager.imagesForVideoing != null; i++) Thread.sleep(100);
        ShadowLooper.idleMainLooper();

        assertNull(activity.imageManager.imagesForVideoing);
        assertEquals(android.view.View.GONE, activity.videoToast.getVisibility());
        File[] videos = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.dir_name)).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        assertNotNull(AndroidFrameGrab.getFrame(videos[0], 2));
    }
}
