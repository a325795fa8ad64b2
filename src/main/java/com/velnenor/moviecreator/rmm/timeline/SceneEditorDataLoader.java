/*
 * Loads, off the UI thread, what the scene editor needs for one main-track interval of a project:
 * the project itself, the interval cast to its concrete type and, for photos and videos, their
 * media metadata. A caller builds the argument bundle with args, the constructor reads the two ids
 * back, and loadInBackground reads the project under the lock provider's read section, finds the
 * interval by id and checks that its content file exists. The result is cached in mData so a
 * restart delivers it again instead of reloading. A null result means the project, interval, file
 * or metadata could not be obtained.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetterUtils;
import com.velnenor.moviecreator.rmm.meta.video.VideoMeta;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetterUtils;
import com.velnenor.moviecreator.rmm.project.BackgroundInterval;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.project.ExtensionInterval;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.DatabaseUtil;
import com.velnenor.utility.util.LockProvider;

/**
 * Class inherited AsyncTaskLoader
 * Receive the target Interval data specified by the "interval ID".
 * And Need meta data in case of the photo and video case.
 */
class SceneEditorDataLoader extends AsyncTaskLoader<SceneEditorData> {

    /**
     * Bundle key written by args and read by the constructor; if a key is absent, getLong yields 0
     * rather than failing.
     */
    private static final String ARG_PROJECT_ID = "project_id";

    private static final String ARG_INTERVAL_ID = "interval_id";

    private long mProjectId;

    private long mIntervalId;

    private SceneEditorData mData;
    private LockProvider mLockProvider;

    public static Bundle args(long projectId, long intervalId) {
        Bundle args = new Bundle();
        args.putLong(ARG_PROJECT_ID, projectId);
        args.putLong(ARG_INTERVAL_ID, intervalId);
        return args;
    }

    /**
     * The lock provider is used only around the project read, so it must guard the same project
     * ids that writers lock.
     */
    public SceneEditorDataLoader(Context context, Bundle args, LockProvider lockProvider) {
        super(context);
        mProjectId = args.getLong(ARG_PROJECT_ID);
        mIntervalId = args.getLong(ARG_INTERVAL_ID);
        mLockProvider = lockProvider;
    }

    @Override
    protected void onStartLoading() {
        Dog.d("  UI").pet();
        if (isStarted()) {
            // A cached result, including one from an earlier load, is redelivered without touching
            // the database; forceLoad runs only when nothing is cached.
            if (mData == null) {
                forceLoad();
            } else {
                deliverResult(mData);
            }
        }
    }

    @Override
    public SceneEditorData loadInBackground() {
        Dog.d("  UI").pet();
        // getProject already located the interval and checked its file, but returns only the
        // project, so the index is looked up again here.
        WritableProject project = getProject(mProjectId, mIntervalId);
        if (project == null) {
            return null;
        }
        int intervalIndex = (new ProjectEditor(project))
                .indexOfMainTrackInterval(mIntervalId);
        if (intervalIndex < 0) {
            return null;
        }
        // Get target photo/video clip/background intervals.
        PhotoInterval photoInterval = null;
        VideoInterval videoInterval = null;
        BackgroundInterval backgroundInterval = null;
        ExtensionInterval extensionInterval = null;
        // ... and their meta.
        ImageMeta photoMeta = null;
        VideoMeta videoMeta = null;

        // At most one of the four interval fields is set. Other interval types, and background or
        // extension intervals without text, produce data whose four interval fields are all null.
        VisualIntervalBase interval = project.mainTrackIntervals().get(intervalIndex);
        if (interval instanceof PhotoInterval) {
            photoInterval = (PhotoInterval) interval;
            // Get the image meta.
            photoMeta = ImageMetaGetterUtils.getImageMeta(getContext(), Uri.parse(photoInterval.contentUri));
            if (photoMeta == null) {
                return null;
            }
            // Use the actual image size when it can be read.
            Rect rect = BitmapUtil.getImageRect(getContext().getContentResolver(),
                    Uri.parse(photoInterval.contentUri));
            if (rect != null) {
                photoMeta = new ImageMeta(photoMeta.uri, rect.width(), rect.height(),
                                          photoMeta.dateTaken, photoMeta.orientation,
                                          photoMeta.path);
            }
        } else if (interval instanceof VideoInterval) {
            videoInterval = (VideoInterval) interval;
            videoMeta = VideoMetaGetterUtils.getVideoMeta(getContext(), Uri.parse(videoInterval.contentUri));
            if (videoMeta == null) {
                return null;
            }
        } else if (interval instanceof BackgroundInterval) {
            // Background and extension intervals are handed to the editor only when they carry
            // inserted or overlay text.
            if (ProjectHelper.getInsertTextInterval(interval) != null) {
                backgroundInterval = (BackgroundInterval) interval;
            }
        } else if (interval instanceof ExtensionInterval) {
            if (ProjectHelper.getOverlayTextInterval(interval) != null) {
                extensionInterval = (ExtensionInterval) interval;
            }
        }

        // The last argument is true only when the interval is the first one on the main track.
        return new SceneEditorData(
                project,
                photoInterval,
                videoInterval,
                backgroundInterval,
                extensionInterval,
                photoMeta,
                videoMeta,
                (intervalIndex == 0));
    }

    @Override
    public void deliverResult(SceneEditorData data) {
        Dog.d("  UI").pet();
        // The result is stored even when the loader is stopped, so the next onStartLoading
        // delivers it.
        mData = data;
        if (isStarted()) {
            try {
                super.deliverResult(data);
            } catch (NullPointerException npe) {
                Dog.e("  UI", npe);
            }
        }
    }

    @Override
    protected void onReset() {
        // Cancelling leaves mData in place, so a later start redelivers the old result instead of
        // loading again.
        cancelLoad();
    }

    @Override
    protected void onAbandon() {
        cancelLoad();
    }

    public SceneEditorData getData() {
        return mData;
    }

    /**
     * Get Project.
     */
    private WritableProject getProject(long projectId, long selectedIntervalId) {
        // Negative ids, such as -1, return null without taking the lock or reading anything.
        if (projectId > -1) {
            WritableProject project = null;

            // The read section is closed in finally, so an exception in the reader cannot leave
            // the project locked.
            mLockProvider.beginReadSection(projectId);
            try {
                TimeLineProjectReader reader = new TimeLineProjectReader();
                // The cast assumes the reader returns a WritableProject; any other type throws
                // ClassCastException.
                project = (WritableProject) reader.getProject(projectId, getContext(), true);
            } finally {
                mLockProvider.endReadSection(projectId);
            }

            if (project == null) {
                return null;
            }
            // Get index of the specified interval.
            int intervalIndex = (new ProjectEditor(project))
                    .indexOfMainTrackInterval(selectedIntervalId);
            if (intervalIndex < 0) {
                return null;
            }
            VisualIntervalBase interval = project.mainTrackIntervals().get(intervalIndex);
            if (!checkFileExists(interval)) {
                return null;
            }

            return project;
        }
        return null;
    }

    private boolean checkFileExists(VisualIntervalBase interval) {
        // Only content intervals reference a file. An empty URI counts as missing, and every other
        // interval type passes the check.
        if (interval instanceof ContentInterval) {
            String contentUri =  ((ContentInterval)interval).contentUri;
            return !TextUtils.isEmpty(contentUri)
                    && DatabaseUtil.checkFileExists(getContext().getContentResolver(),
                    Uri.parse(contentUri));
        }
        return true;
    }

}
