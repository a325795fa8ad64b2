/*
 * Runs LazyLoader tasks on a bounded ThreadPoolExecutor and replaces or cancels them by tag.
 * submit tags the loader and gives it the shared lock and a listener. It then either starts the
 * loader on the executor or, while paused, parks it in mPendingTasks until resume() feeds the
 * parked tasks to the executor in order. The executor's before and after hooks keep mRunningTasks
 * matched to the tasks actually running, and cancel() scans that queue to cancel running loaders
 * by tag. abort() discards all work and installs a fresh executor.
 */
package com.velnenor.moviecreator.rmm.ui.util;

import android.support.annotation.NonNull;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * LazyLoaderTask を実行するためのオブジェクトです。
 * 実行には、ThreadPoolExecutor を利用します。ThreadPoolExecutor の設定については Config クラスを参照してください。
 * また、以下のような特徴があります。
 * LazyLoader はキューを用いて管理します。キューの最大容量には上限が存在します。
 * 容量飽和時には、LazyLoader の処理が終了した場合に自動的に次の LazyLoader を実行します。
 */
public class LazyLoaderManager {

    /**
     * サブミットされた LazyLoader の処理が完了したことを通知するためのコールバックです。
     * 本コールバックは UI スレッドより実行されます
     */
    public interface LazyLoaderCallbacks<R> {

        /**
         * LazyLoader の処理が完了した場合に通知されるコールバックです。
         * コールバックは UI スレッドで動作することが保証されています。
         *
         * @param loader 処理を終了した LazyLoader のオブジェクト
         * @param result LazyLoader の処理結果オブジェクト
         */
        void onLoadComplete(LazyLoader loader, R result);

    }

    public static final class Factory  {

        private Factory() {
        }

        /**
         * Three fixed threads with a bounded queue; when the queue is full, DiscardOldestPolicy
         * drops the oldest waiting loader, so the newest requests win.
         */
        public static LazyLoaderManager newYieldingLoaderManager(int capacity, LockProvider sharedLock) {
            Config config = new Config();
            config.corePoolSize = 3;
            config.maximumPoolSize = 3;
            // Keep-alive is in milliseconds; with core and maximum sizes equal, it does not retire
            // idle core threads.
            config.keepAlive = 5 * 1000;
            config.capacity = capacity;
            config.rejectionPolicy = new ThreadPoolExecutor.DiscardOldestPolicy();
            return new LazyLoaderManager(config, sharedLock);
        }

        public static LazyLoaderManager newDefaultYieldingLoaderManager(LockProvider sharedLock) {
            Config config = new Config();
            config.corePoolSize = 3;
            config.maximumPoolSize = 3;
            config.keepAlive = 5 * 1000;
            config.capacity = 10;
            config.rejectionPolicy = new ThreadPoolExecutor.DiscardOldestPolicy();
            return new LazyLoaderManager(config, sharedLock);
        }

        public static LazyLoaderManager newSerialLoaderManager(int capacity, LockProvider sharedLock) {
            Config config = new Config();
            config.corePoolSize = 1;
            config.maximumPoolSize = 1;
            config.keepAlive = 5 * 1000;
            config.capacity = capacity;
            config.rejectionPolicy = new ThreadPoolExecutor.DiscardOldestPolicy();
            return new LazyLoaderManager(config, sharedLock);
        }

    }

    /**
     * LazyLoaderManager の設定オブジェクトです。
     */
    public static class Config {

        public int corePoolSize;

        public int maximumPoolSize;

        public long keepAlive;

        public int capacity;

        public RejectedExecutionHandler rejectionPolicy;

    }

    /**
     * LazyLoaderManager のオブジェクトを生成します。
     */
    public LazyLoaderManager(Config config, LockProvider sharedLock) {
        Objects.requireNonNull(config);
        Objects.requireNonNull(sharedLock);
        mConfig = config;
        // The pending queue and the executor queue share config.capacity, so a full executor queue
        // drained by pause() fits into an empty pending queue.
        mPendingTasks = new LinkedBlockingQueue<>(config.capacity);
        // Bounded by the thread count, since no more tasks than that can run at once.
        mRunningTasks = new LinkedBlockingQueue<>(config.maximumPoolSize);
        mRunningTasksTemp = new Runnable[config.maximumPoolSize];
        mExecutor = newExecutor(config, mRunningTasks);
        mSharedLock = sharedLock;
    }

    /**
     * 引数で与えられた LazyLoaderTask を登録し、バックグランド上での処理を実行します。
     * 本メソッドを実行した時点ですでに LazyLoaderTask が同じタグ名で登録されていた場合は、以前に
     * 登録されたタスクはキャンセルされ、新しいタスクに置き換わります。
     *
     * @param tag LazyLoaderTask に振るタグ名、キャンセルに用いる
     * @param loader ローダーオブジェクト
     * @param callbacks LazyLoader の処理結果を通知するためのコールバック
     */
    public <R> void submit(String tag, LazyLoader<R> loader, LazyLoaderCallbacks<R> callbacks) {
        Objects.requireNonNull(tag);
        Objects.requireNonNull(loader);
        Objects.requireNonNull(callbacks);
        loader.setTag(tag);
        loader.setLock(mSharedLock);
        // registerListener throws if the loader already has a listener, and startLoading throws on
        // a second start, so each loader instance can be submitted only once.
        loader.registerListener(new LazyLoaderListener<>(callbacks));
        if (!mPaused) {
            // Removes a queued loader with the same tag that has not started yet, so the new
            // loader replaces it; a same-tagged loader that is already running is left alone.
            mExecutor.remove(loader);
            loader.startLoading(mExecutor);
        } else {
            mPendingTasks.remove(loader);
            // Mirrors DiscardOldestPolicy: with capacity 10 and 10 pending, the oldest is dropped
            // so the new offer fits.
            if (mPendingTasks.remainingCapacity() <= 0) {
                mPendingTasks.poll();
            }
            // Started as when not paused (onStart runs now), with the pending list in place
            // of the executor until resume().
            loader.startLoading(new Executor() {
                @Override
                public void execute(@NonNull Runnable command) {
                    mPendingTasks.offer(command);
                }
            });
        }
    }

