/*
 * Compares Calendar values field by field and formats millisecond times as text. isSameDay calls
 * isSameMonth, which calls isSameYear, so each match also requires every larger field to agree.
 * isLastYear, isLastMonth and isYesterday shift a copy of calendarNow forward one unit, so they
 * hold when calendar1 falls one unit after calendarNow. Each method copies or only reads the
 * calendars it is given.
 */
package com.velnenor.moviecreator.rmm.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateAndTimeUtil {

    private static boolean isSameYear(Calendar calendar1, Calendar calendar2){
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    public static boolean isSameMonth(Calendar calendar1, Calendar calendar2){
        // Month alone repeats every year, so the year is compared too.
        return calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) && isSameYear(calendar1, calendar2);
    }

    public static boolean isSameDay(Calendar calendar1, Calendar calendar2){
        return calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH) &&
                isSameMonth(calendar1, calendar2);
    }

    public static boolean isLastYear(Calendar calendar1, Calendar calendarNow){
        Calendar comparison = Calendar.getInstance();
        comparison.setTimeInMillis(calendarNow.getTimeInMillis());
        // Example: calendarNow in year N makes the copy year N+1, so the result is true only for
        // calendar1 in year N+1.
        comparison.add(Calendar.YEAR, 1);
        return isSameYear(calendar1, comparison);
    }

    public static boolean isLastMonth(Calendar calendar1, Calendar calendarNow){
        Calendar comparison = Calendar.getInstance();
        comparison.setTimeInMillis(calendarNow.getTimeInMillis());
        // add rolls over the year, so a December calendarNow is compared against January of the
        // next year.
        comparison.add(Calendar.MONTH, 1);
        return isSameMonth(calendar1, comparison);
    }

    public static boolean isLastWeek(Calendar calendar1, Calendar calendarNow){
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTimeInMillis(calendar1.getTimeInMillis());
        //Set the day on the first day of the week
        newCalendar.set(Calendar.HOUR_OF_DAY, 0);
        newCalendar.clear(Calendar.MINUTE);
        newCalendar.clear(Calendar.SECOND);
        newCalendar.clear(Calendar.MILLISECOND);
        // newCalendar now holds midnight at the start of calendar1's week, using the default
        // locale's first weekday.
        newCalendar.set(Calendar.DAY_OF_WEEK, newCalendar.getFirstDayOfWeek());
        long timeInMillis = newCalendar.getTimeInMillis();
        newCalendar.add(Calendar.WEEK_OF_YEAR, -1);
        long timeInMillis1 = newCalendar.getTimeInMillis();
        // True only when calendarNow lies strictly between the start of the week before
        // calendar1's week and the start of calendar1's week.
        return timeInMillis > calendarNow.getTimeInMillis() &&
                timeInMillis1 < calendarNow.getTimeInMillis();
    }

    //Yesterday check, yesterday is equal to tomorrow from the real yesterday perspective
    public static boolean isYesterday(Calendar calendar1, Calendar calendarNow){
        Calendar comparison = Calendar.getInstance();
        comparison.setTimeInMillis(calendarNow.getTimeInMillis());
        comparison.add(Calendar.DAY_OF_MONTH, 1);
        return isSameDay(calendar1, comparison);
    }

    public static int getDays(Calendar start, Calendar stop) {
        Calendar startDate = Calendar.getInstance();
        Calendar stopDate = Calendar.getInstance();
        // set keeps the time of day from getInstance, and both instances are created almost
        // together, so the difference is close to whole days.
        startDate.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        stopDate.set(stop.get(Calendar.YEAR), stop.get(Calendar.MONTH), stop.get(Calendar.DAY_OF_MONTH));
        long stopMilli = stopDate.getTimeInMillis();
        // Rounding absorbs a one-hour daylight saving shift, and the added 1 counts both ends, so
        // the same day gives 1 and the next day gives 2.
        long startMilli = startDate.getTimeInMillis();
        //Get the total number of days
        return (int) (Math.round((stopMilli - startMilli) / (24.0 * 3600.0 * 1000.0)) + 1L);
    }

    /**
     * The number of years in between two years
     */
    public static int getYearDiff(Calendar start, Calendar stop ){
        // Only year fields are subtracted, so dates a day apart across a year change give 1.
        return stop.get(Calendar.YEAR) - start.get(Calendar.YEAR);
    }

    public static String getDateTimeString(long milliSec) {
        // kk gives hours 1 to 24; a new formatter per call avoids sharing SimpleDateFormat, which
        // is not thread-safe.
        DateFormat simple = new SimpleDateFormat("yyyy/MM/dd (EE) kk:mm:ss",
                Locale.ENGLISH);
        return simple.format(milliSec);
    }

    /**
     * @return the present date and time in the time zone (e.g. "GMT") as digits only,
     *         yyyyMMddHHmmss, the form the analytics events take as their value.
     */
    public static String getDateAndTimeGAFormat(String timeZone) {
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(new Date());
    }
}
