package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.project.WritableProject;

import java.util.Set;

/**
 * This class is responsible for creating all the highlight projects.
 *
 * @param <P> Photo meta data type
 * @param <V> Video meta data type
 * @param <C> Cluster type
 */
class CreateHighlightsActionProcessor<
        P, /* Photo type */
        V, /* Video type */
        C extends HighlightClusterBase<P, V>> { /* Cluster type */
    private HighlightCreator<P, V, C> mHighlightCreator;

    CreateHighlightsActionProcessor(HighlightCreator<P, V, C> highlightCreator) {
        mHighlightCreator = highlightCreator;
    }

    /**
     * create must not return null, because size() is called on its result. An empty set is only
     * logged and is returned as is.
     */
    Set<WritableProject> createHighlight(Context context) {
        Set<WritableProject> highlights = mHighlightCreator.create(context);
        if (highlights.size() == 0) {
            Dog.d(" HLC",
                    DogFood.msg("Highlight creation is done, but no highlight looks created."));
        }
        return highlights;
    }
}
