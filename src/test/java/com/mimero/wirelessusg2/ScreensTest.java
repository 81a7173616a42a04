package com.mimero.wirelessusg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void mainScreenOpensFromItsLayout() {
        ActivityController<SmartVUSView> controller = Robolectric.buildActivity(SmartVUSView.class).setup();
        SmartVUSView activity = controller.get();
        assertNotNull(activity.presentImage);
        assertEquals(View.VISIBLE, activity.imageSection.getVisibility());
        controller.pause().stop().destroy();
    }
}
