/*
 * Holds the contents picked for a highlight together with the required content count and video
 * duration, and exposes them read-only.
 */
package com.velnenor.moviecreator.rmm.highlight;

import java.util.Collections;
import java.util.Set;

public class HighlightStatusBase {

    private final Set<ContentInfo> mPickedContents;
    private final int mRequiredContentsNum;
    private final int mRequiredVideoDuration;

    public HighlightStatusBase(Set<ContentInfo> pickedContents,
                               int requiredContentsNum,
                               int requiredVideoDuration) {
        mPickedContents = pickedContents;
        mRequiredContentsNum = requiredContentsNum;
        mRequiredVideoDuration = requiredVideoDuration;
    }

    /**
     * Returns a read-only view rather than a copy, so later changes to the set given to the
     * constructor still show through it.
     */
    public Set<ContentInfo> getPickedContents() {
        return Collections.unmodifiableSet(mPickedContents);
    }

    public int getRequiredContentsNum() {
        return mRequiredContentsNum;
    }

    public int getRequiredVideoDuration() {
        return mRequiredVideoDuration;
    }

    @Override
    public String toString() {
        // Reports only how many contents were picked, not the contents themselves.
        return " PickedContents:" + mPickedContents.size() +
                " RequiredContentsNum:" + mRequiredContentsNum +
                " RequiredVideoDuration:" + mRequiredVideoDuration;
    }
}
