/*
 * Reads and writes unfinished projects and their picked content through a ContentResolver, using
 * ProjectProvider's unfinished-project URI and a per-project content URI from
 * getUncompletedContentsUri. Every project read goes through getUncompletedProjects with a where
 * clause, and the with-contents variants then run one content query per project and add the
 * results to that project's pickedContents. The project whose is_past is 0 is treated as the
 * latest one, and the single-project getters give a result only when exactly one row matches.
 * Writes build ContentValues from the objects and never include the id column.
 */
package com.velnenor.moviecreator.rmm.project.uncompleted;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.PickMethod;
import com.velnenor.moviecreator.rmm.project.ProjectProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper methods for reading and writing projects to and from the data base.
 */
class UncompletedProjectDbAccessor {
    /**
     * Columns are later located by name with getColumnIndex, so their order here does not matter.
     */
    private static final String[] PROJECTION_UNCOMPLETED_PRO = {
        BaseColumns._ID,
        UncompletedProjectColumns.TITLE,
        UncompletedProjectColumns.SUBTITLE,
        UncompletedProjectColumns.NUM_OF_SLOTS,
        UncompletedProjectColumns.MAX_SLOT_TIME,
        UncompletedProjectColumns.IS_PAST
    };

    /**
     * Includes data, which the table has only after the V6 upgrade.
     */
    private static final String[] PROJECTION_UNCOMPLETED_CONTENT = {
        BaseColumns._ID,
        UncompletedPickedContentColumns.URI,
        UncompletedPickedContentColumns.DATE_TAKEN,
        UncompletedPickedContentColumns.CONTENT_TYPE,
        UncompletedPickedContentColumns.CUT_START,
        UncompletedPickedContentColumns.UNCOMPLETED_PROJECT_ID,
        UncompletedPickedContentColumns.PICK_METHOD,
        UncompletedPickedContentColumns.DATA
    };

    /**
     * Removes every row whose is_past is 0, not just one, and returns how many rows were deleted.
     */
    public static int deleteLatestUncompletedProject(ContentResolver contentResolver) {
        String selection = UncompletedProjectColumns.IS_PAST + " = 0 ";
        return contentResolver.delete(
                ProjectProvider.URI_UNCOMPLETED_PROJECT, selection, null);
    }

    public static int deleteUncompletedProject(ContentResolver contentResolver, long id) {
        // The id is a long concatenated into the selection, so it is always a plain number.
        String selection = BaseColumns._ID + " = " + id;
        return contentResolver.delete(
                ProjectProvider.URI_UNCOMPLETED_PROJECT, selection, null);
    }

    /**
     * The delete is scoped to the project's content URI and applies the caller's where string as
     * is, with no selection arguments.
     */
    public static int deleteUncompletedPickedContent(
            ContentResolver contentResolver, long projectId, String where) {
        return contentResolver.delete(
                ProjectProvider.getUncompletedContentsUri(projectId), where, null);
    }

    /**
     * Shared by insert and update; isPast becomes 1 or 0, and the id is left out, so an update
     * never changes it.
     */
    private static ContentValues uncompletedProject2Values(UncompletedProject uncompletedProject) {
        ContentValues values = new ContentValues();
        values.put(UncompletedProjectColumns.TITLE, uncompletedProject.title);
        values.put(UncompletedProjectColumns.SUBTITLE, uncompletedProject.subTitle);
        values.put(UncompletedProjectColumns.NUM_OF_SLOTS, uncompletedProject.numOfSlots);
        values.put(UncompletedProjectColumns.MAX_SLOT_TIME, uncompletedProject.maxSlotDuration);
        values.put(UncompletedProjectColumns.IS_PAST, uncompletedProject.isPast ? 1 : 0);
        return values;
    }

    public static Uri insertUncompletedProject(ContentResolver contentResolver,
            UncompletedProject uncompletedProject) {
        return contentResolver.insert(
                ProjectProvider.URI_UNCOMPLETED_PROJECT, uncompletedProject2Values(uncompletedProject));
    }

    public static int updateUncompletedProject(ContentResolver contentResolver,
                                                UncompletedProject uncompletedProject) {
        // Matches by id only; an id with no row updates nothing, and the call returns 0.
        String selection = BaseColumns._ID + " = " + uncompletedProject.id;
        return contentResolver.update(ProjectProvider.URI_UNCOMPLETED_PROJECT,
                uncompletedProject2Values(uncompletedProject), selection, null);
    }

