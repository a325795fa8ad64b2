package com.velnenor.moviecreator.rmm.tileeditor;

import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;

import java.util.List;

/**
 * Container for tile editor related information.
 */
public class TileEditorInfo {

    private long mProjectId = 0;
    private String mPrimaryText;
    private String mSecondaryText;
    private List<VisualIntervalBase> mItems;

    /**
     * Constructs a TileEditorInfo object.
     *
     * @param projectId The project Id.
     * @param primaryText The Primary text.
     * @param secondaryText The secondary text.
     * @param items The visual interval items representing the tiles.
     */
    public TileEditorInfo(long projectId, String primaryText, String secondaryText,
            List<VisualIntervalBase> items) {
        mProjectId = projectId;
        mPrimaryText = primaryText;
        mSecondaryText = secondaryText;
        // The list is kept by reference, not copied, so later changes by the caller show up in
        // getTiles().
        mItems = items;
    }

    /**
     * The project id is fixed at construction; only the two texts can be changed afterwards.
     */
    public long getProjectId() {
        return mProjectId;
    }

    public String getPrimaryText() {
        return mPrimaryText;
    }

    public void setPrimaryText(String primaryText) {
        mPrimaryText = primaryText;
    }

    public String getSecondaryText() {
        return mSecondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        mSecondaryText = secondaryText;
    }

    /**
     * Returns the same list given to the constructor, so edits through it change this object's
     * tiles.
     */
    public List<VisualIntervalBase> getTiles() {
        return mItems;
    }
}
