package com.velnenor.moviecreator.rmm.project;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Base class for intervals in a project.<br>
 */
public abstract class ProjectIntervalBase<I extends ProjectIntervalBase, EffectType extends Effect.EffectResolver>
        implements Parcelable {
    /**
     * Effects are kept ordered by start time; addEffect re-sorts after every insert.
     */
    private List<Effect<EffectType>> mEffects;
    protected String mHash;
    protected long mSize;

    private long mId;

    /** Start time on the project. **/
    protected int mStartTimeMs;

    /** Actual duration to be played out. */
    protected int mDurationMs;

    protected List<I> mChildIntervals;

    /**
     * The constructor.
     * @param startTimeMs Start time that the interval should be played.
     * @param durationMs Duration of the interval the start time.
     * @param id_ ID of the interval.
     * @param hash hash of relevant data
     * @param size size of relevant data
     */
    ProjectIntervalBase(int startTimeMs, int durationMs, long id_, String hash,long size) {
        // Zero is rejected as well as negative values, so every constructed interval has a
        // duration of at least 1 ms. changeDurationMs does not repeat this check.
        if (durationMs <= 0) {
            throw new IllegalArgumentException(
                    "ProjectIntervalBase can't be created with negative duration : " + durationMs);
        }
        mEffects = new ArrayList<>();
        mId = id_;

        mStartTimeMs = startTimeMs;
        mDurationMs = durationMs;
        mChildIntervals = new ArrayList<>();
        this.mHash = hash;
        this.mSize = size;
    }

    @SuppressWarnings("unchecked")
    ProjectIntervalBase(Parcel in) {
        mEffects = new ArrayList<>();
        in.readList(mEffects, ProjectIntervalBase.class.getClassLoader());
        mId = in.readLong();
        mStartTimeMs = in.readInt();
         mDurationMs = in.readInt();
        mChildIntervals = new ArrayList<>();
        in.readList(mChildIntervals, ProjectIntervalBase.class.getClassLoader());
        mHash = in.readString();
        mSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mEffects);
        dest.writeLong(mId);
        dest.writeInt(mStartTimeMs);
        dest.writeInt(mDurationMs);
        dest.writeList(mChildIntervals);
        dest.writeString(mHash);
        dest.writeLong(mSize);
    }

    public long id() {
        return mId;
    }

    /**
     * Recursively searches the max interval level, starting from this.
     *
     * @return The level of max interval-tree. (0: a single interval, 1: has one parent ...)
     */
    public int getMaxTreeLevel() {
        // A leaf returns 0, a parent of leaves returns 1 and a grandparent returns 2. The deepest
        // branch decides the result, not the number of children.
        int maxLevel = 0;
        for (ProjectIntervalBase interval : mChildIntervals) {
            maxLevel = Math.max(interval.getMaxTreeLevel(), maxLevel);
        }
        // Moves down to the one upper level
        return mChildIntervals.isEmpty() ? maxLevel : maxLevel + 1;
    }

    /**
     * Returns a deep copy of this.
     *
     * @return deep copy of this
     */
    abstract Object deepCopy();

    /**
     * Returns all effects for this interval;
     *
     * @return List
     */
    public List<Effect<EffectType>> effects() {
        // Returns a copy, so callers cannot reorder or modify the internal list.
        return new ArrayList<>(mEffects);
    }

    /**
     * Adds effect to the interval.
     *
     * @param effect Effect to add.
     */
    public void addEffect(Effect<EffectType> effect) {
        mEffects.add(effect);
        // Collections.sort is stable, so effects with equal start times keep the order in which
        // they were added.
        Collections.sort(mEffects, new Comparator<Effect<EffectType>>() {
            @Override
            public int compare(Effect<EffectType> effect, Effect<EffectType> target) {
                if (effect.startTimeMs > target.startTimeMs) {
                    return 1;
                }
                if (effect.startTimeMs == target.startTimeMs) {
                    return 0;
                }
                return -1;
            }
        });
    }

    /**
     * Removes selected effect.
     *
     * @param effect Effect to remove.
     */
    public void removeEffect(Effect<EffectType> effect) {
        mEffects.remove(effect);
    }

    /**
     * Removes all effect.
     */
    public void removeAllEffect() {
        mEffects.clear();
    }

    /**
     * Start position of this interval on the project.
     *
     * @return start time
     */
    public int getStartTimeMs() {
        return mStartTimeMs;
    }

    /**
     * @param startTimeMs new start time
     */
    public void changeStartTimeMs(int startTimeMs) {
        mStartTimeMs = startTimeMs;
    }

    /**
     * Duration of this interval on the project.
     *
     * @return duration time
     */
    public int getDurationMs() {
        return mDurationMs;
    }

    /**
     * @param durationMs new duration
     */
    public void changeDurationMs(int durationMs) {
        mDurationMs = durationMs;
    }

    /**
     * Return child intervals for the interval.
     * @return List of ProjectIntervalBase
     */
    public List<I> childInterval() {
        // Returns a copy; changes to it do not affect this interval.
        return new ArrayList<>(mChildIntervals);
    }

    /**
     * Add child interval.
     *
     * @param child interval to be added as child
     */
    public void addChildInterval(I child) {
        mChildIntervals.add(child);
    }

    public void clearChildInterval() {
        mChildIntervals.clear();
    }

    void addHash(String hash) {
        mHash = hash;
    }
    void addSize(long size) {
        mSize = size;
    }

    public String getHash() {
        return mHash;
    }

    public long getSize() {
        return mSize;
    }

    /**
     * Convert instance to contentValues object so it can be inserted on database.
     *
     * @return The converted contentValues for inserting database.
     */
    abstract ContentValues createContentValues();

    /**
     * Helper method of creating contentValues object to insert to DB.
     * @see #createContentValues()
     * @param values ContentValues to be put values.
     * @param type type of ProjectIntervalBase
     */
    protected void putCommonValues(ContentValues values,
            com.velnenor.moviecreator.rmm.project.ProjectIntervalColumns.ProjectIntervalType type) {
        values.put(ProjectIntervalColumns.INTERVAL_TYPE, type.val);
        values.put(ProjectIntervalColumns.START_TIME, mStartTimeMs);
        values.put(ProjectIntervalColumns.DURATION, mDurationMs);
        values.put(ProjectIntervalColumns.DATA_HASH, mHash);
        values.put(ProjectIntervalColumns.DATA_SIZE, mSize);
    }

    long insertToDatabase(long projectId, Context context) {
        ContentValues values = createContentValues();
        return doInsertToDatabase(projectId, values, context);
    }

    abstract int deleteFromDatabase(long projectId, Context context);

    /**
     * Inserts the given child interval and links it to this interval at its index.
     */
    void insertChildToDatabase(long projectId, I child, Context context) {
        // The child's position in mChildIntervals becomes the relationship index. A child that is
        // not in the list is not inserted at all.
        int index = mChildIntervals.indexOf(child);
        if (index >= 0) {
            long childId = child.insertToDatabase(projectId, context);
            if (childId > 0) {
                IntervalRelationshipDbAccessor.insert(context, mId, childId, index);
            }
        }
    }

    /**
     * Inserts this row, then its effects, then each child recursively, linking every child to its
     * parent by list position.
     */
    private long doInsertToDatabase(long projectId, ContentValues values, Context context) {
        values.put(ProjectIntervalColumns.PROJECT_ID, projectId);

        ContentResolver resolver = context.getContentResolver();
        Uri result = resolver.insert(ProjectProvider.getIntervalUri(projectId), values);
        // Remains -1 when the provider returned no URI.
        long intervalId = -1;
        if (result != null) {
            // The provider returns the request URI with the new row id appended, so the last
            // segment is that id.
            intervalId = Long.parseLong(result.getLastPathSegment());
        }

        if (intervalId > 0) {
            // mId must be updated before the effects are inserted, because effect rows and the
            // effect URI are keyed by mId.
            mId = intervalId;

            insertEffectsToDatabase(context, projectId);

            int index = 0;
            for (I child : mChildIntervals) {
                long childId = child.insertToDatabase(projectId, context);
                if (childId > 0) {
                    IntervalRelationshipDbAccessor.insert(context, intervalId, childId, index);
                }
                // The index advances even when a child insert fails, so stored indices always
                // match list positions.
                ++index;
            }
        } else {
            Dog.w(" PRJ").msg("Failed to insert interval to DB").pet();
        }

        return intervalId;
    }

    /**
     * Children and relationship rows are removed only if this row's delete affected at least one
     * row. Effects are not deleted here.
     */
    protected int doDeleteFromDatabase(long projectId, Context context) {
        int rows = context.getContentResolver().delete(
                ProjectProvider.getIntervalUri(projectId, mId), null, null);

        if (rows > 0) {
            for (I child : mChildIntervals) {
                child.doDeleteFromDatabase(projectId, context);
            }
            IntervalRelationshipDbAccessor.deleteByParentId(context, mId);
        } else {
            Dog.w(" PRJ").msg("Failed to delete interval from DB").pet();
        }
        return rows;
    }

    int insertEffectsToDatabase(Context context, long projectId) {
        // One row per effect. An empty effect list sends an empty array to bulkInsert.
        ContentValues[] values = new ContentValues[effects().size()];

        List<Effect<EffectType>> effects = effects();
        for (int i = 0; i < effects.size(); i++) {
            Effect<EffectType> effect = effects.get(i);
            values[i] = effect.contentValues(mId);
        }

        ContentResolver resolver = context.getContentResolver();

        Uri intervalUri = ContentUris
                .withAppendedId(ProjectProvider.getIntervalUri(projectId), mId);

        return resolver.bulkInsert(ProjectProvider.getEffectUri(intervalUri), values);
    }

    int deleteEffectsFromDatabase(Context context, long projectId) {
        String whereClause = "interval_id = " + mId;
        Uri intervalUri =
                ContentUris.withAppendedId(ProjectProvider.getIntervalUri(projectId), mId);
        int rows = context.getContentResolver().delete(
                ProjectProvider.getEffectUri(intervalUri), whereClause, null);

        // Zero deleted rows is not logged; only a negative count is.
        if (rows < 0) {
            Dog.w(" PRJ").msg("Failed to delete effect from DB").pet();
        }
        return rows;
    }

    /**
     * return quantity of content space
     */
    abstract long getContentSize(Context context);

    /** generate hash value that depends on contents
     * @param context application context
     */
    abstract String generateHash(Context context);


    /**
     * query uri and path of the contents for size calculation
     */
    abstract Set<QueryContentSizeResult> queryContentSize(Context context);

    /**
     * Uri and path of a content.
     */
    public static class QueryContentSizeResult {
        public String uri;
        public String path;

        QueryContentSizeResult (String uri, String path) {
            this.uri = uri;
            this.path = path;
        }
        @Override
        public String toString() {
            return "uri:" + uri + " path:" + path;
        }
    }

}
