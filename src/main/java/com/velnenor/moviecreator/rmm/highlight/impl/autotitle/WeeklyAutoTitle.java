/*
 * Builds a two-line weekly title from a main and a sub string array loaded for baseLocale. Both
 * arrays come from the same-month variants when begin and end fall in one month, and from the
 * "from" variants otherwise. Both lines are formatted with the same begin and end calendars.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.autotitle;

import android.content.Context;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.util.DateAndTimeUtil;

import java.util.Calendar;
import java.util.Locale;

public class WeeklyAutoTitle {

    public static String buildTitle(Context context, Locale baseLocale, Calendar beginCal,
            Calendar endCal, int index) {

        String[] titlesBase = getTitles(context, beginCal, endCal, baseLocale);
        String[] titlesBaseSub = getTitlesSub(context, beginCal, endCal, baseLocale);

        // index must be valid in both the main and the sub array chosen for these dates; each
        // entry is a format string that takes beginCal and endCal as its arguments.
        return String.format(baseLocale, titlesBase[index], beginCal, endCal) + "\n"
                + String.format(baseLocale, titlesBaseSub[index], beginCal, endCal);
    }

    /**
     * Counts only the main array, loaded for the default locale rather than a passed one, chosen
     * by the same same-month test as buildTitle.
     */
    public static int getTitlesSize(Context context, Calendar beginCal, Calendar endCal) {
        return getTitles(context, beginCal, endCal, Locale.getDefault()).length;
    }

    private static String[] getTitles(Context context, Calendar beginCal, Calendar endCal,
            Locale baseLocale) {
        String[] titles;
        if (DateAndTimeUtil.isSameMonth(beginCal, endCal)) {
            titles = AutoTitleUtil.getConfigurationResources(context, baseLocale)
                    .getStringArray(R.array.list_week_autotitle);
        } else {
            titles = AutoTitleUtil.getConfigurationResources(context, baseLocale)
                    .getStringArray(R.array.list_week_autotitle_from);
        }
        return titles;
    }

    private static String[] getTitlesSub(Context context, Calendar beginCal, Calendar endCal,
            Locale baseLocale) {
        String[] titles;
        if (DateAndTimeUtil.isSameMonth(beginCal, endCal)) {
            titles = AutoTitleUtil.getConfigurationResources(context, baseLocale)
                    .getStringArray(R.array.list_week_autotitle_sub);
        } else {
            titles = AutoTitleUtil.getConfigurationResources(context, baseLocale)
                    .getStringArray(R.array.list_week_autotitle_from_sub);
        }
        return titles;
    }

}
