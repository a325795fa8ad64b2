package com.velnenor.moviecreator.rmm.timeline;

/**
 * The list item for insert button.
 */
class SceneListInsertItem extends ListItem {

    private long mUniqueId;
    private long mTargetIntervalId;
    private int mStartTimeMs;
    private int mPriority;

    /**
     * Creates a new instance of SceneListInsertItem class.
     *
     * @param type the type of interval to insert.
     * @param targetIntervalId the ID of the target interval.
     * @param startTimeMs the start time at this position.
     * @param priority the insert priority of insert button.
     */
    public SceneListInsertItem(int type, long targetIntervalId, int startTimeMs, int priority) {
        super(type);
        mStartTimeMs = startTimeMs;
        mPriority = priority;
        mTargetIntervalId = targetIntervalId;
        // The id is derived from target interval, type and priority. Buttons at the same interval
        // are therefore told apart only by type and priority.
        mUniqueId = new ItemIdGenerator()
                .generateId(targetIntervalId, type, getPriority());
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
        // Negative priority places this button above its target interval.
        return getPriority() < 0;
    }

    public long getTargetIntervalId() {
        return mTargetIntervalId;
    }
}
