/*
 * Photo record that adds size, orientation, a MediaStore image id and a mutable meta status to the
 * shared source fields. Constructors without an id derive it from the uri.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

import android.net.Uri;

import com.velnenor.moviecreator.rmm.util.UriUtil;

public class PhotoData extends SourceData{
    /**
     * Starts as UNKNOWN and changes only through the setter below. This is the one field of the
     * record that is not final.
     */
    private MetaStatus metaStatus = MetaStatus.UNKNOWN;

    public final int width;
    public final int height;
    public final int orientation;
    /** MediaStore id of the image: the last segment of its uri, or -1. */
    public final long imageId;

    public enum MetaStatus {
        HAS_META,
        NO_META,
        UNKNOWN;
    }

    public PhotoData(long takenDate, String uri, String data, int width, int height, int orientation,
            String source, String sourceExtra) {
        // The id is taken from the parsed uri by UriUtil.getId. A null uri gives -1 without
        // parsing.
        this(uri != null ? UriUtil.getId(Uri.parse(uri)) : -1, takenDate, uri, data, width, height,
                orientation, source, sourceExtra);
    }

    private PhotoData(long imageId, long takenDate, String uri, String data, int width, int height,
            int orientation, String source, String sourceExtra) {
        super(takenDate, uri, data, source, sourceExtra);
        this.imageId = imageId;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    public PhotoData(long imageId, long takenDate, String uri, String data, int width, int height,
            int orientation) {
        // Keeps the caller's imageId as given, even if it differs from the uri, and sets source
        // and sourceExtra to null.
        this(imageId, takenDate, uri, data, width, height, orientation, null, null);
    }

    public PhotoData(long takenDate, String uri, String data, int width, int height, int orientation) {
        // Derives the id from the uri like the public constructor above, with null source fields.
        this(takenDate, uri, data, width, height, orientation, null, null);
    }

    public MetaStatus metaStatus() {
        return metaStatus;
    }

    public void metaStatus(MetaStatus status) {
        metaStatus = status;
    }


}
