package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.support.annotation.WorkerThread;

import java.util.List;
import java.util.Set;

/**
 * Fetch photo and video meta data. The actual behavior depends on the implementation.
 *
 * @param <P> The concrete photo meta data.
 * @param <V> The concrete video meta data.
 */
public interface IMetaDataFetcher<P, V> {
    /**
     * Fetch photo meta data in the specified time period.
     *
     * @param context       the target {@link Context}
     * @param startTime     the start time in abs ms.
     * @param endTime       the end time in abs ms.
     * @param set           the set of photo meta data to filled.
     * @param where         the conditoon of fetch.
     * @return the number of photo fetched, or {@value com.velnenor.moviecreator.rmm.highlight.impl.ClusteringUtil#ERROR_UNKNOWN}
     */
    @WorkerThread
    int getPhotoMeta(Context context, long startTime, long endTime,
                     Set<P> set, String where);

    /**
     * Fetch the record photo meta data in the specified time period.
     *
     * @param context       the target {@link Context}
     * @param startTime     the start time in abs ms.
     * @param endTime       the end time in abs ms.
     * @param recordPath    the path of recorded data
     * @param set           the set of photo meta data to filled.
     * @param where         the conditoon of fetch.
     * @return the number of photo fetched, or {@value com.velnenor.moviecreator.rmm.highlight.impl.ClusteringUtil#ERROR_UNKNOWN}
     */
    @WorkerThread
    int getPhotoMeta(Context context, long startTime, long endTime,
                     String recordPath, Set<P> set, String where);

    /**
     * Fetch video meta data in the specified time period.
     *
     * @param context       the target {@link Context}
     * @param cStartTime    the start time in abs ms.
     * @param cEndTime      the end time in abs ms.
     * @param set           the set of the video meta data to filled.
     * @param where         the conditoon of fetch.
     * @return the number of video fetched, or {@value com.velnenor.moviecreator.rmm.highlight.impl.ClusteringUtil#ERROR_UNKNOWN}
     */
    @WorkerThread
    int getVideoMeta(Context context, long cStartTime, long cEndTime,
                     Set<V> set, String where);
    /**
     * Fetch the record video meta data in the specified time period.
     *
     * @param context       the target {@link Context}
     * @param startTime     the start time in abs ms.
     * @param endTime       the end time in abs ms.
     * @param recordPath    the path of recorded data
     * @param set           the set of video meta data to filled.
     * @param where         the conditoon of fetch.
     * @return the number of video fetched, or {@value com.velnenor.moviecreator.rmm.highlight.impl.ClusteringUtil#ERROR_UNKNOWN}
     */
    @WorkerThread
    int getVideoMeta(Context context, long startTime, long endTime,
                     String recordPath, Set<V> set, String where);

    /**
     * Fetch photo and video meta data specified in <code>ids</code>.
     *
     * @param context   the target {@link Context}
     * @param ids       the list of the id in which querying.
     * @param photoSet  the set of photo meta data to filled.
     * @param videoSet  the set of video meta data to filled.
     * @return the number of fetched.
     */
    @WorkerThread
    int getMeta(final Context context, final List<String> ids, final Set<P> photoSet, final Set<V> videoSet);
}
