/*
 * Checks the lower-level rules that the probe jobs depend on, without a probe running. These cover
 * CPackager frame reassembly, SSID parsing into type, firmware, channel and core class, and Netty
 * data and status handlers that read only a buffer's readable slice. They also cover the 16-byte
 * packet checksum and send-once rule, gain and zoom range handling, the gestational-age tables,
 * CPU against RenderScript scan conversion, and ImageEnhance's fallback. Streams are built by
 * lines() in the line-packet layout and fed by feed() in 1400-byte reads. read() embeds each read
 * in a larger buffer padded with stale status blocks, so reading past the slice changes the
 * outcome.
 */
package com.mimero.wirelessusg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;

/** The rules the jobs rest on: reassembly, SSIDs, packets, gain mapping and the GA tables. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The application context that the cores, RenderScript and ImageEnhance are built on.
     */
    private static final Context context = RuntimeEnvironment.getApplication();

    /** Line packets of a frame: header, frame, line, 512 samples of value line + shade, 3 more. */
    private static void lines(ByteArrayOutputStream out, int frame, int from, int to, int shade) {
        // Each line packet is 10 + 512 + 3 = 525 bytes, so a 128-line frame is 67,200 bytes,
        // exactly 48 reads of 1400. write(int) keeps the low 8 bits, so line + shade over 255
        // would wrap.
        for (int line = from; line < to; line++) {
            out.write(new byte[]{0x5A, (byte) 0xA5, (byte) 0xFF, 0, 0x5A, (byte) 0xA5, (byte) 0xFF, 0, (byte) frame, (byte) line}, 0, 10);
            for (int i = 0; i < 512; i++) out.write(line + shade);
            out.write(new byte[3], 0, 3);
        }
    }

    /** Feeds the stream in 1400-byte reads, as the data link does; counts the frames completed. */
    private static int feed(CPackager packager, byte[] stream) {
        int frames = 0;
        for (int at = 0; at < stream.length; at += 1400) {
            byte[] read = java.util.Arrays.copyOfRange(stream, at, Math.min(stream.length, at + 1400));
            LONG_NUM length = new LONG_NUM();
            length.ulLength = read.length;
            // Package is given each read with its length in a LONG_NUM, and returns true when that
            // read completes a frame. The last read may be shorter than 1400.
            if (packager.Package(read, length)) frames++;
        }
        return frames;
    }

    @Test
    public void packagerReassemblesFramesAndResyncs() {
        CPackager packager = new CPackager();
        packager.InitPackager((byte) CPackager.enumPackageMode.PACKAGE_GENERAL);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        lines(stream, 0, 0, 128, 0);
        assertEquals(1, feed(packager, stream.toByteArray()));
        // The same array is checked again after frame 2, so the test relies on the packager
        // refilling this buffer in place.
        byte[] raw = packager.GetRawBytes(new LONG_NUM());
        assertEquals(0, raw[0]);
        assertEquals(127, raw[127 * 512 + 511]);

        // Bytes before a header are skipped; a lost line drops the rest of its frame, and the
        // next frame is taken whole.
        stream.reset();
        // Junk bytes, plus a lone 0x5A that does not start a full header.
        stream.write(new byte[]{1, 2, 3, 0x5A, 9, 9, 9}, 0, 7);
        lines(stream, 1, 0, 64, 0);
        lines(stream, 1, 65, 128, 0);
        assertEquals(0, feed(packager, stream.toByteArray()));
        stream.reset();
        lines(stream, 2, 0, 128, 100);
        assertEquals(1, feed(packager, stream.toByteArray()));
        assertEquals(100, raw[0]);
        assertEquals((byte) 227, raw[127 * 512]);
    }

    @Test
    public void ssidNamesTheProbeFirmwareAndChannel() throws Exception {
        SmartVUSView app = Robolectric.buildActivity(SmartVUSView.class).setup().get();
        USProbe probe = app.probe;
        // The activity's probe is suspended first; the checks below then call parseSSID directly.
        probe.suspendProbe();
        assertTrue(probe.parseSSID("SL-2 0C0001"));
        assertEquals(USProbe.SL_2, probe.probeType);
        assertEquals(USProbe.FV_00, probe.firmwareVersion);
        assertEquals(3, probe.wifiChannel);
        assertFalse(probe.isEnhProbe);
        // A plain SSID gives FV_00, the base USProbeCore and channel 3.
        assertEquals(USProbeCore.class, probe.probeCore.getClass());

        // The S suffix makes the probe enhanced and switches the core to USProbeCore01.
        assertTrue(probe.parseSSID("SS-2S 0E0001"));
        assertEquals(USProbe.SS_2S, probe.probeType);
        assertEquals(5, probe.wifiChannel);
        assertTrue(probe.isEnhProbe);
        assertFalse(probe.getHasRFIDReader());
        assertEquals(USProbeCore01.class, probe.probeCore.getClass());

        assertTrue(probe.parseSSID("SV-1SA 0A0001"));
        assertEquals(USProbe.SV_1SA, probe.probeType);
        assertEquals(1, probe.wifiChannel);
        assertTrue(probe.getHasRFIDReader());

        // An unknown suffix is refused, and the type is reset to PROBE_UNKNOWN.
        assertFalse(probe.parseSSID("SS-2SX 0A0001"));
        assertEquals(USProbe.PROBE_UNKNOWN, probe.probeType);

        // A probe whose view is set after its first tick still reports the probe it finds.
        Host.joinWifi("SL-2 0C0001");
        USProbe late = new USProbe(app);
        // The 100 ms sleep lets a tick run before graphView is set, so the label can only come
        // from a later tick.
        Thread.sleep(100);
        late.graphView = app;
        assertTrue(Host.waitFor(() -> "SL-2 0C0001".equals(app.wifiLabel.getText().toString()), 3000));
        // The extra probe is suspended so that it does not outlive the test.
        late.suspendProbe();
    }

    /** One read of a link: the bytes given, at an offset inside a larger buffer. */
    private static ByteBuf read(byte[] bytes, int from, int length) {
        byte[] array = new byte[length + 100];
        // Around them, stale status blocks: live, gain 0x22.
        for (int i = 0; i < array.length; i++) array[i] = new byte[]{0x5A, (byte) 0xA5, (byte) 0x80, 0x22}[i % 4];
        System.arraycopy(bytes, from, array, 50, length);
        // Only the 'length' bytes at offset 50 are readable. A handler that reads the backing
        // array from its start or past the slice would pick up the padding's gain of 0x22 instead
        // of 0x33.
        return io.netty.buffer.Unpooled.wrappedBuffer(array, 50, length);
    }

    /** Every sample of line n holds n + 1. */
    private static boolean wholeFrame(byte[] raw) {
        // Shade 1 makes every sample non-zero (line n holds n + 1), so an unfilled buffer fails
        // the check.
        for (int i = 0; i < 128 * 512; i++) if ((raw[i] & 0xff) != i / 512 + 1) return false;
        return true;
    }

    @Test
    public void linksReadOnlyTheBytesEachReadHolds() {
        USProbe probe = Robolectric.buildActivity(SmartVUSView.class).setup().get().probe;
        probe.suspendProbe();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        lines(stream, 0, 0, 128, 1);
        byte[] frame = stream.toByteArray();
        // A status block of gain 0x33, frozen, and zeros.
        byte[] status = new byte[80];
        status[0] = 0x5A;
        status[1] = (byte) 0xA5;
        // The gain is at offset 3; offset 2 stays 0, which marks the status as frozen.
        status[3] = 0x33;

        probe.parseSSID("SL-2 0C0001");
        USProbeCore core = probe.probeCore;
        // The handlers are inner classes, so each one is bound to the core it is created from and
        // fills that probe's shared thePackager.
        EmbeddedChannel data = new EmbeddedChannel(core.new DataNettyHandler());
        for (int at = 0; at < frame.length; at += 1400) data.writeInbound(read(frame, at, 1400));
        assertTrue(wholeFrame(probe.thePackager.GetRawImg()));
        new EmbeddedChannel(core.new StatusNettyHandler()).writeInbound(read(status, 0, 8));
        // The base core's status read is 8 bytes; the enhanced core's is 64.
        assertEquals(0x33, core.statGain);

        // Parsing again replaces probeCore, while thePackager stays on the probe and is checked
        // again.
        probe.parseSSID("SL-2S 0C0001");
        USProbeCore01 core01 = (USProbeCore01) probe.probeCore;
        data = new EmbeddedChannel(core01.new DataNettyHandler());
        for (int at = 0; at < frame.length; at += 1400) data.writeInbound(read(frame, at, 1400));
        assertTrue(wholeFrame(probe.thePackager.GetRawImg()));
        new EmbeddedChannel(core01.new StatusNettyHandler()).writeInbound(read(status, 0, 64));
        assertEquals(0x33, core01.statGain);
    }

    private static byte[] sent(EmbeddedChannel channel) {
        // readOutbound returns null when nothing was written, and sent passes that null on.
        ByteBuf buf = channel.readOutbound();
        if (buf == null) return null;
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    private static int sum(byte[] packet) {
        int sum = 0;
        for (byte b : packet) sum += b & 0xff;
        // The sum is taken modulo 256, so a valid packet gives 0.
        return sum & 0xff;
    }

    @Test
    public void sixteenBytePacketsWrapTheirSumAndAreSentOncePerChange() {
        EmbeddedChannel channel = new EmbeddedChannel();
        USProbeCore01 core = new USProbeCore01(context);
        USProbe.VGAIN vgain = new USProbe.VGAIN();
        for (int i = 0; i < 8; i++) vgain.nVGain[i] = 200 + i;
        core.updateVGain(vgain);
        // The core has no link of its own. A succeeded future on the EmbeddedChannel lets
        // sendVGain write there, where sent() can read it.
        core.sendVGain(channel.newSucceededFuture());
        byte[] packet = sent(channel);
        // The eighth band, 207, lands at byte 11.
        assertEquals((byte) 207, packet[11]);
        // With bands of 200 to 207 the raw sum runs far past 255. The checksum byte still brings
        // the total of all 16 bytes to a multiple of 256.
        assertEquals(0, sum(packet));
        // Sent once per change.
        core.sendVGain(channel.newSucceededFuture());
        // No updateVGain came in between, so the second send writes nothing.
        assertNull(sent(channel));
    }

    @Test
    public void gainAndZoomOutsideTheirRangesAreIgnored() {
        USProbeCore core = new USProbeCore(context);
        core.setGain(30);
        // 30 dB is the bottom of the scale and maps to 0; 105 dB maps to (105 - 30) / 75 * 127 =
        // 127.
        assertEquals(0, core.ctrlGain);
        core.setGain(105);
        assertEquals(127, core.ctrlGain);
        assertEquals(105, core.getGain());
        core.setGain(106);
        // 106 is refused, so the raw gain stays at 127.
        assertEquals(127, core.ctrlGain);
        core.setZoom(4);
        // Zoom 4 is refused, and the zoom stays at its initial 0.
        assertEquals(0, core.getZoom());
    }

    private static SmartVUSView withLength(SmartVUSView app, float mm) {
        USRawImage image = new USRawImage();
        image.time = new GregorianCalendar(2026, Calendar.JANUARY, 1, 12, 0).getTime();
        image.measureData = new float[4][6];
        // Measurement 0 takes its length in mm from slot 2.
        image.measureData[0][2] = mm;
        ReflectionHelpers.setField(app, "currentImage", image);
        // The scale is set to 1 for the GA checks.
        app.scaleView.scale = 1;
        return app;
    }

    @Test
    public void gestationalAgeTablesAndDueDate() {
        SmartVUSView app = Robolectric.buildActivity(SmartVUSView.class).setup().get();
        assertEquals("(BPD)GA:13w+0d\nEDD:2026-07-09", withLength(app, 26.5f).measureGaBPD(0));
        // 25 mm is below the BPD table, so both GA and due date are shown as dashes.
        assertEquals("(BPD)GA:-\nEDD:-", withLength(app, 25f).measureGaBPD(0));
        assertEquals("(BPD)GA:21w+0d", withLength(app, 51f).measureGaBPD(0).split("\n")[0]);
        assertEquals("(BPD)GA:38w+0d", withLength(app, 90.5f).measureGaBPD(0).split("\n")[0]);
        assertEquals("(CRL)GA:6w+5d", withLength(app, 7.2f).measureGaCRL(0).split("\n")[0]);
        // The 10-30 mm band runs on from the one before, days 53 to 72.
        assertEquals("(CRL)GA:7w+3d", withLength(app, 9.7f).measureGaCRL(0).split("\n")[0]);
        // 9.7 mm gives day 52 and 10.3 mm gives day 53, so the two bands meet without a gap.
        assertEquals("(CRL)GA:7w+4d", withLength(app, 10.3f).measureGaCRL(0).split("\n")[0]);
        assertEquals("(CRL)GA:10w+2d", withLength(app, 29.5f).measureGaCRL(0).split("\n")[0]);
        assertEquals("(CRL)GA:11w+1d\nEDD:2026-07-22", withLength(app, 40.5f).measureGaCRL(0));
        // 78.5 mm is beyond the CRL table.
        assertEquals("(CRL)GA:-\nEDD:-", withLength(app, 78.5f).measureGaCRL(0));
        assertEquals("(GS)GA:5w+0d", withLength(app, 10.5f).measureGaGS(0).split("\n")[0]);
        assertEquals("(FL)GA:16w+0d", withLength(app, 22f).measureGaFL(0).split("\n")[0]);

        // A circle of radius 53.8 (axis 107.6): perimeter 2*pi*53.8 = 338.0.
        app.mesureImageview[0][0].setX(0);
        // The two axis ends lie 107.6 apart on a horizontal line; the third marker sits on the
        // circle above the centre.
        app.mesureImageview[0][0].setY(0);
        app.mesureImageview[0][1].setX(107.6f);
        app.mesureImageview[0][1].setY(0);
        app.mesureImageview[0][2].setX(53.8f);
        app.mesureImageview[0][2].setY(53.8f);
        assertEquals("(HC)GA:38w+0d", app.measureGaHC(0).split("\n")[0]);
        // The same 338.0 perimeter goes through different tables: 38 weeks for head circumference,
        // 39 for abdominal.
        assertEquals("(AC)GA:39w+0d", app.measureGaAC(0).split("\n")[0]);
    }

    @Test
    public void cpuScanConversionDrawsTheScriptsFan() {
        RenderScript rs = RenderScript.create(context);
        CDSConverter dsc = new CDSConverter();
        dsc.initRenderScript(rs, new ScriptC_DSCEnhance(rs));
        CDSConverter.InitGama(1.0f);
        byte[] raw = new byte[128 * 512];
        // Each sample is line + sample / 4, a gradient along both axes; at most 127 + 127 = 254,
        // so it fits in a byte.
        for (int i = 0; i < raw.length; i++) raw[i] = (byte) (i / 512 + i % 512 / 4);
        // A first conversion at a smaller size, then the size grows.
        dsc.InitDSC(60, 60 / 180.0 * 3.1415926, 4.545454e6, 128, 512, 60, 40, 512, 2, 1);
        dsc.DSC(raw, new LONG_NUM());
        // InitDSC must succeed when the output grows from 60x40 to 120x90.
        assertTrue(dsc.InitDSC(60, 60 / 180.0 * 3.1415926, 4.545454e6, 128, 512, 120, 90, 512, 2, 1));
        int[] cpu = dsc.DSC(raw, new LONG_NUM());
        Bitmap script = dsc.DSC_ex(raw, new LONG_NUM());
        int lit = 0, apart = 0;
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                int a = cpu[y * 120 + x], b = script.getPixel(x, y);
                // Pixels where one path draws and the other does not, which happens at the fan
                // edge, are counted apart.
                if (Color.alpha(a) != Color.alpha(b)) apart++;
                else if (Color.alpha(a) != 0) {
                    lit++;
                    // A red difference of up to 2 allows for rounding between the CPU and script
                    // paths.
                    assertTrue(Math.abs(Color.red(a) - Color.red(b)) <= 2);
                }
            }
        }
        // Over a third of the 10,800 pixels (3,600) must be drawn by both paths, and fewer than
        // 120 may differ in coverage.
        assertTrue(lit > 120 * 90 / 3 && apart < 120);

        // The index field: a type from its own builder, and an upload with some slots stored.
        ScriptField_DSC_INDEX_TAG field = ScriptField_DSC_INDEX_TAG.createCustom(rs,
                ScriptField_DSC_INDEX_TAG.createTypeBuilder(rs).setX(4), Allocation.USAGE_SCRIPT);
        field.copyAll();
        // The value is set without copying it up; the next copyAll uploads it. The read at byte 40
        // assumes 20-byte elements with unAlpha at the start of each.
        field.set_unAlpha(2, 255, false);
        field.copyAll();
        assertEquals(255, field.getAllocation().getData().getInt(2 * 20));
    }

    @Test
    public void enhancementThatFailsHandsTheFrameOnUnchanged() {
        // A shared instance: the level is set back to 0 in finally so other tests see enhancement
        // off.
        ImageEnhance enhance = ImageEnhance.getInstance(context);
        enhance.setEnhanceLevel(1);
        byte[] frame = new byte[128 * 512];
        // The background pass waits behind other work, and the wait for it is interrupted.
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        // The serial executor is held by a task blocked on the latch, so the enhance pass queued
        // behind it cannot run.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // With the current thread interrupted, Enhance's wait is cut short, and it must return the
        // very frame it was given.
        Thread.currentThread().interrupt();
        try {
            assertSame(frame, enhance.Enhance(frame, 128, 512));
        } finally {
            // The interrupt flag is cleared and the blocked task is released, so neither leaks
            // into later tests.
            Thread.interrupted();
            busy.countDown();
            enhance.setEnhanceLevel(0);
        }
    }
}
