/*
 * Robolectric tests that start two screens in a landscape 800 by 480 dp mdpi configuration with
 * native graphics, then check what they show or hand back. The first builds SmartVUSView, checks
 * its views right after setup and again after Host.runFrames, and watches the clock label change.
 * The second opens SettingActivity_ on channel 3, drags its wheel by touch events and checks the
 * channel sent back by the select button.
 */
package com.mimero.wirelessusg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScreensTest {
    @Test
    public void mainScreenOpensFromItsLayout() throws Exception {
        ActivityController<SmartVUSView> controller = Robolectric.buildActivity(SmartVUSView.class).setup();
        SmartVUSView activity = controller.get();
        // Compares identity, so presentImage must be a direct child of the very imageSection view
        // the activity holds.
        assertTrue(activity.presentImage.getParent() == activity.imageSection);
        assertEquals(View.VISIBLE, activity.lauchView.getVisibility());
        // The launch view must be visible before this call and gone after Host.runFrames has been
        // given 3500.
        Host.runFrames(activity, 3500);
        assertEquals(View.GONE, activity.lauchView.getVisibility());
        // The cast throws unless the gradient view's drawable is a BitmapDrawable, and its bitmap
        // must be 256 pixels high.
        assertEquals(256, ((android.graphics.drawable.BitmapDrawable) activity.gradientView.getDrawable()).getBitmap().getHeight());
        assertEquals(View.VISIBLE, activity.extraPatch.getVisibility());
        // The text must match exactly, including the two spaces after the colon.
        assertEquals("Depth:  -", activity.depthLabel.getText().toString());
        String time = activity.timeLabel.getText().toString();
        // Four-digit year, then two digits for each other field, in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Passes only if Host.waitFor sees the text differ from the first reading within 2500,
        // which shows the label keeps being updated.
        assertTrue(Host.waitFor(() -> !activity.timeLabel.getText().toString().equals(time), 2500));
        // Takes the activity through pause, stop and destroy in that order.
        controller.pause().stop().destroy();
    }

    @Test
    public void channelWheelReportsTheChannelItSettlesOn() {
        Intent intent = new Intent().putExtra("channel", 3);
        SettingActivity_ activity = Robolectric.buildActivity(SettingActivity_.class, intent).setup().get();
        LoopView wheel = activity.findViewById(R.id.wheelview);
        // Assumes the wheel shows five items in its height, so one item is a fifth of it.
        float itemHeight = wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two items up, slowly enough not to fling.
        for (int i = 1; i <= 20; i++) {
            // Step i puts the finger i tenths of an item above the start at i times 100 ms, so
            // step 20 is two items up at 2000 ms.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * itemHeight / 10, 0));
        }
        // The last move and the release come a second later at the same point, so no movement is
        // left to fling with.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_MOVE, x, y - 2 * itemHeight, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y - 2 * itemHeight, 0));
        // Starting on channel 3 and dragging up two items must finish with RESULT_OK and channel
        // 5.
        activity.findViewById(R.id.select).performClick();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertEquals(5, org.robolectric.Shadows.shadowOf(activity).getResultIntent().getIntExtra("channel", 0));
    }
}
