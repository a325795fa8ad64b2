package com.velnenor.moviecreator.rmm.project;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;

import java.util.List;

/**
 * The interface that edits the project.
 */
public interface IProjectEditor {

    /**
     * Returns if the interval addition to the render model is allowed.
     * @return True if interval addition is allowed at this moment.
     */
    boolean canInsert();

    /**
     * Get index of removed interval last time.
     *
     * @return -1 if no interval has been removed since the latest update.
     */
    int getLastRemovedIntervalIndex();

    /**
     * Update the orientation of the project.
     *
     * @param context the context.
     * @param orientation the orientation to set.
     */
    void updateOrientation(Context context, Orientation orientation);

    /**
     * Update the title and the description of the project.
     *
     * @param context the context.
     * @param title the title to set.
     * @param description the description to set.
     */
    void updateProjectTitle(Context context, String title, String description);

    /**
     * Set the thumbnail path.
     *
     * @param context the context.
     * @param thumbnailPath the thumbnail path to store.
     */
    void updateThumbnail(Context context, String thumbnailPath);

    /**
     * Inserts a section.
     *
     * @param context the context
     * @param sectionTitle the section title
     * @param sectionDuration the section duration in milliseconds
     */
    void insertSectionContentWithoutDbUpdate(Context context, String sectionTitle, int sectionDuration);

    /**
     * Inserts a main track interval for text content.
     *
     * @param context An application context.
     * @param content The text to show.
     * @param durationMs A duration in milliseconds in which the text is rendered.
     */
    void insertTextContent(Context context, String content, int durationMs);

    /**
     * Inserts a child interval for text content.
     *
     * @param context An application context.
     * @param parent A parent interval to which a child will be inserted.
     * @param content The text of the child interval.
     */
    void insertChildTextInterval(Context context, VisualIntervalBase parent, String content);

    /**
     * Inserts a child interval for text content.
     *
     * @param context An application context.
     * @param parent A parent interval to which a child will be inserted.
     * @param dst destination child interval.
     */
    void insertChildTextInterval(Context context, VisualIntervalBase parent, TextInterval dst);

    /**
     * Make a new VisualIntervalBase object and insert it as a photo interval.
     * The photo interval may be inserted as a main track.
     *
     * @param context An application context.
     * @param imageUri An URI of photo.
     * @param durationMs A duration in milliseconds in which a given movie uses in a project.
     * @param title A title which is shown on the thumbnail.
     * @param subtitle A subtitle which is shown on the thumbnail.
     */
    void insertPhotoContent(Context context, Uri imageUri, int durationMs,
            String title, String subtitle);

    /**
     * Make a new VisualIntervalBase object and insert it as a video interval.
     * The video interval may be inserted as a main track.
     *
     * @param context An application context.
     * @param videoUri An URI of movie.
     * @param durationMs A duration in milliseconds in which a given movie uses in a project.
     */
    void insertVideoContent(Context context, Uri videoUri, int durationMs);

    /**
     * Update the edit info of a video interval.
     *
     * @param context An application context.
     * @param videoInterval A Video interval.
     * @param focus A focus of a video interval.
     * @param materialDurationMs The material duration. 0 if not specified.
     * @param mute Whether the audio will be muted.
     */
    void updateVideoEditInfo(Context context, VideoInterval videoInterval, VisualInputSource.Focus focus,
            int materialDurationMs, boolean mute);

    /**
     * Update the focus of a photo interval.
     *
     * @param context An application context.
     * @param photoInterval A photo interval to be updated.
     * @param focus A focus of a photo interval.
     */
    void updateFocus(Context context, PhotoInterval photoInterval, VisualInputSource.Focus focus);

    /**
     * Update effects of visual intervals.
     *
     * @param context An application context.
     * @param intervals A list of intervals to be updated.
     * @param effectType An effect type to whose effects are updated.
     */
    void updateEffects(Context context, List<VisualIntervalBase> intervals,
            EffectType effectType);

