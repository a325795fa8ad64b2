/*
 * Downloads each HTTPS music entry in list order, using a fresh HttpExecutor per entry. Free space
 * is checked against Content-Length before each file is written under the app's files directory.
 * Each finished file is recorded in the database and replaces the entry's path. The first cancel,
 * failure or lack of space stops the loop, and the status of the last step is returned.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.Context;
import android.os.AsyncTask;

import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.List;

class DownloadMusic extends DownloadBase {

    private static final String TAG = DownloadMusic.class.getSimpleName();

    DownloadMusic(final Context context) {
        super(context);
    }

    // Cancel download task
    void cancel() {
       cancel(TAG);
    }

    // Start download task
    ThemeDownloadResultStatus start(ContentsDownloader.IContentsDownloaderListener listener, AsyncTask<?, ?, ?> task, List<UpdateChecker.UpdateMusic> updateMusic) {
        LogUtil.logD(TAG, "start");
        // An empty list, or one with no https entries, returns this IO_ERROR because the loop
        // never assigns a status.
        ThemeDownloadResultStatus result = ThemeDownloadResultStatus.IO_ERROR;
        if (task.isCancelled()) {
            result = ThemeDownloadResultStatus.CANCELED;
            return result;
        }

        for (UpdateChecker.UpdateMusic um: updateMusic) {
            if (task.isCancelled()) {
                result = ThemeDownloadResultStatus.CANCELED;
                break;
            }

            String url = um.getPath();
            // Entries whose path is not an https URL are skipped without changing the status.
            if (url.startsWith("https://")) {
                // Stored in the field so cancel() on another thread can reach the live request.
                mExecutor = new HttpExecutor(mContext);
                String savePath = null;
                try {
                    HttpExecutor.HttpExecutorResult res = mExecutor.executeHttpGet(url, task, false);
                    result = res.status;
                    if (task.isCancelled() || result != ThemeDownloadResultStatus.SUCCEEDED) {
                        break;
                    }

                    savePath = getSaveMusicPath(url);

                    // The space check uses Content-Length before any bytes are written; a full
                    // disk gives STORAGE_FULL and stops the loop.
                    boolean isAvailable = availableStorage(savePath, res.connection.getContentLength());
                    if (isAvailable) {
                        result = ContentsDownloader.contentsDownload(savePath, res.connection, task, listener);
                        // A failed or cancelled write deletes the partial file and ends the
                        // download.
                        if (result != ThemeDownloadResultStatus.SUCCEEDED) {
                            // A failed or cancelled write deletes the partial file and ends the
                            // download.
                            FileUtil.deleteFile(savePath);
                            break;
                        }
                        // The database is written only after a full, size-checked download, and
                        // the entry's path is then switched to the local file.
                        ThemeDbAccessor.writeToIncompleteMusic(mContext, um.musicId, savePath, um.lastUpdate);
                        um.setPath(savePath);
                    } else {
                        result = ThemeDownloadResultStatus.STORAGE_FULL;
                        break;
                    }
                } catch (Exception e) {
                    // Any exception, including runtime ones, deletes a file already named for this
                    // entry and stops with IO_ERROR.
                    LogUtil.logE(TAG, " Exception : " + e);
                    result = ThemeDownloadResultStatus.IO_ERROR;
                    if (savePath != null) {
                        FileUtil.deleteFile(savePath);
                    }
                    break;
                } finally {
                    // Runs on every exit from the entry, including break, so the connection is
                    // closed and cancel() no longer sees it.
                    mExecutor.disconnect();
                    mExecutor = null;
                }
            }
        }
        return result;
    }

    private String getSaveMusicPath(String url) {
        int fileNameStartIndex = url.lastIndexOf("/") + 1;
        String fileName = url.substring(fileNameStartIndex, url.length());
        LogUtil.logD(TAG, "fileName : " + fileName);

        String path = (mContext.getFilesDir() + "/themes/music/" + fileName);
        if (FileUtil.checkFileExists(path)) {
            path = path + "_";
        }
        LogUtil.logD(TAG, "musicPath : " + path);
        return path;
    }
}
