/*
 * Shows a video as one still thumbnail, taken at the start of the trim interval, instead of
 * decoding the video. The base class runs the loader task on a worker thread. doRun reads the
 * rotation and size metadata, builds a thumbnail sized to the surface canvas, maps the focus
 * rectangle into thumbnail pixels, draws the image and an optional icon, and posts the canvas
 * once. The task then blocks on a queue: each updateTime call adds a token, and the worker marks
 * the source up to date and reports a frame ready. quit clears the running flag and adds a token
 * so the blocked worker wakes and exits.
 */
package com.velnenor.moviecreator.rmm.inputsource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.interval.impl.TrimInterval;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.player.R;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.MediaMetadataRetrieverUtil;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;

import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * An implementation of {@link com.velnenor.moviecreator.rmm.inputsource.VisualInputSource}
 * how videos are displayed in the player.
 * This class will use thumbnails to display the videos instead of use a video file.
 */
public class VideoThumbnailInputSource extends VideoInputSource {

    private final Context mContext;

    private final Uri mUri;

    private final TrimInterval mTrimInterval;

    /**
     * Volatile because updateTime clears it on the caller's thread while the worker thread sets it
     * after each queued token.
     */
    private volatile boolean mIsUpToDate = false;

    private final boolean mIcon;

    /**
     * Thumbnail pixel size, written by the worker in doRun and zero until a thumbnail has been
     * created; getWidth and getHeight report these values.
     */
    private int mSrcWidth;

    private int mSrcHeight;

    public VideoThumbnailInputSource(Context context, Uri uri,
            TrimInterval trimInterval, int layer, Focus focus, boolean icon) {
        super(context, uri, trimInterval, layer, focus);
        mContext = context;
        mUri = uri;
        mTrimInterval = trimInterval;
        mIcon = icon;
    }

    /**
     * The still image has no frame timing, so there is nothing to synchronise.
     */
    @Override
    public void setStrictFrameSync(boolean sync) {
        // Ignore.
    }

    @Override
    protected CreateTextureTask newLoaderTask() {
        return new VideoThumbnailCreateTextureTask(mContext, mUri);
    }

    @Override
    public boolean isUpToDate() {
        return mIsUpToDate;
    }

    @Override
    protected int getWidth() {
        return mSrcWidth;
    }

    @Override
    protected int getHeight() {
        return mSrcHeight;
    }

    @Override
    protected int getOrientation() {
        return 0;
    }

    @Override
    public boolean isDynamic() {
        return false;
    }

