/*
 * Sets up and looks up the process-wide HttpResponseCache. install reuses a cache that is already
 * installed, and otherwise creates one of 1,048,576 bytes in an httpCache folder under the app
 * cache directory. get reports the installed cache, or null.
 */
package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.net.http.HttpResponseCache;
import com.velnenor.moviecreator.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class HttpResponseCacheUtils {

    private static final String TAG = HttpResponseCacheUtils.class.getSimpleName();
    private static final String CACHE_DIR = "httpCache";
    private static final long CACHE_SIZE = 1 * 1024 * 1024;

    private HttpResponseCacheUtils() {
    }

    /**
     * Both methods lock the class, so concurrent install calls cannot each see no cache and
     * install one. An IOException is logged and null is returned.
     */
    public static synchronized HttpResponseCache install(Context context) {
        Objects.requireNonNull(context);
        HttpResponseCache cache = get();
        if (cache == null) {
            try {
                File httpCache = new File(context.getCacheDir(), CACHE_DIR);
                cache = HttpResponseCache.install(httpCache, CACHE_SIZE);
            } catch (IOException e) {
                LogUtil.logE(TAG, "Http image cache installation failed", e);
            }
        }
        return cache;
    }

    public static synchronized HttpResponseCache get() {
        return HttpResponseCache.getInstalled();
    }

}
