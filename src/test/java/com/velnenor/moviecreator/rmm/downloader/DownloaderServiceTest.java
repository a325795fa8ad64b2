/*
 * Runs DownloaderService under Robolectric against a local HTTPS server and checks the results it
 * reports and the files it leaves behind. A one-time setup runs keytool to write a PKCS12 key pair
 * for the configured host. Before each test, that key store builds one SSLContext, which both
 * serves the HttpsServer and replaces the default HttpsURLConnection socket factory; stopServer
 * puts the old factory back afterwards. The server's handler records every requested path and
 * answers by path prefix. download binds a fresh service, waits for its listener callback and
 * returns either the saved-path map or the failure status.
 */
package com.velnenor.moviecreator.rmm.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.velnenor.moviecreator.rmm.http.DownloadResultStatus;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Downloads through DownloaderService from an https server that the test starts on the host that
 * test-server.properties names, with a certificate made for it by keytool.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {
    /**
     * Body sent with every 200 answer; the tests compare the saved file with it byte for byte.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
    /**
     * One char array serves as both store password and key password, so startServer can open the
     * store and unlock the key with it.
     */
    private static final char[] PASSWORD = "download-test".toCharArray();

    /**
     * Read from test-server.properties and used three ways: as the certificate's CN, as its DNS
     * SAN and as the server's bind address, so the host in the urls matches the certificate.
     */
    private static String sHost;
    /**
     * Written once per class into a new temp directory and reloaded by every test's startServer.
     */
    private static File sKeyStore;

    private HttpsServer mServer;
    /**
     * Paths seen by the handler, in arrival order; the handler adds to it under its own lock
     * because it runs on the server's threads.
     */
    private final List<String> mRequests = new ArrayList<>();

    /**
     * A fresh directory for each test, used as the download target and deleted by the rule
     * afterwards.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    /**
     * The factory that was in place before startServer swapped it; stopServer restores it so later
     * tests in the same JVM are unaffected.
     */
    private SSLSocketFactory mDefaultSocketFactory;

    @BeforeClass
    public static void makeCertificate() throws Exception {
        Properties settings = new Properties();
        try (InputStream in =
                DownloaderServiceTest.class.getResourceAsStream("/test-server.properties")) {
            settings.load(in);
        }
        sHost = settings.getProperty("host");

        // Only the directory exists at this point; keytool creates the file itself.
        sKeyStore = new File(Files.createTempDirectory("downloader-test").toFile(), "server.p12");
        // Uses the keytool of the running JVM; -validity 1 limits the certificate to one day, and
        // -ext SAN adds the host as a DNS name next to the CN.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=" + sHost, "-ext", "SAN=dns:" + sHost, "-validity", "1",
                "-storetype", "PKCS12", "-keystore", sKeyStore.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        // Reading the merged output to the end before waitFor keeps keytool from blocking on a
        // full pipe.
        keytool.getInputStream().readAllBytes();
        // Any exit code other than 0 means no usable store, and every test in the class fails
        // here.
        assertEquals(0, keytool.waitFor());
    }

    /** In the test's own environment, whose security providers are Android's. */
    @Before
    public void startServer() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(sKeyStore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The server's own key store doubles as the trust store, so clients using this context
        // accept the self-signed certificate keytool made.
        trustManagers.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Passing null for the random source lets the context use its default.
        ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        // Port 0 lets the system pick a free port, which url() reads back; backlog 0 uses the
        // system default.
        mServer = HttpsServer.create(new InetSocketAddress(sHost, 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Every path is routed to serve.
        mServer.createContext("/", this::serve);
        mServer.start();

        mDefaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // HttpsURLConnection instances created from here on use the test's context unless a caller
        // sets a factory of its own.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    /**
     * Answers 200 with IMAGE for paths starting with /image, 404 for /missing and 500 for anything
     * else; for example, /broken.png gets 500.
     */
    private void serve(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (mRequests) {
            mRequests.add(path);
        }
        int code = path.startsWith("/image") ? 200 : path.startsWith("/missing") ? 404 : 500;
        // A length of -1 sends no body; for 200 the exact IMAGE length is declared, so the body is
        // not chunked.
        exchange.sendResponseHeaders(code, code == 200 ? IMAGE.length : -1);
        // Closing the body stream ends the exchange, including for the empty answers.
        try (OutputStream out = exchange.getResponseBody()) {
            if (code == 200) {
                out.write(IMAGE);
            }
        }
    }

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for open exchanges.
        HttpsURLConnection.setDefaultSSLSocketFactory(mDefaultSocketFactory);
        mServer.stop(0);
    }

    private String url(String scheme, String path) {
        return scheme + "://" + sHost + ":" + mServer.getAddress().getPort() + path;
    }

    /** Binds the service as ImageDownloadServiceController does and waits for its answer. */
    private Object download(String dir, String... urls) throws Exception {
        // Each call builds its own service and listener, so one download's answer cannot be
        // mistaken for another's.
        DownloaderService service = ((DownloaderService.LocalBinder) Robolectric
                .buildService(DownloaderService.class).create().get().onBind(new Intent()))
                .getService();
        // A one-element array lets the anonymous listener hand back whichever callback fires: the
        // map on success, the status on failure.
        final Object[] result = new Object[1];
        service.setImageDownloadListener(
                new ImageDownloadController.ImageDownloadControllerListener() {
                    @Override
                    public void onDownloadSuccess(HashMap<String, String> mappingInfo) {
                        result[0] = mappingInfo;
                    }

                    @Override
                    public void onDownloadFailed(DownloadResultStatus status) {
                        result[0] = status;
                    }
                });
        // LinkedHashSet keeps the urls in the order given, which the second test relies on.
        Set<String> set = new LinkedHashSet<>(List.of(urls));
        // The service must accept the request before there is anything to wait for.
        assertTrue(service.downloadImage(dir, set));
        // Waits at most 30000 ms for either callback.
        PlaybackDevice.runUntil(() -> result[0] != null, 30000);
        return result[0];
    }

    @Test
    public void httpsImageIsSavedAndHttpIsRefused() throws Exception {
        String dir = mFolder.getRoot().getPath();
        String image = url("https", "/image.png");

        // One https url gives a map with one entry, keyed by that url, whose value is the saved
        // file's path.
        Map<?, ?> saved = (Map<?, ?>) download(dir, image);
        assertEquals(1, saved.size());
        File file = new File((String) saved.get(image));
        // The file lands directly in the given directory, not in a subfolder.
        assertEquals(mFolder.getRoot(), file.getParentFile());
        assertArrayEquals(IMAGE, Files.readAllBytes(file.toPath()));

        // Plain http to the HTTPS port ends in IO_ERROR.
        assertEquals(DownloadResultStatus.IO_ERROR, download(dir, url("http", "/image.png")));
        // Only the https request reached the handler as a path; the http attempt never produced
        // one.
        assertEquals(List.of("/image.png"), mRequests);
    }

    @Test
    public void missingImageIsSkippedButAServerErrorFailsTheWholeDownload() throws Exception {
        String dir = mFolder.getRoot().getPath();
        // A 404 followed by a 200: the missing image is skipped, so only the second url appears as
        // a key.
        Map<?, ?> saved = (Map<?, ?>) download(dir, url("https", "/missing.png"),
                url("https", "/image.png"));
        assertEquals(List.of(url("https", "/image.png")), new ArrayList<>(saved.keySet()));

        File kept = mFolder.newFolder("second");
        // Here the 200 comes first and the 500 second, and the whole download reports IO_ERROR.
        assertEquals(DownloadResultStatus.IO_ERROR, download(kept.getPath(),
                url("https", "/image.png"), url("https", "/broken.png")));
        // The folder is left empty, so the image fetched before the 500 is not kept either.
        assertEquals(0, kept.list().length);
    }
}
