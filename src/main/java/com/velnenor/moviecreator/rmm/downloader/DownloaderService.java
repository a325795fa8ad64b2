/*
 * Hosts one ImageDownloadController for clients in the same process, which bind to it, take the
 * instance through LocalBinder.getService, set a listener and call downloadImage. onDestroy shuts
 * the controller down.
 */
package com.velnenor.moviecreator.rmm.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Set;

public class DownloaderService extends Service {

    private final IBinder mBinder = new LocalBinder();
    private ImageDownloadController mImageDownloadController;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Service.onCreate runs on the main thread, which the controller's init needs in order to
        // create its executor and handler.
        mImageDownloadController = new ImageDownloadController();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only binding is supported, so any startService request ends here with an exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onDestroy() {
        finish();
        super.onDestroy();
    }

    public boolean downloadImage(String idInfoDir, Set<String> imageObjects) {
        return mImageDownloadController.download(idInfoDir, imageObjects);
    }

    public void finish() {
        mImageDownloadController.finish();
    }

    public void setImageDownloadListener(
            ImageDownloadController.ImageDownloadControllerListener listener) {
        mImageDownloadController.setListener(listener);
    }

    public class LocalBinder extends Binder {

        public DownloaderService getService() {
            return DownloaderService.this;
        }
    }
}
