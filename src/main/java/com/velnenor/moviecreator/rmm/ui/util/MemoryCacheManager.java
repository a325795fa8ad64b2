package com.velnenor.moviecreator.rmm.ui.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.util.LruCache;

import java.util.Objects;

/**
 * インメモリキャッシュ用のストレージオブジェクトです。
 * キャッシュは Acitivty/Fragment のライフサイクルから独立した保持 Fragment によって管理され、
 * on-memory キャッシュとして作用します
 *
 */
public class MemoryCacheManager {

    /**
     * 実体を LruCache によって制御します。
     */
    private final LruCache<String, CacheAble> mMemoryCache;

    /**
     * キャッシュを保持するための Fragment です。
     */
    public static class RetainFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained across configuration changes, so the cache survives activity recreation.
            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            // A retained fragment is destroyed only when it is really removed, for example when
            // the activity finishes, not on rotation.
            if (mCache != null) {
                mCache.clear();
            }
            super.onDestroy();
        }

        @Override
        public void onTrimMemory(int level) {
            switch (level) {
                // Only the critical level clears the cache. Other trim levels keep it.
                case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                    if (mCache != null) {
                        mCache.clear();
                    }
            }
            super.onTrimMemory(level);
        }

        public void setCache(MemoryCacheManager cache) {
            mCache = cache;
        }

        public MemoryCacheManager getCache() {
            return mCache;
        }

        // Private
        private MemoryCacheManager mCache;

    }

    public interface CacheAble {

        /**
         * Must be in KB, since the LruCache capacity is Config.size in KB.
         */
        int size();

    }

    public static class Config {

        /**
         * メモリキャシュサイズ, 単位はKB利用
         */
        public int size;

        /**
         * Sets the cache size in KB as the given fraction of the app's maximum memory.
         *
         * @param percent Fraction of the maximum memory
         */
        @SuppressWarnings("unused")
        public void setSizeInPercent(float percent) {
            // percent is a fraction, not 0–100. Example: maxMemory 268435456 bytes × 0.2 / 1024 ≈
            // 52429 KB.
            this.size = Math.round(Runtime.getRuntime().maxMemory() * percent / 1024f);
        }

        public static Config getDefault() {
            Config c = new Config();
            c.setSizeInPercent(DEFAULT_CACHE_SIZE_IN_PERCENT);
            return c;
        }

    }

    private static final float DEFAULT_CACHE_SIZE_IN_PERCENT = 0.2f;
    private static final String DEFAULT_RETAIN_FRAGMENT_TAG = "mem_cache_manager_default_storage";

    /**
     * コンストラクタ
     */
    private MemoryCacheManager(Config config) {
        // sizeOf makes the capacity count the KB that entries report, not the number of entries.
        // Entries are evicted least-recently-used first once the total exceeds config.size.
        mMemoryCache = new LruCache<String, CacheAble>(config.size) {
            @Override
            protected int sizeOf(String key, CacheAble value) {
                return value.size();
            }
        };
    }

    /**
     * デフォルトのコンフィグ情報とタグに従って、管理FragmentとキャッシュオブジェクトをActivityに追加しキャッシュを管理します。
     * 管理に必要なフラグメントが既に生成されていた場合は、以前作成されたキャッシュを返却します
     *
     * @param activity Activity
     * @return キャッシュ管理オブジェクト
     */
    public static MemoryCacheManager getInstance(Activity activity) {
        return getInstance(activity, DEFAULT_RETAIN_FRAGMENT_TAG);
    }

    /**
     * デフォルトのコンフィグ情報に従って、キャッシュオブジェクトをActivityに追加しキャッシュを管理します。
     * 引数に与えられた tag をインスタンスの識別子として扱います。
     * 管理に必要なフラグメントが既に生成されていた場合は、以前作成されたキャッシュを返却します
     *
     * @param activity Activity
     * @param tag 管理者を一意に識別するためのタグ名
     * @return キャッシュ管理オブジェクト
     */
    public static MemoryCacheManager getInstance(Activity activity, String tag) {
        return getInstance(activity, tag, Config.getDefault());
    }

    /**
     * キャッシュオブジェクトをActivityに追加しキャッシュを管理します。
     * 引数に与えられた tag をインスタンスの識別子として扱います。
     * 管理に必要なフラグメントが既に生成されていた場合は、以前作成されたキャッシュを返却します
     *
     * @param activity Activity
     * @param tag 管理者を一意に識別するためのタグ名
     * @return キャッシュ管理オブジェクト
     */
    public static MemoryCacheManager getInstance(Activity activity, String tag, Config config) {
        Objects.requireNonNull(activity);
        RetainFragment fragment = getRetainFragment(activity.getFragmentManager(), tag);
        // config is used only the first time for a tag. A later call with another config returns
        // the existing cache unchanged.
        MemoryCacheManager instance = fragment.getCache();
        if (instance == null) {
            instance = new MemoryCacheManager(config);
            fragment.setCache(instance);
        }
        return instance;
    }

    /**
     * メモリへキャッシュを追加します。
     * 容量を超えた場合は、古いキャッシュから自動的に破棄されます。
     *
     * @param k キャッシュを一意に識別するためのタグ名
     * @param v キャッシュオブジェクト
     */
    public void put(String k, CacheAble v) {
        // Null keys or values are ignored, because LruCache rejects nulls.
        if (k == null || v == null) {
            return;
        }
        mMemoryCache.put(k, v);
    }

    /**
     * キャッシュを取り出します。
     *
     * @param k キャッシュを一意に識別するためのタグ名
     * @return キャッシュオブジェクト
     */
    public CacheAble get(String k) {
        if (k == null) {
            return null;
        }
        return mMemoryCache.get(k);
    }

    /**
     * キャッシュを取り出すと同時に破棄します。
     *
     * @param k キャッシュを一意に識別するためのタグ名
     * @return キャッシュオブジェクト
     */
    public CacheAble remove(String k) {
        if (k == null) {
            return null;
        }
        return mMemoryCache.remove(k);
    }

    /**
     * キャッシュを全消しします
     */
    @SuppressWarnings("unused")
    public void clear() {
        mMemoryCache.evictAll();
    }

    /**
     * キャッシュを保持する Fragment を取得し、存在しない場合は生成して追加します。
     *
     * @param manager Fragment を操作するためのオブジェクト
     * @param tag Fragment のタグ名
     * @return 取得された Fragment のオブジェクト
     */
    private static RetainFragment getRetainFragment(FragmentManager manager, String tag) {
        // A non-RetainFragment stored under the same tag makes this cast throw ClassCastException.
        RetainFragment mRetainFragment = (RetainFragment) manager.findFragmentByTag(tag);
        if (mRetainFragment == null) {
            mRetainFragment = new RetainFragment();
            // commitAllowingStateLoss lets this run even after the activity has saved its state.
            manager.beginTransaction().add(mRetainFragment, tag).commitAllowingStateLoss();
        }
        return mRetainFragment;
    }

}
