/*
 * Opens an HTTPS connection for a URL and picks the trust policy from the isProdServer flag. For
 * production it loads a certificate bundled in the app assets into an empty key store, builds a
 * TLS socket factory whose trust managers accept only chains to that certificate, and installs it
 * on the connection. Otherwise the platform's default trust applies. Any failure is logged and
 * yields null instead of a connection, and no request is sent until connect or getResponseCode is
 * called.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.Context;
import android.content.res.AssetManager;

import com.velnenor.moviecreator.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

class  HttpsURLConnection {

    private static final String TAG = HttpsURLConnection.class.getSimpleName();
    private static final String SSL_PROTOCOL = "TLS";

    /**
     * Name of the asset file, opened afresh for every production connection.
     */
    private static String CERT_FILE = "DigiCertCA.crt";// CA certificate in assets

    /**
     * Returns null when the URL is malformed, is not HTTPS (the cast fails) or trust setup fails.
     */
    static javax.net.ssl.HttpsURLConnection connect(Context context, String apiUrl, boolean isProdServer) {
        javax.net.ssl.HttpsURLConnection httpsConnection = null;

        // trust only the bundled CA certificate
        if (isProdServer) {
            InputStream certInputStream = null;
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                AssetManager am = context.getAssets();
                certInputStream = new BufferedInputStream(am.open(CERT_FILE));

                Certificate ca = cf.generateCertificate(certInputStream);

                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null sets up an empty store; setCertificateEntry throws on a
                // KeyStore that was never loaded.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("", ca);

                SSLSocketFactory sslFactory = getSSLSocketFactory(keyStore);
                // A null factory leaves the connection null rather than falling back to default
                // trust.
                if (sslFactory != null) {
                    URL url = new URL(apiUrl);
                    httpsConnection = (javax.net.ssl.HttpsURLConnection)url.openConnection();
                    httpsConnection.setSSLSocketFactory(sslFactory);
                }
            } catch (Exception e) {
                LogUtil.logE(TAG, "Exception : " + e);
            } finally {
                // Closes the asset stream on both success and failure.
                if (certInputStream != null) {
                    try {
                        certInputStream.close();
                    } catch (IOException e) {
                        LogUtil.logE(TAG, "IOException : " + e);
                    }
                }
            }
        } else {
            // default trust settings
            try {
                URL url = new URL(apiUrl);
                httpsConnection = (javax.net.ssl.HttpsURLConnection)url.openConnection();
            } catch (Exception e) {
                LogUtil.logE(TAG, "Exception : " + e);
            }
        }
        return httpsConnection;
    }

    /**
     * Returns null for a null store or for any failure while building the trust managers or the
     * SSLContext.
     */
    private static SSLSocketFactory getSSLSocketFactory(KeyStore keyStore) {
        SSLSocketFactory factory = null;
        if (keyStore != null) {
            TrustManagerFactory trustManagerFactory = null;
            try {
                trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
            } catch (NoSuchAlgorithmException e) {
                LogUtil.logE(TAG, "Cannot get TrustManagerFactory : " + e.getMessage());
                return factory;
            } catch (KeyStoreException e) {
                LogUtil.logE(TAG, "Cannot init TrustManagerFactory : " + e.getMessage());
                return factory;
            }

            try {
                SSLContext sslContext = SSLContext.getInstance(SSL_PROTOCOL);
                // Null key managers mean no client certificate is presented; a null random source
                // selects the default SecureRandom.
                sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

                factory = sslContext.getSocketFactory();

            } catch (NoSuchAlgorithmException e) {
                LogUtil.logE(TAG, "Cannot get SSLContext : " + e.getMessage());
            } catch (KeyManagementException e) {
                LogUtil.logE(TAG, "Cannot init SSLContext : " + e.getMessage());
            }
        }
        return factory;
    }

}
