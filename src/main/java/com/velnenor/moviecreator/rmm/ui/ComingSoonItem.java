/*
 * Value holder filled once by its constructor: it keeps a project id, required counts, progress,
 * two texts and a button flag, and turns the picked content set into a list ordered by taken date.
 * No method changes a field after construction. getPickedContents returns a fresh list, so callers
 * cannot reorder the stored one.
 */
package com.velnenor.moviecreator.rmm.ui;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * This class holds setting data to display "Coming Soon Card".
 */
public class ComingSoonItem {

    /**
     * All contents that is needed to create "Coming soon" movie.
     */
    private List<ContentInfo> mPickedContents = null;

    private int mRequiredContentsNum = 0;
    private int mRequiredVideoDuration = 0;
    private float mProgress = 0;
    private String mPrimaryText = "";
    private String mSecondaryText = "";
    private boolean mCreateButtonEnable = false;
    private long mUncompletedProjectId;

    public ComingSoonItem(long projectId, Set<ContentInfo> presentedPickedContents, int neededContentsNum,
            int neededVideoDuration, float progress, String primaryText, String secondaryText,
            boolean createButtonEnable) {
        mUncompletedProjectId = projectId;
        // A set has no defined order, so sorting here gives getPickedContents a fixed order. A
        // null set throws from the ArrayList copy constructor.
        mPickedContents = sortPickedContents(presentedPickedContents);

        mRequiredContentsNum = neededContentsNum;
        mRequiredVideoDuration = neededVideoDuration;
        mProgress = progress;
        mPrimaryText = primaryText;
        mSecondaryText = secondaryText;
        mCreateButtonEnable = createButtonEnable;
    }

    public long getUncompletedProjectId() {
        return mUncompletedProjectId;
    }

    /**
     * Get a copy of list of ContentInfo of the picked contents.
     */
    public List<ContentInfo> getPickedContents() {
        // Each call copies the list, so a caller that adds, removes or sorts entries changes only
        // its own copy.
        return new ArrayList<>(mPickedContents);
    }

    public int getRequiredContentsNum() {
        return mRequiredContentsNum;
    }

    public int getRequiredVideoDuration() {
        return mRequiredVideoDuration;
    }

    public float getProgress() {
        return mProgress;
    }

    public String getPrimaryText() {
        return mPrimaryText;
    }

    public String getSecondaryText() {
        return mSecondaryText;
    }

    public boolean getCreateButtonEnable() {
        return mCreateButtonEnable;
    }

    private List<ContentInfo> sortPickedContents(Set<ContentInfo> presentedPickedContents) {
        // sort pickedContent lists order by taken date asc(old->new).
        List<ContentInfo> contents = new ArrayList<>(presentedPickedContents);

        Collections.sort(contents, new Comparator<ContentInfo>() {
            @Override
            public int compare(ContentInfo lhs, ContentInfo rhs) {
                // Ascending by taken date: with dates 5 and 9, compare(5, 9) gives -1, so 5 comes
                // first. Equal dates return 0, and Collections.sort is stable, so ties keep the
                // order the set's iterator produced.
                return lhs.getTakenDate() > rhs.getTakenDate() ? 1 : (lhs.getTakenDate() == rhs
                        .getTakenDate() ? 0 : -1);
            }
        });
        return contents;
    }
}
