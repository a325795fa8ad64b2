/*
 * Owns the single-thread executor and main-looper handler that subclasses hand to their background
 * work; init creates both only when called on the main thread, and finish shuts the executor down,
 * drops pending handler messages and nulls both.
 */
package com.velnenor.moviecreator.rmm.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FacebookController {

    protected ExecutorService mExecutor;
    protected Handler mHandler;

    public void init() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            mExecutor = Executors.newSingleThreadExecutor();
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    public void finish() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

}
