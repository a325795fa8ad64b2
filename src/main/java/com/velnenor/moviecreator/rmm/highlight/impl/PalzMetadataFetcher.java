package com.velnenor.moviecreator.rmm.highlight.impl;

import android.content.Context;
import android.util.LongSparseArray;

import com.velnenor.moviecreator.rmm.util.DependencyUtil;

import java.util.Set;

/**
 * PALZ metadata fetcher.
 * Returns a metadata collection from picked images.
 *
 * This class checks metadata availability from PALZ service at giving context instance
 * on {@link PalzMetadataFetcher#PalzMetadataFetcher(Context)} .
 * After the instantiation, if the readiness is negated, fetch() returns an empty collection
 * without any trials.
 *
 * A usage example below.
 * {@code
 * public List<PhotoAnalysisResult> anyMethod(Context context, Set<PhotoData> picked) {
 *     PalzMetadataFetcher fetcher = new PalzMetadataFetcher(context);
 *     LongSparseArray<PalzMetaGetter.Metadata> metadata = fetcher.fetch(context, picked);
 *     ....
 *
 * }
 * }
 */
public class PalzMetadataFetcher {

    private boolean mIsAvailable = false;

    /**
     * Constructor.
     *
     * @param context - a context instance
     * */
    public PalzMetadataFetcher(Context context) {
        // Availability is checked only once, here. Enabling or disabling the analyzer later is not
        // noticed by fetch.
        mIsAvailable = isPhotoAnalyzerAvailable(context);
    }

    /**
     * Returns metadata collection associated with giving photos from PALZ service.
     * If it detects the service availability is negated on constructor, this method
     * doesn't perform any operations to the actual service but return an empty
     * collection instantly.
     *
     * @param context - a context instance
     * @return A sparse array from each image id to metadata about those.
     * Go {@link com.velnenor.moviecreator.rmm.highlight.impl.PalzMetaGetter.Metadata for detail}
     * */
    public LongSparseArray<PalzMetaGetter.Metadata> fetch(Context context, Set<PhotoData> photos) {
        // When the analyzer is unavailable, this returns a new empty array without calling the
        // content resolver.
        return mIsAvailable ? PalzMetaGetter.getPalzMeta(context, photos)
                            : new LongSparseArray<PalzMetaGetter.Metadata>();
    }

    private static boolean isPhotoAnalyzerAvailable(Context context) {
        // Both the analyzer app and its provider class must be enabled. Short-circuit evaluation
        // skips the class check when the app is disabled.
        return DependencyUtil.isAppEnabled(context, "com.velnenor.photoanalyzer") &&
                DependencyUtil.isClassEnabled(context,
                        "com.velnenor.photoanalyzer.provider.imageextra.ImageExtraStore");
    }
}
