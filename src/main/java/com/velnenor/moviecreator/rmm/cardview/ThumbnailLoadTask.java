package com.velnenor.moviecreator.rmm.cardview;

import android.content.Context;
import android.graphics.Bitmap;

import com.velnenor.moviecreator.rmm.logdog.Dog;

/**
 * The base class ThumbnailLoadTask for loading content's thumbnail.
 */
abstract class ThumbnailLoadTask implements Runnable {

    protected final Context mContext;
    protected final Callback mCallback;

    public ThumbnailLoadTask(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Runs on the executor's thread and invokes the callback on that same thread. Implementations
     * must hand results over to the UI thread themselves.
     */
    @Override
    public void run() {

        final Bitmap thumbnail;
        // Throwable is caught, including errors such as OutOfMemoryError, so every run ends in
        // exactly one callback call.
        try {
            thumbnail = doRun();
        } catch (final Throwable e) {
            try {
                Dog.e("  UI", e);
            } finally {
                mCallback.onLoadThumbnailFailed();
            }
            return;
        }

        // A null result from doRun is reported as a failure.
        if (thumbnail != null) {
            mCallback.onLoadThumbnail(thumbnail);
        } else {
            mCallback.onLoadThumbnailFailed();
        }
    }

    /**
     * Override here to implement your own thumbnail load task.
     * If the bitmap is null, the callback will call {@link Callback#onLoadThumbnailFailed} method.
     * @return bitmap of thumbnail
     */
    public abstract Bitmap doRun();

    /**
     * Callback interface of ThumbnailLoadTask class
     * <P>
     * {@link #onLoadThumbnail(android.graphics.Bitmap)} case; return the {@link android.graphics.Bitmap} of the thumbnail
     * {@link #onLoadThumbnailFailed()} case; no bitmap is returned
     *
     */
    public interface Callback {
        void onLoadThumbnail(Bitmap bitmap);
        void onLoadThumbnailFailed();
    }
}
