/*
 * Runs the interval hash-and-size update as a started service. An intent carrying
 * ACTION_ADD_HASH_AND_SIZE_TO_INTERVAL_TABLE creates an IntervalUpdater and submits it to a
 * single-thread executor. The updater's listener reports finish or error; either one detaches the
 * listener, clears the updater and future, and stops the service. Destroying the service shuts the
 * executor down with shutdownNow. Bound clients get the instance back through LocalBinder.
 */
package com.velnenor.moviecreator.rmm.project;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Service used to start processing of heavy operations during migration from one
 * version to another.
 */
public class MigrationService extends Service {
    /**
     * The only action handleCommand acts on; intents with any other action, or with none, are
     * ignored.
     */
    public static final String ACTION_ADD_HASH_AND_SIZE_TO_INTERVAL_TABLE =
            "action_add_hash_and_size_to_interval_table";

    private IntervalUpdater mIntervalUpdater;
    private final IBinder mBinder = new LocalBinder();
    /**
     * A single thread, so submitted updates run one at a time; cancel shuts it down and sets the
     * field to null.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Non-null from submission until handleFinish, and onStartCommand checks it to ignore new
     * commands in the meantime.
     */
    private Future<?> mExecuteFuture;

    /**
     * Local binder class.
     */
    public class LocalBinder extends Binder {
        /**
         * Get the service object.
         * @return the service
         */
        public MigrationService getService() {
            return MigrationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Dog.d(" PRJ")
                .pet();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Dog.d(" PRJ")
                .msg(new DogIntent("intent", intent))
                .pet();

        // A repeated start while an update is pending does nothing, so a second updater is never
        // queued behind the first.
        if (mExecuteFuture == null) {
            handleCommand(intent);
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // unless a new start intent arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Dog.d(" PRJ")
                .pet();

        cancel();
        super.onDestroy();
    }

    /**
     * Handle the command by action in intent.
     * @param intent from onStartCommand
     */
    private void handleCommand(Intent intent) {
        if (intent != null && ACTION_ADD_HASH_AND_SIZE_TO_INTERVAL_TABLE.equals(
                intent.getAction())) {
            submitAddHashAndSize();
        }
    }

    /**
     * Cleanup after migration is finished.
     */
    private void handleFinish() {
        if (mIntervalUpdater != null) {
            mIntervalUpdater.setIntervalUpdaterListener(null);
            mIntervalUpdater = null;
        }

        if (mExecuteFuture != null) {
            mExecuteFuture = null;
        }

        // Ends the started service, which leads to onDestroy shutting the executor down.
        stopSelf();
    }

    /**
     * Cancel all running things.
     */
    private void cancel() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    /**
     * Submit adding hash and size to interval table into executor.
     */
    private void submitAddHashAndSize() {
        mIntervalUpdater = new IntervalUpdater(
                getApplicationContext(), 101);
        // The listener is attached before submission, so the updater already holds it when it
        // starts running.
        mIntervalUpdater.setIntervalUpdaterListener(mIntervalUpdaterListener);
        mExecuteFuture = mExecutor.submit(mIntervalUpdater);
    }

    /**
     * Listener from interval updater.
     */
    private IntervalUpdater.IntervalUpdaterListener mIntervalUpdaterListener =
            new IntervalUpdater.IntervalUpdaterListener() {
        @Override
        public void onError() {
            Dog.i(" PRJ")
                    .pet();

            handleFinish();
        }

        @Override
        public void onFinished() {
            Dog.d(" PRJ")
                    .pet();

            handleFinish();
        }
    };
}
