package com.velnenor.moviecreator.rmm.timeline;

import android.net.Uri;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;

/** An data item showing insertable contents. */
class InsertListItem {

    private ContentInfo.ContentType mType;
    private Uri mUri;

    /**
     * Constructor.
     *
     * @param type The content type.
     * @param uri An URI of contents.
     */
    InsertListItem(ContentInfo.ContentType type, Uri uri) {
        mType = type;
        mUri = uri;
    }

    /**
     * Get type.
     *
     * @return The content type.
     */
    public ContentInfo.ContentType getType() {
        return mType;
    }

    /**
     * Get URI.
     *
     * @return The URI.
     */
    public Uri getUri() {
        return mUri;
    }

}
