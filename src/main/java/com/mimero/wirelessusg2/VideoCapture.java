package com.mimero.wirelessusg2;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Writes the captured frames as an MP4 at the cine rate, in the folder that
 * ImageManager.saveImageToGallery uses, then hands the file to SmartVUSView.postVideoing.
 */
public class VideoCapture {
    /**
     * Frames per second, matching the 100 ms cine loop.
     */
    static final int FRAME_RATE = 10;

    /**
     * Encodes on a worker thread, since the frames of a whole cine take seconds.
     */
    public static void start(final SmartVUSView activity, final List<Bitmap> frames) {
        new Thread() {
            @Override
            public void run() {
                File appDir = new File(Environment.getExternalStorageDirectory(), activity.getResources().getString(R.string.dir_name));
                appDir.mkdirs();
                File file = new File(appDir, System.currentTimeMillis() + ".mp4");
                try {
                    AndroidSequenceEncoder encoder = AndroidSequenceEncoder.createSequenceEncoder(file, FRAME_RATE);
                    for (Bitmap frame : frames) {
                        encoder.encodeImage(frame);
                    }
                    encoder.finish();
                } catch (IOException e) {
                    Log.e(SmartVUSView.TAG, "video not written", e);
                }
                activity.postVideoing(file.getAbsolutePath());
            }
        }.start();
    }
}
