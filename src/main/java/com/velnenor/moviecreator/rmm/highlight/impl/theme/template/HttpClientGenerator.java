/*
 * Creates the Apache HttpClient for the template code: either a plain default client or, when SSL
 * is requested, one whose HTTPS connections trust a certificate read from the app assets. The
 * certificate is placed in an in-memory key store, and that store feeds both McSSLSocketFactory
 * and its TLS context. The factory is registered for https under a thread-safe connection manager.
 * If any SSL step throws, the default client is returned.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.Context;
import android.content.res.AssetManager;

import com.velnenor.moviecreator.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpClientGenerator creates a HttpClient that
 * uses SSL, trusting the bundled CA certificate, when contacting the server.
 */
public class HttpClientGenerator {

    private  static final String TAG =
            HttpClientGenerator.class.getSimpleName();

    /**
     * 60,000 ms, set as the socket read timeout of the SSL client.
     */
    private static final int SOCKET_TIME_OUT = 1000 * 60;

    /**
     * Asset path opened through AssetManager, so it is relative to the assets folder.
     */
    private static String CERT_FILE = "DigiCertCA.crt";

    public static HttpClient generate(Context context, boolean isSSL) {

        // Built up front so that a client is still returned when isSSL is false or SSL setup
        // fails.
        HttpClient httpClient = new DefaultHttpClient();

        if (isSSL) {
            InputStream caInput = null;
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                AssetManager am = context.getAssets();
                caInput = new BufferedInputStream(am.open(CERT_FILE));
                Certificate ca = cf.generateCertificate(caInput);

                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());

                // A key store must be loaded, here with null parameters, before entries can be
                // set.
                trustStore.load(null, null);
                trustStore.setCertificateEntry("", ca);

                SSLSocketFactory sslSocketFactory = new McSSLSocketFactory(trustStore);

                SchemeRegistry schemeRegistry = new SchemeRegistry();
                // Only the https scheme is registered with this connection manager.
                schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

                HttpParams params = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(params, SOCKET_TIME_OUT);

                ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

                httpClient = new DefaultHttpClient(manager, params);

            } catch (Exception ex) {
                // Catches every failure, including certificate, key store and TLS errors, so
                // callers get the default client instead of an exception.
                LogUtil.logW(TAG, " IOException : " + ex);
            } finally {
                // Closes the stream whether or not setup succeeded; a close failure is only
                // logged.
                if (caInput != null) {
                    try {
                        caInput.close();
                    } catch (IOException e) {
                        LogUtil.printStackTrace(e);
                    }
                }
            }
        }
        return httpClient;
    }

    /**
     * Passes the trust store to the Apache factory and builds a TLS context from trust managers of
     * the same store. Both createSocket overrides delegate to that context.
     */
    private static class McSSLSocketFactory extends SSLSocketFactory {
        /**
         * Initialised before the constructor body runs, so the context exists when init is called.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public McSSLSocketFactory(KeyStore trustStore)
                throws NoSuchAlgorithmException,
                KeyManagementException,
                KeyStoreException,
                UnrecoverableKeyException {

            super(trustStore);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);

            // Null key managers mean no client certificate is sent; a null SecureRandom selects
            // the default source.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException {
            // Layers TLS over an already connected socket.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
