/*
 * Runs a highlight video export as a started foreground service and reports its progress and
 * result. A start intent is turned into a DigestVideoSaveInfo, a storage-low receiver is
 * registered, and a DigestVideoSaver is run on a single-thread executor; if storage is already low
 * the save ends at once. The saver calls back through mDigestVideoSaverListener into
 * handleProgress and handleFinish. Progress reaches a listener registered through the
 * IDigestVideoSave binder and a notification that a handler task refreshes every second. A cancel
 * intent, task removal, shutdown and storage-low broadcasts all stop the run through cancelSaver,
 * and mErrorCode keeps the first non-success reason so that handleFinish reports it instead of the
 * saver's code.
 */
package com.velnenor.moviecreator.rmm.codec.digest.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.codec.digest.DigestVideoSaver;
import com.velnenor.moviecreator.rmm.codec.util.CodecCapabilities;
import com.velnenor.moviecreator.rmm.codec.util.CodecCapabilitiesManager;
import com.velnenor.moviecreator.rmm.ui.util.Dimensions;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A service which save highlight movie.
 * <p>
 * Startup method differs as follows:<br>
 * - Start standard saveing by using Activity#startService with ACTION_START_SAVE as action.<br>
 * - Cancel saveing by using Activity#startService with ACTION_CANCEL_SAVE as action.<br>
 * - Register listener of saveing progress to this service by using
 *   Activity#bindService, and name of this service class as component of intent.
 * <p>
 */
public class DigestVideoSaveService extends Service {
    /** Enum which shows save state */
    public enum SaveState {
        /** Save command prepared. */
        PREPARED,
        /** Save is on going. */
        ONGOING,
        /** Save is stopped. */
        STOPPED,
    }

    private static final String TAG = DigestVideoSaveService.class.getSimpleName();

    /**
     * Delay in milliseconds between notification refreshes, since Handler.postDelayed takes
     * milliseconds.
     */
    private static final int DELAY_TIME = 1000;
    /**
     * Also used as the request code of the notification's PendingIntent, so each new builder
     * replaces the earlier pending intent.
     */
    private static final int NOTIFICATION_ID = 4097;        // an arbitrary number

    /**
     * Rows run from the highest to the lowest resolution, and onCreate takes the first row the
     * codec can export. For example, a device that can export 1280x720 but not 1920x1080 gets the
     * mid_spec string arrays.
     */
    private static final int[][] EXPORT_CONFIG_SPEC = { // { X-resolution[px], Y-resolution[px], resId(exportConfirmResolutions), resId(exportEntryValues) }
            { 1920, 1080, R.array.settings_export_confirm_resolutions, R.array.settings_export_entryValues },
            { 1280, 720, R.array.settings_export_confirm_resolutions_mid_spec, R.array.settings_export_entryValues_mid_spec },
            { 640, 360, R.array.settings_export_confirm_resolutions_low_spec, R.array.settings_export_entryValues_low_spec }
    };

    /**
     * Set by startSaver and set back to null by handleFinish and onTaskRemoved, after its listener
     * has been detached.
     */
    private DigestVideoSaver mDigestVideoSaver;

    /**
     * To receive listener registration from other process.
     */
    private IDigestVideoSaveListener mListener;

    /**
     * Digest video save info
     */
    private DigestVideoSaveInfo mDigestVideoSaveInfo = null;

    /**
     * Object to synchronize local IDigestVideoSaveListener resource usage
     */
    private final Object mListenerLock = new Object();

    /**
     * Thread to execute saving.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Handler to send local runnable
     */
    private Handler mHandler = new Handler();

    /**
     * Save error code
     */
    private int mErrorCode = DigestVideoSaveErrorCode.SAVE_SUCCESS;

    /**
     * Set only when a save starts, so it stays null until the first ACTION_START_SAVE.
     */
    private NotificationManager mNotificationManager;

    /**
     * Shared by the start path, the progress task and the result notification, which all edit it
     * and rebuild the same notification ID.
     */
    private Notification.Builder mBuilder;

    /**
     * Current service status
     */
    private DigestVideoSaveServiceStatus mStatus = new DigestVideoSaveServiceStatus();

