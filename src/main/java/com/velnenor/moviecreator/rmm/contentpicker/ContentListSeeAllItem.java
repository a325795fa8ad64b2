/*
 * Holds a header tag and a see-all flag for a list entry, with its date passed to the superclass
 * constructor.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

/**
 * Define "see all" item class for content list view.
 */

class ContentListSeeAllItem extends ContentListItem {
    private String mTagHeader;
    private boolean mSeeAllItems;

    public ContentListSeeAllItem(final long date, final String tag, final boolean flag) {
        super(date);
        mSeeAllItems = flag;
        mTagHeader = tag;
    }

    public boolean seeAllItems() {
        return mSeeAllItems;
    }

    @Override
    public String getTagHeader() {
        return mTagHeader;
    }

    @Override
    public String getTag() {
        // If getDateTime() returns 1000 and the header is "day", the tag is "day_1000".
        return mTagHeader + "_" + String.valueOf(getDateTime());
    }
}
