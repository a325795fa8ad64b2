package com.velnenor.moviecreator.rmm.saver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.renderer.project.RendererDbReader;
import com.velnenor.moviecreator.rmm.util.NotificationUtil;
import com.velnenor.moviecreator.rmm.util.WorkerThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * DigestVideoSaveService is a service to save a digest video of a project.
 *
 */
public class DigestVideoSaveService extends Service {

    /**
     * This value is used as a delay time for updating notification. In unit of [msec].
     */
    private static final int DELAY_TIME = 1000;

    /**
     * Id to associate with the notification.
     */
    private static final int NOTIFICATION_ID = 4097;

    /**
     * Digest video saver input.
     */
    private DigestVideoSaverCreator.DigestVideoSaverInput mDigestVideoSaverInput = null;

    /*
     * A task to run process to save a digest video.
     */
    private DigestVideoSaver mDigestVideoSaver;

    /**
     * Lock instance for listener.
     */
    private final Object mListenerLock = new Object();

    /**
     * A listener to notify saving progress.
     */
    private IDigestVideoSaveListener mListener;

    /**
     * A single thread executor to run designated task.
     */
    private ExecutorService mExecutor
            = Executors.newSingleThreadExecutor(new WorkerThreadFactory(this));

    /**
     * A handler for displaying a Toast and updating the notification.
     */
    private Handler mHandler = new Handler();

    /**
     * Error code recognized by application layer.
     */
    private int mErrorCode = DigestVideoSaveErrorCode.SAVE_SUCCESS;

    /**
     * Current status of the service.
     */
    private DigestVideoSaveServiceStatus mStatus = new DigestVideoSaveServiceStatus();

    /**
     * Notify manager to show progress. Status bar.
     */
    private NotificationManager mNotificationManager;

    /**
     * Notification builder to update the progress.
     */
    private NotificationCompat.Builder mBuilder;

    /**
     * A total to be required to save.
     */
    private AtomicLong mTotalTimeUs = new AtomicLong(0);

    /**
     * Presentation time of a current processing stream.
     */
    private AtomicLong mPresentationTimeUs = new AtomicLong(0);

    /**
     * Our registered shut down receiver. (It can be null)
     */
    private BroadcastReceiver mShutdownReceiver = null;

    /**
     * Our registered storage low receiver. (It can be null)
     */
    private BroadcastReceiver mStorageLowReceiver = null;

