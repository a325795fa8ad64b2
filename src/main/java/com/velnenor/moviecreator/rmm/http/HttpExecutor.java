/*
 * Runs one HTTPS GET at a time, classifies the outcome as a DownloadResultStatus, and lets another
 * thread abort it through cancel(). executeHttpsGet closes any previous connection, opens a new
 * wrapper, sets the timeouts and the GET method, connects, and maps the response code. cancel()
 * sets a shared volatile flag and disconnects the connection the request thread is using.
 * HttpExecutorResult returns the connection without disconnecting it, so the caller can read the
 * body from it.
 */
package com.velnenor.moviecreator.rmm.http;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public class HttpExecutor {
    private static final int TIME_OUT_MS = 2 * 60 * 1000; /* 2min  */

    private volatile HttpsURLConnectionWrapper mHttpsConnection = null;
    private volatile boolean mIsDisconnectedByCancelRequest = false;

    public HttpExecutorResult executeHttpsGet(String url) {
        // This is the default result, so any response code other than 200 or 404 (for example 500)
        // ends as IO_ERROR.
        DownloadResultStatus status = DownloadResultStatus.IO_ERROR;

        // Closes the connection left from an earlier call before the field is replaced.
        disconnect();

        mHttpsConnection = HttpsURLConnectionWrapper.openConnection(url, false);

        if (mHttpsConnection != null) {
            try {
                mHttpsConnection.setReadTimeout(TIME_OUT_MS);
                mHttpsConnection.setConnectTimeout(TIME_OUT_MS);
                mHttpsConnection.setRequestMethod("GET");
            } catch (Exception e) {
                Dog.e("UTIL", e);
            }

            // Setup failures above are only logged; a wrapper that holds no connection fails again
            // at connect() and ends as IO_ERROR.
            try {
                if (mIsDisconnectedByCancelRequest) {
                    status = DownloadResultStatus.CANCELED;
                } else {
                    mHttpsConnection.connect();

                    final int responseCode = mHttpsConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        status = DownloadResultStatus.SUCCESS;
                    } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        status = DownloadResultStatus.NOT_FOUND;
                    }
                }
            } catch (SocketTimeoutException e) {
                status = DownloadResultStatus.TIMEOUT;
                Dog.d("UTIL", "Timeout.", e);
            } catch (InterruptedIOException e) {
                status = DownloadResultStatus.CANCELED;
                Dog.d("UTIL", "Canceled.", e);
            } catch (Exception e) {
                status = DownloadResultStatus.IO_ERROR;
                Dog.e("UTIL", e);
            }
        }

        // A cancel that arrives after the response still wins, turning even SUCCESS into CANCELED;
        // the flag is never cleared, so every later call on this instance ends the same way.
        if (mIsDisconnectedByCancelRequest) {
            status = DownloadResultStatus.CANCELED;
        }

        Dog.d("UTIL", DogFood.res(status));

        return new HttpExecutorResult(status, mHttpsConnection);
    }

    /**
     * Sets the flag first, then disconnects; a second call only logs.
     */
    public void cancel() {
        if (!mIsDisconnectedByCancelRequest) {
            mIsDisconnectedByCancelRequest = true;
            disconnect();
        } else {
            Dog.w("UTIL", "Already disconnected.");
        }
    }

    private void disconnect() {
        if (mHttpsConnection != null) {
            try {
                mHttpsConnection.disconnect();
            } catch (IOException e) {
                Dog.e("UTIL", e);
            }
        }
    }

    public static class HttpExecutorResult {
        public final DownloadResultStatus status;
        public final HttpsURLConnectionWrapper connection;

        HttpExecutorResult(DownloadResultStatus status, HttpsURLConnectionWrapper connection) {
            this.status = status;
            this.connection = connection;
        }
    }
}
