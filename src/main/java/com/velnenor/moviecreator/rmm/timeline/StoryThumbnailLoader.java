/*
 * Prepares a story thumbnail by reading the project under a read lock and putting its first
 * main-track interval into Params.interval. It then hands off to
 * SceneThumbnailLoader.doInBackground after the lock is released. It returns null without
 * rendering when storage permission is missing, the lock wait is interrupted, the project is not
 * found or it has no intervals.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;

import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.util.IntervalUtil;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.utility.util.LockProvider;

import java.util.ArrayList;
import java.util.List;

class StoryThumbnailLoader extends SceneThumbnailLoader {

    public StoryThumbnailLoader(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected void onStart() {}

    @Override
    protected Result doInBackground() {
        if (!PermissionChecker.isReadExternalStoragePermissionGranted(getContext())) {
            return null;
        }
        Params params = (Params) getParams();
        // <read-lock project="params.projectId">
        final LockProvider locks = LockProvider.get("projects_lock");
        try {
            // If the wait is interrupted the lock was never taken, so it returns before the try
            // block and skips endReadSection.
            locks.beginReadSectionInterruptibly(params.projectId);
        } catch (InterruptedException e) {
            return null;
        }
        try {
            final Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project = new TimeLineProjectReader().getProject(
                    params.projectId, getContext(), true, false, false);
            if (project == null) {
                return null;
            }
            final List<VisualIntervalBase> intervals = project.mainTrackIntervals();
            // Child intervals are collected into the same list. When that reports a change, text
            // is set up again for the chosen first interval only, using the project's orientation.
            boolean updated = IntervalUtil.collectChildIntervals(getContext(), intervals);
            if (intervals.isEmpty()) {
                return null;
            }
            params.interval = intervals.get(0);
            if (updated) {
                List<VisualIntervalBase> intervalCollection = new ArrayList<>();
                intervalCollection.add(params.interval);
                IntervalUtil.setUpText(getContext(), intervalCollection, project.orientation());
            }
        } finally {
            // The lock is released on every path after it is taken, including the early null
            // returns. The superclass work below runs outside the lock.
            locks.endReadSection(params.projectId);
        }
        // </read-lock>
        return super.doInBackground();
    }

    @Override
    protected void onCancelled() {}

    @Override
    protected void onComplete(Result result) {}

    public static class Params extends SceneThumbnailLoader.Params {

        /**
         * Set by the caller before the loader runs; it identifies both the project to read and the
         * lock section.
         */
        public long projectId;

    }

}
