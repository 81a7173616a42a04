/*
 * Drives the main screen (SmartVUSView) against a ProbeStandIn running on this machine, through
 * ProbeRun's open, connect, goLive, freeze and fling helpers. Each test joins a Wi-Fi SSID, builds
 * the activity, waits on its connected flag, then taps, holds or flings. It checks both the screen
 * state and the packet lines the probe logs, read back through probeGot. Before connecting, a test
 * may seed the preference files wireless_info, VGain_info and DYN_info; after an action it may
 * read them back, so saving and restoring are both covered. The timing rests on Host.waitFor
 * polling and on real sleeps, which respect the probe's 1.2 s spacing between live requests.
 */
package com.mimero.wirelessusg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import probe.ProbeStandIn;

/** The jobs that talk to the probe, against the probe stand-in on this machine. */
public class ProbeJobsTest extends ProbeRun {
    @Test
    public void unknownSsidConnectsNothing() throws Exception {
        // open() does not wait for a connection, so the negative check can run: the flag must stay
        // false for the full 2.5 s.
        open("HomeNetwork", null, null);
        assertFalse(Host.waitFor(() -> app.isProbeConncet, 2500));
        assertEquals("", app.wifiLabel.getText().toString());
        assertNull(app.probe.probeCore);
        // No core was created, so the freeze button must stay inert.
        assertFalse(app.buttonFrezz1.isClickable());
    }

    @Test
    public void knownProbeConnectsAndGetsTheSavedZoomAndGain() throws Exception {
        // These are saved before the activity is built, so the first control packet after
        // connecting already carries them.
        prefs("wireless_info").edit().putInt("zoom", 2).putInt("gain", 60).commit();
        connect("SL-2 0C0001");
        assertEquals("SL-2 0C0001", app.wifiLabel.getText().toString());
        assertTrue(app.buttonFrezz1.isClickable());
        // 60 dB on the 30..105 scale is 51 of 127; FV_00 sends control on its control port.
        assertTrue(probeGot("control live=0 zoom=2 gain=51 (port 5001)"));
    }

    @Test
    public void enhancedProbeGetsTheSavedGainCurveAndSettings() throws Exception {
        android.content.SharedPreferences.Editor vgain = prefs("VGain_info").edit();
        // Bands 1 to 8 get the values 10 to 80, and the same numbers appear in the vgain line, so
        // saved bands are sent as they are.
        for (int i = 1; i <= 8; i++) vgain.putInt("vgain" + i, i * 10);
        vgain.commit();
        prefs("DYN_info").edit().putInt("dyn", 70).putBoolean("harmonic", true).putInt("focus", 2).commit();
        connect("SL-2S 0C0001");
        assertTrue(probeGot("vgain 10 20 30 40 50 60 70 80 (sum ok)"));
        assertTrue(probeGot("misc dynamic range=70 harmonic=1 focus=2 (sum ok)"));
        // The enhanced probe's control goes to port 5003, not the 5001 seen on an FV_00 probe.
        assertTrue(probeGot("(port 5003)"));
        // No tag reader on this probe: its control never carries the RFID bit.
        Host.waitFor(() -> false, 300);
        assertFalse(probe.log().stream().anyMatch(line -> line.contains(" rfid")));
    }

