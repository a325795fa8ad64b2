/*
 * Formats year-level texts: a month-range section title, a short date overlay with an optional
 * locality, and a title built from a pair of string arrays for baseLocale. The title's second line
 * is added only when the sub entry is not null.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.autotitle;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationClusterBase;

import java.util.Calendar;
import java.util.Locale;

public class YearlyAutoTitle {

    /**
     * Full month names of the first and second calendar joined by an en dash, e.g. March and May
     * give "March–May" in English.
     */
    private static final String SECTION_TITLE = "%1$tB\u2013%2$tB";

    private static String getDateTime(Context context, long timeInMillis) {
        return DateUtils.formatDateTime(context, timeInMillis,
                DateUtils.FORMAT_NO_YEAR
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_MONTH);
    }

    public static String buildSectionTitle(Context context, Locale baseLocale, Calendar beginCal,
            Calendar endCal) {
        return String.format(baseLocale, SECTION_TITLE, beginCal, endCal);
    }

    /**
     * Abbreviated month and day without the year, as DateUtils formats them, followed by a space
     * and the locality when locationInfo is not null.
     */
    public static String buildOverlayText(Context context, Calendar beginCal,
            LocationClusterBase.Location locationInfo) {
        String prefix = "";
        if (locationInfo != null) {
            prefix = " " + locationInfo.locality;
        }
        return getDateTime(context, beginCal.getTimeInMillis()) + prefix;
    }

    public static String buildTitle(Context context, Locale baseLocale, Calendar beginCal, int index) {
        Resources res = AutoTitleUtil.getConfigurationResources(context, baseLocale);
        String[] titlesBase;
        titlesBase = res.getStringArray(R.array.list_year_autotitle);
        String[] titlesBaseSub = res.getStringArray(R.array.list_year_autotitle_sub);

        if (titlesBaseSub[index] != null) {
            return String.format(baseLocale, titlesBase[index], beginCal) + "\n"
                    + String.format(baseLocale, titlesBaseSub[index], beginCal);

        } else {
            return String.format(baseLocale, titlesBase[index], beginCal);
        }
    }

    /**
     * Reads the array through the context's own resources, not the locale-configured ones that
     * buildTitle uses.
     */
    public static int getTitlesSize(Context context) {
        return context.getResources().getStringArray(R.array.list_year_autotitle).length;
    }

}
