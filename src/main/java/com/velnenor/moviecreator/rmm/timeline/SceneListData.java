package com.velnenor.moviecreator.rmm.timeline;

import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.IntervalValidator;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;

import java.util.Arrays;
import java.util.List;

/**
 * A timeline snapshot.
 */
class SceneListData {

    private final boolean mIsEffectOverridden;
    /**
     * Stored as given and returned by getScenes() as the same list, so changes to it are seen by
     * every holder of this snapshot.
     */
    private final List<SceneListItem> mScenes;
    private final Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> mProject;
    /**
     * A null status means neither valid nor invalid: isValid() and isInvalid() both return false,
     * and toString() shows "?".
     */
    private IntervalValidator.UpdateInterval mStatus;
    private String mEffect;

    /**
     * Initializes class instance.
     *
     * @param snapshot the snapshot.
     * @param status the status of {@code snapshot}.
     * @param effect the name of effect.
     * @param effectOverride true if the effect of timeline has been overrode, otherwise false.
     */
    public SceneListData(Project<VisualIntervalBase, VisualIntervalBase, BgmInterval>
                                 snapshot, IntervalValidator.UpdateInterval status,
                         String effect, boolean effectOverride, List<SceneListItem> scenes) {
        mProject = snapshot;
        mStatus = status;
        mEffect = effect;
        mIsEffectOverridden = effectOverride;
        mScenes = scenes;
    }

    /**
     * Gets the snapshot.
     *
     * @return the snapshot.
     */
    public Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> getProject() {
        return mProject;
    }

    /**
     * Gets the validation status.
     *
     * @return the validation status. Can be null.
     */
    public IntervalValidator.UpdateInterval getValidationStatus() {
        return mStatus;
    }

    /**
     * Checks if the timeline is valid.
     *
     * @return true if the snapshot is valid.
     */
    public boolean isValid() {
        return mStatus != null && mStatus.isValid();
    }

    /**
     * Checks if the timeline is invalid.
     *
     * @return true if the snapshot is invalid.
     */
    public boolean isInvalid() {
        return mStatus != null && !mStatus.isValid();
    }

    /**
     * Gets the name of timeline effect.
     *
     * @return the effect of timeline. Can be null.
     */
    public String getEffectName() {
        return mEffect;
    }

    /**
     * Orientation comes from the snapshot project, so every scene in it shares this value.
     */
    public Orientation getOrientation() {
        return mProject.orientation();
    }

    /**
     * Gets the theme of timeline.
     *
     * @return the theme name of timeline.
     */
    public String getTheme() {
        return mProject.themeName();
    }

    /**
     * Gets the Uri for the background music of timeline.
     *
     * @return the Uri for the background music of timeline. Can be null.
     */
    public String getBgmUri() {
        // Only the first BGM interval is reported; any further intervals are ignored here.
        if (mProject.bgmIntervals().isEmpty()) {
            return null;
        } else {
            return mProject.bgmIntervals().get(0).getUri();
        }
    }

    /**
     * Gets the start position for the background music of timeline.
     *
     * @return the start position for the background music of timeline, or -1 if there
     * is no bgm.
     */
    public int getBgmStartPos() {
        // -1 marks "no BGM", so callers must check it before using the value as an offset.
        if (mProject.bgmIntervals().isEmpty()) {
            return -1;
        } else {
            return mProject.bgmIntervals().get(0).getCutStartMs();
        }
    }

    /**
     * Gets the duration of timeline.
     *
     * @return the duration of timeline.
     */
    public long getBgmDuration() {
        // Despite the name, this is the duration the helper computes for the whole project, not
        // the length of the BGM interval.
        return ProjectHelper.getDurationMs(mProject);
    }

    /**
     * Gets the title text interval.
     *
     * @return the text interval of title.
     */
    public TextInterval getTitle() {
        return ProjectHelper.getTitleTextInterval(mProject);
    }

    /**
     * Gets the subtitle text interval.
     *
     * @return the text interval of subtitle.
     */
    public TextInterval getSubtitle() {
        return ProjectHelper.getSubtitleTextInterval(mProject);
    }

    /**
     * Checks if effect has been maked to override.
     *
     * @return true if effect has been override, otherwise false.
     */
    public boolean isEffectOverridden() {
        return mIsEffectOverridden;
    }

    /**
     * Gets all scenes in the timeline.
     *
     * @return the list contains all scenes.
     */
    public List<SceneListItem> getScenes() {
        return mScenes;
    }

    @Override
    public String toString() {
        String status = "?";
        if (mStatus != null) {
            status = mStatus.isValid() ? "valid" : "invalid";
        }
        // mScenes must be non-null here or building the text throws.
        return getClass().getSimpleName()
                + "@" + Integer.toHexString(hashCode())
                + "{" + status
                + ",scenes="
                + Arrays.deepToString(mScenes.toArray(new SceneListItem[mScenes.size()]))
                + "}";
    }

}