    @Test
    public void liveFramesAreDrawnAsTheFan() throws Exception {
        byte[] image = new byte[ProbeStandIn.LINES * ProbeStandIn.SAMPLES];
        // Only the second half of the buffer is bright (200). The checks below expect that half on
        // the right of the fan's centre and the rest dark.
        for (int i = image.length / 2; i < image.length; i++) image[i] = (byte) 200;
        open("SS-2 0C0001", image, null);
        assertTrue(Host.waitFor(() -> app.isProbeConncet, 5000));
        goLive();
        assertEquals(app.getString(R.string.live), app.liveLabel.getText().toString());
        assertTrue(probeGot("control live=1"));
        int w = surface.frame.getWidth(), h = surface.frame.getHeight();
        // The thresholds leave room for whatever the drawing does to 200, so they are not exact
        // matches.
        assertTrue(Color.red(surface.frame.getPixel(w / 2 + w / 8, h * 2 / 3)) > 150);
        assertTrue(Color.red(surface.frame.getPixel(w / 2 - w / 8, h * 2 / 3)) < 50);
        // A surface of half the size, as after a rotation, gets the fan drawn to its own size.
        app.presentImage.layout(0, 0, w / 2, h / 2);
        surface = Host.giveSurface(app.presentImage);
        app.presentImage.surfaceChanged(surface, 0, w / 2, h / 2);
        // (w/4 + w/16, h/3) is the earlier lit point (w/2 + w/8, 2h/3) scaled by one half, so the
        // fan must have been redrawn to the new size.
        assertTrue(Color.red(surface.frame.getPixel(w / 4 + w / 16, h / 3)) > 150);
        assertTrue(Host.waitFor(() -> "Depth: 90mm".equals(app.depthLabel.getText().toString()), 2000));
        // The back-reference requires the same number on both sides of the slash, so while live
        // the counter must stand on the last frame.
        assertTrue(app.countLabel.getText().toString().matches("(\\d+)/\\1"));
    }

    @Test
    public void freezingOffersTheFrameTools() throws Exception {
        connect("SL-2S 0C0001");
        goLive();
        assertFalse(app.buttonPlay.isClickable());
        freeze();
        // 102 is the raw value for 90 dB on the 30..105 scale: (90 - 30) / 75 * 127 + 0.5 = 102.1,
        // truncated.
        assertTrue(probeGot("control live=0 zoom=0 gain=102 (port 5003)"));
        assertEquals(app.getString(R.string.freeze), app.liveLabel.getText().toString());
        assertTrue(app.buttonPlay.isClickable() && app.buttonMeasure.isClickable() && app.buttonAnnote.isClickable()
                && app.buttonClear.isClickable() && app.buttonSave.isClickable() && app.buttonVideo.isClickable()
                && app.buttonSetting.isClickable());
    }

