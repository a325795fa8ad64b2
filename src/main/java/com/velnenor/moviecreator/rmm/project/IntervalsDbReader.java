/*
 * Reads a project's interval rows through the content resolver and turns each row into a main
 * track, overlay or background audio interval built by the project factory. Each interval's
 * effects are loaded by an EffectsDbReader. loadIntervals and loadFirstContentInterval each query
 * the project's interval URI and dispatch every row on its interval type to a per-type loader.
 * Each loader wraps the built interval in a SavedInfo tagged with its start time. The wrapped
 * lists are then sorted by that start time and unwrapped into the caller's lists, so callers get
 * intervals in timeline order whatever order the cursor returned. Text intervals also resolve
 * their render info through the factory's resolver.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class is responsible for reading intervals and their effects from database
 * and creating interval objects through the project factory.
 * It also reads the text render info id, which is resolved by the factory's
 * text render info resolver.
 *
 * @param <M>            Type for main track interval.
 * @param <O>            Type for overlay interval.
 * @param <B>            Type for background audio interval.
 * @param <TRenderInfo>  Type for text render info object.
 * @param <MEffect>      Type for main track effect and transition.
 * @param <OEffect>      Type for overlay effects.
 * @param <BEffect>      Type for background audio effect.
 * @param <ProjFactory>  Type for project factory.
 */
