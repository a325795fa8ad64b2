/*
 * Builds a title from a random string-array entry, an optional time range and a set of location
 * clusters. With no range it returns the random entry. Otherwise it merges the clusters' locations
 * into one title and picks an AutoTitleUtil builder by whether the begin and end dates share a
 * day, month or year and lie within a week.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.autotitle;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationClusterBase;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.util.DateAndTimeUtil;
import com.velnenor.moviecreator.rmm.util.RandomUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public class RandomAutoTitle extends LocationAutoTitle {

    /**
     * Inclusive bound compared with the day count from DateAndTimeUtil.getDays, so a distance of
     * exactly 7 still gets a short-span title.
     */
    private static final int ONE_WEEK_DAYS = 7;

    public static String buildTitle(Context context, long beginTimeStamp, long endTimeStamp,
            Set<LocationClusterBase> locationClusterList) {
        Resources res = AutoTitleUtil.getConfigurationResources(context, AutoTitleUtil.getLocale());
        String[] titles = res.getStringArray(R.array.list_random_autotitle);

        String autoTitle = getAutoTitle(getRandomIndex(titles.length), titles);
        // Drawn from a range one shorter than titles; this value is used only when no location
        // title is produced, because mergeTitle replaces it otherwise.
        String dateTimeTitle = getAutoTitle(getRandomIndex(titles.length - 1), titles);

        // -1 in either timestamp means there is no range, so location merging and all date checks
        // are skipped.
        if (beginTimeStamp == -1 || endTimeStamp == -1) {
            return autoTitle;
        }
        Dog.d(" HLC",
                DogFood.arg("from", new Date(beginTimeStamp)).arg("to", new Date(endTimeStamp)));
        String mergeTitle = null;
        String[] arrayParams = getLocationTitleParams(locationClusterList);
        Locale baseLocale = AutoTitleUtil.getLocale(Locale.getDefault());
        if (arrayParams != null && arrayParams.length > 0) {
            mergeTitle = mergeMultiLocations(context, baseLocale, arrayParams);
        }

        Calendar beginCal = convertMillisToCalendar(beginTimeStamp);
        Calendar endCal = convertMillisToCalendar(endTimeStamp);

        // A non-empty location title both becomes the title text and turns the flag passed to
        // every AutoTitleUtil builder below to false.
        boolean isDisplayDateTime = !TextUtils.isEmpty(mergeTitle);

        if (isDisplayDateTime) {
            dateTimeTitle = mergeTitle;
        }
        if (DateAndTimeUtil.isSameDay(beginCal, endCal)) {
            return AutoTitleUtil.getOneDayTitle(context, baseLocale, beginCal, dateTimeTitle,
                    !isDisplayDateTime);
        } else {
            int dayDistance = DateAndTimeUtil.getDays(beginCal, endCal);
            if (DateAndTimeUtil.isSameMonth(beginCal, endCal)) {
                if (dayDistance <= ONE_WEEK_DAYS) {
                    return AutoTitleUtil.getDaysOfMonthTitle(context, baseLocale, beginCal, endCal,
                            dateTimeTitle, !isDisplayDateTime);
                } else {
                    return AutoTitleUtil.getMonthOfYearTitle(context, baseLocale, beginCal,
                            dateTimeTitle, !isDisplayDateTime);
                }
            } else {
                // For spans across months, a span within a week, such as 30 Jan to 2 Feb, gives a
                // progress title. Longer spans inside one year give a year title. Spans across
                // years keep the random title, with the location title on a second line when
                // present.
                if (dayDistance <= ONE_WEEK_DAYS) {
                    return AutoTitleUtil.getProgressDaysOfMonthTitle(context, baseLocale, beginCal,
                            dateTimeTitle, dayDistance, !isDisplayDateTime);
                } else if (DateAndTimeUtil.getYearDiff(beginCal, endCal) == 0) {
                    return AutoTitleUtil.getYearTitle(beginCal,
                            (isDisplayDateTime) ? mergeTitle : autoTitle, !isDisplayDateTime);
                } else {
                    return (isDisplayDateTime) ? autoTitle + "\n" + mergeTitle : autoTitle;
                }
            }
        }
    }

    private static String getAutoTitle(int index, String[] titles) {
        return titles[index];
    }

    private static int getRandomIndex(int size) {
        return RandomUtil.getRandomInt(size);
    }

    /**
     * Returns 0 to size-1 in order, e.g. size 3 gives {0, 1, 2}; size 0 gives an empty array.
     */
    static int[] buildIndexes(int size) {
        int[] indexes = new int[size];
        for (int i = 0; i < size; i++) {
            indexes[i] = i;
        }
        return indexes;
    }

    private static Calendar convertMillisToCalendar(long timeStamp) {
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(timeStamp);
        return result;
    }

}
