/*
 * Holds one row of the story list. It copies a project's id, titles, orientation, creation time
 * and source at construction, and adds a caller-supplied content tag. The fields never change
 * afterwards, and the list's click handler reads only the project id.
 */
package com.velnenor.moviecreator.rmm.timeline;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;

class StoryListItem {

    private final long mProjectId;
    private final String mTitle;
    private final String mSubtitle;
    private final long mCreationTime;
    private final String mSource;
    private final String mContentTag;
    private final Orientation mOrientation;
    private final VisualIntervalBase mTitleVisual;

    public StoryListItem(Project<?, ?, ?> project, String contentTag) {
        // This id is what StoryListFragment stores as mProjectId when the row is tapped.
        mProjectId = project.id();
        mTitle = project.title();
        mSubtitle = project.subTitle();
        mOrientation = project.orientation();
        // This is the only constructor, so getTitleVisual returns null for every instance.
        mTitleVisual = null;
        mCreationTime = project.creationTime;
        mSource = project.source();
        mContentTag = contentTag;
    }

    public long getProjectId() {
        return mProjectId;
    }

    public Orientation getOrientation() {
        return mOrientation;
    }

    public VisualIntervalBase getTitleVisual() {
        return mTitleVisual;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public long getCreationTime() {
        return mCreationTime;
    }

    public String getSource() {
        return mSource;
    }

    public String getContentTag() {
        return mContentTag;
    }

}
