package com.velnenor.moviecreator.rmm.inputsource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.moviecreator.rmm.effects.GLEffectorSuite;
import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.util.WorkerThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * An abstract class for visual input. This class should handle loading a bitmap
 * and can send it to a surface texture. This class also take care of the scheduling.
 * <p>
 * A subclass of this class is expected to handle time change information.
 * It can do the actual update of the texture in different ways.
 * <ul>
 *  <li>Render the updated bitmap to te surface texture.</li>
 *  <li>The source could have a surface that it could draw to from a different thread.</li>
 * </ul>
 * </p>
 */
public abstract class VisualInputSource extends InputSource {

    protected SurfaceTexture mSurfaceTexture;

    // May be null if dynamic texture is used.
    protected Bitmap mTexture;

    private Future<?> mFuture;

    private ExecutorService mLoadingTaskExecutor;

    private long mStartTime;

    private CreateTextureTask mLoaderTask;

    private OnFrameReadyListener mFrameReadyListener;

    private onReleaseListener mReleaseListener;

    /**
     * Used to indicate that stop has been called.
     */
    private static final int RELEASE_SURFACE_TEXTURE_STOP_CALLED = 1;

    /**
     * Used to indicate that release callback has been called.
     */
    private static final int RELEASE_SURFACE_TEXTURE_NOTIFY_RELEASE_CALLED = 2;

    /**
     * Used to indicate that both
     *  {@link #stop(boolean)}
     *  and
     *  {@link com.velnenor.moviecreator.rmm.inputsource
     *  .VisualInputSource.CreateTextureTask#notifyRelease(boolean)}
     *  has been called and that the SurfaceTexture shall be released.
     */
    private static final int RELEASE_SURFACE_TEXTURE =
            RELEASE_SURFACE_TEXTURE_STOP_CALLED | RELEASE_SURFACE_TEXTURE_NOTIFY_RELEASE_CALLED;

    /**
     * Keep track of what operations that have been called.
     * When
     *  {@link #stop(boolean)}
     *  or
     *  {@link com.velnenor.moviecreator.rmm.inputsource
     *  .VisualInputSource.CreateTextureTask#notifyRelease(boolean)}
     *  has been called the matching bit value is set.
     *  When this value is equal to
     *  VisualInputSource#RELEASE_SURFACE_TEXTURE
     *  the SurfaceTexture shall released.
     *
     */
    private int mReleaseSurface = 0;

    /*
     * Used for sync instances that has access to both 'stop' and 'createTextureTask'.
     */
    private static final Object sLockObj = new Object();

    /**
     * Number of seconds stop() waits for a dynamic loader thread when immediate is set.
     */
    private static final int TIMEOUT_RELEASE = 1;

    private OnFrameReadyInnerListener mFrameReadyInnerListener = new OnFrameReadyInnerListener() {
        @Override
        public void onError(int errno) {
            if (mFrameReadyListener != null) {
                mFrameReadyListener.onError(errno);
            }
        }

        @Override
        public void onFrameReady() {
            // Runs on the loader thread. The effector suite is reconfigured before the listener
            // hears of the frame, so the listener sees the current aspect ratio, focus and size. A
            // null mLoaderTask means stop() has run, and the frame is dropped. Exceptions are
            // logged instead of being thrown into the loader task.
            try {
                if (mLoaderTask != null) {

                    mEffectorSuite.setSrcConfiguration(mLoaderTask.getAspectRatio(),
                            getOrientation(), getFocus(),
                            getWidth(), getHeight());
                    if (mFrameReadyListener != null) {
                        mFrameReadyListener.onFrameReady(VisualInputSource.this);
                    }
                }
            } catch (Exception e) {
                Dog.a("PLYR", "Got unexpected exception.", e);
            }
        }
    };

    private OnReleaseInnerListener mReleaseInnerListener = new OnReleaseInnerListener() {

        @Override
        public void onRelease(boolean force) {
            if (mReleaseListener != null) {
                mReleaseListener.onRelease(force);
            }
        }
    };

    /**
     * Holds the identity until the first updateFrameTexture(). getTransformMatrix() hands out this
     * same array, which is overwritten on every update.
     */
    private float[] mTransformMatrix = new float[16];

    protected final Context mContext;

    private final int mLayer;

    private GLEffectorSuite mEffectorSuite = new GLEffectorSuite();