    /**
     * Total time to be saved.
     */
    private AtomicLong mTotalTimeUs = new AtomicLong(0);

    /**
     * Presentation time on updating
     */
    private AtomicLong mPresentationTimeUs = new AtomicLong(0);

    /**
     * To receive shutdown event
     */
    private BroadcastReceiver mShutdownReceiver = null;

    /**
     * To receive storage low
     */
    private BroadcastReceiver mStorageLowReceiver = null;

    /** {@inheritDoc} */
    @Override
    public void onCreate() {
        // Export resolutions and entries are worked out once here, and each later status copies
        // them forward from mStatus.
        super.onCreate();

        LogUtil.logD(TAG, "onCreate() called.");

        DigestVideoSaveServiceStatus status = new DigestVideoSaveServiceStatus();
        CodecCapabilities codecCapabilities = CodecCapabilitiesManager.getCodecCapabilities();

        // If no row matches the codec capabilities, the status keeps null arrays for both.
        if (!isFalcon()) {
            for (int[] spec : EXPORT_CONFIG_SPEC) {
                if (codecCapabilities.hasExportCapability(spec[0], spec[1])) {
                    status.setExportResolutions(getResources().getStringArray(spec[2]));
                    status.setExportEntries(getResources().getStringArray(spec[3]));
                    break;
                }
            }
        } else {
            // Force the export quality to Mid
            final int[] spec = EXPORT_CONFIG_SPEC[1];

            status.setExportResolutions(getResources().getStringArray(spec[2]));
            status.setExportEntries(getResources().getStringArray(spec[3]));
        }

        mStatus = status;
    }

    /**
     * Compares the values Dimensions.px returns for the real display width and height against 480
     * by 800, in either orientation.
     */
    private boolean isFalcon() {
        Rect displayRect = SystemUtil.getDisplayRealSize(getApplicationContext());
        int realXDp = Dimensions.px(displayRect.right);
        int realYDp = Dimensions.px(displayRect.bottom);

        return ((realXDp == 480 && realYDp == 800) || (realXDp == 800 && realYDp == 480)) ? true : false;
    }

    /** {@inheritDoc} */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.logD(TAG, "onBind() called.");

        // A null intent gets no binder, so the client receives no IDigestVideoSave.
        return null != intent ? mBinder : null;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onUnbind(Intent intent) {
        // Dropping the listener makes handleFinish store its result in mStatus and show a result
        // notification instead of calling back. Returning true asks the system to call onRebind on
        // later binds.
        LogUtil.logD(TAG, "onUnbind() called.");
        synchronized (mListenerLock) {
            mListener = null;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        LogUtil.logD(TAG, "onDestroy() called.");

        cancelSaver();

        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogUtil.logD(TAG, "onTaskRemoved() called.");

        synchronized (this) {
            // This is set before the cancel, so handleFinish would report SAVE_CANCELED_BY_USER
            // rather than the saver's own code.
            mErrorCode = DigestVideoSaveErrorCode.SAVE_CANCELED_BY_USER;
        }

        // The notification manager is only set once a save has been started.
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }

        // The saver's listener is detached first, so no later progress or finish callback from it
        // reaches this service once the task is gone.
        if (mDigestVideoSaver != null) {
            mDigestVideoSaver.setDigestVideoSaverListener(null);
            mDigestVideoSaver = null;
        }

        cancelSaver();
        stopSelf();

        super.onTaskRemoved(rootIntent);
    }

    /** {@inheritDoc} */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.logD(TAG, "onStartCommand() called.");

        handleCommand(intent);

