package com.velnenor.moviecreator.rmm.recipe;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.HttpClientGenerator;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;

/**
 * Http client wrapper class.
 */
public class HttpClientWrapper {

    // stub client, returned instead of a generated one when set
    private static HttpClientWrapper sStubHttpClient = null;

    /**
     * Null only when constructed with a null client; execute and getClientConnectionManager then
     * return null.
     */
    private HttpClient mHttpClient = null;

    /**
     * Create a new HttpClient with the default values.
     *
     * @param c A application context instance.
     * @param isSSL Whether the client is for SSL connections.
     * @return new HttpClient with the default values.
     */
    public static HttpClientWrapper getHttpClient(Context c, boolean isSSL) {
        // When a stub is set it is returned as is, so all callers share that one instance and
        // isSSL is ignored.
        if (sStubHttpClient != null) {
            return sStubHttpClient;
        }
        // Otherwise each call builds a new wrapper around a freshly generated client.
        return new HttpClientWrapper(HttpClientGenerator.generate(c, isSSL));
    }

    /**
     * constructor.
     *
     * @param client from HttpClientGenerator class.
     */
    public HttpClientWrapper(HttpClient client) {
        mHttpClient = client;
    }

    /**
     * Execute a request.
     *
     * @param request
     *            A request.
     * @return An HTTP response, or null if there is no client.
     * @throws IOException
     *             If any important IO exception occurred during this request.
     */
    public HttpResponse execute(final HttpUriRequest request) throws IOException {
        HttpResponse res = null;
        // With no client the request is not sent and null is returned; HttpExecutor treats that
        // null as a failure and stops retrying.
        if ( mHttpClient != null ) {
            res = mHttpClient.execute(request);
        }
        return res;
    }

    /**
     * Return the connection manager to manage how new connections are
     * established ,and how many concurrent connections can be made.
     *
     * @return clientConnectionManager, or null if there is no client.
     */
    public ClientConnectionManager getClientConnectionManager () {
        ClientConnectionManager ccm = null;
        if ( mHttpClient != null ) {
            ccm = mHttpClient.getConnectionManager();
        }
        return ccm;
    }
}
