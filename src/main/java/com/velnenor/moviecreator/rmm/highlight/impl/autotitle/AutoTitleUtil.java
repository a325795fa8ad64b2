/*
 * Builds two-line auto titles by joining a folder or location title and a date text with a
 * newline, and getTitles splits such a string back at its first newline. The date texts come from
 * string resources. The format overloads load them through getConfigurationResources, which builds
 * a context for the chosen locale on every call, and then fill them with String.format in that
 * same locale. getLocale picks that locale and falls back to English when titles are not localized
 * for the device language.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.autotitle;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.velnenor.moviecreator.rmm.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * To build AutoTitle.
 */
public class AutoTitleUtil {

    /**
     * For passing Title and SubTitle as return value.
     */
    public static class Titles {
        /**
         * First line of the merged title; it holds the whole input when there is no newline, and
         * null when the input is null.
         */
        public String title;
        /**
         * Text after the first newline, which may itself contain more newlines; it is empty when
         * there is no newline and null for null input.
         */
        public String subTitle;
    }

    /**
     * Parse a newline separated string to a Titles object containing main title
     * and possibly a sub title linked together by a newline.
     *
     * @param mergedTitle String containing at least one line of text.
     * @return Titles that has a main title and possibly a sub title as members.
     */
    public static Titles getTitles(String mergedTitle) {
        Titles titles = new Titles();
        titles.title = mergedTitle;
        // Null input gives null for both fields, while a one-line title gets an empty, not null,
        // subtitle.
        titles.subTitle = mergedTitle == null ? null : "";

        if (mergedTitle != null) {
            // Only the first newline splits: "Trip\nMay\n2nd" gives title "Trip" and subtitle
            // "May\n2nd".
            int splitIndex = mergedTitle.indexOf("\n");
            if (splitIndex >= 0) {
                titles.title = mergedTitle.substring(0, splitIndex);
                titles.subTitle = mergedTitle.substring(splitIndex + 1, mergedTitle.length());
            }
        }

        return titles;
    }

    public static Locale getLocale() {
        return getLocale(Locale.getDefault());
    }

    /**
     * Returns the given locale if titles are localized for it, otherwise English.
     */
    public static Locale getLocale(Locale basicLocale) {
        Locale currentLocale;
        // Chinese matches on language alone, so every Chinese country variant is kept, as is any
        // "pa" locale. France and Italy must match language and country exactly: fr_FR is kept,
        // but fr_CA falls back to English.
        if (Locale.CHINA.getLanguage().equals(basicLocale.getLanguage())
                || Locale.FRANCE.equals(basicLocale) || Locale.ITALY.equals(basicLocale)
                || "pa".equals(basicLocale.getLanguage())) {
            currentLocale = basicLocale;
        } else {
            currentLocale = Locale.ENGLISH;
        }

        return currentLocale;
    }

    // for Case1 , One Day , TitleSubTitle

    static String getOneDayTitle(Context context, Locale currentLocale,
            Calendar calendar, String contentsFolderTitle,
            boolean isContentsFolderOnMain) {
        String title;
        // With the flag set, the folder title becomes the main line and the date the subtitle;
        // otherwise the date leads and the folder title follows the newline.
        if (isContentsFolderOnMain) {
            title = contentsFolderTitle + '\n'
                    + format(context, currentLocale, R.string.movie_creator2_strings_auto_title_event1_sub_txt,
                            calendar);
        } else {
            title = format(context, currentLocale, R.string.movie_creator2_strings_auto_title_event1_sub_txt,
                    calendar) + '\n' + contentsFolderTitle;
        }
        return title;
    }

    // for Case9 , DaysOfMonth, TitleSubTitle

    static String getDaysOfMonthTitle(Context context, Locale currentLocale, Calendar startDay, Calendar endDay,
            String contentsFolderTitle, boolean isContentsFolderOnMain) {
        String title;
        if (isContentsFolderOnMain) {
            title = contentsFolderTitle + '\n'
                    + format(context, currentLocale, R.string.movie_creator2_strings_auto_title_event3_txt, startDay,
                            endDay);
        } else {
            title = format(context, currentLocale, R.string.movie_creator2_strings_auto_title_event3_txt, startDay,
                    endDay) + '\n' + contentsFolderTitle;
        }
        return title;
    }

