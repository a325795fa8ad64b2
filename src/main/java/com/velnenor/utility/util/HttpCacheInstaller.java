/*
 * Installs one process-wide HTTP response cache in a subdirectory of the app's cache dir, or
 * returns whichever cache is already installed, possibly with another directory or size. Both
 * methods synchronize on the class, so install's check and installation cannot interleave with
 * another install call.
 */
package com.velnenor.utility.util;

import android.content.Context;
import android.net.http.HttpResponseCache;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.utility.internal.DogTag;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * Provides helper methods to install the http response cache.
 * <p>The cache is stored in a dir inside the app's cache dir.
 */
public class HttpCacheInstaller {

    public static final String CACHE_DIR = "httpCache";

    /**
     * 1 * 1024 * 1024 is 1,048,576 bytes, the maximum cache size.
     */
    private static final long CACHE_SIZE = 1 * 1024 * 1024;

    private HttpCacheInstaller() {}

    public static synchronized HttpResponseCache install(Context context) {
        Objects.requireNonNull(context);

        HttpResponseCache responseCache = get();
        if (responseCache != null) {
            return responseCache;
        }

        try {
            responseCache = HttpResponseCache.
                install(new File(context.getCacheDir(), CACHE_DIR), CACHE_SIZE);

        } catch (IOException ioe) {
            // The error is logged and null is returned, so callers must handle having no cache.
            Dog.e(DogTag.TAG, DogFood.msg("Http image cache installation failed"), ioe);
        }

        return responseCache;
    }

    public static synchronized HttpResponseCache get() {
        return HttpResponseCache.getInstalled();
    }
}
