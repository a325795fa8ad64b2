/*
 * Wraps a javax.net.ssl.HttpsURLConnection so that each method throws IOException when no
 * connection is held, and a failed open shows up as an ordinary I/O error at the first call.
 * openConnection builds instances through the static factory when one is set, and otherwise
 * through a new default factory on each call. HttpExecutor calls them in order: timeouts, request
 * method, connect, response code, then the caller reads the body.
 */
package com.velnenor.moviecreator.rmm.http;

import java.io.IOException;
import java.io.InputStream;

public class HttpsURLConnectionWrapper {

    /**
     * Optional override for creating wrappers; when it is null, openConnection falls back to
     * HttpsURLConnectionWrapperFactory.
     */
    private static HttpsURLConnectionWrapperFactory sFactory;

    /**
     * Null when opening failed; every method checks it before delegating.
     */
    private javax.net.ssl.HttpsURLConnection mHttpsURLConnection = null;

    HttpsURLConnectionWrapper(javax.net.ssl.HttpsURLConnection connection) {
        mHttpsURLConnection = connection;
    }

    public static HttpsURLConnectionWrapper openConnection(String url, boolean isSsl) {

        if (sFactory != null) {
            return sFactory.create(url, isSsl);
        }

        return new HttpsURLConnectionWrapperFactory().create(url, isSsl);
    }

    public InputStream getInputStream() throws IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        return mHttpsURLConnection.getInputStream();
    }

    public int getResponseCode() throws IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        return mHttpsURLConnection.getResponseCode();
    }

    public void setConnectTimeout(int timeoutMillis) throws IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        mHttpsURLConnection.setConnectTimeout(timeoutMillis);
    }

    public void setReadTimeout(int timeoutMillis) throws IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        mHttpsURLConnection.setReadTimeout(timeoutMillis);
    }

    public void setRequestMethod(String method) throws IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        mHttpsURLConnection.setRequestMethod(method);
    }

    /**
     * Delegates to getContentLength, which returns -1 when the length is unknown.
     */
    public int getContentLength() throws IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        return mHttpsURLConnection.getContentLength();
    }

    public void connect() throws IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        mHttpsURLConnection.connect();
    }

    /**
     * Throws when no connection is held, which HttpExecutor's disconnect() catches and logs.
     */
    public void disconnect() throws IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        mHttpsURLConnection.disconnect();
    }

}
