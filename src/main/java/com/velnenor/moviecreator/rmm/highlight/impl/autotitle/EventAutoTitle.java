package com.velnenor.moviecreator.rmm.highlight.impl.autotitle;

import android.content.Context;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationClusterBase;
import com.velnenor.moviecreator.rmm.util.DateAndTimeUtil;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

/**
 * To create title for EventClusterCreator.
 */
public class EventAutoTitle extends LocationAutoTitle {
    /**
     * span from 3 to 10.
     */
    static final int MORNING = 3;

    /**
     * span from 11 to 12.
     */
    static final int NOON = 11;

    /**
     * span from 13 to 16.
     */
    static final int AFTERNOON = 13;

    /**
     * span from 17-20.
     */
    static final int EVENING = 17;

    /**
     * later from 21.
     */
    static final int NIGHT = 21;

    /**
     * Build a title for a event.
     *
     * @param context Context
     * @param startDay the start date of the event.
     * @param endDay the end date of the event.
     * @param variant the variant of for the title of the event biding same startDay and endDay.
     * @param locations set of LocationClusterBase
     * @return the title of the event.
     */
    public static String buildTitle(Context context, Calendar startDay, Calendar endDay,
            int variant, Set<LocationClusterBase> locations) {
        // A null or empty result, meaning no usable location names, selects the date-only titles.
        String title;
        String[] strDatas = LocationAutoTitle.getLocationTitleParams(locations);
        if (strDatas == null || strDatas.length <= 0) {
            title = buildTitleWithoutLocation(context, startDay, endDay, variant);
        } else {
            title = buildTitleWithLocation(context, startDay, endDay, variant, strDatas);
        }
        return title;
    }

    /**
     * Build a title.
     *
     * @param startDay the start date of the event.
     * @param endDay the end date of the event.
     * @param variant the variant of for the title of the event biding same startDay and endDay.
     * @return the title of the event.
     */
    private static String buildTitleWithLocation(Context context, Calendar startDay, Calendar endDay,
            int variant, String[] strDatas) {
        // Same day: title by day part, or by whole day if the event crosses day parts. Same month:
        // variant chooses the date-range or day-count form. Across months: always the day-count
        // form.
        String title = null;
        // Falls back to English when no localized titles exist for the default locale.
        Locale currentLocale = AutoTitleUtil.getLocale(Locale.getDefault());

        if (DateAndTimeUtil.isSameDay(startDay, endDay)) {
            int startTimeOfDayCode = getDayPart(startDay);
            int endTimeOfDayCode = getDayPart(endDay);
            if (startTimeOfDayCode == endTimeOfDayCode) {
                // More than one name is merged into one line by mergeMultiLocations. A single name
                // is used as it is.
                if (strDatas.length > 1) {
                    title = getTitleEvent71(context, currentLocale, startDay, startTimeOfDayCode,
                            strDatas);
                } else {
                    title = getTitleEvent4(context, currentLocale, startDay, startTimeOfDayCode,
                            strDatas[0]);
                }
            } else {
                if (strDatas.length > 1) {
                    title = getTitleEvent72(context, currentLocale, startDay,
                            strDatas);
                } else {
                    title = getTitleEvent6(context, currentLocale, startDay, strDatas[0]);
                }
            }
        } else {
            if (DateAndTimeUtil.isSameMonth(startDay, endDay)) {
                // variant matters only for multi-day events within one month: 0 gives a date
                // range, any other value gives the day count.
                if (variant == 0) {
                    title = getTitleEvent73(context, currentLocale, startDay, endDay,
                            strDatas);
                } else {
                    title = getTitleEvent74(context, currentLocale, startDay, endDay,
                            strDatas);
                }
            } else {
                title = getTitleEvent74(context, currentLocale, startDay, endDay,
                        strDatas);
            }
        }
        return title;
    }

    /**
     * Build a title when there is no location data.
     *
     * @param startDay the start date of the event.
     * @param endDay the end date of the event.
     * @param variant the variant of for the title of the event biding same startDay and endDay.
     * @return the title of the event.
     */
    private static String buildTitleWithoutLocation(Context context, Calendar startDay, Calendar endDay,
            int variant) {
        // Same branching as buildTitleWithLocation, but the second line is a date text instead of
        // location names.
        String title = null;
        Locale currentLocale = AutoTitleUtil.getLocale(Locale.getDefault());

        if (DateAndTimeUtil.isSameDay(startDay, endDay)) {
            int startTimeOfDayCode = getDayPart(startDay);
            int endTimeOfDayCode = getDayPart(endDay);
            if (startTimeOfDayCode == endTimeOfDayCode) {
                title = getTitleEvent1(context, currentLocale, startDay, startTimeOfDayCode);
            } else {
                title = getTitleEvent2(context, currentLocale, startDay);
            }
        } else {
            if (DateAndTimeUtil.isSameMonth(startDay, endDay)) {
                if (variant == 0) {
                    title = getTitleEvent3(context, currentLocale, startDay, endDay);
                } else {
                    title = getTitleEvent9(context, currentLocale, startDay, endDay);
                }
            } else {
                title = getTitleEvent9(context, currentLocale, startDay, endDay);
            }
        }
        return title;
    }

