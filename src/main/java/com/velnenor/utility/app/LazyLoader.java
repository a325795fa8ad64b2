/*
 * Runs one background computation per instance and delivers its outcome on the main thread.
 * startLoading calls onStart on the caller's thread and then hands the loader itself to an
 * executor. run drives a FutureTask whose callable calls doInBackground unless the loader is
 * already cancelled. However the task ends, done posts to a main-looper Handler, where finish
 * calls either onCancelled, or onComplete followed by the registered listener. The cancelled flag
 * is shared by the caller's thread, the worker and the main thread, so cancellation or a failure
 * in doInBackground leads to onCancelled.
 */
package com.velnenor.utility.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.velnenor.utility.util.LockProvider;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LazyLoader<R> extends LazyLoaderBase {

    /**
     * Static, so every loader posts to the same Handler bound to the main looper, and each finish
     * call runs on that thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final FutureTask<R> mTask;

    /**
     * Set by the first startLoading; any later call sees it and throws.
     */
    private final AtomicBoolean mExecuted = new AtomicBoolean();

    /**
     * Set by cancelLoading and by done on cancellation or failure; finish reads it to choose
     * onCancelled over onComplete.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();

    private final Context mContext;

    private LockProvider mLock;

    private Listener<R> mOnLoadCompleteListener;

    public LazyLoader(@NonNull Context context) {
        Objects.requireNonNull(context);

        mContext = context;
        mTask = new Task();
    }

    private R onDoInBackground() {
        // Skips the work when cancelLoading ran before a worker picked the task up; the null
        // result reaches finish, which calls onCancelled because the flag is set.
        if (isCancelled()) {
            return null;
        }

        return doInBackground();
    }

    protected abstract R doInBackground();

    protected abstract void onStart();

    protected abstract void onCancelled();

    protected abstract void onComplete(R result);

    public Context getContext() {
        return mContext;
    }

    protected LockProvider getLock() {
        return mLock;
    }

    public void setLock(LockProvider lock) {
        mLock = lock;
    }

    void registerListener(Listener<R> listener) {
        // A loader takes one listener, so submitting the same instance twice throws here.
        if (mOnLoadCompleteListener != null) {
            throw new IllegalStateException();
        }

        mOnLoadCompleteListener = listener;
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final boolean cancelLoading(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        // The flag is set before the FutureTask is cancelled, so even when cancel returns false
        // because the task already completed, finish still reports onCancelled if it has not run
        // yet.
        return mTask.cancel(mayInterruptIfRunning);
    }

    public final void startLoading(@NonNull Executor executor) {
        Objects.requireNonNull(executor);

        if (mExecuted.get()) {
            throw new IllegalStateException();
        }

        mExecuted.set(true);
        onStart();

        // The loader itself is the Runnable the executor holds, which lets the manager match it by
        // tag in its queues.
        executor.execute(this);
    }

    private void postResult(final R result) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
    }

    private void finish(R result) {
        if (isCancelled()) {
            onCancelled();
        } else {
            onComplete(result);
            notifyCompleted(result);
        }
    }

    private void notifyCompleted(R result) {
        if (mOnLoadCompleteListener != null) {
            mOnLoadCompleteListener.onLoadComplete(this, result);
        }
    }

    @Override
    public final void run() {
        mTask.run();
    }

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
                // done runs only after the task has completed, so get returns at once and a normal
                // result is posted unchanged.
                postResult(get());
            } catch (InterruptedException | CancellationException e) {
                mCancelled.set(true);
                postResult(null);
            } catch (ExecutionException e) {
                // An exception from doInBackground() is reported as onCancelled() on the main thread.
                mCancelled.set(true);
                postResult(null);
            }
        }
    }

    interface Listener<R> {
        void onLoadComplete(LazyLoader loader, R data);
    }
}
