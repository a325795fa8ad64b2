/*
 * Holds the data for a scene list add-button item: the interval it targets, its start time,
 * priority and orientation, with an ID fixed at construction.
 */
package com.velnenor.moviecreator.rmm.timeline;

import com.velnenor.moviecreator.rmm.project.Orientation;

/**
 * The list item for add button.
 */
class SceneListEmptyItem extends ListItem {

    private long mTargetIntervalId;
    private int mStartTimeMs;
    private int mPriority;
    private Orientation mOrientation;
    private long mUniqueId;

    public SceneListEmptyItem(
            long targetIntervalId, int startTimeMs, int priority, Orientation orientation) {
        super(1);
        mTargetIntervalId = targetIntervalId;
        mStartTimeMs = startTimeMs;
        mPriority = priority;
        mOrientation = orientation;
        // Combines the target interval, item type 1 and the priority. mPriority must be set before
        // this line because getPriority reads it.
        mUniqueId = new ItemIdGenerator()
                .generateId(targetIntervalId, 1, getPriority());
    }

    @Override
    public long getUniqueId() {
        return mUniqueId;
    }

    @Override
    public int getStartTime() {
        return mStartTimeMs;
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    public boolean isUpper() {
        // A negative priority marks the item as upper.
        return getPriority() < 0;
    }

    public long getTargetIntervalId() {
        return mTargetIntervalId;
    }

    public Orientation getOrientation() {
        return mOrientation;
    }
}