    /**
     * Swaps video interval with photo interval.
     *
     * @param context An application context.
     * @param imageUri An URI of a photo.
     * @param newDurationMs A duration in milliseconds in which the photo shows.
     * @param title A title which is shown on the thumbnail.
     * @param subtitle A subtitle which is shown on the thumbnail.
     */
    void swapToPhotoInterval(Context context, Uri imageUri, int newDurationMs, String title,
            String subtitle);

    /**
     * Swaps photo interval with video interval.
     *
     * @param context An application context.
     * @param videoUri A URI of a video.
     * @param newDurationMs A duration in milliseconds in which the video shows.
     */
    void swapToVideoInterval(Context context, Uri videoUri, int newDurationMs);

    /**
     * Updates text interval.
     *
     * @param context An application context.
     * @param interval A TextInterval to be updated.
     * @param newText A new text.
     */
    int updateTextInterval(Context context, TextInterval interval, String newText);

    /**
     * Updates photo interval.
     *
     * @param context An application context.
     * @param oldInterval An old interval to be replaced.
     * @param newInterval A new photo.
     */
    int updateInterval(Context context, VisualIntervalBase oldInterval, PhotoInterval newInterval);

    /**
     * Updates video interval.
     *
     * @param context An application context.
     * @param oldInterval An old interval to be replaced.
     * @param newVideo A new video.
     */
    int updateInterval(Context context, VisualIntervalBase oldInterval, VideoInterval newVideo);

    /**
     * Update bgm interval.
     *
     * @param context An application context.
     * @param soundtrackId An ID of the soundtrack.
     * @param bgmDuration Duration of the bgm.
     * @return Interval ID.
     */
    int updateBgmInterval(Context context,
            String soundtrackId, int bgmDuration);

    /**
     * Updates BGM interval to preset.
     *
     * @param context An application context.
     */
    void updateBgmIntervalToPreset(Context context);

    /**
     * Inserts a child interval with an image and a title without updating the database.
     *
     * @param dst A parent interval to which a child will be inserted.
     * @param image An image of the child interval.
     * @param title A title of the child interval.
     */
    void insertChildImageAndTextIntervalWithoutDbUpdate(VisualIntervalBase dst,
            String image,
            String title);

    /**
     * Inserts a child interval with an image and a feed text without updating the database.
     *
     * @param dst A parent interval to which a child will be inserted.
     * @param image An image of the child interval.
     * @param text A feed text of the child interval.
     */
    void insertChildImageAndFeedTextIntervalWithoutDbUpdate(VisualIntervalBase dst,
            String image,
            String text);

    /**
     * Inserts a child interval with a feed text without updating the database.
     *
     * @param dst A parent interval to which a child will be inserted.
     * @param text A feed text of the child interval.
     */
    void insertChildFeedTextIntervalWithoutDbUpdate(VisualIntervalBase dst,
            String text);

    /**
     * Inserts a child interval for text content without updating the database.
     *
     * @param context An application context.
     * @param parent A parent interval to which a child will be inserted.
     * @param content The text of the child interval.
     */
    void insertChildTextIntervalWithoutDbUpdate(Context context, VisualIntervalBase parent, String content);

    /**
     * Update the thumbnail image of the main track interval at the given position.
     *
     * @param context The application context.
     * @param position The position of the target interval to update.
     */
    void regenerateThumbnail(Context context, int position);

    /**
     * Updates list of intervals sorting them by ordered list of IDs.
     *
     * @param context An application context.
     * @param orderedIds A new array of interval IDs.
     */
    void changeIntervalOrder(Context context, long[] orderedIds);

    /**
     * Removes main track interval by ID.
     *
     * @param context An application context.
     * @param id An ID of interval to be removed.
     * @return Number of intervals removed from database.
     */
    int removeMainTrackInterval(Context context, long id);

    /**
     * Removes main track intervals by position.
     *
     * @param context An application context.
     * @param indices List of indices to be removed from track.
     */
    void removeMainTrackIntervals(Context context, List<Integer> indices);

    /**
     * Restores the last removed main track interval.
     *
     * @param context An application context.
     */
    void undoRemoveMainTrackInterval(Context context);

    /**
     * Gets main track interval index by ID.
     *
     * @param id An ID of interval we need to know position of.
     * @return Index of requested interval.
     */
    int indexOfMainTrackInterval(long id);
}
