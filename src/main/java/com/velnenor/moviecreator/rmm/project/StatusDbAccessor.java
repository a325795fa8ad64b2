package com.velnenor.moviecreator.rmm.project;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogDump;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("PMD.UseUtilityClass")
public class StatusDbAccessor {

    private StatusDbAccessor() {
    }

    /**
     * Get a list of {@link Status} which have not been notified and whose notification time has passed.
     *
     * @param context Context to access the database
     * @param now Reference timestamp, e.g the current time
     * @return a list of {@link Status}
     */
    public static List<Status> getUnnotifiedStatus(Context context, long now) {
        // The time comparison is inclusive, so a status due exactly at now is returned.
        return query(
                context,
                StatusColumns.IS_NOTIFIED + " = ? AND " + StatusColumns.NOTIFICATION_TIME + " <= ?",
                new String[] {String.valueOf(StatusColumns.UNNOTIFIED),
                        String.valueOf(now)},
                null
                );
    }

    public static List<Status> getNotifiedStatus(Context context) {
        return query(
                context,
                StatusColumns.IS_NOTIFIED + " = ? ",
                new String[] {String.valueOf(StatusColumns.NOTIFIED)},
                null
                );
    }
    /**
     * Get a list of all {@link Status}.
     *
     * @param context Context to access the database
     * @return a list of {@link Status}
     */
    public static List<Status> getStatus(Context context) {
        // Passing null selection and arguments returns every row in the provider's default order.
        return query(context, null, null, null);
    }

    /**
     * Change statuses to read (isNotified flag)
     *
     * @param context  Context to access the database
     * @param list a list of status to be change
     */
    public static void updateStatusToRead(Context context, List<Status> list) {
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(StatusColumns.IS_NOTIFIED, true);

        // The ids are put into the selection text rather than passed as arguments.
        String ids = createCommaSeparatedIds(list);

        int res = resolver.update(
                ProjectProvider.URI_STATUS,
                values,
                StatusColumns._ID + " IN ( " + ids + " ) ",
                null
                );

        Dog.d(" PRJ")
        .arg("status", new DogDump(list, true))
        .res(res)
        .pet();
    }

    /**
     * Insert new Status Object into the database.
     *
     * @param context Context used for operating database
     * @param status Status Object to insert
     */
    public static void insertStatus(Context context, Status status) {
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(StatusColumns.PROJECT_ID, status.projectId);
        values.put(StatusColumns.NOTIFICATION_TIME, status.notificationTime);
        values.put(StatusColumns.IS_NOTIFIED, status.isNotified ? StatusColumns.NOTIFIED : StatusColumns.UNNOTIFIED);

        Uri uri = resolver.insert(ProjectProvider.URI_STATUS, values);

        Dog.d(" PRJ")
        .arg("status", status)
        .res(uri)
        .pet();
    }

    /**
     * Deletes every status row, because the selection is null.
     */
    public static void deleteStatus(Context context) {
        ContentResolver resolver = context.getContentResolver();
        int res = resolver.delete(ProjectProvider.URI_STATUS, null, null);
        Dog.d(" PRJ").res(res).pet();
    }

    /**
     * Utility method for accessing {@link android.content.ContentProvider ContentProvider}
     *
     * @param context Context to access the database
     * @param selection to query, can be null which implies all
     * @param args used for selection/query
     * @param sortOrder Sort order to use for query , e.g "tableColumn" DESC
     * @return a list of {@link Status}
     */
    private static List<Status> query(Context context, String selection, String[] args, String sortOrder) {
        // A null cursor gives an empty list, never null.
        List<Status> holder = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ProjectProvider.URI_STATUS, null, selection, args, sortOrder);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Indices are looked up by name, so the column order in the table does not
                    // matter.
                    int idCol = cursor.getColumnIndex(StatusColumns._ID);
                    int projIdCol = cursor.getColumnIndex(StatusColumns.PROJECT_ID);
                    int notTimeCol = cursor.getColumnIndex(StatusColumns.NOTIFICATION_TIME);
                    int notifiedCol = cursor.getColumnIndex(StatusColumns.IS_NOTIFIED);

                    long id = cursor.getLong(idCol);
                    long projectId = cursor.getLong(projIdCol);
                    long notificationTime = cursor.getLong(notTimeCol);
                    // Any stored value other than 1 reads as not notified.
                    boolean isNotified = cursor.getInt(notifiedCol) == 1;

                    Status status = new Status(id, projectId, notificationTime, isNotified);

                    holder.add(status);
                }
            } finally {
                // The cursor is closed even if reading a row throws.
                cursor.close();
            }
        }
        return holder;
    }

    /**
     * Ids 4, 7 and 9 give "4, 7, 9". A null or empty list gives an empty string.
     */
    private static String createCommaSeparatedIds(List<Status> list) {

        StringBuilder sb = new StringBuilder();
        if (list != null) {
            int len = list.size();
            int last = len - 1;
            for (int i = 0; i < len; i++) {
                sb.append(list.get(i).id);
                if (i != last) {
                    sb.append(", ");
                }
            }
        }
        return sb.toString();
    }
}
