package com.velnenor.moviecreator.rmm.highlight;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.velnenor.moviecreator.rmm.testing.TestMediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photos and videos taken with the camera: small files in DCIM/Camera, where the automatic
 * creation looks, put into the test MediaStore.
 */
public final class CameraShots {
    /** A photo (image/jpeg) or, with a duration, a video (video/mp4) taken at takenMs. */
    public static Uri add(TestMediaStore store, long takenMs, int durationMs) throws IOException {
        return add(store, durationMs > 0 ? "video/mp4" : "image/jpeg", takenMs, durationMs);
    }

    /** A 1920x1080 file of the given mime type taken at takenMs. */
    public static Uri add(TestMediaStore store, String mimeType, long takenMs, int durationMs)
            throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, takenMs + "." + mimeType.substring(mimeType.indexOf('/') + 1));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(file.getName().getBytes("UTF-8"));
        }
        ContentValues values = new ContentValues();
        values.put("datetaken", takenMs);
        values.put("width", 1920);
        values.put("height", 1080);
        values.put("orientation", 0);
        values.put("duration", durationMs);
        return store.add(mimeType.startsWith("video/")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, mimeType, values);
    }
}
