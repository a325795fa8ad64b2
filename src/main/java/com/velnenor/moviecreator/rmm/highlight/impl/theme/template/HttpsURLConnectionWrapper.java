/*
 * Wraps a platform HttpsURLConnection behind a small API whose instances come from a replaceable
 * factory. openConnection delegates to sFactory when one is set, and otherwise to a new default
 * HttpsURLConnectionWrapperFactory. The wrapped connection is null when opening failed, and every
 * method then throws IOException instead of NullPointerException, so callers handle it in their
 * usual IO error path.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;

class HttpsURLConnectionWrapper {

    /**
     * Static, so every caller shares it; while null, each call creates a new default factory.
     */
    private static HttpsURLConnectionWrapperFactory sFactory = null;
    private javax.net.ssl.HttpsURLConnection mHttpsURLConnection = null;

    HttpsURLConnectionWrapper(javax.net.ssl.HttpsURLConnection connection) {
        mHttpsURLConnection = connection;
    }

    static HttpsURLConnectionWrapper openConnection(Context context, String apiUrl, boolean isProdServer) {
        HttpsURLConnectionWrapper connection;
        if (sFactory != null) {
            connection = sFactory.create(context, apiUrl, isProdServer);
        } else {
            HttpsURLConnectionWrapperFactory factory = new HttpsURLConnectionWrapperFactory();
            connection = factory.create(context, apiUrl, isProdServer);
        }
        return connection;
    }

    InputStream getInputStream() throws IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        // Following HttpURLConnection, this throws for error status codes, so read only after an
        // OK code.
        return mHttpsURLConnection.getInputStream();
    }

    int getResponseCode() throws IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        // Connects implicitly if connect was not called; returns -1 when the response is not valid
        // HTTP.
        return mHttpsURLConnection.getResponseCode();
    }

    // --------------------------------------------------------------
    // These methods are the HttpURLConnection APIs

    void setConnectTimeout(int timeoutMillis) throws IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        mHttpsURLConnection.setConnectTimeout(timeoutMillis);
    }

    void setReadTimeout(int timeoutMillis) throws IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        mHttpsURLConnection.setReadTimeout(timeoutMillis);
    }

    /**
     * Must be called before connecting; the platform throws ProtocolException for an unknown
     * method or once connected.
     */
    void setRequestMethod(String method) throws ProtocolException, IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        mHttpsURLConnection.setRequestMethod(method);
    }

    int getContentLength() throws IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        // Returns -1 when the length is unknown or exceeds an int.
        return mHttpsURLConnection.getContentLength();
    }

    void connect() throws IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        // The call is ignored if the connection is already open, per the URLConnection contract.
        mHttpsURLConnection.connect();
    }

    void disconnect() throws IOException {
        if (mHttpsURLConnection == null) {
            throw new IOException("HttpsURLConnection is null");
        }
        mHttpsURLConnection.disconnect();
    }

    //
    // These methods are the HttpURLConnection APIs
    // --------------------------------------------------------------

}
