/*
 * Reads and changes rows of the interval relationship table through the content resolver at
 * ProjectProvider.URI_INTERVAL_RELATIONSHIP, each row linking a parent interval id to a child
 * interval id with a renderer_index that orders the children. Where clauses are built by
 * concatenating the numeric ids straight into the SQL text. Insert and update share
 * createContentValues, so both write the same three columns. Lookups close their cursors in
 * finally blocks and give an empty list or -1 when nothing matches or the provider returns a null
 * cursor.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods for getting and modifying the INTERVAL_RELATIONSHIP table.
 */
public class IntervalRelationshipDbAccessor {

    /**
     * Collects the child ids of one parent in ascending renderer_index order, so the child with
     * the lowest index comes first; an unknown parent or a null cursor gives an empty list, never
     * null.
     */
    public static List<Long> getChildIdsByParentId(Context context, long parentId) {
        List<Long> result= new ArrayList<Long>();
        ContentResolver contentResolver = context.getContentResolver();
        String where = "parent" +" = " +parentId;
        String sortBy = "renderer_index" +" ASC";

        Cursor cursor = contentResolver.query(ProjectProvider.URI_INTERVAL_RELATIONSHIP,null,where,null,sortBy);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(cursor.getLong(
                            cursor.getColumnIndex("child")));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Get the parent IntervalId of the specified child IntervalID
     *
     * @return The parent ID of the children, or -1 if no parent could be found.
     */
    static long getParentIdByChildId(Context context, long childId) {
        ContentResolver contentResolver = context.getContentResolver();
        String where = "child" + " = " + childId;
        // No sort order is given, so when several rows name this child only the first row the
        // provider returns is used.
        Cursor cursor = contentResolver.query(ProjectProvider.URI_INTERVAL_RELATIONSHIP,null, where, null, null);
        // Stays -1 when the cursor is null or has no row.
        long result = -1;
        try {
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getLong(cursor
                        .getColumnIndex("parent"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Adds a new row without checking for an existing pair, so calling it twice with the same
     * parent and child leaves two rows.
     */
    static void insert(Context context, long parentId, long childId, int rendererIndex) {
        ContentResolver contentResolver=context.getContentResolver();
        ContentValues values = createContentValues(parentId, childId, rendererIndex);
        contentResolver.insert(ProjectProvider.URI_INTERVAL_RELATIONSHIP,values);
    }

    static void updateRendererIndex(Context context,long parentId, long childId, int rendererIndex){
        ContentResolver contentResolver=context.getContentResolver();
        String where = "parent" + " = " + parentId+" AND "
                +"child"+" = "+childId;
        // The cursor is only checked for null; update then runs with the same where clause,
        // rewriting every row matching both ids, and matching nothing adds no row.
        Cursor cursor = contentResolver.query(ProjectProvider.URI_INTERVAL_RELATIONSHIP, null, where, null,
                null);
        try {
            if (cursor != null) {
                ContentValues values = createContentValues(parentId, childId, rendererIndex);
                contentResolver.update(ProjectProvider.URI_INTERVAL_RELATIONSHIP, values, where, null);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes every link of this parent; the interval rows themselves are not touched by this
     * call.
     */
    static void deleteByParentId(Context context,long parentId){
        ContentResolver contentResolver=context.getContentResolver();
        String where = "parent" + " = " + parentId ;
        contentResolver.delete(ProjectProvider.URI_INTERVAL_RELATIONSHIP,where,null);

    }


    static void deleteByChildId(Context context,long childId){
        ContentResolver contentResolver=context.getContentResolver();
        String where = "child" + " = " + childId;
        contentResolver.delete(ProjectProvider.URI_INTERVAL_RELATIONSHIP, where, null);
    }

    /** delete all items. */
    static void deleteAll(Context context) {
        ContentResolver contentResolver=context.getContentResolver();
        // A null where clause makes the provider delete every row of the table.
        contentResolver.delete(ProjectProvider.URI_INTERVAL_RELATIONSHIP,null,null);
    }

    /**
     * Create ContentValues.
     * @param parentId, A parent interval.
     * @param childId, A child interval.
     * @param rendererIndex, A renderer index.
     */
    private static ContentValues createContentValues(long parentId, long childId, int rendererIndex) {
        // The keys must match the column names created by IntervalRelationshipDbTableCreator.
        ContentValues values = new ContentValues();
        values.put("parent", parentId);
        values.put("child", childId);
        values.put("renderer_index", rendererIndex);
        return values;
    }
}
