/*
 * Reads video rows from the MediaStore external video table and turns each row into a VideoMeta
 * holding its content URI, file path, date taken, duration, width, height and a fetcher that reads
 * SVMF data on demand. The URI-list overload converts each URI to a row id and calls the query
 * overload with an id IN selection. Results always sort by date taken, and rows whose MIME type is
 * not video are dropped.
 */
package com.velnenor.moviecreator.rmm.meta.video;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.meta.IMetaGetter;
import com.velnenor.moviecreator.rmm.meta.MetaGetterCommon;
import com.velnenor.moviecreator.rmm.util.UriUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Responsible for get video metadata from MediaStore.
 */
public class LocalVideoMetaGetter implements IMetaGetter<VideoMeta> {

    /**
     * The column indexes looked up for each query come from these names.
     */
    private static final String[] PROJECTION = {
        VideoColumns._ID,
        VideoColumns.DATA,
        VideoColumns.DATE_TAKEN,
        VideoColumns.DURATION,
        VideoColumns.WIDTH,
        VideoColumns.HEIGHT,
        VideoColumns.MIME_TYPE
    };

    /**
     * Holds the single external video URI that VideoMetaGetter matches request URIs against by
     * string prefix.
     */
    private static final Set<String> SUPPORTED_URIS;
    static {
        Set<String> uris = new HashSet<String>();
        uris.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
        SUPPORTED_URIS = Collections.unmodifiableSet(uris);
    }

    @Override
    public Set<String> supportedUris() {
        return SUPPORTED_URIS;
    }

    @Override
    public Set<VideoMeta> getMeta(Context context, List<Uri> uris) {
        Set<VideoMeta> metaSet = new HashSet<VideoMeta>();
        // An empty list returns an empty set without querying, so no selection with an empty IN
        // list is built.
        if (uris.size() > 0) {
            // If getId yields 5 and 9, the selection becomes "_id IN ( 5,9 ) ".
            String ids = TextUtils.join(",", getIds(uris));
            metaSet = getMeta(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    "_id IN ( " + ids + " ) ", null, null);
        }
        return metaSet;
    }

    private List<Long> getIds(List<Uri> uris) {
        List<Long> ids = new ArrayList<Long>();
        for (Uri uri : uris) {
            ids.add(UriUtil.getId(uri));
        }
        return ids;
    }

    @Override
    public Set<VideoMeta> getMeta(Context context, Uri baseUri, String selection,
            String[] selectionArgs, String sortOrderBy) {

        Set<VideoMeta> extractedMeta = new HashSet<VideoMeta>();

        // sortOrderBy is appended straight after the column name with no separator, so " DESC"
        // needs its leading space; null leaves ascending date order.
        Cursor cursor = context.getContentResolver().query(baseUri, PROJECTION, selection,
                selectionArgs, VideoColumns.DATE_TAKEN
                + ((sortOrderBy != null) ? sortOrderBy : ""));

        if (cursor != null) {
            try {
                int idIndex = cursor.getColumnIndex(VideoColumns._ID);
                int dataIndex = cursor.getColumnIndex(VideoColumns.DATA);
                int dateTakenIndex = cursor.getColumnIndex(VideoColumns.DATE_TAKEN);
                int durationIndex = cursor.getColumnIndex(VideoColumns.DURATION);
                int videoWidthIndex = cursor.getColumnIndex(VideoColumns.WIDTH);
                int videoHeightIndex = cursor.getColumnIndex(VideoColumns.HEIGHT);
                int mimeIndex = cursor.getColumnIndex(VideoColumns.MIME_TYPE);

                while (cursor.moveToNext()) {
                    // Rows rejected by isVideo produce no entry.
                    if (!MetaGetterCommon.isVideo(cursor.getString(mimeIndex))) {
                        continue;
                    }
                    // The id is the base URI plus the row id, for example the base URI followed by
                    // "/42" for row 42.
                    String id = ContentUris.withAppendedId(baseUri, cursor.getInt(idIndex))
                            .toString();
                    String absolutePath = cursor.getString(dataIndex);
                    long dateTaken = cursor.getLong(dateTakenIndex);
                    int duration = cursor.getInt(durationIndex);
                    // The fetcher stores only the path; SVMF bytes are read from the file when
                    // fetchSvmf or hasSvmf runs.
                    VideoMetaFetcher fetcher = new VideoMetaFetcher(absolutePath);
                    int videoWidth = cursor.getInt(videoWidthIndex);
                    int videoHeight = cursor.getInt(videoHeightIndex);

                    VideoMeta videoMeta = new VideoMeta(absolutePath, dateTaken, duration, id,
                            videoWidth, videoHeight, fetcher);
                    extractedMeta.add(videoMeta);
                }
            } finally {
                // Closing in finally releases the cursor even if reading a row throws.
                cursor.close();
            }
        }

        return extractedMeta;
    }
}