    public VisualInputSource(Context context, int layer) {
        mContext = context;
        mLayer = layer;
        Matrix.setIdentityM(mTransformMatrix, 0);
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * Returns the visual effectorsuite this inputsource has.
     *
     * @return The effects.
     */
    public GLEffectorSuite getEffectorSuite() {
        return mEffectorSuite;
    }

    /**
     * Adds an effect to this inputsource.
     * @param startTime The startime, i.e when the effect applies to the inputsources timeline.
     * @param endTime The endtime, i.e when the effect ends to the inputsources timeline.
     * @param effectBundle The effectbundle holding the effect.
     */
    public void addEffector(long startTime, long endTime, VisualEffectBundle effectBundle) {
        mEffectorSuite.addEffect(startTime, endTime, effectBundle);
    }

    public void setOnFrameReadyListener(OnFrameReadyListener frameReadyListener) {
        mFrameReadyListener = frameReadyListener;
    }

    public void setReleaseListener(onReleaseListener releaseListener) {
        mReleaseListener = releaseListener;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    /**
     * The listeners, the buffer size and mLoaderTask are all set before submit. The task may draw
     * and call back as soon as it runs, and onFrameReady drops frames while mLoaderTask is null.
     * The loader's canvas size comes from the buffer size.
     */
    public void start(int width, int height, int destOrientation) {
        mSurfaceTexture = new SurfaceTexture(-1);

        // Configure visual effects.
        mEffectorSuite.setDestConfiguration(width, height, destOrientation);

        CreateTextureTask loaderTask = newLoaderTask();
        loaderTask.setOnFrameReadyInnerListener(mFrameReadyInnerListener);
        loaderTask.setOnReleaseListener(mReleaseInnerListener);
        setDefaultBufferSize(mSurfaceTexture, width, height);
        loaderTask.setup(mStartTime);
        mLoaderTask = loaderTask;

        if (mLoadingTaskExecutor == null || mLoadingTaskExecutor.isShutdown()) {
            // A single worker thread runs the loader tasks one at a time.
            mLoadingTaskExecutor = Executors.newSingleThreadExecutor(
                    new WorkerThreadFactory(this));
        }

        mFuture = mLoadingTaskExecutor.submit(loaderTask);
    }

    protected void setDefaultBufferSize(SurfaceTexture texture, int width, int height) {
        texture.setDefaultBufferSize(width, height);
    }

    /**
     * cancel(true) interrupts the worker, and quit() wakes a task blocked in its own wait.
     * Clearing mLoaderTask makes later updateTime() calls and frame callbacks do nothing. Only a
     * dynamic source with immediate set waits, for up to TIMEOUT_RELEASE seconds, and the timeout
     * result is ignored.
     */
    public void stop(final boolean immediate) {
        if (mFuture != null) {
            mFuture.cancel(true);
            mFuture = null;
            mLoaderTask.quit();
            mLoaderTask = null;
        }

        if (mLoadingTaskExecutor != null) {
            mLoadingTaskExecutor.shutdown();
            // Don't block if we are using a static loader.
            if (immediate && isDynamic()) {
                try {
                    mLoadingTaskExecutor.awaitTermination(TIMEOUT_RELEASE, TimeUnit.SECONDS);
                    // Ignoring result.
                } catch (InterruptedException e) {
                    Dog.d("PLYR").ins(this)
                        .msg("Got interruption.").pet();
                    Thread.currentThread().interrupt();
                }
            }
        }
        // This is the stop half of the release handshake. sLockObj is static, so every instance
        // shares this lock.
        synchronized (sLockObj) {
            mReleaseSurface |= RELEASE_SURFACE_TEXTURE_STOP_CALLED;
            releaseSurfaceTexture();
        }
    }

    public void setFirstFrameSync(boolean movePlayhead) {
        // Default implementation does nothing.
    }

    public void setStrictFrameSync(boolean movePlayhead) {
        // Default implementation does nothing.
    }

    /**
     * The effector suite follows the time even when no loader task is running.
     */
    public void updateTime(long time) {
        if (mLoaderTask != null) {
            mLoaderTask.updateTime(time);
        }

        mEffectorSuite.updateTime(time);
    }

    @Nullable
    public Bitmap getBitmap() {
        return mTexture;
    }

    @NonNull
    public float[] getTransformMatrix() {
        return mTransformMatrix;
    }

    protected abstract CreateTextureTask newLoaderTask();

    public abstract boolean isUpToDate();

    protected abstract int getWidth();

    protected abstract int getHeight();

    protected abstract Focus getFocus();

    protected abstract int getOrientation();

    public abstract boolean isDynamic();

    public boolean isUpdatedFrame() {
        return true;
    }

    /**
     * Updates the texture.
     */
    public void updateFrameTexture() {
        // Latches the newest frame the loader posted. SurfaceTexture.updateTexImage() must run on
        // the thread whose GL context owns the texture.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTransformMatrix);
    }

    /**
     * The caller must hold sLockObj. The SurfaceTexture is freed only when both bits are set,
     * whichever of stop() and notifyRelease() came second. The bits are then reset for the next
     * start(). With no texture the bits are kept.
     */
    private void releaseSurfaceTexture() {
        // Checks if both
        //  {@link #stop(boolean)}
        //  and
        //  {@link com.velnenor.moviecreator.rmm.inputsource
        //  .VisualInputSource.CreateTextureTask#notifyRelease(boolean)}
        // has been called.
        if (mSurfaceTexture == null || mReleaseSurface != RELEASE_SURFACE_TEXTURE) {
            return;
        }
        mSurfaceTexture.release();
        mSurfaceTexture = null;
        mReleaseSurface = 0;
    }

    public int getLayer() {
        return mLayer;
    }

    /**
     * Runs on the loading executor's thread. The SurfaceTexture is released only after this task
     * calls notifyRelease() and stop() has also run.
     */
    abstract class CreateTextureTask implements Runnable {

        private OnFrameReadyInnerListener mListener;

        private OnReleaseInnerListener mReleaseListener;

        abstract void setup(long startTime);
        abstract boolean updateTime(long time);
        abstract void quit();
        abstract float getAspectRatio();

        void setOnFrameReadyInnerListener(OnFrameReadyInnerListener listener) {
            mListener = listener;
        }

        void setOnReleaseListener(OnReleaseInnerListener listener) {
            mReleaseListener = listener;
        }

        protected void notifyFrameReady() {
            if (mListener != null) {
                mListener.onFrameReady();
            }
        }

        /**
         * This is the task half of the handshake. The outer release listener is told only after
         * the lock is dropped.
         */
        protected void notifyRelease(boolean force) {
            synchronized (sLockObj) {
                mReleaseSurface |= RELEASE_SURFACE_TEXTURE_NOTIFY_RELEASE_CALLED;
                releaseSurfaceTexture();
            }
            if (mReleaseListener != null) {
                mReleaseListener.onRelease(force);
            }
        }

        protected void reportError(int errno) {
            if (mListener != null) {
                mListener.onError(errno);
            }
        }
    }

    public interface OnFrameReadyListener {
        void onFrameReady(VisualInputSource inputSource);
        void onError(int error);
    }

    public interface onReleaseListener {
        void onRelease(boolean force);
    }

    /**
     * Interface to notify when a frame is ready.
     */
    protected interface OnFrameReadyInnerListener {
        void onFrameReady();
        void onError(int errno);
    }

    protected interface OnReleaseInnerListener {
        void onRelease(boolean force);
    }

    public static class Focus implements Parcelable {

        public static final Creator<Focus> CREATOR = new Creator<Focus>() {
            @Override
            public Focus createFromParcel(Parcel in) {
                return new Focus(in);
            }

            @Override
            public Focus[] newArray(int size) {
                return new Focus[size];
            }
        };

        public static final int NO_CROPPED_DATA = -100;

        public final int x;

        public final int y;

        public final int width;

        public final int height;

        public Focus(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public Focus(Focus focus) {
            x = focus.x;
            y = focus.y;
            width = focus.width;
            height = focus.height;
        }

        /**
         * Reads the fields in the order writeToParcel writes them, so both must change together.
         */
        protected Focus(Parcel in) {
            x = in.readInt();
            y = in.readInt();
            width = in.readInt();
            height = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * width and height become right and bottom, for example Focus(10, 20, 100, 50) gives
         * Rect(10, 20, 110, 70).
         */
        public Rect toRect() {
            return new Rect(x, y, x + width, y + height);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(x);
            dest.writeInt(y);
            dest.writeInt(width);
            dest.writeInt(height);
        }
    }
}
