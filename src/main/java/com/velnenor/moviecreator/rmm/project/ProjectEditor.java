/*
 * Applies user edits to one movie project, changing the in-memory WritableProject and its
 * ProjectProvider rows. Most public edits run inside a ProjectProviderClient transaction that is
 * marked successful only after the exported-file record is cleared, so early returns leave it
 * unmarked. Structural edits get an IHighlightTheme (HighlightThemeSelector for themed projects,
 * CustomMusicThemeBuilder otherwise), let it recompound the project, and merge the result back
 * through replaceIntervals. Single removals push an index and a deep-copied snapshot onto paired
 * stacks that undo pops together. Thumbnails are rebuilt by a background task that reloads the
 * project by id.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.velnenor.moviecreator.rmm.effects.ToneTransitionExtraConverter;
import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.highlight.EffectGenerator;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.TextRendererInfoGenerator;
import com.velnenor.moviecreator.rmm.highlight.impl.FaceMetaGetter;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.CustomMusicThemeBuilder;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.EffectBundleStrategySelector;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.KenBurnsEffectCreator;
import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetter;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.ExtraValues;
import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.rmm.util.IntervalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Bound to one WritableProject for its lifetime: edits mutate that object in place, so any other
 * holder of the same reference sees them at once, and the undo stacks below cover only removals
 * made through this editor instance.
 */
public class ProjectEditor implements IProjectEditor {

    /**
     * Written as the thumbnail path when createThumbnail returns null. Because it is neither null
     * nor empty, hasThumbnail still reports true afterwards, so later edits keep asking for a new
     * thumbnail, and the next updateThumbnail hands this value to FileUtil.deleteFile as the old
     * path.
     */
    private static final String FAILURE_GENERATE_THUMBNAIL = "FAILURE";
    /**
     * Length of the fade-in at the start and of the fade-out at the end of each child text
     * interval; with a 3000 ms parent the fade-out starts at 2800 ms, as computed in
     * addEffectsToChildInterval.
     */
    private static final int TEXT_FADE_DURATION_MS = 200;

    private WritableProject mProject;
    /**
     * Positions of removed main-track intervals, used as a stack through push and pop at the head.
     * Each entry pairs with the IntervalsSnapshot pushed onto mUndoStack in the same removal, so
     * the two lists grow and shrink together.
     */
    private LinkedList<Integer> mLastRemovedIntervalIndexes;
    /**
     * Deep-copied main, BGM and overlay intervals taken just before each undoable removal; the top
     * entry still contains the removed interval at the index held at the top of
     * mLastRemovedIntervalIndexes.
     */
    private LinkedList<IntervalsSnapshot> mUndoStack;

    /**
     * Starts with empty undo history; nothing here loads history from the database, so a new
     * editor on the same project cannot undo earlier removals.
     */
    public ProjectEditor(WritableProject project) {
        mProject = project;
        mLastRemovedIntervalIndexes = new LinkedList<Integer>();
        mUndoStack = new LinkedList<IntervalsSnapshot>();
    }