        // The service is not restarted with a null intent after being killed, and handleCommand
        // ignores a null intent anyway.
        return START_NOT_STICKY;
    }

    private void handleCommand(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        // A start is acted on only while no save info is held. handleFinish clears it, so a second
        // start during a running save is ignored.
        if (DigestVideoSaveIntent.ACTION_START_SAVE.equals(action) && mDigestVideoSaveInfo == null) {
            // A fresh status object replaces mStatus rather than being edited in place, since
            // registerListener hands out the current mStatus.
            DigestVideoSaveServiceStatus status = new DigestVideoSaveServiceStatus();

            status.setExportResolutions(mStatus.getExportResolutions());
            status.setExportEntries(mStatus.getExportEntries());

            status.setSaveState(SaveState.ONGOING);
            status.setShare(intent.getBooleanExtra(DigestVideoSaveIntent.EXTRA_NAME_FOR_SHARE, false));
            mStatus = status;
            synchronized (this) {
                // The error code is reset, so the first cancel or failure in this run is the one
                // that is kept.
                mErrorCode = DigestVideoSaveErrorCode.SAVE_SUCCESS;
            }

            // Request to start foreground service
            mBuilder = getNotificationBuilder();
            // The service is promoted to the foreground before the save work begins. The same
            // notification ID is then reused for every later progress and result update.
            startForeground(NOTIFICATION_ID, mBuilder.build());
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            // setStorageLowReceiver returns false when the sticky storage-low broadcast is already
            // present. handleFinish then records SAVE_MEMORY_FULL, because mErrorCode was just
            // reset to success.
            if (setStorageLowReceiver()) {
                mDigestVideoSaveInfo = createDigestVideoSaveInfo(intent);
                startSaver(mDigestVideoSaveInfo);
                // The first progress refresh is scheduled one DELAY_TIME after the save is
                // submitted.
                mHandler.postDelayed(mNotificationUpdateTask, DELAY_TIME);
            } else {
                // Storage is low
                handleFinish(DigestVideoSaveErrorCode.SAVE_MEMORY_FULL, null);
            }
        } else if (DigestVideoSaveIntent.ACTION_CANCEL_SAVE.equals(action)) {
            // Setting the code before cancelling means any finish report that follows carries
            // SAVE_CANCELED_BY_USER.
            synchronized (this) {
                mErrorCode = DigestVideoSaveErrorCode.SAVE_CANCELED_BY_USER;
            }
            cancelSaver();
        }
    }

    /**
     * Periodically updates the progress notification.
     */
    private Runnable mNotificationUpdateTask = new Runnable() {
        // Runs on mHandler's thread and reads the atomics that handleProgress writes.
        @Override
        public void run() {
            // Update progress notification.
            if (mTotalTimeUs.get() != 0) {
                // The value is multiplied by 100 before the long division so that precision is
                // kept. For example, a total of 10,000,000 us and a position of 2,500,000 us give
                // 25. A zero total skips the update, but the task still reschedules itself.
                int percent = (int) (100 * mPresentationTimeUs.get() / mTotalTimeUs.get());
                mBuilder.setProgress(100, percent, false);
                mBuilder.setContentText("" + percent + "%");
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }

            // Post follow-up.
            mHandler.postDelayed(mNotificationUpdateTask, DELAY_TIME);
        }
    };

    /**
     * Handles save progress, posted from DigestVideoSaver.
     *
     * @param totalTimeUs in micro sec.
     * @param presentationTimeUs in micro sec.
     */
    private void handleProgress(long totalTimeUs, long presentationTimeUs) {
        // Both values are stored in atomics so the notification task can read them without a lock.
        mTotalTimeUs.set(totalTimeUs);
        mPresentationTimeUs.set(presentationTimeUs);

        // The remote call is made while holding mListenerLock, so registerListener and onUnbind
        // wait until it returns. A RemoteException is only logged.
        synchronized (mListenerLock) {
            if (mListener != null) {
                try {
                    mListener.onProgress(totalTimeUs, presentationTimeUs);
                } catch (RemoteException e) {
                    LogUtil.logD(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Handles a finish of process from DigestVideoSaver.
     *
     * @param errorCode error code.
     * @param url when success.
     */
    private void handleFinish(int errorCode, String url) {
        // Stops the periodic refresh so it cannot overwrite the result notification posted below.
        mHandler.removeCallbacks(mNotificationUpdateTask);

        // The first non-success code wins. For example, after a user cancel sets
        // SAVE_CANCELED_BY_USER, a later report of any other code is replaced by
        // SAVE_CANCELED_BY_USER, both in mErrorCode and in what listeners see.
        synchronized (this) {
            // If errorCode is different from DigestVideoSaveErrorCode.SAVE_SUCCESS,
            // save has been already requested to cancel.
            // So it ignores the errorCode.
            if (mErrorCode == DigestVideoSaveErrorCode.SAVE_SUCCESS) {
                mErrorCode = errorCode;
            } else {
                errorCode = mErrorCode;
            }
        }

        synchronized (mListenerLock) {
            if (mListener != null) {
                try {
                    mListener.onFinished(errorCode, url);
                } catch (RemoteException e) {
                    LogUtil.logD(TAG, e.getMessage());
                }
            } else {
                // IDigestVideoSaveListener was not registered.
                DigestVideoSaveServiceStatus status = new DigestVideoSaveServiceStatus();

                status.setExportResolutions(mStatus.getExportResolutions());
                status.setExportEntries(mStatus.getExportEntries());

                // This status keeps the result for a client that registers later, because
                // registerListener returns mStatus.
                status.setSaveState(SaveState.STOPPED);
                // The save info is not created when storage was already low at start.
                status.setShare(mDigestVideoSaveInfo != null ? mDigestVideoSaveInfo.isShare : mStatus.getShare());
                status.setErrorCode(errorCode);
                status.setUrl(url);
                mStatus = status;

                // Show result notification
                showResultNotification(errorCode);
            }
        }

        // Only failure and cancel codes get a toast here, and showToast picks the text from the
        // code.
        if (errorCode != DigestVideoSaveErrorCode.SAVE_SUCCESS) {
            // Notify the error by toast.
            showToast(errorCode);
        }

        // Clearing the save info lets the next ACTION_START_SAVE start a new save.
        mDigestVideoSaveInfo = null;

        if (mDigestVideoSaver != null) {
            mDigestVideoSaver.setDigestVideoSaverListener(null);
            mDigestVideoSaver = null;
        }
        // Both receivers are unregistered so that a late shutdown or storage-low broadcast cannot
        // cancel a later save.
        clearShutdownReceiver();
        clearStorageLowReceiver();
    }

    private void handleError() {
        // Cancels without changing mErrorCode, so the code reported at finish depends on what was
        // set before.
        cancelSaver();
    }

    private final class ShutdownReceiver extends BroadcastReceiver {
        /** {@inheritDoc} */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                LogUtil.logD(TAG, "ACTION_SHUTDOWN received.");
                // Cancels through the executor without setting an error code.
                cancelSaver();
            }
        }
    }

    private final class StorageLowReceiver extends BroadcastReceiver {
        /** {@inheritDoc} */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction())) {
                LogUtil.logD(TAG, "ACTION_DEVICE_STORAGE_LOW received.");
                // Locks on the service monitor, the same lock that handleFinish and the receiver
                // set and clear methods use, so the code is set and cancelSaver runs as one step.
                synchronized (DigestVideoSaveService.this) {
                    mErrorCode = DigestVideoSaveErrorCode.SAVE_MEMORY_FULL;
                    cancelSaver();
                }
            }
        }
    }

    private Notification.Builder getNotificationBuilder() {
        Intent toActivityIntent = new Intent(this, SaveActivity.class);
        // FLAG_CANCEL_CURRENT cancels any existing pending intent with this request code before a
        // new one is created, so tapping the notification opens SaveActivity.
        PendingIntent pi = PendingIntent.getActivity(this, NOTIFICATION_ID, toActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.movie_creator2_notification_icn)
                .setContentTitle(getString(R.string.movie_creator2_strings_notification_exporting_txt))
                .setContentIntent(pi);

        return builder;
    }

    private DigestVideoSaveInfo createDigestVideoSaveInfo(Intent intent) {
        // Missing extras fall back to project id -1, a null output path, 1920x1080, 30 fps and
        // 18,000,000 bps.
        final long projectId = intent.getLongExtra(DigestVideoSaveIntent.EXTRA_NAME_PROJECT_ID, -1);
        final String outputPath = intent.getStringExtra(DigestVideoSaveIntent.EXTRA_NAME_OUTPUT_PATH);
        final int longSide = intent.getIntExtra(DigestVideoSaveIntent.EXTRA_NAME_VIDEO_LONG_SIDE_SIZE, 1920); // 1920: FHD video
        final int shortSide = intent.getIntExtra(DigestVideoSaveIntent.EXTRA_NAME_VIDEO_SHORT_SIDE_SIZE, 1080); // 1080: FHD video
        final int fps = intent.getIntExtra(DigestVideoSaveIntent.EXTRA_NAME_VIDEO_FPS, 30); // 30fps
        final int bitRate = intent.getIntExtra(DigestVideoSaveIntent.EXTRA_NAME_VIDEO_BIT_RATE, 18000000); // 18Mbps
        final boolean isShare = intent.getBooleanExtra(DigestVideoSaveIntent.EXTRA_NAME_FOR_SHARE, false);
        DigestVideoSaveInfo digestVideoSaveInfo =
                new DigestVideoSaveInfo(projectId, outputPath, longSide, shortSide, fps, bitRate, isShare);
        return digestVideoSaveInfo;
    }

    /**
     * Starts digest video save process.
     *
     * @param info {@link DigestVideoSaveInfo}, information used to save digest video
     */
    private void startSaver(DigestVideoSaveInfo info) {
        LogUtil.logD(TAG, "startSaver() called.");
        mDigestVideoSaver =
                new DigestVideoSaver(getApplicationContext(), info.projectId, info.outputPath);
        // Size, bitrate and fps are applied only when all four are non-zero. Otherwise the saver
        // keeps its own settings.
        if (info.videoLongSide != 0 && info.videoShortSide != 0 && info.fps != 0
                && info.bitrate != 0) {
            mDigestVideoSaver.setVideoSize(info.videoLongSide, info.videoShortSide, info.bitrate);
            mDigestVideoSaver.setVideoFps(info.fps);
        }
        mDigestVideoSaver.setDigestVideoSaverListener(mDigestVideoSaverListener);
        // The shutdown receiver is registered before the saver is submitted, so a shutdown during
        // the run cancels it.
        setShutdownReceiver();
        // cancelSaver sets the executor to null after shutting it down, so a new one is created
        // for the next save.
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        mExecutor.submit(mDigestVideoSaver);
    }

    /**
     * Cancels saver.
     */
    private void cancelSaver() {
        LogUtil.logD(TAG, "cancelSaver() called.");
        mHandler.removeCallbacks(mNotificationUpdateTask);

        if (mExecutor != null) {
            // shutdownNow interrupts the running saver task and drops any queued ones. The
            // executor cannot be reused afterwards, which is why it is set to null.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        clearShutdownReceiver();
        clearStorageLowReceiver();
    }

    private void showToast(int errorCode) {
        final String message;
        switch (errorCode) {
            case DigestVideoSaveErrorCode.SAVE_SUCCESS:
                message = getString(R.string.movie_creator2_strings_toast_saved_txt);
                break;
            case DigestVideoSaveErrorCode.MEDIA_CODEC_CONFIGURE_EXCEPTION:
                message = getString(R.string.movie_creator2_strings_dialog_body_export_failed_and_try_again_txt);
                break;
            default:
                message = getString(R.string.movie_creator2_strings_toast_export_canceled_txt);
                break;
        }

        // The toast is shown through mHandler, so it runs on the handler's thread rather than on
        // the thread that reported the finish.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.logD(TAG, message);
                Toast.makeText(DigestVideoSaveService.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Show end of save by notification
     *
     * @param errorCode Error code
     */
    private void showResultNotification(int errorCode) {
        final String message;
        switch (errorCode) {
            case DigestVideoSaveErrorCode.SAVE_SUCCESS:
                message = getString(R.string.movie_creator2_strings_toast_saved_txt);
                break;
            case DigestVideoSaveErrorCode.SAVE_MEMORY_FULL:
                message = getString(R.string.movie_creator_strings_error_memory_full_save_txt);
                break;
            case DigestVideoSaveErrorCode.MEDIA_CODEC_CONFIGURE_EXCEPTION:
                message = getString(R.string.movie_creator2_strings_dialog_body_export_failed_and_try_again_txt);
                break;
            default:
                message = getString(R.string.movie_creator2_strings_toast_export_canceled_txt);
                break;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A maximum and progress of zero remove the progress bar before the result text is
                // shown.
                mBuilder.setProgress(0, 0, false);
                mBuilder.setContentTitle(getString(R.string.movie_creator2_strings_highlight_movie_txt));
                mBuilder.setContentText(message);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }
        });
    }

    /**
     * Only one listener is kept, and each registration replaces the previous one. The returned
     * status crosses the process boundary through writeToParcel, which carries the share flag,
     * url, error code and state but not the export arrays.
     */
    private IDigestVideoSave.Stub mBinder = new IDigestVideoSave.Stub() {
        @Override
        public DigestVideoSaveServiceStatus registerListener(IDigestVideoSaveListener listener)
                throws RemoteException {
            synchronized (mListenerLock) {
                mListener = listener;
            }
            return mStatus;
        }
    };

    /**
     * Listener which notifies save progress and save result.
     */
    private DigestVideoSaver.DigestVideoSaverListener mDigestVideoSaverListener =
            new DigestVideoSaver.DigestVideoSaverListener() {

        @Override
        public void onProgress(long totalTimeUs, long presentationTimeUs) {
            // These callbacks only forward to the service's handlers. onTaskRemoved and
            // handleFinish detach this listener from the saver.
            DigestVideoSaveService.this.handleProgress(totalTimeUs, presentationTimeUs);
        }

        @Override
        public void onFinished(int errorCode, String url) {
            DigestVideoSaveService.this.handleFinish(errorCode, url);
        }

        @Override
        public void onError() {
            DigestVideoSaveService.this.handleError();
        }

    };

    /**
     * Registered on the application context and guarded by the service monitor. A second call
     * while one receiver is registered only logs a warning.
     */
    private synchronized void setShutdownReceiver() {
        LogUtil.logD(TAG, "setShutdownReceiver() called.");

        if (mShutdownReceiver == null) {
            mShutdownReceiver = new ShutdownReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SHUTDOWN);
            getApplicationContext().registerReceiver(mShutdownReceiver, filter);
        } else {
            LogUtil.logW(TAG, "ShutdownReceiver was already registered.");
        }
    }

    /**
     * Called both by cancelSaver and by handleFinish, so the null check keeps it from
     * unregistering twice.
     */
    private synchronized void clearShutdownReceiver() {
        LogUtil.logD(TAG, "clearShutdownReceiver() called, mReceiver=" + mShutdownReceiver);
        if (mShutdownReceiver != null) {
            getApplicationContext().unregisterReceiver(mShutdownReceiver);
            mShutdownReceiver = null;
        }
    }

    /**
     * When a receiver is already registered, it returns true, which the start path treats as
     * storage not low.
     */
    private synchronized boolean setStorageLowReceiver() {
        if (mStorageLowReceiver == null) {
            mStorageLowReceiver = new StorageLowReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
            // A sticky storage low broadcast means storage is already low.
            Intent intent = getApplicationContext().registerReceiver(mStorageLowReceiver, filter);
            // A non-null return is the sticky broadcast, meaning storage is already low, so false
            // is returned.
            return (intent == null);
        } else {
            LogUtil.logW(TAG, "StorageLowReceiver was already registered.");
        }
        return true;
    }

    private synchronized void clearStorageLowReceiver() {
        if (mStorageLowReceiver != null) {
            getApplicationContext().unregisterReceiver(mStorageLowReceiver);
            mStorageLowReceiver = null;
        }
    }

    /**
     * A fixed record of one save request's extras. handleFinish reads isShare from it when storing
     * the result for a listener that registers later.
     */
    private static class DigestVideoSaveInfo {
        public final long projectId;
        public final String outputPath;
        public final int videoLongSide;
        public final int videoShortSide;
        public final int fps;
        public final int bitrate;
        public final boolean isShare;

        public DigestVideoSaveInfo(long projectId, String outputPath,
                int videoLongSide, int videoShortSide, int fps, int bitrate, boolean isShare) {
            this.projectId = projectId;
            this.outputPath = outputPath;
            this.videoLongSide = videoLongSide;
            this.videoShortSide = videoShortSide;
            this.fps = fps;
            this.bitrate = bitrate;
            this.isShare = isShare;
        }
    }
}