    /**
     * For Case1 , One Day, TitleSubTitle.
     *
     * @param startDay Calendar
     * @return
     */
    static String getTitleEvent1(Context context, Locale currentLocale,
            Calendar startDay, int startTimeOfDayCode) {
        // isMulti is false, so a single-location day-part string is used.
        int titleId = getPartStringId(startTimeOfDayCode, false);
        String title1 = AutoTitleUtil.format(context, currentLocale, titleId, startDay);
        // The sub title comes from DateFormat.LONG in currentLocale, not from a resource template
        // like the other cases.
        DateFormat formatterLong = DateFormat.getDateInstance(DateFormat.LONG, currentLocale);
        String subTitle1 = formatterLong.format(startDay.getTime());
        return title1 + '\n' + subTitle1;
    }

    /**
     * For Case2 , Days, TitleSubTitle.
     *
     * @param startDay start day
     * @return
     */
    private static String getTitleEvent2(Context context,
            Locale currentLocale, Calendar startDay) {
        String title = AutoTitleUtil.format(context, currentLocale,
                R.string.movie_creator2_strings_auto_title_event2_txt, startDay);
        // The second line reuses the yearly sub-title template with the start day.
        String subTitle = AutoTitleUtil.format(context, currentLocale,
                R.string.movie_creator2_strings_auto_title_yearly2_sub_txt, startDay);
        return title + '\n' + subTitle;
    }

    /**
     * For Case3 , daysOfMonth, TitleSubTitle, that begin and end is in the same month.
     *
     * @param context Application context.
     * @param startDay start day
     * @param endDay end day
     * @return
     */
    private static String getTitleEvent3(Context context,
            Locale currentLocale, Calendar startDay, Calendar endDay) {
        String title = AutoTitleUtil.format(context, currentLocale,
                R.string.movie_creator2_strings_auto_title_event3_txt, startDay, endDay);
        String subTitle = AutoTitleUtil.format(context, currentLocale,
                R.string.movie_creator2_strings_auto_title_yearly2_sub_txt, startDay);
        return title + '\n' + subTitle;
    }

    //for Case4, One Day, Title && Case7, One Day, Title , that begin and end is in the same day.
    /**
     * For Case4, One Day, Title && Case7, One Day, Title , that begin and end is in the same day
     *
     * @param context
     * @param startDay
     * @param startTimeOfDayCode
     * @param contentsFolderTitle
     * @return
     */
    private static String getTitleEvent4(Context context,
            Locale currentLocale, Calendar startDay, int startTimeOfDayCode,
            String contentsFolderTitle) {
        // The folder title becomes the second line, which getTitles returns as the sub title.
        int titleId = getPartStringId(startTimeOfDayCode, false);
        String title1 = AutoTitleUtil.format(context, currentLocale, titleId, startDay);
        return title1 + '\n' + contentsFolderTitle;
    }

    //for Case6, One Day, TitleSubTitle , that begin and end is in the same day but in different parts of it
    /**
     * For Case6, One Day, TitleSubTitle , that begin and end is in the same day but in different parts of it
     *
     * @param context Application context.
     * @param startDay start day
     * @return
     */
    private static String getTitleEvent6(Context context,
            Locale currentLocale, Calendar startDay, String contentsFolderTitle) {
        // false puts the date text on the main line and the location on the sub line.
        return AutoTitleUtil.getOneDayTitle(context, currentLocale, startDay, contentsFolderTitle,
                false);
    }

    //for Case7 , One Day , Title ,that begin and end is in the same day
    /**
     * For Case7 , One Day , Title ,that begin and end is in the same day
     *
     * @param context Application context.
     * @param startDay start day
     * @param startTimeOfDayCode the part of a day when the event is started.
     * @return
     */
    private static String getTitleEvent71(Context context,
            Locale currentLocale, Calendar startDay, int startTimeOfDayCode,
            String[] strDatas) {
        // strDatas must hold at most three entries, or mergeMultiLocations throws
        // IllegalArgumentException.
        String title2 = mergeMultiLocations(context, currentLocale, strDatas);
        int titleId = getPartStringId(startTimeOfDayCode, false);
        String title1 = AutoTitleUtil.format(context, currentLocale, titleId, startDay);
        return title1 + '\n' + title2;
    }

    //for Case7 , One Day , Title ,that begin and end is in the same day but in different parts of it
    /**
     * For Case7 , One Day , Title ,that begin and end is in the same day but in different parts of it
     *
     * @param context Application context.
     * @param startDay start day
     * @return
     */
    private static String getTitleEvent72(Context context,
            Locale currentLocale, Calendar startDay,
            String[] strDatas) {
        String contentsFolderTitle = mergeMultiLocations(context, currentLocale, strDatas);
        return AutoTitleUtil.getOneDayTitle(context, currentLocale, startDay, contentsFolderTitle,
                false);
    }

