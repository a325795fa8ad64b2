package com.velnenor.moviecreator.rmm.project;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Project which can be written in DB.
 */
public class WritableProject extends Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> {

    /**
     * Shared no-op listener used when the caller passes none.
     */
    private static final InsertProgressListener sNullListener = new InsertProgressListener() {
        @Override
        public void onInsertIntervalProgress(int progress, int maxProgress) {
            // Does nothing.
        }
    };

    public interface InsertProgressListener {
        /**
         * Will be called each time an interval is written in database.
         *
         * @param progress    Current progress.
         * @param maxProgress Max progress.
         */
        void onInsertIntervalProgress(int progress, int maxProgress);
    }

    /**
     * Constructor.
     * @param title Title String.
     * @param subTitle Subtitle String.
     * @param creationTime Long value of creation time.
     * @param orientation Orientation pattern.
     * @param themeName Theme name.
     * @param source Source string.
     * @param sourceExtra Source extra string.
     */
    public WritableProject(String title, String subTitle, long creationTime,
                           Orientation orientation, String themeName,
                           String source, String sourceExtra) {
        // ID -1 marks a project not yet stored. The empty thumbnail path makes insertToDatabase
        // generate one, and the play count starts at 0.
        super(-1L, title, subTitle, "", creationTime, 0L, orientation,
                themeName, source, sourceExtra);
    }

    /**
     * Constructor.
     * @param id Project ID.
     * @param title Title String.
     * @param subTitle Subtitle String.
     * @param thumbnailPath Project thumbnail path.
     * @param creationTime Long value of creation time.
     * @param playCount How many times this project has been played.
     * @param orientation Orientation pattern.
     * @param themeName Theme name.
     * @param source Source string.
     * @param sourceExtra Source extra string.
     */
    public WritableProject(long id, String title, String subTitle, String thumbnailPath,
                           long creationTime, long playCount, Orientation orientation,
                           String themeName, String source, String sourceExtra) {
        super(id, title, subTitle, thumbnailPath, creationTime, playCount,
                orientation, themeName, source, sourceExtra);
    }

    public WritableProject(Parcel source) {
        super(source);
    }

    /**
     * Rebuilds a WritableProject from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<WritableProject> CREATOR
            = new Parcelable.Creator<WritableProject>() {
        @Override
        public WritableProject createFromParcel(Parcel source) {
            return new WritableProject(source);
        }

        @Override
        public WritableProject[] newArray(int size) {
            return new WritableProject[size];
        }
    };

    /**
     * Insertion implementation.
     * @param context Context.
     * @return Newly inserted project ID.
     * */
    public long insertToDatabase(Context context) {
        return insertToDatabase(context, null);
    }

    /**
     * Insertion implementation with progress listener.
     * @param context Context.
     * @param listener InsertProgressListener.
     * @return Newly inserted project ID.
     */
    public long insertToDatabase(Context context, InsertProgressListener listener) {
        ContentResolver resolver = context.getContentResolver();

        // A thumbnail is generated only when none is set and the main track is not empty, and it
        // always comes from the first main interval. A null result is stored as "" so the field
        // never holds null, and a later insert tries to generate it again.
        if ("".equals(mThumbnailPath) && mMainTrackIntervals.size() > 0) {
            String generatedPath = mMainTrackIntervals.get(0).createThumbnail(context);
            mThumbnailPath = generatedPath == null ? "" : generatedPath;
        }

        Uri uri = resolver.insert(ProjectProvider.URI_PROJECTS, projectContentValues(false));

        if (uri != null) {
            // The new project ID is the last path segment of the returned URI, which must be
            // numeric or parseLong throws. Intervals are written only after this, so they are
            // stored under the new ID.
            mId = Long.parseLong(uri.getLastPathSegment());
            insertIntervals(mId, context, listener);
        } else {
            // On a failed insert the ID goes back to -1 and the file at mThumbnailPath is deleted,
            // so no thumbnail is left without a project row.
            mId = -1L;
            FileUtil.deleteFile(mThumbnailPath);
            mThumbnailPath = "";
        }
        return mId;
    }

