/*
 * Sorts picked contents by taken date, breaking ties with the media title read through the content
 * resolver. compare checks takenDate(), then the takenDate field, and only when both tie queries
 * the title column for each side. The highlight theme base returns this comparator from
 * getComparator and sorts the content list with it before composing a theme.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Serializable;
import java.util.Comparator;

/**
 *  The date comparator for picked contents.
 */
public class DateOrderComparator implements Comparator<PickedContent>, Serializable {
    private static final long serialVersionUID = 1L;

    private final ContentResolver mResolver;

    /**
     * Constructor.
     * @param resolver the content resolver to use
     */
    public DateOrderComparator(ContentResolver resolver) {
        mResolver = resolver;
    }

    @Override
    public int compare(PickedContent lhs, PickedContent rhs) {
        int ret = doCompare(lhs.takenDate(), rhs.takenDate());
        if (ret == 0) {
            ret = doCompare(lhs.takenDate, rhs.takenDate);
            if (ret == 0) {
                ret = doCompareTitle(lhs, rhs);
            }
        }
        return ret;
    }

    private int doCompareTitle(PickedContent lhs, PickedContent rhs) {
        return getTitle(lhs).compareTo(getTitle(rhs));
    }

    private String getTitle(PickedContent target) {
        String title = "";
        String[] columns = new String[] {
                MediaStore.Images.Media.TITLE
        };
        String uri = target.uri;
        // A null cursor or an empty result leaves the title as the empty string.
        Cursor cursor = mResolver.query(Uri.parse(uri), columns, null, null, null);
        if (cursor != null) {
            // An empty result keeps the default title.
            if (cursor.moveToFirst()) {
                title = cursor.getString(cursor.getColumnIndex(columns[0]));
            }

            // The cursor is closed on every non-null path, since each tie on date opens two
            // queries.
            cursor.close();
        }
        return title;
    }

    /**
     * Returns only the sign instead of subtracting, which avoids long overflow; for example, 5
     * against 3 gives 1.
     */
    private int doCompare(long lhs, long rhs) {
        if (lhs > rhs) {
            return 1;
        } else if (lhs == rhs) {
            return 0;
        }
        return -1;
    }
}
