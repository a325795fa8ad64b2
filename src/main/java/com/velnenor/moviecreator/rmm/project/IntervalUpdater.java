/*
 * Runs as a Runnable that, for ACTION_ADD_HASH_AND_SIZE_TO_INTERVAL_TABLE, finds photo, video and
 * BGM intervals whose data_hash is null or data_size is 0, computes hash and size through
 * IntervalValidator, and writes those two columns back one row at a time through
 * ProjectProvider.URI_INTERVALS. run catches any Throwable, so a failure in one interval stops the
 * pass and reports onError, while a full pass marks the step done in PreferenceDataUtil and
 * reports onFinished. The listener must be set before run starts to receive either call. The loop
 * checks the interrupt flag between intervals so the work can be cancelled.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Processing for updating interval.
 */
class IntervalUpdater implements Runnable {

    private Context mContext;

    /**
     * Only ACTION_ADD_HASH_AND_SIZE_TO_INTERVAL_TABLE triggers work; any other value makes run do
     * nothing and still report onFinished.
     */
    private int mAction;

    static final int ACTION_ADD_HASH_AND_SIZE_TO_INTERVAL_TABLE = 101;

    private IntervalUpdaterListener mListener;

    public IntervalUpdater(Context context, int action) {
        mContext = context;
        mAction = action;
    }

    public void setIntervalUpdaterListener(IntervalUpdaterListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        Dog.d(" PRJ").msg("Start.").pet();
        boolean result = true;
        try {
            if (mAction == ACTION_ADD_HASH_AND_SIZE_TO_INTERVAL_TABLE) {
                addHashAndSize();
                // Reached only when every interval was processed without an exception, so a failed
                // or interrupted pass leaves the flag unset.
                PreferenceDataUtil.setAddHashAndSizeCompleted(mContext, true);
            }
        } catch (Throwable e) {
            // InterruptedException is caught here as well, so cancellation is reported through
            // onError rather than onFinished.
            Dog.a(" PRJ", e);
            result = false;
        }
        Dog.d(" PRJ").msg("Finished.").pet();
        if (mListener != null) {
            if (result) {
                mListener.onFinished();
            } else {
                mListener.onError();
            }
        }
    }

    /**
     * Each fragment compares interval_type with the numeric val of a ProjectIntervalType constant.
     */
    private static final String whereBgmInterval = "interval_type"
            + " = "
            + ProjectIntervalColumns.ProjectIntervalType.BGM.val;

    private static final String wherePhotoInterval = "interval_type"
            + " = "
            + ProjectIntervalColumns.ProjectIntervalType.PHOTO.val;

    private static final String whereVideoInterval = "interval_type"
            + " = "
            + ProjectIntervalColumns.ProjectIntervalType.VIDEO.val;

    private static final String whereDataHash = "data_hash"
            + " is null";

    private static final String whereDataSize = "data_size"
            + " = 0";

    private void addHashAndSize() throws InterruptedException {
        Dog.d(" PRJ").msg("Start.").pet();
        try {
            // The parentheses matter because AND binds tighter than OR: the clause reads (type is
            // PHOTO or VIDEO or BGM) AND (data_hash is null OR data_size = 0).
            String where = " ( " + wherePhotoInterval
                    + " OR " + whereVideoInterval
                    + " OR " + whereBgmInterval
                    + " ) "
                    + " AND " + " ( " + whereDataHash
                    + " OR " + whereDataSize
                    + " ) ";
            List<ProjectIntervalBase> intervals = getRequiredUpdateInterval(where);
            for (ProjectIntervalBase interval : intervals) {
                // Thread.interrupted clears the flag while reading it, so the exception is the
                // only remaining sign of the interruption.
                if (Thread.interrupted()) {
                    throw new InterruptedException("Interruption during hash and size addition.");
                }
                IntervalValidator.addContentHashAndSize(mContext, interval);
                // Each row is written right after its hash is computed, so rows done before an
                // interruption no longer match the where clause and are skipped on the next run.
                insertDataHashAndDataSize(interval);
            }
        } finally {
            Dog.d(" PRJ").msg("Finished.").pet();
        }
    }

