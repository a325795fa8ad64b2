/*
 * Collects photo and video metadata for an explicit list of content URI strings by sending each
 * URI to one of two sources. getMeta first narrows the list with MetaGetterCommon.getSupportUris
 * against the URIs that the local image and video meta getters list as supported. It passes those
 * to a LocalMetadataFetcher whose folder check accepts every path. It then narrows the list again
 * against the Facebook data store's content URI and passes that subset to a
 * FacebookPhotoMetaDataFetcher. Results from both go into temporary sets and are merged into the
 * caller's sets, while the time-range and path-based queries throw UnsupportedOperationException.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.specificcontents;

import android.content.Context;

import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalMetadataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.meta.MetaGetterCommon;
import com.velnenor.moviecreator.rmm.meta.image.LocalImageMetaGetter;
import com.velnenor.moviecreator.rmm.meta.video.LocalVideoMetaGetter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gets metadata for the specified content URIs.
 */
class CustomMetaDataFetcher implements IMetaDataFetcher<PhotoData, VideoData> {
    // Local contents in any folder
    private LocalMetadataFetcher mLocalMetadataFetcher = new LocalMetadataFetcher() {
        @Override
        protected boolean isTargetFolder(String path) {
            // Because every path qualifies, the URI list passed to getMeta is the only thing that
            // limits which local items come back.
            return true;
        }
    };

    /**
     * The Facebook fetcher declares no fields, so this one instance can serve every getMeta call.
     */
    private FacebookPhotoMetaDataFetcher mFacebookPhotoMetaDataFetcher
            = new FacebookPhotoMetaDataFetcher();

    /**
     * Range queries are not supported here; only getMeta with an explicit URI list produces
     * results.
     */
    @Override
    public int getPhotoMeta(Context context, long from, long till, Set<PhotoData> photoData,
                            String additionalFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getVideoMeta(Context context, long from, long till, Set<VideoData> videoData,
                            String additionalFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPhotoMeta(Context context, long from, long till, String path,
                            Set<PhotoData> photoData,
                            String additionalFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getVideoMeta(Context context, long from, long till, String path,
                            Set<VideoData> videoData,
                            String additionalFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getMeta(Context context, List<String> uris, Set<PhotoData> photoData,
                       Set<VideoData> videoData) {
        // first, ask to local
        Set<PhotoData> localPhotoData = new HashSet<>();
        Set<VideoData> localVideoData = new HashSet<>();
        // Holds the union of the URI patterns that both local getters accept, used to pick out the
        // URIs the local fetcher should see.
        Set<String> supportedUris = new HashSet<>();
        supportedUris.addAll(new LocalImageMetaGetter().supportedUris());
        supportedUris.addAll(new LocalVideoMetaGetter().supportedUris());

        // Only the subset that getSupportUris matches against the local patterns reaches the local
        // fetcher.
        mLocalMetadataFetcher.getMeta(context, MetaGetterCommon.getSupportUris(uris, supportedUris),
                localPhotoData, localVideoData);

        // second, ask to facebook
        Set<PhotoData> facebookPhotoData = new HashSet<>();
        Set<VideoData> facebookVideoData = new HashSet<>();
        Set<String> facebookUris = new HashSet<>();
        // The Facebook source is selected by this single content URI entry.
        facebookUris.add(FacebookDataStoreContract.CONTENT_URI.toString());
        mFacebookPhotoMetaDataFetcher.getMeta(context, MetaGetterCommon.getSupportUris(uris, facebookUris),
                facebookPhotoData, facebookVideoData);

        // Merging starts only after both sources have finished, and because the targets are Sets,
        // entries that compare equal collapse into one.
        photoData.addAll(localPhotoData);
        videoData.addAll(localVideoData);
        photoData.addAll(facebookPhotoData);
        videoData.addAll(facebookVideoData);

        // Always returns 0, however many items were found.
        return 0;
    }
}
