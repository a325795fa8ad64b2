package com.velnenor.moviecreator.rmm.timeline;

import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;

import java.util.List;

/**
 * The time line info.
 */
class TimeLineInfo {

    private List<VisualIntervalBase> mItems;
    private long mProjectId = 0;

    /**
     * Constructor.
     *
     * @param projectId
     *            The project id.
     * @param items
     *            The time line items.
     */
    public TimeLineInfo(long projectId, List<VisualIntervalBase> items) {
        mProjectId = projectId;
        // The list is held as given and not copied, so removeTile changes the caller's list too.
        mItems = items;
    }

    /**
     * Get the project id.
     *
     * @return The project id.
     */
    public long getProjectId() {
        return mProjectId;
    }

    /**
     * Get the time line tiles.
     *
     * @return The time line tiles.
     */
    public List<VisualIntervalBase> getTiles() {
        return mItems;
    }

    /**
     * Remove a tile from the time line.
     *
     * @param index
     *            The index of the tile.
     * @return The removed tile, or null if the index is out of range.
     */
    public VisualIntervalBase removeTile(int index) {
        VisualIntervalBase ret = null;
        // Only indices at or above size() are rejected; a negative index reaches List.remove and
        // throws.
        if (index < mItems.size()) {
            ret =  mItems.remove(index);
        }
        return ret;
    }

}
