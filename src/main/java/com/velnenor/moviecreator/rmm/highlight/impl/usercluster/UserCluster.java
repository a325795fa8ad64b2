package com.velnenor.moviecreator.rmm.highlight.impl.usercluster;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.SourceData;

import java.util.HashSet;
import java.util.Set;

/**
 * Instance of one user cluster.
 * This class need to be extended by concrete implementations.
 */
public abstract class UserCluster extends ContentsCluster<UserClusterPhoto, UserClusterVideo, UserHighlightCluster> {

    /**
     * Clustering is not supported. Callers use createOneCluster instead, which puts every given
     * photo and video into a single cluster.
     */
    @Override
    protected Set<UserHighlightCluster> doCluster(Set<UserClusterPhoto> photos, Set<UserClusterVideo> videos,
            Context context) {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates one {@link UserHighlightCluster}. This method does not perform clustering, which always creates one {@link UserHighlightCluster}.
     * @param photos photos to use for clustering.
     * @param videos videos to use for clustering.
     * @param context context.
     */
    @Override
    public UserHighlightCluster createOneCluster(Context context, Set<UserClusterPhoto> photos, Set<UserClusterVideo> videos) {
        // Photos and videos are merged so that the taken-date range covers both kinds.
        Set<SourceData> allSource = new HashSet<SourceData>();
        allSource.addAll(photos);
        allSource.addAll(videos);

        // These start values let any taken date replace them. With no sources, newest stays -1 and
        // oldest stays Long.MAX_VALUE. For example, dates 1000 and 5000 give oldest 1000 and
        // newest 5000.
        long newestTakenDate = -1;
        long oldestTakenDate = Long.MAX_VALUE;
        for (SourceData s : allSource) {
            if (newestTakenDate < s.takenDate) {
                newestTakenDate = s.takenDate;
            }
            if (oldestTakenDate > s.takenDate) {
                oldestTakenDate = s.takenDate;
            }
        }
        // The themes and the user-selected cuts and photos come from the subclass, not from the
        // photo and video sets passed in.
        return new UserHighlightCluster(photos, videos, getHighlightThemeCandidate(context), IHighlightPicker.HighlightType.BASIC, getUserSelectedVideos(context), getUserSelectedPhotos(context), oldestTakenDate, newestTakenDate);
    }

    /**
     * Returns user selected videos.
     */
    protected abstract Set<PickedVideo> getUserSelectedVideos(Context context);

    /**
     * Returns user selected photos.
     */
    protected abstract Set<PickedPhoto> getUserSelectedPhotos(Context context);

    /**
     * Returns all {@link IHighlightTheme} candidates.
     */
    protected abstract IHighlightTheme[] getHighlightThemeCandidate(Context context);
}
