/*
 * Turns the service's callback-based image download into one blocking call for a worker thread.
 * downloadImage binds, waits for the connection, installs a latch-backed listener, starts the
 * download and waits until it succeeds, fails or is cancelled, then detaches and unbinds. mService
 * and mListener are shared so finish() on another thread can cancel and release the waiting
 * caller.
 */
package com.velnenor.moviecreator.rmm.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.WorkerThread;

import com.velnenor.moviecreator.rmm.http.DownloadResultStatus;
import com.velnenor.moviecreator.util.LogUtil;
import com.velnenor.moviecreator.rmm.util.NetworkUtils;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class ImageDownloadServiceController {

    private static final String TAG = ImageDownloadServiceController.class.getSimpleName();

    private DownloaderService mService;

    private volatile ImageDownloadServiceListener mListener;

    @WorkerThread
    public HashMap<String, String> downloadImage(Context context, String idInfoDir,
            Set<String> imageList) {
        // This stays null when there is no network connection.
        HashMap<String, String> result = null;

        if (NetworkUtils.isNetworkConnected(context)) {
            DownloadServiceConnection connection = new DownloadServiceConnection();
            Intent intent = new Intent(context, DownloaderService.class);
            // Binding is asynchronous and its callback arrives on the main thread, so the wait in
            // getImageDownloadService would never end if this ran on the main thread.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

            final ImageDownloadServiceController.ImageDownloadServiceListener listener =
                    new ImageDownloadServiceController.ImageDownloadServiceListener();

            try {
                mService = connection.getImageDownloadService();
                if (mService != null) {
                    // Published in a volatile field so finish() can count down this same latch.
                    mListener = listener;
                    mService.setImageDownloadListener(listener);
                    // download returns false when the controller is not idle; then there is no
                    // wait and mPaths is still null.
                    if (mService.downloadImage(idInfoDir, imageList)) {
                        listener.waitForDownloadEnd();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupted wait is only logged; the cleanup below still runs and the result
                // may be null.
                LogUtil.logW(TAG, e.getMessage());
            } finally {
                // Detaching the listener hands any later callback to the controller's no-op
                // listener, and the unbind always happens.
                if (mService != null) {
                    mService.setImageDownloadListener(null);
                    mService = null;
                }
                context.unbindService(connection);
            }
            // mPaths is set only by onDownloadSuccess, so failure, refusal or cancel all yield
            // null.
            result = listener.mPaths;
        }
        return result;
    }

    @Deprecated
    public void downloadImageAsync(Context context,
            String idInfoDir, Set<String> imageObjects) {
        throw new UnsupportedOperationException("downloadImageAsync is not implemented.");
    }

    public void finish() {
        if (mService != null) {
            mService.finish();
            mService.setImageDownloadListener(null);
            mService = null;
            ImageDownloadServiceListener listener = mListener;
            if (listener != null) {
                // Releases a thread blocked in waitForDownloadEnd, which then returns with no
                // paths.
                listener.mDoneSignal.countDown();
            }
        }
    }

    /**
     * Listener which listens download end signal.
     */
    private static class ImageDownloadServiceListener
            implements ImageDownloadController.ImageDownloadControllerListener {
        private HashMap<String, String> mPaths;
        /**
         * With a count of 1, whichever of success, failure or finish comes first releases the
         * wait; later countDowns do nothing.
         */
        private CountDownLatch mDoneSignal = new CountDownLatch(1);

        @Override
        public void onDownloadSuccess(HashMap<String, String> mappingInfo) {
            mPaths = mappingInfo;
            mDoneSignal.countDown();
        }

        @Override
        public void onDownloadFailed(DownloadResultStatus resultStatus) {
            mDoneSignal.countDown();
        }

        public void waitForDownloadEnd() throws InterruptedException {
            mDoneSignal.await();
        }
    }

    /**
     * ServiceConnection which waits for the service to be connected.
     */
    private static class DownloadServiceConnection implements ServiceConnection {
        private CountDownLatch mSignal = new CountDownLatch(1);
        private volatile DownloaderService mService = null;

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = ((DownloaderService.LocalBinder) service).getService();
            mSignal.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }

        public DownloaderService getImageDownloadService() throws InterruptedException {
            // Waits only for the first onServiceConnected; a disconnect clears mService but does
            // not count down.
            mSignal.await();
            return mService;
        }
    }
}
