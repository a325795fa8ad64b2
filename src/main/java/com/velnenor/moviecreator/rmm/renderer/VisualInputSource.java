/*
 * Runs a loader task that produces frames into a SurfaceTexture for one render layer, and feeds
 * each frame's source geometry to a GL effector suite. start() creates the surface texture and
 * sets the effector's destination. It then builds the subclass's CreateTextureTask, wires the
 * task's frame and release callbacks to the inner listeners, and submits it to a single-thread
 * executor. stop() cancels and quits the task and shuts the executor down. The inner listeners
 * update the effector's source configuration, then forward frame-ready, error and release events
 * to the public listeners. The surface texture is released only once both stop() and the task's
 * notifyRelease() have run, in either order, tracked by bit flags under a static lock.
 */
package com.velnenor.moviecreator.rmm.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.velnenor.moviecreator.rmm.effects.GLEffectorSuite;
import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class VisualInputSource extends InputSource {
    private static final int RELEASE_SURFACE_TEXTURE_STOP_CALLED = 0x01;
    private static final int RELEASE_SURFACE_TEXTURE_NOTIFY_RELEASE_CALLED = 0x02;
    /**
     * Both bits together (0x03); mReleaseSurface must equal this before releaseSurfaceTexture()
     * releases anything.
     */
    private static final int RELEASE_SURFACE_TEXTURE = RELEASE_SURFACE_TEXTURE_STOP_CALLED
            | RELEASE_SURFACE_TEXTURE_NOTIFY_RELEASE_CALLED;
    /**
     * Static, so one lock is shared by every instance; it makes each flag update plus release
     * check in stop() and notifyRelease() a single atomic step.
     */
    private static final Object sLockObj = new Object();

    /**
     * Seconds that stop(true) waits for the executor to terminate, and only for dynamic sources.
     */
    private static final int TIMEOUT_RELEASE = 1;

    protected final Context mContext;
    private final int mLayer;
    private long mStartTime;
    protected SurfaceTexture mSurfaceTexture;
    private ExecutorService mLoadingTaskExecutor;
    /**
     * The task most recently submitted by start(); it is null before start() and after stop(), and
     * onFrameReady checks it so frames that arrive after stop() are not forwarded.
     */
    private CreateTextureTask mLoaderTask;
    /**
     * Subclass-supplied work run on the loader executor: setup() is called before submission,
     * updateTime() on each time step, getAspectRatio() when a frame is ready, and quit() from
     * stop().
     */
    abstract class CreateTextureTask implements Runnable {
        private OnFrameReadyInnerListener mListener;
        private OnReleaseInnerListener mReleaseListener;

        void setOnFrameReadyInnerListener(OnFrameReadyInnerListener listener) {
            mListener = listener;
        }

        void setOnReleaseListener(OnReleaseInnerListener listener) {
            mReleaseListener = listener;
        }

        abstract void setup(long startTime);

        abstract void quit();

        abstract boolean updateTime(long timeUs);

        abstract float getAspectRatio();

        protected void notifyFrameReady() {
            if (mListener != null) {
                mListener.onFrameReady();
            }
        }

        /**
         * Sets the release-side flag, and releases the surface texture if stop() has already set
         * its flag; the release listener is then told whether the release was synchronous.
         */
        protected void notifyRelease(boolean sync) {
            synchronized (sLockObj) {
                mReleaseSurface |= RELEASE_SURFACE_TEXTURE_NOTIFY_RELEASE_CALLED;
                releaseSurfaceTexture();
            }
            if (mReleaseListener != null) {
                mReleaseListener.onRelease(sync);
            }
        }

        protected void reportError(int error) {
            if (mListener != null) {
                mListener.onError(error);
            }
        }
    }

    private OnFrameReadyListener mFrameReadyListener;

    // this is for GL effectors.
    private OnFrameReadyInnerListener mFrameReadyInnerListener =
            new OnFrameReadyInnerListener() {

                @Override
                public void onFrameReady() {
                    // Pushes the source aspect ratio, orientation, focus and size into the
                    // effector suite before notifying, so the effectors match the frame being
                    // delivered; exceptions are logged and not passed back to the task.
                    try {
                        if (mLoaderTask != null) {
                            mEffectorSuite
                                    .setSrcConfiguration(
                                            mLoaderTask.getAspectRatio(), getOrientation(),
                                            getFocus(), getWidth(), getHeight());

                            if (mFrameReadyListener != null) {
                                mFrameReadyListener.onFrameReady(VisualInputSource.this);
                            }
                        }
                    } catch (Exception ex) {
                        LogUtil.printStackTrace(ex);
                    }
                }

                @Override
                public void onError(int error) {
                    if (mFrameReadyListener != null) {
                        mFrameReadyListener.onError(error);
                    }
                }
            };

    private onReleaseListener mReleaseListener;
    private OnReleaseInnerListener mReleaseInnerListener = new OnReleaseInnerListener() {
        @Override
        public void onRelease(boolean blocking) {
            if (mReleaseListener != null) {
                mReleaseListener.onRelease(blocking);
            }
        }
    };

    private Future<?> mFuture;

    private GLEffectorSuite mEffectorSuite = new GLEffectorSuite();
    /**
     * Bitmask of the RELEASE_SURFACE_TEXTURE_* flags; it returns to 0 after an actual release.
     */
    private int mReleaseSurface = 0;
    /**
     * Start time from the latest updateTime() call, kept for subclasses.
     */
    protected long mDigestVideoStartTimeUs;

    public VisualInputSource(Context context, int layer) {
        mContext = context;
        mLayer = layer;
    }

    SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public GLEffectorSuite getEffectorSuite() {
        return mEffectorSuite;
    }

    public void addEffectors(List<Effect<VisualEffectBundle>> effects) {
        mEffectorSuite.addEffects(effects);
    }

    public void setOnFrameReadyListener(OnFrameReadyListener listener) {
        mFrameReadyListener = listener;
    }

    public void setReleaseListener(onReleaseListener listener) {
        mReleaseListener = listener;
    }

    public void setStartTime(long time) {
        mStartTime = time;
    }

    public void start(int width, int height, int orientation) {
        mSurfaceTexture = new SurfaceTexture(-1);
        mEffectorSuite.setDestConfiguration(width, height, orientation);
        // Listeners are attached before setup() and submission so no callback from the task is
        // missed.
        CreateTextureTask task = newLoaderTask();
        task.setOnFrameReadyInnerListener(mFrameReadyInnerListener);
        task.setOnReleaseListener(mReleaseInnerListener);

        setDefaultBufferSize(mSurfaceTexture, width, height);
        task.setup(mStartTime);

        // Assigned before submit() because onFrameReady ignores frames while mLoaderTask is null.
        mLoaderTask = task;
        if (mLoadingTaskExecutor == null || mLoadingTaskExecutor.isShutdown()) {
            // Created on the first start(), and again after stop() has shut it down.
            mLoadingTaskExecutor = Executors.newSingleThreadExecutor();
        }
        mFuture = mLoadingTaskExecutor.submit(task);
    }

    protected void setDefaultBufferSize(SurfaceTexture surfaceTex, int width, int height) {
        surfaceTex.setDefaultBufferSize(width, height);
    }

    public void stop(boolean blocking) {
        if (mFuture != null) {
            mFuture.cancel(true);
            mFuture = null;
            // quit() runs after cancel(true) interrupts the task thread, and the task reference is
            // then cleared so later updateTime() calls skip it.
            mLoaderTask.quit();
            mLoaderTask = null;
        }

        if (mLoadingTaskExecutor != null) {
            mLoadingTaskExecutor.shutdown();
            // Waits at most TIMEOUT_RELEASE seconds, and only for dynamic sources; otherwise
            // stop() returns without waiting for the task to finish.
            if (blocking && isDynamic()) {
                try {
                    mLoadingTaskExecutor.awaitTermination(TIMEOUT_RELEASE, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    LogUtil.printStackTrace(e);
                    // Restores the interrupt status that awaitTermination cleared.
                    Thread.currentThread().interrupt();
                }
            }
        }

        synchronized (sLockObj) {
            mReleaseSurface |= RELEASE_SURFACE_TEXTURE_STOP_CALLED;
            releaseSurfaceTexture();
        }
    }

    /**
     * The boolean result of the task's updateTime() is ignored; the effector suite gets the same
     * timestamp even when no task is running.
     */
    public void updateTime(long startTimeUs, long timeUs) {
        mDigestVideoStartTimeUs = startTimeUs;
        if (mLoaderTask != null) {
            mLoaderTask.updateTime(timeUs);
        }
        mEffectorSuite.updateTime(timeUs);
    }

    public boolean isUpdatedFrame() {
        return true;
    }

    /**
     * Latches the newest frame into the texture; this fails if stop() has already released and
     * nulled mSurfaceTexture.
     */
    public void updateFrameTexture() {
        mSurfaceTexture.updateTexImage();
    }

    public void setStrictFrameSync(boolean isStrictFrameSync) {
    }

    public void setFirstFrameSync(boolean isFirstFrameSync){
    }

    /**
     * Callers must hold sLockObj. For example, stop() sets 0x01 and later notifyRelease() sets
     * 0x02, giving 0x03, so the texture is released and the flags reset. If the texture is already
     * null, the flags are left as they are.
     */
    private void releaseSurfaceTexture() {
        if (mSurfaceTexture == null || mReleaseSurface != RELEASE_SURFACE_TEXTURE) {
            return;
        }
        mSurfaceTexture.release();
        mSurfaceTexture = null;
        mReleaseSurface = 0;
    }

    protected abstract int getOrientation();

    protected abstract ContentInterval.Focus getFocus();

    protected abstract int getWidth();

    protected abstract int getHeight();

    protected abstract CreateTextureTask newLoaderTask();

    public abstract boolean isDynamic();

    public abstract long getEndTimeUs();

    public abstract boolean isUpToDate();

    public int getLayer() {
        return mLayer;
    }

    protected interface OnFrameReadyInnerListener {
        void onFrameReady();
        void onError(int error);
    }

    protected interface OnReleaseInnerListener {
        void onRelease(boolean blocking);
    }

    public interface OnFrameReadyListener {
        /**
         * Notifies the specified input source is ready to be used for a new
         * frame.
         *
         * @param inputSource the input source that is ready
         */
        void onFrameReady(VisualInputSource inputSource);

        void onError(int error);
    }

    public interface onReleaseListener {
        void onRelease(boolean blocking);
    }
}
