package com.velnenor.moviecreator.rmm.recipe;

import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;

/**
 * Class handling the actual content download from remote storage.
 */
class ContentsDownloader {
    private static final String TAG = ContentsDownloader.class.getSimpleName();
    /**
     * 4 KiB, used both as the read chunk and as the BufferedInputStream buffer.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Interface to receive events of ContentsDownloader.
     */
    interface IContentsDownloaderListener {
        /**
         * Notifies the progress of downloading content.
         * @param downloaded the downloaded size of music data.(bytes)
         * @param total the total size of music data.(bytes)
         */
        void onProgress(final long downloaded, final long total);
    }

    /**
     * Downloads the content.
     * @param savePath for the content.
     * @param response the response.
     * @param beforeDownloadedLength the downloaded length.
     * @param totalContentLength the total length.
     * @param downloader the task downloader.
     * @param listener the listener.
     * @return RecipeDownloadState the state of downloading. RecipeDownloadState.IO_ERROR if
     *         exception occurred in this method. RecipeDownloadState.TIMEOUT if
     *         SocketTimeoutException occurred in this method. RecipeDownloadState.CANCELED if
     *         canceled in this method. RecipeDownloadState.SUCCEEDED if completed normally in this
     *         method.
     */
    static RecipeDownloadState contentsDownload(final String savePath,
                                                final HttpResponse response,
                                                final long beforeDownloadedLength,
                                                final long totalContentLength,
                                                final RecipeMusicDownloader downloader,
                                                final IContentsDownloaderListener listener) {

        // Preset so that the early returns for bad arguments report IO_ERROR.
        RecipeDownloadState ret = RecipeDownloadState.IO_ERROR;

        if (savePath == null || savePath.isEmpty()) {
            return ret;
        }

        if (response == null) {
            return ret;
        }

        // File creation
        File file = new File(savePath);
        // The parent directories must exist before FileOutputStream can create the file.
        FileUtil.makeDirs(file.getParent());

        FileOutputStream out = null;
        InputStream input = null;
        byte[] buffer = new byte[IO_BUFFER_SIZE];
        // This is the length of this response body only and is used at the end to check the byte
        // count. totalContentLength is only forwarded to the listener.
        long totalDownloadContent = response.getEntity().getContentLength();
        long downloadedLength = 0;
        try {
            out = new FileOutputStream(savePath);
            input = new BufferedInputStream(
                    response.getEntity().getContent(),
                    IO_BUFFER_SIZE);
            int nCount;
            // Cancellation is polled once per chunk, so it takes effect within one read.
            while (!downloader.isCancelled()) {
                nCount = input.read(buffer);
                if (nCount == -1) {
                    // Complete
                    ret = RecipeDownloadState.SUCCEEDED;
                    break;
                }
                out.write(buffer, 0, nCount);
                downloadedLength += nCount;

                // Progress is cumulative across files. For example, beforeDownloadedLength 1000
                // plus 500 bytes read so far reports 1500.
                if (listener != null)
                    listener.onProgress(beforeDownloadedLength + downloadedLength,
                            totalContentLength);
            }

            // Cancel
            if (downloader.isCancelled()) {
                // This also replaces SUCCEEDED when the cancel arrives just as the stream ends.
                ret = RecipeDownloadState.CANCELED;
            }

            out.flush();
        } catch (SocketTimeoutException e) {
            LogUtil.logW(TAG, "ContentsDownloader error : " + e);
            ret = RecipeDownloadState.TIMEOUT;
        } catch (IOException e) {
            LogUtil.logW(TAG, "ContentsDownloader error : " + e);
            ret = RecipeDownloadState.IO_ERROR;
        } finally {
            // Both streams are closed on every path. Close failures are ignored because the state
            // is already decided.
            if (input != null)
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            if (out != null)
                try {
                    out.close();
                } catch (IOException ignored) {
                }
        }

        // A body shorter or longer than announced turns success into IO_ERROR. A negative
        // (unknown) length never matches, so such a download also ends as IO_ERROR.
        if (ret == RecipeDownloadState.SUCCEEDED && totalDownloadContent != downloadedLength) {
            LogUtil.logW(TAG, "Download size is different : total=" + totalDownloadContent
                    + ", downloaded=" + downloadedLength);
            ret = RecipeDownloadState.IO_ERROR;
        }

        return ret;
    }
}
