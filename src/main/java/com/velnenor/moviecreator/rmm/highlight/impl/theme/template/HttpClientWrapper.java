package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;

/**
 * The HttpClientWrapper is a wrapper class of HttpClient class.
 *
 * The HttpClientWrapper provides static client for test.
 */
class HttpClientWrapper {

    /**
     * When non-null, getHttpClient hands this same instance to every caller and ignores context
     * and isSSL.
     */
    private static HttpClientWrapper sStubHttpClient = null;
    private HttpClient mHttpClient = null;

    HttpClientWrapper(HttpClient client){
        mHttpClient = client;
    }

    /**
     * Get HttpClientWrapper
     * @param context  android context
     * @param isSSL  to use SSL or not.
     * @return HttpClientWrapper  this class
     */
    static HttpClientWrapper getHttpClient(Context context, boolean isSSL){
        HttpClientWrapper client = null;
        if (sStubHttpClient != null){
            client = sStubHttpClient;
        }else{
            HttpClient httpClient = HttpClientGenerator.generate(context,isSSL);
            client = new HttpClientWrapper(httpClient);
        }
        return client;
    }

    /**
     * Execute to get content.
     */
    HttpResponse execute(HttpUriRequest request) throws IOException{
        // Returns null instead of throwing when the wrapper holds no client, so callers must check
        // the response.
        HttpResponse response = null;
        if (mHttpClient != null) {
            response = mHttpClient.execute(request);
        }
        return response;
    }

    /**
     * retrieves the ClientConnectionManager.
     */
    ClientConnectionManager getClientConnectionManager(){
        // Returns null when the wrapper holds no client, so callers must check before using the
        // manager.
        ClientConnectionManager conn = null;
        if (mHttpClient != null){
            conn = mHttpClient.getConnectionManager();
        }
        return conn;
    }
}
