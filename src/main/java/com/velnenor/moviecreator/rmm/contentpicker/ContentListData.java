/*
 * Holds one group of picker items as two lists, the default subset shown when the group is
 * collapsed and the full list shown when it is expanded, stored without copying; the adapter reads
 * the first default item's header tag to decide which of the two to show.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

import java.util.List;

class ContentListData {
    private final List<ContentListItem> mDefaultContents;
    private final List<ContentListItem> mAllContents;

    public ContentListData(List<ContentListItem> defaultContents,
                           List<ContentListItem> allContents){
        mDefaultContents = defaultContents;
        mAllContents = allContents;
    }

    public List<ContentListItem> getDefaultContents() {
        return mDefaultContents;
    }

    public List<ContentListItem> getAllContents() {
        return mAllContents;
    }
}
