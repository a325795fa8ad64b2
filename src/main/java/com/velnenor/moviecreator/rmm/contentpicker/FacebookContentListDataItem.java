package com.velnenor.moviecreator.rmm.contentpicker;

import android.net.Uri;

class FacebookContentListDataItem extends ContentListDataItem {

    private final int mComments;
    private final String mUrl;

    /**
     * Create the item.
     *
     * @param uri The URI of the file.
     */
    public FacebookContentListDataItem(Uri uri, String data, String url, long dateTime, int comments) {
        // Passes 0 as the third superclass argument for every item; dateTime goes through unchanged
        // as the fourth.
        super(uri, data, 0, dateTime);
        mComments = comments;
        mUrl = url;
    }

    public int getComments() {
        return mComments;
    }

    public String getUrl() {
        return mUrl;
    }
}
