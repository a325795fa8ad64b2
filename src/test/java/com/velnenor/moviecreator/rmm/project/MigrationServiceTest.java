/*
 * Stores a project with two photo intervals, one lacking a data hash and size and one carrying
 * them, then starts MigrationService with the add-hash-and-size action and waits for its
 * completion flag in the preferences. It then reads the interval rows ordered by start time. The
 * first row must have the MD5 and the length of the file's bytes, and the second must keep its
 * preset values.
 */
package com.velnenor.moviecreator.rmm.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.moviecreator.rmm.testing.TestMediaStore;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class MigrationServiceTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void migrationFillsHashAndSizeOfIntervalsThatLackThem() throws Exception {
        // These 15 bytes are the whole file, so the expected data_size is 15.
        byte[] bytes = "a photo's bytes".getBytes("UTF-8");
        File file = new File(mContext.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        Uri photoUri = TestMediaStore.install().add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                file, "image/jpeg", new ContentValues());
        WritableProject project = new WritableProject("Summer", "", 0L, Orientation.LANDSCAPE,
                "", "local", "");
        project.addMainTrackInterval(new PhotoInterval(0, 3000, photoUri.toString(),
                file.getPath(), "local", ""));
        // This longer constructor starts at 3000 ms and already carries the hash "kept" and size
        // 7, which the migration must leave as they are.
        project.addMainTrackInterval(new PhotoInterval(-1L, 3000, 3000, photoUri.toString(),
                file.getPath(), null, "kept", 7L, "local", ""));
        long projectId = project.insertToDatabase(mContext);

        Intent intent = new Intent(mContext, MigrationService.class)
                .setAction(MigrationService.ACTION_ADD_HASH_AND_SIZE_TO_INTERVAL_TABLE);
        // Fails early if the manifest declares no service that answers this intent.
        assertNotNull(mContext.getPackageManager().resolveService(intent, 0));
        Robolectric.buildService(MigrationService.class, intent).create().startCommand(0, 1);
        // runUntil waits up to 10 s for the preference flag that marks the migration finished, so
        // the query below runs only after it.
        PlaybackDevice.runUntil(() -> PreferenceDataUtil.getAddHashAndSizeCompleted(mContext),
                10000);
        // BigInteger with signum 1 keeps the digest positive, and %032x pads to 32 hex digits, so
        // leading zero bytes are not dropped from the hex text.
        String md5 = String.format("%032x",
                new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        try (Cursor cursor = mContext.getContentResolver().query(
                ProjectProvider.URI_INTERVALS, null, "project_id = ?",
                new String[] {String.valueOf(projectId)}, "start_time")) {
            cursor.moveToFirst();
            assertEquals(md5, cursor.getString(cursor.getColumnIndex("data_hash")));
            assertEquals(bytes.length, cursor.getLong(cursor.getColumnIndex("data_size")));
            cursor.moveToNext();
            assertEquals("kept", cursor.getString(cursor.getColumnIndex("data_hash")));
            assertEquals(7L, cursor.getLong(cursor.getColumnIndex("data_size")));
        }
    }
}
