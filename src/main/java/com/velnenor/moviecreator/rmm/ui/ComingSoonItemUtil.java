/*
 * Compares coming-soon data. Two ContentInfo entries match when taken date, URI, pick method,
 * content type and cut start time all agree. ComingSoonItem pairs are compared on picked contents,
 * texts, required counts, duration and project id. hasDeletedContents and getNewlyContentInfo work
 * on copies and remove each matched entry, so one entry pairs with at most one entry in the other
 * list and duplicates are counted separately.
 */
package com.velnenor.moviecreator.rmm.ui;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ComingSoonItemUtil {

    public static boolean hasDeletedContents(List<ContentInfo> oldContentsList,
            List<ContentInfo> newContentsList) {

        // The copies let the matching loop remove entries without changing the caller's lists.
        List<ContentInfo> _oldContentsList = new ArrayList<>(oldContentsList);
        List<ContentInfo> _newContentsList = new ArrayList<>(newContentsList);

        Iterator<ContentInfo> oldItr = _oldContentsList.iterator();
        Iterator<ContentInfo> newItr = _newContentsList.iterator();
        ContentInfo newCotent;
        ContentInfo oldContent;

        // Each old entry consumes the first matching new entry, and an old entry with no match
        // counts as deleted. Example: old [A, A] and new [A] match the first A, find nothing for
        // the second, and return true.
        while (oldItr.hasNext()) {
            oldContent = oldItr.next();
            boolean existOldCotent = false;

            newItr = _newContentsList.iterator();
            while (newItr.hasNext()) {
                newCotent = newItr.next();
                if (compare(newCotent, oldContent)) {
                    newItr.remove();
                    existOldCotent = true;
                    break;
                }
            }

            if (!existOldCotent) {
                return true;
            }
        }

        // Every old entry found a partner; extra new entries are not counted as deletions.
        return false;
    }

    public static List<ContentInfo> getNewlyContentInfo(List<ContentInfo> oldContentsList,
            List<ContentInfo> newContentsList) {

        List<ContentInfo> _oldContentsList = new ArrayList<>(oldContentsList);
        List<ContentInfo> _newContentsList = new ArrayList<>(newContentsList);

        Iterator<ContentInfo> oldItr = _oldContentsList.iterator();
        Iterator<ContentInfo> newItr = _newContentsList.iterator();
        ContentInfo newCotent;
        ContentInfo oldContent;
        List<ContentInfo> ret = new ArrayList<>();

        // Mirror of hasDeletedContents: each new entry consumes one matching old entry, and
        // unmatched new entries are collected in new-list order. Example: old [A] and new [A, A,
        // B] return [A, B].
        while (newItr.hasNext()) {
            newCotent = newItr.next();
            boolean existNewCotent = false;

            oldItr = _oldContentsList.iterator();
            while (oldItr.hasNext()) {
                oldContent = oldItr.next();

                if (compare(newCotent, oldContent)) {
                    oldItr.remove();
                    existNewCotent = true;
                    break;
                }
            }

            if (!existNewCotent) {
                ret.add(newCotent);
            }
        }

        return ret;
    }

    /**
     * The URI is compared with equals on a's value, so a null URI on a throws a
     * NullPointerException.
     */
    public static boolean compare(ContentInfo a, ContentInfo b) {
        if (a.getTakenDate() == b.getTakenDate()
                && a.getUri().equals(b.getUri())
                && a.getPickMethod() == b.getPickMethod()
                && a.getContentType() == b.getContentType()
                && a.getCutVideoStartTime() == b
                .getCutVideoStartTime()) {
            return true;
        }
        return false;
    }

    /**
     * Two nulls are equal and a single null is not. Progress and the create-button flag are not
     * compared, so items that differ only there count as equal.
     */
    public static boolean compare(ComingSoonItem a, ComingSoonItem b) {

        if (a == null) {
            return b == null;
        } else if (b == null) {
            return false;
        }

        if (!isEqualPickedContents(a.getPickedContents(), b.getPickedContents())) {
            return false;
        }

        if (!a.getPrimaryText().equals(b.getPrimaryText())) {
            return false;
        }

        if (!a.getSecondaryText().equals(b.getSecondaryText())) {
            return false;
        }

        if (a.getRequiredContentsNum() != b.getRequiredContentsNum()) {
            return false;
        }

        if (a.getRequiredVideoDuration() != b.getRequiredVideoDuration()) {
            return false;
        }

        if (a.getUncompletedProjectId() != b.getUncompletedProjectId()) {
            return false;
        }

        return true;
    }

    /**
     * True only when both items are non-null, the picked contents, counts, duration and project id
     * all match, and at least one of the two texts differs. Progress and the button flag are
     * ignored.
     */
    public static boolean isOnlyLanguageChange(ComingSoonItem a, ComingSoonItem b) {

        if (a == null || b == null) {
            return false;
        }

        if (!isEqualPickedContents(a.getPickedContents(), b.getPickedContents())) {
            return false;
        }

        if (a.getRequiredContentsNum() != b.getRequiredContentsNum()) {
            return false;
        }

        if (a.getRequiredVideoDuration() != b.getRequiredVideoDuration()) {
            return false;
        }

        if (a.getUncompletedProjectId() != b.getUncompletedProjectId()) {
            return false;
        }

        return !(a.getPrimaryText().equals(b.getPrimaryText())
                && a.getSecondaryText().equals(b.getSecondaryText()));
    }

    /**
     * The sizes must match, and every entry of the first list needs a match in the second. Matches
     * are not consumed, so [A, A, B] and [A, B, B] are reported as equal.
     */
    private static boolean isEqualPickedContents(List<ContentInfo> infoList1,
            List<ContentInfo> infoList2) {

        boolean ret = false;
        if (infoList1.size() == infoList2.size()) {

            for (ContentInfo info1 : infoList1) {
                boolean exist = false;
                for (ContentInfo info2 : infoList2) {
                    if (ComingSoonItemUtil.compare(info1, info2)) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    return ret;
                }
            }
            ret = true;
        }

        return ret;
    }
}
