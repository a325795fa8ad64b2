package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Function base class to cluster photos and videos.
 *
 * @param <P> Photo meta data type
 * @param <V> Video meta data type
 * @param <C> Cluster type
 */
public abstract class ContentsCluster<
        P, /* Photo type */
        V, /* Video type */
        C extends HighlightClusterBase<P, V>> /* Cluster type */ {

    /**
     *Clustering entry.
     *
     * @param fetcher for gathering photo/video metadata
     * @param fromTime target time window start
     * @param toTime target time window end
     * @param context contexts for gathering photo/video metadata
     * @return set of clusters
     */
    public Set<C> getClusters(
            IMetaDataFetcher<P, V> fetcher, long fromTime, long toTime,
            Context context) {
        // The public entry point only logs and then delegates, so subclasses change behaviour by
        // overriding doGetClusters.
        Dog.d(" HLC",
                DogFood.arg("from", new Date(fromTime))
                        .arg("to", new Date(toTime)));
        return doGetClusters(fetcher, fromTime, toTime, context);
    }

    protected Set<C> doGetClusters(
            IMetaDataFetcher<P, V> fetcher, long fromTime, long toTime,
            Context context) {
        Dog.d(" HLC",
                DogFood.arg("from", new Date(fromTime))
                        .arg("to", new Date(toTime)));
        // Hash sets drop duplicates according to the equals and hashCode of P and V.
        Set<P> photos = new HashSet<>();
        fetchPhotoMeta(fetcher, fromTime, toTime, context, photos);

        Set<V> videos = new HashSet<>();
        fetchVideoMeta(fetcher, fromTime, toTime, context, videos);

        // Returns null, not an empty set, when both fetches return nothing, so callers must check
        // for null. doCluster is only called with at least one non-empty set.
        Set<C> clusters = null;
        if (photos.size() > 0 || videos.size() > 0) {
            Dog.d(" HLC",
                    DogFood.msg("Clustering the fetched %d photo(s) and %d video(s).",
                            photos.size(), videos.size()));
            clusters = doCluster(photos, videos, context);
        } else {
            Dog.d(" HLC", DogFood.msg("No target contents to cluster."));
        }

        return clusters;
    }

    /**
     * Fetches the meta of photos within a particular time period using given meta data getter.
     *
     * @param fetcher to fetches the meta of photos.
     * @param from time window start.
     * @param to time window end.
     * @param context for gathering photo/video metadata
     * @param ret set to be added with fetched meta data.
     */
    protected void fetchPhotoMeta(IMetaDataFetcher<P, V> fetcher, long from, long to,
            Context context,
            Set<P> ret) {
        // A non-zero code is only logged. Anything the fetcher already added to ret is still
        // clustered.
        int errorCode = fetcher.getPhotoMeta(context, from, to, ret, null);
        if (errorCode != 0) {
            Dog.e(" HLC",
                    DogFood.msg("Failed to fetch the photo meta data(code=%d)", errorCode));
        }
    }

    /**
     * Fetches the meta of videos within a particular time period using given meta data getter.
     *
     * @param fetcher to fetches the meta of videos.
     * @param from time window start.
     * @param to time window end.
     * @param context for gathering photo/video metadata
     * @param ret set to be added with fetched meta data.
     */
    protected void fetchVideoMeta(IMetaDataFetcher<P, V> fetcher, long from, long to,
            Context context,
            Set<V> ret) {
        // Same handling as for photos: failures are logged and partial results are kept.
        int errorCode = fetcher.getVideoMeta(context, from, to, ret, null);
        if (errorCode != 0) {
            Dog.e(" HLC",
                    DogFood.msg("Failed to fetch the video meta data(code=%d)", errorCode));
        }
    }

    /**
     * Here the specific clustering should be performed.
     *
     * @param photoSet photo collection to apply clustering on.
     * @param videoSet video collection to apply clustering on.
     * @param context for gathering photo/video metadata.
     * @return set of clusters.
     */
    protected abstract Set<C> doCluster(Set<P> photoSet, Set<V> videoSet,
            Context context);

    /**
     * Creates a new instance of the cluster type.
     *
     * @param context for gathering photo/video metadata.
     * @param photoSet specify the photo to be added in cluster.
     * @param videoSet specify the video to be added in cluster.
     * @return new instance of cluster type.
     */
    public abstract C createOneCluster(Context context, Set<P> photoSet,
            Set<V> videoSet);
}