    /**
     * The single drawn image never changes, so every frame counts as updated.
     */
    @Override
    public boolean isUpdatedFrame() {
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode())
                + "{" + "duration=" + String.format(Locale.US, "%,dus", getDurationUs())
                + ", cut-start=" + String.format(Locale.US, "%,dus",
                        mTrimInterval.getInBoundary().timeUs)
                + ", cut-end=" + String.format(Locale.US, "%,dus",
                        mTrimInterval.getOutBoundary().timeUs)
                + ", update=" + mIsUpToDate
                + ", uri=" + mUri + "}";
    }

    private class VideoThumbnailCreateTextureTask extends CreateTextureTask {

        private final Context mContext;

        private final Uri mUri;

        private volatile boolean mRunning = true;

        /**
         * One token per updateTime call; put blocks the caller once 1000 tokens are waiting.
         */
        private ArrayBlockingQueue<Object> mQueue = new ArrayBlockingQueue<>(1000);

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
                Dog.a("PLYR", "Unexpected fatal error.", e);
            } finally {
                // Runs on every exit path, so the base class gets its notify-release bit and can
                // free the SurfaceTexture once stop has also been called.
                notifyRelease(false);
            }
        }

        private void doRun() throws IllegalArgumentException {
            // Wraps the base class's SurfaceTexture so a Canvas can draw into it; the outer
            // finally releases it.
            Surface surface = new Surface(mSurfaceTexture);
            try {
                // Integer.parseInt throws NumberFormatException, an IllegalArgumentException, when
                // the value is missing or not numeric; run logs it and still releases.
                int prettyRot = Integer.parseInt(MediaMetadataRetrieverUtil.extractMetadata(
                        mContext,
                        mUri,
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

                int videoWidth = Integer.parseInt(MediaMetadataRetrieverUtil.extractMetadata(
                        mContext,
                        mUri,
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

                int videoHeight = Integer.parseInt(MediaMetadataRetrieverUtil.extractMetadata(
                        mContext,
                        mUri,
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

                // The canvas takes the default buffer size that start gave the SurfaceTexture, so
                // the thumbnail is scaled to the output size.
                Canvas canvas = surface.lockCanvas(null);

                int targetWidth = canvas.getWidth();
                int targetHeight = canvas.getHeight();

                try {
                ThumbnailUtil.VideoThumbnailSource source =
                        ThumbnailUtil.VideoThumbnailSource.build(
                                mContext,
                                mUri.toString(),
                                mTrimInterval.getInBoundary().timeUs,
                                targetWidth,
                                targetHeight);

                if (source != null) {
                    Bitmap temp = ThumbnailUtil.createThumbnail(mContext, source);

                    if (temp != null) {
                        mSrcWidth = temp.getWidth();
                        mSrcHeight = temp.getHeight();

                        // Passed to the effector suite through getAspectRatio; for example, a
                        // 320x180 thumbnail gives about 1.78.
                        mAspectRatio = (float) mSrcWidth / mSrcHeight;

                        // Runs before drawVideoIcon, which reads the remapped mFocus.
                        adjustFocus(videoWidth, videoHeight, prettyRot, mSrcWidth, mSrcHeight);

                        // Stretches to the exact canvas size without keeping the aspect ratio; the
                        // effector suite gets the real ratio from mAspectRatio.
                        mTexture = Bitmap.createScaledBitmap(
                                temp,
                                targetWidth,
                                targetHeight,
                                false);

                        // createScaledBitmap can return the source itself when the size already
                        // matches, so the source is recycled only if it is a different object.
                        if (temp != mTexture) {
                            temp.recycle();
                        }
                        canvas.drawBitmap(mTexture, 0, 0, null);
                        drawVideoIcon(canvas);
                        // The pixels are already on the surface, so the bitmap is freed and
                        // getBitmap returns null for this source.
                        mTexture.recycle();
                        mTexture = null;
                    }
                }
                } finally {
                    surface.unlockCanvasAndPost(canvas);
                }

                try {
                    while (mRunning && !Thread.interrupted()) {
                        mQueue.take();
                        // Set before the listener runs, so a listener that checks isUpToDate sees
                        // true.
                        mIsUpToDate = true;
                        notifyFrameReady();
                    }
                } catch (InterruptedException e) {
                    Dog.d("PLYR").ins(VideoThumbnailInputSource.this)
                        .msg("Got interruption.").pet();
                }
            } finally {
                surface.release();
            }
        }

        private void adjustFocus(int videoWidth,
                int videoHeight, int prettyRot, int thumbWidth, int thumbHeight) {
            if (mFocus == null) {
                return;
            }

            // Rotations of 90 and 270 both give 90 here, which swaps the video's width and height.
            // For example, 1920x1080 rotated 90 with a 180x320 thumbnail gives a scale of 180/1080
            // = 320/1920 ≈ 0.167 on both axes, so focus x 540 becomes 90.
            int rot = prettyRot % 180;

            float scaleWidth = (float) thumbWidth / (rot == 90 ? videoHeight : videoWidth);
            float scaleHeight = (float) thumbHeight / (rot == 90 ? videoWidth : videoHeight);
            // The int casts truncate toward zero.
            mFocus = new Focus(
                    (int) (mFocus.x * scaleWidth),
                    (int) (mFocus.y * scaleHeight),
                    (int) (mFocus.width  * scaleWidth),
                    (int) (mFocus.height * scaleHeight)
            );

        }

        @Override
        void setup(long val) {
            // Do nothing.
        }

        @Override
        void quit() {
            mRunning = false;
            // The flag is cleared before the token is offered, so a take that wakes finds mRunning
            // false and the loop exits.
            mQueue.offer(0);
        }

        @Override
        boolean updateTime(long val) {
            // Cleared before the token is queued; the worker sets it again after taking the token.
            mIsUpToDate = false;
            try {
                mQueue.put(0);
            } catch (InterruptedException e) {
                Dog.d("PLYR").ins(VideoThumbnailInputSource.this)
                    .msg("Got interruption.").pet();
                // Restores the interrupt status that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            return true;
        }

        @Override
        float getAspectRatio() {
            return mAspectRatio;
        }

        private void drawVideoIcon(Canvas canvas) {
            if (!mIcon) {
                return;
            }
            float canvasAspect = (float) canvas.getWidth() / canvas.getHeight();

            // The crop window, in thumbnail pixels, that the output aspect would show; the icon is
            // centred in it.
            RectF rect = calculateFocusPoint(mFocus, mSrcWidth, mSrcHeight, canvasAspect);

            Drawable d = ContextCompat.getDrawable(mContext,
                    R.drawable.movie_creator2_low_spec_device_movie_icn);
            Bitmap icon = BitmapUtil.drawable2Bitmap(d);
            if (icon != null) {
                // The icon is 20.7% of the crop width, and its height keeps the drawable's own
                // aspect ratio.
                float width = rect.width() * 0.207f;
                float height = (icon.getHeight() * width) / icon.getWidth();

                // Compensate for scaled up bitmap.
                float scaleX = (float) canvas.getWidth() / mSrcWidth;
                float scaleY = (float) canvas.getHeight() / mSrcHeight;
                // The centre is in thumbnail pixels; scaleX and scaleY move it into the stretched
                // canvas.
                float centerX = rect.centerX();
                float centerY = rect.centerY();
                canvas.drawBitmap(icon, null,
                        new RectF((centerX - width / 2) * scaleX,
                                (centerY - height / 2) * scaleY,
                                (centerX + width / 2) * scaleX,
                                (centerY + height / 2) * scaleY),
                                null);
            }
        }

        /**
         * Finds the largest window with the display aspect that fits the bitmap, as fractions w
         * and h of its size. The window is centred on the focus point (focus.x and focus.y as
         * fractions) or on a default point, shifted back inside the bitmap, and returned in bitmap
         * pixels. For example, a 1920x1080 bitmap at display aspect 1.0 gives w = 0.5625 and h =
         * 1, and a window from x 420 to 1500 and y 0 to 1080.
         */
        private RectF calculateFocusPoint(
                Focus focus, int bitmapWidth, int bitmapHeight,
                float displayAspectRatio) {
            float bmWidth = (float) bitmapWidth;
            float bmHeight = (float) bitmapHeight;
            float bitmapAspect = bmWidth / bmHeight;
            // Height and width to be used when cropping.
            float w;
            if ((bitmapAspect > displayAspectRatio)) {
                w = displayAspectRatio / bitmapAspect;
            } else {
                w = 1f;
            }
            float h;
            if ((bitmapAspect > displayAspectRatio)) {
                h = 1f;
            } else {
                h = bitmapAspect / displayAspectRatio;
            }

            // Width and height values uses scale: 0 <= value <= 1
            float point_x;
            float point_y;

            // If no focus area, crop around a default point.
            if (focus != null) {
                point_x = focus.x / bmWidth;
                point_y = focus.y / bmHeight;
            } else {
                // The default x always works out to 0.5. The default y sits above centre: with h =
                // 0.5 and a non-square display it is 0.5 × 0.3 + 0.25 = 0.4.
                point_x = (1f - w) * 0.5f + w / 2f;
                point_y = (1f - h)
                        * (displayAspectRatio != 1f ? 0.3f : 0.2f)
                        + h / 2f;
            }

            float minX = point_x - w / 2f;
            float maxX = point_x + w / 2f;
            float minY = point_y - h / 2f;
            float maxY = point_y + h / 2f;

            // Keep the crop area inside the bitmap.
            if (minX < 0) {
                // The shift keeps the window size: if minX is -0.1 with w = 0.5, the window
                // becomes 0 to 0.5.
                minX = 0;
                maxX = w;
            } else if (maxX > 1) {
                minX = 1f - w;
                maxX = 1f;
            }

            // Same vertical clamp. A window already inside 0 to 1 keeps its values.
            if (minY < 0) {
                maxY = h;
                minY = 0;
            } else if (maxY > 1) {
                minY = 1f - h;
                maxY = 1f;
            }

            return new RectF(minX * bmWidth, minY * bmHeight, maxX * bmWidth, maxY * bmHeight);
        }
    }
}