    /**
     * type and pickMethod must be non-null, since their val fields are read; the content's own id
     * is not stored.
     */
    public static Uri insertUncompletedPickedContent(ContentResolver contentResolver,
            UncompletedProject.UncompletedPickedContent uncompletedContent) {
        ContentValues values = new ContentValues();
        values.put(UncompletedPickedContentColumns.URI, uncompletedContent.uri);
        values.put(UncompletedPickedContentColumns.DATA, uncompletedContent.data);
        values.put(UncompletedPickedContentColumns.DATE_TAKEN, uncompletedContent.dateTaken);
        values.put(UncompletedPickedContentColumns.CONTENT_TYPE, uncompletedContent.type.val);
        values.put(UncompletedPickedContentColumns.CUT_START, uncompletedContent.cutStartMs);
        values.put(UncompletedPickedContentColumns.UNCOMPLETED_PROJECT_ID,
                uncompletedContent.uncompletedProjectId);
        values.put(UncompletedPickedContentColumns.PICK_METHOD, uncompletedContent.pickMethod.val);

        // The row goes to the URI of the content's project, and the project id is also stored in
        // its own column.
        return contentResolver.insert(ProjectProvider.getUncompletedContentsUri(
                uncompletedContent.uncompletedProjectId), values);
    }

    public static int deleteUncompletedPickedContent(ContentResolver contentResolver,
            UncompletedProject.UncompletedPickedContent uncompletedContent) {
        // The uri is bound as a selection argument, and every content row of that project with
        // that uri is deleted, whatever its id.
        String where = UncompletedPickedContentColumns.URI + " = ?";
        String[] selectionArgs = { uncompletedContent.uri };
        return contentResolver.delete(
                ProjectProvider.getUncompletedContentsUri(uncompletedContent.uncompletedProjectId),
                where, selectionArgs);
    }

    /**
     * Returns null when no project, or more than one, matches the id.
     */
    public static UncompletedProject getUncompletedProjectWithContents(
            ContentResolver contentResolver, long id) {
        String where = UncompletedProjectColumns._ID + " = " + id;
        Set<UncompletedProject> projects = getUncompletedProjectsWithContents(
                contentResolver, where);
        UncompletedProject result = null;
        if (projects.size() == 1) {
            result = projects.iterator().next();
        }
        return result;
    }

    public static long getLatestUncompletedProjectId(ContentResolver contentResolver) {
        String where = UncompletedProjectColumns.IS_PAST + " = 0 ";
        Set<UncompletedProject> projects = getUncompletedProjects(contentResolver, where);
        // 0 stands for no result: with no non-past project, or with two or more, the method
        // returns 0.
        long result = 0L;
        if (projects.size() == 1) {
            result = projects.iterator().next().id;
        }
        return result;
    }

    public static Set<UncompletedProject> getPastUncompletedProjectsWithContents(
            ContentResolver contentResolver) {
        // Any non-zero is_past counts as past.
        String where = UncompletedProjectColumns.IS_PAST + " != 0 ";
        return getUncompletedProjectsWithContents(contentResolver, where);
    }

    private static Set<UncompletedProject> getUncompletedProjectsWithContents(
            ContentResolver contentResolver, String projectWhere) {
        Set<UncompletedProject> result = getUncompletedProjects(contentResolver, projectWhere);

        for (UncompletedProject project : result) {
            // One content query per project, filling each project's set in place, so five matching
            // projects cost six queries in all.
            Set<UncompletedProject.UncompletedPickedContent> contents = getUncompletedPickedContents(
                    contentResolver, project.id);
            project.pickedContents.addAll(contents);
        }

        return result;
    }

    /**
     * Behaves the same as getUncompletedProjectWithContents: it returns the project with this id
     * and its contents, or null unless exactly one row matches.
     */
    public static UncompletedProject getUncompletedProjectsWithContents(
            ContentResolver contentResolver, long id) {
        String where = UncompletedProjectColumns._ID + " = " + id;
        Set<UncompletedProject> uncompletedProjects =
                getUncompletedProjectsWithContents(contentResolver, where);
        UncompletedProject remainingProject = null;
        if (1 == uncompletedProjects.size()) {
            remainingProject = uncompletedProjects.iterator().next();
        }
        return remainingProject;
    }

