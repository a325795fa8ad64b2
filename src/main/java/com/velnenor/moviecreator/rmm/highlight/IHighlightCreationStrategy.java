package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.project.WritableProject;

import java.util.List;

/**
 * The strategy to compound the selected contents of a cluster into project.
 *
 * @param <P> The concrete photo meta data.
 * @param <V> The concrete video meta data.
 * @param <C> The concrete cluster.
 */
interface IHighlightCreationStrategy<P, V, C extends HighlightClusterBase<P, V>> {

    /**
     * Called to select the target <code>contents</code> in the <code>cluster</code>.
     *
     * @param context   the target {@link Context}.
     * @param cluster   the concrete cluster.
     * @return  The set of selected content.
     */
    List<PickedContent> selectTarget(
            final Context context, final C cluster);

    /**
     * Create {@link WritableProject} with the set of {@link PickedContent} in the {@link HighlightClusterBase}.
     */
    WritableProject compound(final Context context,
                             long from, long to,
                             List<PickedContent> targets);

}
