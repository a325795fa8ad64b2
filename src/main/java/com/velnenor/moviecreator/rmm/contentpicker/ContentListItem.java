/*
 * Base row of the grouped list, holding only a timestamp and empty tags; createListData uses plain
 * instances as date borders.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

class ContentListItem {
    private long mDateTime;

    public ContentListItem(long dateTime) {
        mDateTime = dateTime;
    }

    public long getDateTime() {
        return mDateTime;
    }

    public String getTag() {
        return "";
    }

    public String getTagHeader() {
        return "";
    }
}
