package com.velnenor.moviecreator.rmm.highlight.impl.autotitle;

import android.content.Context;
import android.content.res.Resources;

import com.velnenor.moviecreator.rmm.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * To build AutoTitle.
 */
public class MonthlyAutoTitle {

    /**
     * Build a title for a monthly content.
     *
     * @param context context
     * @param currentLocale currentLocale
     * @param cal cal
     * @param titleIndex index of template
     * @return
     */
    public static String buildTitle(Context context, Locale currentLocale, Calendar cal, int titleIndex) {
        // titleIndex must be a valid index in both arrays, or an ArrayIndexOutOfBoundsException is
        // thrown. The main and sub templates at the same index form one title.
        Resources localResources = AutoTitleUtil.getConfigurationResources(context, currentLocale);
        String[] templateMain = localResources.getStringArray(R.array.list_month_autotitle);
        String[] templateSub = localResources.getStringArray(R.array.list_month_autotitle_sub);

        // Both templates receive the same Calendar, so each needs specifiers that accept a
        // Calendar.
        return String.format(currentLocale, templateMain[titleIndex], cal)
                + '\n'
                + String.format(currentLocale, templateSub[titleIndex], cal);
    }

    /**
     * Get the total size so different monthly auto title to be shown
     *
     * @return array length
     */
    public static int getTitlesSize(Context context) {
        // Counts only the main array, so the sub array must be at least as long for every index up
        // to this count to work in buildTitle.
        return context.getResources().getStringArray(R.array.list_month_autotitle).length;
    }

}
