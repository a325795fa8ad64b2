/*
 * Runs a two-stage theme workflow as a bound-only Android service: an update check through
 * UpdateCheckTask and, for download requests, a follow-up ThemeTemplateMusicDownloader stage.
 * Clients reach the instance through LocalBinder, register callbacks, then call checkUpdate,
 * download or cancel, and mState lets a new run start only from IDLE. The two listener classes
 * never change service state themselves; they post Object[] messages to mDownloadControlHandler.
 * Its callback then resets or advances the state, starts the download stage and notifies callbacks
 * on the handler's thread. Update-check callbacks are one-shot and cleared after each outcome,
 * while download callbacks stay until unregistered.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.velnenor.moviecreator.util.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Download for template theme.
 */
public class ThemeDownloadService extends Service {

    /**
     * Download status is idle.
     */
    public static final int DOWNLOAD_STATE_IDLE = 0;

    /**
     * Download status is update check.
     */
    public static final int DOWNLOAD_STATE_UPDATE_CHECK_RUNNING = 1;

    /**
     * Download status is running.
     */
    public static final int DOWNLOAD_STATE_DOWNLOAD_RUNNING = 2;

    /**
     * Download status is being canceled.
     */
    public static final int DOWNLOAD_STATE_CANCELLING = 3;

    private static final String TAG = ThemeDownloadService.class.getSimpleName();

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();

    /**
     * Set only when a MSG_DOWNLOAD message starts the download stage; resetInstance drops it
     * again.
     */
    private ThemeTemplateMusicDownloader mThemeTemplateMusicDownloader;

    /**
     * Set by checkUpdate or download; a MSG_DOWNLOAD message nulls it before the download stage
     * begins, and resetInstance also drops it.
     */
    private UpdateCheckTask mUpdateTask;

    /**
     * Kept across runs until unregistered; the copy-on-write set ignores duplicate registrations
     * and lets callbacks change the set while it is being iterated.
     */
    private CopyOnWriteArraySet<IThemeDownloadedCallback> mDownloadCallback =
            new CopyOnWriteArraySet<IThemeDownloadedCallback>();

    /**
     * Holds only callbacks passed to checkUpdate; every outcome for the update check clears this
     * set.
     */
    private CopyOnWriteArraySet<IThemeUpdateCheckCallback> mUpdateCallback =
            new CopyOnWriteArraySet<IThemeUpdateCheckCallback>();

    private Handler mDownloadControlHandler = null;

    /**
     * One of the DOWNLOAD_STATE_* values; resetInstance is the only path back to IDLE.
     */
    private int mState = DOWNLOAD_STATE_IDLE;

    /**
     * Read when MSG_DOWNLOAD arrives, so a cancel issued during the update check stops the
     * download stage from starting.
     */
    private boolean mIsCanceled = false;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.logD(TAG, "onCreate");

