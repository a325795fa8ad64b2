package com.velnenor.moviecreator.rmm.cardview;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Coming soon item data.
 *
 */
class ComingSoonItem {

    private long mUncompletedProjectId;
    private List<ContentInfo> mPickedContents = null;
    private int mRequiredContentsNum = 0;
    private int mRequiredVideoDuration = 0;
    private float mProgress = 0.0f;
    private String mPrimaryText = "";
    private String mSecondaryText = "";
    private boolean mCreateButtonEnable = false;

    public ComingSoonItem(long uncompletedProjectId, Set<ContentInfo> pickedContents,
                          int requiredContentsNum, int requiredVideoDuration, float progress,
                          String primaryText, String secondaryText, boolean createButtonEnable) {
        mUncompletedProjectId = uncompletedProjectId;
        // Stored as a list sorted by taken date, oldest first. Items come from a Set, so there are
        // no duplicates, and pickedContents must not be null.
        mPickedContents = sortPickedContents(pickedContents);
        mRequiredContentsNum = requiredContentsNum;
        mRequiredVideoDuration = requiredVideoDuration;
        mProgress = progress;
        mPrimaryText = primaryText;
        mSecondaryText = secondaryText;
        mCreateButtonEnable = createButtonEnable;
    }

    /**
     * Get uncompleted project ID.
     *
     * @return project ID
     */
    public long getUncompletedProjectId() {
        return mUncompletedProjectId;
    }

    /**
     * Get picked contents.
     *
     * @return picked contents
     */
    public List<ContentInfo> getPickedContents() {
        // A copy is returned so callers cannot reorder or resize the stored list; the ContentInfo
        // elements are still shared.
        return new ArrayList<>(mPickedContents);
    }

    /**
     * Get required contents num.
     *
     * @return contents num
     */
    public int getRequiredContentsNum() {
        return mRequiredContentsNum;
    }

    /**
     * Get required video duration.
     *
     * @return required video duration
     */
    public int getRequiredVideoDuration() {
        return mRequiredVideoDuration;
    }

    /**
     * Get progress rate.
     *
     * @return progress
     */
    public float getProgress() {
        return mProgress;
    }

    /**
     * Get primary text.
     *
     * @return primary text
     */
    public String getPrimaryText() {
        return mPrimaryText;
    }

    /**
     * Get secondary text.
     *
     * @return secondary text
     */
    public String getSecondaryText() {
        return mSecondaryText;
    }

    /**
     * Get the availability of create button.
     *
     * @return whether create button is enabled
     */
    public boolean getCreateButtonEnable() {
        return mCreateButtonEnable;
    }

    private List<ContentInfo> sortPickedContents(Set<ContentInfo> ori_set) {
        List<ContentInfo> ori_list = new ArrayList<ContentInfo>(ori_set);
        Collections.sort(ori_list, new Comparator<ContentInfo>() {
            @Override
            public int compare(ContentInfo o1, ContentInfo o2) {
                // Uses comparisons rather than subtraction, which could overflow for large values.
                // Collections.sort is stable, so items with equal dates keep the Set's iteration
                // order.
                if (o1.getTakenDate() > o2.getTakenDate())
                    return 1;
                else if (o1.getTakenDate() == o2.getTakenDate())
                    return 0;
                else
                    return -1;
            }
        });
        return ori_list;
    }
}
