/*
 * Runs PrivateContentsDbAccessor.cleanUnusedContents with the stored context on an AsyncTask
 * worker thread; the task takes no parameters and returns no result.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.velnenor.moviecreator.rmm.project.PrivateContentsDbAccessor;

public class CleanupPrivateDirTask extends AsyncTask<Void, Void, Void> {

    private Context mContext;

    public CleanupPrivateDirTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        PrivateContentsDbAccessor.cleanUnusedContents(mContext);
        return null;
    }
}
