/*
 * Default creator of wrappers: opens the connection and wraps it, even when opening returned null.
 */
package com.velnenor.moviecreator.rmm.http;

// package private
class HttpsURLConnectionWrapperFactory {
    HttpsURLConnectionWrapper create(String url, boolean isSsl) {
        javax.net.ssl.HttpsURLConnection conn = HttpsURLConnection.connect(url, isSsl);
        return new HttpsURLConnectionWrapper(conn);
    }
}
