package com.velnenor.moviecreator.rmm.contentpicker;

import android.net.Uri;

/**
 * Manages the content-selecting list item which contains the info
 * that the content selection activity shows.
 */
class ContentListDataItem extends ContentListItem {

    /**
     * The URI of the content.
     */
    private Uri mUri;

    /**
     * The MIME type of the content.
     */
    private String mContentType;

    /**
     * The orientation of the content.
     */
    private int mOrientation;

    /**
     * Constructor.
     * @param contentUri The URI of the content.
     * @param contentType The MIME type of the content.
     * @param imageOrientation The orientation of the content.
     * @param dateTime The taken time of the content.
     */
    public ContentListDataItem(Uri contentUri, String contentType,
                               int imageOrientation, long dateTime) {
        // The taken time is kept by the base class, and getTakenDate reads it back from there.
        super(dateTime);
        mUri = contentUri;
        mContentType = contentType;
        mOrientation = imageOrientation;
    }

    /**
     * Gets content uri.
     * @return content uri.
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * Gets content type.
     * @return content type.
     */
    public String getContentType() {
        return mContentType;
    }

    /**
     * Gets orientation.
     * @return orientation.
     */
    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Gets taken date.
     * @return taken date.
     */
    public long getTakenDate() {
        return getDateTime();
    }

    /**
     * @return The tag representing the item.
     */
    @Override
    public String getTag() {
        // The tag is the URI string, so selection identity is the URI. Items with equal URIs share
        // one selection entry, and the string form is what gets stored in the saved state.
        return getUri().toString();
    }
}
