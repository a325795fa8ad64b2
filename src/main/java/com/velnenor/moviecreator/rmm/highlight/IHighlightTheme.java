package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;

import java.util.List;

/**
 * <PRE>
 * Theme of a specific Highlight Type creation.
 * The scope of theme is the way how to compound to the movie in specific highlight type.
 * For example, Intro, Ending, Photo duration, Transition, Effect, etc.
 * </PRE>
 */
public interface IHighlightTheme {

    /**
     * Get the <code>name</code> of this strategy
     * @return <code>String</code> of the name.
     */
    String name( );

    /**
     * Compound the <code>contents</code> to the {@link Project}.
     *
     * @param context       Context
     * @param contents      The list of contents to compound to project.
     * @param title         The title of this project.
     * @param resolution    Video resolution
     * @param orientation   Orientation
     * @param from          from time
     * @param to            to time
     * @return              Project
     */
    WritableProject compound(Context context,
                             List<? extends IVisualIntervalBaseCreator> contents,
                             String title, String resolution,
                             Orientation orientation, String from, String to);

    /**
     * Get the max size of a slot for this theme.
     * @return the max size of a slot.
     */
    int contentMaxSlotSize();

    /**
     * Get the min size of a slot for this theme.
     * @return the min size of a slot.
     */
    int contentMinSlotSize();

    /**
     * Project will be created with "Recompound all" with this theme
     * @return new project, null if converting not required.
     */
    WritableProject recompound(Context context, Project<VisualIntervalBase,VisualIntervalBase, BgmInterval> project, int videoResolution);

    /**
     * The editing calls below each take the source project and return a WritableProject, so
     * callers go on with the returned project.
     */
    WritableProject swapPhotoContent(Context context, Project<VisualIntervalBase,VisualIntervalBase, BgmInterval> project, Uri uri, int index);

    WritableProject swapVideoContent(Context context, Project<VisualIntervalBase,VisualIntervalBase, BgmInterval> project, Uri uri, int index);

    WritableProject insertPhotoContent(Context context, Project<VisualIntervalBase,VisualIntervalBase, BgmInterval> project, Uri uri, int index);

    WritableProject insertVideoContent(Context context, Project<VisualIntervalBase,VisualIntervalBase, BgmInterval> project, Uri uri, int index);

    /**
     * Unlike the other editing calls, this takes a WritableProject and a section string instead of
     * a uri.
     */
    WritableProject insertSectionContent(Context context, WritableProject project, String section, int index);

    /**
     * Text is given as a plain string, placed at index like the other insert calls.
     */
    WritableProject insertTextContent(Context context,
                                      Project<VisualIntervalBase,VisualIntervalBase, BgmInterval> project,
                                      String text,
                                      int index);

    int expectedVideoSlotsNum();

    int longestSlotDuration();
}
