package com.velnenor.moviecreator.rmm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

/**
 * MediaStore for tests: the rows of images, videos and audio kept in one in-memory table; the
 * images, video and audio collections each answer with the rows of their mime type. A row's uri
 * opens its file through the resolver.
 */
public class TestMediaStore extends ContentProvider {
    private static final Map<String, String> MEDIA_TYPES =
            Map.of("images", "image", "video", "video", "audio", "audio");

    private SQLiteDatabase mDb;

    /** Registers a new, empty store under the MediaStore authority, which the app may read. */
    public static TestMediaStore install() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a row for the file under the collection uri and returns the row's uri. */
    public Uri add(Uri collection, File file, String mimeType, ContentValues extra) {
        ContentValues values = new ContentValues(extra);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        Uri uri = insert(collection, values);
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                return null;
            }
        });
        return uri;
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                + " mime_type TEXT, width INTEGER, height INTEGER, datetaken INTEGER,"
                + " orientation INTEGER, duration INTEGER, title TEXT, artist TEXT,"
                + " is_music INTEGER, isprivate INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (isItem(uri)) {
            selection = "_id = ?";
            selectionArgs = new String[] {uri.getLastPathSegment()};
        } else if (uri.getPathSegments().size() > 1
                && MEDIA_TYPES.containsKey(uri.getPathSegments().get(1))) {
            // A collection of one kind (images, video, audio) holds the rows of that kind only.
            selection = DatabaseUtils.concatenateWhere(selection,
                    "mime_type LIKE '" + MEDIA_TYPES.get(uri.getPathSegments().get(1)) + "/%'");
        }
        return mDb.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert("files", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete("files", "_id = ?", new String[] {uri.getLastPathSegment()});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static boolean isItem(Uri uri) {
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }
}
