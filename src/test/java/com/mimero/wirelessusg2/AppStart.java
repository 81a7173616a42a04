package com.mimero.wirelessusg2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, run by the README's start command rather than with the tests: opens the main screen
 * in Robolectric, lets the launch image fade, and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        ActivityController<SmartVUSView> controller = Robolectric.buildActivity(SmartVUSView.class).setup();
        SmartVUSView activity = controller.get();
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Views animate in the frames the window draws; the host draws them with the clock.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("time: " + activity.timeLabel.getText() + ", Wi-Fi: " + activity.wifiLabel.getText()
                + ", state: " + activity.liveLabel.getText() + ", " + activity.depthLabel.getText()
                + ", " + activity.gainLabel.getText());
        System.out.println("screen written to target/screen.png");
        controller.pause().stop().destroy();
    }
}
