/*
 * Decodes one image from a URI on a worker task, scales it to exactly fill a canvas locked on a
 * surface built from the inherited surface texture, posts it, and then waits on a queue. Each
 * updateTime call clears the up-to-date flag and puts a token. The worker takes each token, sets
 * the flag and calls notifyFrameReady. quit clears the running flag and offers a token to wake the
 * loop. Image metadata loaded on the worker supplies the orientation, which is 0 until it arrives.
 */
package com.velnenor.moviecreator.rmm.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetterUtils;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

public class PhotoInputSource extends VisualInputSource {

    private static final String TAG = PhotoInputSource.class.getSimpleName();

    private final Uri mImageUri;

    /**
     * Volatile because updateTime's thread writes false and the worker thread writes true, while
     * isUpToDate may be read from elsewhere.
     */
    private volatile boolean mIsUpToDate = false;

    private final long mDuration;

    /**
     * Null until doRun loads it on the worker, so readers on other threads must handle null.
     */
    private volatile ImageMeta mImageMeta;

    public PhotoInputSource(Context context, Uri imageUri, long timeInterval, long duration, int sortOrder) {
        super(context, sortOrder);
        mDuration = duration;
        mImageUri = imageUri;
    }

    @Override
    protected CreateTextureTask newLoaderTask() {
        return new PhotoCreateTextureTask();
    }

    @Override
    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append("hashCode="+hashCode()+",");
        str.append("mUrl="+mImageUri.toString());
        str.append("mIsUpToDate="+mIsUpToDate+",");
        str.append("getDuration="+getDuration()+",");
        str.append("mStartTimeUs="+mDigestVideoStartTimeUs+",");
        str.append("getEndTimeUs()="+getEndTimeUs()+",");
        return str.toString();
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
        // Adds the duration directly to mDigestVideoStartTimeUs, so both must use the same unit; a
        // start of 2,000,000 and a duration of 3,000,000 end at 5,000,000.
        return mDigestVideoStartTimeUs + mDuration;
    }

    @Override
    protected int getWidth() {
        return 0;
    }

    @Override
    protected int getHeight() {
        return 0;
    }

    @Override
    protected int getOrientation() {
        return mImageMeta == null ? 0 : mImageMeta.orientation;
    }

    @Override
    protected ContentInterval.Focus getFocus() {
        return null;
    }

    private class PhotoCreateTextureTask extends CreateTextureTask {

        private float mAspectRatio;
        private volatile boolean mRunning = true;
        /**
         * Only the arrival of an element matters, not its value; put blocks once 1000 tokens are
         * waiting.
         */
        private ArrayBlockingQueue<Object> mQueue = new ArrayBlockingQueue<>(1000);

        @Override
        void setup(long time) {
        }

        @Override
        void quit() {
            mRunning = false;
            // Wakes a take() blocked on the queue so the loop can see that mRunning is false.
            mQueue.offer(Long.MAX_VALUE);
        }

        @Override
        public void run() {
            try {
                doRun();
            } catch (FileNotFoundException e) {
                // Covers the FileNotFoundException doRun throws itself when no metadata is found,
                // as well as any decode failure; both report -1.
                reportError(-1);
            } catch (IOException e) {
                reportError(-1);
            } catch (Throwable e) {
                LogUtil.logFatal(TAG, "Unexpected fatal error", e);
            } finally {
                notifyRelease(false);
            }
        }

        @Override
        boolean updateTime(long updateTimeUs) {
            // Cleared before the token is queued, so the source reads as stale until the worker
            // takes the token and sets it true. If put is interrupted, no token is queued but true
            // is still returned.
            mIsUpToDate = false;
            try {
                mQueue.put(0);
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

        private void doRun() throws FileNotFoundException, IOException {
            Surface surface = new Surface(mSurfaceTexture);

            try {

                ImageMetaGetterUtils imageMetaGetter = new ImageMetaGetterUtils();
                mImageMeta = imageMetaGetter.getImageMeta(mContext, mImageUri);
                if (mImageMeta == null) {
                    throw new FileNotFoundException("Can not find image using " + mImageUri);
                }
                int srcHeight = mImageMeta.height;
                int srcWidth = mImageMeta.width;

                Canvas canvas = surface.lockCanvas(null);
                final int dstHeight = canvas.getHeight();
                final int dstWidth = canvas.getWidth();

                try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The longer canvas side sets the decode budget, so the bitmap is decoded at a
                // reduced size before the exact resize below.
                options.inSampleSize = BitmapUtil.calcSampleSize(srcWidth, srcHeight, Math.max(dstHeight, dstWidth));

                Bitmap bitmap = BitmapUtil.getBaseBitmap(mContext, mImageUri, options);

                if (bitmap != null) {
                    // resizing image.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
                    // createScaledBitmap can hand back the same bitmap when the sizes already
                    // match; recycling it then would destroy the bitmap about to be drawn.
                    if (bitmap != scaledBitmap) {
                        bitmap.recycle();
                    }

                    canvas.drawBitmap(scaledBitmap, 0, 0, null);
                    scaledBitmap.recycle();
                }
                // Posted even when decoding gave no bitmap or threw, so the locked canvas is
                // always handed back.
                } finally {
                    surface.unlockCanvasAndPost(canvas);
                }

                // Taken from the source image, not the canvas: 4000x3000 gives 1.333. It stays 0
                // until this line runs.
                mAspectRatio = (float) srcWidth / srcHeight;

                try {
                    // Tokens queued while the image was still decoding remain in the queue, so
                    // updates requested early still produce frames. Thread.interrupted also clears
                    // the interrupt flag.
                    while (mRunning && !Thread.interrupted()) {
                        mQueue.take();
                        mIsUpToDate = true;
                        notifyFrameReady();
                    }
                } catch (InterruptedException e) {
                    LogUtil.logD(TAG, e.getMessage());
                }
            } finally {
                // Runs on every exit, including the exceptions passed up to run.
                surface.release();
            }
        }
    }
}
