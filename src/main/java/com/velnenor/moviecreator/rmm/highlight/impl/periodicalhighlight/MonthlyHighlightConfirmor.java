/*
 * Pairs the shared periodical confirmor with a month-long contents cluster and tags its results
 * with the monthly cluster type.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight;

import com.velnenor.moviecreator.rmm.highlight.ClusterType;

public class MonthlyHighlightConfirmor extends PeriodicalHighlightConfirmorBase {
    @Override
    protected PeriodicalClusterBase createPeriodicalClusterBase() {
        return new MonthlyContentsCluster();
    }

    @Override
    protected ClusterType clusterType() {
        return ClusterType.MONTHLY;
    }
}
