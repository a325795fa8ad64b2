/*
 * Adapts LocalMetadataGetter's MediaStore queries to the IMetaDataFetcher interface. The
 * date-range methods only reorder arguments. The forms without a directory pass null, so the base
 * class searches the DCIM folders instead of one directory. getMeta resolves a list of content URI
 * strings back into PhotoData and VideoData by querying their numeric IDs in one batch per media
 * type.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.meta.image.LocalImageMetaGetter;
import com.velnenor.moviecreator.rmm.meta.video.LocalVideoMetaGetter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * LocalMetadataFetcher. this fetcher takes metadata from file from device.
 *
 */
public class LocalMetadataFetcher extends LocalMetadataGetter
        implements IMetaDataFetcher<PhotoData, VideoData> {

    /**
     * A null directory makes the base class use the DCIM folders on internal and removable
     * storage.
     */
    @Override
    public int getPhotoMeta(Context context, long fromDate, long toDate,
            Set<PhotoData> photoMetaData, String orderBy) {
        return getPhotoMeta(context, fromDate, toDate, null, photoMetaData, orderBy);
    }

    @Override
    public int getVideoMeta(Context context, long fromDate, long toDate,
            Set<VideoData> videoMetaData, String orderBy) {
        return getVideoMeta(context, fromDate, toDate, null, videoMetaData, orderBy);
    }

    /**
     * Passes orderBy before the result set, the order the base class's protected method takes.
     */
    @Override
    public int getPhotoMeta(Context context, long fromDate, long toDate, String directory,
            Set<PhotoData> photoMetaData, String orderBy) {
        return getPhotoMeta(context, fromDate, toDate, directory, orderBy, photoMetaData);
    }

    @Override
    public int getVideoMeta(Context context, long fromDate, long toDate, String directory,
            Set<VideoData> videoMetaData, String orderBy) {
        return getVideoMeta(context, fromDate, toDate, directory, orderBy, videoMetaData);
    }

    /**
     * Always returns 0; results go into the two sets passed in. URIs that match no record add
     * nothing.
     */
    @Override
    public int getMeta(Context context, List<String> uris,
            Set<PhotoData> photoMetaData, Set<VideoData> videoMetaData) {
        List<Long> photoIds = new ArrayList<Long>();    // contains id from last path segment
        List<Long> videoIds = new ArrayList<Long>();    // contains id from last path segment

        Set<String> imageUriList = new LocalImageMetaGetter().supportedUris();
        Set<String> videoUriList = new LocalVideoMetaGetter().supportedUris();
        // A URI joins a list when it starts with one of that getter's supported URI strings. Its
        // last path segment must be a number, or Long.parseLong throws NumberFormatException. A
        // URI matching both prefix sets adds its ID to both lists.
        for (final String uri : uris) {
            {   // divide ids
                for (String sup : imageUriList) {
                    if (uri.startsWith(sup)) {
                        // add the value of last path segment
                        photoIds.add(Long.parseLong(Uri.parse(uri).getLastPathSegment()));
                        break;
                    }
                }
                for (String sup : videoUriList) {
                    if (uri.startsWith(sup)) {
                        // add the value of last path segment
                        videoIds.add(Long.parseLong(Uri.parse(uri).getLastPathSegment()));
                        break;
                    }
                }
            }
        }

        Set<PhotoData> tempPhotos = new HashSet<PhotoData>();
        if (photoIds.size() > 0) {
            // Builds a selection such as "_id IN (12,15 )". It runs with no arguments, ordering or
            // directory, so the base class's type, size, folder-exclusion and isTargetFolder
            // filters still apply.
            getPhotoMeta(context, MediaStore.Images.Media._ID + " IN (" +
                    TextUtils.join(",", photoIds) + " )", null, null, tempPhotos);
        }

        Set<VideoData> tempVideos = new HashSet<VideoData>();
        if (videoIds.size() > 0) {
            getVideoMeta(context, MediaStore.Video.Media._ID + " IN (" +
                    TextUtils.join(",", videoIds) + " )", null, null, tempVideos);
        }

        // This second pass walks the input in its order but copies only URIs that begin with the
        // external image or video content URI string. Each matched record is added as a newly
        // constructed object with the same field values.
        for (final String uri : uris) {
            if (uri.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                PhotoData tmp = (PhotoData) getSourceData(tempPhotos, uri);
                if (tmp != null) {
                    photoMetaData.add(new PhotoData(tmp.takenDate, tmp.uri, tmp.data,
                            tmp.width, tmp.height, tmp.orientation, tmp.source, tmp.sourceExtra));
                }
                continue;
            }

            if (uri.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
                VideoData tmp = (VideoData) getSourceData(tempVideos, uri);
                if (tmp != null) {
                    videoMetaData.add(new VideoData(tmp.takenDate, tmp.durationMs,
                            tmp.uri, tmp.data, tmp.metaFetcher, tmp.source, tmp.sourceExtra));
                }
            }
        }
        return 0;
    }

    /**
     * Linear search by exact URI string equality; returns the first match or null.
     */
    private SourceData getSourceData(Set<? extends SourceData> tmpSourceData, String uri) {
        for (SourceData sourceData : tmpSourceData) {
            if (sourceData.uri.equals(uri)) {
                return sourceData;
            }
        }
        return null;
    }
}
