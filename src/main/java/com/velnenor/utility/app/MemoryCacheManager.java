package com.velnenor.utility.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.util.Objects;

/**
 * An LRU cache kept in a retained, UI-less fragment, so it survives activity recreation and is
 * shared by every lookup with the same tag.
 */
public class MemoryCacheManager {

    private static final String DEFAULT_RETAIN_FRAGMENT_TAG =
            "mem_cache_manager_default_storage";

    private static final float DEFAULT_CACHE_SIZE_IN_PERCENT = 0.2f;

    private final LruCache<String, CacheAble> mMemoryCache;

    public interface CacheAble {
        /**
         * Must use the same unit as Config.size, which is kilobytes when setSizeInPercent() is
         * used. Must not change while the entry is cached.
         */
        int size();
    }

    /**
     * Gives a MemoryCacheManager for default use cases.
     *
     * @param activity
     *            The activity that will hold the cache.
     * @return A usable MemoryCacheManager with default settings.
     */
    public static MemoryCacheManager getInstance(FragmentActivity activity) {
        return getInstance(activity, DEFAULT_RETAIN_FRAGMENT_TAG);
    }

    /**
     * Gives a MemoryCacheManager for default use cases with a custom holding mechanism.
     *
     * @param activity
     *            The activity that would drive the cache lifecycle.
     * @param tag
     *            The tag for the cache fragment.
     * @return
     *            A usable MemoryCacheManager with default settings.
     */
    public static MemoryCacheManager getInstance(FragmentActivity activity, String tag) {
        return getInstance(activity, tag, Config.getDefault());
    }

    /**
     * Gives a MemoryCacheManager for default use cases with custom settings.
     *
     * @param activity
     *            The activity that would drive the cache lifecycle.
     * @param tag
     *            The tag for the cache fragment.
     * @param config
     *            The custom configuration.
     * @return
     *            A usable MemoryCacheManager with custom settings.
     */
    public static MemoryCacheManager getInstance(FragmentActivity activity, String tag, Config config) {
        Objects.requireNonNull(activity);

        RetainFragment fragment = getRetainFragment(activity.getSupportFragmentManager(), tag);

        // When the fragment already holds a cache, that cache is returned and config is ignored.
        MemoryCacheManager cache = fragment.getCache();
        if (cache == null) {
            cache = new MemoryCacheManager(config);
            fragment.setCache(cache);
        }

        return cache;
    }

    public static class Config {

        public int size;

        public void setSizeInPercent(float sizeInPercent) {
            // Kilobytes of the VM heap limit. For example, with a 268435456-byte limit and 0.2:
            // 0.2 * 268435456 / 1024 = 52428.8, rounded to 52429.
            size = Math.round(sizeInPercent * Runtime.getRuntime().maxMemory() / 1024);
        }

        public static Config getDefault() {
            Config config = new Config();
            config.setSizeInPercent(DEFAULT_CACHE_SIZE_IN_PERCENT);
            return config;
        }
    }

    private MemoryCacheManager(Config config) {

        mMemoryCache = new LruCache<String, CacheAble>(config.size) {
            @Override
            protected int sizeOf(String key, CacheAble bitmap) {
                return bitmap.size();
            }
        };
    }

    public void put(String key, CacheAble bitmap) {
        // LruCache rejects null keys and values, so nulls are silently ignored here.
        if (key == null || bitmap == null) {
            return;
        }

        mMemoryCache.put(key, bitmap);
    }

    public CacheAble get(String key) {
        if (key == null) {
            return null;
        }

        return mMemoryCache.get(key);
    }

    public CacheAble remove(String key) {
        if (key == null) {
            return null;
        }

        return mMemoryCache.remove(key);
    }

    public void clear() {
        mMemoryCache.evictAll();
    }

    private static RetainFragment getRetainFragment(FragmentManager fm, String tag) {
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new RetainFragment();
            // The add runs later. A second lookup before it has run does not find this fragment.
            // Allowing state loss lets this work after the activity saved its state.
            fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
        return fragment;
    }

    public static class RetainFragment extends Fragment {

        private MemoryCacheManager mCache;

        @Override
        public void onCreate(Bundle savedState) {
            super.onCreate(savedState);
            // Keeps this instance, and the cache it holds, across configuration changes.
            // onDestroy() then runs only at final teardown.
            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            if (mCache != null) {
                // Drops every entry when the fragment is destroyed for good. onLowMemory() empties
                // the cache the same way.
                mCache.clear();
            }

            super.onDestroy();
        }

        @Override
        public void onLowMemory() {
            if (mCache != null) {
                mCache.clear();
            }

            super.onLowMemory();
        }

        public void setCache(MemoryCacheManager cache) {
            this.mCache = cache;
        }

        public MemoryCacheManager getCache() {
            return mCache;
        }
    }
}