/* package */ class IntervalsDbReader<
                M,
                O,
                B,
                TRenderInfo,
                MEffect extends Effect.EffectResolver,
                OEffect extends Effect.EffectResolver,
                BEffect extends Effect.EffectResolver,
                ProjFactory extends ProjectFactory
                    <M, O, B, TRenderInfo, MEffect, OEffect, BEffect>> {

    /**
     * Shared by every per-type loader below; each interval's effects are read from a URI built
     * from the project id and that interval's id.
     */
    private EffectsDbReader<MEffect, OEffect, BEffect, ProjFactory> mEffectReader =
            new EffectsDbReader<MEffect, OEffect, BEffect, ProjFactory>();


    /**
     * M, O and B are unbounded type parameters, so this reader cannot read a start time back from
     * a built interval; the order value is kept beside it to allow sorting.
     */
    private static class SavedInfo<IntervalType> {
        /**
         * Orders by intervalOrder ascending. Equal orders compare as 0, and Collections.sort is
         * stable, so intervals with the same start time keep their cursor order.
         */
        static Comparator<SavedInfo<?>> sComparator = new Comparator<SavedInfo<?>>() {
            @Override
            public int compare(SavedInfo<?> f, SavedInfo<?> s) {
                if (f.intervalOrder > s.intervalOrder) {
                    return 1;
                } else if (f.intervalOrder == s.intervalOrder) {
                    return 0;
                }
                return -1;
            }
        };
        IntervalType interval;
        /**
         * Every loader stores the row's start_time value here, so sorting is by start time.
         */
        int intervalOrder;

        SavedInfo(IntervalType interval, int order) {
            this.interval = interval;
            this.intervalOrder = order;
        }
    }

    /**
     * Loads all types of intervals from database. One list must be specified for each type.
     * If any of the lists are null, all intervals of that type are ignored.
     *
     * @param projectId         Project id
     * @param orientation       Project orientation
     * @param factory           Project factory
     * @param context           Context
     * @param mainTrackOut      Main track output list
     * @param overlayOut        Overlay output list
     * @param backgroundAudio   Background audio output list
     */
    void loadIntervals(long projectId,
                       Orientation orientation,
                       ProjFactory factory,
                       Context context,
                       List<M> mainTrackOut,
                       List<O> overlayOut,
                       List<B> backgroundAudio) {
        // A save list is created only for a non-null output list. A null save list tells
        // doLoadIntervals to exclude that track's types from the query and to skip adding them.
        List<SavedInfo<M>> mainTrackSave = null;
        List<SavedInfo<O>> overlaySave = null;
        List<SavedInfo<B>> backgroundSave = null;

        if (mainTrackOut != null) {
            mainTrackSave = new ArrayList<SavedInfo<M>>();
        }
        if (overlayOut != null) {
            overlaySave = new ArrayList<SavedInfo<O>>();
        }
        if (backgroundAudio != null) {
            backgroundSave = new ArrayList<SavedInfo<B>>();
        }

        // Load all intervals from database
        doLoadIntervals(
                projectId,
                orientation,
                factory,
                context,
                mainTrackSave,
                overlaySave,
                backgroundSave
                );

        // Sort the intervals
        if (mainTrackSave != null) {
            // Sorts by start time, then appends the bare intervals. Output lists are appended to,
            // not cleared, so any entries already in them stay ahead of the loaded ones.
            Collections.sort(mainTrackSave, SavedInfo.sComparator);
            for (SavedInfo<M> in: mainTrackSave) {
                mainTrackOut.add(in.interval);
            }
        }

        if (overlaySave != null) {
            Collections.sort(overlaySave, SavedInfo.sComparator);
            for (SavedInfo<O> in: overlaySave) {
                overlayOut.add(in.interval);
            }
        }

        if (backgroundSave != null) {
            Collections.sort(backgroundSave, SavedInfo.sComparator);
            for (SavedInfo<B> in: backgroundSave) {
                backgroundAudio.add(in.interval);
            }
        }
    }

    /**
     * Fills mainTrackIntervals with the photo and video main track intervals whose start time is
     * 0; overlay and background audio rows are never read. If several such rows exist, all of them
     * are added.
     */
    void loadFirstContentInterval(long projectId,
            Orientation orientation,
            ProjFactory factory,
            Context context,
            List<M> mainTrackIntervals) {
        List<SavedInfo<M>> mainTrackSave = new ArrayList<SavedInfo<M>>();
        //load only first interval from project
        doLoadOnlyFirstInterval(
                projectId,
                orientation,
                factory,
                context,
                mainTrackSave);
        // Every entry here has start time 0, so the stable sort leaves them in cursor order.
        Collections.sort(mainTrackSave, SavedInfo.sComparator);
        for (SavedInfo<M> in: mainTrackSave) {
            mainTrackIntervals.add(in.interval);
        }
     }


    /**
     * Loads intervals from database. The interval type and effect types are resolved
     * using a factory, and then loads the correct interval into correct list.
     *
     * @param projectId      Project id
     * @param orientation    Project orientation
     * @param factory        Project factory
     * @param context        Context
     * @param mainTrackOut   Main track interval list, can be null to not load main track intervals
     * @param overlayOut     Overlay interval list, can be null to not load overlay intervals
     * @param backgroundOut  Background audio interval list, can be null to not load background
     *                       audio intervals
     */
    private void doLoadIntervals(long projectId, Orientation orientation, ProjFactory factory,
            Context context, List<SavedInfo<M>> mainTrackOut, List<SavedInfo<O>> overlayOut,
            List<SavedInfo<B>> backgroundOut) {

        // -- Final construction of the query
        StringBuilder query = new StringBuilder();
        // The selection starts as "project_id = <id>", for example "project_id = 7". Each track
        // whose list is null then adds " AND interval_type != <value>" clauses, so rows that would
        // be discarded are not read at all.
        query.append("project_id");
        query.append(" = ");
        query.append(projectId);
        // Select based on interval type
        if (mainTrackOut == null) {
            // The main track covers five types: photo, video, background, extension and content
            // text. All five are excluded when no main track list is wanted.
            query.append(" AND ");
            query.append("interval_type");
            query.append(" != ");
            query.append(ProjectIntervalColumns.ProjectIntervalType.PHOTO.val);
            query.append(" AND ");
            query.append("interval_type");
            query.append(" != ");
            query.append(ProjectIntervalColumns.ProjectIntervalType.VIDEO.val);
            query.append(" AND ");
            query.append("interval_type");
            query.append(" != ");
            query.append(ProjectIntervalColumns.ProjectIntervalType.BACKGROUND.val);
            query.append(" AND ");
            query.append("interval_type");
            query.append(" != ");
            query.append(ProjectIntervalColumns.ProjectIntervalType.EXTENSION.val);
            query.append(" AND ");
            query.append("interval_type");
            query.append(" != ");
            query.append(ProjectIntervalColumns.ProjectIntervalType.CONTENT_TEXT.val);
        }

        // The overlay track is only the text type.
        if (overlayOut == null) {
            query.append(" AND ");
            query.append("interval_type");
            query.append(" != ");
            query.append(ProjectIntervalColumns.ProjectIntervalType.TEXT.val);
        }

        // Background audio is only the BGM type.
        if (backgroundOut == null) {
            query.append(" AND ");
            query.append("interval_type");
            query.append(" != ");
            query.append(ProjectIntervalColumns.ProjectIntervalType.BGM.val);
        }

        // Query for intervals
        Cursor intervalsCursor = context.getContentResolver().query(
                ProjectProvider.getIntervalUri(projectId),
                null,
                query.toString(),
                null,
                null);

        // With a null cursor every list is left unchanged, and only a warning is reported.
        if (intervalsCursor == null) {
            Dog.w(" PRJ")
                .msg("No interval was returned from project (%d).", projectId)
                .pet();
            return;
        }

        // Load all intervals
        final int intervalColumnIndexTypeIndex =
                intervalsCursor.getColumnIndex("interval_type");
        // These two indexes are looked up once and reused for every row, while the per-type
        // loaders look up their own columns on each call.
        final int idIndex =
                intervalsCursor.getColumnIndex("_id");

        int intervalType = 0;
        long id = -1;
        // Reused across rows; each case assigns it before testing it, so no value carries over
        // from a previous row.
        SavedInfo<M> mainTrackSaveObj = null;
        SavedInfo<O> overlaySaveObj = null;
        SavedInfo<B> backgroundSaveObj = null;

        // Iterate through all intervals
        while (intervalsCursor.moveToNext()) {
            intervalType = intervalsCursor.getInt(intervalColumnIndexTypeIndex);
            id = intervalsCursor.getLong(idIndex);

            // Select object type based on type
            switch (ProjectIntervalColumns.ProjectIntervalType.getType(intervalType)) {
                case PHOTO: {
                    mainTrackSaveObj = loadMainTrackPhotoInterval(
                            intervalsCursor, factory, context, projectId, orientation, id);

                    // The query already filters out the types of a null list; this check also
                    // keeps a null list from being touched.
                    if (mainTrackSaveObj != null && mainTrackOut != null) {
                        mainTrackOut.add(mainTrackSaveObj);
                    }
                    break;
                }

                case VIDEO: {
                    mainTrackSaveObj = loadMainTrackVideoInterval(
                            intervalsCursor, factory, context, projectId, id);

                    if (mainTrackSaveObj != null && mainTrackOut != null) {
                        mainTrackOut.add(mainTrackSaveObj);
                    }
                    break;
                }
                // Background and extension rows also go to the main track, built without focus,
                // content URI or source fields.
                case BACKGROUND: {
                    mainTrackSaveObj = loadMainTrackBackgroundInterval(
                            intervalsCursor, factory, context, projectId, id);

                    if (mainTrackSaveObj != null && mainTrackOut != null) {
                        mainTrackOut.add(mainTrackSaveObj);
                    }

                    break;
                }
                case EXTENSION: {
                    mainTrackSaveObj = loadMainTrackExtensionInterval(
                            intervalsCursor, factory, context, projectId, id);

                    if (mainTrackSaveObj != null && mainTrackOut != null) {
                        mainTrackOut.add(mainTrackSaveObj);
                    }

                    break;
                }
                // Text rows are the only ones routed to the overlay list.
                case TEXT: {
                    overlaySaveObj = loadOverlayTextInterval(
                            intervalsCursor, factory, context, projectId, id, orientation);

                    if (overlaySaveObj != null && overlayOut != null) {
                        overlayOut.add(overlaySaveObj);
                    }
                    break;
                }

                // Content text rows become main track intervals and are sorted together with
                // photos and videos.
                case CONTENT_TEXT: {
                    mainTrackSaveObj = loadMainTrackTextInterval(
                            intervalsCursor, factory, context, projectId, id, orientation);

                    if (mainTrackSaveObj != null && mainTrackOut != null) {
                        mainTrackOut.add(mainTrackSaveObj);
                    }
                    break;
                }
                // BGM rows are the only ones routed to the background audio list.
                case BGM: {
                    backgroundSaveObj = loadBgmInterval(
                            intervalsCursor, factory, context, projectId, id);

                    if (backgroundSaveObj != null && backgroundOut != null) {
                        backgroundOut.add(backgroundSaveObj);
                    }
                    break;
                }
                // Any type without a case here is reported with its raw value and skipped, so that
                // row adds nothing to any list.
                default:
                    Dog.w(" PRJ")
                        .msg("Illegal interval type (%d).", intervalType)
                        .pet();
                    break;
            }
        }
        // Clean up
        intervalsCursor.close();
    }

    /**
     * Uses the same read loop as doLoadIntervals, but the selection keeps only this project's
     * photo and video rows with start time 0, for example "project_id = 7 AND start_time =  0  AND
     * (interval_type = <photo> OR interval_type = <video>)".
     */
    private void doLoadOnlyFirstInterval(long projectId, Orientation orientation,
            ProjFactory factory, Context context, List<SavedInfo<M>> mainTrackOut) {

        // Without a target list there is nothing to fill, so no query is made.
        if (mainTrackOut == null) {
            return;
        }

        // -- Final construction of the query
        StringBuilder query = new StringBuilder();
        query.append("project_id");
        query.append(" = ");
        query.append(projectId);

        query.append(" AND ");
        query.append("start_time");
        query.append(" = ");
        query.append(" ");
        query.append(0);
        query.append(" ");

        // Load only from main track
        int photo = ProjectIntervalColumns.ProjectIntervalType.PHOTO.val;
        int video = ProjectIntervalColumns.ProjectIntervalType.VIDEO.val;

        // The parentheses keep the OR inside the AND chain. Without them, SQL's higher AND
        // precedence would give "(project and time and photo) OR video", matching video rows of
        // any project at any time.
        query.append(" AND ");
        query.append("(");
        query.append("interval_type");
        query.append(" = ");
        query.append(photo);
        query.append(" OR ");
        query.append("interval_type");
        query.append(" = ");
        query.append(video);
        // end statement
        query.append(")");

        // Query for intervals
        Cursor intervalsCursor = context.getContentResolver().query(
                ProjectProvider.getIntervalUri(projectId),
                null,
                query.toString(),
                null,
                null);

        // As in doLoadIntervals, a null cursor leaves the list unchanged and only a warning is
        // reported.
        if (intervalsCursor == null) {
            Dog.w(" PRJ").msg("No interval was returned from project (%d).",
                    projectId).pet();
            return;
        }

        // Load all intervals
        final int intervalColumnIndexTypeIndex =
                intervalsCursor.getColumnIndex("interval_type");
        final int idIndex =
                intervalsCursor.getColumnIndex("_id");

        int intervalType = 0;
        long id = -1;
        SavedInfo<M> mainTrackSaveObj = null;

        // Iterate through all intervals
        while (intervalsCursor.moveToNext()) {
            intervalType = intervalsCursor.getInt(intervalColumnIndexTypeIndex);
            id = intervalsCursor.getLong(idIndex);

            // Select object type based on type
            switch (ProjectIntervalColumns.ProjectIntervalType.getType(intervalType)) {
                case PHOTO: {
                    mainTrackSaveObj = loadMainTrackPhotoInterval(
                            intervalsCursor, factory, context, projectId, orientation, id);

                    if (mainTrackSaveObj != null) {
                        mainTrackOut.add(mainTrackSaveObj);
                    }
                    break;
                }

                case VIDEO: {
                    mainTrackSaveObj = loadMainTrackVideoInterval(
                            intervalsCursor, factory, context, projectId, id);

                    if (mainTrackSaveObj != null) {
                        mainTrackOut.add(mainTrackSaveObj);
                    }
                    break;
                }
                // The selection admits only photo and video, so any other type reaching here is
                // reported and skipped.
                default:
                    Dog.w(" PRJ")
                        .msg("Illegal interval type (%d).", intervalType)
                        .pet();
                    break;
            }
        }
        // Clean up
        intervalsCursor.close();
    }

    /**
     * Reads the photo columns of the cursor's current row and loads its main track effects. It
     * then builds the interval through the factory and tags it with its start time. The caller
     * must have moved the cursor onto the row already. Unlike the video loader, this one passes
     * the project orientation to the factory.
     */
    private SavedInfo<M> loadMainTrackPhotoInterval(
            Cursor cursor, ProjFactory factory, Context context, long projectId,
            Orientation orientation, long id) {
        VisualInputSource.Focus focus = getFocus(cursor);

        String contentUri = getContentUri(cursor);
        String data = getData(cursor);
        int startTime = getStartTimeMs(cursor);
        int duration = getDurationMs(cursor);
        String dataHash = getDataHash(cursor);
        long dataSize = getDataSize(cursor);
        String source = getSource(cursor);
        String sourceExtra = getSourceExtra(cursor);

        // Effect rows are read from the URI for this project and this interval id.
        Uri effectUri = ProjectProvider.getIntervalUri(projectId, id);
        List<Effect<MEffect>> effects = mEffectReader.loadMainTrackEffects(
                effectUri, context, factory);

        M interval = factory.createMainTrackPhotoInterval(id, startTime, duration, orientation,
                contentUri, data, focus, effects, dataHash, dataSize, source, sourceExtra);

        return new SavedInfo<M>(interval, startTime);
    }

    /**
     * Reads what the photo loader reads, plus cut start and the sound flag; no orientation is
     * passed to the factory.
     */
    private SavedInfo<M> loadMainTrackVideoInterval(
            Cursor cursor, ProjFactory factory, Context context, long projectId, long id) {
        VisualInputSource.Focus focus = getFocus(cursor);

        String contentUri = getContentUri(cursor);
        String data = getData(cursor);
        int startTime = getStartTimeMs(cursor);
        int duration = getDurationMs(cursor);
        // Taken from the cut_start column and handed to the factory as cutTime.
        int cutTime = getCutStartMs(cursor);
        String dataHash = getDataHash(cursor);
        long dataSize = getDataSize(cursor);
        String source = getSource(cursor);
        String sourceExtra = getSourceExtra(cursor);
        boolean soundEnable = getSoundEnable(cursor);

        Uri effectUri = ProjectProvider.getIntervalUri(projectId, id);
        List<Effect<MEffect>> effects = mEffectReader.loadMainTrackEffects(
                effectUri, context, factory);

        M interval = factory.createMainTrackVideoInterval(id, startTime, duration, contentUri, data,
                cutTime, focus, effects, dataHash, dataSize, source, sourceExtra, soundEnable);

        return new SavedInfo<M>(interval, startTime);
    }

    /**
     * Background rows supply only timing, hash, size and effects; no URI, data, focus or source
     * columns are read.
     */
    private SavedInfo<M> loadMainTrackBackgroundInterval(
            Cursor cursor, ProjFactory factory, Context context, long projectId, long id) {
        int startTime = getStartTimeMs(cursor);
        int duration = getDurationMs(cursor);
        String dataHash = getDataHash(cursor);
        long dataSize = getDataSize(cursor);

        Uri effectUri = ProjectProvider.getIntervalUri(projectId, id);
        List<Effect<MEffect>> effects = mEffectReader.loadMainTrackEffects(
                effectUri, context, factory);

        M interval = factory.createMainTrackBackgroundInterval(
                id, startTime, duration, effects, dataHash, dataSize);

        return new SavedInfo<M>(interval, startTime);
    }

    /**
     * Reads the same columns as the background loader; only the factory method it calls differs.
     */
    private SavedInfo<M> loadMainTrackExtensionInterval(
            Cursor cursor, ProjFactory factory, Context context, long projectId, long id) {
        int startTime = getStartTimeMs(cursor);
        int duration = getDurationMs(cursor);
        String dataHash = getDataHash(cursor);
        long dataSize = getDataSize(cursor);

        Uri effectUri = ProjectProvider.getIntervalUri(projectId, id);
        List<Effect<MEffect>> effects = mEffectReader.loadMainTrackEffects(
                effectUri, context, factory);

        M interval = factory.createMainTrackExtensionInterval(
                id, startTime, duration, effects, dataHash, dataSize);

        return new SavedInfo<M>(interval, startTime);
    }

    /**
     * Reads text, data, hash and size, resolves render info from the text_render_info column, and
     * loads overlay effects. The factory receives duration before startTime here, which is the
     * reverse of the photo and video loaders.
     */
    private SavedInfo<O> loadOverlayTextInterval(
            Cursor cursor, ProjFactory factory, Context context, long projectId, long id,
            Orientation orientation) {
        int duration = getDurationMs(cursor);
        int startTime = getStartTimeMs(cursor);
        String text = getText(cursor);
        String data = getData(cursor);
        String dataHash = getDataHash(cursor);
        long dataSize = getDataSize(cursor);

        // Null when the factory supplies no resolver.
        TRenderInfo renderInfo = getRenderInfo(cursor, factory);

        Uri effectUri = ProjectProvider.getIntervalUri(projectId, id);
        List<Effect<OEffect>> effects = mEffectReader.loadOverlayTrackEffects(
                effectUri, context, factory);

        O interval = factory.createOverlayTextInterval(id, duration, startTime, text, renderInfo,
                effects, orientation, dataHash, dataSize, data);

        return new SavedInfo<O>(interval, startTime);
    }

    /**
     * Matches loadOverlayTextInterval field for field, including loading overlay effects. The only
     * difference is that the result is a main track interval and is sorted with photo and video
     * intervals.
     */
    private SavedInfo<M> loadMainTrackTextInterval(
            Cursor cursor, ProjFactory factory, Context context, long projectId, long id,
            Orientation orientation) {
        int duration = getDurationMs(cursor);
        int startTime = getStartTimeMs(cursor);
        String text = getText(cursor);
        String data = getData(cursor);
        String dataHash = getDataHash(cursor);
        long dataSize = getDataSize(cursor);

        TRenderInfo renderInfo = getRenderInfo(cursor, factory);

        Uri effectUri = ProjectProvider.getIntervalUri(projectId, id);
        List<Effect<OEffect>> effects = mEffectReader.loadOverlayTrackEffects(
                effectUri, context, factory);

        M interval = factory.createMainTrackTextInterval(id, duration, startTime, text, renderInfo,
                effects, orientation, dataHash, dataSize, data);

        return new SavedInfo<M>(interval, startTime);
    }

    /**
     * The BGM's data argument comes from the uri column, not the data column; cut start is read
     * the same way as for video.
     */
    private SavedInfo<B> loadBgmInterval(Cursor cursor, ProjFactory factory, Context context,
            long projectId, long id) {
        int duration = getDurationMs(cursor);
        int startTime = getStartTimeMs(cursor);
        int cutStart = getCutStartMs(cursor);
        String data = getContentUri(cursor);
        String dataHash = getDataHash(cursor);
        long dataSize = getDataSize(cursor);

        Uri effectUri = ProjectProvider.getIntervalUri(projectId, id);
        List<Effect<BEffect>> effects = mEffectReader.loadBgmEffects(
                effectUri, context, factory);

        B interval = factory.createBgmInterval(id, duration, startTime, cutStart, data, effects,
                dataHash, dataSize);

        return new SavedInfo<B>(interval, startTime);
    }

    /**
     * Returns null when the factory has no resolver; otherwise the resolver gets the stored id
     * string exactly as read.
     */
    private TRenderInfo getRenderInfo(Cursor cursor, ProjFactory factory) {
        TRenderInfo renderInfo;
        String renderInfoId = getTextRenderInfoId(cursor);

        ProjectFactory.TextRenderInfoResolver<TRenderInfo> resolver =
                factory.textRenderingInfoIdResolver();

        if (resolver == null) {
            renderInfo = null;
        } else {
            renderInfo = resolver.resolveTextRenderInfo(renderInfoId);
        }
        return renderInfo;
    }

    /**
     * Builds a crop focus from the cropped_x, cropped_y, cropped_width and cropped_height columns,
     * or returns null. Example: x=40, y=25, width=-100, height=300 gives Focus(40, 25, 0, 0),
     * because an unset width or height zeroes both. x=0 or y=-100 gives null whatever the other
     * columns hold.
     */
    private VisualInputSource.Focus getFocus(Cursor cursor) {
        VisualInputSource.Focus focus = null;

        int focusXIndex = cursor.getColumnIndex("cropped_x");
        int focusYIndex = cursor.getColumnIndex("cropped_y");
        int focusX = cursor.getInt(focusXIndex);
        int focusY = cursor.getInt(focusYIndex);

        // Both coordinates must avoid -100 and 0; either one matching is enough to return null.
        if (focusX != -100 && focusY != -100 && focusX != 0 && focusY != 0) {

            int focusWidthIndex =
                    cursor.getColumnIndex("cropped_width");
            int focusHeightIndex =
                    cursor.getColumnIndex("cropped_height");
            int focusWidth = cursor.getInt(focusWidthIndex);
            int focusHeight = cursor.getInt(focusHeightIndex);

            // If the width or height is not set, use zero for both
            if (focusWidth == -100 || focusHeight == -100) {
                focusWidth = 0;
                focusHeight = 0;
            }
            focus = new VisualInputSource.Focus(focusX, focusY, focusWidth, focusHeight);
        }
        return focus;
    }

    //---- Helper methods for accessing columns in cursor ----//

    private int getDurationMs(Cursor cursor) {
        // Each helper below resolves its column by name on every call and reads the cursor's
        // current row.
        return cursor.getInt(cursor.getColumnIndex("duration"));
    }

    private String getContentUri(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("uri"));
    }

    private String getData(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("data"));
    }

    private String getSource(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("source"));
    }

    private String getSourceExtra(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(
                "source_extra"));
    }

    private int getCutStartMs(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(
                "cut_start"));
    }

    private int getStartTimeMs(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(
                "start_time"));
    }

    private String getText(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(
                "text"));
    }

    private String getTextRenderInfoId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(
                "text_render_info"));
    }

    private String getDataHash(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(
                "data_hash"));
    }

    /**
     * data_size is read as a long, unlike the int time columns.
     */
    private long getDataSize(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(
                "data_size"));
    }

    private boolean getSoundEnable(Cursor cursor) {
        int soundEnable = cursor.getInt(cursor.getColumnIndex(
                "sound_enable"));
        // Only a stored 1 counts as enabled; 0 or any other value gives false. The table's
        // sound_enable column defaults to 0 with a CHECK of 0 or 1.
        return soundEnable == 1;
    }
}