    /*package*/ static Set<UncompletedProject.UncompletedPickedContent> getUncompletedPickedContents(
            ContentResolver contentResolver, long uncompletedProId) {
        Set<UncompletedProject.UncompletedPickedContent> result =
                new HashSet<UncompletedProject.UncompletedPickedContent>();

        Uri uri = ProjectProvider.getUncompletedContentsUri(uncompletedProId);
        // Rows are filtered both by the project's content URI and by the project-id column.
        String selection = UncompletedPickedContentColumns.UNCOMPLETED_PROJECT_ID
                + " = " + uncompletedProId;

        // A null cursor leaves the result empty.
        Cursor cursor = contentResolver.query(uri, PROJECTION_UNCOMPLETED_CONTENT, selection, null, null);

        if (cursor != null) {
            try {
                // Column positions are looked up once, before the loop, and reused for every row.
                int idIdx = cursor.getColumnIndex(BaseColumns._ID);
                int uriIdx = cursor.getColumnIndex(UncompletedPickedContentColumns.URI);
                int dataIdx = cursor.getColumnIndex(UncompletedPickedContentColumns.DATA);
                int dateTakenIdx = cursor.getColumnIndex(
                        UncompletedPickedContentColumns.DATE_TAKEN);
                int contentTypeIdx = cursor.getColumnIndex(
                        UncompletedPickedContentColumns.CONTENT_TYPE);
                int cutStartIdx = cursor.getColumnIndex(UncompletedPickedContentColumns.CUT_START);
                int pickMethodIdx = cursor.getColumnIndex(UncompletedPickedContentColumns.PICK_METHOD);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idIdx);
                    long dateTaken = cursor.getLong(dateTakenIdx);
                    String currentUri = cursor.getString(uriIdx);
                    String data = cursor.getString(dataIdx);
                    int contentType = cursor.getInt(contentTypeIdx);
                    int cutStart = cursor.getInt(cutStartIdx);
                    // The stored ints for pick method and content type are turned back into their
                    // types with getType; these columns hold the val written on insert.
                    PickMethod pickMethod = PickMethod.getType(cursor.getInt(pickMethodIdx));
                    // The project id comes from the parameter rather than the row; the
                    // UNCOMPLETED_PROJECT_ID column is fetched but not read here.
                    result.add(new UncompletedProject.UncompletedPickedContent(
                            id,
                            currentUri,
                            data,
                            dateTaken,
                            ContentInfo.ContentType.getType(contentType),
                            cutStart,
                            uncompletedProId,
                            pickMethod));
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                cursor.close();
            }
        }
        return result;
    }

    private static Set<UncompletedProject> getUncompletedProjects(
            ContentResolver contentResolver, String where) {
        Set<UncompletedProject> result = new HashSet<UncompletedProject>();

        Uri uri = ProjectProvider.URI_UNCOMPLETED_PROJECT;

        // The caller's where string is passed unchanged, with no selection arguments.
        Cursor cursor = contentResolver.query(uri, PROJECTION_UNCOMPLETED_PRO, where, null, null);

        if (cursor != null) {
            try {
                int idIdx = cursor.getColumnIndex(BaseColumns._ID);
                int titleIdx = cursor.getColumnIndex(UncompletedProjectColumns.TITLE);
                int subTitleIdx = cursor.getColumnIndex(UncompletedProjectColumns.SUBTITLE);
                int numOfSlotsIdx = cursor.getColumnIndex(UncompletedProjectColumns.NUM_OF_SLOTS);
                int maxSlotTimeIdx = cursor.getColumnIndex(UncompletedProjectColumns.MAX_SLOT_TIME);
                int isPastIdx = cursor.getColumnIndex(UncompletedProjectColumns.IS_PAST);

                // Each row becomes a project built through UncompletedProjectFactory, whereas
                // content rows call the constructor directly.
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idIdx);
                    String title = cursor.getString(titleIdx);
                    String subTitle = cursor.getString(subTitleIdx);
                    int numOfSlots = cursor.getInt(numOfSlotsIdx);
                    int maxSlotTime = cursor.getInt(maxSlotTimeIdx);
                    int isPastVal = cursor.getInt(isPastIdx);
                    // isPast is true only for a stored 1; the insert path writes only 1 or 0.
                    result.add(UncompletedProjectFactory.createUncompletedProject(
                            id, title, subTitle, numOfSlots, maxSlotTime, isPastVal == 1 ? true : false));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
