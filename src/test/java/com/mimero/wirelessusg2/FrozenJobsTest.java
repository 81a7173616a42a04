package com.mimero.wirelessusg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import probe.ProbeStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Calendar;

/** The jobs on a frozen frame from the probe stand-in, run from their buttons and touches. */
public class FrozenJobsTest extends ProbeRun {
    /**
     * listFiles returns null when the folder does not exist yet, and that becomes an empty array
     * so that count checks read 0.
     */
    private File[] saved(String suffix) {
        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.dir_name));
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    private void grantStorage() {
        // Without this grant, a later onRequestPermissionsResult saying GRANTED would be delivered
        // while the shadow still holds no storage permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void measurementsArePlacedComputedNudgedAndConfirmed() throws Exception {
        frozen();
        Host.tap(app.buttonMeasure);
        pick(R.id.length);
        // Markers are 96 px here: points are placed apart so that none lands on another.
        Host.tapAt(app.imageSection, 20, 20);
        Host.tapAt(app.imageSection, 20, 320);
        // The two taps are 300 px apart vertically, so the expected text is 300 × scale to two
        // decimals; a scale of 0.1 gives "Length: 30.00mm".
        String length = new DecimalFormat("##0.00").format(300 * app.scaleView.scale);
        assertEquals("Length: " + length + "mm", app.measureResult1.getText().toString());
        assertEquals(View.VISIBLE, app.measureTextLayout1.getVisibility());

        Host.tap(app.buttonMeasure);
        pick(R.id.area);
        Host.tapAt(app.imageSection, 150, 20);
        Host.tapAt(app.imageSection, 450, 20);
        Host.tapAt(app.imageSection, 300, 150);
        // The drawn ellipse: semi-axes of half the 300 px axis and the 130 px from it.
        DecimalFormat mm = new DecimalFormat("##0.00");
        double scale = app.scaleView.scale;
        // The first two taps span 300 px along y = 20, giving a = 150; the third tap is 130 px off
        // that axis, giving b = 130. The perimeter uses 2πb + 4(a - b). At a scale of 1 this reads
        // 61261.06mm² for the area and 896.81mm for the perimeter.
        String area = "Area/Perimeter: " + mm.format(Math.PI * 150 * 130 * scale * scale) + "mm\u00b2/"
                + mm.format((2 * Math.PI * 130 + 4 * (150 - 130)) * scale) + "mm";
        assertEquals(area, app.measureResult2.getText().toString());

        // A length on the frame before; back here the next measurement takes this frame's third row.
        int n = app.imageManager.imagesList.size();
        // A swipe leftwards, from x 400 to 100, steps back one frame to (n - 1)/n.
        fling(400, 200, 100, 200);
        assertTrue(Host.waitFor(() -> app.countLabel.getText().toString().equals((n - 1) + "/" + n), 2000));
        Host.tap(app.buttonMeasure);
        pick(R.id.length);
        Host.tapAt(app.imageSection, 20, 20);
        Host.tapAt(app.imageSection, 20, 120);
        // A swipe rightwards, from x 200 to 500, returns to the last frame.
        fling(200, 250, 500, 250);
        assertTrue(Host.waitFor(() -> app.countLabel.getText().toString().equals(n + "/" + n), 2000));
        // Touching a marker of another row leaves only that row highlighted.
        Host.tapAt(app.mesureImageview[1][0], 5, 5);
        Host.tapAt(app.mesureImageview[0][0], 5, 5);
        assertEquals(R.mipmap.quan, shadowOf(app.quanImageView.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.shi_liang, shadowOf(app.shiImageView.getDrawable()).getCreatedFromResId());
        Host.tap(app.findViewById(R.id.button_sure));
        Host.tap(app.buttonMeasure);
        pick(R.id.textbpd);
        Host.tapAt(app.imageSection, 150, 330);
        Host.tapAt(app.imageSection, 450, 330);
        // (?s) lets .* cross line breaks; the result has three lines: the length, the GA and the
        // EDD.
        assertTrue(app.measureResult3.getText().toString().matches("(?s)Length: [0-9.]+mm\n\\(BPD\\)GA:.*\nEDD:.*"));

        // Select the second point of the last measurement, nudge it right with the arrow pad,
        // confirm.
        String bpd = app.measureResult3.getText().toString();
        // Row 2, point 1 is the second marker of the third measurement, the BPD one.
        MyImageView marker = app.mesureImageview[2][1];
        float x = marker.getX();
        Host.tapAt(marker, 5, 5);
        assertEquals(View.VISIBLE, app.moveLayout.getVisibility());
        long t = SystemClock.uptimeMillis();
        View right = app.findViewById(R.id.button_right);
        // The pad is held down for 100 ms of main-looper time before release, so the marker moves
        // while the press lasts.
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A condition that never holds makes waitFor simply run posted main-thread work for the
        // whole 100 ms.
        Host.waitFor(() -> false, 100);
        right.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        Host.waitFor(() -> false, 200);
        assertTrue(marker.getX() > x);
        // The BPD text must be recomputed from the moved point.
        assertFalse(app.measureResult3.getText().toString().equals(bpd));
        // The area row must keep its text, showing that a nudge changes only its own row.
        assertEquals(area, app.measureResult2.getText().toString());
        Host.tap(app.findViewById(R.id.button_sure));
        assertEquals(View.GONE, app.moveLayout.getVisibility());

        // The fourth measurement fills row 4; row 1 keeps its length.
        Host.tap(app.buttonMeasure);
        pick(R.id.textcrl);
        Host.tapAt(app.imageSection, 100, 460);
        Host.tapAt(app.imageSection, 300, 460);
        assertEquals(View.VISIBLE, app.measureTextLayout4.getVisibility());
        assertTrue(app.measureResult4.getText().toString().matches("(?s)Length: [0-9.]+mm\n\\(CRL\\)GA:.*"));
        // Row 1 still shows the first length, so the newer measurements never overwrote it.
        assertEquals("Length: " + length + "mm", app.measureResult1.getText().toString());
    }

    @Test
    public void biopsyGuideIsPlacedAndClearedWhenToggledOff() throws Exception {
        frozen();
        Host.tap(app.buttonBiopsy);
        Host.tapAt(app.imageSection, 150, 100);
        Host.tapAt(app.imageSection, 300, 300);
        // The second tap, at x = 300, places the second marker; the check allows half a pixel.
        assertEquals(View.VISIBLE, app.biopsyImageView2.getVisibility());
        assertEquals(300f, app.biopsyImageView2.getX(), 0.5f);
        assertNotNull(app.drawingActivity.pathBiopsy);
        // A marker dragged, then one press clears the guide, and a fling steps the frames again.
        long t = SystemClock.uptimeMillis();
        // A drag of 20 px to the right on the placed marker, from DOWN through MOVE to UP.
        app.biopsyImageView2.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        app.biopsyImageView2.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 25, 5, 0));
        app.biopsyImageView2.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 25, 5, 0));
        Host.tap(app.buttonBiopsy);
        // A second press of the biopsy button drops the guide path and hides its markers.
        assertNull(app.drawingActivity.pathBiopsy);
        assertEquals(View.GONE, app.biopsyImageView1.getVisibility());
        int n = app.imageManager.imagesList.size();
        fling(400, 200, 100, 200);
        assertTrue(Host.waitFor(() -> app.countLabel.getText().toString().equals((n - 1) + "/" + n), 2000));
    }

    /** Places a text box at the point, types the text; returns its slot. */
    private int annotate(float x, float y, String text) throws Exception {
        Host.tap(app.buttonAnnote);
        // The slot is read before the tap that places the box, and the assertions that follow use
        // that same slot.
        int slot = app.annoteTimes;
        Host.tapAt(app.imageSection, x, y);
        assertEquals(View.VISIBLE, app.annoteView[slot].getVisibility());
        // Focus is awaited for up to a second, running posted main-thread work while it waits.
        assertTrue(Host.waitFor(() -> app.annoteEditText[slot].hasFocus(), 1000));
        app.annoteEditText[slot].setText(text);
        return slot;
    }

    @Test
    public void annotationIsKeptWithItsFrame() throws Exception {
        frozen();
        int slot = annotate(200, 150, "liver");
        Host.tapAt(app.imageSection, 400, 300);
        // To the frame before and back.
        fling(400, 200, 100, 200);
        // On another frame the box is hidden; back on its own frame it shows again with its text.
        assertTrue(Host.waitFor(() -> app.annoteView[slot].getVisibility() == View.GONE, 2000));
        fling(100, 200, 400, 200);
        assertTrue(Host.waitFor(() -> app.annoteView[slot].getVisibility() == View.VISIBLE, 2000));
        assertEquals("liver", app.annoteEditText[slot].getText().toString());

        // Deleting a box that is not the last one keeps the last one's slot.
        annotate(200, 250, "kidney");
        int cyst = annotate(400, 350, "cyst");
        // The box's own button, with id button_biopsy, deletes it.
        Host.tap(app.annoteView[slot].findViewById(R.id.button_biopsy));
        assertEquals(View.GONE, app.annoteView[slot].getVisibility());
        annotate(100, 100, "spleen");
        // The spleen box must not take the cyst box's slot, so the cyst text is still in place.
        assertEquals("cyst", app.annoteEditText[cyst].getText().toString());
    }

    @Test
    public void clearDropsTheFramesMeasurementsAndAnnotations() throws Exception {
        frozen();
        // Clear before any measurement is drawn.
        Host.tap(app.buttonMeasure);
        // Clear is pressed with a measurement kind chosen but no point placed; the next length
        // must still work.
        pick(R.id.length);
        Host.tap(app.buttonClear);
        Host.tap(app.buttonMeasure);
        pick(R.id.length);
        Host.tapAt(app.imageSection, 20, 20);
        Host.tapAt(app.imageSection, 20, 320);
        assertEquals(View.VISIBLE, app.measureTextLayout1.getVisibility());
        Host.tap(app.buttonAnnote);
        Host.tapAt(app.imageSection, 200, 150);
        // annoteTimes, read after the tap, gives the slot of the box just shown, and the same slot
        // is checked after clearing.
        assertEquals(View.VISIBLE, app.annoteView[app.annoteTimes].getVisibility());
        Host.tap(app.buttonClear);
        assertEquals(View.GONE, app.measureTextLayout1.getVisibility());
        assertEquals(View.GONE, app.mesureImageview[0][0].getVisibility());
        assertEquals(View.GONE, app.annoteView[app.annoteTimes].getVisibility());
    }

    /** An image of the probe's lines, every sample of line n at the grey that line(n) gives. */
    private static byte[] image(java.util.function.IntUnaryOperator line) {
        byte[] image = new byte[ProbeStandIn.LINES * ProbeStandIn.SAMPLES];
        // i / SAMPLES is the line of sample i, so every sample on a line gets the same grey.
        for (int i = 0; i < image.length; i++) image[i] = (byte) line.applyAsInt(i / ProbeStandIn.SAMPLES);
        return image;
    }

    @Test
    public void bmModeDrawsTheStripAndShowsTheHeartRate() throws Exception {
        // Line n has grey 40 + n, so a pixel's red value tells which line it came from.
        open("SL-2 0C0001", image(n -> 40 + n), null);
        assertTrue(Host.waitFor(() -> app.isProbeConncet, 5000));
        goLive();
        Host.tap(app.buttonBM);
        assertTrue(Host.waitFor(() -> app.BMimageList.size() >= 40, 8000));
        // The strip's newest column is the centre line, 64.
        Bitmap strip = app.presentImage.finalBMbitmap;
        assertEquals(40 + 64, Color.red(strip.getPixel(strip.getWidth() - 1, strip.getHeight() / 2)));
        freeze();
        // Entry i stamped at 5 i² ms: each marker must read the entry drawn under it, column c
        // showing entry size - 100 + c.
        int size = app.BMimageList.size();
        // Spacing the stamps by 5 i² ms makes each gap unique: entries 90 and 95 are 4625 ms
        // apart, so a marker reading a neighbouring entry gives a different rate.
        for (int i = 0; i < size; i++) app.BMimageList.get(i).BMtime1 = new java.util.Date(5L * i * i);
        Host.tapAt(app.imageSection, app.imageSection.getWidth() - 250, app.imageSection.getHeight() * 0.8f);
        assertEquals(View.VISIBLE, app.BMImageView1.getVisibility());
        // The width is split into 100 columns; a marker's x plus 30 gives its column, and column c
        // shows entry size - 100 + c.
        float column = app.imageSection.getWidth() / 100f;
        long first = size - 100 + (int) ((app.BMImageView1.getX() + 30) / column);
        long second = size - 100 + (int) ((app.BMImageView2.getX() + 30) / column);
        // With entries 90 and 95 this is 0.0771 minutes, and 5 / 0.0771 truncates to 64 bpm.
        float minutes = 5 * (second * second - first * first) / 1000f / 60f;
        assertEquals("HR: " + (int) (5f / minutes) + "bpm", app.heartbeatLabel.getText().toString());
        goLive();
        Host.tap(app.buttonB);
        // Going live and tapping buttonB sets pattern_times to 1 and hides centerView.
        assertEquals(1, app.pattern_times);
        assertEquals(View.GONE, app.centerView.getVisibility());
    }

    @Test
    public void saveImageAsksForStorageAndSavesTheImageSection() throws Exception {
        frozen();
        // Back one frame, made black; coming back to the screen (a new surface) redraws it.
        int n = app.imageManager.imagesList.size();
        fling(400, 200, 100, 200);
        assertTrue(Host.waitFor(() -> app.countLabel.getText().toString().equals((n - 1) + "/" + n), 2000));
        // The frame on screen is the (n-1)th, stored at index n - 2, and all its samples are
        // zeroed.
        java.util.Arrays.fill(app.imageManager.imagesList.get(n - 2).rawData, (byte) 0);
        int w = surface.frame.getWidth(), h = surface.frame.getHeight();
        // A surfaceChanged with the surface's own size makes the view draw the current frame again
        // from its now black data.
        app.presentImage.surfaceChanged(surface, 0, w, h);
        long red = 0;
        for (int y = 0; y < h; y += 8) for (int x = 0; x < w; x += 8) red += Color.red(surface.frame.getPixel(x, y));
        // Every 8th pixel in each direction is sampled, and their mean red value must stay below
        // 5.
        assertTrue(red / ((w / 8) * (h / 8)) < 5);
        Host.tap(app.buttonSave);
        // Without the permission, the save button only requests it, with code 98801, and writes
        // nothing yet.
        assertEquals(98801, shadowOf(app).getLastRequestedPermission().requestCode);
        assertEquals(0, saved(".jpg").length);
        // Granting saves the image, and records no video.
        grantStorage();
        app.onRequestPermissionsResult(98801, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, saved(".jpg").length);
        // waitFor returns false once a full second passes with no .mp4 written.
        assertFalse(Host.waitFor(() -> saved(".mp4").length > 0, 1000));
        assertEquals(app.getString(R.string.image_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageDeniedForGoodOffersTheSettingsScreen() throws Exception {
        frozen();
        Host.tap(app.buttonSave);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denied once: the system would still show the rationale, so nothing more is offered.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perms[0], true);
        app.onRequestPermissionsResult(98801, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the rationale off, a denial opens a dialog whose positive button starts the app's
        // details settings screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perms[0], false);
        app.onRequestPermissionsResult(98801, perms, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's posted work runs here, before the started intent is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }

    @Test
    public void saveVideoWritesTheFramesAndHidesTheToast() throws Exception {
        // B/M frames of an image whose samples 200-219 are bright.
        byte[] image = image(n -> 100);
        // Each line is taken here as 512 bytes, and samples 200 to 219 of every line are set to
        // 250.
        for (int n = 0; n < ProbeStandIn.LINES; n++) java.util.Arrays.fill(image, n * 512 + 200, n * 512 + 220, (byte) 250);
        open("SL-2 0C0001", image, null);
        assertTrue(Host.waitFor(() -> app.isProbeConncet, 5000));
        goLive();
        Host.tap(app.buttonBM);
        assertTrue(Host.waitFor(() -> app.BMimageList.size() >= 3, 5000));
        freeze();
        String gain = app.gainLabel.getText().toString();
        // Video asks with its own request code: granting records the video and saves no image.
        Host.tap(app.buttonVideo);
        // The request is awaited rather than read at once, since it can come from work posted
        // after the tap.
        assertTrue(Host.waitFor(() -> shadowOf(app).getLastRequestedPermission() != null, 2000));
        assertEquals(98802, shadowOf(app).getLastRequestedPermission().requestCode);
        grantStorage();
        app.onRequestPermissionsResult(98802, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, app.videoToast.getVisibility());
        assertEquals(0, saved(".jpg").length);
        // The toast hides once encoding on the worker thread has finished; up to a minute is
        // allowed.
        assertTrue(Host.waitFor(() -> app.videoToast.getVisibility() == View.GONE, 60000));
        assertEquals(1, saved(".mp4").length);
        // Frames print the gain as the screen does.
        assertEquals(gain, app.gainLabel.getText().toString());
        // The first frame, read as luma from the decoded picture (jcodec's samples are signed).
        org.jcodec.common.model.Picture frame = org.jcodec.api.FrameGrab.getFrameFromFile(saved(".mp4")[0], 0);
        int w = frame.getCroppedWidth(), h = frame.getCroppedHeight(), stride = frame.getPlaneWidth(0);
        // Plane 0 holds luma at y × stride + x, and adding 128 brings jcodec's signed samples into
        // the range 0 to 255.
        java.util.function.IntBinaryOperator luma = (x, y) -> frame.getPlaneData(0)[y * stride + x] + 128;
        // As on screen: black beside the shrunk B image, the strip 0.4 of the height below it
        // with its newest column at the right.
        assertTrue(luma.applyAsInt(w / 20, h / 3) < 30);
        // The bright band sits at sample 210 of 512, which places it 0.6 + 0.4 × 210 / 512 ≈ 0.764
        // of the way down; at h = 480 that is row 366.
        assertTrue(luma.applyAsInt(w - 4, (int) (h * (0.6 + 0.4 * 210 / 512))) > 200);
    }

    @Test
    public void patientIsShownWithTheAgeAndCanBeResetOrLeft() throws Exception {
        open("HomeNetwork", null, null);
        Host.tap(app.buttonPeople);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The people screen is built from the intent that the main screen started.
        PeopleView people = Robolectric.buildActivity(PeopleView.class, intent).setup().get();
        ((EditText) people.findViewById(R.id.id)).setText("P-7");
        ((EditText) people.findViewById(R.id.name)).setText("Ann");
        ((RadioButton) people.findViewById(R.id.female)).setChecked(true);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ((DatePicker) people.findViewById(R.id.myDatePicker)).updateDate(year - 30, 0, 1);
        Host.tap(people.findViewById(R.id.sure));
        assertTrue(people.isFinishing());
        assertTrue(Host.waitFor(() -> app.findViewById(R.id.main_age) != null
                && "Age: 30".equals(((android.widget.TextView) app.findViewById(R.id.main_age)).getText().toString()), 3000));
        assertEquals("ID: P-7", ((android.widget.TextView) app.findViewById(R.id.main_id)).getText().toString());
        assertEquals("Gender: Female", ((android.widget.TextView) app.findViewById(R.id.main_gender)).getText().toString());
        // A birthday still to come this year counts one year less.
        people = Robolectric.buildActivity(PeopleView.class, intent).setup().get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) people.findViewById(R.id.myDatePicker)).updateDate(tomorrow.get(Calendar.YEAR) - 30, tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        Host.tap(people.findViewById(R.id.sure));
        // A birth date of tomorrow, thirty years back, falls one short of 30 and gives 29.
        assertTrue(Host.waitFor(() -> "Age: 29".equals(((android.widget.TextView) app.findViewById(R.id.main_age)).getText().toString()), 3000));

        people = Robolectric.buildActivity(PeopleView.class, intent).setup().get();
        Host.tap(people.findViewById(R.id.cancel));
        // Cancel leaves the saved id as entered.
        assertEquals("P-7", PeopleView.backid);
        people = Robolectric.buildActivity(PeopleView.class, intent).setup().get();
        Host.tap(people.findViewById(R.id.reset_user));
        // Reset clears both the saved id and the name field.
        assertEquals("", PeopleView.backid);
        assertEquals("", ((EditText) people.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void pickedPictureIsShownInPlaceOfTheLiveImage() throws Exception {
        open("HomeNetwork", null, null);
        File picture = File.createTempFile("picked", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The test passes a small red PNG to the activity as the result for request 10049, in
        // place of a picker.
        app.onActivityResult(10049, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(View.INVISIBLE, app.presentImage.getVisibility());
        assertEquals(View.VISIBLE, app.presentImageCopy.getVisibility());
        // A width of 40 shows that the picked bitmap itself is displayed, not the live image.
        assertEquals(40, ((android.graphics.drawable.BitmapDrawable) app.presentImageCopy.getDrawable()).getBitmap().getWidth());
    }
}
