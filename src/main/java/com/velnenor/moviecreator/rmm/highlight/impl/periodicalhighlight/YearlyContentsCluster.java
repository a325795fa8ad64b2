/*
 * Defines the calendar-year window used to group a user's photos and videos. getFrom moves a
 * timestamp to January 1 at 00:00:00.000 of its year. getTo adds one year and subtracts one
 * millisecond to reach December 31 at 23:59:59.999. makeCluster wraps the photos and videos found
 * for that window in a HighlightCluster with yearly theme candidates and the BASIC highlight type.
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

/**
 * ユーザのメディア素材を1年単位で抽出したクラスタ.
 */
class YearlyContentsCluster extends PeriodicalClusterBase {

    /* package */ YearlyContentsCluster() {
        // Nothing
    }

    @Override
    protected Calendar getFrom(long midnight) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(midnight);

        // 今年の1月1日の0:00:00.000に合わせる
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        // The month and date are set before the time fields, and all of them are interpreted in
        // the default time zone.
        cal.set(Calendar.DATE, 1);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    @Override
    protected Calendar getTo(long midnight) {
        Calendar cal = (Calendar) getFrom(midnight).clone();
        // Example: starting from 1 January 00:00:00.000, one year later is 1 January of the next
        // year, and subtracting 1 ms gives 31 December 23:59:59.999 as an inclusive end.
        cal.add(Calendar.YEAR, 1);
        cal.add(Calendar.MILLISECOND, -1);
        return cal;
    }

    @Override
    protected HighlightCluster makeCluster(long from, long to, Set<PhotoData> photos,
            Set<VideoData> videos, Context context) {
        IHighlightTheme[] candidates = HighlightThemeSelector.createCandidates(context,
                HighlightThemeSelector.Flavor.YEARLY);
        return new HighlightCluster(photos, videos, candidates, highlightType(), from, to, context);
    }

    private IHighlightPicker.HighlightType highlightType() {
        return IHighlightPicker.HighlightType.BASIC;
    }
}