    private List<ProjectIntervalBase> getRequiredUpdateInterval(String where) {
        List<ProjectIntervalBase> result = new ArrayList<ProjectIntervalBase>();
        ContentResolver resolver = mContext.getContentResolver();
        String sortOrder = "project_id" + " DESC";
        // Sorting by project_id descending handles intervals of the highest project ids first.
        Cursor cursor = resolver.query(ProjectProvider.URI_INTERVALS, null, where, null, sortOrder);
        if (cursor != null) {
            // These two indexes are looked up once before the loop, while the per-column getters
            // below look up their index on every row.
            int intervalTypeColumnIdx = cursor.getColumnIndex("interval_type");
            int idColumnIdx = cursor.getColumnIndex("_id");
            while (cursor.moveToNext()) {
                int intervalType = cursor.getInt(intervalTypeColumnIdx);
                long id = cursor.getLong(idColumnIdx);
                ProjectIntervalBase interval = null;
                // Rows whose type is not PHOTO, VIDEO or BGM are logged and left out of the list.
                switch (ProjectIntervalColumns.ProjectIntervalType.getType(intervalType)) {
                    case PHOTO:
                        interval = loadPhotoInterval(cursor, id);
                        if (interval != null) {
                            result.add(interval);
                        }
                        break;
                    case VIDEO:
                        interval = loadVideoInterval(cursor, id);
                        if (interval != null) {
                            result.add(interval);
                        }
                        break;
                    case BGM:
                        interval = loadBgmInterval(cursor, id);
                        if (interval != null) {
                            result.add(interval);
                        }
                        break;
                    default:
                        Dog.w(" PRJ").msg("Illegal interval type (%d).",
                                intervalType).pet();
                        break;
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Photo intervals read focus, uri, local path, timing, hash, size and source columns;
     * cut_start and sound_enable are read only for video.
     */
    private ProjectIntervalBase loadPhotoInterval(Cursor cursor, long id) {
        VisualInputSource.Focus cropped = getFocus(cursor);
        String uri = getContentUri(cursor);
        String localPath = getData(cursor);
        int startTime = getStartTimeMs(cursor);
        int duration = getDurationMs(cursor);
        String dataHash = getDataHash(cursor);
        long dataSize = getDataSize(cursor);
        String source = getSource(cursor);
        String sourceExtra = getSourceExtra(cursor);
        return new PhotoInterval(id, startTime, duration, uri, localPath, cropped, dataHash,
                dataSize, source, sourceExtra);
    }

    private ProjectIntervalBase loadVideoInterval(Cursor cursor, long id) {
        VisualInputSource.Focus cropped = getFocus(cursor);
        String uri = getContentUri(cursor);
        String localPath = getData(cursor);
        int startTime = getStartTimeMs(cursor);
        int duration = getDurationMs(cursor);
        int cutStart =  getCutStartMs(cursor);
        String dataHash = getDataHash(cursor);
        long dataSize = getDataSize(cursor);
        String source = getSource(cursor);
        String sourceExtra = getSourceExtra(cursor);
        boolean soundEnabled = getSoundEnable(cursor);
        return new VideoInterval(id, startTime, duration, uri, localPath, cutStart, cropped,
                dataHash, dataSize, source, sourceExtra, soundEnabled);
    }

    /**
     * BGM intervals have no focus or source columns, and the content uri is passed as their data;
     * note the constructor takes duration before startTime.
     */
    private ProjectIntervalBase loadBgmInterval(Cursor cursor, long id) {
        int duration = getDurationMs(cursor);
        int startTime = getStartTimeMs(cursor);
        int cutStart = getCutStartMs(cursor);
        String data = getContentUri(cursor);
        String dataHash = getDataHash(cursor);
        long dataSize = getDataSize(cursor);
        return new BgmInterval(id, duration, startTime, cutStart, data, dataHash, dataSize);
    }

    private VisualInputSource.Focus getFocus(Cursor cursor) {
        VisualInputSource.Focus result = null;
        int croppedXIdx = cursor.getColumnIndex("cropped_x");
        int croppedYIdx = cursor.getColumnIndex("cropped_y");
        int positionX = cursor.getInt(croppedXIdx);
        int positionY = cursor.getInt(croppedYIdx);
        // -100 marks a column without a region value
        if (positionX != -100
                && positionY != -100
                && positionX != 0 && positionY != 0) {
            int croppedWidthIdx = cursor.getColumnIndex("cropped_width");
            int croppedHeightIdx = cursor.getColumnIndex("cropped_height");
            int width = cursor.getInt(croppedWidthIdx);
            int height = cursor.getInt(croppedHeightIdx);
            // If either size is -100 both become 0, so (10, 20, -100, 30) yields Focus(10, 20, 0,
            // 0).
            if (width == -100
                    || height == -100) {
                width = 0;
                height = 0;
            }
            result = new VisualInputSource.Focus(positionX, positionY, width, height);
        }
        return result;
    }

    private int getDurationMs(Cursor cursor) {
        int idx = cursor.getColumnIndex("duration");
        return cursor.getInt(idx);
    }

    private String getContentUri(Cursor cursor) {
        int idx = cursor.getColumnIndex("uri");
        return cursor.getString(idx);
    }

    private String getData(Cursor cursor) {
        int idx = cursor.getColumnIndex("data");
        return cursor.getString(idx);
    }

    private int getCutStartMs(Cursor cursor) {
        int idx = cursor.getColumnIndex("cut_start");
        return cursor.getInt(idx);
    }

    private int getStartTimeMs(Cursor cursor) {
        int idx = cursor.getColumnIndex("start_time");
        return cursor.getInt(idx);
    }

    private String getDataHash(Cursor cursor) {
        int idx = cursor.getColumnIndex("data_hash");
        return cursor.getString(idx);
    }

    private long getDataSize(Cursor cursor) {
        int idx = cursor.getColumnIndex("data_size");
        return cursor.getLong(idx);
    }

    private String getSource(Cursor cursor) {
        int idx = cursor.getColumnIndex("source");
        return cursor.getString(idx);
    }

    private String getSourceExtra(Cursor cursor) {
        int idx = cursor.getColumnIndex("source_extra");
        return cursor.getString(idx);
    }

    private boolean getSoundEnable(Cursor cursor) {
        int idx = cursor.getColumnIndex("sound_enable");
        // Stored as an integer where only 1 counts as enabled; 0 or any other value reads as
        // false.
        return cursor.getInt(idx) == 1;
    }

    private void insertDataHashAndDataSize(ProjectIntervalBase interval) {
        ContentValues values = new ContentValues();
        values.put("data_hash", interval.getHash());
        values.put("data_size", interval.getSize());
        // The row is addressed by the interval id, so only the two hash and size columns of that
        // row change.
        updateInterval(interval.id(), values);
    }

    private int updateInterval(long _id, ContentValues values) {
        ContentResolver resolver = mContext.getContentResolver();
        // The id appended to the URI selects the row, which is why the where clause is null; zero
        // or several updated rows only log a warning, and the returned count is ignored by
        // insertDataHashAndDataSize.
        Uri uri = ContentUris.withAppendedId(ProjectProvider.URI_INTERVALS, _id);
        int ret = resolver.update(uri, values, null, null);
        if (ret == 0) {
            Dog.w(" PRJ").arg("uri", uri).msg("No row was updated.").pet();
        } else if (1 < ret) {
            Dog.w(" PRJ").arg("uri", uri).msg("%d rows was updated.", ret).pet();
        }
        return ret;
    }

    /**
     * run calls these directly, so they execute on whatever thread runs this Runnable.
     */
    public interface IntervalUpdaterListener {
        void onError();

        void onFinished();
    }

}
