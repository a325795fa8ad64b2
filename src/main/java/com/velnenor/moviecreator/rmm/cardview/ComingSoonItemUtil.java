package com.velnenor.moviecreator.rmm.cardview;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provide utility methods to determine whether the {@link ComingSoonItem}
 * or {@link ContentInfo} instances are equal or not.
 */
class ComingSoonItemUtil {

    /**
     * Check to see if any of the contents in original list is deleted in the
     * new contents list.
     * @param originalContents The original contents list.
     * @param newContents The new contents list.
     * @return Returns true if any of the contents in original list is deleted in the new contents list.
     */
    public static boolean hasDeletedContents(
            List<ContentInfo> originalContents, List<ContentInfo> newContents) {
        // Works on copies, so removing matched entries never changes the caller's lists. Each
        // entry of b can match only one original, so duplicates count: original [X, X] against new
        // [X] returns true.
        List<ContentInfo> a = new ArrayList<ContentInfo>(originalContents);
        List<ContentInfo> b = new ArrayList<ContentInfo>(newContents);

        for (ContentInfo aContent : a) {
            boolean found = false;
            for (Iterator<ContentInfo> i = b.iterator(); i.hasNext();) {
                ContentInfo r = i.next();
                // Only the fields checked in compare(ContentInfo, ContentInfo) decide a match.
                if (compare(r, aContent)) {
                    i.remove();
                    found = true;
                    break;
                }
            }
            if (!found) {
                return true;
            }
        }
        // An empty original list always gives false, whatever newContents holds.
        return false;
    }

    /**
     * Get contents in the new contents list that are not available in
     * original list.
     * @param originalContents The original contents list.
     * @param newContents The new contents list.
     * @return Returns list of {@link ContentInfo} of the newly added contents.
     */
    public static List<ContentInfo> getNewlyContentInfo(
            List<ContentInfo> originalContents, List<ContentInfo> newContents) {
        // Copies again, so the caller's lists stay untouched. Matched originals are removed, so an
        // extra repeat in the new list is reported: original [X] against new [X, X] returns [X].
        List<ContentInfo> a = new ArrayList<ContentInfo>(originalContents);
        List<ContentInfo> b = new ArrayList<ContentInfo>(newContents);
        List<ContentInfo> newlyAdded = new ArrayList<ContentInfo>();

        for (Iterator<ContentInfo> i = b.iterator(); i.hasNext();) {
            ContentInfo bContent = i.next();
            boolean found = false;
            for (Iterator<ContentInfo> ia = a.iterator(); ia.hasNext();) {
                ContentInfo r = ia.next();
                if (compare(bContent, r)) {
                    ia.remove();
                    found = true;
                    break;
                }
            }
            if (!found) {
                newlyAdded.add(bContent);
            }
        }

        // Entries keep their order from newContents. An empty result means nothing was added.
        return newlyAdded;
    }

    /**
     * Check whether the contentInfo1 instance is the same as the contentInfo2
     * instance or not.
     * @param contentInfo1 The 1st {@link ContentInfo} instance to be checked.
     * @param contentInfo2 The 2nd {@link ContentInfo} instance to be checked.
     * @return Returns true if the contentInfo1 instance is equal to the
     * contentInfo2 instance.
     */
    public static boolean compare(ContentInfo contentInfo1,
            ContentInfo contentInfo2) {
        // Two entries are equal when taken date, URI, pick method, content type and cut start all
        // match; other fields are ignored. Both arguments and contentInfo1's URI must be non-null.
        if (contentInfo1.getTakenDate() != contentInfo2.getTakenDate()) {
            return false;
        }
        if (!contentInfo1.getUri().equals(contentInfo2.getUri())) {
            return false;
        }
        if (contentInfo1.getPickMethod() != contentInfo2.getPickMethod()) {
            return false;
        }
        if (contentInfo1.getContentType() != contentInfo2.getContentType()) {
            return false;
        }
        if (contentInfo1.getCutVideoStartTime()
            != contentInfo2.getCutVideoStartTime()) {
            return false;
        }
        return true;
    }

