package com.velnenor.moviecreator.rmm.project;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.moviecreator.rmm.project.summary.ProjectSummaryReader;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.renderer.project.RendererDbReader;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.utility.util.LockProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contain common functions and methods to access project data.
 */
public class ProjectHelper {


    /**
     * Returns the name of the tone effect of the first main track interval.
     *
     * @return the tone effect name, or the original effect name if there is none
     */
    public static String getCommonEffectName(Project<? extends VisualIntervalBase, ?, ?> project) {

        // Only the first main track interval is inspected. get(0) throws if the project has no
        // main track intervals, for example when it was read without them.
        for (Effect<ResolvableVisualEffectBundle> visualInterval : project.mMainTrackIntervals.get(0).effects()) {
            if (visualInterval.effectType.isToneEffect()) {
                return visualInterval.effectType.getEffectName();
            }
        }
        // Used when the first interval has no tone effect.
        return EffectType.ORIGINAL.name();
    }

    /**
     * Retrieves the effect which affects the color of the given interval
     *
     * @param interval interval to in
     * @return A Tone Affecting Effect
     */
    public static Effect<ResolvableVisualEffectBundle> getToneEffect(VisualIntervalBase interval) {
        // Returns the first tone effect in the interval's effect order, or null if there is none.
        for (Effect<ResolvableVisualEffectBundle> e : interval.effects()) {
            if (e.effectType.isToneEffect()) {
                return e;
            }
        }
        return null;
    }

    /**
     * Filters out the resolved text decoration.
     *
     * @param project project
     * @return text decoration
     */
    public static DecorationType getTextDecoration(Project<?, ? extends VisualIntervalBase, ?> project) {
        // Returns NONE when the overlay track has no title text interval.
        TextInterval titleInterval = getTitleTextInterval(project);
        if (titleInterval != null && TextType.Type.TITLE == titleInterval.getTextRenderInfo().getTextType().getType()) {
            return titleInterval.getTextRenderInfo().getDecorationType();
        }
        return DecorationType.NONE;
    }

    /**
     * Retrieves a picked color
     */
    public static int getAccentColor(Project<?, ? extends VisualIntervalBase, ?> project) {

        // Only top-level overlay intervals are searched, not child intervals. The first TITLE
        // interval wins, and WHITE is the fallback.
        for (VisualIntervalBase interval :
                project.mOverlayTrackIntervals) {
            if (interval instanceof TextInterval) {
                TextInterval textInterval = (TextInterval) interval;
                if (TextType.Type.TITLE == textInterval.getTextRenderInfo().getTextType().getType()) {
                    return textInterval.getTextRenderInfo().getPickedColor();
                }
            }
        }
        return Color.WHITE;
    }

    /**
     * Retrieves the credit text.
     */
    public static String getCredit(Project<?, ? extends VisualIntervalBase, ?> project) {

        String credit = "";

        // The loop does not stop at a match, so the last CREDIT interval in the overlay track
        // wins.
        for (VisualIntervalBase interval : project.mOverlayTrackIntervals) {
            if (interval instanceof TextInterval) {
                TextInterval textInterval = (TextInterval) interval;
                if (textInterval.getTextRenderInfo().getTextType().getType() == TextType.Type.CREDIT) {
                    credit = textInterval.getText();
                }
            }
        }
        // An empty credit text is treated the same as having no credit interval.
        if (credit.equals("")) {
            // default fallback when the project doesn't have a credit text
            return "Xperia\u2122 \u00D7 Movie Creator";
        } else {
            return credit;
        }

    }

    /**
     * Returns the duration of this project, in millis.
     * @param project An instance of a Project.
     * @return The duration of this projet.
     */
    public static long getDurationMs(@NonNull Project<?, ?, ? extends BgmInterval> project) {
        // The duration is the latest bgm end time, or 0 with no bgm intervals. For example,
        // intervals at 0+30000 and 25000+10000 give 35000.
        long duration = 0;
        for (BgmInterval bgmInterval : project.bgmIntervals()) {
            if ((bgmInterval.getStartTimeMs() + bgmInterval.getDurationMs()) > duration) {
                duration = (bgmInterval.getStartTimeMs() + bgmInterval.getDurationMs());
            }

        }
        return duration;
    }

    /**
     * Returns the duration of this project.
     * @param context Context to use for accessing the database.
     * @param rowId id for project
     * @return The duration of this project.
     */
    public static long getDurationMs(Context context, long rowId) {
        RendererDbReader reader = new RendererDbReader(false);
        // Read only the bgm interval because only the backing audio will have longer duration
        // than the actual project. Reading the other intervals takes unnecessary time.
        Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project = reader.getProject(rowId, context, false, false, true);
        // An unknown rowId yields 0.
        if (project != null) {
            return getDurationMs(project);
        }
        return 0;
    }



    /**
     * Iterates the intervals and returns the Title Text interval
     */
    @Nullable
    public static TextInterval getTitleTextInterval(Project<?, ? extends VisualIntervalBase, ?> project) {
        for (VisualIntervalBase interval :
                project.mOverlayTrackIntervals) {
            if (interval instanceof TextInterval) {
                TextInterval textInterval = (TextInterval) interval;
                if (textInterval.getTextRenderInfo().getTextType().getType() == TextType.Type.TITLE) {
                    return textInterval;
                }
            }
        }
        return null;
    }

