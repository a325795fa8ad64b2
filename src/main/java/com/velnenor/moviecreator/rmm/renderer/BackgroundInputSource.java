/*
 * Supplies a solid-colour layer. Its texture task paints mColor once onto a Surface built from the
 * inherited mSurfaceTexture, records the canvas aspect ratio, then loops on a token queue. Each
 * updateTime marks the layer stale and queues a token; the loop takes it, marks the layer up to
 * date, and calls notifyFrameReady. The source reports itself as not dynamic, lasts mDuration, and
 * ends at mDigestVideoStartTimeUs plus that duration.
 */
package com.velnenor.moviecreator.rmm.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.concurrent.ArrayBlockingQueue;

public class BackgroundInputSource extends VisualInputSource {

    private static final String TAG = BackgroundInputSource.class.getSimpleName();

    private final long mDuration;

    private final int mColor;

    /**
     * Cleared by updateTime on the caller's thread and set by the texture task's loop, hence
     * volatile.
     */
    private volatile boolean mIsUpToDate = false;

    public BackgroundInputSource(Context context, long duration, int color, int layerId) {
        super(context, layerId);
        mDuration = duration;
        mColor = color;
    }

    @Override
    protected CreateTextureTask newLoaderTask() {
        return new BackgroundCreateTextureTask();
    }

    @Override
    public String toString() {
        StringBuffer builder = new StringBuffer();
        builder.append("hashCode=" + hashCode() + ",");
        builder.append("mIsUpToDate=" + mIsUpToDate + ",");
        builder.append("getDuration=" + getDuration() + ",");
        builder.append("mStartTimeUs=" + mDigestVideoStartTimeUs + ",");
        builder.append("getEndTimeUs()=" + getEndTimeUs() + ",");
        return builder.toString();
    }

    @Override
    public boolean isUpToDate() {
        return mIsUpToDate;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public boolean isDynamic() {
        return false;
    }

    @Override
    public long getEndTimeUs() {
        return mDigestVideoStartTimeUs + mDuration;
    }

    private class BackgroundCreateTextureTask extends CreateTextureTask {

        private volatile boolean mRunning = true;

        /**
         * Holds tokens from updateTime; their values are ignored. Up to 1000 can wait, after which
         * put() in updateTime blocks.
         */
        private ArrayBlockingQueue<Object> mQueue = new ArrayBlockingQueue<Object>(1000);

        private float mAspectRatio;

        @Override
        public void run() {
            try {
                doRun();
            } catch (Throwable e) {
                LogUtil.logFatal(TAG, "Unexpected fatal error", e);
            } finally {
                // notifyRelease(false) runs however doRun ends, including after a fatal error.
                notifyRelease(false);
            }
        }

        private void doRun() {
            Surface decoderOutputSurface = new Surface(mSurfaceTexture);
            try {
                // The colour is drawn only here; the loop below only signals readiness.
                Canvas canvas = decoderOutputSurface.lockCanvas(null);
                int height = canvas.getHeight();
                int width = canvas.getWidth();
                canvas.drawColor(mColor);
                decoderOutputSurface.unlockCanvasAndPost(canvas);
                // Width over height of the canvas; for example, 1920 by 1080 gives about 1.78.
                mAspectRatio = ((float) width / (float) height);
                try {
                    // Each token taken marks one frame ready. An interrupt leaves the loop through
                    // the catch, and the surface is released in finally either way.
                    while (mRunning && (!Thread.interrupted())) {
                        mQueue.take();
                        mIsUpToDate = true;
                        notifyFrameReady();
                    }
                } catch (InterruptedException e) {
                    LogUtil.logD(TAG, e.getMessage());
                }
            } finally {
                decoderOutputSurface.release();
            }
        }

        @Override
        void setup(long startTimeUs) {
            // do nothing
        }

        @Override
        void quit() {
            mRunning = false;
            // offer never blocks, unlike put. It wakes a take() waiting on an empty queue, which
            // leads to one last notifyFrameReady before the loop sees mRunning false.
            mQueue.offer(Long.MAX_VALUE);
        }

        @Override
        boolean updateTime(long timeUs) {
            mIsUpToDate = false;
            try {
                mQueue.put(0);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller. The token is then not queued, but
                // true is still returned.
                Thread.currentThread().interrupt();
                LogUtil.logD(TAG, e.getMessage());
            }
            // background is always awaken.
            return true;
        }

        @Override
        float getAspectRatio() {
            return mAspectRatio;
        }
    }

    @Override
    protected int getOrientation() {
        return 0;
    }

    @Override
    protected ContentInterval.Focus getFocus() {
        return null;
    }

    @Override
    protected int getWidth() {
        // dummy value
        return 0;
    }

    @Override
    protected int getHeight() {
        // dummy value
        return 0;
    }
}