    // for Month , TitleSubTitle

    static String getMonthOfYearTitle(Context context, Locale currentLocale,
            Calendar calendar, String contentFolderTitle, boolean isContentsFolderOnMain) {
        String title;
        if (isContentsFolderOnMain) {
            title = contentFolderTitle
                    + '\n'
                    + format(context, currentLocale, R.string.movie_creator2_strings_auto_title_monthly1_txt,
                    calendar);
        } else {

            title = format(context, currentLocale, R.string.movie_creator2_strings_auto_title_monthly1_txt, calendar)
                    + '\n' + contentFolderTitle;
        }
        return title;
    }

    // for Case4 , ProgressOfDays, TitleSubTitle

    static String getProgressDaysOfMonthTitle(Context context, Locale currentLocale, Calendar calendar,
            String contentFolderTitle, int differenceDays, boolean isContentsFolderOnMain) {
        String title;
        // The day count is turned into text first because this format overload takes it as a
        // String placed before the Calendar.
        if (isContentsFolderOnMain) {
            title = contentFolderTitle
                    + '\n'
                    + format(context, currentLocale, R.string.movie_creator2_strings_auto_title_event9_txt,
                    String.valueOf(differenceDays), calendar);
        } else {
            title = format(context, currentLocale, R.string.movie_creator2_strings_auto_title_event9_txt,
                    String.valueOf(differenceDays), calendar) + '\n' + contentFolderTitle;
        }
        return title;
    }

    static String getYearTitle(Calendar calendar, String contentFolderTitle, boolean isContentsFolderOnMain) {
        String title;
        if (isContentsFolderOnMain) {
            title = contentFolderTitle + '\n' + calendar.get(Calendar.YEAR);
        } else {
            // A String literal is needed after the int year: with a char, year plus '\n' would be
            // added as numbers instead of concatenated.
            title = calendar.get(Calendar.YEAR) + "\n" + contentFolderTitle;
        }
        return title;
    }

    static Resources getConfigurationResources(Context context, Locale currentLocale) {
        // Captured before the change; after the derived context exists, the shared Configuration
        // gets this default locale back rather than whatever it held before.
        Locale savedLocale = Locale.getDefault();
        Configuration conf = context.getResources().getConfiguration();
        // conf belongs to the context's own Resources, and the locale must be set before
        // createConfigurationContext so the derived context resolves strings for currentLocale.
        conf.setLocale(currentLocale);
        Context configurationContext = context.createConfigurationContext(conf);
        conf.setLocale(savedLocale);
        // Only the derived context's resources are returned and the context is not kept, so every
        // format call builds a new one.
        return configurationContext.getResources();
    }

    public static String format(Context context, Locale currentLocale, int formatId,
            Calendar calendar) {
        Resources localResources = getConfigurationResources(context, currentLocale);
        // The Calendar is passed as a plain format argument, so the resource pattern decides which
        // date fields appear, and currentLocale keeps month and weekday names in the same language
        // as that pattern.
        return String.format(currentLocale, localResources.getString(formatId), calendar);
    }

    static String format(Context context, Locale currentLocale, int formatId, Calendar calendar, Calendar arg2) {
        Resources localResources = getConfigurationResources(context, currentLocale);
        // Range variant: the start Calendar is the first format argument and the end the second.
        return String.format(currentLocale, localResources.getString(formatId), calendar, arg2);
    }

    static String format(Context context, Locale currentLocale, int formatId,
            String numberOfLocation, Calendar calendar) {
        Resources localResources = getConfigurationResources(context, currentLocale);
        // The count text is the first format argument and the Calendar the second.
        return String.format(currentLocale, localResources.getString(formatId),
                numberOfLocation,
                calendar);
    }
}
