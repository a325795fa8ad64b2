/*
 * Splits content into calendar-month clusters. getFrom snaps a timestamp to the first day of its
 * month at 00:00:00.000, getTo gives the last millisecond of that month, and makeCluster builds a
 * basic-type cluster with monthly theme candidates.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;

import java.util.Calendar;
import java.util.Set;

class MonthlyContentsCluster extends PeriodicalClusterBase {

    /**
     * Get the start of the month containing the timestamp.
     * @param millis the timestamp
     * @return ranged Calendar object includes "millis"
     */
    @Override
    protected Calendar getFrom(long millis) {
        // Calendar.getInstance uses the default time zone, so month boundaries are local time.
        Calendar ret = Calendar.getInstance();
        ret.setTimeInMillis(millis);
        ret.set(Calendar.DATE, 1);
        ret.set(Calendar.HOUR_OF_DAY, 0);
        ret.set(Calendar.MINUTE, 0);
        ret.set(Calendar.SECOND, 0);
        ret.set(Calendar.MILLISECOND, 0);
        return ret;
    }

    @Override
    protected Calendar getTo(long millis) {
        // Adding a month and subtracting one millisecond copes with any month length; for example,
        // a mid-March time gives 31 Mar 23:59:59.999.
        Calendar ret = (Calendar) getFrom(millis).clone();
        ret.add(Calendar.MONTH, 1);
        ret.add(Calendar.MILLISECOND, -1);
        return ret;
    }

    @Override
    protected HighlightCluster makeCluster(
            long begin, long end, Set<PhotoData> photos, Set<VideoData> videos, Context context) {
        IHighlightTheme[] candidates =
                HighlightThemeSelector.createCandidates(context, HighlightThemeSelector.Flavor.MONTHLY);
        return new HighlightCluster(photos, videos, candidates, highlightType(), begin, end, context);
    }

    private IHighlightPicker.HighlightType highlightType() {
        return IHighlightPicker.HighlightType.BASIC;
    }
}