    //for Case7, Weekly, TitleSubTitle , that begin and end is in the different day but the same month
    /*for Case7, Weekly, TitleSubTitle , that begin and end is in the different day but the same month*/
    private static String getTitleEvent73(Context context,
            Locale currentLocale, Calendar startDay,
            Calendar endDay, String[] strDatas) {

        // The date range stays on the main line and the merged locations go on the sub line.
        String title2 = mergeMultiLocations(context, currentLocale, strDatas);
        String title1 = AutoTitleUtil.format(context, currentLocale,
                R.string.movie_creator2_strings_auto_title_weekly2_sub_txt, startDay, endDay);
        return title1 + '\n' + title2;
    }

    //Case8 , Title , number of days with the locations, for events spanning several days
    /*Case8 , Title , number of days with the locations, for events spanning several days*/
    private static String getTitleEvent74(Context context,
            Locale currentLocale, Calendar startDay, Calendar endDay,
            String[] strDatas) {
        String contentsFolderTitle = mergeMultiLocations(context, currentLocale, strDatas);
        // The day count is passed to the template as a String, alongside the start day.
        int differenceDays = DateAndTimeUtil.getDays(startDay, endDay);
        String title1 = AutoTitleUtil.format(context, currentLocale,
                R.string.movie_creator2_strings_auto_title_event9_txt, String.valueOf(differenceDays), startDay);
        return title1 + '\n' + contentsFolderTitle;
    }

    /**
     * For Case9 , DaysOfMonth, TitleSubTitle , for events spanning several days.
     *
     * @param context Application context.
     * @param startDay start day
     * @param endDay end day
     * @return
     */
    private static String getTitleEvent9(Context context,
            Locale currentLocale, Calendar startDay, Calendar endDay) {

        // Same day-count title as getTitleEvent74, with a date sub title instead of locations.
        int differenceDays = DateAndTimeUtil.getDays(startDay, endDay);
        String title = AutoTitleUtil.format(context, currentLocale,
                R.string.movie_creator2_strings_auto_title_event9_txt, String.valueOf(differenceDays), startDay);
        String subTitle = AutoTitleUtil.format(context, currentLocale,
                R.string.movie_creator2_strings_auto_title_yearly2_sub_txt, startDay);
        return title + '\n' + subTitle;
    }

    /**
     * Compute part of the day the time point is in.
     *
     * @param calendar The time point to be computed.
     * @return Morning: 3; Noon: 11; After noon: 13; Evening: 17; Night: 21;
     */
    static int getDayPart(Calendar calendar) {
        // HOUR_OF_DAY is 0 to 23. Checks run from the latest start hour down, so each hour falls
        // into the band that begins at or before it: 10 gives MORNING, 11 NOON, 16 AFTERNOON, 20
        // EVENING, 23 NIGHT.
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int dayPart;

        if (hourOfDay >= NIGHT) {
            dayPart = NIGHT;
        } else if (hourOfDay >= EVENING) {
            dayPart = EVENING;
        } else if (hourOfDay >= AFTERNOON) {
            dayPart = AFTERNOON;
        } else if (hourOfDay >= NOON) {
            dayPart = NOON;
        } else if (hourOfDay >= MORNING) {
            dayPart = MORNING;
        } else {
            // Hours 0 to 2 are before MORNING, so night wraps past midnight and 1:00 gives NIGHT.
            dayPart = NIGHT;
        }

        return dayPart;
    }

    /**
     * Get R.string.id for a part of a day.
     *
     * @param part Morning: 3; Noon: 11; After noon: 13; Evening: 17; Night: 21.
     * @return The R.string.id for a part of a day.
     */
    private static int getPartStringId(int part, boolean isMulti) {
        int result;

        // The default label covers every other value, so result is always assigned.
        switch (part) {
            /* Morning: 3:00--11:00, */
            case MORNING:
                if (isMulti) {
                    result = R.string.movie_creator2_strings_auto_title_event4_1_txt;
                } else {
                    result = R.string.movie_creator2_strings_auto_title_event1_1_txt;
                }
                break;
            /* Noon: 11:00--13:00, */
            case NOON:
                if (isMulti) {
                    result = R.string.movie_creator2_strings_auto_title_event4_2_txt;
                } else {
                    result = R.string.movie_creator2_strings_auto_title_event1_2_txt;
                }
                break;
            /* After noon: 13:00--17:00, also used for unknown parts */
            default:
            case AFTERNOON:
                if (isMulti) {
                    result = R.string.movie_creator2_strings_auto_title_event4_3_txt;
                } else {
                    result = R.string.movie_creator2_strings_auto_title_event1_3_txt;
                }
                break;
            /* Evening: 17:00--21:00, */
            case EVENING:
                if (isMulti) {
                    result = R.string.movie_creator2_strings_auto_title_event4_4_txt;
                } else {
                    result = R.string.movie_creator2_strings_auto_title_event1_4_txt;
                }
                break;
            /* Night: 21:00--3:00 */
            case NIGHT:
                if (isMulti) {
                    result = R.string.movie_creator2_strings_auto_title_event4_5_txt;
                } else {
                    result = R.string.movie_creator2_strings_auto_title_event1_5_txt;
                }
                break;
        }
        return result;
    }

}
