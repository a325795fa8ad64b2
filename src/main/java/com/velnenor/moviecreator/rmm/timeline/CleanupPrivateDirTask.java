package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.os.AsyncTask;

import com.velnenor.moviecreator.rmm.project.PrivateContentsDbAccessor;

/**
 * AsyncTask to clean up the contents in private directory which is not used in the project.
 */
class CleanupPrivateDirTask extends AsyncTask<Void, Void, Void> {

    /**
     * Kept for the whole life of the task, since cleanup runs after construction.
     */
    private Context mContext;


    /**
     * @param context
     *     Context
     */
    CleanupPrivateDirTask(final Context context) {
        mContext = context;
    }


    @Override
    protected Void doInBackground(final Void... params) {
        // Runs on a background thread because it goes through the contents database.
        PrivateContentsDbAccessor.cleanUnusedContents(mContext);
        return null;
    }
}
