package com.velnenor.moviecreator.rmm.downloader;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The base class of download application side controller.
 *
 * <pre>
 * Note: class must be instantiated in same UI thread("main thread") which has associated Looper.
 * Constructor sets Handler to the main Looper.
 * </pre>
 */
public class DownloadController {

    protected ExecutorService mExecutor = null;
    protected Handler mHandler = null;

    /**
     * Initialize the download controller.
     *
     * <pre>
     * Note: Only takes effect when called in the UI Thread.
     * </pre>
     */
    public void init() {
        // Off the main thread nothing is created, and both fields stay null for subclasses.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // A single thread runs download jobs one after another.
            mExecutor = Executors.newSingleThreadExecutor();
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Terminate.
     *
     * <pre>
     * Release resources. Release mExecutor & mHandler
     * </pre>
     */
    public void finish() {
        if (mExecutor != null) {
            // This interrupts the running task and drops any queued ones.
            mExecutor.shutdownNow();
            mExecutor = null;
        }

        if (mHandler != null) {
            // A null token removes every pending callback and message, so none runs after finish.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
