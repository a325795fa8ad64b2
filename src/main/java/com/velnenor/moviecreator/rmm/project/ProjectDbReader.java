package com.velnenor.moviecreator.rmm.project;

import android.content.Context;
import android.database.Cursor;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a Project from the database.
 *
 * @param <M> Main track interval type
 * @param <O> Overlay track interval type
 * @param <B> Background track interval type
 * @param <MEffect> Main track effect resolver type
 * @param <OEffect> Overlay track effect resolver type
 * @param <BEffect> Background track effect resolver type
 * @param <ProjFactory> Project Factory type
 */
public abstract class ProjectDbReader<
        M,
        O,
        B,
        TRenderInfo,
        MEffect extends Effect.EffectResolver,
        OEffect extends Effect.EffectResolver,
        BEffect extends Effect.EffectResolver,
        ProjFactory extends ProjectFactory<M, O, B, TRenderInfo, MEffect, OEffect, BEffect>> {
    private IntervalReader mIntervalReader;

    /**
     * Creates a new instance of ProjectDbReader.
     */
    public ProjectDbReader() {
        mIntervalReader = new IntervalReader();
    }

    /**
     * Returns the projects in the database, newest first.
     * @param context Context to use for accessing the database.
     * @param getMainTrackIntervals If true, add main track intervals to the project.
     * @param getOverlayIntervals If true, add overlay track intervals to the project.
     * @param getBgmIntervals If true, add bgm track intervals to the project.
     * @param skip number of projects to skip
     * @param limit max number of projects to add to the list
     * @return List of the projects read from the database.
     */
    public List<Project<M, O, B>> getProjects(Context context, boolean getMainTrackIntervals,
                                              boolean getOverlayIntervals, boolean getBgmIntervals,
                                              int skip, int limit) {
        return getProjects(context, getMainTrackIntervals, getOverlayIntervals,
                getBgmIntervals, SortOrder.CREATION_TIME_DESC, skip, limit);
    }

    private List<Project<M, O, B>> getProjects(Context context, boolean getMainTrackIntervals,
                                               boolean getOverlayIntervals, boolean getBgmIntervals,
                                               SortOrder sortOrder,
                                               int skip, int limit) {
        List<Project<M, O, B>> projects = new ArrayList<>();
        // With skip 10 and limit 5 this appends " LIMIT 10,5", which SQLite reads as offset 10,
        // count 5. The result is the 11th to 15th rows in the chosen order.
        String limitQuery = " LIMIT "+skip+","+limit;

        // The LIMIT clause travels inside the sort-order argument because this query() overload
        // has no separate limit parameter. The SortOrder string must therefore stay a plain ORDER
        // BY expression that can be followed directly by LIMIT.
        Cursor cursor = context.getContentResolver().query(ProjectProvider.URI_PROJECTS, null,
                null, null, sortOrder.sqlString() + limitQuery);
        // A null cursor gives an empty list, not null.
        if (cursor != null) {
            // Column indexes are looked up once per cursor and reused for every row.
            final int columnIndexId = cursor.getColumnIndex("_id");
            final int columnIndexTitle = cursor.getColumnIndex("title");
            final int columnIndexSubtitle = cursor.getColumnIndex("subtitle");
            final int columnIndexThumbnailPath = cursor.getColumnIndex("thumbnail_path");
            final int columnIndexCreationTime = cursor.getColumnIndex("creation_time");
            final int columnIndexPlayCount = cursor.getColumnIndex("play_count");
            final int columnIndexOrientation= cursor.getColumnIndex("orientation");
            final int columnIndexThemeName= cursor.getColumnIndex("theme_name");
            final int columnIndexSource= cursor.getColumnIndex("source");
            final int columnIndexSourceExtra= cursor.getColumnIndex("source_extra");
            try {
                while (cursor.moveToNext()) {
                    long projectId = cursor.getLong(columnIndexId);
                    String title = cursor.getString(columnIndexTitle);
                    String subtitle = cursor.getString(columnIndexSubtitle);
                    String thumbnailPath = cursor.getString(columnIndexThumbnailPath);
                    long creationTime = cursor.getLong(columnIndexCreationTime);
                    long playCount = cursor.getLong(columnIndexPlayCount);

                    // The stored integer is mapped to an Orientation. Rows created before the
                    // orientation column existed hold its default of 0 and read as LANDSCAPE.
                    int columnIndexOrientationNumber = cursor.getInt(columnIndexOrientation);
                    Orientation orientation;
                    switch(columnIndexOrientationNumber) {
                        case 0:
                            orientation = Orientation.LANDSCAPE;
                            break;
                        case 1:
                            orientation = Orientation.PORTRAIT;
                            break;
                        case 2:
                            orientation = Orientation.SQUARE;
                            break;
                        case 3:
                            orientation = Orientation.ULTRA_WIDE_LAND;
                            break;
                        case 4:
                            orientation = Orientation.ULTRA_WIDE_PORT;
                            break;
                        default:
                            // A value outside 0..4 ends the whole call with this exception. The catch
                            // below covers only interval loading, so it does not catch this one.
                            throw new IllegalArgumentException(
                                    "illegal orientation");
                    }

                    String themeName = cursor.getString(columnIndexThemeName);
                    String source = cursor.getString(columnIndexSource);
                    String sourceExtra = cursor.getString(columnIndexSourceExtra);

                    // The lists are created even for tracks that were not requested, so createProject
                    // always receives non-null lists. Tracks that were not requested stay empty.
                    List<M> mainTrackIntervals = new ArrayList<>();
                    List<O> overlayTrackIntervals = new ArrayList<>();
                    List<B> bgmIntervals = new ArrayList<>();

                    // When no track is requested, the intervals are not queried at all.
                    if (getMainTrackIntervals || getOverlayIntervals || getBgmIntervals) {
                        try {
                            // A null list tells the reader to skip that track.
                            mIntervalReader.loadIntervals(projectId, orientation, projectFactory(),
                                    context,
                                    (getMainTrackIntervals ? mainTrackIntervals : null),
                                    (getOverlayIntervals ? overlayTrackIntervals : null),
                                    (getBgmIntervals ? bgmIntervals : null));
                        } catch (IllegalArgumentException e) {
                            // A project whose intervals fail to load is left out. The returned list
                            // can then hold fewer than limit entries even when more rows exist.
                            continue;
                        }
                    }

                    projects.add(projectFactory().createProject(projectId, title, subtitle, thumbnailPath,
                            creationTime, playCount, orientation,
                            themeName, source, sourceExtra, mainTrackIntervals, overlayTrackIntervals, bgmIntervals));
                }
            } finally {
                cursor.close();
            }
        }
        return projects;
    }

    /**
     * Reads a project from the database.
     *
     * @param projectId ID of the project to read.
     * @param context Context to use for accessing the database.
     * @param includeIntervals If true, include all intervals
     * @return A Project instance, or null if the project was not found.
     */
    public Project<M, O, B> getProject(long projectId, Context context, boolean includeIntervals) {
        // One flag selects all three tracks together.
        return getProject(projectId, context, includeIntervals, includeIntervals, includeIntervals);
    }

    /**
     * Reads a project from the database.
     *
     * @param projectId ID of the project to read.
     * @param context Context to use for accessing the database.
     * @param getMainTrackIntervals If true, add main track intervals to the project.
     * @param getOverlayIntervals If true, add overlay track intervals to the project.
     * @param getBgmIntervals If true, add bgm track intervals to the project.
     * @return A Project instance, or null if the project was not found.
     */
    public Project<M, O, B> getProject(long projectId, Context context,
                                              boolean getMainTrackIntervals,
                                              boolean getOverlayIntervals,
                                              boolean getBgmIntervals) {

        return queryProject(projectId, context, getMainTrackIntervals, getOverlayIntervals,
                getBgmIntervals);
    }

    /**
     * Loads the intervals from the project and returns it together with the project info.
     *
     * @param projectId the id of the project to instantiate.
     * @param context   the context used for loading the data and instantiating the classes
     * @return the loaded project or null in case of not finding the project
     */
    private Project<M, O, B> queryProject(long projectId, Context context,
                                                     boolean getMainTrackIntervals,
                                                     boolean getOverlayIntervals,
                                                     boolean getBgmIntervals) {
        // The selection matches a single row by its primary key.
        final String projectSelection = "_id = " + projectId;

        final Cursor cursor = context.getContentResolver().query(ProjectProvider.URI_PROJECTS, null,
                projectSelection, null, null);
        Project<M, O, B> project = null;
        try {
            // Exactly one row is required. A null cursor or zero rows take the else branch, and the
            // method returns null.
            if ((cursor != null) && (cursor.getCount() <= 1) && (cursor.getCount() != 0)) {
                // This moves from before the first row onto the single row.
                cursor.moveToNext();
                final int columnIndexTitle = cursor.getColumnIndex("title");
                final int columnIndexSubtitle = cursor.getColumnIndex("subtitle");
                final int columnIndexThumbnailPath = cursor.getColumnIndex("thumbnail_path");
                final int columnIndexCreationTime = cursor.getColumnIndex("creation_time");
                final int columnIndexPlayCount = cursor.getColumnIndex("play_count");
                final int columnIndexOrientation= cursor.getColumnIndex("orientation");
                final int columnIndexThemeName= cursor.getColumnIndex("theme_name");
                final int columnIndexSource= cursor.getColumnIndex("source");
                final int columnIndexSourceExtra= cursor.getColumnIndex("source_extra");
                String title = cursor.getString(columnIndexTitle);
                String subtitle = cursor.getString(columnIndexSubtitle);
                String thumbnailPath = cursor.getString(columnIndexThumbnailPath);
                long creationTime = cursor.getLong(columnIndexCreationTime);
                long playCount = cursor.getLong(columnIndexPlayCount);

                int columnIndexOrientationNumber = cursor.getInt(columnIndexOrientation);
                Orientation orientation;
                switch(columnIndexOrientationNumber) {
                    case 0:
                        orientation = Orientation.LANDSCAPE;
                        break;
                    case 1:
                        orientation = Orientation.PORTRAIT;
                        break;
                    case 2:
                        orientation = Orientation.SQUARE;
                        break;
                    case 3:
                        orientation = Orientation.ULTRA_WIDE_LAND;
                        break;
                    case 4:
                        orientation = Orientation.ULTRA_WIDE_PORT;
                        break;
                    default:
                        // As in getProjects, an unknown orientation value propagates to the caller.
                        throw new IllegalArgumentException(
                                "illegal orientation");
                }
                String themeName = cursor.getString(columnIndexThemeName);
                String source = cursor.getString(columnIndexSource);
                String sourceExtra = cursor.getString(columnIndexSourceExtra);

                final List<M> mainTrackIntervals = new ArrayList<>();
                final List<O> overlayTrackIntervals = new ArrayList<>();
                final List<B> bgmIntervals = new ArrayList<>();

                if (getMainTrackIntervals || getOverlayIntervals || getBgmIntervals) {
                    // Unlike getProjects, an IllegalArgumentException from interval loading is not
                    // caught here and reaches the caller.
                    mIntervalReader.loadIntervals(projectId, orientation,
                            projectFactory(),
                            context, (getMainTrackIntervals ? mainTrackIntervals : null),
                            (getOverlayIntervals ? overlayTrackIntervals : null),
                            (getBgmIntervals ? bgmIntervals : null));
                }

                project = projectFactory().createProject(projectId, title, subtitle, thumbnailPath, creationTime,
                        playCount, orientation, themeName,
                        source, sourceExtra,
                        mainTrackIntervals, overlayTrackIntervals, bgmIntervals);
            } else {
                // Reached for both a missing project and a null cursor; the method then returns null.
                Dog.w(" PRJ").msg("Unexpected cursor.").pet();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return project;
    }

    /**
     * Returns project factory.
     * @return project factory.
     */
    protected abstract ProjFactory projectFactory();

    // Internal class which takes care of reading intervals.
    // Extends in order to be able to use the inherited types.
    private class IntervalReader extends IntervalsDbReader<M, O, B, TRenderInfo, MEffect, OEffect, BEffect, ProjFactory> {
    }

    // Enum to specify what sort order to search the database with
    private enum SortOrder {
        /**
         * These strings are used as the ORDER BY text, and a LIMIT clause is appended to them.
         */
        CREATION_TIME_ASC("creation_time ASC"),
        CREATION_TIME_DESC("creation_time DESC");

        private final String mSqlString;

        SortOrder(String sql) {
            mSqlString = sql;
        }

        String sqlString() {
            return mSqlString;
        }
    }
}
