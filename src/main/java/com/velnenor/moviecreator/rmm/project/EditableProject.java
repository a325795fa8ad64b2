/*
 * Keeps a project's in-memory interval lists (main track, BGM and overlay track) in step with the
 * rows of the project content provider while the user edits the project: metadata, orientation,
 * text, music, theme, effects, and inserting, swapping, removing and undoing main-track content.
 * Most editing methods get the local ProjectProvider, open a transaction, change fields and rows,
 * and mark the transaction successful before it is ended and the client released in a finally
 * block. Structural edits ask an IHighlightTheme to compose a new WritableProject and then copy
 * its intervals back through replaceIntervals, which pairs main-track intervals by position and
 * rewrites the BGM and overlay rows in full. Removal pushes an index and a deep-copied snapshot
 * onto two parallel stacks, which the undo method pops together. Thumbnails are rebuilt by a
 * background task that rereads the project and cancels any earlier task for the same project.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.highlight.EffectGenerator;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.TextRendererInfoGenerator;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.CustomMusicThemeBuilder;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.EffectBundleStrategySelector;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.KenBurnsEffectCreator;
import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetter;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.ColorPickerUtil;
import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.rmm.util.IntervalUtil;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A editable project data.
 */
public class EditableProject extends WritableProject {
    /**
     * Length of the fade-in and fade-out that insertChildTextInterval gives a new child text. For
     * a parent lasting 3000, the fade-in covers 0 to 200 and the fade-out covers 2800 to 3000.
     */
    private static final int TEXT_FADE_DURATION = 200;

    /**
     * Used for error logs; several warning logs use a literal class name instead.
     */
    private static String TAG = EditableProject.class.getSimpleName();

    /**
     * Main-track index of each removal that can be undone, newest on top. It is pushed and popped
     * together with mUndoStack, so both stacks must always have the same depth.
     */
    private LinkedList<Integer> mLastRemovedIntervalIndexes = new LinkedList<Integer>();

    /**
     * Deep-copied interval lists taken just before each undoable removal, so each snapshot still
     * holds the removed interval at its old index.
     */
    private LinkedList<IntervalsSnapshot> mUndoStack = new LinkedList<IntervalsSnapshot>();

    /**
     * Only passes the stored project values to the superclass; nothing is read from or written to
     * the provider here.
     */
    public EditableProject(long id, String title, String subTitle, String thumbnailPath,
            long creationTime, long playCount, Orientation orientation, String themeName) {
        super(id, title, subTitle, thumbnailPath, creationTime, playCount, orientation, themeName);
    }

    /**
     * The fields are set before the write, and the row is addressed by appending mId to the
     * projects URI. No transaction is used, and the count of updated rows is not checked.
     */
    public void updateProject(Context context, String title, String subTitle) {
        mTitle = title;
        mSubTitle = subTitle;

        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("subtitle", subTitle);

        Uri projectUri = ContentUris.withAppendedId(ProjectProvider.URI_PROJECTS, mId);
        context.getContentResolver().update(projectUri, values, null, null);
    }

    /**
     * Update saved thumbnail path.
     *
     * @param context Context of application.
     * @param thumbnailPath Path to saved thumbnail.
     */
    public void updateThumbnail(Context context, String thumbnailPath) {
        // The old path is kept so that its file can be deleted once the row and the field point at
        // the new path.
        String previous = mThumbnailPath;

        ContentValues value = new ContentValues();
        value.put("thumbnail_path", thumbnailPath);
        // The row is selected with the "_id = <id>" clause from whereThisProject rather than with
        // an id-appended URI.
        context.getContentResolver().update(ProjectProvider.URI_PROJECTS, value, whereThisProject(),
                null);

        mThumbnailPath = thumbnailPath;

        // Removes the old thumbnail file only after the new path has been stored.
        FileUtil.deleteFile(previous);
    }

    /**
     * Increase play count by one.
     *
     * @param context Context of application.
     */
    public void incrementPlayCount(Context context) {
        // Guards against overflow: once the count reaches Long.MAX_VALUE it stays there, and only
        // a warning is logged.
        if (mPlayCount < Long.MAX_VALUE) {
            mPlayCount++;
        } else {
            LogUtil.logW("incrementPlayCount", "Can NOT be incremented.");
        }

        // The count is written even when it could not be incremented, so the row still matches the
        // field.
        ContentValues value = new ContentValues();
        value.put("play_count", mPlayCount);
        context.getContentResolver().update(ProjectProvider.URI_PROJECTS, value, whereThisProject(),
                null);
    }

