/*
 * Pairs the shared periodical confirmor with a week-long contents cluster and tags its results
 * with the weekly cluster type.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight;

import com.velnenor.moviecreator.rmm.highlight.ClusterType;

public class WeeklyHighlightConfirmor extends PeriodicalHighlightConfirmorBase {
    @Override
    protected PeriodicalClusterBase createPeriodicalClusterBase() {
        return new WeeklyContentsCluster();
    }

    @Override
    protected ClusterType clusterType() {
        return ClusterType.WEEKLY;
    }
}
