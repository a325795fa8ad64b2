/*
 * Runs one music download and blocks until it ends. It first checks that the network the settings
 * allow is connected. It then binds ThemeDownloadService and waits on a latch for the connection.
 * Next it registers a callback, starts the download and waits on a second latch that any terminal
 * callback releases. Finally it unregisters and unbinds. Android delivers onServiceConnected on
 * the main thread, so downloadMusic must run on a worker thread or the first wait never returns.
 * GA tracking is started before the network check and stopped after everything else, on every path
 * that returns normally.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.velnenor.moviecreator.rmm.gatracking.TrackingStatusController;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.IThemeDownloadedCallback;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.ThemeDownloadResultStatus;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.ThemeDownloadService;
import com.velnenor.moviecreator.rmm.settings.SettingsUtil;
import com.velnenor.moviecreator.rmm.util.NetworkUtils;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.concurrent.CountDownLatch;

public class MusicDownloader {
    private static final String TAG = MusicDownloader.class.getSimpleName();

    public void downloadMusic(Context context) {
        TrackingStatusController trackingStatusController = new TrackingStatusController();
        trackingStatusController.startGATracking(context);
        // With no allowed network nothing is bound, and only the tracking start/stop happens.
        if (isNetworkAvailable(context)) {
            DownloadServiceConnection sc = new DownloadServiceConnection();
            Intent intent = new Intent(context, ThemeDownloadService.class);
            // Binding is asynchronous; the service arrives later through
            // DownloadServiceConnection.onServiceConnected.
            context.bindService(intent, sc, Context.BIND_AUTO_CREATE);
            ThemeDownloadService service = null;
            ThemeDownloadCallback callback = new ThemeDownloadCallback(context);
            try {
                // Blocks until the connection latch is released; a null service skips the download
                // but still reaches the unbind below.
                service = sc.getThemeDownloadService();
                if (service != null) {
                    service.registerCallback(callback);
                    LogUtil.logD(TAG, "music download start...");
                    TrackingUtil.sendEvent("Auto Music Download", "Start", null, 0L);
                    service.download();
                    // Blocks until onError, onDownloadFinished or onCanceled fires;
                    // onDownloadProgress does not release it.
                    callback.waitForDownloadEnd();
                }
            } catch (InterruptedException e) {
                LogUtil.logW(TAG, e.getMessage());
            } finally {
                LogUtil.logD(TAG, "music download end...");
                if (service != null) {
                    service.unregisterCallback(callback);
                }
                // Unbinding is in finally, so it also happens after an interrupt during either
                // wait.
                context.unbindService(sc);
            }
        }
        trackingStatusController.stopGATracking(context);
    }

    /**
     * The Wi-Fi-only setting is checked first and wins if both settings are on. It needs Wi-Fi,
     * while the "any" setting needs any connection. With neither setting on, the result is false
     * and no Offline event is sent.
     */
    private boolean isNetworkAvailable(Context context) {
        boolean ret = false;
        if (SettingsUtil.isDownloadMusicViaWifi(context)) {
            if (NetworkUtils.isWifiConnection(context)) {
                ret = true;
            } else {
                TrackingUtil.sendEvent("Auto Music Download",
                        "Error",
                        "Offline", 0L);
            }
        } else if (SettingsUtil.isDownloadMusicAny(context)) {
            if (NetworkUtils.isNetworkConnected(context)) {
                ret = true;
            } else {
                TrackingUtil.sendEvent("Auto Music Download",
                        "Error",
                        "Offline", 0L);
            }
        }
        LogUtil.logW(TAG, "isNetworkAvailable :" + ret);
        return ret;
    }

    private static class DownloadServiceConnection implements ServiceConnection {
        /**
         * Counts down once on the first connection; a later reconnect sets the service but has no
         * further effect on waiters.
         */
        private CountDownLatch mSignal = new CountDownLatch(1);
        /**
         * Volatile because the binder callback writes it on the main thread while the downloading
         * thread reads it.
         */
        private volatile ThemeDownloadService mService = null;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ThemeDownloadService.LocalBinder binder = (ThemeDownloadService.LocalBinder) service;
            mService = binder.getService();
            mSignal.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The latch is not reset here, so after a disconnect getThemeDownloadService returns
            // null at once.
            mService = null;
        }

        public ThemeDownloadService getThemeDownloadService() throws InterruptedException {
            mSignal.await();
            LogUtil.logD(TAG, "getThemeDownloadService:" + mService);
            return mService;
        }
    }

    private static class ThemeDownloadCallback implements IThemeDownloadedCallback {
        /**
         * One count: whichever terminal callback fires first wakes waitForDownloadEnd, and later
         * countDowns are no-ops.
         */
        private CountDownLatch mDoneSignal = new CountDownLatch(1);
        private Context mContext;
        ThemeDownloadCallback(Context context) {
            mContext = context;
        }

        @Override
        public void onError(ThemeDownloadResultStatus result) {
            // Released before the event is built, and a null result still releases the waiter but
            // sends no error event.
            mDoneSignal.countDown();
            if (result != null) {
                String errorType = "Unknown";
                // Error labels are chosen in order. TIMEOUT gives "Timeout" and STORAGE_FULL gives
                // "Storage full". Any other status gives "Out of range" when no network is
                // connected, else "Unknown".
                if (result == ThemeDownloadResultStatus.TIMEOUT) {
                    errorType = "Timeout";
                } else if(result == ThemeDownloadResultStatus.STORAGE_FULL) {
                    errorType = "Storage full";
                } else if(NetworkUtils.isNetworkConnected(mContext) == false) {
                    errorType = "Out of range";
                }
                TrackingUtil.sendEvent("Auto Music Download",
                        "Error",
                        errorType, 0L);
            }
        }

        @Override
        public void onDownloadProgress(long progress, long pTotal) {
            // Nothing to do.
        }

        @Override
        public void onDownloadFinished(ThemeDownloadResultStatus result) {
            mDoneSignal.countDown();
            TrackingUtil.sendEvent("Auto Music Download", "Finish", null, 0L);
        }

        @Override
        public void onCanceled(ThemeDownloadResultStatus result) {
            mDoneSignal.countDown();
        }

        public void waitForDownloadEnd() throws InterruptedException {
            mDoneSignal.await();
        }
    }
}
