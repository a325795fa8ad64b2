package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.project.PrivateContentsDbAccessor;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.project.WritableProjectDbReader;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummary;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummaryReader;
import com.velnenor.utility.util.LockProvider;

import java.util.List;

/**
 * Deletes a project and cleans up its unused private contents in the background.
 */
public class DeleteProjectTask extends AsyncTask<Void, Void, Void> {

    private Context mContext;

    private final long mProjectId;

    private boolean mDoCleanPrivateContents;

    public DeleteProjectTask(Context context, long projectId) {
        mContext = context;
        mProjectId = projectId;
    }

    @Override
    protected void onPreExecute() {
        // -1 means there is no project. Cancelling means onPostExecute is not called.
        if (mProjectId == -1L) {
            cancel(false);
            return;
        }
        Dog.d("  UI").arg("projectId", mProjectId).pet();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // All database work below runs on a worker thread inside a write section keyed by this
        // project id.
        LockProvider lockProvider = LockProvider.get("projects_lock");
        lockProvider.beginWriteSection(mProjectId);
        try {
            WritableProjectDbReader reader = new WritableProjectDbReader();
            WritableProject project = (WritableProject) reader.getProject(mProjectId, mContext, true);

            if (project == null) {
                cancel(false);
                return null;
            }
            // Only projects whose source is "facebook_event" need private contents cleaned in
            // doInBackground.
            mDoCleanPrivateContents = "facebook_event".equals(project.source());
            project.deleteFromDatabase(mContext);
            ProjectSummaryReader summaryReader = new ProjectSummaryReader();
            List<ProjectSummary> projectList = summaryReader.getProjectList(mContext);
            // The list is read after the deletion. Index 10 is the eleventh entry, and it is
            // regenerated only when it has no thumbnail path yet.
            if (projectList.size() >= 11) {
                // If there is an extra movie in the history, generate a thumbnail for it.
                ProjectSummary summary = projectList.get(10);
                if (TextUtils.isEmpty(summary.thumbnailPath())) {
                    WritableProjectDbReader writableReader = new WritableProjectDbReader();
                    WritableProject writableProject
                            = (WritableProject) writableReader.getProject(summary.id(), mContext, true);
                    if (writableProject != null) {
                        ProjectEditor projectEditor = new ProjectEditor(writableProject);
                        projectEditor.regenerateThumbnail(mContext, 0);
                    }
                }
            }
        } finally {
            // Runs on every path, including the cancel for a missing project, so the write section
            // is always ended.
            lockProvider.endWriteSection(mProjectId);
        }
        if (mDoCleanPrivateContents) {
            // This is a heavy check so make sure that this is done off the UI thread.
            PrivateContentsDbAccessor.cleanUnusedContents(mContext);
        }
        return null;
    }
}