    /**
     * Delete the project itself and its intervals from database.
     * The project ID will be -1 (means invalid) after deleting the project.
     *
     * @param context Context.
     * @return {@code true} if the project is deleted successfully, {@code false} otherwise.
     */
    public boolean deleteFromDatabase(final Context context) {
        // A negative ID means the project was never inserted or was already deleted.
        if (mId < 0) {
            return false;
        }
        // Get all IDs of intervals which are parents of any other types of intervals.
        List<Long> parentIds = new ArrayList<>();
        // Parent IDs come from the in-memory interval trees on all three tracks. They are
        // collected before the project row is deleted.
        for (VisualIntervalBase interval : mMainTrackIntervals) {
            parentIds.addAll(getParentIds(interval));
        }
        for (VisualIntervalBase interval : mOverlayTrackIntervals) {
            parentIds.addAll(getParentIds(interval));
        }
        for (BgmInterval interval : mBgmIntervals) {
            parentIds.addAll(getParentIds(interval));
        }

        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = Uri.parse(ProjectProvider.URI_PROJECTS + "/" + mId);
        int deletes = resolver.delete(uri, null, null);
        boolean success = true;
        // Zero deleted rows counts as failure. More than one is only logged and still counts as
        // success.
        if (deletes == 0) {
            success = false;
            Dog.e(" PRJ").arg("uri", uri).msg("No row was deleted.").pet();
        } else if (deletes > 1) {
            Dog.e(" PRJ").arg("uri", uri).msg("More than 1 rows were deleted.")
                    .pet();
        }
        if (success) {
            // Relationship rows are removed and the ID reset only after the project row is gone. A
            // failed delete leaves the object unchanged so it can be retried.
            for (Long id : parentIds) {
                IntervalRelationshipDbAccessor.deleteByParentId(context, id);
            }
            mId = -1L;
        }
        return success;
    }

    /**
     * Update implementation.
     * The project ID will not change after update.
     *
     * @param context Context.
     * @return {@code true} if the project is updated successfully, {@code false} otherwise.
     */
    public boolean updateOnDatabase(Context context) {
        if (mId < 0) {
            return false;
        }

        ContentResolver resolver = context.getContentResolver();

        // Delete existed intervals which are associated with this project.
        String where = "project_id = " + mId;
        // Intervals are not diffed. All rows for this project are deleted here and the full
        // current set is written again after the project row update.
        resolver.delete(ProjectProvider.getIntervalUri(mId), where, null);

        final Uri uri = Uri.parse(ProjectProvider.URI_PROJECTS + "/" + mId);
        // Passing true leaves out creation_time, so an update keeps the stored creation time.
        int updated = resolver.update(uri, projectContentValues(true), null, null);
        insertIntervals(mId, context);

        if (updated > 1) {
            Dog.e(" PRJ").arg("uri", uri).msg("More than 1 rows were updated.")
                    .pet();
        }

        // The row count is only logged. Any non-negative ID gives true.
        return true;
    }

    /**
     * Get ContentValues which has information of Project.
     *
     * @param isUpdateOperation Whether this operation is for update or insertion.
     * @return ContentValues.
     */
    private ContentValues projectContentValues(boolean isUpdateOperation) {
        final ContentValues values = new ContentValues();
        values.put("title", mTitle);
        values.put("subtitle", mSubTitle);
        values.put("thumbnail_path", mThumbnailPath);
        if (!isUpdateOperation) {
            values.put("creation_time", creationTime);
        }
        values.put("play_count", mPlayCount);
        values.put("orientation", mOrientation.value());
        values.put("theme_name", mThemeName);
        values.put("source", mSource);
        values.put("source_extra", mSourceExtra);
        return values;
    }

    /**
     * Insert all intervals.
     *
     * @param projectId Project ID.
     * @param context   Context.
     */
    private void insertIntervals(long projectId, Context context) {
        insertIntervals(projectId, context, null);
    }

