/*
 * Opens a javax.net.ssl.HttpsURLConnection with caching off for a URL string. Any failure, such as
 * a malformed URL or a non-HTTPS connection that fails the cast, is logged and yields null, while
 * isSsl true throws UnsupportedOperationException.
 */
package com.velnenor.moviecreator.rmm.http;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.net.URL;

class HttpsURLConnection {
    static javax.net.ssl.HttpsURLConnection connect(String url, boolean isSsl) {
        javax.net.ssl.HttpsURLConnection connection = null;

        if (isSsl) {
            throw new UnsupportedOperationException("SSL connection is not supported.");
        }

        try {
            connection = (javax.net.ssl.HttpsURLConnection) new URL(url).openConnection();
            connection.setUseCaches(false);
        } catch (Exception e) {
            Dog.e("UTIL", e);
        }

        return connection;
    }
}
