/*
 * Puts all of an event's photos and videos into one cluster instead of splitting them.
 * createOneCluster does the work, asking for theme candidates with the FB_EVENT flavor, while
 * doCluster throws for every call.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.facebookcluster;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;

import java.util.Set;

/**
 * A class that generate cluster from a event.
 */
class FacebookCluster extends ContentsCluster<FacebookPhotoData, VideoData, FacebookEventCluster> {

    @Override
    public FacebookEventCluster createOneCluster(Context context, Set<FacebookPhotoData> photoData,
                                                 Set<VideoData> videoData) {
        // Theme candidates are requested with the FB_EVENT flavor rather than a general one.
        IHighlightTheme[] themeCandidates
                = HighlightThemeSelector.createCandidates(
                context, HighlightThemeSelector.Flavor.FB_EVENT);
        // Both time bounds are passed as -1 instead of a range worked out from the data.
        return new FacebookEventCluster(
                photoData, videoData, themeCandidates, highlightType(), -1, -1, context);
    }

    @Override
    protected Set<FacebookEventCluster> doCluster(Set<FacebookPhotoData> photoData, Set<VideoData> videoData, Context context) {
        throw new UnsupportedOperationException();
    }

    private IHighlightPicker.HighlightType highlightType() {
        return IHighlightPicker.HighlightType.BASIC;
    }
}