    /**
     * Changes the project's frame shape in one transaction. It stores the new orientation,
     * rebuilds the Ken Burns effect of every photo interval for the new shape, and then picks the
     * accent colour again from the first main-track interval and gives it to the overlay texts.
     * mOrientation is set first because pickAccentColor sizes its bitmap from it. An empty main
     * track makes updateKenBurnsEffect throw, so the transaction is ended without being marked
     * successful.
     */
    public void updateOrientation(Context context, Orientation orientation) {
        // getLocalContentProvider exposes the provider object only when it runs in this process.
        // It is cast to ProjectProvider so that its own transaction methods can group the
        // following resolver writes.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        try {
            mOrientation = orientation;
            ContentValues value = new ContentValues();
            value.put("orientation", orientation.value());
            Uri projectUri = ContentUris.withAppendedId(ProjectProvider.URI_PROJECTS, mId);
            context.getContentResolver().update(projectUri, value, null, null);

            updateKenBurnsEffect(context);

            updatePickedColorForTextIntervals(context, pickAccentColor(context, mOrientation,
                    mMainTrackIntervals.get(0)));

            provider.setTransactionSuccessful();
        } finally {
            // Runs on every path, including exceptions, so the transaction is always ended and the
            // client always released.
            provider.endTransaction();
            client.release();
        }
    }

    /**
     * For each photo interval, deletes the stored Ken Burns effect rows and inserts a new effect
     * built for the current orientation and the interval's duration. Video and text intervals are
     * left alone.
     */
    private void updateKenBurnsEffect(Context context) {
        List<VisualIntervalBase> intervals = mainTrackIntervals();
        if (intervals.size() == 0) {
            throw new IllegalStateException("The number of intervals is 0.");
        }

        for (VisualIntervalBase i : intervals) {
            if (i instanceof PhotoInterval) {
                // Deletes only the database rows; the new effect is added to the interval's list
                // by insertEffect below.
                deleteEffectKenBurnsInterval(context, i.id());
                // ContentInterval exposes contentUri, which is used to read the image's size and
                // orientation. A null result, when the metadata is not exactly one entry, is
                // ignored by insertEffect.
                Effect<VisualEffectBundle> effect = createKenBurnsEffect(context,
                        ((ContentInterval) i).contentUri, i.getDuration(), orientation());
                insertEffect(context, i, effect);
            }
        }
    }

    /**
     * Adds the effect through the interval's addEffectByAddingVisitor and writes to the database
     * only the effect object it returns. When either the given effect or the returned one is null,
     * nothing is stored.
     */
    private void insertEffect(Context context, VisualIntervalBase interval,
            Effect<VisualEffectBundle> effect) {
        if (effect != null) {
            Effect<VisualEffectBundle> addedEffect = interval.addEffectByAddingVisitor(
                    effect.effectType, effect.startTime, effect.duration);
            if (addedEffect != null) {
                ContentResolver resolver = context.getContentResolver();
                // Effect rows are inserted under the interval's URI, which is the project's
                // interval URI with the interval id appended.
                Uri intervalUri = ContentUris.withAppendedId(
                        ProjectProvider.getIntervalUri(mId), interval.id());
                addedEffect.insertToDatabase(resolver, intervalUri);
            }
        }
    }

    /**
     * Update text of text interval.
     *
     * @param context Context of application.
     * @param target TextInterval to be edit.
     * @param newText String after edit.
     * @return Number of rows that were updated.
     *         {@code <= 0} is mean Update failed.
     */
    public int updateTextInterval(Context context, TextInterval target, String newText) {
        // The new text is written first, and the in-memory text is changed and laid out again only
        // when at least one row was updated. The row count is returned, so zero means nothing
        // changed in either place.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        try {
            ContentValues value = new ContentValues();
            value.put("text", newText);
            int ret = updateInterval(context, target.id(), value);
            if (0 < ret) {
                target.setText(newText);
                // Insert-type texts are set up again. If the edited text is a child of the first
                // main-track interval, the thumbnail is regenerated, because thumbnails are drawn
                // from index 0. Overlay texts are only set up again, and other text types only get
                // the new string.
                if (TextType.Type.INSERT.equals(target.renderInfo.getTextType().getType())) {
                    TextInterval.setupInsertText(context, target, orientation());

                    VisualIntervalBase head = mMainTrackIntervals.get(0);
                    // Children are compared with equals; each match starts its own thumbnail task,
                    // and the task class cancels any earlier one for this project.
                    for (VisualIntervalBase child : head.childInterval()) {
                        if (child.equals(target)) {
                            regenerateThumbnail(context, 0);
                        }
                    }
                } else if (TextType.Type.OVERLAY.equals(target.renderInfo.getTextType().getType())) {
                    TextInterval.setupInsertText(context, target, orientation());
                }
            }

            provider.setTransactionSuccessful();
            return ret;
        } finally {
            provider.endTransaction();
            client.release();
        }
    }

    /**
     * Update of BGM interval.
     *
     * @param context Context of application.
     * @param newBgmUri Uri after edit.
     * @param newCutStart Cut start of BGM after edit.
     * @return Number of rows that were updated.
     *         {@code <= 0} is mean Update failed.
     */
    public int updateBgmInterval(Context context, String newBgmUri, int newCutStart) {
        // Replaces the project's music with a single BGM interval. The first BGM row is rewritten
        // with the new URI and cut start, a start of 0 and the project's full duration, and every
        // other BGM is deleted. It returns -1 when the project has no BGM, and otherwise the row
        // count from the update.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        int res = -1;
        try {
            if (mBgmIntervals.size() >= 1) {
                BgmInterval head = mBgmIntervals.get(0);
                ContentValues value = new ContentValues();
                value.put("uri", newBgmUri);
                value.put("start_time", 0); // always start from "time=0"
                value.put("cut_start", newCutStart);
                // The duration is the whole project's, so the single remaining BGM spans all the
                // content.
                value.put("duration", ProjectHelper.getDuration(this));
                res = updateInterval(context, head.id(), value);

                // delete other BGMs
                for (int i = mBgmIntervals.size() - 1; i > 0; i--) {
                    BgmInterval removed = mBgmIntervals.remove(i);
                    removed.deleteFromDatabase(mId, context);
                }

                // Clearing the theme name turns a loop-music project into a custom-music one, so
                // later inserts and removals use CustomMusicThemeBuilder instead of the named
                // theme.
                if (isLoopMusicProject()) {
                    mThemeName = "";
                    ContentValues value1 = new ContentValues();
                    value1.put("theme_name", mThemeName);
                    context.getContentResolver().update(ProjectProvider.URI_PROJECTS, value1,
                            whereThisProject(), null);
                }
            }

            provider.setTransactionSuccessful();
        } finally {
            provider.endTransaction();
            client.release();
        }
        return res;
    }

    /**
     * Generate and apply new main track intervals by specified theme.
     *
     * @param context Context of application.
     * @param appliedTheme Theme to be applied.
     */
    public void changeTheme(Context context, String appliedTheme) {
        // Recomposes every interval with the named theme while keeping the current accent colour,
        // and does not regenerate the thumbnail. If no theme can be created for the name, nothing
        // changes.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        try {
            recreateProject(context, appliedTheme, ProjectHelper.getAccentColor(this), false);
            provider.setTransactionSuccessful();
        } finally {
            provider.endTransaction();
            client.release();
        }
    }

    /**
     * Swap photo content.
     *
     * @param context Context of application.
     * @param uri Uri of photo content after swapped.
     * @param index Index of main track intervals container of target to swap.
     */
    public void swapToPhotoInterval(Context context, Uri uri, int index) {
        // Replaces the main-track interval at index with a photo. The theme composes a whole new
        // project containing the photo, whose interval at index is moved into this project's list
        // and database. replaceIntervals then takes the timings and effects of the other intervals
        // and the new BGM and overlay tracks. The early returns skip setTransactionSuccessful, but
        // the finally block still ends the transaction.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        try {
            IHighlightTheme highlightTheme = getInsertableContentTheme(context, index);
            if (highlightTheme == null) {
                return;
            }

            WritableProject newProject =
                    highlightTheme.swapPhotoContent(context, this, uri, index);
            if (newProject == null) {
                LogUtil.logE(TAG, "failed to compound project");
                return;
            }

            // This object is added to the list below at the same index, so replaceIntervals later
            // pairs it with itself and leaves it unchanged.
            VisualIntervalBase newInterval = newProject.mMainTrackIntervals.get(index);

            // Delete previous
            mMainTrackIntervals.get(index).deleteFromDatabase(mId, context);
            mMainTrackIntervals.remove(index);

            // Insert new
            mMainTrackIntervals.add(index, newInterval);
            newInterval.insertToDatabase(mId, context);

            // Replace intervals... insert BGM, overlay tracks...
            replaceIntervals(context, newProject.mMainTrackIntervals,
                    newProject.mBgmIntervals, newProject.mOverlayTrackIntervals);

            // Only the first main-track interval feeds the thumbnail, and only a project that
            // already has one gets it rebuilt.
            if (index == 0 && hasThumbnail()) {
                regenerateThumbnail(context, 0);
            }

            provider.setTransactionSuccessful();
        } finally {
            provider.endTransaction();
            client.release();
        }
    }

    /**
     * Swap video content.
     *
     * @param context Context of application.
     * @param uri Uri of video content after swapped.
     * @param index Index of main track intervals container of target to swap.
     */
    public void swapToVideoInterval(Context context, Uri uri, int index) {
        // Same steps as swapToPhotoInterval, except that the theme composes the new project with
        // swapVideoContent.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        try {
            IHighlightTheme highlightTheme = getInsertableContentTheme(context, index);
            if (highlightTheme == null) {
                return;
            }

            WritableProject newProject =
                    highlightTheme.swapVideoContent(context, this, uri, index);
            if (newProject == null) {
                LogUtil.logE(TAG, "failed to compound project");
                return;
            }

            VisualIntervalBase newInterval = newProject.mMainTrackIntervals.get(index);

            // Delete previous
            mMainTrackIntervals.get(index).deleteFromDatabase(mId, context);
            mMainTrackIntervals.remove(index);

            // Insert new
            mMainTrackIntervals.add(index, newInterval);
            newInterval.insertToDatabase(mId, context);

            // Replace intervals... insert BGM, overlay tracks...
            replaceIntervals(context, newProject.mMainTrackIntervals,
                    newProject.mBgmIntervals, newProject.mOverlayTrackIntervals);

            if (index == 0 && hasThumbnail()) {
                regenerateThumbnail(context, 0);
            }

            provider.setTransactionSuccessful();
        } finally {
            provider.endTransaction();
            client.release();
        }
    }

    /**
     * Update target of photo content.
     *
     * @param context Context of application.
     * @param target Target interval to be updated.
     * @param pi PhotoInterval including updated information.
     * @return Number of rows that were updated.
     *         {@code <= 0} is mean Update failed.
     */
    public int updateInterval(Context context, VisualIntervalBase target, PhotoInterval pi) {
        // Runs swapInterval inside a transaction. It returns 1 when the photo replaced the target,
        // and 0 when inserting the photo stored no rows.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        try {
            int ret = swapInterval(context, target, pi);
            provider.setTransactionSuccessful();
            return ret;
        } finally {
            provider.endTransaction();
            client.release();
        }
    }

    /**
     * Update target of video content.
     *
     * @param context Context of application.
     * @param target Target interval to be updated.
     * @param vi VideoInterval including updated information.
     * @return Number of rows that were updated.
     *         {@code <= 0} is mean Update failed.
     */
    public int updateInterval(Context context, VisualIntervalBase target, VideoInterval vi) {
        // Same as the photo overload: returns 1 when the video replaced the target, and 0 when
        // inserting it stored no rows.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        try {
            int ret = swapInterval(context, target, vi);
            provider.setTransactionSuccessful();
            return ret;
        } finally {
            provider.endTransaction();
            client.release();
        }
    }

    /**
     * Inserts the new interval's rows first, and only if that reports stored rows deletes the old
     * interval and puts the new one at the old one's position. The target must be an element of
     * mMainTrackIntervals. No timings of other intervals are adjusted.
     */
    private int swapInterval(Context context, VisualIntervalBase before, VisualIntervalBase after) {
        int result = 0;
        if (0 < after.insertToDatabase(mId, context)) {
            before.deleteFromDatabase(mId, context);

            int index = mMainTrackIntervals.indexOf(before);
            mMainTrackIntervals.remove(index);
            mMainTrackIntervals.add(index, after);
            result = 1;
        }
        return result;
    }

    /**
     * Change effects on given main track intervals.
     *
     * @param targetIntervals Given main track intervals.
     * @param effectType Effect name or uri, decoration name to be changed.
     */
    public static void changeEffects(List<VisualIntervalBase> targetIntervals,
            EffectType effectType) {
        // Changes effect types in memory only; updateEffects stores the result. One tone bundle,
        // and a vignette bundle only when the chosen strategy has one, are created once and shared
        // by all target intervals.
        EffectBundleStrategySelector.EffectStrategy eStrategy =
                EffectBundleStrategySelector.selectFor(effectType.getValue());
        VisualEffectBundle dstToneEffect = eStrategy.toneEffect.createEffectBundle(null);
        VisualEffectBundle dstVignettingEffect = null;
        if (eStrategy.vignettingEffect != null) {
            dstVignettingEffect = eStrategy.vignettingEffect.createEffectBundle(null);
        }
        // Reset for each interval: it stays true only when the interval has no vignette effect of
        // its own.
        boolean addVignette = true;

        for (VisualIntervalBase interval : targetIntervals) {
            addVignette = true;
            List<Effect<VisualEffectBundle>> effects = interval.effects();
            for (Effect<VisualEffectBundle> srcEffect: effects) {
                if (srcEffect.effectType.isToneEffect()) {
                    srcEffect.effectType = dstToneEffect;
                } else if (srcEffect.effectType.isVignetteEffect()) {
                    // Records that this interval already has a vignette, so a second one is not
                    // appended below.
                    if (addVignette) {
                        // don't add vignette because it already has a vignette
                        addVignette = false;
                    }
                    if (dstVignettingEffect != null) {
                        srcEffect.effectType = dstVignettingEffect;
                    } else {
                        // When the new strategy has no vignette, the interval's existing vignette
                        // effects are taken off instead of being changed.
                        interval.removeEffect(srcEffect);
                    }
                }
            }

            // add vignetting effect if necessary...
            if (addVignette && dstVignettingEffect != null) {
                // The vignette spans the whole interval, from 0 to mDuration. Only its type, start
                // and duration are passed on, so this Effect object only carries the values.
                Effect<VisualEffectBundle> vignette = new Effect<VisualEffectBundle>(
                        0, interval.mDuration,
                        dstVignettingEffect, EffectGenerator.EFFECT_RESOLVER);

                interval.addEffectByAddingVisitor(vignette.effectType,
                        vignette.startTime, vignette.duration);
            }
        } // for (VisualIntervalBase interval : targetIntervals) { ...
    }

    /**
     * Change effects on given main track intervals.
     *
     * @param context Context of application.
     * @param targetIntervals Given main track intervals.
     * @param effectType Effect name or uri, decoration name to be changed.
     */
    public void updateEffects(Context context,
            List<VisualIntervalBase> targetIntervals, EffectType effectType) {
        // Applies changeEffects in memory, then for each target interval deletes and reinserts all
        // of its effect rows so the database matches the lists. The accent colour is picked again
        // from the first main-track interval, because its tone effect changes the colour, and is
        // given to the overlay texts before the thumbnail is rebuilt.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        try {
            changeEffects(targetIntervals, effectType);
            for (VisualIntervalBase interval : targetIntervals) {
                interval.deleteEffectsFromDatabase(context, mId);
                interval.insertEffectsToDatabase(context, mId);
            }

            updatePickedColorForTextIntervals(context, pickAccentColor(context, mOrientation,
                    mMainTrackIntervals.get(0)));

            if (hasThumbnail()) {
                regenerateThumbnail(context, 0);
            }

            provider.setTransactionSuccessful();
        } finally {
            provider.endTransaction();
            client.release();
        }
    }

    /**
     * Remove a main track interval.
     * Deletion data of main track interval interval data and effect data.
     * Recreates the project.
     *
     * @param context Context of application.
     * @param intervalId Interval id to be removed data.
     * @return Index of removed data in internal main track data container.
     */
    public int removeMainTrackInterval(Context context, long intervalId) {
        // The index is read before removal. A null theme means either the project's only interval
        // was removed, which deletes the whole project, or no theme allowed the removal; both
        // cases report 0. The thumbnail is rebuilt only when the first interval was removed. An id
        // that is not present makes the call throw IllegalArgumentException.
        int index = indexOfMainTrackInterval(intervalId);
        IHighlightTheme theme = removeMainTrackIntervalWithoutRecreation(context, intervalId, true);
        if (null != theme) {
            recreateProject(context, theme, index == 0);
        } else {
            index = 0;
        }

        return index;
    }

    /**
     * Remove a main track interval with no database update.
     *
     * @param context Context of application.
     * @param intervalId Interval id to be removed data.
     * @param undoStack Deletion information are saved in case of undo restoration.
     * @return Class executes project overwrite.
     * @see com.velnenor.moviecreator.rmm.project.EditableProject.IntervalsSnapshot
     */
    public IHighlightTheme removeMainTrackIntervalWithoutRecreation(Context context,
            long intervalId, boolean undoStack) {
        // Removes one interval but leaves recomposing the others to the caller, which must pass
        // the returned theme to recreateProject. Removing the last remaining interval deletes the
        // whole project and returns null. When no removable theme exists, nothing is removed and
        // null is returned.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        try {
            int index = indexOfMainTrackInterval(intervalId);
            // An id that is not found gives -1 and is rejected here together with out-of-range
            // values.
            if (index < 0 || mMainTrackIntervals.size() <= index) {
                throw new IllegalArgumentException();
            }

            // With one interval left, removing it leaves an empty project, so the project's own
            // data is deleted instead. No undo entry is recorded.
            if (mMainTrackIntervals.size() <= 1) {
                // Delete main track interval data.
                mMainTrackIntervals.remove(index);
                deleteFromDatabase(context);
                provider.setTransactionSuccessful();
                return null;
            }

            IHighlightTheme highlightTheme = getRemovableContentTheme(context, index);
            if (highlightTheme != null && undoStack) {
                mLastRemovedIntervalIndexes.push(index);
                // The snapshot is taken before removal, so undo can read the removed interval back
                // at the same index.
                mUndoStack.push(getIntervalsSnapshot());
            }

            if (highlightTheme != null) {
                // Delete main track interval data.
                VisualIntervalBase removed = mMainTrackIntervals.remove(index);
                removed.deleteFromDatabase(mId, context);
            }

            provider.setTransactionSuccessful();
            return highlightTheme;
        } finally {
            provider.endTransaction();
            client.release();
        }
    }

    /**
     * Recreate a using project.
     *
     * @param context Context of application.
     * @param theme The project interface for recreate.
     * @param needThumbnail Whether or not thumbnail generation execute.
     */
    public void recreateProject(Context context, IHighlightTheme theme, boolean needThumbnail) {
        // The accent colour is picked again from the first interval only when the thumbnail must
        // change, that is, when the first interval changed. Otherwise the stored colour is reused.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        try {
            int accentColor;
            if (needThumbnail) {
                accentColor = pickAccentColor(context, mOrientation, mMainTrackIntervals.get(0));
            } else {
                accentColor = ProjectHelper.getAccentColor(this);
            }
            recreateProject(context, theme, accentColor, needThumbnail);

            provider.setTransactionSuccessful();
        } finally {
            provider.endTransaction();
            client.release();
        }
    }

    /**
     * Get index in main track data container of target.
     *
     * @param intervalId The intervalId of search target..
     * @return Index in main track data container.
     *          If target was not found, return {@code -1}.
     */
    public int indexOfMainTrackInterval(long intervalId) {
        // Linear scan by id that returns the first matching position.
        List<VisualIntervalBase> intervals = mMainTrackIntervals;
        int size = intervals.size();
        for (int i = 0; i < size; i++) {
            if (intervals.get(i).id() == intervalId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Restore last remove main track interval.
     *
     * @param context Context of application.
     */
    public void undoRemoveMainTrackInterval(Context context) {
        // Restores the last removal by popping both stacks. The deep copy of the removed interval
        // is taken from the snapshot at its old index, put back in the list and the database, and
        // then replaceIntervals restores the other intervals' timings and effects and the
        // snapshot's BGM and overlay tracks. The interval must be put back first, because
        // replaceIntervals pairs intervals by position: with 5 in the snapshot and 4 in the list,
        // the list needs its fifth entry. Text is then laid out again for the current orientation.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        try {
            if (mLastRemovedIntervalIndexes.size() == 0) {
                LogUtil.logW("EditableProject", "No info has been saved. Can't execute undo.");
                return;
            }

            int lastRemovedIntervalIndex = mLastRemovedIntervalIndexes.pop();
            boolean needToUpdateThumbnail = lastRemovedIntervalIndex == 0;

            IntervalsSnapshot history = mUndoStack.pop();

            VisualIntervalBase mainTrackInterval = history.mainTracks
                    .get(lastRemovedIntervalIndex);
            mMainTrackIntervals.add(lastRemovedIntervalIndex, mainTrackInterval);
            mainTrackInterval.insertToDatabase(mId, context);

            replaceIntervals(context, history.mainTracks, history.bgms, history.overlayTracks);

            IntervalUtil.setUpText(context, mMainTrackIntervals, orientation());

            if (needToUpdateThumbnail && hasThumbnail()) {
                regenerateThumbnail(context, 0);
            }

            provider.setTransactionSuccessful();
        } finally {
            provider.endTransaction();
            client.release();
        }
    }

    /**
     * In the event of the last delete, get index in main track data.
     *
     * @return Index in main track data container.
     */
    public int getLastRemovedIntervalIndex() {
        // Only looks at the top of the stack; -1 means there is nothing to undo.
        return mLastRemovedIntervalIndexes.isEmpty() ? -1 : mLastRemovedIntervalIndexes.peek();
    }

    /**
     * Get whether newly main track intervals data greater than current.
     *
     * @return Boolean of whether can new var be increased.
     */
    public boolean canInsert() {
        // Caps the main track at 40 intervals: 39 still allows one more insert, 40 does not.
        return 40 > mainTrackIntervals().size();
    }

    /**
     * Insert video content.
     *
     * @param context Context of application.
     * @param uri Uri that indicates content to be inserted.
     * @param index Index in main track data container.
     */
    public void insertVideoContent(Context context, Uri uri, int index) {
        // Inserts a video at index. It throws IllegalStateException at the 40-interval cap and
        // returns without changes when no theme or no composed project is available. The composed
        // project must hold exactly one more main-track interval, so that after the new interval
        // is added the positional pairing in replaceIntervals lines up.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        try {
            if (!canInsert()) {
                throw new IllegalStateException("can't be inserted no longer");
            }

            IHighlightTheme highlightTheme = getInsertableContentTheme(context, index);
            if (highlightTheme == null) {
                return;
            }

            WritableProject newProject =
                    highlightTheme.insertVideoContent(context, this, uri, index);
            if (newProject == null) {
                LogUtil.logE(TAG, "failed to compound project");
                return;
            } else if (mMainTrackIntervals.size() + 1 != newProject.mMainTrackIntervals.size()) {
                LogUtil.logE(TAG, "failed to insert");
                return;
            }

            VisualIntervalBase newInterval = newProject.mMainTrackIntervals.get(index);
            mMainTrackIntervals.add(index, newInterval);
            newInterval.insertToDatabase(mId, context);

            replaceIntervals(context, newProject.mMainTrackIntervals,
                    newProject.mBgmIntervals, newProject.mOverlayTrackIntervals);

            if (index == 0 && hasThumbnail()) {
                regenerateThumbnail(context, 0);
            }

            provider.setTransactionSuccessful();
        } finally {
            provider.endTransaction();
            client.release();
        }
    }

    /**
     * Insert photo content.
     *
     * @param context Context of application.
     * @param uri Uri that indicates content to be inserted.
     * @param index Index in main track data container.
     */
    public void insertPhotoContent(Context context, Uri uri, int index) {
        // Same steps as insertVideoContent, except that the theme composes the project with
        // insertPhotoContent.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        try {
            if (!canInsert()) {
                throw new IllegalStateException("can't be inserted no longer");
            }

            IHighlightTheme highlightTheme = getInsertableContentTheme(context, index);

            if (highlightTheme == null) {
                return;
            }

            WritableProject newProject =
                    highlightTheme.insertPhotoContent(context, this, uri, index);
            if (newProject == null) {
                LogUtil.logE(TAG, "failed to compound project");
                return;
            } else if (mMainTrackIntervals.size() + 1 != newProject.mMainTrackIntervals.size()) {
                LogUtil.logE(TAG, "failed to insert");
                return;
            }

            VisualIntervalBase newInterval = newProject.mMainTrackIntervals.get(index);
            mMainTrackIntervals.add(index, newInterval);
            newInterval.insertToDatabase(mId, context);

            replaceIntervals(context, newProject.mMainTrackIntervals,
                    newProject.mBgmIntervals, newProject.mOverlayTrackIntervals);

            if (index == 0 && hasThumbnail()) {
                regenerateThumbnail(context, 0);
            }

            provider.setTransactionSuccessful();
        } finally {
            provider.endTransaction();
            client.release();
        }
    }

    /**
     * Insert text content.
     *
     * @param context Context of application.
     * @param text Text content to be inserted.
     * @param index Index in main track data container.
     */
    public void insertTextContent(Context context, String text, int index) {
        // Same steps as insertVideoContent, except that the theme composes the project with
        // insertTextContent from a string.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        try {
            if (!canInsert()) {
                throw new IllegalStateException("can't be inserted no longer");
            }

            IHighlightTheme highlightTheme = getInsertableContentTheme(context, index);
            if (highlightTheme == null) {
                return;
            }

            WritableProject newProject =
                    highlightTheme.insertTextContent(context, this, text, index);
            if (newProject == null) {
                LogUtil.logE(TAG, "failed to compound project");
                return;
            } else if (mMainTrackIntervals.size() + 1 != newProject.mMainTrackIntervals.size()) {
                LogUtil.logE(TAG, "failed to insert");
                return;
            }

            VisualIntervalBase newInterval = newProject.mMainTrackIntervals.get(index);

            mMainTrackIntervals.add(index, newInterval);
            newInterval.insertToDatabase(mId, context);

            replaceIntervals(context, newProject.mMainTrackIntervals,
                    newProject.mBgmIntervals, newProject.mOverlayTrackIntervals);

            if (index == 0 && hasThumbnail()) {
                regenerateThumbnail(context, 0);
            }

            provider.setTransactionSuccessful();
        } finally {
            provider.endTransaction();
            client.release();
        }
    }

    /**
     * Makes the target's effects copies of the source effects' type, start and duration. The rows
     * are deleted before the list is cleared and reinserted after it is rebuilt, so the database
     * ends up matching the list.
     */
    private void replaceEffect(Context context, VisualIntervalBase targetInterval,
            List<Effect<VisualEffectBundle>> sourceIntervalEffects) {
        targetInterval.deleteEffectsFromDatabase(context, mId);
        targetInterval.removeAllEffect();
        for (Effect<VisualEffectBundle> effect : sourceIntervalEffects) {
            targetInterval.addEffectByAddingVisitor(effect.effectType, effect.startTime,
                    effect.duration);
        }
        targetInterval.insertEffectsToDatabase(context, mId);
    }

    /**
     * Insert text as a child to main track intervals.
     *
     * @param context Context of application.
     * @param parent VisualIntervalBase of target to be given a child.
     * @param text String of text to be inserted.
     */
    public void insertChildTextInterval(Context context, VisualIntervalBase parent,
            String text) {
        // Attaches a bottom-left overlay note text to a main-track interval for the parent's whole
        // duration. The text gets its own fade-in and fade-out, plus a copy of each fade effect
        // the parent has, so it fades in and out with the parent.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.velnenor.moviecreator.rmm.highlight.provider");
        ProjectProvider provider = (ProjectProvider) client.getLocalContentProvider();
        provider.beginTransaction();
        try {
            TextRendererInfoGenerator rendererInfoGenerator =
                    new TextRendererInfoGenerator(DecorationType.OVERLAY_NOTE,
                            TextType.OVERLAY_LEFT_BOTTOM);

            int duration = parent.getDuration();
            TextInterval child = new TextInterval(duration, 0, text,
                    rendererInfoGenerator.generate(), orientation());

            ArrayList<EffectGenerator> effectList = new ArrayList<EffectGenerator>();
            effectList.add(new EffectGenerator(0,
                    TEXT_FADE_DURATION,
                    null,
                    EffectGenerator.STRATEGY_FADE_IN));
            // The fade-out starts TEXT_FADE_DURATION before the parent's end; a parent lasting
            // 3000 gives a start of 2800.
            effectList.add(new EffectGenerator(duration - TEXT_FADE_DURATION,
                    TEXT_FADE_DURATION,
                    null,
                    EffectGenerator.STRATEGY_FADE_OUT));

            for (EffectGenerator generator : effectList) {
                child.addEffect(generator.generate());
            }

            // Only the parent's fade-in and fade-out effects are copied; each gets a new bundle
            // built from the effect's name and extra, and its start is moved by the child's start
            // time.
            for (Effect<VisualEffectBundle> effect : parent.effects()) {
                if (!effect.effectType.isFadeInEffect()
                        && !effect.effectType.isFadeOutEffect()) {
                    continue;
                }

                child.addEffect(new Effect<VisualEffectBundle>(
                        effect.startTime - child.getStartTime(),
                        effect.duration,
                        VisualEffectBundle.Factory.createFromName(
                                effect.effectType.getVisualEffectName(),
                                effect.effectType.getExtra()),
                        EffectGenerator.EFFECT_RESOLVER));
            }

            // The child is added to the parent in memory and then stored as a child row of the
            // parent.
            parent.addChildInterval(child);
            parent.insertChildToDatabase(mId, child, context);
            provider.setTransactionSuccessful();
        } finally {
            provider.endTransaction();
            client.release();
        }
    }

    /**
     * Re-generation of thumbnail.
     * Generation process will be perform in asynchronous task.
     *
     * @param context Context of application.
     * @param targetIntervalIndex Index of main track data container for thumbnail generation.
     */
    public void regenerateThumbnail(Context context, int targetIntervalIndex) {
        // Only the project and interval ids are handed over, so the task reloads the project from
        // the database instead of reading these objects from another thread.
        VisualIntervalBase targetInterval = mMainTrackIntervals.get(targetIntervalIndex);
        new ThumbnailGeneratorTask(context, id(), targetInterval.id())
                .execute(new Void[0]);
    }

    /**
     * A null or empty path means no thumbnail. The background task stores an empty path when
     * creation fails, so this then returns false.
     */
    private boolean hasThumbnail() {
        return mThumbnailPath != null && !"".equals(mThumbnailPath);
    }

    /**
     * Update interval of video or photo.
     *
     * @param context Context of application.
     * @param interval Interval of target to be updated.
     * @param newDuration After the update duration.
     * @param newStartTime After the update start time.
     */
    private void updateInterval(Context context, ProjectIntervalBase<?, ?> interval,
            int newDuration, int newStartTime) {
        // The interval is changed in memory first, and then its duration and start_time columns
        // are written.
        interval.changeDuration(newDuration);
        interval.changeStartTime(newStartTime);

        ContentValues value = new ContentValues();
        value.put("duration", newDuration);
        value.put("start_time", newStartTime);
        updateInterval(context, interval.id(), value);
    }

    /**
     * Selection clause that matches this project's row by its numeric id.
     */
    private String whereThisProject() {
        return "_id = " + mId;
    }

    /**
     * The interval id is written into the clause, while the effect name is bound through the
     * selection arguments.
     */
    private String whereEqualEffectsIntervalIdWithKenBurns(long intervalId) {
        return "interval_id = " + intervalId + " AND effect_name = ?";
    }

    /**
     * Updates one interval row through the project-and-interval URI and logs when zero or several
     * rows changed. The count is returned, so public callers can report zero or less as failure.
     */
    private int updateInterval(Context context, long intervalId, ContentValues newValue) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ProjectProvider.getIntervalUri(mId, intervalId);
        int updatedRowNum = resolver.update(uri, newValue, null, null);
        if (0 == updatedRowNum) {
            LogUtil.logW("EditableProject", "Now row was updated");
            LogUtil.logW("EditableProject", "  query - " + uri.toString());
        } else if (1 < updatedRowNum) {
            LogUtil.logW("EditableProject", "Updated more than 1 rows : " + updatedRowNum);
            LogUtil.logW("EditableProject", "  query - " + uri.toString());
        }
        return updatedRowNum;
    }

    /**
     * Deletes only the effect rows named "KEN_BURNS" that belong to this interval. A photo without
     * such an effect just logs a warning, and the caller ignores the count.
     */
    private int deleteEffectKenBurnsInterval(Context context, long intervalId) {
        String selection = whereEqualEffectsIntervalIdWithKenBurns(intervalId);

        Uri deleteIntervalUri = ContentUris.withAppendedId(ProjectProvider.getIntervalUri(mId),
                intervalId);
        String removeEffectName = "KEN_BURNS";
        String[] selectionArgs = {removeEffectName};

        int deleteRows = context.getContentResolver().delete(
                ProjectProvider.getEffectUri(deleteIntervalUri), selection, selectionArgs);

        if (deleteRows <= 0) {
            LogUtil.logW("EditableProject", "deleteEffectKenBurnsInterval is no row was deleted");
        }

        return deleteRows;
    }

    /**
     * Gives the picked colour to every text interval on the overlay track and stores the render
     * info id returned by the interval's resolver in the text_render_info column. Non-text
     * overlays are skipped, and the return value is always 0.
     */
    private int updatePickedColorForTextIntervals(Context context, int pickedColor) {
        List<VisualIntervalBase> overlayIntervals = overlayTrackIntervals();
        for (VisualIntervalBase overlayInterval : overlayIntervals) {
            if (overlayInterval instanceof TextInterval) {
                TextInterval interval = (TextInterval) overlayInterval;
                TextRendererInfo textRendererInfo = interval.renderInfo;
                textRendererInfo.setPickedColor(pickedColor);
                ContentValues value = new ContentValues();
                value.put("text_render_info",
                        interval.renderInfoResolver().getTextRenderInfoId(interval.renderInfo));
                updateInterval(context, interval.id(), value);
            }
        }

        return 0;
    }

    /**
     * Reads the metadata of one image and builds a Ken Burns effect from its URI, orientation,
     * width and height, plus the interval's duration and the project's orientation. It returns
     * null unless exactly one metadata entry comes back.
     */
    private Effect<VisualEffectBundle> createKenBurnsEffect(Context context, String uri,
            int duration, Orientation orientation) {

        ImageMetaGetter getter = new ImageMetaGetter();

        // An anonymous ArrayList subclass whose initializer adds the single parsed Uri.
        Set<ImageMeta> metas = getter.getMeta(context, new ArrayList<Uri>() {
            {
                add(Uri.parse(uri));
            }
        });

        if (metas.size() != 1) {
            return null;
        }

        ImageMeta meta = metas.iterator().next();

        return KenBurnsEffectCreator.createKenBurnsEffect(context, meta.uri, meta.orientation,
                meta.width, meta.height, duration, orientation);
    }

    /**
     * A non-empty theme name marks a project built from a named theme. When the name is null or
     * empty the project uses custom music, and CustomMusicThemeBuilder handles its inserts and
     * removals.
     */
    private boolean isLoopMusicProject() {
        return mThemeName != null && !mThemeName.equals("");
    }

    /**
     * Builds the named theme with the project's current common effect and text decoration and
     * recomposes with it. The theme name is stored only when a theme was created and the name
     * differs from the current one.
     */
    private void recreateProject(Context context, String appliedTheme, int accentColor,
            boolean needThumbnail) {
        IHighlightTheme highlightTheme = HighlightThemeSelector.createTheme(context, appliedTheme,
                ProjectHelper.getCommonEffectName(this), ProjectHelper.getTextDecoration(this));
        if (highlightTheme != null) {
            recreateProject(context, highlightTheme, accentColor, needThumbnail);
            if (!TextUtils.equals(mThemeName, appliedTheme)) {
                mThemeName = appliedTheme;
                ContentValues value = new ContentValues();
                value.put("theme_name", mThemeName);
                context.getContentResolver().update(ProjectProvider.URI_PROJECTS, value,
                        whereThisProject(), null);
            }
        }
    }

    /**
     * Stops without changes when composing fails or the main-track count differs, because
     * replaceIntervals pairs old and new intervals by position.
     */
    private void recreateProject(Context context, IHighlightTheme theme, int accentColor,
            boolean needThumbnail) {
        WritableProject newProject = theme.recompound(context, this, accentColor);
        if (newProject == null) {
            LogUtil.logE(TAG, "recreateProject failed to compound project");
            return;
        }

        int intervalSize = newProject.mMainTrackIntervals.size();
        if (intervalSize != mMainTrackIntervals.size()) {
            LogUtil.logE(TAG, "recreateProject interval size is different with previous one");
            return;
        }

        replaceIntervals(context, newProject.mMainTrackIntervals, newProject.mBgmIntervals,
                newProject.mOverlayTrackIntervals);
        if (needThumbnail && hasThumbnail()) {
            regenerateThumbnail(context, 0);
        }
    }

    /**
     * Deep copies keep later edits to the live intervals from changing a snapshot held for undo.
     */
    private IntervalsSnapshot getIntervalsSnapshot() {
        List<VisualIntervalBase> mainTrackIntervals = new ArrayList<VisualIntervalBase>();
        for (VisualIntervalBase mainTrackInterval : mMainTrackIntervals) {
            mainTrackIntervals.add(mainTrackInterval.deepCopy());
        }

        List<BgmInterval> bgms = new ArrayList<BgmInterval>();
        for (BgmInterval bi : mBgmIntervals) {
            bgms.add(bi.deepCopy());
        }

        List<VisualIntervalBase> overlayTrackIntervals = new ArrayList<VisualIntervalBase>();
        for (VisualIntervalBase overlayTrackInterval : mOverlayTrackIntervals) {
            overlayTrackIntervals.add(overlayTrackInterval.deepCopy());
        }

        return new IntervalsSnapshot(mainTrackIntervals, bgms, overlayTrackIntervals);
    }

    /**
     * Pairs each new main-track interval with the current one at the same position and updates the
     * current one in place, so the new list must not be longer than the current one. BGM and
     * overlay tracks are not paired: all current rows are deleted and the new objects are added
     * and stored as they are.
     */
    private void replaceIntervals(
            Context context,
            List<VisualIntervalBase> newMainTrackIntervals,
            List<BgmInterval> newBgmIntervals,
            List<VisualIntervalBase> newOverlayTracksIntervals) {

        int index = 0; // TODO Modify structure, the difference on index is difficult to maintain.
        for (VisualIntervalBase newInterval : newMainTrackIntervals) {
            VisualIntervalBase interval = mMainTrackIntervals.get(index);
            replaceMainTrackInterval(context, interval, newInterval);

            index++;
        }

        deleteBgmAndOverlayIntervals(context);

        // insert bgm intervals
        for (BgmInterval bi : newBgmIntervals) {
            addBgmInterval(bi);
            bi.insertToDatabase(mId, context);
        }

        // insert overlay track intervals
        for (VisualIntervalBase newOverlayTrackInterval : newOverlayTracksIntervals) {
            addOverlayTrackInterval(newOverlayTrackInterval);
            newOverlayTrackInterval.insertToDatabase(mId, context);
        }
    }

    /*
     * Replace main track interval.
     *
     * @param context Context of application.
     * @param interval Interval of effect to add to data container.
     * @param newInterval Interval of effect as source.
     */
    private void replaceMainTrackInterval(Context context, VisualIntervalBase interval,
            VisualIntervalBase newInterval) {
        // Updates the target's timing when its start or duration differs, and replaces its effects
        // when the duration changed, the number of effects differs, or a new effect's name is
        // missing among the old ones. Names are compared only for presence: old effects A and B
        // against new effects A and A have the same count, and each new name is found, so the
        // effects are kept. Children are then handled the same way in pairs by index, so the new
        // interval needs at least as many children.
        List<Effect<VisualEffectBundle>> effects = interval.effects();
        List<Effect<VisualEffectBundle>> newEffects = newInterval.effects();
        boolean needToUpdateEffect = false;

        // The effect might need to be updated because of duration changing.
        if (interval.getDuration() != newInterval.getDuration()) {
            needToUpdateEffect = true;
        }

        if (interval.getStartTime() != newInterval.getStartTime()
                || interval.getDuration() != newInterval.getDuration()) {
            updateInterval(context, interval, newInterval.getDuration(),
                    newInterval.getStartTime());
        }

        // Check the number of effects.
        if (!needToUpdateEffect) {
            if (effects.size() != newEffects.size()) {
                needToUpdateEffect = true;
            }
        }

        // Check the name of effects.
        if (!needToUpdateEffect) {
            for (Effect<VisualEffectBundle> newEffect : newEffects) {
                boolean exist = false;
                for (Effect<VisualEffectBundle> effect : effects) {
                    if (effect.effectType.getVisualEffectName().equals(
                            newEffect.effectType.getVisualEffectName())) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    needToUpdateEffect = true;
                    break;
                }
            }
        }

        if (needToUpdateEffect) {
            replaceEffect(context, interval, newEffects);
        }

        for (int i = 0; i < interval.childInterval().size(); i++) {
            VisualIntervalBase intervalChild = interval.childInterval().get(i);
            VisualIntervalBase newIntervalChild = newInterval.childInterval().get(i);
            replaceMainTrackInterval(context, intervalChild, newIntervalChild);
        }
    }

    /**
     * Deletes the rows of every overlay and BGM interval first, then empties both lists, leaving
     * replaceIntervals to fill them again.
     */
    private void deleteBgmAndOverlayIntervals(Context context) {
        // delete old overlay track / bgm intervals
        for (VisualIntervalBase overlayTrackInterval : mOverlayTrackIntervals) {
            overlayTrackInterval.deleteFromDatabase(mId, context);
        }

        for (BgmInterval bgmInterval : mBgmIntervals) {
            bgmInterval.deleteFromDatabase(mId, context);
        }

        // clear references
        mOverlayTrackIntervals.clear();
        mBgmIntervals.clear();
    }

    /**
     * Loop-music projects rebuild their named theme; custom-music projects get a theme built for
     * the insert index. A null result makes the insert and swap methods return without changes.
     */
    private IHighlightTheme getInsertableContentTheme(Context context, int insertIndex) {
        IHighlightTheme highlightTheme;
        if (isLoopMusicProject()) {
            highlightTheme = HighlightThemeSelector.createTheme(context, themeName(),
                    ProjectHelper.getCommonEffectName(this), ProjectHelper.getTextDecoration(this));
        // TODO: Review later to check if CustomMusic really needs this parameter.
        } else {
            highlightTheme = CustomMusicThemeBuilder.createInsertableTheme(context, this,
                    insertIndex);
        }

        return highlightTheme;
    }

    /**
     * Mirrors getInsertableContentTheme for removal; a null result means the interval at
     * removeIndex is not removed.
     */
    private IHighlightTheme getRemovableContentTheme(Context context, int removeIndex) {
        IHighlightTheme highlightTheme;
        if (isLoopMusicProject()) {
            highlightTheme = HighlightThemeSelector.createTheme(context, themeName(),
                    ProjectHelper.getCommonEffectName(this), ProjectHelper.getTextDecoration(this));
        // TODO: Review later to check if CustomMusic really needs this parameter.
        } else {
            highlightTheme =
                    CustomMusicThemeBuilder.createRemovableContentTheme(context, this, removeIndex);
        }

        return highlightTheme;
    }

    /**
     * Draws the interval's thumbnail into a small RGB_565 bitmap sized by orientation and lets
     * ColorPickerUtil choose a colour from it. Portrait uses 360 by 640, square 360 by 360, and
     * every other orientation 640 by 360. Only the first tone effect decides the drawing:
     * grayscale passes false, any other tone passes true. An interval without a tone effect draws
     * nothing before the pick.
     */
    public static int pickAccentColor(Context context, Orientation orientation,
            VisualIntervalBase interval) {

        int h, w;
        if (orientation == Orientation.PORTRAIT) {
            w = 360;
            h = 640;

        } else if (orientation == Orientation.SQUARE) {
            w = 360;
            h = 360;
        } else {
            w = 640;
            h = 360;
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        List<Effect<VisualEffectBundle>> effects = interval.effects();

        for (Effect<VisualEffectBundle> effect : effects) {
            if (!effect.effectType.isToneEffect()) {
                continue;
            }

            if (effect.effectType.isGrayScaleEffect()) {
                interval.drawThumbnail(context, canvas, false);
            } else {
                interval.drawThumbnail(context, canvas, true);
            }
            break;
        }

        int colorPick = ColorPickerUtil.colorPick(bitmap);

        return colorPick;
    }

    /**
     * Holder for the three deep-copied lists that one undoable removal needs.
     */
    private static class IntervalsSnapshot {
        public List<VisualIntervalBase> mainTracks;
        public List<BgmInterval> bgms;
        public List<VisualIntervalBase> overlayTracks;

        public IntervalsSnapshot(List<VisualIntervalBase> mainTracks, List<BgmInterval> bgms,
                List<VisualIntervalBase> overlayTracks) {
            this.mainTracks = mainTracks;
            this.bgms = bgms;
            this.overlayTracks = overlayTracks;
        }
    }

    /**
     * Background task that rebuilds the thumbnail from a main-track interval. sRunningTasks maps
     * each project id to its latest task, so starting a new task cancels the older one for that
     * project. Access to the map is synchronized.
     */
    private static class ThumbnailGeneratorTask extends AsyncTask<Void, Void, Void> {
        private static final WeakHashMap<Long, AsyncTask> sRunningTasks =
                new WeakHashMap<Long, AsyncTask>();

        private final Context mContext;

        private final long mProjectId;

        private final long mIntervalId;

        public ThumbnailGeneratorTask(Context context, long projectId, long intervalId) {
            mContext = context;
            mProjectId = projectId;
            mIntervalId = intervalId;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs before the background work starts, so the older task is cancelled
            // before this one begins.
            synchronized (sRunningTasks) {
                AsyncTask task = sRunningTasks.get(mProjectId);
                if (task != null) {
                    task.cancel(true);
                }

                sRunningTasks.put(mProjectId, this);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The project is read again from the database by id; an interval removed in the
            // meantime is not found and nothing is written. When creation fails an empty path is
            // stored, and updateThumbnail still deletes the previous file.
            EditableProject project = (EditableProject)
                    new EditableProjectDbReader().getProject(mProjectId, mContext, true);
            if (project != null) {
                int index = project.indexOfMainTrackInterval(mIntervalId);
                if (index < 0) {
                    return null;
                }

                VisualIntervalBase interval = project.mainTrackIntervals().get(index);

                String thumbnailPath = ThumbnailUtil.createThumbnail(mContext, interval);
                project.updateThumbnail(mContext, thumbnailPath != null ? thumbnailPath : "");
            }

            return null;
        }
    }

}
