/*
 * Removes locally stored Facebook media that projects reference and refreshes the affected
 * projects, reporting counts through an IDD event. In the background it may fetch the photos still
 * on the user's account, then clears httpCache directories and collects project intervals whose
 * file lives under /data. When the fetch succeeded it narrows them to photos no longer listed,
 * then deletes their files and regenerates one thumbnail per affected project. On the main thread
 * it sends the event, records the deletion in preferences and notifies the listener.
 */
package com.velnenor.moviecreator.rmm.facebook;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.facebook.model.entity.PhotoSummaryModel;
import com.velnenor.moviecreator.rmm.facebook.util.FacebookUtils;
import com.velnenor.moviecreator.rmm.idd.IddManager;
import com.velnenor.moviecreator.rmm.idd.events.FacebookDeleteContentsTaskEvent;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.ProjectProvider;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.project.WritableProjectDbReader;
import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.rmm.util.NetworkUtils;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FacebookDeleteContentsTask extends AsyncTask<Void, Void, Void> {
    public static final float TARGET_MC_VERSION = 4.6f;
    private Context mContext;
    private FacebookDeleteContentsTaskListener mListener;
    private FacebookDeleteContentsTaskEvent mEvent;

    public interface FacebookDeleteContentsTaskListener {
        void onTaskFinished();
    }

    /**
     * One row of the intervals table: its source_extra, its local file path and its project id as
     * text.
     */
    private class Interval {
        public String sourceExtra;
        public String data;
        public String projectId;

        public Interval(String sourceExtra, String data, String projectId) {
            this.sourceExtra = sourceExtra;
            this.data = data;
            this.projectId = projectId;
        }
    }

    public FacebookDeleteContentsTask(Context context,
            FacebookDeleteContentsTaskListener listener) {
        mContext = context;
        mListener = listener;
        mEvent = new FacebookDeleteContentsTaskEvent();
    }

    @Override
    protected Void doInBackground(Void... params) {

        FacebookDataSyncServiceController.SyncFacebookUserPhotoResult syncResult = null;
        // The fetch runs only with Facebook available, a login, the user-photos permission and a
        // network connection; otherwise syncResult stays null.
        if (FacebookUtils.isFacebookAvailable(mContext) && FacebookUtils.isLoggedIn()
                && FacebookUtils.isReadUserPhotosPermissionGranted()
                && NetworkUtils.isNetworkConnected(mContext)) {
            FacebookDataSyncServiceController controller = new FacebookDataSyncServiceController();
            syncResult = controller.fetchPhotoData(mContext);
            // The event is marked logged in whenever the fetch is attempted, even if it then
            // fails.
            mEvent.isLoggedIn(true);
        }

        if (isCancelled()) {
            return null;
        }

        deleteCacheData();
        // A null list means no usable fetch, and then every /data interval is deleted; with a
        // list, only intervals whose non-empty source_extra is absent from it are deleted.
        List<String> usingFacebookDataList = syncResult == null || syncResult.hasError() ? null :
                getFacebookIdList(syncResult.getResult());

        List<Interval> deleteTargetIntervals = getIntervals();
        List<Interval> deleteIntervals = new ArrayList<>();
        if (usingFacebookDataList != null) {
            // Example: with ids ["123"] and intervals sourced "123", "456" and "", only the "456"
            // one is deleted and the empty one is kept.
            for (Interval interval : deleteTargetIntervals) {
                if (!usingFacebookDataList.contains(interval.sourceExtra)
                        && !TextUtils.isEmpty(interval.sourceExtra)) {
                    deleteIntervals.add(interval);
                }
            }
            deleteTargetIntervals = deleteIntervals;
        }

        // Send number of interval that will delete to IDD
        mEvent.numDeleteContents(deleteTargetIntervals.size());
        deleteFacebookData(deleteTargetIntervals);

        List<String> projectIdList = new ArrayList<>();
        // Regenerates each project's thumbnail once: intervals in projects "7", "7" and "9" give
        // two regenerations and a count of 2; project_id must parse as a long.
        for (Interval interval : deleteTargetIntervals) {
            if (!projectIdList.contains(interval.projectId)) {
                long projectId = Long.parseLong(interval.projectId);
                WritableProject project =
                        (WritableProject) new WritableProjectDbReader().getProject(projectId, mContext, true);
                ProjectEditor editor = new ProjectEditor(project);
                editor.regenerateThumbnail(mContext, 0);
                projectIdList.add(interval.projectId);
            }
        }

        // Send number of affected project to IDD
        mEvent.numAffectedProjects(projectIdList.size());
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Nothing is reported or recorded when cancelled.
        if (isCancelled()) {
            return;
        }
        IddManager.getInstance().sendEvent(mEvent.isNeedProcess());
        PreferenceDataUtil.setFacebookDeleted(mContext, true);
        mListener.onTaskFinished();
    }

    /**
     * Turns model ids into strings so they compare with the text source_extra values.
     */
    private List<String> getFacebookIdList(List<PhotoSummaryModel> syncResultList) {
        List<String> usingFacebookData = new ArrayList<>();
        for (PhotoSummaryModel model : syncResultList) {
            usingFacebookData.add(String.valueOf(model.getId()));
        }
        return usingFacebookData;
    }

    /**
     * Reads all intervals and keeps only those whose data path starts with /data; rows with null
     * data are skipped.
     */
    private List<Interval> getIntervals() {
        List<Interval> intervalList = new ArrayList<>();
        Cursor cursor = mContext.getContentResolver().query(
                ProjectProvider.URI_INTERVALS, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor
                        .getColumnIndex("data"));

                if (data != null && data.startsWith("/data")) {

                    String sourceExtra = cursor.getString(cursor
                            .getColumnIndex("source_extra"));
                    String projectId = cursor.getString(cursor
                            .getColumnIndex("project_id"));
                    intervalList.add(new Interval(sourceExtra, data, projectId));
                }
            }
            cursor.close();
        }

        return intervalList;
    }

    private void deleteFacebookData(List<Interval> deleteTargetIntervals) {
        for (Interval interval : deleteTargetIntervals) {
            FileUtil.deleteFile(interval.data);
        }
    }

    /**
     * Deletes each direct subdirectory of the app cache whose absolute path contains httpCache;
     * plain files there are left alone.
     */
    private void deleteCacheData() {
        File dir = mContext
                .getCacheDir();
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()
                            && file.getAbsolutePath().contains("httpCache")) {

                        FileUtil.deleteFile(file.getPath());
                    }
                }
            }
        }
    }
}
