package com.velnenor.mcapiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the MC API server, the download server of the app's themes, recipes and music,
 * which can't be had here. It serves over HTTPS, on the loopback address at a free port, the
 * files it is given: a GET of /&lt;path&gt; answers the file &lt;root&gt;/&lt;path&gt; with its
 * length, or chunked without one for a path given to serveWithoutLength. The API address (the one
 * the app reads as "mc_api_server_domain", see rmm.util.McApiServerUrl) answers only with the
 * right "apikey" query parameter; its file is the update check's answer (the list of themes or
 * recipes), whose entries point at the other files. Anything else gets 403, 404 or 405. The
 * server's certificate comes with the SSLContext it is given.
 */
public class McApiServer {

    private final File mRoot;
    private final String mApiPath;
    private final String mApiKey;
    private final HttpsServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Set<String> mPathsWithoutLength = ConcurrentHashMap.newKeySet();

    /**
     * @param root the folder of the files to serve
     * @param apiPath the path of the API address, e.g. "/mc"
     * @param apiKey the key that requests of the API address must carry
     * @param sslContext holds the server's key and certificate
     */
    public McApiServer(File root, String apiPath, String apiKey, SSLContext sslContext)
            throws IOException {
        mRoot = root.getCanonicalFile();
        mApiPath = apiPath;
        mApiKey = apiKey;
        mServer = HttpsServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** Has the server answer the path chunked, without declaring its length. */
    public void serveWithoutLength(String path) {
        mPathsWithoutLength.add(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        File file = new File(mRoot, uri.getPath()).getCanonicalFile();
        int status = 200;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (uri.getPath().equals(mApiPath) && !mApiKey.equals(getApiKey(uri))) {
            status = 403;
        } else if (!file.toPath().startsWith(mRoot.toPath()) || !file.isFile()) {
            status = 404;
        }
        if (status != 200) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            // A length of 0 means "chunked" here; -1 means no body.
            exchange.sendResponseHeaders(200, mPathsWithoutLength.contains(uri.getPath()) ? 0
                    : file.length() > 0 ? file.length() : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        exchange.close();
    }

    private static String getApiKey(URI uri) {
        String query = uri.getRawQuery();
        if (query != null) {
            for (String parameter : query.split("&")) {
                String[] nameValue = parameter.split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals("apikey")) {
                    return URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }
}
