/*
 * Orders items newest first. At equal times, items that are neither content nor see-all items come
 * first, then content items, then see-all items. Items of the same kind fall back to descending
 * tag order. Only equal time, kind and tag give 0, which a TreeSet treats as a duplicate. A null
 * item counts as time 0 with an empty tag.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

import java.io.Serializable;
import java.util.Comparator;

class ContentListItemComparator implements Comparator<ContentListItem>, Serializable {

    @Override
    public int compare(ContentListItem lhs, ContentListItem rhs) {
        if (getDateTime(rhs) > getDateTime(lhs)) {
            return 1;
        }

        if (getDateTime(rhs) < getDateTime(lhs)) {
            return -1;
        }

        if ((lhs instanceof ContentListDataItem) == (rhs instanceof ContentListDataItem)
                && (lhs instanceof ContentListSeeAllItem) == (rhs instanceof ContentListSeeAllItem)) {
            return getTag(rhs).compareTo(getTag(lhs));
        }

        if (lhs instanceof ContentListDataItem) {
            if (rhs instanceof ContentListSeeAllItem) {
                return -1;
            }
            return 1;
        }

        if (lhs instanceof ContentListSeeAllItem) {
            return 1;
        }
        return -1;

    }

    protected long getDateTime(ContentListItem item) {
        return null == item ? 0 : item.getDateTime();
    }

    protected String getTag(ContentListItem item) {
        return null != item ? item.getTag() : "";
    }

}
