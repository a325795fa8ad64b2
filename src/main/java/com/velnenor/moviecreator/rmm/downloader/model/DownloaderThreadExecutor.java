/*
 * Runs tasks on an optional executor and delivers results through an optional Handler; when either
 * is null, that step runs inline on the current thread. E.g. with no Handler, post runs the result
 * on the worker thread; with neither, everything is synchronous.
 */
package com.velnenor.moviecreator.rmm.downloader.model;

import android.os.Handler;

import java.util.concurrent.ExecutorService;

/**
 * the tasks execution
 */
class DownloaderThreadExecutor {

    private final ExecutorService mExecutor;
    private final Handler mHandler;
    private final boolean mIsWorker;

    /**
     * constructor
     * @param executorService task execution thread
     * @param handler handler the results are posted to
     */
    DownloaderThreadExecutor(final ExecutorService executorService, final Handler handler) {
        mExecutor = executorService;
        mHandler = handler;

        mIsWorker = mExecutor == null || mHandler == null;
    }

    public void execute(Runnable r) {
        if (mExecutor != null) {
            mExecutor.submit(r);
        } else if (mIsWorker) {
            r.run();
        }
    }

    public void post(Runnable r) {
        if (mHandler != null) {
            mHandler.post(r);
        } else if (mIsWorker) {
            r.run();
        }
    }

}
