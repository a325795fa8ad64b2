/*
 * Queries the MediaStore external images table for width, height, date taken, orientation, file
 * path and MIME type, and turns each JPEG or PNG row into an ImageMeta. The list overload takes
 * the id of each uri, builds a single "_ID IN (...)" selection and hands it to the query overload,
 * so a whole batch costs one query. Rows whose stored size is missing or not positive are measured
 * through BitmapUtil, and rows that cannot be measured are skipped.
 */
package com.velnenor.moviecreator.rmm.meta.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.meta.IMetaGetter;
import com.velnenor.moviecreator.rmm.meta.MetaGetterCommon;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.UriUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalImageMetaGetter implements IMetaGetter<ImageMeta> {

    /**
     * The one accepted prefix is the external images content uri string, so only uris under that
     * table reach this getter through ImageMetaGetter.
     */
    private static final Set<String> SUPPORTED_URIS;

    static {
        Set<String> schemes = new HashSet<>();
        schemes.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
        SUPPORTED_URIS = Collections.unmodifiableSet(schemes);
    }

    /**
     * Column order here does not matter, because each column index is looked up by name after the
     * query.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
    };


    @Override
    public Set<String> supportedUris() {
        return SUPPORTED_URIS;
    }

    public Set<ImageMeta> getMeta(Context context, List<Uri> uriList) {
        Set<ImageMeta> metaSet = new HashSet<>();
        // An empty list returns an empty set without querying; otherwise ids 12 and 34 give the
        // selection "_id IN ( 12,34 ) ".
        if (uriList.size() > 0) {
            String selection = MediaStore.Images.Media._ID + " IN ( " + TextUtils.join(",", getIds(uriList)) + " ) ";
            metaSet = getMeta(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, null, null);
        }
        return metaSet;
    }

    public Set<ImageMeta> getMeta(Context context, Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        Set<ImageMeta> metaSet = new HashSet<>();

        ContentResolver contentResolver = context.getContentResolver();

        // The caller's sortOrder is appended right after the DATE_TAKEN column name with no space
        // added, so null sorts by date taken alone and " DESC" gives a descending sort.
        sortOrder = MediaStore.Images.Media.DATE_TAKEN + (sortOrder != null ? sortOrder : "");

        // The query always targets the external images table; the uri parameter is only used to
        // build each row's content uri.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, selectionArgs, sortOrder);

        // A null cursor leaves the result empty.
        if (cursor != null) {
            try {
                int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);

                while (cursor.moveToNext()) {

                    String mime = cursor.getString(mimeTypeIndex);

                    // Rows whose MIME type is not JPEG or PNG are skipped, even though they are
                    // images in this table.
                    if (!MetaGetterCommon.isImage(mime)) {
                        continue;
                    }

                    // Appends the row id to the given uri; id 42 gives the table uri followed by
                    // "/42".
                    String contentUri = ContentUris.withAppendedId(uri, cursor.getInt(idIndex)).toString();

                    int width = cursor.getInt(widthIndex);
                    int height = cursor.getInt(heightIndex);
                    String path = cursor.getString(pathIndex);
                    // A stored width or height of 0 or less is replaced by measuring the image,
                    // and the row is dropped if BitmapUtil returns no Rect.
                    if (width <= 0 || height <= 0) {
                        Rect rect = BitmapUtil.getImageRect(contentResolver, Uri.parse(contentUri));
                        if (rect == null) {
                            continue;
                        }

                        width = rect.width();
                        height = rect.height();
                    }

                    long dateTaken = cursor.getLong(dateTakenIndex);
                    int orientation = cursor.getInt(orientationIndex);

                    ImageMeta imageMeta = new ImageMeta(contentUri, width, height, dateTaken, orientation, path);

                    metaSet.add(imageMeta);
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                cursor.close();
            }
        }

        return metaSet;
    }

    /**
     * Return image IDs
     *
     * @param uriList URI list
     * @return ID list
     */
    private List<Long> getIds(List<Uri> uriList) {
        // Collects one id per uri, in input order, as returned by UriUtil.getId; these ids are
        // joined into the IN list.
        List<Long> ids = new ArrayList<>();
        for (Uri uri : uriList) {
            ids.add(UriUtil.getId(uri));
        }
        return ids;
    }

}
