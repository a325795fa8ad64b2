/*
 * Performs an HTTPS GET with retries and cancellation, then lets the caller read the response body
 * as text. executeHttpGet closes any earlier connection and opens a new wrapper. It sets the
 * timeouts and the method, then tries to connect until it gets a response code, sees a cancel or
 * runs out of attempts. The final status and the connection travel back together in
 * HttpExecutorResult, and getResponse reads the body from that connection. The connection lives in
 * a field shared with cancel and disconnect, so a cancel from another thread can tear it down
 * while a request is in flight.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;

import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.util.DateAndTimeUtil;
import com.velnenor.moviecreator.rmm.util.McApiServerUrl;
import com.velnenor.moviecreator.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Random;

class HttpExecutor {

    private static final String TAG = HttpExecutor.class.getSimpleName();
    /**
     * The loop index runs from 0 to RETRY_COUNT inclusive, so up to RETRY_COUNT + 1 attempts are
     * made (4 with the value 3).
     */
    private static int RETRY_COUNT = 3;
    /**
     * Bounds in milliseconds of the random pause after a failed attempt; see the sleep computation
     * below.
     */
    private static int RETRY_MIN_INTERVAL = 1000;
    private static int RETRY_MAX_INTERVAL = 10000;
    /**
     * Used as both the connect timeout and the read timeout, 60 seconds each.
     */
    private static final int TIME_OUT = 60 * 1000;
    private static final String REQUEST_GET = "GET";
    private Context mContext = null;
    /**
     * Shared by the request thread and the thread that cancel starts; null when no connection is
     * held.
     */
    private HttpsURLConnectionWrapper mHttpsConnection = null;

    HttpExecutor(Context context) {
        mContext = context;
    }

    /**
     * Only exceptions lead to another attempt. A non-OK response code ends the loop without
     * changing status, so status keeps the previous attempt's value: if the first attempt times
     * out (TIMEOUT) and the second gets 404, a tracking event is sent and the result is TIMEOUT;
     * if the first attempt gets 404, the result is IO_ERROR.
     */
    HttpExecutorResult executeHttpGet(String apiUrl, AsyncTask<?, ?, ?> task, boolean isProdServer) {
            LogUtil.logD(TAG, "executeHttpGet - start url : " + apiUrl);
        ThemeDownloadResultStatus status = ThemeDownloadResultStatus.IO_ERROR;
        // Drops the connection left by a previous call before the field is replaced.
        disconnect();

            mHttpsConnection = HttpsURLConnectionWrapper.openConnection(mContext, apiUrl, isProdServer);

            if (mHttpsConnection != null) {
                // Setup failures are only logged. If the wrapper holds no connection, these calls
                // throw, and connect below throws the same kind of IOException, which counts as
                // IO_ERROR and is retried.
                try {
                    mHttpsConnection.setReadTimeout(TIME_OUT);
                    mHttpsConnection.setConnectTimeout(TIME_OUT);
                    mHttpsConnection.setRequestMethod(REQUEST_GET);
                } catch (Exception e) {
                    LogUtil.logE(TAG, "Exception : " + e);
                }

                for (int retry = 0; retry <= RETRY_COUNT; retry++) {
                    LogUtil.logD(TAG, "  retry = " + retry);
                    try {
                        // Checked before every attempt, so a cancel during the pause stops the
                        // loop without connecting again.
                        if (task.isCancelled()) {
                            status = ThemeDownloadResultStatus.CANCELED;
                            break;
                        } else {
                            mHttpsConnection.connect();
                        }
                        // Blocks until the server answers or the read timeout elapses.
                        int statusCode = mHttpsConnection.getResponseCode();
                        if (statusCode != HttpURLConnection.HTTP_OK) {
                            sendExecuteFailedUrl(apiUrl, statusCode);
                        } else {
                            status = ThemeDownloadResultStatus.SUCCEEDED;
                        }
                        // Any received response code, OK or not, ends the loop.
                        break;
                    } catch (SocketTimeoutException e) {
                        status = ThemeDownloadResultStatus.TIMEOUT;
                        LogUtil.logW(TAG, " SocketTimeoutException : " + e);
                    } catch (InterruptedIOException e) {
                        status = ThemeDownloadResultStatus.CANCELED;
                        LogUtil.logW(TAG, " InterruptedIOException : " + e);
                        break;
                    } catch (Exception e) {
                        status = ThemeDownloadResultStatus.IO_ERROR;
                        LogUtil.logW(TAG, " Exception : " + e);
                    }
                    // wait a random interval before the next attempt
                    try {
                        Random rand = new Random();
                        // nextInt(10000) yields 0 to 9999, so the pause is 1000 to 10999 ms; for
                        // example 4321 gives 5321 ms.
                        int sleepTime = rand.nextInt(RETRY_MAX_INTERVAL) + RETRY_MIN_INTERVAL;
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        LogUtil.logW(TAG, " Thread sleep exception : " + e);
                    }
                }
            }

        // This final check overrides any other status, so a cancel during the last attempt reports
        // CANCELED even if the request succeeded.
        if (task.isCancelled()) {
            status = ThemeDownloadResultStatus.CANCELED;
        }
        // The connection is null if disconnect cleared the field in the meantime; callers pass it
        // to getResponse to read the body.
        HttpExecutorResult result = new HttpExecutorResult(status, mHttpsConnection);
        LogUtil.logD(TAG, "executeHttpGet - end");
        return result;
    }

    /**
     * Runs disconnect on a fresh HandlerThread, so the calling thread only posts the task and
     * returns at once; the thread quits itself after that one task.
     */
    void cancel() {
        LogUtil.logD(TAG, "cancel");

        LogUtil.logD(TAG, "thread = " + Thread.currentThread().getName());
        final HandlerThread handlerThread = new HandlerThread("HttpRequestAbortThread");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            public void run() {
                disconnect();
                handlerThread.quit();
            }
        });
    }

    /**
     * Reads the shared field once into a local before clearing it. The IOException the wrapper
     * throws when it holds no connection is only logged.
     */
    void disconnect() {
        LogUtil.logD(TAG, "disconnect");
        HttpsURLConnectionWrapper connection = mHttpsConnection;
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (IOException e) {
                LogUtil.logE(TAG, "IOException");
            }
            mHttpsConnection = null;
        }
    }

    /**
     * Obtains a BufferedReader to read the data from
     *
     * @return a BufferedReader for the data, or null if not available
     */
    public BufferedReader getReader(HttpsURLConnectionWrapper connection) {
        // get input stream
        InputStream in = null;
        // Decodes as UTF-8 whatever charset the response declares. Returns null when the input
        // stream cannot be opened, for example after an error status code or when the wrapper is
        // empty.
        try {
            in = connection.getInputStream();

            // get reader
            InputStreamReader isr;
            try {
                isr = new InputStreamReader(in, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.logE(TAG, "Unknown encoding");
                return null;
            }
            return new BufferedReader(isr);
        } catch (IOException e) {
            LogUtil.logE(TAG, "IOException : " + e);
        }

        return null;
    }

    /**
     * Obtains Response by send Request
     * 
     * @return Response string
     */
    public String getResponse(HttpsURLConnectionWrapper connection) {
        // Returns null for a null connection, a stream that cannot be opened or a read error.
        String result = null;
        if (connection != null) {
            BufferedReader reader = null;
            try {

                reader = getReader(connection);

                // get result

                if (reader != null) {
                    StringBuilder resultString = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips terminators and a "\n" is appended after every line, so
                        // "a\r\nb" becomes "a\nb\n".
                        resultString.append(line + "\n");
                    }
                    LogUtil.logD(TAG, "reading done");
                    result = resultString.toString();
                }
            } catch (IOException e) {
                LogUtil.printStackTrace(e);
            } finally {
                // Closing the reader also closes the underlying input stream.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        LogUtil.printStackTrace(e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sends a tracking event describing a request that did not return HTTP OK.
     */
    private void sendExecuteFailedUrl(String sUrl, int statusCode) {
        String eventUrl = sUrl;
        String eventAction = "";
        String domain = McApiServerUrl.getDomainByUrlString(eventUrl);
        // Without a recognised domain the whole URL is reported and the action stays empty, giving
        // "<url>, "; otherwise the label is "<domain>, <api key>".
        if (domain == null || domain.isEmpty()) {
            domain = eventUrl;
        } else {
            eventAction = McApiServerUrl.getApiKeyByUrlString(eventUrl);
        }
        String curTime = DateAndTimeUtil.getDateAndTimeGAFormat("GMT");
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(domain).append(", ").append(eventAction);
        String urlInfo = sBuilder.toString();
        // curTime must be a numeric string, or parseLong throws NumberFormatException, which
        // reaches the generic catch in executeHttpGet.
        TrackingUtil.sendEvent("Http error", String.valueOf(statusCode), urlInfo, Long.parseLong(curTime));
        LogUtil.logD(TAG, "  statusCode = " + statusCode);
        LogUtil.logD(TAG, "  urlInfo = " + urlInfo);
    }

    /**
     * Immutable pair of the final status and the connection the caller reads the body from.
     */
    static class HttpExecutorResult {

        final ThemeDownloadResultStatus status;
        final HttpsURLConnectionWrapper connection;

        HttpExecutorResult(ThemeDownloadResultStatus status, HttpsURLConnectionWrapper connection) {
            this.status = status;
            this.connection = connection;
        }
    }

}
