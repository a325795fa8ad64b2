/*
 * Scans one media file so the media store indexes it, and returns the content Uri the scanner
 * assigns, or null if none arrives in time. The constructor starts connecting to the scanner at
 * once. scanFile picks a path by platform level. On API 30 and above it uses the static scanFile
 * with its own listener. Below that it waits for onMediaScannerConnected to signal the connection
 * and then scans through it. Both paths share mUri and the one-count latch, which the completion
 * callback sets and releases. Call shutdown afterwards to disconnect.
 */
package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class MediaScannerHelper implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection mConnection;
    /**
     * volatile because the scanner callback thread writes it while the thread blocked in a scan
     * method reads it.
     */
    private volatile Uri mUri = null;
    /**
     * Starts at one and is never reset, so only the first completion on an instance releases
     * waiters; later scans on the same instance do not wait.
     */
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private Context mContext;

    public MediaScannerHelper(Context context) {
        mConnection = new MediaScannerConnection(context, this);
        mConnection.connect();
        mContext = context;
    }

    @Override
    public void onMediaScannerConnected() {
        // Notify waiting thread that MediaScanner has been started.
        synchronized (mConnection) {
            // Wakes scanFileBeforeR, which waits on this same monitor before it checks the
            // connection.
            mConnection.notifyAll();
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mUri = uri;
        mLatch.countDown();
    }

    public Uri scanFile(String path, String mimeType) {
        // Q is API 29, so this branch covers API 30 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return scanFileAfterR(path, mimeType);
        } else {
            return scanFileBeforeR(path, mimeType);
        }
    }

    public Uri scanFileAfterR(String path, String mimeType) {
        try {
            MediaScannerConnection.scanFile(mContext,
                new String[]{path},
                    new String[] { mimeType },
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            mUri = uri;
                            mLatch.countDown();
                        }
                    });
            // Blocks at most 5 seconds; on timeout it only logs and returns whatever mUri holds,
            // normally null.
            if (!mLatch.await(5, TimeUnit.SECONDS)) {
                Dog.d("UTIL").msg("Waiting time out; scan have probably uncompleted.").pet();
            }
        } catch (InterruptedException e) {
            // Just return - uri is null
        }
        return mUri;
    }

    public Uri scanFileBeforeR(String path, String mimeType) {
        try {
            synchronized (mConnection) {
                // Returns on the connected notify or after 5000 ms, whichever comes first;
                // isConnected below decides whether to scan.
                mConnection.wait(5000);
            }
            if (!mConnection.isConnected()) {
                // nothing is scanned if not connected
                return mUri;
            }
            mConnection.scanFile(path, mimeType);
            if (!mLatch.await(5, TimeUnit.SECONDS)) {
                Dog.d("UTIL").msg("Waiting time out; scan have probably uncompleted.").pet();
            }
        } catch (InterruptedException e) {
            // Just return - uri is null
        }
        return mUri;
    }

    /**
     * Disconnection of MediaScannerConnection
     */
    public void shutdown() {
        if (mConnection.isConnected()) {
            mConnection.disconnect();
        }
    }

    /**
     * Requests a scan of the given files without waiting for the result.
     */
    public static void scanFileAsync(Context context, String[] paths, String[] mimeTypes) {
        // Passing a null listener means no result is reported, and no helper instance or
        // connection is needed.
        MediaScannerConnection.scanFile(context, paths, mimeTypes,
                null);
    }
}
