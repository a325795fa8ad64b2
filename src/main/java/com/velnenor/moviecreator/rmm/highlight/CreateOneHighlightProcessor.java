package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.project.WritableProject;

/**
 * This class is responsible for creating one highlight project from a cluster.
 *
 * @param <P> Photo meta data type
 * @param <V> Video meta data type
 * @param <C> Cluster type
 */
class CreateOneHighlightProcessor<
        P, /* Photo type */
        V, /* Video type */
        C extends HighlightClusterBase<P, V>> { /* Cluster type */
    private HighlightCreator<P, V, C> mHighlightCreator;

    CreateOneHighlightProcessor(HighlightCreator<P, V, C> highlightCreator) {
        mHighlightCreator = highlightCreator;
    }

    /**
     * Pure delegation: the creator's result for this single cluster is returned unchanged.
     */
    WritableProject createHighlight(Context context, C cluster) {
        return mHighlightCreator.create(context, cluster);
    }
}
