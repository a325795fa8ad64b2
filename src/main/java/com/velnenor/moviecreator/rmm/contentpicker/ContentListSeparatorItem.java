/*
 * A separator list entry holding a span and a tag built from its date.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

/**
 * Define separator item class for content list view.
 */

class ContentListSeparatorItem extends ContentListItem {
    private int mSpan;

    public ContentListSeparatorItem(final long date, final int span) {
        super(date);
        mSpan = span;
    }

    public int getSpan() {
        return mSpan;
    }

    @Override
    public String getTag() {
        // If getDateTime() returns 1000, the tag is "separator_1000", so separators with equal
        // dates share a tag.
        return "separator_" + String.valueOf(getDateTime());
    }
}