        // No Looper is given, so the handler uses the looper of the thread running onCreate, and
        // every handleMessage call runs there.
        mDownloadControlHandler = new Handler(new DownloadControlHandlerCallback());
    }

    /**
     * Throw a UnsupportedOperationException with this method.
     *
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only binding is supported; starting the service with an intent fails here.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logD(TAG, "onDestroy");
        cancel();
        // Drops queued outcome messages so they are not dispatched to callbacks after the service
        // is destroyed.
        mDownloadControlHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Get download status.
     *
     * @return Return the download status.
     */
    public int getStatus() {
        return mState;
    }

    /**
     * Register download callback.
     *
     * @param callback The callback object.
     */
    public void registerCallback(IThemeDownloadedCallback callback) {
        mDownloadCallback.add(callback);
    }

    /**
     * Unregister download callback.
     *
     * @param callback The callback object.
     */
    public void unregisterCallback(IThemeDownloadedCallback callback) {
        mDownloadCallback.remove(callback);
    }

    /**
     * Start update check.
     *
     * @param callback The callback object.
     *
     * @return Return the download status.
     */
    public int checkUpdate(IThemeUpdateCheckCallback callback) {
        LogUtil.logD(TAG, "checkUpdate");

        int ret = -1;

        // A call while any run is active returns -1 without registering the callback, so that
        // caller gets no notification.
        if (mState == DOWNLOAD_STATE_IDLE) {
            mUpdateCallback.add(callback);

            mState = DOWNLOAD_STATE_UPDATE_CHECK_RUNNING;

            mUpdateTask = new UpdateCheckTask(getApplicationContext());
            mUpdateTask.start(new UpdateTaskListener(), UpdateCheckTask.UpdateCheckType.UPDATE_ONLY);

            ret = DOWNLOAD_STATE_UPDATE_CHECK_RUNNING;
        }

        return ret;
    }

    /**
     * Download theme.
     *
     * @return Return the download status.
     */
    public int download() {
        // Takes no callback; results reach only callbacks already added through registerCallback.
        LogUtil.logD(TAG, "download");

        int ret = -1;

        if (mState == DOWNLOAD_STATE_IDLE) {
            mState = DOWNLOAD_STATE_UPDATE_CHECK_RUNNING;

            mUpdateTask = new UpdateCheckTask(getApplicationContext());
            mUpdateTask.start(new UpdateTaskListener(), UpdateCheckTask.UpdateCheckType.DOWNLOAD);

            ret = DOWNLOAD_STATE_UPDATE_CHECK_RUNNING;
        }

        return ret;
    }

    /**
     * Cancel downloading.
     */
    public void cancel() {
        LogUtil.logD(TAG, "cancel");
        // Nothing is running while IDLE, so there is nothing to cancel. Otherwise the final
        // outcome arrives later through a handler message, which resets the service to IDLE.
        if (mState == DOWNLOAD_STATE_IDLE) {
            return;
        }
        // A later CANCELED result, or a MSG_DOWNLOAD message that sees mIsCanceled, reports the
        // cancel and resets the service to IDLE.
        mState = DOWNLOAD_STATE_CANCELLING;
        mIsCanceled = true;

        if (mUpdateTask != null) {
            mUpdateTask.cancel();
        }
        if (mThemeTemplateMusicDownloader != null) {
            mThemeTemplateMusicDownloader.cancel();
        }
    }

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Get instance of ThemeDownloadService.
         *
         * @return The instance of ThemeDownloadService.
         */
        public ThemeDownloadService getService() {
            // Return this instance of ThemeDownloadService so clients can call public methods
            return ThemeDownloadService.this;
        }
    }

    /**
     * Clears both worker references and the cancel flag and returns to IDLE, so the next
     * checkUpdate or download is accepted.
     */
    private void resetInstance() {
        if (mUpdateTask != null) {
            mUpdateTask = null;
        }

        if (mThemeTemplateMusicDownloader != null) {
            mThemeTemplateMusicDownloader = null;
        }

        mIsCanceled = false;
        mState = DOWNLOAD_STATE_IDLE;
    }

    private void callBackCanceled(ThemeDownloadResultStatus result) {
        // The reset runs before the callbacks, so a callback may start a new run right away;
        // update callbacks are then cleared, while download callbacks stay registered.
        resetInstance();

        for (IThemeUpdateCheckCallback callback : mUpdateCallback) {
            callback.onCanceled(result);
        }
        mUpdateCallback.clear();

        for (IThemeDownloadedCallback callback : mDownloadCallback) {
            callback.onCanceled(result);
        }
    }

    /**
     * Turns posted worker results into state changes and callback calls; each msg.obj is an
     * Object[] whose layout depends on msg.what.
     */
    class DownloadControlHandlerCallback implements Handler.Callback {
        private static final int MSG_UPDATE_CHECK_FINISHED = 0;

        private static final int MSG_DOWNLOAD = 1;

        private static final int MSG_DOWNLOAD_PROGRESS = 2;

        private static final int MSG_DOWNLOAD_FINISHED = 3;

        private static final int MSG_CANCELED = 4;

        private static final int MSG_ERROR = 5;

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_CHECK_FINISHED) {
                // obj[0] is the status and obj[1] the theme list, in the order packed by
                // UpdateTaskListener.
                resetInstance();

                Object[] obj = (Object[]) msg.obj;

                ThemeDownloadResultStatus status = (ThemeDownloadResultStatus) obj[0];
                @SuppressWarnings("unchecked")
                List<ResponseTheme> responseThemeList = (List<ResponseTheme>) obj[1];

                for (IThemeUpdateCheckCallback callback : mUpdateCallback) {
                    callback.onUpdateCheckFinished(status, responseThemeList);
                }

                mUpdateCallback.clear();
            } else if (msg.what == MSG_DOWNLOAD) {
                // The state is not reset here, because the workflow goes on to the download stage
                // unless it was canceled.
                mUpdateTask = null;

                Object[] obj = (Object[]) msg.obj;

                ThemeDownloadResultStatus state = (ThemeDownloadResultStatus) obj[0];
                @SuppressWarnings("unchecked")
                List<ResponseTheme> responseThemeList = (List<ResponseTheme>) obj[1];

                if (!mIsCanceled) {
                    mThemeTemplateMusicDownloader = new ThemeTemplateMusicDownloader(
                            getApplicationContext());
                    mThemeTemplateMusicDownloader.start(responseThemeList,
                            new ThemeTemplateMusicDownloaderListener());

                    // For example, a download() call that finds three themes goes from
                    // UPDATE_CHECK_RUNNING to DOWNLOAD_RUNNING at this point.
                    mState = DOWNLOAD_STATE_DOWNLOAD_RUNNING;

                } else {
                    // The cancel is reported with the update-check status, and no downloader is
                    // created.
                    callBackCanceled(state);
                }

            } else if (msg.what == MSG_DOWNLOAD_PROGRESS) {
                if (mDownloadCallback != null) {
                    // obj[0] is the downloaded count and obj[1] the total, both boxed as Long by
                    // the downloader listener.
                    Object[] obj = (Object[]) msg.obj;
                    for (IThemeDownloadedCallback callback : mDownloadCallback) {
                        callback.onDownloadProgress((Long) obj[0], (Long) obj[1]);
                    }
                }
            } else if (msg.what == MSG_DOWNLOAD_FINISHED) {
                // Also reached straight from the update check when download() found an empty theme
                // list, with no downloader ever created.
                resetInstance();

                if (mDownloadCallback != null) {
                    Object[] obj = (Object[]) msg.obj;

                    for (IThemeDownloadedCallback callback : mDownloadCallback) {
                        callback.onDownloadFinished((ThemeDownloadResultStatus) obj[0]);
                    }
                }
            } else if (msg.what == MSG_CANCELED) {
                Object[] obj = (Object[]) msg.obj;

                callBackCanceled((ThemeDownloadResultStatus) obj[0]);
            } else if (msg.what == MSG_ERROR) {
                // Errors from either stage notify both callback sets, because this message type
                // does not say which stage failed.
                resetInstance();

                Object[] obj = (Object[]) msg.obj;

                ThemeDownloadResultStatus status = (ThemeDownloadResultStatus) obj[0];

                for (IThemeUpdateCheckCallback callback : mUpdateCallback) {
                    callback.onError(status);
                }
                mUpdateCallback.clear();

                for (IThemeDownloadedCallback callback : mDownloadCallback) {
                    callback.onError(status);
                }

            }

            // Returning false lets the Handler's own handleMessage run too, and a plain Handler's
            // version does nothing.
            return false;
        }
    }

    /**
     * Relays ThemeTemplateMusicDownloader events to the handler instead of touching service state
     * directly.
     */
    class ThemeTemplateMusicDownloaderListener implements IDownloadListener {
        @Override
        public void onDownloadFinished(ThemeDownloadResultStatus result, long downloadedLength) {
            LogUtil.logE(TAG, "    onDownloadFinished result : " + result);

            // Maps the result: SUCCEEDED posts MSG_DOWNLOAD_FINISHED, CANCELED posts MSG_CANCELED,
            // and any other status falls back to MSG_ERROR.
            int messageType = DownloadControlHandlerCallback.MSG_ERROR;
            Object[] obj = new Object[] {
                result
            };

            if (result == ThemeDownloadResultStatus.SUCCEEDED) {
                messageType = DownloadControlHandlerCallback.MSG_DOWNLOAD_FINISHED;
            } else if (result == ThemeDownloadResultStatus.CANCELED) {
                messageType = DownloadControlHandlerCallback.MSG_CANCELED;
            }

            mDownloadControlHandler.obtainMessage(
                    messageType, obj).sendToTarget();
        }

        @Override
        public void onDownloadProgress(long downloaded, long total) {
            LogUtil.logD(TAG, "    downloaded : " + downloaded + ", total : " + total);
            Object[] obj = new Object[] {
                downloaded, total
            };

            // Progress is posted as a message, so callbacks receive it on the handler's thread in
            // the same order as the other outcomes.
            mDownloadControlHandler.obtainMessage(
                    DownloadControlHandlerCallback.MSG_DOWNLOAD_PROGRESS, obj).sendToTarget();
        }
    }

    /**
     * Receives the update task's result and picks the next step from the check type that was
     * requested.
     */
    class UpdateTaskListener implements UpdateCheckTask.IUpdateTaskListener {
        @Override
        public void onUpdateFinished(
                ThemeDownloadResultStatus result, List<ResponseTheme> responseThemeList,
                UpdateCheckTask.UpdateCheckType type) {
            Object[] obj = new Object[] {
                    result, responseThemeList
            };

            LogUtil.logD(TAG,
                    "onUpdateFinished responseThemeList size : " + responseThemeList.size());

            // For UPDATE_ONLY, SUCCEEDED posts MSG_UPDATE_CHECK_FINISHED. For DOWNLOAD, SUCCEEDED
            // with three themes posts MSG_DOWNLOAD, and with zero themes it posts
            // MSG_DOWNLOAD_FINISHED. CANCELED posts MSG_CANCELED, and any other status leaves
            // MSG_ERROR.
            int msgType = DownloadControlHandlerCallback.MSG_ERROR;
            if (type.equals(UpdateCheckTask.UpdateCheckType.UPDATE_ONLY)) {
                if (result == ThemeDownloadResultStatus.SUCCEEDED) {
                    msgType = DownloadControlHandlerCallback.MSG_UPDATE_CHECK_FINISHED;
                } else if (result == ThemeDownloadResultStatus.CANCELED) {
                    msgType = DownloadControlHandlerCallback.MSG_CANCELED;
                }
            } else {
                if (result == ThemeDownloadResultStatus.SUCCEEDED) {
                    if (responseThemeList.size() > 0) {
                        msgType = DownloadControlHandlerCallback.MSG_DOWNLOAD;
                    } else {
                        // there is nothing to be downloaded.
                        msgType = DownloadControlHandlerCallback.MSG_DOWNLOAD_FINISHED;
                    }
                } else if (result == ThemeDownloadResultStatus.CANCELED) {
                    msgType = DownloadControlHandlerCallback.MSG_CANCELED;
                }

            }

            // The same two-element array is sent whatever the message type; handlers that need
            // only the status read just obj[0].
            mDownloadControlHandler.obtainMessage(
                    msgType, obj).sendToTarget();
        }
    }
}
