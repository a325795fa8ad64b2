package com.velnenor.moviecreator.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * MediaScannerHelper wraps MediaScannerConnection so that a file can be scanned
 * synchronously.
 *
 * @see android.media.MediaScannerConnection
 *
 */
public class MediaScannerHelper implements MediaScannerConnection.MediaScannerConnectionClient {

    private static final String TAG = MediaScannerHelper.class.getSimpleName();

    private final MediaScannerConnection mimpl;
    private volatile Uri muri = null;
    /**
     * The count is one, so only the first scan result releases it. A later scanFile on the same
     * instance does not wait.
     */
    private final CountDownLatch mlatch = new CountDownLatch(1);

    /**
     * Constructor of MediaScannerHelper.
     */
    public MediaScannerHelper(final Context context) {
        mimpl = new MediaScannerConnection(context, this);
        // Connection starts here; scanFile waits for it.
        mimpl.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // Wakes scanFile while it waits for the connection.
        synchronized (mimpl) {
            mimpl.notifyAll();
        }

    }

    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        muri = uri;
        mlatch.countDown();
    }

    /**
     * Call Android Media Scanner.
     */
    public Uri scanFile(final String path, final String mimeType) {
        try {
            synchronized (mimpl) {
                // Waits up to 5 s. isConnected is checked afterwards, so a timed-out wait still
                // scans if connected by then.
                mimpl.wait(5000);
            }

            if (mimpl.isConnected()) {
                mimpl.scanFile(path, mimeType);
                // Waits up to 5 s for the scan. On timeout muri is returned as it stands, possibly
                // null.
                if (!mlatch.await(5, TimeUnit.SECONDS)) {
                    LogUtil.logD(TAG, "scan file waiting timeout.");
                }
            }
        } catch (InterruptedException e) {
            // do nothing
        }
        // null when not connected, timed out, interrupted or no uri reported.
        return muri;
    }

    /**
     * Call when you don't need to use Media Scanner.
     */
    public void shutdown() {
        if (mimpl.isConnected()) {
            mimpl.disconnect();
        }
    }

    /**
     * To scan specified files.
     *
     * This method is asynchronously executed.
     *
     * @param context
     *     Application context.
     * @param files
     *     File path which is scanned
     * @param mimeTypes
     *     Media Type, pass null to guess media type automatically
     */
    public static void scanFileAsync(final Context context, final String[] files, final String[] mimeTypes) {
        // The null callback means the caller gets no completion notice.
        MediaScannerConnection.scanFile(context, files, mimeTypes, null);
    }
}