    /**
     * Insert all intervals with given InsertProgressListener.
     *
     * @param projectId Project ID.
     * @param context   Context.
     * @param listener  InsertProgressListener.
     */
    private void insertIntervals(long projectId, Context context, InsertProgressListener listener) {
        // A null listener is swapped for the shared no-op one so the loops can call it
        // unconditionally.
        if (listener == null) {
            listener = sNullListener;
        }
        int finishedCount = 0;
        // Progress runs over all three tracks in the order main, overlay, BGM. For example, 3
        // main, 1 overlay and 2 BGM intervals report 1/6 through 6/6. An empty project gives no
        // callbacks.
        int allIntervalCount = mMainTrackIntervals.size()
                + mOverlayTrackIntervals.size() + mBgmIntervals.size();
        for (VisualIntervalBase interval : mMainTrackIntervals) {
            interval.insertToDatabase(projectId, context);
            listener.onInsertIntervalProgress(++finishedCount, allIntervalCount);
        }
        for (VisualIntervalBase interval : mOverlayTrackIntervals) {
            interval.insertToDatabase(projectId, context);
            listener.onInsertIntervalProgress(++finishedCount, allIntervalCount);
        }
        for (BgmInterval interval : mBgmIntervals) {
            interval.insertToDatabase(projectId, context);
            listener.onInsertIntervalProgress(++finishedCount, allIntervalCount);
        }
    }

    @SuppressWarnings("unchecked")
    private List<Long> getParentIds(ProjectIntervalBase<?, ?> root) {
        List<Long> result = new ArrayList<>();
        if (root == null) {
            return result;
        }
        List<?> targets = root.childInterval();

        // Only intervals that have children add their own ID, and the walk recurses depth-first. A
        // child with children of its own adds its ID too, while leaf IDs are never added.
        if (targets.size() > 0) {
            result.add(root.id());
            // childInterval() returns List<?>. Its elements are assumed to be ProjectIntervalBase,
            // hence the unchecked cast.
            for (ProjectIntervalBase<?, ?> interval : (List<ProjectIntervalBase<?, ?>>) targets) {
                result.addAll(getParentIds(interval));
            }
        }
        return result;
    }

    /**
     * Increment the play count in database.
     *
     * @param context Context.
     */
    public void incrementPlayCount(Context context) {
        Dog.d(" PRJ").msg("Increment.").pet();

        // The count stops at Long.MAX_VALUE instead of wrapping to a negative value. The unchanged
        // value is still written.
        if (mPlayCount < Long.MAX_VALUE) {
            mPlayCount++;
            Dog.d(" PRJ").res(mPlayCount).pet();
        } else {
            Dog.d(" PRJ").msg("Can NOT be incremented.").pet();
        }

        ContentValues values = new ContentValues();
        values.put("play_count", mPlayCount);
        ContentResolver resolver = context.getContentResolver();
        resolver.update(ProjectProvider.URI_PROJECTS, values, whereThisProject(), null);
    }

    /**
     * For ID 5 this gives "_id = 5".
     */
    private String whereThisProject() {
        return "_id = " + mId;
    }

    /**
     * Set flavor.
     * @param flavor Flavor.
     */
    public void setFlavor(HighlightThemeSelector.Flavor flavor) {
        mFlavor = flavor;
    }

    /**
     * Set cluster start.
     * @param startMs The start position of cluster.
     */
    public void setClusterFrom(long startMs) {
        mClusterFromMs = startMs;
    }

    /**
     * Set cluster end.
     * @param endMs The end position of cluster.
     */
    public void setClusterTo(long endMs) {
        mClusterToMs = endMs;
    }

    /**
     * Get flavor.
     * @return Flavor.
     */
    public HighlightThemeSelector.Flavor getFlavor() {
        return mFlavor;
    }

    /**
     * Get cluster start.
     * @return The start position of cluster.
     */
    public long getClusterFrom() {
        return mClusterFromMs;
    }

    /**
     * Get cluster end.
     * @return The end position of cluster.
     */
    public long getClusterTo() {
        return mClusterToMs;
    }
}