    /**
     * タグ名を用いて LazyLoader をキャンセルします。
     * 本メソッドは LazyLoaderManager によって管理されているキュー上から同じタグ名を持つ
     * LazyLoaderTask を検索し、削除します。
     * 既に実行中のタスクは {@link LazyLoader#cancelLoading(boolean)} によってキャンセルされます。
     *
     * @param tag LazyLoaderTask に振られたタグ名
     * @param mayInterruptIfRunning LazyLoaderTask が実行中の場合に、そのスレッドを InterruptedException 付きで中断させるか否か
     */
    public void cancel(String tag, boolean mayInterruptIfRunning) {
        LazyLoaderBase target = new LazyLoaderBase(tag);
        mPendingTasks.remove(target);
        mExecutor.remove(target);
        // toArray copies in queue order and sets the slot right after the last element to null
        // when the buffer has room. The loop stops at that null and clears each slot it passes, so
        // the next call starts from an empty buffer. Each entry is the LazyLoader itself, because
        // startLoading passes the loader to execute.
        mRunningTasks.toArray(mRunningTasksTemp);
        for (int i = 0; i < mRunningTasksTemp.length; i++) {
            if (target.equals(mRunningTasksTemp[i])) {
                ((LazyLoader)mRunningTasksTemp[i]).cancelLoading(mayInterruptIfRunning);
            } else if (mRunningTasksTemp[i] == null) {
                return;
            }
            mRunningTasksTemp[i] = null;
        }
    }

    /**
     * 即時終了させます。
     * 全ての LazyLoaderTask に対して割り込みを行い、実行キューが持っている全ての
     * LazyLoaderTask のキャンセルを行います。
     * 中断できないスレッドに関しては回復できないため、注意して下さい。基本的には Activity の終了時に使用します。
     * 実行を止めたくないプロセスの場合は、フラグなどで解決してください。
     */
    public void abort() {
        // shutdownNow interrupts the worker threads and drops the tasks still queued, so those
        // loaders never report back; mPaused is left unchanged.
        mPendingTasks.clear();
        mRunningTasks.clear();
        mExecutor.shutdownNow();
        mExecutor = newExecutor(mConfig, mRunningTasks);
    }

    /**
     * 実行を一時中断します。
     * 既に ExecutorService によって開始されているタスクは完了まで実行されますが、キューに
     * 残っているタスクは Runnable のまま保留されています。
     */
    public void pause() {
        mPaused = true;
        // Only tasks not yet taken by a thread are moved; running ones finish on their own.
        mExecutor.getQueue().drainTo(mPendingTasks);
    }

    /**
     * 中断された実行を再開します。
     * pause() 呼び出し時に保存されたタスクは、キューの順序を維持したまま再開されます
     */
    public void resume() {
        while (!mPendingTasks.isEmpty()) {
            // poll takes from the head, so tasks reach the executor in the order they were parked.
            mExecutor.execute(mPendingTasks.poll());
        }
        mPaused = false;
    }

    /**
     * LazyLoader の実行をシャットダウンします。
     * shutdown() 呼び出し後は一切のタスクを受け付けません。
     */
    public void shutdown() {
        mPendingTasks.clear();
        // The executor is not replaced, so later submissions go to the rejection policy.
        // DiscardOldestPolicy does nothing on a shut-down executor, so those loaders get no
        // callback even though their onStart already ran.
        mExecutor.shutdownNow();
    }

    // Private
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // The counter is static, so it numbers threads from 1 across every manager in the process.
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "LazyLoaderManager #" + mCount.getAndIncrement());
        }
    };

    private boolean mPaused;
    private final Config mConfig;
    private final Runnable[] mRunningTasksTemp;
    private final LinkedBlockingQueue<Runnable> mPendingTasks;
    private final LinkedBlockingQueue<Runnable> mRunningTasks;
    private final LockProvider mSharedLock;
    private ThreadPoolExecutor mExecutor;

    private static ThreadPoolExecutor newExecutor(Config config, final LinkedBlockingQueue<Runnable> runningTasks) {
        return new ThreadPoolExecutor(config.corePoolSize, config.maximumPoolSize, config.keepAlive, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(config.capacity),
                sThreadFactory,
                config.rejectionPolicy
        ) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                try {
                    // Records the task before it runs; the finally block still calls the
                    // superclass hook if add throws.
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
                    // Removal sits in finally, so a task leaves mRunningTasks even if the
                    // superclass hook throws.
                    runningTasks.remove(r);
                }
            }
        };
    }

    /**
     * Adapts the public callbacks to LazyLoader's package-private Listener; LazyLoader calls it on
     * the main thread, and only for loads that were not cancelled.
     */
    private static class LazyLoaderListener<R> implements LazyLoader.Listener<R> {

        private LazyLoaderCallbacks<R> mClient;

        public LazyLoaderListener(LazyLoaderCallbacks<R> client) {
            mClient = client;
        }

        @Override
        public void onLoadComplete(LazyLoader loader, R result) {
            mClient.onLoadComplete(loader, result);
        }

    }

}