    @Test
    public void holdingGainUpStepsTheGainAndSavesIt() throws Exception {
        connect("SL-2 0C0001");
        goLive();
        int before = app.probe.getGain();
        long t = SystemClock.uptimeMillis();
        // The button is pressed and held for 900 ms of real time, then released. The stepping
        // while held must add between 3 and 6 dB.
        app.buttonPre.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(900);
        app.buttonPre.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 5, 5, 0));
        // A wait that always times out, so the last step's save and packet can land.
        Host.waitFor(() -> false, 300);
        int after = app.probe.getGain();
        assertTrue(after - before >= 3 && after - before <= 6);
        assertEquals(after, prefs("wireless_info").getInt("gain", 0));
        // The gain uses the same mapping as on connect; for example, 65 dB gives 35 / 75 * 127 +
        // 0.5 = 59.8, truncated to 59. The trailing space below keeps "gain=5" from matching
        // "gain=59".
        int raw = (int) ((after - 30) / 75.0 * 127.0 + 0.5);
        assertTrue(probeGot("gain=" + raw + " "));
    }

    @Test
    public void verticalFlingStepsTheDepth() throws Exception {
        connect("SL-2 0C0001");
        goLive();
        // An upward fling (y goes from 300 to 100) raises the zoom to 1, and the depth label then
        // reads 60 mm; the downward fling below returns it to 0.
        fling(300, 300, 300, 100);
        assertTrue(probeGot("control live=1 zoom=1"));
        assertEquals(1, prefs("wireless_info").getInt("zoom", 0));
        assertTrue(Host.waitFor(() -> "Depth: 60mm".equals(app.depthLabel.getText().toString()), 3000));
        fling(300, 100, 300, 300);
        assertTrue(probeGot("control live=1 zoom=0"));
    }

    @Test
    public void enhancedProbeSettingsAreSentShownAndSaved() throws Exception {
        connect("SL-2S 0C0001");
        goLive();
        // One tap on each button. The asserts expect focus 1, dynamic range 50, harmonic on and
        // denoise 1.
        Host.tap(app.buttonFocus);
        Host.tap(app.buttonDyn);
        Host.tap(app.buttonHarmonic);
        Host.tap(app.buttonDenize);
        // Denoise is not in the misc line. It shows only as the ENH label and the saved denoise
        // value.
        assertTrue(probeGot("misc dynamic range=50 harmonic=1 focus=1 (sum ok)"));
        assertTrue(Host.waitFor(() -> app.drLabel.getText().toString().equals("DR: 50dB")
                && app.enhLabel.getText().toString().equals("ENH: 1"), 3000));
        android.content.SharedPreferences saved = prefs("DYN_info");
        assertEquals(1, saved.getInt("focus", 0));
        assertEquals(50, saved.getInt("dyn", 0));
        assertTrue(saved.getBoolean("harmonic", false));
        assertEquals(1, saved.getInt("denoise", 0));
    }

    @Test
    public void gainCurveSlidersSendTheCurveAndResetToTheMiddle() throws Exception {
        connect("SL-2S 0C0001");
        goLive();
        Host.tap(app.popup1);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // With no saved curve every band opens in the middle.
        assertEquals(50, ((SeekBar) popup.getContentView().findViewById(R.id.seekBar7)).getProgress());
        ((SeekBar) popup.getContentView().findViewById(R.id.seekBar3)).setProgress(80);
        // The other bands keep the 128 pushed on connect.
        assertTrue(probeGot("vgain 128 128 204 128 128 128 128 128 (sum ok)"));
        // The saved value is the band byte, not the slider position: 80 * 255 / 100 = 204, and the
        // middle position 50 gives 127.5, which is sent as 128.
        assertEquals(204, prefs("VGain_info").getInt("vgain3", 0));
        // Reset returns every band to the middle and sends the whole curve again.
        Host.tap(popup.getContentView().findViewById(R.id.pop_reset));
        assertTrue(probeGot("vgain 128 128 128 128 128 128 128 128 (sum ok)"));
    }

    @Test
    public void cineStepsAndPlaysTheFrozenFrames() throws Exception {
        connect("SL-2 0C0001");
        goLive();
        // At least four frames, so that two steps back from the last still leave frames to play
        // through.
        assertTrue(Host.waitFor(() -> app.imageManager.imagesList.size() >= 4, 5000));
        freeze();
        int n = app.imageManager.imagesList.size();
        // A right-to-left fling steps back one frame. The counter shows the index plus one, so it
        // goes from n/n to (n-1)/n.
        fling(400, 200, 100, 200);
        assertTrue(Host.waitFor(() -> app.countLabel.getText().toString().equals((n - 1) + "/" + n), 2000));
        fling(400, 200, 100, 200);
        assertTrue(Host.waitFor(() -> app.countLabel.getText().toString().equals((n - 2) + "/" + n), 2000));
        // The index is rewound to the first frame so that playback has to cross every frame.
        app.imageManager.imageIndex = 0;
        Host.tap(app.buttonPlay);
        // From index 0, reaching n - 1 takes n - 1 steps. The bound of 100 * (n - 2) ms leaves one
        // step of slack; for n = 10 it needs at least 800 ms.
        long start = System.currentTimeMillis();
        assertTrue(Host.waitFor(() -> app.imageManager.imageIndex >= n - 1, 5000));
        // Ten frames a second, after a start of 200 ms.
        assertTrue(System.currentTimeMillis() - start >= 100L * (n - 2));
    }

    @Test
    public void channelWheelResultReachesTheProbe() throws Exception {
        connect("SL-2 0C0001");
        Host.tap(app.buttonSetting);
        Intent wheel = shadowOf(app).getNextStartedActivityForResult().intent;
        // The wheel opens on the probe's current channel, which is 3 for this SSID, as RulesTest
        // also expects.
        assertEquals(3, wheel.getIntExtra("channel", 0));
        // The wheel activity is built from the captured intent. Its result is then handed back by
        // hand with receiveResult, because Robolectric does not route results between the two
        // activities.
        SettingActivity_ setting = Robolectric.buildActivity(SettingActivity_.class, wheel).setup().get();
        Host.tap(setting.findViewById(R.id.select));
        shadowOf(app).receiveResult(wheel, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertEquals(app.getString(R.string.channel_using), ShadowToast.getTextOfLatestToast());
        assertTrue(probeGot("wifi channel 3"));

        // A second round closes the wheel instead: it finishes with RESULT_CANCELED, and that
        // result is delivered the same way.
        Host.tap(app.buttonSetting);
        wheel = shadowOf(app).getNextStartedActivityForResult().intent;
        setting = Robolectric.buildActivity(SettingActivity_.class, wheel).setup().get();
        Host.tap(setting.findViewById(R.id.close));
        assertTrue(setting.isFinishing());
        shadowOf(app).receiveResult(wheel, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());
    }

    @Test
    public void wifiIconStopsLiveAndOpensTheWifiSettings() throws Exception {
        connect("SL-2 0C0001");
        goLive();
        // Only log lines after this mark count, so earlier live packets cannot satisfy the checks.
        int sent = probe.log().size();
        Host.tap(app.wifiIcon);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // While live, the icon sends live=0 as well as opening the Wi-Fi settings.
        assertTrue(probeGot("control live=0", sent));
        // Frozen, the icon leaves the probe frozen.
        assertTrue(Host.waitFor(() -> app.getString(R.string.freeze).equals(app.liveLabel.getText().toString()), 3000));
        Host.tap(app.wifiIcon);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // probeGot polls for 4 s before giving up, so a false result means no live=1 arrived after
        // the mark in that time.
        assertFalse(probeGot("control live=1", sent));
    }

    @Test
    public void rfidTagShowsInTheIdField() throws Exception {
        // This probe is given a tag. Its SSID names a probe with a tag reader, so the app must
        // request the tag and put it in the id field.
        open("SV-1SA 0C0001", null, "012-345678901234");
        assertTrue(Host.waitFor(() -> app.isProbeConncet, 5000));
        assertTrue(probeGot("rfid"));
        assertTrue(Host.waitFor(() -> "012-345678901234".equals(app.idText.getText().toString()), 3000));
    }

    /** Leaves the screen while live and comes back: stopped, closed, reconnected, frozen. */
    private void leaveAndReturn(String ssid) throws Exception {
        connect(ssid);
        goLive();
        // FV_01 takes a new live request only after it has sent the last one for 1.2 s.
        Thread.sleep(1300);
        // The log is marked so that the stop packet must come from the pause, not from earlier
        // traffic.
        int sent = probe.log().size();
        // Pausing must both stop live and close the link.
        controller.pause();
        assertTrue(probeGot("control live=0", sent));
        assertFalse(app.probe.isConnected());
        // On resume the app must reconnect by itself and come back frozen, with the frame tools
        // usable.
        controller.resume();
        assertTrue(Host.waitFor(() -> app.probe.isConnected() && app.isProbeConncet, 5000));
        assertEquals(app.getString(R.string.freeze), app.liveLabel.getText().toString());
        assertTrue(app.buttonPlay.isClickable() && app.buttonMeasure.isClickable());
    }

    @Test
    public void leavingStopsLiveAndClosesTheProbeAndReturningReconnectsFrozen() throws Exception {
        leaveAndReturn("SL-2 0C0001");
    }

    @Test
    public void leavingTellsAnEnhancedProbeToStopBeforeClosing() throws Exception {
        leaveAndReturn("SL-2S 0C0001");
    }

    /** The probe drops its links (switched off) and comes back: seen gone, then connected again. */
    private void dropAndReturn(String ssid) throws Exception {
        connect(ssid);
        // Stopping the probe drops its links, and the app must notice this within 3 s.
        probe.stop();
        assertTrue(Host.waitFor(() -> !app.probe.isConnected() && !app.isProbeConncet, 3000));
        // A fresh instance with no image and no tag. The app has to reconnect to it on its own,
        // with no user action.
        probe = new ProbeStandIn(null, null, System.out);
        probe.start();
        assertTrue(Host.waitFor(() -> app.probe.isConnected() && app.isProbeConncet, 5000));
    }

    @Test
    public void probeThatDropsItsLinksIsConnectedAgain() throws Exception {
        dropAndReturn("SL-2 0C0001");
    }

    @Test
    public void enhancedProbeThatDropsItsLinksIsConnectedAgain() throws Exception {
        dropAndReturn("SL-2S 0C0001");
    }
}
