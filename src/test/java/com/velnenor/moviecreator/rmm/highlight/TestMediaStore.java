package com.velnenor.moviecreator.rmm.highlight;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the device's MediaStore (authority "media"): one table of files, seen as
 * external images, videos or files, so that tests can put photos and videos where the app looks.
 */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase mDb;

    /** Registers the stand-in for this test's application. */
    public static void install() {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a small file into DCIM/Camera for one photo (image/jpeg) or, with a duration, one
     * video (video/mp4) taken at takenMs, and puts it into the MediaStore. Returns its content uri.
     */
    public static Uri add(Context context, long takenMs, int durationMs) throws IOException {
        return add(context, durationMs > 0 ? "video/mp4" : "image/jpeg", takenMs, durationMs);
    }

    /** As add(context, takenMs, durationMs), for a file of the given mime type. */
    public static Uri add(Context context, String mimeType, long takenMs, int durationMs)
            throws IOException {
        boolean video = mimeType.startsWith("video/");
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, takenMs + "." + mimeType.substring(mimeType.indexOf('/') + 1));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(file.getName().getBytes("UTF-8"));
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("mime_type", mimeType);
        values.put("datetaken", takenMs);
        values.put("date_added", takenMs / 1000);
        values.put("date_modified", takenMs / 1000);
        values.put("width", 1920);
        values.put("height", 1080);
        values.put("orientation", 0);
        values.put("duration", durationMs);
        values.put("_size", file.length());
        return context.getContentResolver().insert(video
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER,"
                + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER, width INTEGER,"
                + " height INTEGER, orientation INTEGER, duration INTEGER, _size INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT, is_drm INTEGER DEFAULT 0, isprivate INTEGER)");
        return true;
    }

    private static int mediaType(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/images/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (path.contains("/video/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        return -1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        int type = mediaType(uri);
        if (type != -1) {
            builder.appendWhere("media_type = " + type);
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            builder.appendWhere((type != -1 ? " AND " : "") + "_id = " + last);
        }
        return builder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("media_type")) {
            row.put("media_type", mediaType(uri));
        }
        return ContentUris.withAppendedId(uri, mDb.insert("files", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
