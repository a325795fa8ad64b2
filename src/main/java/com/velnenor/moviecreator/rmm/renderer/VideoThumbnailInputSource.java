/*
 * Shows a video as one still picture instead of decoding it. The loader task draws a thumbnail
 * taken at the trim in-point onto the inherited SurfaceTexture through a Surface canvas once, with
 * a video icon centred over it. After that, each updateTime call just queues a token, and the
 * loader thread answers each token by marking the source up to date and calling notifyFrameReady.
 * quit stops the loop by clearing mRunning and queueing one more token to wake it.
 */
package com.velnenor.moviecreator.rmm.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.interval.impl.TrimInterval;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.concurrent.ArrayBlockingQueue;

public class VideoThumbnailInputSource extends VideoInputSource {

    private final String TAG = VideoThumbnailInputSource.class.getSimpleName();
    /**
     * This field is separate from the parent's private flag, and the overrides here read and write
     * only this one.
     */
    private volatile boolean mIsUpToDate = false;
    private final Uri mUri;
    private final Context mContext;
    private final TrimInterval mTrimInterval;

    public VideoThumbnailInputSource(
            Context context,
            Uri uri,
            long startTimeUs,
            TrimInterval trimInterval,
            int id,
            ContentInterval.Focus focus) {
        super(context, uri, startTimeUs, trimInterval, id, focus);
        mContext = context;
        mUri = uri;
        mTrimInterval = trimInterval;
    }

    @Override
    protected CreateTextureTask newLoaderTask() {
        // Uses this class's own fields, because the parent's constructor arguments are stored in
        // its private fields.
        return new VideoThumbnailCreateTextureTask(mContext, mUri);
    }

    @Override
    public void updateFrameTexture() {
        // Called unconditionally because isUpdatedFrame always returns true.
        mSurfaceTexture.updateTexImage();
    }

    @Override
    public boolean isUpdatedFrame() {
        return true;
    }

    @Override
    public void setStrictFrameSync(boolean flag) {
        // Frame sync is not used for thumbnails
    }

    @Override
    public boolean isUpToDate() {
        return mIsUpToDate;
    }

    @Override
    public boolean isDynamic() {
        return false;
    }

    @Override
    public long getEndTimeUs() {
        return mDigestVideoStartTimeUs + getDuration();
    }

    private class VideoThumbnailCreateTextureTask extends CreateTextureTask {

        private volatile boolean mRunning = true;
        private ArrayBlockingQueue<Object> mQueue = new ArrayBlockingQueue<Object>(1000);
        private final Uri mUri;
        private final Context mContext;
        private float mAspectRatio;

        public VideoThumbnailCreateTextureTask(Context context, Uri uri) {
            mContext = context;
            mUri = uri;
        }

        @Override
        public void run() {
            try {
                doRun();
            } catch (Throwable e) {
                LogUtil.logFatal(TAG, "Unexpected fatal error", e);
            } finally {
                notifyRelease(false);
            }
        }

        private void doRun() throws IllegalArgumentException {
            Surface surface = new Surface(mSurfaceTexture);
            try {
                // A null dirty rectangle locks the whole surface, so the canvas size equals the
                // texture's buffer size.
                Canvas c = surface.lockCanvas(null);
                int height = c.getHeight();
                int width = c.getWidth();
                try {
                ThumbnailUtil.VideoThumbnailSource videoThumbnailSource
                        = ThumbnailUtil.VideoThumbnailSource.build(
                                mContext,
                                mUri.toString(),
                                mTrimInterval.getInBoundary().timeUs,
                                width,
                                height);
                if (null != videoThumbnailSource) {
                    Bitmap bmp = ThumbnailUtil.createThumbnail(mContext, videoThumbnailSource);
                    if (null != bmp) {
                        // The bitmap is cropped to the canvas ratio width / height before
                        // resizing, so the resize does not distort it. The aspect ratio is taken
                        // from the crop.
                        Rect srcRect = ThumbnailUtil.getCutRect(
                                bmp, (float) width / height);
                        bmp = BitmapUtil.createBitmap(
                                bmp,
                                srcRect.left,
                                srcRect.top,
                                srcRect.width(),
                                srcRect.height());
                        mAspectRatio = ((float) bmp.getWidth() / bmp.getHeight());
                        bmp = BitmapUtil.resize(bmp, width, height);
                        c.drawBitmap(bmp, 0, 0, null);
                        bmp.recycle();
                        drawVideoIcon(c);
                    }
                }
                } finally {
                    // Posting in finally means the canvas is always released, even when no
                    // thumbnail could be built or drawn.
                    surface.unlockCanvasAndPost(c);
                }
                // Drawing happens only once; each token just reports that the unchanged frame is
                // ready.
                while (mRunning && !Thread.interrupted()) {
                    try {
                        mQueue.take();
                        mIsUpToDate = true;
                        notifyFrameReady();
                    } catch (InterruptedException e) {
                        LogUtil.logD(TAG, e.getMessage());
                        break;
                    }
                }
            } finally {
                surface.release();
            }
        }

        @Override
        void setup(long startTime) {
        }

        @Override
        void quit() {
            mRunning = false;
            mQueue.offer(new Object());
        }

        @Override
        boolean updateTime(final long timeUs) {
            // Cleared on the caller's thread before the token is queued, and set again by the
            // loader loop.
            mIsUpToDate = false;
            try {
                mQueue.put(new Object());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                LogUtil.logD(TAG, e.getMessage());
            }
            return true;
        }

        @Override
        float getAspectRatio() {
            return mAspectRatio;
        }

        private void drawVideoIcon(Canvas c) {
            Drawable videoDrawable =
                    ContextCompat.getDrawable(mContext, R.drawable.movie_creator2_low_spec_device_movie_icn);
            Bitmap videoBitmap = BitmapUtil.drawable2Bitmap(videoDrawable);
            if (videoBitmap != null) {
                // The icon width is 20.7% of the canvas width and its height keeps the icon's
                // aspect, e.g. a 1000-wide canvas and a 200x100 icon give 207x103 drawn at left
                // (1000-207)/2 = 396.
                float scale = c.getWidth() * 0.207f;
                float scaledHeight = (videoBitmap.getHeight() * scale) / videoBitmap.getWidth();
                Bitmap newScaledBmp = Bitmap.createScaledBitmap(
                        videoBitmap, (int) scale, (int) scaledHeight, false);
                int left = (c.getWidth() - newScaledBmp.getWidth()) / 2;
                int top = (c.getHeight() - newScaledBmp.getHeight()) / 2;
                c.drawBitmap(newScaledBmp, (float) left, (float) top, null);
                newScaledBmp.recycle();
            }
        }

    }

    @Override
    public long getDuration() {
        return mTrimInterval.getPresentationDuration();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("hashCode=" + this.hashCode() + ",");
        sb.append("mVideoUrl=" + mUri.toString() + ",");
        sb.append("mIsUpToDate=" + mIsUpToDate + ",");
        sb.append("actual cut startUs=" + mTrimInterval.getInBoundary().timeUs + ",");
        sb.append("actual cut endUs=" + mTrimInterval.getOutBoundary().timeUs + ",");
        sb.append("getDuration=" + this.getDuration() + ",");
        sb.append("mStartTimeUs=" + mDigestVideoStartTimeUs + ",");
        sb.append("getEndTimeUs()=" + this.getEndTimeUs() + ",");
        return sb.toString();
    }

    @Override
    protected int getOrientation() {
        return 0;
    }
}
