/*
 * Chooses where tasks run. execute sends work to the executor and post sends results to the
 * handler. When either is missing, the instance treats its caller as already on a worker thread
 * and runs the tasks inline.
 */
package com.velnenor.moviecreator.rmm.facebook.model;

import android.os.Handler;

import java.util.concurrent.ExecutorService;

class FacebookThreadExecutor {

    private final ExecutorService mExecutor;
    private final Handler mHandler;
    private final boolean mIsWorker;

    public FacebookThreadExecutor(ExecutorService executor, Handler handler) {
        mExecutor = executor;
        mHandler = handler;

        // check the environment.
        // either mExecutor or mHandler is null -> worker thread environment.
        mIsWorker = mExecutor == null || mHandler == null ? true : false;
    }

    public void execute(Runnable task) {
        if (mExecutor != null) {
            mExecutor.submit(task);
        } else if (mIsWorker) {
            task.run();
        } else {
            // do nothing.
        }
    }

    public void post(Runnable task) {
        if (mHandler != null) {
            mHandler.post(task);
        } else if (mIsWorker) {
            task.run();
        } else {
            // do nothing.
        }
    }

}
