/*
 * Pairs the shared periodical confirmor with a year-long contents cluster and tags its results
 * with the yearly cluster type.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight;

import com.velnenor.moviecreator.rmm.highlight.ClusterType;

public class YearlyHighlightConfirmor extends PeriodicalHighlightConfirmorBase {
    @Override
    protected PeriodicalClusterBase createPeriodicalClusterBase() {
        return new YearlyContentsCluster();
    }

    @Override
    protected ClusterType clusterType() {
        return ClusterType.YEARLY;
    }
}
