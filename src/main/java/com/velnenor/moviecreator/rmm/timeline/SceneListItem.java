package com.velnenor.moviecreator.rmm.timeline;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;

/**
 * The list item for scene.
 */
class SceneListItem extends ListItem {

    private final WritableProject mProject;
    private final VisualIntervalBase mInterval;
    private String mContentTag;

    /**
     * Creates a new instance of SceneListItem class.
     *
     * @param project the project.
     * @param interval the interval.
     * @param contentTag the tag that distinguish this scene from other scenes that are
     *                   similar in appearance.
     */
    public SceneListItem(WritableProject project, VisualIntervalBase interval,
                         String contentTag) {
        // Plain scenes use item type 0.
        this(project, interval, contentTag, 0);
    }

    public SceneListItem(WritableProject project, VisualIntervalBase interval,
                         String contentTag, int type) {
        super(type);
        mProject = project;
        mInterval = interval;
        mContentTag = contentTag;
    }

    /**
     * Gets the project ID of this list item.
     *
     * @return the project ID.
     */
    public long getProjectId() {
        return mProject.id();
    }

    /**
     * Gets the unique ID of this list item.
     *
     * @return the unique ID.
     */
    @Override
    public long getUniqueId() {
        // A scene's id is its interval id itself, unlike empty and insert items, which derive
        // theirs through ItemIdGenerator.
        return getIntervalId();
    }

    /**
     * Gets the start time of this scene.
     *
     * @return the start time of this scene.
     */
    @Override
    public int getStartTime() {
        return mInterval.getStartTimeMs();
    }

    /**
     * Gets the interval ID of this scene.
     *
     * @return the interval ID of this scene.
     */
    public long getIntervalId() {
        return mInterval.id();
    }

    /**
     * Gets the orientation of the project that this scene exists.
     *
     * @return the orientation of the project that this scene exists.
     */
    public Orientation getOrientation() {
        return mProject.orientation();
    }

    /**
     * Checks whether this scene is a title interval.
     *
     * @return true if this scene is a title interval.
     */
    public boolean isTitle() {
        // Reference comparison with the first main-track interval. The main track must not be
        // empty, or get(0) throws.
        return mInterval == mProject.mainTrackIntervals().get(0);
    }

    /**
     * Checks whether this scene is a video interval.
     *
     * @return true if this scene is a video interval.
     */
    public boolean isVideo() {
        return mInterval instanceof VideoInterval;
    }

    /**
     * Gets the tag that identifies this interval.
     *
     * @return the content tag.
     */
    public String getContentTag() {
        return mContentTag;
    }

    /**
     * Gets the interval of this scene.
     *
     * @return the interval of this scene.
     */
    public VisualIntervalBase getInterval() {
        return mInterval;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
                + "@" + Integer.toHexString(hashCode())
                + "{interval=" + getIntervalId() + ",tag=" + getContentTag() + "}";
    }

    @Override
    public int getPriority() {
        // Scenes always have priority 0. Negative priorities mark items above a scene.
        return 0;
    }
}
