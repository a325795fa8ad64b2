/*
 * Runs an HTTP GET with retries and reports the outcome as a RecipeDownloadState together with the
 * last response. executeHttpGet takes a client from HttpClientWrapper and keeps the request in
 * mRequest for the whole attempt loop. cancel() reads mRequest from a separate handler thread, so
 * it only aborts something while executeHttpGet is running. shutdownHttpClient releases the
 * connection manager of the client that the last executeHttpGet obtained.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;

import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.util.DateAndTimeUtil;
import com.velnenor.moviecreator.rmm.util.McApiServerUrl;
import com.velnenor.moviecreator.util.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;

class HttpExecutor {

    private static final String TAG = HttpExecutor.class.getSimpleName();

    // retry count, min interval and max interval [ms]
    private static int RETRY_COUNT = 3;
    /**
     * Each wait is nextInt(10000) + 1000, so it falls between 1000 and 10999 ms.
     */
    private static int RETRY_MIN_INTERVAL = 1000;
    private static int RETRY_MAX_INTERVAL = 10000;

    protected Context mContext = null;
    private HttpClientWrapper mClient = null;
    private HttpGet mRequest = null;

    HttpExecutor(Context c) {
        mContext = c;
    }

    HttpExecutorResult executeHttpGet(
            String url, final AsyncTask<?, ?, ?> caller, boolean isSSL) {
        LogUtil.logD(TAG, "executeHttpGet - start url : " + url);
        // Starts as IO_ERROR, so a null response, meaning the wrapper has no client, ends the loop
        // with IO_ERROR and a null response.
        RecipeDownloadState status = RecipeDownloadState.IO_ERROR;
        HttpResponse response = null;
        mClient = HttpClientWrapper.getHttpClient(mContext, isSSL);
        mRequest = new HttpGet(url);
        // Runs up to RETRY_COUNT + 1 = 4 attempts. Any attempt that does not succeed is followed
        // by a random wait, including the last one.
        for (int retry = 0; retry <= RETRY_COUNT; retry++) {
            LogUtil.logD(TAG, "    retry = " + retry);
            try {
                // Checked before every attempt, including after each wait, so a cancelled task
                // stops with CANCELED instead of starting a new request.
                if (caller.isCancelled()) {
                    status = RecipeDownloadState.CANCELED;
                    break;
                }
                response = mClient.execute(mRequest);
                if (response == null) {
                    break;
                }
                int statusCode = response.getStatusLine().getStatusCode();
                // A non-200 reply does not set status itself, so status keeps its earlier value:
                // IO_ERROR at first, or TIMEOUT if a previous attempt timed out.
                if (statusCode == HttpStatus.SC_OK) {
                    status = RecipeDownloadState.SUCCEEDED;
                } else {
                    // The unused reply is read to its end, which frees its connection for the
                    // next attempt.
                    if (response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                    String domain = McApiServerUrl.getDomainByUrlString(url);
                    String apikey = "";
                    if (domain != null && !domain.isEmpty()) {
                        apikey = McApiServerUrl.getApiKeyByUrlString(url);
                    } else {
                        // url doesn't contain apikey
                        final int qp = url.indexOf("?");
                        domain = qp >= 0 ? url.substring(0, qp) : url;
                    }
                    String date = DateAndTimeUtil.getDateAndTimeGAFormat("GMT");
                    String urlInfo = domain +", " + apikey;
                    // The date string must parse as a long; a NumberFormatException is not caught
                    // here and leaves the retry loop.
                    TrackingUtil.sendEvent(
                            "Http error",
                            String.valueOf(statusCode), urlInfo, Long.parseLong(date));

                    LogUtil.logD(TAG, "    statusCode = " + statusCode);
                    LogUtil.logD(TAG, "    domain = " + domain);
                }
            } catch (SocketTimeoutException e) {
                status = RecipeDownloadState.TIMEOUT;
                LogUtil.logD(TAG, " SocketTimeoutException : " + e);
            } catch (IOException e) {
                status = RecipeDownloadState.IO_ERROR;
                LogUtil.logD(TAG, " IOException : " + e);
            }
            // On success the response body is left unread for the caller of this method.
            if (status == RecipeDownloadState.SUCCEEDED) {
                break;
            } else {
                try {
                    Random rnd = new Random();
                    int wait = rnd.nextInt(RETRY_MAX_INTERVAL) + RETRY_MIN_INTERVAL;
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Cleared so that a cancel() running after the loop finds no request and aborts nothing.
        mRequest = null;
        HttpExecutorResult result = new HttpExecutorResult(status, response);
        LogUtil.logD(TAG, "executeHttpGet - end");
        return result;
    }

    void cancel() {
        LogUtil.logD(TAG, "cancel");
        LogUtil.logD(TAG, "thread = " + Thread.currentThread().getName());

        // A new thread is started for each call; the runnable copies mRequest once, so the null
        // check and abort() act on the same request, and quitSafely ends the thread afterwards.
        final HandlerThread handlerThread = new HandlerThread("HttpRequestAbortThread");
        handlerThread.start();
        final Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                final HttpGet request = mRequest;
                if (request != null) {
                    LogUtil.logD(TAG, "cancel - run");
                    LogUtil.logD(TAG, "thread = " + Thread.currentThread().getName());
                    request.abort();
                }
                handlerThread.getLooper().quitSafely();
            }
        });
    }

    void shutdownHttpClient() {
        LogUtil.logD(TAG, "shutdownHttpClient");
        if (mClient != null) {
            ClientConnectionManager ccm = mClient.getClientConnectionManager();
            if (ccm != null) {
                ccm.shutdown();
            }
            // Cleared so that a second call does nothing until executeHttpGet sets a new client.
            mClient = null;
        }
    }

    /**
     * The response is null when no reply arrived, for example on cancellation before the first
     * attempt.
     */
    static class HttpExecutorResult {
        final RecipeDownloadState status;
        final HttpResponse response;

        HttpExecutorResult(RecipeDownloadState status, HttpResponse response) {
            this.status = status;
            this.response = response;
        }
    }
}