    /**
     * A listener to receive notification from {@link DigestVideoSaver}
     */
    private DigestVideoSaver.DigestVideoSaverListener mDigestVideoSaverListener =
            new DigestVideoSaver.DigestVideoSaverListener() {
                @Override
                public void onError() {
                    handleError();
                }

                @Override
                public void onProgress(long total, long duration) {
                    handleProgress(total, duration);
                }

                @Override
                public void onFinished(int exitStatus, String path) {
                    handleFinish(exitStatus, path);
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        Dog.d("PLYR").pet();
        mStatus = CapabilityUtil.getExportCapability(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        Dog.d("PLYR").
                msg(new DogIntent("intent", intent)).pet();
        // A null intent gets no binder, so the client cannot call registerListener.
        if (intent != null) {
            return mBinder;
        }
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Dog.d("PLYR").
                msg(new DogIntent("intent", intent)).pet();
        // Clearing the listener under its lock stops progress and finish callbacks to a gone
        // client. Returning true asks the system to call onRebind for later clients.
        synchronized (mListenerLock) {
            mListener = null;
            return true;
        }
    }

    @Override
    public void onDestroy() {
        Dog.d("PLYR").pet();
        cancelSaver();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Dog.d("PLYR").
                msg(new DogIntent("rootIntent", rootIntent)).pet();
        // Recorded under the service lock so that a handleFinish arriving later reports a user
        // cancel, not the saver's own status.
        synchronized (DigestVideoSaveService.this) {
            mErrorCode = DigestVideoSaveErrorCode.SAVE_CANCELED_BY_USER;
        }
        mNotificationManager.cancel(NOTIFICATION_ID);
        // The saver's listener is detached first, so its late callbacks no longer reach
        // handleFinish during teardown.
        if (mDigestVideoSaver != null) {
            mDigestVideoSaver.setDigestVideoSaverListener(null);
            mDigestVideoSaver = null;
        }
        cancelSaver();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Dog.d("PLYR").
                arg("startId", startId).
                msg(new DogIntent("intent", intent)).pet();
        handleCommand(intent);
        // START_NOT_STICKY: the service is not recreated with a null intent after being killed.
        return START_NOT_STICKY;
    }

    /**
     * Process requested command
     */
    private void handleCommand(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (DigestVideoSaveIntent.ACTION_START_SAVE.equals(action)) {

            // Only one save at a time. mDigestVideoSaverInput is cleared in handleFinish, which
            // lets a later start through.
            if (mDigestVideoSaverInput != null) {
                // A save is already in progress.
                return;
            }

            synchronized (DigestVideoSaveService.this) {
                mErrorCode = DigestVideoSaveErrorCode.SAVE_SUCCESS;
            }
            // mStatus is replaced, not modified. The new status keeps the capability lists
            // computed in onCreate.
            DigestVideoSaveServiceStatus status = new DigestVideoSaveServiceStatus();
            status.setExportResolutions(mStatus.getExportResolutions());
            status.setExportEntries(mStatus.getExportEntries());
            status.setSaveState(DigestVideoSaveService.SaveState.ONGOING);
            status.setShare(
                    intent.getBooleanExtra(DigestVideoSaveIntent.EXTRA_NAME_FOR_SHARE, false));
            mStatus = status;
            mBuilder = getNotificationBuilder();
            // Goes to the foreground before the long save. The same builder is later updated with
            // progress and the result.
            startForeground(NOTIFICATION_ID, mBuilder.build());
            mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            // The storage check comes before the project is read. If storage is already low, the
            // save ends with SAVE_MEMORY_FULL before any saver exists.
            if (!setStorageLowReceiver()) {
                handleFinish(DigestVideoSaveErrorCode.SAVE_MEMORY_FULL, null);
                return;
            }
            RendererDbReader reader = new RendererDbReader(false);
            final Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project;
            // A missing project id extra is read as -1.
            project = reader.getProject(
                    intent.getLongExtra(DigestVideoSaveIntent.EXTRA_NAME_PROJECT_ID, -1),
                    this, true);
            if (project == null) {
                handleFinish(DigestVideoSaveErrorCode.SAVE_FILE_NOT_FOUND, null);
                return;
            }

            mDigestVideoSaverInput = createDigestVideoSaveInfo(intent, project);
            startSaver(mDigestVideoSaverInput);
            // The first progress update comes one second after the start. The task then
            // reschedules itself until handleFinish or cancelSaver removes it.
            mHandler.postDelayed(mNotificationUpdateTask, DELAY_TIME);

        } else if (DigestVideoSaveIntent.ACTION_CANCEL_SAVE.equals(action)) {
            // The error code is set before cancelling, so the finish that follows reports
            // SAVE_CANCELED_BY_USER.
            synchronized (DigestVideoSaveService.this) {
                mErrorCode = DigestVideoSaveErrorCode.SAVE_CANCELED_BY_USER;
            }
            cancelSaver();
        }
    }

    /**
     * A task that periodically updates the progress notification.
     */
    private Runnable mNotificationUpdateTask = new Runnable() {
        @Override
        public void run() {
            // Skipped while the total is still 0, which avoids a division by zero. Multiplying by
            // 100 before dividing keeps integer precision, e.g. 4500000 of 9000000 us gives 50.
            if (mTotalTimeUs.get() != 0) {
                final int progress =
                        (int) (mPresentationTimeUs.get() * 100 / mTotalTimeUs.get());
                mBuilder.setProgress(100, progress, false);
                mBuilder.setContentText(progress + "%");
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }
            mHandler.postDelayed(this, DELAY_TIME);
        }
    };

    /**
     * DigestVideoSaver status transition.
     * handleProgress ->[loop] handleFinish.
     */
    private void handleProgress(long total, long duration) {
        // Called from the saver's side. The atomics hand the values to the notification task
        // running on mHandler's thread.
        mTotalTimeUs.set(total);
        mPresentationTimeUs.set(duration);
        synchronized (mListenerLock) {
            if (mListener != null) {
                try {
                    mListener.onProgress(total, duration);
                } catch (RemoteException e) {
                    Dog.e("PLYR", e);
                }
            }
        }
    }

    /**
     * DigestVideoSaver status transition.
     * handleProgress ->[loop] handleFinish.
     */
    private void handleFinish(int exitStatus, String path) {
        mHandler.removeCallbacks(mNotificationUpdateTask);
        // The first non-success code wins. A cancel or memory-full recorded earlier overrides the
        // saver's exit status, e.g. a user cancel followed by exit 0 is reported as 1.
        synchronized (DigestVideoSaveService.this) {
            if (mErrorCode == DigestVideoSaveErrorCode.SAVE_SUCCESS) {
                mErrorCode = exitStatus;
            } else {
                exitStatus = mErrorCode;
            }
        }
        // A bound listener gets the result directly and no result notification is posted.
        // Otherwise the result is kept in mStatus for the next registerListener and shown in the
        // notification.
        synchronized (mListenerLock) {
            if (mListener != null) {
                try {
                    mListener.onFinished(exitStatus, path);
                } catch (RemoteException e) {
                    Dog.e("PLYR", e);
                }
            } else {
                DigestVideoSaveServiceStatus status = new DigestVideoSaveServiceStatus();
                status.setExportResolutions(mStatus.getExportResolutions());
                status.setExportEntries(mStatus.getExportEntries());
                status.setSaveState(DigestVideoSaveService.SaveState.STOPPED);
                // The input is not set yet when the save fails before the saver starts.
                status.setShare(mDigestVideoSaverInput != null && mDigestVideoSaverInput.isShare);
                status.setErrorCode(exitStatus);
                status.setUrl(path);
                mStatus = status;
                // Update the notification
                showResultNotification(exitStatus);
            }
        }
        // A busy saver is only logged. Every other failure shows a toast.
        if (exitStatus == DigestVideoSaveErrorCode.SAVE_FILE_SYSTEM_BUSY) {
            Dog.i("PLYR").
                    msg("Saver is busy.").pet();
        } else if (exitStatus != DigestVideoSaveErrorCode.SAVE_SUCCESS) {
            showToast(exitStatus);
        }
        // Clearing the input makes the next ACTION_START_SAVE accepted.
        mDigestVideoSaverInput = null;
        if (mDigestVideoSaver != null) {
            mDigestVideoSaver.setDigestVideoSaverListener(null);
            mDigestVideoSaver = null;
        }
        clearShutdownReceiver();
        clearStorageLowReceiver();
    }

    /**
     * DigestVideoSaver status transition.
     * handleProgress ->[loop] handleFinish.
     */
    private void handleError() {
        // Only stops the executor, the progress task and the receivers. No status is reported
        // here.
        cancelSaver();
    }

    /**
     * Creates notification showing the progress of saving a video.
     * @return Notification object representing progress
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        final Intent intent = new Intent(this, SaveActivity.class);
        final PendingIntent pIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        return new NotificationUtil(this).getExportProgressNotification()
                .setContentTitle(getString(R.string.movie_creator2_strings_notification_exporting_txt))
                .setContentIntent(pIntent);
    }

    private DigestVideoSaverCreator.DigestVideoSaverInput createDigestVideoSaveInfo(
            Intent digestVideoIntent,
            Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project) {
        DigestVideoSaverCreator.DigestVideoSaverInput saverInfo =
                new DigestVideoSaverCreator.DigestVideoSaverInput(
                        project,
                        digestVideoIntent.getStringExtra(DigestVideoSaveIntent.EXTRA_NAME_OUTPUT_PATH),
                        digestVideoIntent.getIntExtra(DigestVideoSaveIntent.EXTRA_NAME_VIDEO_LONG_SIDE_SIZE, 1920),
                        digestVideoIntent.getIntExtra(DigestVideoSaveIntent.EXTRA_NAME_VIDEO_SHORT_SIDE_SIZE, 1080),
                        digestVideoIntent.getIntExtra(DigestVideoSaveIntent.EXTRA_NAME_VIDEO_FPS, 30),
                        digestVideoIntent.getIntExtra(DigestVideoSaveIntent.EXTRA_NAME_VIDEO_BIT_RATE, 18000000),
                        digestVideoIntent.getBooleanExtra(DigestVideoSaveIntent.EXTRA_NAME_FOR_SHARE, false));
        return saverInfo;
    }

    /**
     * Starts the save process on the executor.
     */
    private void startSaver(DigestVideoSaverCreator.DigestVideoSaverInput digestVideoSaverInput) {
        Dog.d("PLYR").pet();
        mDigestVideoSaver =
                DigestVideoSaverCreator.create(getApplicationContext(), digestVideoSaverInput);
        mDigestVideoSaver.setDigestVideoSaverListener(mDigestVideoSaverListener);
        setShutdownReceiver();
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor(new WorkerThreadFactory(this));
        }
        mExecutor.submit(mDigestVideoSaver);
    }

    /**
     * Cancels current save process.
     */
    private void cancelSaver() {
        Dog.d("PLYR").pet();
        mHandler.removeCallbacks(mNotificationUpdateTask);
        // shutdownNow interrupts the running saver task. mExecutor is null afterwards, so repeated
        // calls skip this block.
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        clearShutdownReceiver();
        clearStorageLowReceiver();
    }

    /**
     * Displays toast to notify that exporting is finished or not
     * @param exitStatus Status indicating exporting is finished or not
     */
    private void showToast(int exitStatus) {
        // SAVE_MEMORY_FULL falls into the default, canceled text here, unlike
        // showResultNotification.
        String message;
        switch (exitStatus) {
            case DigestVideoSaveErrorCode.SAVE_SUCCESS:
                message = getString(R.string.movie_creator2_strings_toast_saved_txt);
                break;
            case DigestVideoSaveErrorCode.MEDIA_CODEC_CONFIGURE_EXCEPTION:
                message = getString(R.string
                        .movie_creator2_strings_dialog_body_export_failed_and_try_again_txt);
                break;
            default:
                message = getString(R.string.movie_creator2_strings_toast_export_canceled_txt);
        }
        Dog.d("PLYR").
                msg(message).pet();
        final String msg = message;
        // Posted to mHandler because the caller may be running on the saver's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DigestVideoSaveService.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Displays notification indicating exporting is finished or not
     * @param exitStatus Status indicating exporting is finished or not
     */
    private void showResultNotification(int exitStatus) {
        String message;
        switch (exitStatus) {
            case DigestVideoSaveErrorCode.SAVE_SUCCESS:
                message = getString(R.string.movie_creator2_strings_toast_saved_txt);
                break;
            case DigestVideoSaveErrorCode.MEDIA_CODEC_CONFIGURE_EXCEPTION:
                message = getString(R.string
                        .movie_creator2_strings_dialog_body_export_failed_and_try_again_txt);
                break;
            case DigestVideoSaveErrorCode.SAVE_MEMORY_FULL:
                message = getString(R.string
                        .movie_creator_strings_error_memory_full_save_txt);
                break;
            default:
                message = getString(R.string.movie_creator2_strings_toast_export_canceled_txt);
        }
        final String notificationMessage = message;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A zero max and progress removes the progress bar from the notification.
                mBuilder.setProgress(0, 0, false);
                mBuilder.setContentTitle(
                        getString(R.string.movie_creator2_strings_highlight_movie_txt));
                mBuilder.setContentText(notificationMessage);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }
        });
    }

    /**
     * IDigestVideoSave binder. Used for respond to client side.
     */
    private IDigestVideoSave.Stub mBinder = new IDigestVideoSave.Stub() {

        @Override
        public DigestVideoSaveServiceStatus registerListener(final IDigestVideoSaveListener listener)
                throws RemoteException {
            // Replaces any earlier listener. The returned status lets a client that binds after a
            // finished save still see its result.
            synchronized (mListenerLock) {
                mListener = listener;
            }
            return mStatus;
        }
    };

    /**
     * Current state of the service. The state will be one of the following.
     * <ul>
     * <li>Prepared: The service has started but it is not on the save process.
     * <li>Ongoing: The service is currently on the save process.
     * <li>Stopped: The save process has finished.
     * </ul>
     */
    enum SaveState {
        /**
         * The service has started but it is not on the save process.
         */
        PREPARED,

        /**
         * The service is currently on the save process.
         */
        ONGOING,

        /**
         * The save process has finished.
         */
        STOPPED
    }

    /**
     * This receiver will be called when the device has shutting down.
     */
    private final class ShutdownReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Dog.d("PLYR").
                    arg("intent", intent).pet();
            if (intent != null
                    && Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                // A device shutdown cancels the save the same way as an explicit cancel, through
                // the executor.
                cancelSaver();
            }
        }
    }

    /**
     * Register the BroadcastReceiver for the shutdown action.
     */
    private synchronized void setShutdownReceiver() {
        if (mShutdownReceiver == null) {
            mShutdownReceiver = new ShutdownReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
            // Registered on the application context, so unregisterReceiver must use that same
            // context.
            getApplicationContext().registerReceiver(mShutdownReceiver, intentFilter);
        } else {
            Dog.w("PLYR").
                    msg("ShutdownReceiver have been already registered.").pet();
        }
    }

    /**
     * Clear previously stored possible shutdown receiver if it is registered before.
     */
    private synchronized void clearShutdownReceiver() {
        if (mShutdownReceiver != null) {
            getApplicationContext().unregisterReceiver(mShutdownReceiver);
            mShutdownReceiver = null;
        }
    }

    /**
     * Receives the storage low broadcast, which is a sticky broadcast, and cancels saving.
     */
    private final class StorageLowReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Dog.d("PLYR").
                    arg("intent", intent).pet();
            if (intent != null
                    && Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction())) {
                // The error code and the cancel happen under the service monitor. The nested
                // synchronized clear methods re-enter the same lock.
                synchronized (DigestVideoSaveService.this) {
                    mErrorCode = DigestVideoSaveErrorCode.SAVE_MEMORY_FULL;
                    cancelSaver();
                }
            }
        }
    }

    /**
     * Starts receiving the storage low broadcast. Since the broadcast is sticky,
     * registerReceiver returns an intent when the storage is already low.
     *
     * @return false if the storage is already low, true otherwise.
     */
    private synchronized boolean setStorageLowReceiver() {
        if (mStorageLowReceiver == null) {
            mStorageLowReceiver = new StorageLowReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
            // The storage low broadcast is sticky, so a non-null return means storage is already
            // low. The receiver stays registered either way and is cleared by handleFinish or
            // cancelSaver.
            return getApplicationContext().registerReceiver(
                    mStorageLowReceiver, intentFilter) != null ? false
                    : true;
        } else {
            Dog.w("PLYR").
                    msg("StorageLowReceiver have been already registered.").pet();
            return true;
        }
    }

    /**
     * Does nothing when no receiver is registered, so both handleFinish and cancelSaver can call
     * it.
     */
    private synchronized void clearStorageLowReceiver() {
        if (mStorageLowReceiver != null) {
            getApplicationContext().unregisterReceiver(mStorageLowReceiver);
            mStorageLowReceiver = null;
        }
    }
}
