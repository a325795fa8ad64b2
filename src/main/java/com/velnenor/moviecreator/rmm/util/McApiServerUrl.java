package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.net.Uri;

/**
 * The address of the MC API server, from which themes, recipes and music are downloaded. It is
 * built from the settings that {@link GtmUtils} reads from the Tag Manager container: the
 * server's base address ("mc_api_server_domain", e.g. "https://example.com/api") and the api key
 * ("mc_api_server_apikey"), which goes in the query: {@code <domain>?apikey=<key>}.
 */
public class McApiServerUrl {

    private static final String QUERY_API_KEY = "apikey";

    private McApiServerUrl() {
    }

    /**
     * @return the address, or null while the container has not given both settings.
     */
    public static String getMCServerUrl(Context context) {
        String domain = GtmUtils.getDomain();
        String apiKey = GtmUtils.getApiKey();
        if (domain == null || apiKey == null) {
            return null;
        }
        return domain + "?" + QUERY_API_KEY + "=" + Uri.encode(apiKey);
    }

    /**
     * @return the part of the address before its query, or null if it holds no api key.
     */
    public static String getDomainByUrlString(String url) {
        if (getApiKeyByUrlString(url) == null) {
            return null;
        }
        return url.substring(0, url.indexOf('?'));
    }

    /**
     * @return the api key in the address, or null if it holds none.
     */
    public static String getApiKeyByUrlString(String url) {
        if (url == null || url.indexOf('?') < 0) {
            return null;
        }
        return Uri.parse(url).getQueryParameter(QUERY_API_KEY);
    }
}
