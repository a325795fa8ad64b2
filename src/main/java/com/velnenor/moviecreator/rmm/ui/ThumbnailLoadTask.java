/*
 * Runnable base for loading one thumbnail: subclasses implement doRun, and run turns its outcome
 * into exactly one callback. A non-null bitmap goes to onLoadThumbnail. A null result, or any
 * Throwable (which is logged), goes to onLoadThumbnailFailed. Callbacks run on whatever thread
 * runs the task.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.velnenor.moviecreator.util.LogUtil;

public abstract class ThumbnailLoadTask implements Runnable {

    public interface Callback {
        public void onLoadThumbnail(Bitmap bitmap);
        public void onLoadThumbnailFailed();
    }

    protected final Context mContext;
    protected final Callback mCallback;

    public ThumbnailLoadTask(final Context context, final Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void run() {
        boolean loaded = false;
        Bitmap thumbnail = null;
        try {
            thumbnail = doRun();
            if (thumbnail != null) {
                loaded = true;
            }
        } catch (Throwable e) {
            LogUtil.printStackTrace(e);
        } finally {
            // Reporting sits in finally, so even an Error thrown by doRun still ends in a failure
            // callback.
            if (loaded) {
                mCallback.onLoadThumbnail(thumbnail);
            } else {
                mCallback.onLoadThumbnailFailed();
            }
        }
    }

    public abstract Bitmap doRun();
}
