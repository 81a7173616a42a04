package com.mimero.wirelessusg2;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import probe.ProbeStandIn;

/**
 * The start, run by the README's start command rather than with the tests. It starts the probe
 * stand-in (with the PGM of -Dpgm and the tag of -Drfid), joins the Wi-Fi -Dssid, opens the main
 * screen, lets the launch image fade, and with a known probe waits for the connection, goes live
 * for a few frames and freezes. It prints the labels and the stand-in's log and writes the screen,
 * the surface's frame under the views, to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        String pgm = System.getProperty("pgm");
        ProbeStandIn standIn = new ProbeStandIn(pgm == null ? null : ProbeStandIn.readPgm(pgm), System.getProperty("rfid"), System.out);
        standIn.start();
        Host.joinWifi(System.getProperty("ssid", "SL-2 0C0001"));
        ActivityController<SmartVUSView> controller = Robolectric.buildActivity(SmartVUSView.class).setup();
        SmartVUSView activity = controller.get();
        Host.Surface surface = Host.giveSurface(activity.presentImage);
        Host.runFrames(activity, 4000);
        if (Host.waitFor(() -> activity.isProbeConncet, 5000)) {
            Host.tap(activity.buttonFrezz1);
            Host.waitFor(() -> activity.imageManager.imagesList.size() >= 5, 10000);
            // FV_01 takes a new live request only after it has sent the last one for 1.2 s.
            Thread.sleep(1500);
            Host.tap(activity.buttonFrezz1);
            Host.waitFor(() -> !activity.isLive, 5000);
        } else {
            System.out.println("no probe connected");
        }
        System.out.println("time: " + activity.timeLabel.getText() + ", Wi-Fi: " + activity.wifiLabel.getText()
                + ", state: " + activity.liveLabel.getText() + ", " + activity.depthLabel.getText()
                + ", " + activity.gainLabel.getText() + ", frames: " + activity.countLabel.getText()
                + ", RFID: " + (activity.idText == null ? "-" : activity.idText.getText()));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            Host.screen(activity, activity.presentImage, surface).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
        controller.pause().stop().destroy();
        standIn.stop();
    }
}
