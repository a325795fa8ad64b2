/*
 * Opens the platform connection through HttpsURLConnection.connect and wraps it even when that
 * returns null, so callers always get a wrapper.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.Context;

class HttpsURLConnectionWrapperFactory {

    HttpsURLConnectionWrapper create(Context context, String apiUrl, boolean isProdServer) {
        javax.net.ssl.HttpsURLConnection httpsConnection = HttpsURLConnection.connect(context, apiUrl, isProdServer);
        return new HttpsURLConnectionWrapper(httpsConnection);
    }

}
