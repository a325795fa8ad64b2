/*
 * Seeds the project provider with debug data on a background thread. When no uncompleted project
 * row is present, it inserts one and then attaches up to ten picked-photo rows to it. Each photo
 * is a random image from the external MediaStore, chosen by its own query, so the same photo can
 * be picked more than once. The task does nothing when any uncompleted project already exists, so
 * running it again adds no rows.
 */
package com.velnenor.moviecreator.rmm.debug.highlight;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.PickMethod;
import com.velnenor.moviecreator.rmm.project.ProjectProvider;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedPickedContentFactory;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProject;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProjectFactory;

import java.util.ArrayList;
import java.util.List;

public class LiveCreationTask extends AsyncTask<Void, Void, Void> {
    /**
     * Taken from the constructor's context and used by every query and insert in the task.
     */
    ContentResolver mContentResolver;

    public LiveCreationTask(Context context) {
        mContentResolver = context.getContentResolver();
    }
    @Override
    protected Void doInBackground(Void... params) {
        // Any existing uncompleted project row, whatever its id, stops the whole seeding step.
        if(!isUncompletedProjectExisted()) {
            // The picked-content rows below use this same id 1, both as their
            // uncompleted_project_id value and in the provider URI. The project insert itself
            // sends no id column.
            final long projectId = 1;
            final int numOfSlots = 13;
            final int maxSlotDuration = 3944;
            final UncompletedProject pro = UncompletedProjectFactory.createLatestUncompletedProject(projectId, numOfSlots, maxSlotDuration);
            insertUncompletedProject(mContentResolver, pro);

            long dateTaken = 0;
            ContentInfo.ContentType type = ContentInfo.ContentType.PHOTO;
            int cutStart = 0;
            long uncompletedProjectId = projectId;
            PickMethod pickMethod = PickMethod.SELECTED;
            // Ten attempts, not ten rows. A null from pickPhotoUri (no images, or a failed query)
            // skips that pass, so between 0 and 10 content rows are inserted.
            for(int i = 0; i < 10; i++) {
                Uri pickedUri = pickPhotoUri();
                if(pickedUri == null) {
                    continue;
                }
                // Only the URI differs between rows. The empty label, dateTaken 0, PHOTO type, cut
                // start 0, project id and SELECTED method are the same for each.
                UncompletedProject.UncompletedPickedContent content = UncompletedPickedContentFactory.createUncompletedPickedContent(
                        pickedUri.toString(), "", dateTaken, type, cutStart, uncompletedProjectId, pickMethod);
                insertUncompletedPickedContent(mContentResolver, content);
            }
        }
        return null;
    }

    static final Uri uriPhoto = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    static final String[] PROJECTION = { MediaStore.Images.Media._ID };
    /**
     * Passed as the sort order, this text ends up after ORDER BY, so rows come back in random
     * order with at most 100 of them. pickPhotoUri uses only the first.
     */
    static final String SORT_RANDOM = "random() desc limit 100";
    /**
     * Maps each content field to its column name and inserts through the URI of the owning
     * project. The enum-like type and pick method are stored by their val codes. The returned URI
     * is ignored by doInBackground.
     */
    private Uri insertUncompletedPickedContent(ContentResolver resolver, UncompletedProject.UncompletedPickedContent content) {
        ContentValues values = new ContentValues();
        values.put("uri", content.uri);
        values.put("datetaken", content.dateTaken);
        values.put("content_type", content.type.val);
        values.put("cut_start", content.cutStartMs);
        values.put("uncompleted_project_id", content.uncompletedProjectId);
        values.put("pick_method", content.pickMethod.val);
        return resolver.insert(ProjectProvider.getUncompletedContentsUri(content.uncompletedProjectId), values);
    }

    /**
     * The boolean isPast is stored as 1 or 0. The provider's result URI is ignored by the caller.
     */
    private Uri insertUncompletedProject(ContentResolver resolver, UncompletedProject pro) {
        ContentValues values = new ContentValues();
        values.put("title", pro.title);
        values.put("subtitle", pro.subTitle);
        values.put("num_of_slots", pro.numOfSlots);
        values.put("max_slot_duration", pro.maxSlotDuration);
        values.put("is_past", pro.isPast ? 1 : 0);
        return resolver.insert(ProjectProvider.URI_UNCOMPLETED_PROJECT, values);
    }

    /**
     * Returns true only when the query yields a non-null cursor with at least one row. A null
     * cursor counts as no project. The cursor is closed whenever it exists.
     */
    private boolean isUncompletedProjectExisted() {
        Cursor cursor = mContentResolver.query(ProjectProvider.URI_UNCOMPLETED_PROJECT,
                null, null, null, null);
        boolean ret;
        if(cursor == null) {
            ret = false;
        } else {
            if(cursor.getCount() == 0) {
                ret = false;
            } else {
                ret = true;
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return ret;
    }

    /**
     * Collects every _ID from one randomly ordered query and builds a content URI from the first.
     * For example, a first id of "42" gives EXTERNAL_CONTENT_URI with /42 appended. Any exception
     * is swallowed, so the result depends only on what was collected before it.
     */
    private Uri pickPhotoUri() {
        Cursor c = null;
        List<String> idList = new ArrayList<String>();
        idList.clear();
        Uri ret = null;
        try {
            c = mContentResolver.query(uriPhoto,
                    PROJECTION,
                    null,
                    null,
                    SORT_RANDOM);
            if (c != null && c.moveToFirst()) {
                do {
                    String id = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    idList.add(id);
                } while (c.moveToNext());
                c.close();
            }
        } catch (Exception e) {
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        // With no rows collected, null is returned and the caller skips that iteration.
        if(idList.size() > 0) {
            ret = ContentUris.withAppendedId(uriPhoto, Long.parseLong(idList.get(0)));
        }
        return ret;
    }

}