    public WritableProject getEditingProject() {
        return mProject;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.project.IProjectEditor#updateProjectTitle(android.content.Context, java.lang.String, java.lang.String)
     */
    @Override
    public void updateProjectTitle(Context context, String title, String subTitle) {
        // The in-memory title fields change before the row update, so if the update throws, memory
        // keeps the new values while the transaction ends without being marked successful.
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            mProject.mTitle = title;
            mProject.mSubTitle = subTitle;
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("subtitle", subTitle);
            // Targets the single project row by appending mId to the projects URI, so no selection
            // clause is needed.
            Uri uri = ContentUris.withAppendedId(ProjectProvider.URI_PROJECTS, mProject.mId);
            context.getContentResolver().update(uri, values, null, null);
            // The title belongs to the project, so the record of any earlier export is cleared
            // before the transaction is marked successful.
            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    @Override
    public void updateThumbnail(Context context, String thumbnailPath) {
        // Opens no transaction of its own. The previous path is read first so its file can be
        // deleted only after both the row and the in-memory field point at the new file.
        String oldThumbnailPath = mProject.mThumbnailPath;

        ContentValues values = new ContentValues();
        values.put("thumbnail_path", thumbnailPath);
        // Selects this project's row through the whereThisProject clause rather than through an
        // id-appended URI.
        context.getContentResolver().update(ProjectProvider.URI_PROJECTS, values,
                whereThisProject(), null);

        mProject.mThumbnailPath = thumbnailPath;
        FileUtil.deleteFile(oldThumbnailPath);
    }

    @Override
    public void updateOrientation(Context context, Orientation orientation) {
        // Orientation affects Ken Burns framing and text colour, so both are rebuilt in the same
        // transaction as the orientation column.
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            mProject.mOrientation = orientation;
            ContentValues values = new ContentValues();
            values.put("orientation", orientation.value());
            Uri uri = ContentUris.withAppendedId(ProjectProvider.URI_PROJECTS, mProject.mId);
            context.getContentResolver().update(uri, values, null, null);
            // Runs before the get(0) below, so an empty main track fails here with
            // IllegalStateException rather than with an index error.
            updateKenBurnsEffect(context);
            VisualIntervalBase firstInt = mProject.mMainTrackIntervals.get(0);
            // Text colour follows the first main interval; pickAccentColor sees the new
            // orientation because mOrientation was set above.
            updatePickedColorForTextIntervals(context, firstInt.pickAccentColor(context, mProject.mOrientation));
            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /**
     * Rebuilds the Ken Burns effect of each photo interval on the main track, in memory and in the
     * effect table; other interval kinds are left alone.
     */
    private void updateKenBurnsEffect(Context context) {
        List<VisualIntervalBase> intervals = mProject.mainTrackIntervals();
        if (intervals.size() == 0) {
            throw new IllegalStateException("The number of intervals is 0.");
        }
        for (VisualIntervalBase interval : intervals) {
            if (interval instanceof PhotoInterval) {
                long intervalId = interval.id();
                // Old KEN_BURNS rows are deleted first so the photo ends up with only the newly
                // created one in the table; if createKenBurnsEffect returns null the photo is left
                // with no KEN_BURNS row.
                deleteEffectKenBurnsInterval(context, intervalId);
                Effect<ResolvableVisualEffectBundle> kenBurnsEffect = createKenBurnsEffect(context,
                        (PhotoInterval) interval, mProject.orientation(), false);
                insertEffect(context, interval, kenBurnsEffect);
            }
        }
    }

    /**
     * Adds the effect to the interval through addVisualEffect and persists the Effect that call
     * returns, under the interval's URI. A null input effect or a null return from addVisualEffect
     * skips the database write.
     */
    private void insertEffect(Context context, VisualIntervalBase interval,
            Effect<ResolvableVisualEffectBundle> effect) {
        if (effect != null) {
            effect =
                    interval.addVisualEffect(effect.effectType, effect.startTimeMs,
                            effect.durationMs);
            if (effect != null) {
                effect.insertToDatabase(context.getContentResolver(),
                        ContentUris.withAppendedId(
                                ProjectProvider.getIntervalUri(mProject.mId), interval.id()));
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.project.IProjectEditor#updateTextInterval(android.content.Context, com.velnenor.moviecreator.rmm.project.TextInterval, java.lang.String)
     */
    @Override
    public int updateTextInterval(Context context, TextInterval textInterval, String text) {
        // Returns the number of interval rows updated; the in-memory text and the layout change
        // only when that count is above zero.
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        int count = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("text", text);
            count = updateInterval(context, textInterval.id(), values);
            if (count > 0) {
                // update the instance variable if succeeded update database.
                textInterval.setText(text);
                // Only INSERT text can trigger thumbnail regeneration; the other listed types are
                // just laid out again, and unlisted types keep their old layout.
                switch (textInterval.mRenderInfo.getTextType().getType()) {
                    case INSERT:
                        OverlayIntervalLayouter.setupInsertText(textInterval, mProject.orientation());
                        // The thumbnail shows the first main interval, so it is regenerated only
                        // when the edited text is one of that interval's children.
                        for (VisualIntervalBase i : mProject.mMainTrackIntervals.get(0).childInterval()) {
                            if (i.equals(textInterval) && hasThumbnail()) {
                                regenerateThumbnail(context, /* index= */0);
                            }
                        }
                        break;
                    // Fall Through
                    case OVERLAY:
                    case SECTION:
                    case POSTED_BY_MESSAGE:
                    case POSTED_BY:
                    case REPLY_MESSAGE:
                        OverlayIntervalLayouter.setupInsertText(textInterval, mProject.orientation());
                        break;
                    default:
                        /* do nothing */
                        break;
                }
            }
            // Runs even when no row was updated, so the exported-file record is cleared whenever
            // the transaction commits.
            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
        return count;
    }

    @Override
    public void updateFocus(Context context, PhotoInterval photo, VisualInputSource.Focus focus) {
        // Focus changes the Ken Burns framing of the photo, so the interval row, its KEN_BURNS
        // effect and, for the first interval, the text accent colour are updated in one
        // transaction.
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            photo.changeFocus(focus);
            // If no interval row is updated, the method returns before marking the transaction
            // successful; the in-memory focus set by changeFocus above stays changed.
            if (updateInterval(context, photo.id(), photo.createContentValues()) <= 0) {
                return;
            }

            long intervalId = photo.id();
            deleteEffectKenBurnsInterval(context, intervalId);

            // findFaces is false: the focus just set on the photo drives the framing.
            Effect<ResolvableVisualEffectBundle> kenBurnsEffect = createKenBurnsEffect(context,
                    photo, mProject.orientation(), false);
            insertEffect(context, photo, kenBurnsEffect);

            // Only the first main interval sets the accent colour of text intervals, so other
            // photos skip the recolour.
            if (mProject.mMainTrackIntervals.indexOf(photo) == 0) {
                updatePickedColorForTextIntervals(context,
                        photo.pickAccentColor(context, mProject.mOrientation));
            }
            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.project.IProjectEditor#updateVideoEditInfo(android.content.Context, com.velnenor.moviecreator.rmm.project.VideoInterval, com.velnenor.moviecreator.rmm.inputsource.VisualInputSource.Focus, int, boolean)
     */
    @Override
    public void updateVideoEditInfo(Context context, VideoInterval video, VisualInputSource.Focus focus,
            int cutStartMs, boolean audio) {
        // A null focus and a negative cutStartMs both mean keep the current value; for example
        // cutStartMs -1 leaves the cut unchanged, while 0 sets it to 0 if it differs.
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            if (focus != null) {
                video.changeFocus(focus);
            }
            if (cutStartMs >= 0 && video.cutStartMs() != cutStartMs) {
                video.changeCutStartMs(cutStartMs);
            }
            // Sound state is applied on every call, since a boolean has no keep-current value.
            video.changeSoundEnable(audio);
            if (updateInterval(context, video.id(), video.createContentValues()) <= 0) {
                return;
            }

            // For the first interval the accent colour and the thumbnail are refreshed together,
            // and both are skipped when the project has no thumbnail.
            if (mProject.mMainTrackIntervals.indexOf(video) == 0 && hasThumbnail()) {
                updatePickedColorForTextIntervals(context,
                        video.pickAccentColor(context, mProject.mOrientation));
                regenerateThumbnail(context, /* index= */0);
            }
            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    @Override
    public int updateBgmInterval(Context context, String bgmUri, int cutStartMs) {
        // Replaces the first BGM interval with one playing bgmUri from cutStartMs and drops any
        // others, returning the rows updated, or -1 when the project has no BGM interval.
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        int result = -1;
        try {
            if (mProject.mBgmIntervals.size() >= 1) {
                BgmInterval bgm = mProject.mBgmIntervals.get(0);
                // The replacement keeps the row id but starts at 0 ms and spans the whole project,
                // so its duration is recomputed from the project rather than copied from the old
                // interval.
                bgm = new BgmInterval(bgm.id(), (int) ProjectHelper.getDurationMs(mProject),
                        /* startTimeMs= */0, cutStartMs, bgmUri, "", 0L);
                // Fills the hash and size that are read back below for the data_hash and data_size
                // columns.
                IntervalValidator.addContentHashAndSize(context, bgm);
                mProject.mBgmIntervals.set(0, bgm);
                ContentValues values = new ContentValues();
                values.put("uri", bgm.getUri());
                values.put("start_time", bgm.getStartTimeMs());
                values.put("cut_start", bgm.getCutStartMs());
                values.put("duration", bgm.getDurationMs());
                values.put("data_hash", bgm.getHash());
                values.put("data_size", bgm.getSize());
                result = updateInterval(context, bgm.id(), values);
                // Walks down from the end so removing by index never shifts an entry still to be
                // visited; with three BGM intervals, indexes 2 then 1 are removed and only index 0
                // remains.
                for (int i = mProject.mBgmIntervals.size() - 1; i > 0; i--) {
                    BgmInterval b = mProject.mBgmIntervals.remove(i);
                    b.deleteFromDatabase(mProject.mId, context);
                }
                // A themed project whose music is replaced gets an empty theme name, so
                // isLoopMusicProject returns false for it afterwards and later edits build their
                // theme with CustomMusicThemeBuilder.
                if (isLoopMusicProject()) {
                    mProject.mThemeName = "";
                    ContentValues projectTableValues = new ContentValues();
                    projectTableValues.put("theme_name", mProject.mThemeName);
                    context.getContentResolver().update(ProjectProvider.URI_PROJECTS,
                            projectTableValues, whereThisProject(), null);
                }
            }
            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
            // Returning from inside try still runs the finally block, which ends the transaction
            // and closes the client.
            return result;
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.project.IProjectEditor#updateBgmIntervalToPreset(android.content.Context)
     */
    @Override
    public void updateBgmIntervalToPreset(Context context) {
        // Points each BGM interval at a bundled asset with the same file name, keeping its id and
        // timing and refreshing hash and size for the new source.
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            for (int i = 0; i < mProject.mBgmIntervals.size(); i++) {
                BgmInterval bgm = mProject.mBgmIntervals.get(i);
                String assetBgmUri = getNewBgmUri(bgm.getUri());
                bgm = new BgmInterval(bgm.id(), bgm.getDurationMs(),
                        bgm.getStartTimeMs(), bgm.getCutStartMs(), assetBgmUri, "", 0L);
                IntervalValidator.addContentHashAndSize(context, bgm);
                mProject.mBgmIntervals.set(i, bgm);
                ContentValues values = new ContentValues();
                values.put("uri", bgm.getUri());
                values.put("start_time", bgm.getStartTimeMs());
                values.put("cut_start", bgm.getCutStartMs());
                values.put("duration", bgm.getDurationMs());
                values.put("data_hash", bgm.getHash());
                values.put("data_size", bgm.getSize());
                updateInterval(context, bgm.id(), values);
            }
            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /**
     * Keeps only the last path segment of the old URI and places it under the asset root; a URI
     * ending in /music/song.mp3 becomes the asset root followed by song.mp3.
     */
    private String getNewBgmUri(String oldBgmUri) {
        String fileName = Uri.parse(oldBgmUri).getLastPathSegment();
        String converted = "file:///android_asset/" + fileName;
        Dog.v(" PRJ", DogFood.arg("oldBgmUri", oldBgmUri).res(converted));
        return converted;
    }

    /**
     * Recompounds the project with the named theme while keeping the current accent colour, effect
     * and decoration, and passes false so no thumbnail is requested.
     */
    public void changeTheme(Context context, String themeName) {
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            recreateProject(context, themeName, ProjectHelper.getAccentColor(mProject), false);
            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /**
     * Builds a theme carrying newDecorationType, from the theme name for themed projects or from
     * the project itself otherwise, and recompounds with the current accent colour.
     */
    public void changeDecoration(Context context, DecorationType newDecorationType) {
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            IHighlightTheme theme;

            if (isLoopMusicProject()) {
                theme = HighlightThemeSelector.createTheme(
                        context,
                        mProject.themeName(),
                        ProjectHelper.getCommonEffectName(mProject),
                        newDecorationType);
            } else {
                theme = CustomMusicThemeBuilder.createTheme(mProject, newDecorationType);
            }
            // A null theme ends the method before the transaction is marked successful, so nothing
            // is recompounded.
            if (theme == null) {
                return;
            }

            recreateProject(context, theme, ProjectHelper.getAccentColor(mProject), false);
            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.project.IProjectEditor#changeIntervalOrder(android.content.Context, long[])
     */
    @Override
    public void changeIntervalOrder(Context context, long[] newOrder) {
        // Reorders the main track to match newOrder, a list of interval ids, and lets the theme
        // recompute timing and effects for the new order; on a recompound failure the previous
        // order is put back in memory.
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            IHighlightTheme theme;

            // The theme is built from the current settings before reordering; only the interval
            // order changes.
            if (isLoopMusicProject()) {
                theme = HighlightThemeSelector.createTheme(
                        context,
                        mProject.mThemeName,
                        ProjectHelper.getCommonEffectName(mProject),
                        ProjectHelper.getTextDecoration(mProject));
            } else {
                theme = CustomMusicThemeBuilder.createTheme(mProject);
            }
            if (theme == null) {
                return;
            }

            // newOrder[0] is the id that will come first; it must exist on the main track, and an
            // empty array throws here.
            int nearbyIndex = indexOfMainTrackInterval(newOrder[0]);
            if (nearbyIndex < 0) {
                Dog.e(" PRJ", DogFood.msg("newOrder index is illegal"));
                return;
            }

            VisualIntervalBase intervalOfFirstInNewList = mProject.mMainTrackIntervals.get(nearbyIndex);
            // The accent colour comes from the interval about to become first, so text intervals
            // match the new opening clip.
            int newAccentColor = intervalOfFirstInNewList.pickAccentColor(context, mProject.mOrientation);

            // Maps each current id to its interval so newOrder resolves in one pass; current ids
            // [5, 8, 9] with newOrder [9, 5, 8] give intervals 9, 5 and 8 in that order.
            LongSparseArray<VisualIntervalBase> originIntervalList = new LongSparseArray<>();
            List<VisualIntervalBase> reorderedIntervalList = new ArrayList<>();

            for (VisualIntervalBase interval : mProject.mainTrackIntervals()) {
                originIntervalList.put(interval.id(), interval);
            }

            for (long id : newOrder) {
                reorderedIntervalList.add(originIntervalList.get(id));
            }

            // Copy of the current order, restored in memory if recompounding fails or returns a
            // different number of intervals.
            ArrayList<VisualIntervalBase> intervalsCopy =
                    new ArrayList<>(mProject.mainTrackIntervals());
            // The reordered list is installed before recompound because the theme reads the order
            // from mProject.
            mProject.replaceMainTrackIntervals(reorderedIntervalList);
            WritableProject newProject = theme.recompound(context, mProject, newAccentColor);
            if (newProject == null) {
                Dog.e(" PRJ", DogFood.msg("Failed to compound the project"));
                mProject.replaceMainTrackIntervals(intervalsCopy);
                return;
            } else if (newProject.mMainTrackIntervals.size() != mProject.mMainTrackIntervals.size()) {
                Dog.e(" PRJ", DogFood.msg("Interval size is different with previous one"));
                mProject.replaceMainTrackIntervals(intervalsCopy);
                return;
            }

            // Merges the recompounded timings and effects into the reordered live intervals and
            // rewrites the BGM and overlay rows.
            replaceIntervals(context, newProject.mMainTrackIntervals, newProject.mBgmIntervals,
                    newProject.mOverlayTrackIntervals, /* updateDb= */true);
            // The first clip may have changed, so the thumbnail is regenerated whenever one
            // exists.
            if (hasThumbnail()) {
                regenerateThumbnail(context, /* index= */0);
            }

            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.project.IProjectEditor#swapToPhotoInterval(android.content.Context, android.net.Uri, int, java.lang.String, java.lang.String)
     */
    @Override
    public void swapToPhotoInterval(Context context, Uri photoUri, int index, String original, String originalExtra) {
        // Replaces the main-track interval at index with a photo from photoUri, keeping the
        // theme's recomputed layout for the rest of the project and recording original and
        // originalExtra on the new interval.
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            // A null theme returns before the transaction is marked successful, leaving the
            // project unchanged.
            IHighlightTheme theme = getInsertableContentTheme(context, index);
            if (theme == null) {
                return;
            }

            WritableProject newProject = theme.swapPhotoContent(context, mProject, photoUri, index);
            if (newProject == null) {
                Dog.e(" PRJ", DogFood.msg("Failed to compound the project"));
                return;
            }

            // The interval built by the theme is taken over as-is into the live project.
            VisualIntervalBase newInterval = newProject.mMainTrackIntervals.get(index);
            IntervalValidator.addContentHashAndSize(context, newInterval);
            // The old row is deleted before the list changes, while index still points at the old
            // interval.
            mProject.mMainTrackIntervals.get(index).deleteFromDatabase(mProject.mId, context);
            mProject.mMainTrackIntervals.remove(index);
            mProject.mMainTrackIntervals.add(index, newInterval);
            // Source fields are set before insertToDatabase so they are already on the interval
            // when its row is written.
            if (newInterval instanceof ContentInterval) {
                ((ContentInterval) newInterval).source = original;
                ((ContentInterval) newInterval).sourceExtra = originalExtra;
            }

            newInterval.insertToDatabase(mProject.mId, context);

            // At index the live list now holds the very object from newProject, so
            // replaceMainTrackInterval finds no timing or effect difference there and only the
            // other intervals, BGM and overlays are rewritten.
            replaceIntervals(context, newProject.mMainTrackIntervals, newProject.mBgmIntervals,
                    newProject.mOverlayTrackIntervals, /* updatDb= */true);

            // Only a swap at index 0 changes the first clip, so other indexes leave the thumbnail
            // alone.
            if (index == 0 && hasThumbnail()) {
                regenerateThumbnail(context, /* index= */0);
            }

            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.project.IProjectEditor#swapToVideoInterval(android.content.Context, android.net.Uri, int)
     */
    @Override
    public void swapToVideoInterval(Context context, Uri videoUri, int index) {
        // Same flow as swapToPhotoInterval for a video from videoUri, without recording a source.
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            IHighlightTheme theme = getInsertableContentTheme(context, index);
            if (theme == null) {
                return;
            }

            WritableProject newProject = theme.swapVideoContent(context, mProject, videoUri, index);
            if (newProject == null) {
                Dog.e(" PRJ", DogFood.msg("Failed to compound the project"));
                return;
            }

            VisualIntervalBase newInterval = newProject.mMainTrackIntervals.get(index);
            IntervalValidator.addContentHashAndSize(context, newInterval);
            mProject.mMainTrackIntervals.get(index).deleteFromDatabase(mProject.mId, context);
            mProject.mMainTrackIntervals.remove(index);
            mProject.mMainTrackIntervals.add(index, newInterval);

            newInterval.insertToDatabase(mProject.mId, context);

            replaceIntervals(context, newProject.mMainTrackIntervals, newProject.mBgmIntervals,
                    newProject.mOverlayTrackIntervals, /* updatDb= */true);

            if (index == 0 && hasThumbnail()) {
                regenerateThumbnail(context, /* index= */0);
            }

            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.project.IProjectEditor#updateInterval(android.content.Context, com.velnenor.moviecreator.rmm.project.VisualIntervalBase, com.velnenor.moviecreator.rmm.project.PhotoInterval)
     */
    @Override
    public int updateInterval(Context context, VisualIntervalBase target, PhotoInterval newInterval) {
        // Swaps target for a photo interval prepared by the caller, returning 1 when the new row
        // is inserted and 0 otherwise; unlike swapToPhotoInterval, no theme recomputes the rest of
        // the project.
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        int result = 0;
        try {
            IntervalValidator.addContentHashAndSize(context, newInterval);
            result = swapInterval(context, target, newInterval);
            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.project.IProjectEditor#updateInterval(android.content.Context, com.velnenor.moviecreator.rmm.project.VisualIntervalBase, com.velnenor.moviecreator.rmm.project.VideoInterval)
     */
    @Override
    public int updateInterval(Context context, VisualIntervalBase target, VideoInterval newInterval) {
        // Video counterpart of the photo overload, with the same return values and the same
        // single-interval scope.
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        int result = 0;
        try {
            IntervalValidator.addContentHashAndSize(context, newInterval);
            result = swapInterval(context, target, newInterval);
            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
        return result;
    }

    /**
     * Inserts the new row first and touches the old interval only if that insert returns a
     * positive row id, so a failed insert leaves both the database and the list as they were. The
     * new interval takes the old one's position.
     */
    private int swapInterval(Context context, VisualIntervalBase oldInterval, VisualIntervalBase newInterval) {
        // insert the new interval to database
        if (newInterval.insertToDatabase(mProject.mId, context) > 0L) {

            // delete old interval from database
            oldInterval.deleteFromDatabase(mProject.mId, context);

            // update items list
            int oldIntervalIndex = mProject.mMainTrackIntervals.indexOf(oldInterval);
            mProject.mMainTrackIntervals.remove(oldIntervalIndex);
            mProject.mMainTrackIntervals.add(oldIntervalIndex, newInterval);
            return 1;
        }
        return 0;
    }

    /**
     * Switches each interval in intervalList to the tone and vignette of newEffect, in memory
     * only; updateEffects persists the result. One tone bundle and at most one vignette bundle are
     * created and shared by all intervals.
     */
    public static void changeEffects(List<VisualIntervalBase> intervalList, EffectType newEffect) {
        // The strategy supplies the tone effect and an optional vignette; a null vignettingEffect
        // means the new look has no vignette.
        EffectBundleStrategySelector.EffectStrategy strategy =
                EffectBundleStrategySelector.selectFor(newEffect.getValue());

        ResolvableVisualEffectBundle newToneEffectBundle =
                new ResolvableVisualEffectBundle(strategy.toneEffect.createEffectBundle(null));
        ResolvableVisualEffectBundle newVignetteEffectBundle = null;
        if (strategy.vignettingEffect != null) {
            newVignetteEffectBundle =
                    new ResolvableVisualEffectBundle(strategy.vignettingEffect.createEffectBundle(null));
        }

        // Set for each interval and cleared when that interval already has a vignette. A vignette
        // is therefore added below only to intervals that do not have one yet.
        for (VisualIntervalBase interval : intervalList) {
            boolean vignetteEffectSelected = true;
            List<Effect<ResolvableVisualEffectBundle>> effectsList = interval.effects();

            ResolvableVisualEffectBundle preEffect = null;
            // The interval's current tone name is kept so tone transitions that start or end at it
            // can be redirected to the new tone; with no tone effect the name stays empty.
            Effect<ResolvableVisualEffectBundle> toneEffect = ProjectHelper.getToneEffect(interval);
            String toneName = "";
            if (toneEffect != null) {
                preEffect = toneEffect.effectType;
                toneName = preEffect.getVisualEffect().getFragmentEffectorName();
            }

            // Iterates a copy because the loop adds to and removes from effectsList itself.
            List<Effect<ResolvableVisualEffectBundle>> cloneEffectsList =
                    new ArrayList<Effect<ResolvableVisualEffectBundle>>(effectsList);
            for (Effect<ResolvableVisualEffectBundle> effect : cloneEffectsList) {
                // Tone effects are switched in place by replacing their bundle, so start time and
                // duration are kept.
                if (effect.effectType.isToneEffect()) {
                    effect.effectType = newToneEffectBundle;
                } else if (effect.effectType.isVignetteEffect()) {
                    if (vignetteEffectSelected) {
                        vignetteEffectSelected = false;
                    }
                    if (newVignetteEffectBundle != null) {
                        effect.effectType = newVignetteEffectBundle;
                    } else {
                        effectsList.remove(effect);
                    }
                } else if (effect.effectType.isToneTransitionEffect()) {
                    // Tone transitions are rebuilt from their from/to extras, with the endpoint
                    // that matched the old tone renamed to the new tone. With old tone A, new tone
                    // C and a transition from A to B, the result runs from C to B; from is checked
                    // first, so only one endpoint is renamed.
                    ExtraValues.Reader reader =
                            ExtraValues.Reader.fromString(effect.effectType.getExtra());
                    String from = ToneTransitionExtraConverter.getValue(reader, "from");
                    String to = ToneTransitionExtraConverter.getValue(reader, "to");
                    String newName = newToneEffectBundle.getVisualEffect().getFragmentEffectorName();

                    if (toneName.equals(from)) {
                        from = newName;
                    } else if (toneName.equals(to)) {
                        to = newName;
                    }

                    // The rebuilt transition is inserted at the old one's position before the old
                    // one is removed, so effect order is kept.
                    effectsList.add(effectsList.indexOf(effect), new Effect<ResolvableVisualEffectBundle>(
                            effect.startTimeMs, effect.durationMs,
                            new ResolvableVisualEffectBundle(
                                    VisualEffectBundle.Factory.createToneTransitionEffect(from, to))));
                    effectsList.remove(effect);
                }
            }

            interval.removeAllEffect();

            for (Effect<ResolvableVisualEffectBundle> effect : effectsList) {
                interval.addEffect(effect);
            }

            // Intervals that had no vignette receive the new one across their whole duration, from
            // 0 to mDurationMs.
            if (vignetteEffectSelected && newVignetteEffectBundle != null) {
                Effect<ResolvableVisualEffectBundle> effectOrigin =
                        new Effect<ResolvableVisualEffectBundle>(0, interval.mDurationMs, newVignetteEffectBundle);
                interval.addVisualEffect(effectOrigin.effectType, effectOrigin.startTimeMs, effectOrigin.durationMs);
            }

        }
    }

    @Override
    public void updateEffects(Context context, List<VisualIntervalBase> intervalList,
            EffectType newEffect) {
        // Applies newEffect through changeEffects and then rewrites each interval's effect rows by
        // deleting and reinserting them, inside one transaction.
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            changeEffects(intervalList, newEffect);

            for (VisualIntervalBase interval : intervalList) {
                interval.deleteEffectsFromDatabase(context, mProject.mId);
                interval.insertEffectsToDatabase(context, mProject.mId);
            }

            // Regenerate color of header text
            VisualIntervalBase firstInt = mProject.mMainTrackIntervals.get(0);
            // The first interval's effects may have changed, so the accent colour of text
            // intervals and the thumbnail are recomputed from it.
            updatePickedColorForTextIntervals(context, firstInt.pickAccentColor(context, mProject.mOrientation));
            if (hasThumbnail()) {
                regenerateThumbnail(context, 0);
            }

            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }

    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.project.IProjectEditor#removeMainTrackInterval(android.content.Context,
     * long)
     */
    @Override
    public int removeMainTrackInterval(Context context, long id) {
        // Removes the interval with the given id, recording undo state, then recompounds the rest;
        // returns the index it held, or 0 when nothing is recompounded because the project was
        // deleted or no theme was available.
        int index = indexOfMainTrackInterval(id);
        // Removal and recompounding run in two separate transactions; the removal's transaction
        // has already ended successfully before recompounding starts.
        IHighlightTheme theme = removeMainTrackIntervalWithoutRecreation(context, id, true);
        if (theme == null) {
            return 0;
        }

        // Removing the first clip changes what the thumbnail shows and which interval sets the
        // accent colour.
        boolean needThumbnail = (index == 0);
        recreateProject(context, theme, needThumbnail);

        return index;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.project.IProjectEditor#removeMainTrackIntervals(android.content.Context,
     * java.util.List)
     */
    @Override
    public void removeMainTrackIntervals(Context context, List<Integer> indexes) {

        // Validate parameters
        for (Integer index : indexes) {
            // Every index is checked before anything is removed, so one bad index throws with the
            // project untouched.
            if (index < 0 || index >= mProject.mMainTrackIntervals.size()) {
                throw new IllegalArgumentException();
            }
        }

        // Sorts the caller's list in place; ascending order lets the loops below remove from the
        // end.
        Collections.sort(indexes);

        // Removing all intervals deletes the project instead of recompounding it; this path
        // records no undo state.
        if (indexes.size() == mProject.mMainTrackIntervals.size()) {
            // All the clips are removed, so we can delete a project
            // Remove every clip from end to beginning
            for (int i = indexes.size() - 1; i >= 0; i--) {
                // index is unboxed to int, so remove(int) removes by position, not by object
                // equality.
                int index = indexes.get(i);
                mProject.mMainTrackIntervals.remove(index);
            }
            mProject.deleteFromDatabase(context);
            return;
        }

        // The theme is requested with the indexes while all intervals are still present; a null
        // theme returns with nothing removed.
        IHighlightTheme theme = getRemovableContentTheme(context, indexes);
        if (theme == null) {
            return;
        }

        // Remove every clip from end to beginning
        for (int i = indexes.size() - 1; i >= 0; i--) {
            // Removing from the highest index down keeps the remaining indexes valid: for [0, 3,
            // 5] the intervals at 5, 3 and 0 go in that order, whereas removing 0 first would
            // shift 3 to 2. This multi-removal records no undo state.
            int index = indexes.get(i);
            mProject.mMainTrackIntervals
                    .remove(index)
                    .deleteFromDatabase(mProject.mId, context);
        }

        // contains(0) autoboxes 0 to Integer, so it matches the element value 0, that is whether
        // the first clip was among those removed.
        boolean isFirstIntervalRemoved = indexes.contains(0);
        recreateProject(context, theme, isFirstIntervalRemoved);
    }

    /**
     * Removes the main track's {@link VisualIntervalBase}, except project re-creating.
     * The project is re-created in {@link #recreateProject(Context, IHighlightTheme, int, boolean)}
     *
     * @param context
     * @param id The ID of the target interval to remove.
     * @param needUndo Whether to save the state for undo.
     * @return The theme instance used for removing.
     */
    private IHighlightTheme removeMainTrackIntervalWithoutRecreation(Context context, long id, boolean needUndo) {

        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            int index = indexOfMainTrackInterval(id);
            // An id not on the main track gives index -1 and throws IllegalArgumentException.
            if (index < 0 || index >= mProject.mMainTrackIntervals.size()) {
                throw new IllegalArgumentException();
            }

            // Removing the only interval deletes the whole project and returns null, which callers
            // read as nothing to recompound.
            if (mProject.mMainTrackIntervals.size() <= 1) {
                // Remove the project.
                mProject.mMainTrackIntervals.remove(index);
                mProject.deleteFromDatabase(context);
                ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
                client.getProjectProvider().setTransactionSuccessful();
                return null;
            }

            // A null theme leaves the interval in place, though the transaction is still marked
            // successful.
            IHighlightTheme theme = getRemovableContentTheme(context, index);
            if (theme != null) {
                // Undo state is pushed before the removal so the snapshot still contains the
                // interval; index and snapshot are pushed here together and popped together by
                // undoRemoveMainTrackInterval.
                if (needUndo) {
                    mLastRemovedIntervalIndexes.push(index);
                    IntervalsSnapshot snapshot = getIntervalsSnapshot();
                    mUndoStack.push(snapshot);
                }
                // remove returns the removed interval, whose rows are then deleted.
                mProject.mMainTrackIntervals.remove(index).deleteFromDatabase(mProject.mId, context);
            }

            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
            return theme;
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /**
     * Wraps the recompound in its own transaction and picks the accent colour: when the first
     * interval was removed the new first interval supplies it, otherwise the project's current
     * accent colour is kept.
     */
    private void recreateProject(Context context, IHighlightTheme theme, boolean isFirstIntervalRemoved) {
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            int accentColor = isFirstIntervalRemoved
                    ? mProject.mMainTrackIntervals.get(0).pickAccentColor(context, mProject.mOrientation)
                    : ProjectHelper.getAccentColor(mProject);
            recreateProject(context, theme, accentColor, isFirstIntervalRemoved);
            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /**
     * Linear search by id; returns the first position whose id matches, or -1.
     */
    @Override
    public int indexOfMainTrackInterval(long id) {
        List<VisualIntervalBase> intervals = mProject.mMainTrackIntervals;
        for (int i = 0, size = intervals.size(); i < size; i++) {
            if (intervals.get(i).id() == id) {
                return i;
            }
        }
        return -1;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.project.IProjectEditor#undoRemoveMainTrackInterval
     * (android.content.Context)
     */
    @Override
    public void undoRemoveMainTrackInterval(Context context) {
        // Restores the most recently removed main interval at its old position and resets all
        // intervals to the snapshot taken just before that removal.
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            // Check that we have removed an interval before.
            if (mLastRemovedIntervalIndexes.size() == 0) {
                Dog.w(" PRJ", DogFood.msg("No info has been saved. Can't execute undo."));
                return;
            }

            int oldIntervalIndex = mLastRemovedIntervalIndexes.pop();
            boolean firstIntervalRemoved = (oldIntervalIndex == 0);
            IntervalsSnapshot currentIntervals = mUndoStack.pop();

            // The snapshot was taken before removal, so it holds the deep copy of the removed
            // interval at the same index; for five clips with index 2 removed, the snapshot has
            // five entries and the live list grows from four back to five.
            VisualIntervalBase oldInterval = currentIntervals.mainTracks
                    .get(oldIntervalIndex);
            mProject.mMainTrackIntervals.add(oldIntervalIndex, oldInterval);

            // insert the restored interval to database
            oldInterval.insertToDatabase(mProject.mId, context);

            // With the restored interval added, the live list and snapshot have equal length, so
            // replaceIntervals pairs them index by index and puts back the earlier timings,
            // effects, BGM and overlay intervals.
            replaceIntervals(context, currentIntervals.mainTracks, currentIntervals.bgms,
                    currentIntervals.overlayTracks, /* updateDb= */true);

            // Text layout is redone for the restored list under the current orientation.
            IntervalUtil.setUpText(context, mProject.mMainTrackIntervals, mProject.orientation());
            if (firstIntervalRemoved && hasThumbnail()) {
                regenerateThumbnail(context, /* index= */0);
            }

            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    @Override
    public int getLastRemovedIntervalIndex() {
        // Returns the index the next undo would restore, or -1 when there is nothing to undo.
        if (mLastRemovedIntervalIndexes.isEmpty()) {
            return -1;
        } else {
            return mLastRemovedIntervalIndexes.peek();
        }

    }

    @Override
    public boolean canInsert() {
        // Insertion is allowed while the main track has fewer than 40 intervals: 39 allows one
        // more, 40 refuses.
        List<VisualIntervalBase> intervals = mProject.mainTrackIntervals();
        return intervals.size() < 40;
    }

    /**
     * Inserts a video at insertIndex and lets the theme retime the rest of the project; a full
     * main track throws IllegalStateException inside the transaction.
     */
    @Override
    public void insertVideoContent(Context context, Uri videoUri, int insertIndex) {

        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            if (!canInsert()) {
                throw new IllegalStateException("Can't insert for this project.");
            }

            IHighlightTheme theme = getInsertableContentTheme(context, insertIndex);
            if (theme == null) {
                return;
            }

            WritableProject newProject =
                    theme.insertVideoContent(context, mProject, videoUri, insertIndex);

            if (newProject == null) {
                Dog.e(" PRJ", DogFood.msg("Failed to compound the project"));
                return;
            }

            // The theme must return exactly one more main interval than the live project has;
            // otherwise nothing is changed.
            if (mProject.mMainTrackIntervals.size() + 1 != newProject.mMainTrackIntervals.size()) {
                Dog.e(" PRJ", DogFood.msg("Failed to insert the interval into the project"));
                return;
            }

            // The theme's new interval at insertIndex is taken over into the live project.
            VisualIntervalBase interval = newProject.mMainTrackIntervals.get(insertIndex);
            IntervalValidator.addContentHashAndSize(context, interval);

            // Without a theme (custom music), the inserted video is muted.
            if (TextUtils.isEmpty(newProject.themeName()) && interval instanceof VideoInterval) {
                ((VideoInterval) interval).changeSoundEnable(false);
            }

            // Adding it before replaceIntervals makes the live list the same length as
            // newProject's, so each index pairs with its counterpart.
            mProject.mMainTrackIntervals.add(insertIndex, interval);

            // The new interval gets its row before the other intervals' rows are rewritten.
            interval.insertToDatabase(mProject.mId, context);

            replaceIntervals(context, newProject.mMainTrackIntervals, newProject.mBgmIntervals,
                    newProject.mOverlayTrackIntervals, /* updateDb= */true);

            if (insertIndex == 0 && hasThumbnail()) {
                regenerateThumbnail(context, /* index= */0);
            }

            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /**
     * Photo counterpart of insertVideoContent that also records original and originalExtra on the
     * new interval before its row is written.
     */
    @Override
    public void insertPhotoContent(Context context, Uri photoUri, int insertIndex, String original, String originalExtra) {

        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            if (!canInsert()) {
                throw new IllegalStateException("Can't insert for this project.");
            }

            IHighlightTheme theme = getInsertableContentTheme(context, insertIndex);
            if (theme == null) {
                return;
            }

            WritableProject newProject =
                    theme.insertPhotoContent(context, mProject, photoUri, insertIndex);

            if (newProject == null) {
                Dog.e(" PRJ", DogFood.msg("Failed to compound the project"));
                return;
            }

            if (mProject.mMainTrackIntervals.size() + 1 != newProject.mMainTrackIntervals.size()) {
                Dog.e(" PRJ", DogFood.msg("Failed to insert the interval into the project"));
                return;
            }

            VisualIntervalBase interval = newProject.mMainTrackIntervals.get(insertIndex);
            IntervalValidator.addContentHashAndSize(context, interval);

            if (interval instanceof ContentInterval) {
                ((ContentInterval) interval).source = original;
                ((ContentInterval) interval).sourceExtra = originalExtra;
            }

            mProject.mMainTrackIntervals.add(insertIndex, interval);

            interval.insertToDatabase(mProject.mId, context);

            replaceIntervals(context, newProject.mMainTrackIntervals, newProject.mBgmIntervals,
                    newProject.mOverlayTrackIntervals, /* updateDb= */true);

            if (insertIndex == 0 && hasThumbnail()) {
                regenerateThumbnail(context, /* index= */0);
            }

            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /**
     * Text counterpart of insertVideoContent; no content hash or size is computed for the new text
     * interval.
     */
    @Override
    public void insertTextContent(Context context, String text, int insertIndex) {

        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            if (!canInsert()) {
                throw new IllegalStateException("Can't insert for this project.");
            }

            IHighlightTheme theme = getInsertableContentTheme(context, insertIndex);
            if (theme == null) {
                return;
            }

            WritableProject newProject =
                    theme.insertTextContent(context, mProject, text, insertIndex);

            if (newProject == null) {
                Dog.e(" PRJ", DogFood.msg("Failed to compound the project"));
                return;
            }

            if (mProject.mMainTrackIntervals.size() + 1 != newProject.mMainTrackIntervals.size()) {
                Dog.e(" PRJ", DogFood.msg("Failed to insert the interval into the project"));
                return;
            }

            VisualIntervalBase interval = newProject.mMainTrackIntervals.get(insertIndex);

            mProject.mMainTrackIntervals.add(insertIndex, interval);

            interval.insertToDatabase(mProject.mId, context);

            replaceIntervals(context, newProject.mMainTrackIntervals, newProject.mBgmIntervals,
                    newProject.mOverlayTrackIntervals, /* updateDb= */true);

            if (insertIndex == 0 && hasThumbnail()) {
                regenerateThumbnail(context, /* index= */0);
            }

            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /**
     * Same insertion as insertTextContent but through theme.insertSectionContent, with no
     * transaction and no database writes: the section is added in memory only and replaceIntervals
     * runs with updateDb false.
     */
    @Override
    public void insertSectionContentWithoutDbUpdate(Context context, String text, int insertIndex) {
        if (!canInsert()) {
            throw new IllegalStateException("Can't insert for this project.");
        }

        IHighlightTheme theme = getInsertableContentTheme(context, insertIndex);
        if (theme == null) {
            return;
        }

        WritableProject newProject =
                theme.insertSectionContent(context, mProject, text, insertIndex);

        if (newProject == null) {
            Dog.e(" PRJ", DogFood.msg("Failed to compound the project"));
            return;
        }

        if (mProject.mMainTrackIntervals.size() + 1 != newProject.mMainTrackIntervals.size()) {
            Dog.e(" PRJ", DogFood.msg("Failed to insert the interval into the project"));
            return;
        }

        VisualIntervalBase interval = newProject.mMainTrackIntervals.get(insertIndex);

        mProject.mMainTrackIntervals.add(insertIndex, interval);

        // Even with updateDb false, BGM and overlay intervals are cleared and rebuilt in memory
        // from newProject.
        replaceIntervals(context, newProject.mMainTrackIntervals, newProject.mBgmIntervals,
                newProject.mOverlayTrackIntervals, /* updateDb= */false);

    }

    /**
     * Replaces all effects of intervalBase with newEffects through addVisualEffect; when updateDb
     * is set, the old rows are deleted before the in-memory list is cleared and the new ones are
     * written after it is rebuilt.
     */
    private void replaceEffect(Context context, VisualIntervalBase intervalBase,
            List<Effect<ResolvableVisualEffectBundle>> newEffects, boolean updateDb) {
        if (updateDb) {
            intervalBase.deleteEffectsFromDatabase(context, mProject.mId);
        }

        intervalBase.removeAllEffect();

        // insert new effects.
        for (Effect<ResolvableVisualEffectBundle> effect : newEffects) {
            intervalBase.addVisualEffect(effect.effectType, effect.startTimeMs,
                    effect.durationMs);
        }

        if (updateDb) {
            intervalBase.insertEffectsToDatabase(context, mProject.mId);
        }
    }

    @Override
    public void insertChildTextInterval(Context context, VisualIntervalBase parent, String text) {
        // Builds a plain overlay child text spanning the parent, with fades, before the overload
        // below persists it.
        insertChildTextInterval(context, parent, createChildTextInterval(parent, text));
    }

    /**
     * Adds child to parent in memory and writes its row under the parent in one transaction.
     */
    @Override
    public void insertChildTextInterval(Context context, VisualIntervalBase parent,
            TextInterval child) {
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            parent.addChildInterval(child);
            parent.insertChildToDatabase(mProject.mId, child, context);
            ExportedFilesDbAccessor.clearExportedFile(context, mProject.mId);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    @Override
    public void insertChildTextIntervalWithoutDbUpdate(Context context,
            VisualIntervalBase parent, String text) {
        // In-memory only: the child is built and attached, but no row is written and no
        // exported-file record is cleared.
        parent.addChildInterval(createChildTextInterval(parent, text));
    }

    @Override
    public void insertChildImageAndTextIntervalWithoutDbUpdate(VisualIntervalBase parent, String text, String filePath) {
        parent.addChildInterval(createChildImageTextInterval(parent, text, filePath));
    }

    @Override
    public void insertChildFeedTextIntervalWithoutDbUpdate(VisualIntervalBase parent, String message) {
        // A null message adds nothing; the other WithoutDbUpdate variants have no such check.
        if (message != null) {
            parent.addChildInterval(createChildPostMessageTextInterval(parent, message));
        }
    }

    @Override
    public void insertChildImageAndFeedTextIntervalWithoutDbUpdate(VisualIntervalBase parent, String message, String filePath) {
        parent.addChildInterval(createChildReplyTextInterval(parent, message, filePath));
    }

    /**
     * Builds a child text interval lasting as long as parent, rendered with the overlay note
     * decoration at the left-bottom overlay position, and gives it fade effects.
     */
    private TextInterval createChildTextInterval(VisualIntervalBase parent, String text) {

        Dog.d(" PRJ", DogFood.arg("parent", parent).arg("text", text));

        // Preparation
        TextRendererInfoGenerator textRenderGenerator =
                new TextRendererInfoGenerator(DecorationType.OVERLAY_NOTE,
                        TextType.OVERLAY_LEFT_BOTTOM);
        int durationMs = parent.getDurationMs();

        // Generate text interval
        TextInterval interval =
                new TextInterval(durationMs, 0, text,
                        textRenderGenerator.generate(), mProject.orientation());
        addEffectsToChildInterval(parent, interval);

        return interval;
    }

    /**
     * Like createChildTextInterval but builds an ImageTextInterval that also carries filePath,
     * using an image-text overlay type.
     */
    public TextInterval createChildImageTextInterval(VisualIntervalBase parent, String text, String filePath) {

        Dog.d(" PRJ", DogFood.arg("parent", parent).arg("text", text)
                .arg("image", filePath));

        // Preparation
        TextRendererInfoGenerator textRenderGenerator =
                new TextRendererInfoGenerator(DecorationType.OVERLAY_NOTE, TextType.FACEBOOK_OVERLAY_LEFT_BOTTOM);
        int durationMs = parent.getDurationMs();

        // Generate text interval
        TextInterval interval =
                new ImageTextInterval(durationMs, 0, text,
                        textRenderGenerator.generate(), mProject.orientation(), filePath);
        addEffectsToChildInterval(parent, interval);

        return interval;
    }

    /**
     * Plain text child for a post message, using the post-message text type.
     */
    public TextInterval createChildPostMessageTextInterval(VisualIntervalBase parent, String message) {

        // Preparation
        TextRendererInfoGenerator textRenderGenerator =
                new TextRendererInfoGenerator(DecorationType.OVERLAY_NOTE, TextType.FACEBOOK_POST_MESSAGE_LEFT_BOTTOM);
        int durationMs = parent.getDurationMs();

        // Generate text interval
        TextInterval interval =
                new TextInterval(durationMs, 0, message,
                        textRenderGenerator.generate(), mProject.orientation());
        addEffectsToChildInterval(parent, interval);

        return interval;
    }

    /**
     * Image-text child for a reply carrying filePath, using the reply-message text type placed on
     * the right.
     */
    public TextInterval createChildReplyTextInterval(VisualIntervalBase parent, String reply,
            String filePath) {

        // Preparation
        TextRendererInfoGenerator textRenderGenerator =
                new TextRendererInfoGenerator(DecorationType.OVERLAY_NOTE, TextType.FACEBOOK_REPLY_MESSAGE_RIGHT);
        int durationMs = parent.getDurationMs();

        // Generate text interval
        TextInterval interval =
                new ImageTextInterval(durationMs, 0, reply,
                        textRenderGenerator.generate(), mProject.orientation(), filePath);
        addEffectsToChildInterval(parent, interval);

        return interval;
    }

    /**
     * Gives the child its own fade-in and fade-out and then copies the parent's fade effects, so
     * the text fades with its clip.
     */
    private void addEffectsToChildInterval(VisualIntervalBase parent, TextInterval interval) {

        ArrayList<EffectGenerator> effects = new ArrayList<EffectGenerator>();
        effects.add(new EffectGenerator(0, TEXT_FADE_DURATION_MS, null,
                EffectGenerator.STRATEGY_FADE_IN));

        int durationMs = parent.getDurationMs();
        // The fade-out starts TEXT_FADE_DURATION_MS before the parent ends; for a 3000 ms parent
        // it runs from 2800 ms to 3000 ms, and a parent shorter than 200 ms gives a negative
        // start.
        effects.add(new EffectGenerator(durationMs - TEXT_FADE_DURATION_MS,
                TEXT_FADE_DURATION_MS,
                null, EffectGenerator.STRATEGY_FADE_OUT));

        for (EffectGenerator generator : effects) {
            interval.addEffect(generator.generate());
        }

        List<Effect<ResolvableVisualEffectBundle>> effectsFromParent = parent.effects();
        for (Effect<ResolvableVisualEffectBundle> e : effectsFromParent) {
            if (e.effectType.isFadeInEffect() || e.effectType.isFadeOutEffect()) {
                // Parent fades are rebuilt by name and extra into new bundles, with start times
                // shifted by the child's own start time, so the child shares no bundle objects
                // with the parent.
                interval.addEffect(new Effect<>(e.startTimeMs - interval.getStartTimeMs(), e.durationMs,
                        new ResolvableVisualEffectBundle(
                                VisualEffectBundle.Factory.createFromName(e.effectType.getEffectName(),
                                        e.effectType.getExtra()))));
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.project.IProjectEditor#regenerateThumbnail(android.content.Context, int)
     */
    @Override
    public void regenerateThumbnail(Context context, int index) {
        // Passes the interval id rather than the index so the background task can find the same
        // interval in its freshly loaded copy of the project. Returns at once; the new path is
        // written later by the task.
        VisualIntervalBase interval = mProject.mMainTrackIntervals.get(index);
        new ThumbnailGeneratorTask(context, mProject.id(), interval.id()).execute();
    }

    /**
     * Creates the thumbnail for one interval off the calling thread and stores the path through a
     * separate ProjectEditor on a freshly read project, so the starting editor's in-memory
     * thumbnail path is not updated by it.
     */
    private static class ThumbnailGeneratorTask extends AsyncTask<Void, Void, Void> {

        /**
         * Latest task per project id, shared by all instances and guarded by synchronizing on the
         * map itself.
         */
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
            // Runs before doInBackground on the thread that called execute; a newer request for
            // the same project cancels the one still registered and takes its place.
            synchronized (sRunningTasks) {
                AsyncTask prevTask = sRunningTasks.get(mProjectId);
                if (prevTask != null) {
                    prevTask.cancel(true);
                }
                sRunningTasks.put(mProjectId, this);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads the project from the database, so the thumbnail reflects stored rows, not the
            // caller's in-memory state.
            WritableProject newProject =
                    (WritableProject) new WritableProjectDbReader().getProject(mProjectId, mContext, true);
            if (newProject == null) {
                return null;
            }

            ProjectEditor editor = new ProjectEditor(newProject);
            // The interval may have moved or been removed since the request; a missing id ends the
            // task without writing anything.
            int index = editor.indexOfMainTrackInterval(mIntervalId);
            if (index < 0) {
                return null;
            }

            VisualIntervalBase newInterval = newProject.mainTrackIntervals().get(index);
            String thumbnailPath = newInterval.createThumbnail(mContext);

            // A null path is stored as the failure marker so the project row still records that an
            // attempt was made.
            if (thumbnailPath == null) {
                thumbnailPath = FAILURE_GENERATE_THUMBNAIL;
            }

            // updateThumbnail on the fresh editor writes the row and deletes the file named by
            // that copy's old thumbnail path.
            editor.updateThumbnail(mContext, thumbnailPath);

            return null;
        }
    }

    /**
     * A null or empty path counts as no thumbnail; edits regenerate thumbnails only when this
     * returns true.
     */
    private boolean hasThumbnail() {
        return mProject.mThumbnailPath != null && !"".equals(mProject.mThumbnailPath);
    }

    /**
     * Sets duration and start time in memory and, when updateDb is set, writes both columns to the
     * interval's row.
     */
    private void updateInterval(Context context, ProjectIntervalBase<?, ?> interval, int newDurationMs,
            int newStartTimeMs, boolean updateDb) {
        interval.changeDurationMs(newDurationMs);
        interval.changeStartTimeMs(newStartTimeMs);
        if (updateDb) {
            ContentValues values = new ContentValues();
            values.put("duration", newDurationMs);
            values.put("start_time", newStartTimeMs);
            updateInterval(context, interval.id(), values);
        }
    }

    /**
     * Video version that also moves the cut start, writing cut_start alongside duration and
     * start_time.
     */
    private void updateVideoInterval(Context context, VideoInterval interval, int newDurationMs,
            int newStartTimeMs, int newCutStartMs, boolean updateDb) {
        interval.changeDurationMs(newDurationMs);
        interval.changeStartTimeMs(newStartTimeMs);
        interval.changeCutStartMs(newCutStartMs);
        if (updateDb) {
            ContentValues values = new ContentValues();
            values.put("duration", newDurationMs);
            values.put("start_time", newStartTimeMs);
            values.put("cut_start", newCutStartMs);
            updateInterval(context, interval.id(), values);
        }
    }

    /**
     * Stores the new render info on the interval; the row records it by the id that
     * renderInfoResolver returns for it.
     */
    private void updateTextInterval(Context context, TextInterval interval,
            TextRendererInfo newTextRenderInfo, boolean updateDb) {
        interval.setTextRendererInfo(newTextRenderInfo);
        if (updateDb) {
            ContentValues values = new ContentValues();
            values.put("text_render_info",
                    interval.renderInfoResolver().getTextRenderInfoId(newTextRenderInfo));
            updateInterval(context, interval.id(), values);
        }
    }

    /**
     * Selection for this project's row; with mId 12 it reads _id = 12.
     */
    private String whereThisProject() {
        return "_id = " + mProject.mId;
    }

    /**
     * Selection for one interval's effects by name; for interval 7 it reads interval_id = 7 AND
     * effect_name = ?, with the name passed as a bound argument.
     */
    private String whereEqualEffectsIntervalIdWithKenBurns(long intervalId) {
        return "interval_id = " + intervalId
                + " AND effect_name = ?";
    }

    /**
     * Writes values to one interval row and returns the row count; 0 or more than one row is
     * reported through Dog.w but still returned to the caller.
     */
    private int updateInterval(Context context, long intervalId, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ProjectProvider.getIntervalUri(mProject.mId, intervalId);
        int count = resolver.update(uri, values, null, null);
        if (count == 0) {
            Dog.w(" PRJ", DogFood.msg("Update %s but not affected for a row.", uri));
        } else if (count > 1) {
            Dog.w(" PRJ", DogFood.msg("Update %s but affected for %d rows.", uri, count));
        }
        return count;
    }

    /**
     * Deletes this interval's KEN_BURNS effect rows through the effect URI nested under the
     * interval URI and returns how many were deleted.
     */
    private int deleteEffectKenBurnsInterval(Context context, long intervalId) {
        String where = whereEqualEffectsIntervalIdWithKenBurns(intervalId);
        Uri uri = ContentUris.withAppendedId(ProjectProvider.getIntervalUri(mProject.mId), intervalId);
        String kenBurnsId = "KEN_BURNS";
        String[] whereArgs = new String[] {
                kenBurnsId
        };
        Uri effectUri = ProjectProvider.getEffectUri(uri);
        int count = context.getContentResolver().delete(effectUri, where, whereArgs);

        if (count == 0) {
            Dog.d(" PRJ", DogFood.msg("No row was deleted."));
        }

        return count;
    }

    /**
     * Sets pickedColor on each text interval of the overlay track and writes its updated render
     * info id to its row.
     */
    private int updatePickedColorForTextIntervals(Context context, int pickedColor) {
        List<VisualIntervalBase> intervalList = mProject.overlayTrackIntervals();
        int result = 0;
        for (VisualIntervalBase interval : intervalList) {
            if (interval instanceof TextInterval) {
                TextInterval textInterval = (TextInterval) interval;
                textInterval.mRenderInfo.setPickedColor(pickedColor);

                ContentValues values = new ContentValues();
                values.put("text_render_info",
                        textInterval.renderInfoResolver().getTextRenderInfoId(
                                textInterval.mRenderInfo));
                updateInterval(context, textInterval.id(), values);
            }
        }
        return result;
    }

    /**
     * Builds a Ken Burns effect for the photo from its image metadata and duration. The photo's
     * focus is used when present; faces are searched only when findFaces is true and no focus
     * exists, and both calls in this class pass false.
     */
    private Effect<ResolvableVisualEffectBundle> createKenBurnsEffect(Context context, PhotoInterval photoInterval,
            Orientation baseOrientation, boolean findFaces) {
        ImageMetaGetter getter = new ImageMetaGetter();
        Set<ImageMeta> metas = getter.getMeta(context, Collections.singletonList(Uri.parse(photoInterval.contentUri)));
        // Metadata is requested for a single URI, so any count other than one means no effect is
        // made.
        if (metas.size() != 1) {
            return null;
        }

        Iterator<ImageMeta> iter = metas.iterator();
        ImageMeta meta = iter.next();
        Rect focusedRect = null;
        if (photoInterval.focus != null) {
            focusedRect = photoInterval.focus.toRect();
        }

        if (focusedRect == null && findFaces) {
            Set<FaceMetaGetter.FaceParams> metasF = FaceMetaGetter.getFaceMeta(context,
                    photoInterval.contentUri, baseOrientation, meta.orientation,
                    meta.width, meta.height);
            if (metasF != null && !metasF.isEmpty()) {
                focusedRect = FaceMetaGetter.pickSuggested(metasF, meta.orientation,
                        meta.width, meta.height);
            }
        }

        return KenBurnsEffectCreator.createKenBurnsEffect(
                meta.orientation, meta.width, meta.height,
                photoInterval.getDurationMs(),
                /* focus= */focusedRect,
                /* orientation= */baseOrientation);
    }

    /**
     * A non-null, non-empty theme name marks a theme-driven project; otherwise the project's theme
     * comes from CustomMusicThemeBuilder.
     */
    private boolean isLoopMusicProject() {
        return mProject.mThemeName != null && !"".equals(mProject.mThemeName);
    }

    /**
     * Recompounds with the named theme while keeping the current effect and text decoration. The
     * theme_name column is written only after the theme lookup succeeds and only when the name
     * differs from the current one.
     */
    private void recreateProject(Context context, String themeName, int newAccentColor,
            boolean needsThumbnail) {
        IHighlightTheme theme = HighlightThemeSelector.createTheme(
                context,
                themeName,
                ProjectHelper.getCommonEffectName(mProject),
                ProjectHelper.getTextDecoration(mProject));

        if (theme == null) {
            return;
        }

        recreateProject(context, theme, newAccentColor, needsThumbnail);

        if (!TextUtils.equals(mProject.mThemeName, themeName)) {
            mProject.mThemeName = themeName;
            ContentValues values = new ContentValues();
            values.put("theme_name", mProject.mThemeName);
            context.getContentResolver().update(ProjectProvider.URI_PROJECTS, values,
                    whereThisProject(), null);
        }
    }

    /**
     * Asks theme for a recompounded copy of the project and merges it into the live intervals; a
     * null result or a different main interval count returns before anything is changed.
     */
    private void recreateProject(Context context, IHighlightTheme theme, int accentColor,
            boolean needsThumbnail) {
        WritableProject newProject = theme.recompound(context, mProject, accentColor);
        if (newProject == null) {
            Dog.e(" PRJ", DogFood.msg("Failed to compound the project"));
            return;
        } else if (newProject.mMainTrackIntervals.size() != mProject.mMainTrackIntervals.size()) {
            Dog.e(" PRJ", DogFood.msg("Interval size is different with previous one"));
            return;
        }

        replaceIntervals(context, newProject.mMainTrackIntervals, newProject.mBgmIntervals,
                newProject.mOverlayTrackIntervals, /* updatDb= */true);

        if (needsThumbnail && hasThumbnail()) {
            regenerateThumbnail(context, /* index= */0);
        }
    }

    /**
     * Deep copies each interval so later edits to the live intervals do not alter the snapshot
     * that undo restores.
     */
    private IntervalsSnapshot getIntervalsSnapshot() {
        List<VisualIntervalBase> mainIntervalCopies = new ArrayList<>();
        for (VisualIntervalBase i : mProject.mMainTrackIntervals) {
            mainIntervalCopies.add(i.deepCopy());
        }
        List<BgmInterval> bgmCopies = new ArrayList<>();
        for (BgmInterval i : mProject.mBgmIntervals) {
            bgmCopies.add(i.deepCopy());
        }
        List<VisualIntervalBase> overlayTrackCopies = new ArrayList<>();
        for (VisualIntervalBase i : mProject.mOverlayTrackIntervals) {
            overlayTrackCopies.add(i.deepCopy());
        }
        return new IntervalsSnapshot(mainIntervalCopies, bgmCopies, overlayTrackCopies);
    }

    /**
     * Main intervals are updated in place by position, while BGM and overlay intervals are
     * replaced wholesale. The live main list must be at least as long as newMainIntervals; callers
     * make the two equal first.
     */
    private void replaceIntervals(Context context, List<VisualIntervalBase> newMainIntervals,
            List<BgmInterval> newBgmIntervals, List<VisualIntervalBase> newOverlayIntervals, boolean updateDb) {

        int i = 0;
        for (VisualIntervalBase newMainInterval : newMainIntervals) {
            replaceMainTrackInterval(context, mProject.mMainTrackIntervals.get(i), newMainInterval, updateDb);
            i++;
        }

        // All current BGM and overlay intervals are dropped before the new ones are added, so none
        // are carried over.
        deleteBgmAndOverlayIntervals(context, updateDb);
        for (BgmInterval newBgmInterval : newBgmIntervals) {
            mProject.addBgmInterval(newBgmInterval);
            if (updateDb) {
                newBgmInterval.insertToDatabase(mProject.mId, context);
            }
        }

        for (VisualIntervalBase newOverlayInterval : newOverlayIntervals) {
            mProject.addOverlayTrackInterval(newOverlayInterval);
            if (updateDb) {
                newOverlayInterval.insertToDatabase(mProject.mId, context);
            }
        }
    }

    /**
     * Copies timing, text render info and, when needed, effects from newInterval onto oldInterval,
     * which stays the live object, then repeats for children by position.
     */
    private void replaceMainTrackInterval(Context context, VisualIntervalBase oldInterval,
            VisualIntervalBase newInterval, boolean updateDb) {
        List<Effect<ResolvableVisualEffectBundle>> oldEffects = oldInterval.effects();
        List<Effect<ResolvableVisualEffectBundle>> newEffects = newInterval.effects();

        int oldDuration = oldInterval.getDurationMs();
        int newDuration = newInterval.getDurationMs();

        // A changed duration forces the effects to be replaced, since each effect carries its own
        // start time and duration.
        boolean replaceEffects = newDuration != oldDuration;

        // Timing is written only when start or duration differ; a video pair also takes the new
        // cut start then.
        if (oldInterval.getStartTimeMs() != newInterval.getStartTimeMs()
                || oldInterval.getDurationMs() != newInterval.getDurationMs()) {

            // Update interval
            if (oldInterval instanceof VideoInterval && newInterval instanceof VideoInterval) {
                int newCutStartMs = ((VideoInterval) newInterval).cutStartMs();
                updateVideoInterval(context, (VideoInterval) oldInterval, newInterval.getDurationMs(),
                        newInterval.getStartTimeMs(), newCutStartMs, updateDb);
            } else {
                updateInterval(context, oldInterval, newInterval.getDurationMs(),
                        newInterval.getStartTimeMs(), updateDb);
            }
        }

        if (oldInterval instanceof TextInterval && newInterval instanceof TextInterval) {
            updateTextInterval(context, (TextInterval) oldInterval,
                    ((TextInterval) newInterval).getTextRenderInfo(), updateDb);
        }

        // With equal duration, effects are replaced when the counts differ or some new effect name
        // has no match among the old names. Matching is by name only, so [A, B] against [B, A]
        // leaves the effects as they are, while [A, A] against [A, B] replaces them.
        if (!replaceEffects) {
            replaceEffects = oldEffects.size() != newEffects.size();
            if (!replaceEffects) {
                for (Effect<ResolvableVisualEffectBundle> newEffect : newEffects) {
                    boolean match = false;
                    for (Effect<ResolvableVisualEffectBundle> oldEffect : oldEffects) {
                        if (oldEffect.effectType.getEffectName().equals(newEffect.effectType.getEffectName())) {
                            match = true;
                            break;
                        }
                    }
                    if (!match) {
                        replaceEffects = true;
                        break;
                    }
                }
            }
        }

        if (replaceEffects) {
            replaceEffect(context, oldInterval, newEffects, updateDb);
        }

        // Recursively calls the methos to child intervals
        for (int i = 0; i < oldInterval.childInterval().size(); i++) {
            // Children are paired by position and the loop runs over the old children, so
            // newInterval needs at least as many children as oldInterval.
            VisualIntervalBase oldChildInterval = oldInterval.childInterval().get(i);
            VisualIntervalBase newChildInterval = newInterval.childInterval().get(i);
            replaceMainTrackInterval(context, oldChildInterval, newChildInterval, updateDb);
        }
    }

    /**
     * Overlay text is editable unless the interval is a ContentInterval whose source equals the
     * one string checked here.
     */
    public static boolean isOverlayTextEditable(VisualIntervalBase toEdit) {
        return !(toEdit instanceof ContentInterval)
                || !"facebook_photo".equals(
                        ((ContentInterval) toEdit).source);
    }

    /**
     * Rows are deleted while the lists still hold the intervals; the lists are cleared in memory
     * whether or not updateDb is set.
     */
    private void deleteBgmAndOverlayIntervals(Context context, boolean updateDb) {
        if (updateDb) {
            for (VisualIntervalBase overlayInterval : mProject.mOverlayTrackIntervals) {
                overlayInterval.deleteFromDatabase(mProject.mId, context);
            }
            for (BgmInterval bgmInterval : mProject.mBgmIntervals) {
                bgmInterval.deleteFromDatabase(mProject.mId, context);
            }
        }
        mProject.mOverlayTrackIntervals.clear();
        mProject.mBgmIntervals.clear();
    }

    /**
     * Themed projects rebuild their theme from name, effect and decoration, independent of
     * insertIndex; otherwise CustomMusicThemeBuilder gets the index to prepare the insertion.
     */
    private IHighlightTheme getInsertableContentTheme(Context context, int insertIndex) {
        return isLoopMusicProject()
                ? HighlightThemeSelector.createTheme(
                        context,
                        mProject.themeName(),
                        ProjectHelper.getCommonEffectName(mProject),
                        ProjectHelper.getTextDecoration(mProject))
                : CustomMusicThemeBuilder.createInsertableTheme(context, mProject, insertIndex);
    }

    private IHighlightTheme getRemovableContentTheme(Context context, int index) {
        List<Integer> indexes = new ArrayList<>();
        indexes.add(index);
        return getRemovableContentTheme(context, indexes);
    }

    /**
     * Same choice for removal; only CustomMusicThemeBuilder receives the indexes.
     */
    private IHighlightTheme getRemovableContentTheme(Context context, List<Integer> indexes) {
        return isLoopMusicProject()
                ? HighlightThemeSelector.createTheme(
                        context,
                        mProject.themeName(),
                        ProjectHelper.getCommonEffectName(mProject),
                        ProjectHelper.getTextDecoration(mProject))
                : CustomMusicThemeBuilder.createRemovableContentTheme(mProject, indexes);
    }

    // ---------------------------------------
    // Inner class
    // ---------------------------------------
    // Snapshot class used for undo operations.
    private static class IntervalsSnapshot {
        /**
         * Parallel deep copies of the three interval lists at one moment, read only by
         * undoRemoveMainTrackInterval.
         */
        public List<VisualIntervalBase> mainTracks;
        public List<BgmInterval> bgms;
        public List<VisualIntervalBase> overlayTracks;

        public IntervalsSnapshot(List<VisualIntervalBase> mainTracks,
                List<BgmInterval> bgms,
                List<VisualIntervalBase> overlayTracks) {
            this.mainTracks = mainTracks;
            this.bgms = bgms;
            this.overlayTracks = overlayTracks;
        }
    }
}
