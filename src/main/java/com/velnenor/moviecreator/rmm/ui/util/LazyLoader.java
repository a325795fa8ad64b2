package com.velnenor.moviecreator.rmm.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.moviecreator.rmm.util.PermissionChecker;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A loader implementation that loads data in background.
 *
 */
public abstract class LazyLoader<R> extends LazyLoaderBase {

    interface Listener<R> {

        /**
         * The callback is issued when data is loaded.
         *
         * @param loader The loader object that completed the loading.
         * @param result The result from doInBackground()
         */
        void onLoadComplete(LazyLoader loader, R result);

    }

    // Private

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final AtomicBoolean mExecuted = new AtomicBoolean();
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final Context mContext;
    private final FutureTask<R> mTask;

    private LazyLoader.Listener<R> mOnLoadCompleteListener;
    private LockProvider mLock;

    /**
     * Returns the background job result if sufficient permission has been granted.
     * Note that null is always returned if the permission is not granted.
     * See {@link #isCancelled()} as well.
     *
     * The actual loading is implemented in this callback.
     *
     * @return null if failed or cancelled; otherwise the R result
     */
    private R onDoInBackground() {
        // If the permission is missing and the loader is not cancelled, null is the result and
        // onComplete(null) still runs. Subclasses must accept a null result.
        return isReadExternalStoragePermissionGranted() && !isCancelled()
                ? doInBackground() : null;
    }

    public Context getContext() {
        return mContext;
    }

    protected LockProvider getLock() {
        return mLock;
    }

    public void setLock(LockProvider lock) {
        mLock = lock;
    }

    void registerListener(LazyLoader.Listener<R> listener) {
        // Only one listener per loader, so a loader instance can be submitted only once.
        if (mOnLoadCompleteListener != null) {
            throw new IllegalStateException();
        }
        mOnLoadCompleteListener = listener;
    }

    public LazyLoader(Context context) {
        Objects.requireNonNull(context);
        mContext = context;
        mTask = new Task();
    }

    /**
     * Returns true if the task is already cancelled;
     * otherwise returns false.
     *
     * @return true if cancelled
     */
    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * This method requests cancellation of the loading.
     * Returns false if the loading is already finished successfully; otherwise true.
     * See {@link #isCancelled()} if the failure is relevant to cancellation.
     *
     * @param mayInterruptIfRunning You can tell whether it interrupts the thread if its state is RUNNING.
     *           The thread calls #onCancelled() when it acknowledges the cancellation
     * @return true when task is cancelled. otherwise false.
     */
    public final boolean cancelLoading(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mTask.cancel(mayInterruptIfRunning);
    }

    /**
     * The loading is started.
     *
     * @param exec It determines how to handle the background job
     */
    public final void startLoading(final Executor exec) {
        Objects.requireNonNull(exec);
        // A loader runs at most once. A second startLoading throws, because the FutureTask cannot
        // be rerun.
        if (mExecuted.get()) {
            throw new IllegalStateException();
        }
        mExecuted.set(true);
        onStart();
        exec.execute(this);
    }

    /**
     * An invocation for completion callback
     *
     * @param result
     */
    private void postResult(final R result) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
    }

    /**
     * 完了ハンドリング
     *
     * @param result 処理結果
     */
    private void finish(final R result) {
        // Runs on the main thread. A cancelled loader gets only onCancelled, and neither
        // onComplete nor the listener is called, even if a result was produced.
        if (isCancelled()) {
            onCancelled();
        } else {
            onComplete(result);
            notifyCompleted(result);
        }
    }

    private void notifyCompleted(R result) {
        LazyLoader.Listener<R> listener = mOnLoadCompleteListener;
        if (listener != null) {
            listener.onLoadComplete(this, result);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        // Delegating to the FutureTask gives cancellation and the done() hook. An executor running
        // this loader drives the task.
        mTask.run();
    }

    /**
     * Returns true if the read external storage permission is granted to run the job.
     *
     * Note if false is returned, the loading fails immediately.
     * The failure handling is done in {@link #postResult(Object)}
     *
     * @return true if permitted.
     */
    private boolean isReadExternalStoragePermissionGranted() {
        return PermissionChecker.isReadExternalStoragePermissionGranted(mContext.getApplicationContext());
    }

    /**
     * onStart is the first callback that is called in the main thread before doInBackground() executed.
     */
    protected abstract void onStart();

    /**
     * doInBackground is an abstract method to implement a background loading. The return value of the method
     * is treated as the loading result.
     *
     * @return Loading data.
     */
    protected abstract R doInBackground();

    /**
     * Invoked when cancellation is requested.
     */
    protected abstract void onCancelled();

    /**
     * Invoked when the loading is completed. The operation is executed in the main thread
     *
     * @param result data
     */
    protected abstract void onComplete(R result);

    // Inner class

    private class Task extends FutureTask<R> {

        public Task() {
            super(new Callable<R>() {
                @Override
                public R call() throws Exception {
                    return onDoInBackground();
                }
            });
        }

        @Override
        protected void done() {
            try {
                // get() does not block here, because done() runs only after the task has finished.
                // A cancel, from cancelLoading or from an interrupt, raises CancellationException,
                // sets the flag and still posts, so onCancelled is reached on the main thread.
                postResult(get());
            } catch (InterruptedException | CancellationException e) {
                mCancelled.set(true);
                postResult(null);
            } catch (ExecutionException e) {
                // An exception from doInBackground is reported as onCancelled on the main thread.
                mCancelled.set(true);
                postResult(null);
            }
        }

    }

}
