package com.mimero.wirelessusg2;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import probe.ProbeStandIn;

/**
 * Runs of the main screen against the probe stand-in on this machine: open with an SSID, connect,
 * go live, freeze, and read what reached the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class ProbeRun {
    ProbeStandIn probe;
    ActivityController<SmartVUSView> controller;
    SmartVUSView app;
    Host.Surface surface;

    @After
    public void close() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        if (probe != null) probe.stop();
    }

    void open(String ssid, byte[] image, String rfid) throws Exception {
        probe = new ProbeStandIn(image, rfid, System.out);
        probe.start();
        Host.joinWifi(ssid);
        controller = Robolectric.buildActivity(SmartVUSView.class).setup();
        app = controller.get();
        surface = Host.giveSurface(app.presentImage);
    }

    void connect(String ssid) throws Exception {
        open(ssid, null, null);
        assertTrue(Host.waitFor(() -> app.isProbeConncet, 5000));
    }

    void goLive() throws Exception {
        Host.tap(app.buttonFrezz1);
        assertTrue(Host.waitFor(() -> app.isLive && app.imageManager.imagesList.size() >= 2, 5000));
    }

    void freeze() throws Exception {
        // FV_01 takes a new live request only after it has sent the last one for 1.2 s.
        Thread.sleep(1300);
        Host.tap(app.buttonFrezz1);
        assertTrue(Host.waitFor(() -> app.getString(R.string.freeze).equals(app.liveLabel.getText().toString()), 5000));
        // Frames still on their way when the probe stops land after its status: wait until the
        // count holds.
        int size;
        do {
            size = app.imageManager.imagesList.size();
            Host.waitFor(() -> false, 300);
        } while (size != app.imageManager.imagesList.size());
    }

    /** A frame from a live FV_00 probe, frozen. */
    void frozen() throws Exception {
        connect("SL-2 0C0001");
        goLive();
        freeze();
    }

    static android.view.View inLatestPopup(int id) {
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Picks an item of the latest popup, as a tap on it does. */
    static void pick(int id) {
        inLatestPopup(id).performClick();
    }

    boolean probeGot(String packet) throws Exception {
        return probeGot(packet, 0);
    }

    /** Whether the stand-in logs the packet as its line from or after the given one. */
    boolean probeGot(String packet, int from) throws Exception {
        return Host.waitFor(() -> probe.log().stream().skip(from).anyMatch(line -> line.contains(packet)), 4000);
    }

    static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    void fling(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        app.imageSection.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        app.imageSection.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        app.imageSection.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }

}
