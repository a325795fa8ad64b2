package com.velnenor.mcapiserver;

import android.content.Context;
import android.provider.Settings;

import com.velnenor.gagtmhelper.GaGtmSystemSetting;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Runs the stand-in MC API server for a test and points the app at it, through the saved Tag
 * Manager container whose values McApiServerUrl reads. The server's key and certificate (signed by
 * the placeholder CA of the app's asset DigiCertCA.crt) lie beside this class; the phone's trust
 * store is set up here.
 */
public class LocalMcApiServer extends ExternalResource {

    public static final String API_PATH = "/mc";
    public static final String API_KEY = "test-key";
    /** The container id of rmm.util.GtmUtils. */
    private static final String CONTAINER_ID = "GTM-XXXXXX";
    private static final char[] PASSWORD = "standin".toCharArray();

    private final Context mContext = RuntimeEnvironment.getApplication();
    private File mRoot;
    private McApiServer mServer;
    private SSLContext mDefaultContext;
    private SSLSocketFactory mDefaultSocketFactory;

    @Override
    protected void before() throws Exception {
        KeyStore serverKeys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("standin-server.p12")) {
            serverKeys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(serverKeys, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);

        // The phone trusts the CA that signed the server's certificate.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        try (InputStream in = mContext.getAssets().open("DigiCertCA.crt")) {
            trusted.setCertificateEntry("ca",
                    CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trustManagers =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trustManagers.getTrustManagers(), null);
        mDefaultContext = SSLContext.getDefault();
        mDefaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        mRoot = Files.createTempDirectory("mcapi").toFile();
        mServer = new McApiServer(mRoot, API_PATH, API_KEY, serverContext);
        mServer.start();

        JSONObject container = new JSONObject()
                .put("mc_api_server_domain", url(API_PATH))
                .put("mc_api_server_apikey", API_KEY);
        write(new File(mContext.getFilesDir(), "gtm/" + CONTAINER_ID + ".json"),
                container.toString().getBytes(StandardCharsets.UTF_8));
        Settings.System.putInt(mContext.getContentResolver(), "somc_ga_enabled", 1);
        // as the helper's observer of the setting does
        GaGtmSystemSetting.readAndSetSomcGa(mContext);
        // The app loads the container where it starts: it starts again with both in place.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Override
    protected void after() {
        mServer.stop();
        SSLContext.setDefault(mDefaultContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(mDefaultSocketFactory);
    }

    /** @return the address of the path on the server */
    public String url(String path) {
        return "https://localhost:" + mServer.getPort() + path;
    }

    /** Has the server answer the path with the content. */
    public void serve(String path, String content) throws IOException {
        serve(path, content.getBytes(StandardCharsets.UTF_8));
    }

    public void serve(String path, byte[] content) throws IOException {
        write(new File(mRoot, path), content);
    }

    /** Has the server answer the path without declaring its length. */
    public void serveWithoutLength(String path) {
        mServer.serveWithoutLength(path);
    }

    private static void write(File file, byte[] content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }
}
