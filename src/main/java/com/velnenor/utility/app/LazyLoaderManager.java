/*
 * Schedules LazyLoader instances on a bounded ThreadPoolExecutor and lets callers cancel, pause
 * and resume them by tag. submit tags a loader, gives it the shared lock and a listener wrapping
 * the client's callback. It then starts the loader on the executor or, while paused, parks it in a
 * bounded pending queue that resume later feeds to the executor. The executor records each
 * runnable in mRunningTasks between beforeExecute and afterExecute, and cancel scans that queue to
 * reach loaders already running. Because loaders compare by tag, removing a tag-only
 * LazyLoaderBase from a queue removes a queued loader carrying that tag.
 */
package com.velnenor.utility.app;

import android.support.annotation.NonNull;

import com.velnenor.utility.util.LockProvider;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LazyLoaderManager {

    /**
     * Shared by every manager, so thread numbers keep rising across managers and across executors
     * that abort recreates.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {

        AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "LazyLoaderManager #" + mCount.getAndIncrement());
        }
    };

    private final LinkedBlockingQueue<Runnable> mPendingTasks;
    private final LinkedBlockingQueue<Runnable> mRunningTasks;
    /**
     * Sized to maximumPoolSize, the bound of mRunningTasks, so one array holds every running
     * entry.
     */
    private final Runnable[] mRunningTasksTemp; //temp object for array copy in cancel method
    private final Config mConfig;
    private ThreadPoolExecutor mExecutor;
    private final LockProvider mSharedLock;
    /**
     * Decides in submit between starting on the executor and parking in mPendingTasks.
     */
    private boolean mPaused;

    private static class LazyLoaderListener<R> implements LazyLoader.Listener<R> {

        private LazyLoaderCallbacks<R> mClient;

        public LazyLoaderListener(LazyLoaderCallbacks<R> client) {
            mClient = client;
        }

        @Override
        public void onLoadComplete(LazyLoader loader, R data) {
            mClient.onLoadComplete(loader, data);
        }
    }

    public static final class Factory {

        private Factory() {
        }

        /**
         * Three fixed threads with a work queue of taskCount; when that queue is full,
         * DiscardOldestPolicy drops the oldest queued loader to admit the new one, so newer
         * requests displace older ones.
         */
        public static LazyLoaderManager newYieldingLoaderManager(int taskCount,
                LockProvider lock) {
            Config config = new Config();
            config.corePoolSize = 3;
            config.maximumPoolSize = 3;
            config.keepAlive = 5000;
            config.capacity = taskCount;
            config.rejectionPolicy = new ThreadPoolExecutor.DiscardOldestPolicy();
            return new LazyLoaderManager(config, lock);
        }

        /**
         * Same as newYieldingLoaderManager with a queue capacity of 10.
         */
        public static LazyLoaderManager newDefaultYieldingLoaderManager(LockProvider lock) {
            Config config = new Config();
            config.corePoolSize = 3;
            config.maximumPoolSize = 3;
            config.keepAlive = 5000;
            config.capacity = 10;
            config.rejectionPolicy = new ThreadPoolExecutor.DiscardOldestPolicy();
            return new LazyLoaderManager(config, lock);
        }

        /**
         * A single thread, so loaders run one at a time in queue order.
         */
        public static LazyLoaderManager newSerialLoaderManager(int taskCount, LockProvider lock) {
            Config config = new Config();
            config.corePoolSize = 1;
            config.maximumPoolSize = 1;
            config.keepAlive = 5000;
            config.capacity = taskCount;
            config.rejectionPolicy = new ThreadPoolExecutor.DiscardOldestPolicy();
            return new LazyLoaderManager(config, lock);
        }
    }

    public interface LazyLoaderCallbacks<R> {
        void onLoadComplete(LazyLoader loader, R data);
    }

    public static class Config {
        public int corePoolSize;

        public int maximumPoolSize;

        public long keepAlive;

        public int capacity;

        public RejectedExecutionHandler rejectionPolicy;
    }

    public LazyLoaderManager(Config config, LockProvider lock) {
        Objects.requireNonNull(config);
        Objects.requireNonNull(lock);

        mConfig = config;
        // A capacity or pool size of zero or less makes the LinkedBlockingQueue constructor throw
        // IllegalArgumentException.
        mPendingTasks = new LinkedBlockingQueue<>(config.capacity);
        mRunningTasks = new LinkedBlockingQueue<>(config.maximumPoolSize);
        mRunningTasksTemp = new Runnable[config.maximumPoolSize];
        mExecutor = newExecutor(config, mRunningTasks);
        mSharedLock = lock;
    }

    public <R> void submit(String tag, LazyLoader<R> task, LazyLoaderCallbacks<R> client) {
        Objects.requireNonNull(tag);
        Objects.requireNonNull(task);
        Objects.requireNonNull(client);

        task.setTag(tag);
        task.setLock(mSharedLock);
        task.registerListener(new LazyLoaderListener<>(client));

        if (!mPaused) {
            // Removing first drops a still-queued loader with the same tag, so resubmitting a tag
            // replaces the older request instead of running both.
            mExecutor.remove(task);
            task.startLoading(mExecutor);
        } else {
            //remove old task from pending list if same to task existing and remove oldest
            //task if pending task list is full. One task is ensured to be has room now.
            mPendingTasks.remove(task);
            if (mPendingTasks.remainingCapacity() <= 0) {
                mPendingTasks.poll();
            }
            // Started as when not paused (onStart runs now), with the pending list in place
            // of the executor until resume().
            task.startLoading(new Executor() {
                @Override
                public void execute(@NonNull Runnable command) {
                    // The loader waits here until resume hands it to the executor.
                    mPendingTasks.offer(command);
                }
            });
        }
    }

    public void cancel(String tag, boolean mayInterruptIfRunning) {
        // A tag-only probe; because equals compares tags, it matches any LazyLoader carrying this
        // tag.
        final LazyLoaderBase task = new LazyLoaderBase(tag);
        mExecutor.remove(task);
        mPendingTasks.remove(task);
        // toArray fills the array from index 0 and, when fewer entries than slots exist, sets the
        // slot after the last entry to null.
        mRunningTasks.toArray(mRunningTasksTemp);
        final int length = mRunningTasksTemp.length;
        // Each visited slot is cleared so the reused array keeps no stale entries, and the first
        // null marks the end of the copied entries. For example, with a pool of 3 and two running
        // loaders, slots 0 and 1 are checked and slot 2 ends the loop.
        for (int i = 0; i < length; i++) {
            //task equal?
            if (task.equals(mRunningTasksTemp[i])) {
                ((LazyLoader) mRunningTasksTemp[i]).cancelLoading(mayInterruptIfRunning);
            } else if (mRunningTasksTemp[i] == null) {
                break;
            }
            mRunningTasksTemp[i] = null;
        }
    }

    /**
     * Drops all parked and running bookkeeping, interrupts the executor's threads through
     * shutdownNow, and builds a new executor from the same config so submit keeps working; the new
     * executor's hooks reuse the same running queue.
     */
    public void abort() {
        mPendingTasks.clear();
        mRunningTasks.clear();
        mExecutor.shutdownNow();

        mExecutor = newExecutor(mConfig, mRunningTasks);
    }

    /**
     * Only loaders still waiting in the executor's queue move to mPendingTasks; loaders already
     * running continue.
     */
    public void pause() {
        mPaused = true;
        //instead of do remove one by one inside the for loop
        //use a drainTo() to grep all of the task from the taskQueue avoid
        //iteration for each task from executor.
        mExecutor.getQueue().drainTo(mPendingTasks);
    }

    public void resume() {
        // mPaused is cleared only after the loop, so a loader submitted meanwhile is parked and
        // then picked up by the loop.
        while (!mPendingTasks.isEmpty())
            mExecutor.execute(mPendingTasks.poll());
        mPaused = false;
    }

    /**
     * Unlike abort, no new executor is built, so the manager runs no loaders afterwards.
     */
    public void shutdown() {
        mPendingTasks.clear();
        mExecutor.shutdownNow();
    }

    private static ThreadPoolExecutor newExecutor(Config config,
            final LinkedBlockingQueue<Runnable> runningTasks) {
        // The work queue shares capacity with mPendingTasks.
        return new ThreadPoolExecutor(config.corePoolSize, config.maximumPoolSize,
                config.keepAlive, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(config.capacity), sThreadFactory,
                config.rejectionPolicy) {

            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                try {
                    // Recorded before the loader runs so cancel can find it; the queue's bound of
                    // maximumPoolSize matches the number of threads that can run at once.
                    runningTasks.add(r);
                } finally {
                    super.beforeExecute(t, r);
                }
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                try {
                    super.afterExecute(r, t);
                } finally {
                    // Removed in finally so the entry goes even if the superclass hook throws;
                    // remove uses equals, so it drops the first entry with the same tag.
                    runningTasks.remove(r);
                }
            }
        };
    }
}