    /**
     * Iterates the intervals and returns the Sub Title Text interval
     */
    @Nullable
    public static TextInterval getSubtitleTextInterval(Project<?, ? extends VisualIntervalBase, ?> project) {
        for (VisualIntervalBase interval :
                project.mOverlayTrackIntervals) {
            if (interval instanceof TextInterval) {
                TextInterval textInterval = (TextInterval) interval;
                if (textInterval.getTextRenderInfo().getTextType().getType() == TextType.Type.SUB_TITLE) {
                    return textInterval;
                }
            }
        }
        return null;
    }

    /**
     * Iterates the child intervals and returns the overlay, section and posted-by text intervals
     */
    @NonNull
    public static List<TextInterval> getOverlayTextInterval(VisualIntervalBase interval) {
        List<TextInterval> textIntervals = new ArrayList<>();

        for (VisualIntervalBase overlayInterval :
                interval.mChildIntervals) {
            // ImageTextInterval is a TextInterval, so it must be tested first. Otherwise image
            // texts would fall into the TextInterval branch and be filtered by the other set of
            // types.
            if (overlayInterval instanceof ImageTextInterval) {
                ImageTextInterval imageTextInterval = (ImageTextInterval) overlayInterval;
                if (imageTextInterval.getTextRenderInfo().getTextType().getType() == TextType.Type.POSTED_BY ||
                        imageTextInterval.getTextRenderInfo().getTextType().getType() == TextType.Type.REPLY_MESSAGE) {
                    textIntervals.add(imageTextInterval);
                }
            } else if(overlayInterval instanceof TextInterval){
                TextInterval textInterval = (TextInterval) overlayInterval;
                if (textInterval.getTextRenderInfo().getTextType().getType() == TextType.Type.OVERLAY
                        || textInterval.getTextRenderInfo().getTextType().getType() == TextType.Type.SECTION
                        || textInterval.getTextRenderInfo().getTextType().getType() == TextType.Type.POSTED_BY_MESSAGE) {
                    textIntervals.add(textInterval);
                }
            }
        }
        // The result is never null and keeps the order of the child intervals.
        return textIntervals;
    }


    /**
     * Returns the first INSERT text child, or null if there is none.
     */
    @Nullable
    public static TextInterval getInsertTextInterval(VisualIntervalBase interval) {
        for (VisualIntervalBase o : interval.mChildIntervals) {
            if (o instanceof TextInterval) {
                TextInterval t = (TextInterval) o;
                if (t.getTextRenderInfo().getTextType().getType() == TextType.Type.INSERT) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Reads the project source.
     * The source indicates what type of project has been created.
     *
     * @param context   Context to use for accessing the database.
     * @param projectId id of the project
     * @return the project source data if found, otherwise null (also when the read lock is not available).
     */
    public static String getProjectSource(Context context, long projectId) {

        String projectSource = null;

        // The lock is taken per project id under the "projects_lock" name.
        LockProvider lockProvider = LockProvider.get("projects_lock");
        // If the read section cannot be entered, the method returns null and does not read.
        if (lockProvider.beginReadSectionImmediately(projectId)) {
            try {
                // Only the project fields are needed, so no intervals are read.
                Project<Void, TextInterval, Void> summaryProject = new ProjectSummaryReader().getProject(projectId, context, false, false, false);
                if (summaryProject != null) {
                    projectSource = summaryProject.source();
                }
            } finally {
                // Ends the section only on the path where it was successfully begun.
                lockProvider.endReadSection(projectId);
            }
        }
        return projectSource;
    }

    /**
     * Reads the intervals and check if anyone has the same Exchangeable id
     *
     * @param context        Context to use for accessing the database.
     * @param projectId      id of the project
     * @param exchangeableId source value to look for
     * @return true if an interval of the project has the given source
     */
    public static boolean hasSourceInterval(Context context, long projectId, String exchangeableId) {

        // try-with-resources closes the cursor, and a null cursor is allowed here. A null
        // exchangeableId is sent as the text "null", not as an SQL NULL.
        try (Cursor cursor = context.getContentResolver().query(ProjectProvider.URI_INTERVALS,
                new String[] {"_id"},   // return only the _id column
                "project_id=? AND source=?",
                new String[] {String.valueOf(projectId), String.valueOf(exchangeableId)},
                null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }

    /**
     * Reads the intervals and check if anyone has sound
     *
     * @param context   Context to use for accessing the database.
     * @param projectId id of the project
     * @return true if anyone has sound
     */
    public static boolean hasSoundEnable(Context context, long projectId) {
        // Low-spec devices always report no sound, without querying.
        if (PreferenceDataUtil.isLowSpec(context)) {
            return false;
        }
        try (Cursor cursor = context.getContentResolver().query(ProjectProvider.URI_INTERVALS,
                new String[] {"_id"},   // return only the _id column
                "project_id=? AND sound_enable=?",
                new String[] {String.valueOf(projectId), "1"}, // SQLite stores booleans as 1 and 0.
                null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }

    /**
     * Returns every TextInterval child, including ImageTextInterval, in child order. The result is
     * never null.
     */
    @NonNull
    public static List<TextInterval> getTextIntervals(VisualIntervalBase interval) {
        List<TextInterval> textIntervals = new ArrayList<>();

        for (VisualIntervalBase overlayInterval :
                interval.mChildIntervals) {
            if (overlayInterval instanceof TextInterval) {
                textIntervals.add((TextInterval) overlayInterval);
            }
        }
        return textIntervals;
    }

    /**
     * Checks whether there is any project in the database.
     *
     * @param context Context to use for accessing the database.
     * @return true if at least one project exists
     */
    public static boolean hasProject(Context context) {
        // Counts all project rows; a null cursor counts as no project.
        try (Cursor cursor = context.getContentResolver().query(ProjectProvider.URI_PROJECTS,
                null, null, null, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }
}
