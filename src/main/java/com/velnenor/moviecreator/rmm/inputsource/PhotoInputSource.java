/*
 * Loads one still image into the inherited surface texture, then repeats that single frame on
 * demand. PhotoCreateTextureTask reads the image metadata, decodes a downsampled bitmap, scales it
 * to the canvas and draws it once through a Surface wrapping mSurfaceTexture, then records the
 * source size and aspect ratio. It then blocks on a token queue: each updateTime clears
 * mIsUpToDate and queues a token, and the loop takes it, sets the flag and calls notifyFrameReady.
 * quit clears mRunning and queues a token so the loop can exit.
 */
package com.velnenor.moviecreator.rmm.inputsource;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetterUtils;
import com.velnenor.moviecreator.rmm.renderer.ErrorInfo;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Input source of photo.
 */
public class PhotoInputSource extends VisualInputSource {
    private final long mDurationUs;
    private final Uri mImageUri;
    private int mOrientation;
    private Focus mFocus;
    private int mSrcWidth;
    private int mSrcHeight;
    /**
     * Volatile because the loader task writes it on its own thread while isUpToDate reads it from
     * other callers; false until the first queued update has been taken.
     */
    private volatile boolean mIsUpToDate = false;

    /**
     * Constructs {@link PhotoInputSource} with source uri.
     * @param context the context.
     * @param uri the uri must be content or file.
     * @param durationUs the duration in microsecond.
     */
    public PhotoInputSource(Context context, Uri uri, long durationUs, int defaultOrientation,
            Focus focus) {
        super(context, defaultOrientation);
        mDurationUs = durationUs;
        mImageUri = uri;
        mFocus = focus;
        // Only content and file schemes pass, tested with contains; a bare path such as
        // /sdcard/a.jpg parses with a null scheme and is rejected here, at construction, before
        // any loading.
        if (mImageUri.getScheme() == null
                || !(mImageUri.getScheme().contains(ContentResolver.SCHEME_CONTENT)
                || mImageUri.getScheme().contains(ContentResolver.SCHEME_FILE))) {
            throw new IllegalArgumentException("Scheme of Photo Uri must be content or file : "
                    + uri.toString());
        }
    }

    @Override
    protected CreateTextureTask newLoaderTask() {
        return new PhotoCreateTextureTask();
    }

    @Override
    public boolean isUpToDate() {
        return mIsUpToDate;
    }

    @Override
    public long getDurationUs() {
        return mDurationUs;
    }

    @Override
    protected int getOrientation() {
        return mOrientation;
    }

    @Override
    protected Focus getFocus() {
        return mFocus;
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
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + "{"
                + "duration="
                + String.format(Locale.US, "%,dus", getDurationUs())
                + ", update="
                + mIsUpToDate
                + ", uri="
                + mImageUri
                + "}";
    }

    @Override
    public boolean isDynamic() {
        // Photo -> No
        return false;
    }

    private class PhotoCreateTextureTask extends CreateTextureTask {
        private volatile boolean mRunning = true;
        private float mAspectRatio;
        /**
         * Holds only wake-up tokens; its 1000 capacity bounds how many updateTime calls can be
         * pending before put blocks the caller.
         */
        private ArrayBlockingQueue<Object> mQueue = new ArrayBlockingQueue<Object>(1000);

        @Override
        public void run() {
            // A missing image, including the FileNotFoundException thrown for absent metadata, is
            // reported as FILE_NOT_FOUND; any other failure is only logged; notifyRelease(false)
            // runs in every case.
            try {
                doRun();
            } catch (IOException e) {
                Dog.e("PLYR", "Got IOException; the file was not found.", e);
                reportError(ErrorInfo.FILE_NOT_FOUND);
            } catch (Throwable t) {
                Dog.a("PLYR", "Unexpected fatal error.", t);
            } finally {
                notifyRelease(false);
            }
        }

        private void doRun() throws IOException {
            ImageMeta imageMeta = ImageMetaGetterUtils.getImageMeta(mContext, mImageUri);

            if (imageMeta == null) {
                throw new FileNotFoundException("Can not find image : " + mImageUri);
            }

            int srcWidth = imageMeta.width;
            int srcHeight = imageMeta.height;
            mOrientation = imageMeta.orientation;

            Surface surface = new Surface(mSurfaceTexture);
            // This try spans both the drawing and the update loop, so the Surface is released on
            // every exit, including interruption.
            try {
            Canvas initialCanvas = surface.lockCanvas(null);
            try {
            final int canvasWidth = initialCanvas.getWidth();
            final int canvasHeight = initialCanvas.getHeight();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The sample size is derived from the longer canvas side, so the decode holds fewer
            // pixels before the final scale to the exact canvas size.
            options.inSampleSize = BitmapUtil.calcSampleSize(srcWidth, srcHeight,
                    Math.max(canvasWidth, canvasHeight));

            Bitmap raw = BitmapUtil.getBaseBitmap(mContext, mImageUri, options);
            if (null != raw) {
                // Scaling to canvasWidth x canvasHeight ignores the source shape: a 4000x3000
                // photo on a 1920x1080 canvas is stretched, and the true ratio is kept in
                // mAspectRatio instead. createScaledBitmap can return raw itself when sizes
                // already match, so raw is recycled only when a new bitmap was made.
                mTexture = Bitmap.createScaledBitmap(raw, canvasWidth, canvasHeight, false);
                if (raw != mTexture) {
                    raw.recycle();
                }

                initialCanvas.drawColor(Color.BLACK);
                initialCanvas.drawBitmap(mTexture, 0, 0, null);
            }

            } finally {
                // Posting in finally keeps the surface from staying locked; if decoding returned
                // null, the canvas is posted without drawing.
                surface.unlockCanvasAndPost(initialCanvas);
            }

            // Float division, e.g. 4000 / 3000 gives about 1.333; computed only after the first
            // frame is posted.
            mAspectRatio = (float) srcWidth / (float) srcHeight;
            mSrcWidth = srcWidth;
            mSrcHeight = srcHeight;

                // Each updateTime token produces one frame-ready notification of the same image;
                // interruption or quit ends the loop.
                while (mRunning && !Thread.interrupted()) {
                    mQueue.take();
                    mIsUpToDate = true;
                    notifyFrameReady();
                }
            } catch (InterruptedException e) {
                Dog.d("PLYR").ins(PhotoInputSource.this).msg("Got interruption.").pet();
            } finally {
                surface.release();
            }
        }

        @Override
        void quit() {
            mRunning = false;
            // offer does not block, so quit returns at once; on a full queue take returns anyway.
            // The value itself is ignored; it only wakes take so the loop rechecks mRunning.
            mQueue.offer(Long.MAX_VALUE);
        }

        @Override
        boolean updateTime(long presentationTimeUs) {
            // Cleared before queuing, so isUpToDate stays false until the worker takes this token
            // and sets it again.
            mIsUpToDate = false;
            try {
                mQueue.put(0);
            } catch (InterruptedException e) {
                Dog.d("PLYR").ins(PhotoInputSource.this).msg("Got interruption.").pet();
                // The interrupt flag is restored for the caller; true is returned even when no
                // token was queued.
                Thread.currentThread().interrupt();
            }
            return true;
        }

        @Override
        void setup(long startTimeUs) {
            // do nothing
        }

        @Override
        float getAspectRatio() {
            return mAspectRatio;
        }
    }
}
