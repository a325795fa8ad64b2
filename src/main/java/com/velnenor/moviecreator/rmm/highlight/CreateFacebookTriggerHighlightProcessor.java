package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.project.WritableProject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Creates a highlight movie by transferred event data(photo and video meta data).
 *
 * @param <P> A class that contain photo meta data.
 * @param <V> A class that contain video meta data.
 * @param <C> A class that extends {@link HighlightClusterBase}.
 */
class CreateFacebookTriggerHighlightProcessor<P, V, C extends HighlightClusterBase<P, V>> {

    private HighlightCreator<P, V, C> mHighlightCreator;

    CreateFacebookTriggerHighlightProcessor(HighlightCreator<P, V, C> highlightCreator) {
        mHighlightCreator = highlightCreator;
    }

    /**
     * Builds a single highlight from all fetched photo and video metadata, or returns null when no
     * cluster can be formed.
     */
    WritableProject createHighlight(Context context) {
        Set<P> photoData = new HashSet<P>();
        Set<V> videoData = new HashSet<V>();
        // The fetcher fills both sets in place. Being sets, they hold each equal metadata entry
        // only once.
        mHighlightCreator.metadataFetcher().getMeta(context, new ArrayList<>(), photoData, videoData);

        ContentsCluster<P, V, C> contentsCluster = mHighlightCreator.contentsCluster();
        C oneCluster = contentsCluster.createOneCluster(context, photoData, videoData);
        // A null cluster means nothing to build, so the caller gets null rather than a project.
        if (oneCluster == null) {
            return null;
        }

        CreateOneHighlightProcessor<P, V, C> createOneHighlightProcessor
                = new CreateOneHighlightProcessor<>(mHighlightCreator);
        return createOneHighlightProcessor.createHighlight(context, oneCluster);
    }
}
