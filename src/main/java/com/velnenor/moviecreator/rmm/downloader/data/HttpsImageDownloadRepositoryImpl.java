/*
 * Downloads each HTTPS URL of a set into a randomly named file under one directory, one URL at a
 * time on the calling thread, and reports progress after each attempted URL plus one final status
 * with a map from URL to saved path. The download thread and any thread calling interrupt share
 * the connection and executor fields under the instance lock. The volatile flag lets interrupt
 * stop the loop and the byte copy without waiting for that lock. The flag is never cleared, so
 * once interrupted, every later download on this instance reports CANCELED at once.
 */
package com.velnenor.moviecreator.rmm.downloader.data;

import static com.velnenor.moviecreator.rmm.debug.LogTags.UTIL;

import android.support.annotation.WorkerThread;

import com.velnenor.moviecreator.rmm.http.DownloadResultStatus;
import com.velnenor.moviecreator.rmm.http.HttpExecutor;
import com.velnenor.moviecreator.rmm.http.HttpsURLConnectionWrapper;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.utility.util.Closeables;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public class HttpsImageDownloadRepositoryImpl implements HttpsImageDownloadRepository {

    /**
     * Size in bytes (4096) of both the copy buffer and the BufferedInputStream wrapped around the
     * connection stream.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Set only by interrupt and read without a lock by the download loop and the byte copy, so
     * volatile makes the change visible across threads.
     */
    private volatile boolean mInterrupted;

    /**
     * Connection of the URL currently being saved, held so interrupt can disconnect it;
     * disconnectHttpConnection resets it to null after each URL.
     */
    private HttpsURLConnectionWrapper mHttpsURLConnection = null;

    /**
     * Executor of the latest request, held so interrupt can cancel a request that has not yet
     * produced a connection.
     */
    private HttpExecutor mExecutor;

    public HttpsImageDownloadRepositoryImpl() {
        mInterrupted = false;
    }

    @Override
    @WorkerThread
    public void download(final String dir, final Set<String> urls, final HttpsImageDownloadRepositoryListener listener) {
        HashMap<String, String> result = new HashMap<>();
        // Stays IO_ERROR if the loop never changes it, which is what an empty set or a set of only
        // non-HTTPS URLs reports.
        DownloadResultStatus status = DownloadResultStatus.IO_ERROR;
        if (mInterrupted) {
            listener.onDownloadedResult(DownloadResultStatus.CANCELED, result);
            return;
        }

        int complete = 0;
        int max_count = urls.size();
        for (String url : urls) {

            if (mInterrupted) {
                listener.onDownloadedResult(DownloadResultStatus.CANCELED, result);
                return;
            }
            if (!url.startsWith("https://")) {
                // Non-HTTPS URLs are skipped and not counted.
                max_count--;
                continue;
            }
            // Published under the lock so a concurrent interrupt cancels this request rather than
            // an earlier one.
            synchronized (this) {
                mExecutor = new HttpExecutor();
            }
            // Any failure stops the whole download.
            try {
                HttpExecutor.HttpExecutorResult executeResult;
                HttpExecutor executor;
                synchronized (this) {
                    executor = mExecutor;
                }
                executeResult = executor.executeHttpsGet(url);
                status = executeResult.status;
                // Checked after the blocking GET so a cancel during the request wins over whatever
                // status the executor returned.
                if (mInterrupted) {
                    status = DownloadResultStatus.CANCELED;
                    break;
                } else if (status == DownloadResultStatus.SUCCESS) {
                    String imagePath = getSaveImagePath(dir);
                    int contentLength;
                    // Stored under the lock so interrupt can disconnect it; the content length is
                    // what availableStorage compares with free space.
                    synchronized (this) {
                        mHttpsURLConnection = executeResult.connection;
                        contentLength = mHttpsURLConnection.getContentLength();
                    }
                    if (availableStorage(imagePath, contentLength)) {
                        if (!mInterrupted) {
                            // The lock is held for the whole byte copy; interrupt sets the flag
                            // before taking the lock, so the copy loop sees it and returns,
                            // letting interrupt proceed.
                            synchronized (this) {
                                status = downloadContent(mHttpsURLConnection, imagePath);
                            }
                        } else {
                            status = DownloadResultStatus.CANCELED;
                        }
                        if (status == DownloadResultStatus.SUCCESS) {
                            result.put(url, imagePath);
                            complete++;
                        } else {
                            // A failed or canceled file may be partial, so it is removed; TIMEOUT
                            // and other failures are folded into IO_ERROR, and only CANCELED keeps
                            // its own status.
                            FileUtil.deleteFile(imagePath);
                            if (status != DownloadResultStatus.CANCELED) {
                                status = DownloadResultStatus.IO_ERROR;
                            }
                            break;
                        }
                    } else {
                        status = DownloadResultStatus.STORAGE_FULL;
                        break;
                    }
                } else if (status == DownloadResultStatus.NOT_FOUND) {
                    Dog.d(UTIL, DogFood.msg("%s is not found.", url));
                    max_count--;
                    status = DownloadResultStatus.SUCCESS;
                } else {
                    status = DownloadResultStatus.IO_ERROR;
                    break;
                }
            } catch (Exception e) {
                Dog.e(UTIL, e);
                status = DownloadResultStatus.IO_ERROR;
                break;
            } finally {
                synchronized (this) {
                    listener.onDownloadProgress(complete, max_count);
                    disconnectHttpConnection();
                }
            }
        }
        // Reached when the loop ends or breaks; the map holds only the URLs saved so far, which
        // ImageDownloaderImpl deletes on failure or cancel.
        listener.onDownloadedResult(status, result);
    }

    @Override
    public void interrupt() {
        if (mInterrupted == false) {
            mInterrupted = true;
            synchronized (this) {
                if (mHttpsURLConnection != null) {
                    disconnectHttpConnection();
                } else if (mExecutor != null) {
                    mExecutor.cancel();
                }
            }
        }
    }

    /**
     * True when the parent directory of localPath has at least downloadSize bytes free.
     */
    private boolean availableStorage(final String localPath, final long downloadSize) {
        File file = new File(localPath);
        String dest_dir = file.getParent();
        return FileUtil.getAvailableStorageSize(dest_dir) >= downloadSize;
    }

    /**
     * Streams the connection body into localPath, creating parent directories first, and returns
     * SUCCESS, CANCELED, TIMEOUT or IO_ERROR; the copy stops early once the interrupt flag is set.
     */
    private DownloadResultStatus downloadContent(final HttpsURLConnectionWrapper connection, final String localPath) {

        DownloadResultStatus status = DownloadResultStatus.IO_ERROR;
        InputStream in = null;
        OutputStream out = null;

        FileUtil.makeDirs(new File(localPath).getParent());

        byte[] data = new byte[IO_BUFFER_SIZE];

        try {
            out = new FileOutputStream(localPath);
            in = new BufferedInputStream(connection.getInputStream(), IO_BUFFER_SIZE);
            while (!mInterrupted) {
                int count = in.read(data);
                if (count == -1) {
                    break;
                }
                out.write(data, 0, count);
            }
            if (mInterrupted == true) {
                status = DownloadResultStatus.CANCELED;
            } else {
                status = DownloadResultStatus.SUCCESS;
            }
            out.flush();
        } catch (SocketTimeoutException exception) {
            Dog.d(UTIL, "Timeout.", exception);
            status = DownloadResultStatus.TIMEOUT;
        } catch (IOException exception) {
            Dog.e(UTIL, exception);
            status = DownloadResultStatus.IO_ERROR;
        } finally {
            Closeables.close(UTIL, out);
            Closeables.close(UTIL, in);
        }

        // A complete copy still counts as a failure unless the response code is exactly 200.
        try {
            if (status == DownloadResultStatus.SUCCESS) {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    status = DownloadResultStatus.IO_ERROR;
                }
            }
        } catch (IOException exception) {
            Dog.e(UTIL, exception);
            status = DownloadResultStatus.IO_ERROR;
        }

        Dog.d(UTIL, DogFood.res(status));

        return status;
    }

    /**
     * Callers hold the instance lock; nulling the field makes a second call a no-op and steers
     * interrupt to cancelling the executor instead.
     */
    private void disconnectHttpConnection() {
        if (mHttpsURLConnection != null) {
            try {
                mHttpsURLConnection.disconnect();
            } catch (IOException exception) {
                Dog.e(UTIL, exception);
            }
            mHttpsURLConnection = null;
        }
    }

    /**
     * Builds a unique file path in dir with no extension, adding a separator only when missing,
     * e.g. "/cache/img" gives "/cache/img/" followed by a random UUID.
     */
    private String getSaveImagePath(final String dir) {
        String path = dir;
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        return path + UUID.randomUUID().toString();
    }
}