    /**
     * Compare the 2 {@link ComingSoonItem} objects and return true if they are
     * the same.
     * @param item1 The 1st item to be compared.
     * @param item2 The 2nd item to be compared.
     * @return Return true if the compared {@link ComingSoonItem} objects are
     *         the same.
     */
    public static boolean compare(ComingSoonItem item1, ComingSoonItem item2) {
        // Two nulls count as equal; exactly one null counts as different.
        if (item1 == null) {
            if (item2 != null) {
                return false;
            }

            // both item1 and item2 are null, both are equal.
            return true;
        }

        // check item2.
        if (item2 == null) {
            return false;
        }

        // Picked contents are checked before the texts. A content-only change is therefore never
        // taken for a language change.
        if (!isEqualPickedContents(item1.getPickedContents(), item2
            .getPickedContents())) {
            return false;
        }

        // Check the primary and secondary text.
        if (!item1.getPrimaryText().equals(item2.getPrimaryText())) {
            return false;
        }

        // Both items' texts must be non-null, because equals is called on item1's values.
        if (!item1.getSecondaryText().equals(item2.getSecondaryText())) {
            return false;
        }

        // Check other items.
        if (item1.getRequiredContentsNum() != item2.getRequiredContentsNum()) {
            return false;
        }

        if (item1.getRequiredVideoDuration() != item2.getRequiredVideoDuration()) {
            return false;
        }

        if (item1.getUncompletedProjectId() != item2.getUncompletedProjectId()) {
            return false;
        }

        return true;
    }

    /**
     * Check if the given 2 coming soon items are only different in the primary
     * and/or the secondary text. If true, that means only the UI has to be
     * re-loaded in the given language (i.e. the locale language has changes
     * since both items are actually the same item).
     *
     * @param item1
     *            The 1st item to check.
     * @param item2
     *            The 2nd item to check.
     * @return Returns true if the given 2 coming soon items are only different
     *         in the primary and/or the secondary text. Otherwise, false is
     *         returned indicating all the data are changed.
     */
    public static boolean isOnlyLanguageChange(ComingSoonItem item1, ComingSoonItem item2) {
        // Even two nulls give false here, so a null item always means a full reload rather than a
        // text-only refresh.
        if (item1 == null || item2 == null) {
            // null means completely different or same.
            return false;
        }

        // Any difference outside the two texts means the whole item changed, not just the
        // language.
        if (!isEqualPickedContents(item1.getPickedContents(), item2.getPickedContents())
            || item1.getRequiredContentsNum() != item2.getRequiredContentsNum()
            || item1.getRequiredVideoDuration() != item2.getRequiredVideoDuration()
            || item1.getUncompletedProjectId() != item2.getUncompletedProjectId()) {
            // Not equal, something different has been encountered other than
            // the locale language.
            return false;
        }

        // At this point, it is known that all the data are same except for the
        // primary and secondary text. If either of those strings are different,
        // then only the language is concerned that it has been changed.
        if (!item1.getPrimaryText().equals(item2.getPrimaryText())) {
            // Either text differing is enough to count as a language-only change.
            return true;
        }

        if (!item1.getSecondaryText().equals(item2.getSecondaryText())) {
            return true;
        }

        // Fully identical items give false, so nothing needs reloading.
        return false;
    }

    /**
     * Order is ignored. The sizes must match, and every entry of list1 needs some match in list2.
     * Matches are not consumed, so one entry of list2 can satisfy several entries of list1.
     */
    private static boolean isEqualPickedContents(List<ContentInfo> list1, List<ContentInfo> list2) {
        if (list1.size() != list2.size()) {
            return false;
        }

        for (ContentInfo ci1 : list1) {
            boolean found = false;
            for (ContentInfo ci2 : list2) {
                if (compare(ci1, ci2)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                return false;
            }
        }

        return true;
    }
}
