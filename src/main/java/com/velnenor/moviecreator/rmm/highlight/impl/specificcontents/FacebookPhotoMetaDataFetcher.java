/*
 * Reads Facebook photo metadata from a content provider, one cursor per URI. getMeta opens an
 * OptCursor on each URI string, and if the cursor has a first row it builds a PhotoData from it.
 * The created_time, source, width and height columns fill the data, orientation is 0, the source
 * tag is "facebook_photo", and the id that PhotoSummaries.getId parses from the URI becomes the
 * extra value. Nothing is added to the video set, and the range and path queries throw
 * UnsupportedOperationException.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.specificcontents;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.utility.database.OptCursor;

import java.util.List;
import java.util.Set;

/**
 * Gets metadata of Facebook photos from the data store.
 */
class FacebookPhotoMetaDataFetcher implements IMetaDataFetcher<PhotoData, VideoData> {

    @Override
    public int getPhotoMeta(Context context, long from, long till, Set<PhotoData> photoData,
                            String additionalFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getVideoMeta(Context context, long from, long till, Set<VideoData> videoData,
                            String additionalFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPhotoMeta(Context context, long from, long till, String path,
                            Set<PhotoData> photoData,
                            String additionalFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getVideoMeta(Context context, long from, long till, String path,
                            Set<VideoData> videoData,
                            String additionalFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getMeta(Context context, List<String> uris, Set<PhotoData> photoData,
                       Set<VideoData> videoData) {
        for (String uri : uris) {
            // try-with-resources closes each cursor before the next URI is opened, even if reading
            // a column throws.
            try (OptCursor cursor = new OptCursor(context, Uri.parse(uri))) {
                // A URI whose cursor has no row adds nothing, and only the first row of each
                // cursor is read.
                if (cursor.moveToFirst()) {
                    // The URI string is stored as the item's uri, so later stages can recognise it
                    // as a Facebook item URI.
                    photoData.add(new PhotoData(cursor.getLong("created_time"),
                            uri,
                            cursor.getString("source"),
                            cursor.getInt("width"),
                            cursor.getInt("height"),
                            0,
                            "facebook_photo",
                            String.valueOf(FacebookDataStoreContract.PhotoSummaries.getId(Uri.parse(uri)))));
                }
            }
        }

        // Always returns 0, however many photos were added.
        return 0;
    }

}
