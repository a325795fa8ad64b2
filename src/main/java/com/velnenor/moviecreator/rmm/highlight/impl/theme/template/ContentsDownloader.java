/*
 * Streams an HTTPS response body into a file in 4 KiB chunks. Cancellation is checked before each
 * read, and each chunk size is reported to the listener. The byte count is then compared with the
 * response's Content-Length. The outcome is mapped to a ThemeDownloadResultStatus, and a partial
 * file is left on disk for the caller to remove.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.os.AsyncTask;

import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

class ContentsDownloader {

    private static final String TAG = ContentsDownloader.class.getSimpleName();

    private static final int IO_BUFFER_SIZE = 1024 * 4;

    interface IContentsDownloaderListener {
        void onProgress(long count);
    }

    static ThemeDownloadResultStatus contentsDownload(String savePath, HttpsURLConnectionWrapper connection, AsyncTask<?, ?, ?> task, IContentsDownloaderListener listener) {
        // IO_ERROR is also what comes back untouched when the path is null or empty or the
        // connection is null.
        ThemeDownloadResultStatus ret = ThemeDownloadResultStatus.IO_ERROR;
        int total = 0;
        long downloaded = 0;

        if (savePath != null && !savePath.isEmpty() && connection != null) {

            File file = new File(savePath);
            // Parent directories are created first so opening the output file does not fail on a
            // missing folder.
            FileUtil.makeDirs(file.getParent());

            InputStream in = null;
            FileOutputStream out = null;
            byte[] buf = new byte[IO_BUFFER_SIZE];
            int len;

            try {
                out = new FileOutputStream(savePath);
                in = new BufferedInputStream(connection.getInputStream(), IO_BUFFER_SIZE);
                // Checking isCancelled before each read stops a cancelled task within one buffer
                // of data.
                while (!task.isCancelled() && (len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    downloaded += len;
                    if (listener != null) {
                        // The listener gets the size of this chunk, not the running total, so it
                        // must sum the values itself.
                        listener.onProgress(len);
                    }
                }

                // A cancel seen after the last read still yields CANCELED, even if the stream was
                // fully read.
                if (!task.isCancelled()) {
                    ret = ThemeDownloadResultStatus.SUCCEEDED;
                } else {
                    ret = ThemeDownloadResultStatus.CANCELED;
                }
                out.flush();
            } catch (SocketTimeoutException e) {
                ret = ThemeDownloadResultStatus.TIMEOUT;
                LogUtil.logW(TAG, "ContentsDownloader error : " + e);
            } catch (IOException e) {
                ret = ThemeDownloadResultStatus.IO_ERROR;
                LogUtil.logW(TAG, "ContentsDownloader error : " + e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (final IOException e) {
                    }
                }
            }

            try {
                // A size mismatch demotes SUCCEEDED to IO_ERROR; for example a header of 5000 with
                // 4096 bytes read gives IO_ERROR. Failure statuses are kept as they are.
                total = connection.getContentLength();
                if (ret == ThemeDownloadResultStatus.SUCCEEDED && total != downloaded) {
                    LogUtil.logW(TAG, "Download size is different : total=" + total + ", downloaded=" + downloaded);
                    ret = ThemeDownloadResultStatus.IO_ERROR;
                }
            } catch (IOException e) {
                ret = ThemeDownloadResultStatus.IO_ERROR;
                LogUtil.logE(TAG, " Exception : " + e);
            }
        }

        return ret;
    }
}
