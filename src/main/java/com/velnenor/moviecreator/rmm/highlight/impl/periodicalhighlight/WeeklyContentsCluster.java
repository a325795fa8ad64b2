/*
 * Defines the weekly window used to group a user's photos and videos. getFrom walks a timestamp
 * back day by day to the Monday of its week and truncates it to midnight. getTo adds seven days
 * and subtracts one millisecond, so the window ends at the last instant of the following Sunday.
 * makeCluster wraps the photos and videos for that window in a HighlightCluster with weekly theme
 * candidates and the BASIC highlight type.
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
 * ユーザのVideo, Photoから同一週にあるものをクラスタリングするクラス.
 */
class WeeklyContentsCluster extends PeriodicalClusterBase {

    /* package */ WeeklyContentsCluster() {
        // Nothing
    }

    @Override
    protected Calendar getFrom(long midnight) {
        // The Calendar uses the default time zone and locale, so the Monday found and the midnight
        // set are both in local time.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(midnight);

        // 今週の月曜日を見つける
        while (Calendar.MONDAY != cal.get(Calendar.DAY_OF_WEEK)) {
            // Runs at most six times. A Thursday input steps back three days, and an input already
            // on Monday skips the loop.
            cal.add(Calendar.DATE, -1);
        }

        // 月曜日の0:00:00.000に合わせる
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }

    @Override
    protected Calendar getTo(long midnight) {
        // Example: from Monday 00:00:00.000, adding 7 days gives the next Monday 00:00:00.000, and
        // subtracting 1 ms gives Sunday 23:59:59.999, an inclusive end that never overlaps the
        // next week's start.
        Calendar cal = (Calendar) getFrom(midnight).clone();
        cal.add(Calendar.DAY_OF_YEAR, 7);
        cal.add(Calendar.MILLISECOND, -1);
        return cal;
    }

    @Override
    protected HighlightCluster makeCluster(long from, long to, Set<PhotoData> photos,
            Set<VideoData> videos, Context context) {
        // Theme candidates are created anew for each cluster from the WEEKLY flavor.
        IHighlightTheme[] candidates = HighlightThemeSelector.createCandidates(context,
                HighlightThemeSelector.Flavor.WEEKLY);
        return new HighlightCluster(photos, videos, candidates, highlightType(), from, to, context);
    }

    private IHighlightPicker.HighlightType highlightType() {
        return IHighlightPicker.HighlightType.BASIC;
    }
}
