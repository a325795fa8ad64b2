/*
 * Deletes one project by id on an AsyncTask worker thread while holding the write section of the
 * "projects_lock" lock for that id. After the delete it reloads the project summary list, and if
 * the entry at index 10 has an empty thumbnail path, it regenerates that project's thumbnail. When
 * the deleted project's source was "facebook_event", unused private contents are cleaned after the
 * lock is released.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.project.PrivateContentsDbAccessor;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.project.WritableProjectDbReader;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummary;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummaryReader;
import com.velnenor.moviecreator.rmm.ui.util.LockProvider;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.List;

public class DeleteProjectTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = DeleteProjectTask.class.getSimpleName();

    private Context mContext;
    private final long mProjectId;
    private boolean mDoCleanPrivateContents;

    public DeleteProjectTask(Context context, long projectId) {
        mContext = context;
        mProjectId = projectId;
    }

    @Override
    protected void onPreExecute() {
        // An id of -1 cancels the task in onPreExecute, before the background step starts.
        if (mProjectId == -1) {
            cancel(false);
            return;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // doInBackground runs on a worker thread, so the delete and any thumbnail regeneration
        // happen there while holding the write lock for this project id.
        LockProvider lock = LockProvider.get("projects_lock");
        // The try/finally pairs begin with end, so the write section is released even if a read,
        // the delete or a thumbnail step throws.
        lock.beginWriteSection(mProjectId);
        try {
            WritableProjectDbReader projectReader = new WritableProjectDbReader();
            WritableProject project = (WritableProject)projectReader.getProject(mProjectId, mContext, true);
            // A missing project cancels the task and returns; the finally block still ends the
            // write section.
            if (project == null) {
                cancel(false);
                return null;
            }
            // The source is kept in a field because the cleanup that depends on it runs after the
            // lock is released.
            mDoCleanPrivateContents = "facebook_event".equals(project.source());
            // delete project from database
            project.deleteFromDatabase(mContext);

            // Regenerate the thumbnail of the project at index 10 if it has none.
            int extraProjectIndex = 10;
            List<ProjectSummary> projects = new ProjectSummaryReader().getProjectList(mContext);
            // Index 10 needs at least 11 summaries; with 10 or fewer, nothing is regenerated.
            if (projects.size() >= extraProjectIndex + 1) {
                ProjectSummary extraProjectSummary = projects.get(extraProjectIndex);
                boolean needUpdate = TextUtils.isEmpty(extraProjectSummary.thumbnailPath());
                if (needUpdate) {
                    WritableProjectDbReader extraProjectReader = new WritableProjectDbReader();
                    WritableProject extraProject = (WritableProject)extraProjectReader.getProject(
                            extraProjectSummary.id(), mContext, true);
                    if (extraProject != null) {
                        ProjectEditor editor = new ProjectEditor(extraProject);
                        // This edits a different project, yet it runs inside the write section
                        // held only for the deleted project's id.
                        editor.regenerateThumbnail(mContext, 0);
                    }
                }
            }
        } finally {
            lock.endWriteSection(mProjectId);
        }
        LogUtil.logD(TAG, "delete project id:" + mProjectId);
        // This runs outside the write section, after the finally block has released it.
        if (mDoCleanPrivateContents) {
            PrivateContentsDbAccessor.cleanUnusedContents(mContext);
        }
        return null;
    }

}
