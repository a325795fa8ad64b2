/*
 * Picks the title, text and tracking label for a highlight-movie notification from the movie's
 * flavor and time span. buildTitle is the only public entry point: it falls back to the fixed
 * first default when no flavor is given, and to a random default when an EVENT span crosses a day
 * boundary. Otherwise getNotificationTitle gathers the NotificationTitle entries that match the
 * flavor and pass a "yesterday / last period" test against the current clock, then picks one at
 * random. All output strings come from Android string resources through the Context, some
 * formatted with the start time or the duration. Because of the shuffles and the clock check,
 * repeated calls with the same input can return different titles.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.autotitle;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.util.DateAndTimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Creates a notification title automatically.
 */
public class NotificationAutoTitle {

    /**
     * Top-level function to build title.
     * @param context Context used to resolve strings.
     * @param elements Notification elements.
     * @return BuiltTitle Notification title.
     */
    public static BuiltTitle buildTitle(final Context context, Elements elements) {
        // Null elements or a null flavor give no basis for choosing, so the first default
        // candidate is used every time instead of a random one. getLabelName copes with null
        // elements here and returns the bare suffix "DEFAULT_1".
        if (elements == null || elements.flavor == null) {
            // Index 0 of the table is fixed, so this branch is deterministic, unlike
            // getDefaultNotificationMessage, which shuffles.
            Object[] candidate = Arrays.asList(sDefaultTitleCandidates).get(0);
            return new BuiltTitle(
                    context.getString((int) candidate[0]),
                    context.getString((int) candidate[1]),
                    getLabelName(elements, (String) candidate[2]));
        }
        // An EVENT whose start and end fall on different calendar days skips the flavor-specific
        // titles and takes a random default. Those titles only describe a single day, a yesterday,
        // or a duration. Other flavors go straight to the filtered table.
        if (Objects.equals(elements.flavor, HighlightThemeSelector.Flavor.EVENT)) {
            // Both calendars use the device's default time zone, so whether two instants count as
            // the same day depends on that zone.
            Calendar fromCal = Calendar.getInstance();
            fromCal.setTimeInMillis(elements.fromMs);
            Calendar toCal = Calendar.getInstance();
            toCal.setTimeInMillis(elements.toMs);
            if (!DateAndTimeUtil.isSameDay(fromCal, toCal)) {
                return getDefaultNotificationMessage(context, elements);
            }
        }
        // Reached for non-EVENT flavors and for single-day events.
        return getNotificationTitle(context, elements);
    }

    /**
     * Default title candidates: title resource, text resource and label.
     */
    @VisibleForTesting
    static final Object[][] sDefaultTitleCandidates = {
            {R.string.movie_creator2_strings_notification_title_txt,
                    R.string.movie_creator2_strings_notification_desc_txt, "DEFAULT_1"},
            {R.string.mc_notification_title_4,
                    R.string.mc_notification_subtitle_2, "DEFAULT_2"},
            {R.string.mc_notification_title_7,
                    R.string.mc_notification_subtitle_1, "DEFAULT_3"}
    };

    /**
     * Table of flavor-specific title/text builders; the constant's name doubles as the tracking
     * label. Each entry carries a flavor, a disable switch, and whether it only applies when the
     * period was yesterday or the previous week, month or year. getNotificationTitle filters on
     * those three values and calls the builder of one surviving entry at random. In the entries
     * shown, mDisable is false throughout, so every entry is eligible whenever its flavor and
     * period test match.
     */
    @VisibleForTesting
    enum NotificationTitle {
        /**
         * Entries flagged false in the third argument need no recency and can be picked for any
         * single-day event. Those flagged true are only picked when the event start was yesterday.
         * This one formats the title with the start time passed twice; the resource's format
         * specifiers decide how it is shown.
         */
        EVENT_1(false, HighlightThemeSelector.Flavor.EVENT, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_title_1_day), dateMs, dateMs);
                String article = context.getString(R.string.mc_notification_subtitle_1);
                return new String[]{ titleMsg, article };
            }
        }),
        /**
         * Yesterday variant paired with EVENT_1: same text resource, fixed title with no
         * formatting.
         */
        EVENT_2(false, HighlightThemeSelector.Flavor.EVENT,true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_1_yesterday);
                String article = context.getString(R.string.mc_notification_subtitle_1);
                return new String[]{ titleMsg, article };
            }
        }),
        EVENT_3(false, HighlightThemeSelector.Flavor.EVENT, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_title_2_a_day), dateMs, dateMs);
                String article = context.getString(R.string.mc_notification_subtitle_2);
                return new String[]{ titleMsg, article };
            }
        }),
        EVENT_4(false, HighlightThemeSelector.Flavor.EVENT, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_2_yesterday);
                String article = context.getString(R.string.mc_notification_subtitle_2);
                return new String[]{ titleMsg, article };
            }
        }),
        EVENT_5(false, HighlightThemeSelector.Flavor.EVENT, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_title_3_a_day), dateMs, dateMs);
                String article = context.getString(R.string.mc_notification_subtitle_3);
                return new String[]{ titleMsg, article };
            }
        }),
        EVENT_6(false, HighlightThemeSelector.Flavor.EVENT, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_3_yesterday);
                String article = context.getString(R.string.mc_notification_subtitle_3);
                return new String[]{ titleMsg, article };
            }
        }),
        /**
         * Here the start time goes into the text rather than the title, and the title is a plain
         * resource string shared with EVENT_8, WEEKLY_7, WEEKLY_8, MONTHLY_9 and MONTHLY_10.
         */
        EVENT_7(false, HighlightThemeSelector.Flavor.EVENT, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = context.getString(R.string.mc_notification_title_5);
                String article = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_subtitle_5_a_day), dateMs, dateMs);
                return new String[]{ titleMsg, article };
            }
        }),
        EVENT_8(false, HighlightThemeSelector.Flavor.EVENT, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_5);
                String article = context.getString(R.string.mc_notification_subtitle_5_yesterday);
                return new String[]{ titleMsg,article };
            }
        }),
        EVENT_9(false, HighlightThemeSelector.Flavor.EVENT, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_title_6_a_day), dateMs, dateMs);
                String article = context.getString(R.string.mc_notification_subtitle_6);
                return new String[]{ titleMsg, article };
            }
        }),
        EVENT_10(false, HighlightThemeSelector.Flavor.EVENT, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_6_yesterday);
                String article = context.getString(R.string.mc_notification_subtitle_6);
                return new String[]{ titleMsg, article };
            }
        }),
        /**
         * Formats the text with three arguments in this order: the duration in whole seconds, then
         * the start time twice. The resource's format string must consume them in this order, or
         * String.format throws or shows the wrong values.
         */
        EVENT_11(false, HighlightThemeSelector.Flavor.EVENT, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = context.getString(R.string.mc_notification_title_7);
                String article = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_subtitle_7_a_day), elements.getDurationSec(), dateMs, dateMs);
                return new String[]{ titleMsg, article };
            }
        }),
        /**
         * Yesterday variant that formats only the duration in seconds into the text, with no date.
         */
        EVENT_12(false, HighlightThemeSelector.Flavor.EVENT, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_7);
                String article = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_subtitle_7_yesterday), elements.getDurationSec());
                return new String[]{ titleMsg, article };
            }
        }),
        /**
         * WEEKLY entries use no Elements values at all. Of the eight, only WEEKLY_1, WEEKLY_5 and
         * WEEKLY_7 are eligible when the start does not fall in the previous week.
         */
        WEEKLY_1(false, HighlightThemeSelector.Flavor.WEEKLY, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_1_a_week);
                String article = context.getString(R.string.mc_notification_subtitle_1);
                return new String[]{ titleMsg, article };
            }
        }),
        WEEKLY_2(false, HighlightThemeSelector.Flavor.WEEKLY, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_1_last_week);
                String article = context.getString(R.string.mc_notification_subtitle_1);
                return new String[]{ titleMsg, article };
            }
        }),
        WEEKLY_3(false, HighlightThemeSelector.Flavor.WEEKLY, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_2_last_week);
                String article = context.getString(R.string.mc_notification_subtitle_2);
                return new String[]{ titleMsg, article };
            }
        }),
        WEEKLY_4(false, HighlightThemeSelector.Flavor.WEEKLY, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_3_last_week);
                String article = context.getString(R.string.mc_notification_subtitle_3);
                return new String[]{ titleMsg, article };
            }
        }),
        WEEKLY_5(false, HighlightThemeSelector.Flavor.WEEKLY, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_4);
                String article = context.getString(R.string.mc_notification_subtitle_4_a_week);
                return new String[]{ titleMsg, article };
            }
        }),
        WEEKLY_6(false, HighlightThemeSelector.Flavor.WEEKLY, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_4);
                String article = context.getString(R.string.mc_notification_subtitle_4_last_week);
                return new String[]{ titleMsg, article };
            }
        }),
        WEEKLY_7(false, HighlightThemeSelector.Flavor.WEEKLY, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_5);
                String article = context.getString(R.string.mc_notification_subtitle_5_a_week);
                return new String[]{ titleMsg, article };
            }
        }),
        WEEKLY_8(false, HighlightThemeSelector.Flavor.WEEKLY, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_5);
                String article = context.getString(R.string.mc_notification_subtitle_5_last_week);
                return new String[]{ titleMsg, article };
            }
        }),
        /**
         * MONTHLY and YEARLY builders that format a date pass the start time once, unlike the
         * EVENT builders, which pass it twice.
         */
        MONTHLY_1(false, HighlightThemeSelector.Flavor.MONTHLY, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_title_1_a_month), dateMs);
                String article = context.getString(R.string.mc_notification_subtitle_1);
                return new String[]{ titleMsg, article };
            }
        }),
        MONTHLY_2(false, HighlightThemeSelector.Flavor.MONTHLY, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_1_last_month);
                String article = context.getString(R.string.mc_notification_subtitle_1);
                return new String[]{ titleMsg, article };
            }
        }),
        /**
         * The odd-numbered MONTHLY entries are always eligible; the even-numbered ones require the
         * start to fall in the previous month.
         */
        MONTHLY_3(false, HighlightThemeSelector.Flavor.MONTHLY, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_title_2_a_month), dateMs);
                String article = context.getString(R.string.mc_notification_subtitle_2);
                return new String[]{ titleMsg, article };
            }
        }),
        MONTHLY_4(false, HighlightThemeSelector.Flavor.MONTHLY, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_2_last_month);
                String article = context.getString(R.string.mc_notification_subtitle_2);
                return new String[]{ titleMsg, article };
            }
        }),
        MONTHLY_5(false, HighlightThemeSelector.Flavor.MONTHLY, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_title_3_a_month), dateMs);
                String article = context.getString(R.string.mc_notification_subtitle_3);
                return new String[]{ titleMsg, article };
            }
        }),
        MONTHLY_6(false, HighlightThemeSelector.Flavor.MONTHLY, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_3_last_month);
                String article = context.getString(R.string.mc_notification_subtitle_3);
                return new String[]{ titleMsg, article };
            }
        }),
        MONTHLY_7(false, HighlightThemeSelector.Flavor.MONTHLY, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = context.getString(R.string.mc_notification_title_4);
                String article = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_subtitle_4_a_month), dateMs);
                return new String[]{ titleMsg, article };
            }
        }),
        MONTHLY_8(false, HighlightThemeSelector.Flavor.MONTHLY, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_4);
                String article = context.getString(R.string.mc_notification_subtitle_4_last_month);
                return new String[]{ titleMsg, article };
            }
        }),
        MONTHLY_9(false, HighlightThemeSelector.Flavor.MONTHLY, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = context.getString(R.string.mc_notification_title_5);
                String article = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_subtitle_5_a_month), dateMs);
                return new String[]{ titleMsg, article };
            }
        }),
        MONTHLY_10(false, HighlightThemeSelector.Flavor.MONTHLY, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_5);
                String article = context.getString(R.string.mc_notification_subtitle_5_last_month);
                return new String[]{ titleMsg, article };
            }
        }),
        /**
         * YEARLY entries are not paired like the others. YEARLY_1, 2, 3, 7 and 8 are always
         * eligible, and YEARLY_4, 5, 6, 9 and 10 need the start in the previous year.
         */
        YEARLY_1(false, HighlightThemeSelector.Flavor.YEARLY, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_title_1_a_year), dateMs);
                String article = context.getString(R.string.mc_notification_subtitle_1);
                return new String[]{ titleMsg, article };
            }
        }),
        YEARLY_2(false, HighlightThemeSelector.Flavor.YEARLY, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_title_2_a_year), dateMs);
                String article = context.getString(R.string.mc_notification_subtitle_2);
                return new String[]{ titleMsg, article };
            }
        }),
        YEARLY_3(false, HighlightThemeSelector.Flavor.YEARLY, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_title_3_a_year), dateMs);
                String article = context.getString(R.string.mc_notification_subtitle_3);
                return new String[]{ titleMsg, article };
            }
        }),
        YEARLY_4(false, HighlightThemeSelector.Flavor.YEARLY, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_1_last_year);
                String article = context.getString(R.string.mc_notification_subtitle_1);
                return new String[]{ titleMsg, article };
            }
        }),
        YEARLY_5(false, HighlightThemeSelector.Flavor.YEARLY, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_2_last_year);
                String article = context.getString(R.string.mc_notification_subtitle_2);
                return new String[]{ titleMsg, article };
            }
        }),
        YEARLY_6(false, HighlightThemeSelector.Flavor.YEARLY, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_3_last_year);
                String article = context.getString(R.string.mc_notification_subtitle_3);
                return new String[]{ titleMsg, article };
            }
        }),
        /**
         * The title is a plain resource string and the start time is formatted into the text.
         */
        YEARLY_7(false, HighlightThemeSelector.Flavor.YEARLY, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = context.getString(R.string.mc_notification_title_4_year);
                String article = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_subtitle_4_a_year), dateMs);
                return new String[]{ titleMsg, article };
            }
        }),
        YEARLY_8(false, HighlightThemeSelector.Flavor.YEARLY, false, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                long dateMs = elements.fromMs;
                String titleMsg = context.getString(R.string.mc_notification_title_5_year);
                String article = String.format(Locale.getDefault(), context.getString(R.string.mc_notification_subtitle_5_a_year), dateMs);
                return new String[]{ titleMsg, article };
            }
        }),
        YEARLY_9(false, HighlightThemeSelector.Flavor.YEARLY, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_4_year);
                String article = context.getString(R.string.mc_notification_subtitle_4_last_year);
                return new String[]{ titleMsg, article };
            }
        }),
        YEARLY_10(false, HighlightThemeSelector.Flavor.YEARLY, true, new NotificationTitle.builderInterface() {
            public String[] build(Context context, Elements elements) {
                String titleMsg = context.getString(R.string.mc_notification_title_5_year);
                String article = context.getString(R.string.mc_notification_subtitle_5_last_year);
                return new String[]{ titleMsg, article };
            }
        });

        /**
         * Returns a two-element array: index 0 is the notification title and index 1 is its text.
         * getNotificationTitle reads exactly those two indices, so a builder that returns fewer
         * elements would throw there.
         */
        public interface builderInterface {
            String[] build(Context context, Elements elements);
        }

        /**
         * When true, getNotificationTitle never selects the entry.
         */
        final boolean mDisable;
        final HighlightThemeSelector.Flavor mFlavor;
        /**
         * When true, the entry is only eligible if isYesterdayLastWeekLastMonth returns true for
         * the input. When false, recency does not matter.
         */
        final boolean mIncludeYesterdayOrLast;
        final builderInterface mBuilder;

        NotificationTitle(boolean disable, HighlightThemeSelector.Flavor flavor,
                          boolean includeYesterdayOrLast, builderInterface builder) {
            mDisable = disable;
            mFlavor = flavor;
            mIncludeYesterdayOrLast = includeYesterdayOrLast;
            mBuilder = builder;
        }

        public boolean isDisable() {
            return mDisable;
        }

        public HighlightThemeSelector.Flavor getFlavor() {
            return mFlavor;
        }

        public boolean includeYesterdayOrLast() {
            return mIncludeYesterdayOrLast;
        }

        public builderInterface getBuilder() {
            return mBuilder;
        }
    }

    /**
     * Immutable input for title building, with no validation of the values. fromMs drives every
     * date in the output and the recency check. toMs is read only for the EVENT same-day check,
     * and durationMs only by EVENT_11 and EVENT_12.
     */
    public static class Elements {

        /**
         * May be null; buildTitle then returns the first default candidate.
         */
        final HighlightThemeSelector.Flavor flavor;

        final long fromMs;

        final long toMs;

        final long durationMs;

        public Elements(HighlightThemeSelector.Flavor flavor, long fromMs, long toMs, long durationMs) {
            this.flavor = flavor;
            this.fromMs = fromMs;
            this.toMs = toMs;
            this.durationMs = durationMs;
        }

        public HighlightThemeSelector.Flavor getFlavor() {
            return flavor;
        }

        public long getFromMs() {
            return fromMs;
        }

        public long getToMs() {
            return toMs;
        }

        /**
         * Integer division truncates toward zero, e.g. 90500 ms gives 90.
         */
        public long getDurationSec() {
            return durationMs / 1000;
        }
    }

    /**
     * Result of buildTitle. Only this class constructs it, because the constructor is
     * package-private.
     */
    public static class BuiltTitle {

        final String contentTitle;

        final String contentText;

        /**
         * Either a NotificationTitle constant name such as "WEEKLY_3", or a default label such as
         * "EVENT_DEFAULT_2" or "DEFAULT_1" built by getLabelName.
         */
        final String labelForGA;

        BuiltTitle(String contentTitle, String contentText, String labelForGA) {
            this.contentTitle = contentTitle;
            this.contentText = contentText;
            this.labelForGA = labelForGA;
        }

        public String getContentTitle() {
            return contentTitle;
        }

        public String getContentText() {
            return contentText;
        }

        public String getLabelForGA() {
            return labelForGA;
        }
    }

    /**
     * Picks one of the three default candidates uniformly at random and resolves its two string
     * resources. The label is prefixed with the flavor when one is present.
     */
    private static BuiltTitle getDefaultNotificationMessage(Context context, Elements elements) {
        // Shuffle a copy so the shared candidate table keeps its order.
        List<Object[]> candidatesList = new ArrayList<>(Arrays.asList(sDefaultTitleCandidates));
        // After the shuffle, taking index 0 gives each candidate an equal chance.
        Collections.shuffle(candidatesList);
        Object[] candidate = candidatesList.get(0);
        return new BuiltTitle(
                context.getString((int) candidate[0]),
                context.getString((int) candidate[1]),
                getLabelName(elements, (String) candidate[2]));
    }

    /**
     * Collects every enabled entry whose flavor equals the input flavor and whose recency
     * requirement is met, then picks one at random. Example: a WEEKLY input starting in the
     * previous week keeps all eight WEEKLY entries; one starting two weeks ago keeps only
     * WEEKLY_1, WEEKLY_5 and WEEKLY_7.
     */
    private static BuiltTitle getNotificationTitle(Context context, Elements elements) {
        List<NotificationTitle> list = new ArrayList<>();
        // Computed once, before the loop, so the current time is read a single time for the whole
        // filter.
        boolean titleMsg = isYesterdayLastWeekLastMonth(elements);
        for (NotificationTitle title : NotificationTitle.values()) {
            // The third clause skips an entry exactly when it needs recency and the input is not
            // recent. Entries that do not need recency always pass this clause.
            if (title.isDisable() || !Objects.equals(elements.flavor, title.getFlavor()) ||
                    !(titleMsg || !title.includeYesterdayOrLast())) {
                continue;
            }
            list.add(title);
        }
        // The list is empty only when no entry carries the input flavor, or all matching entries
        // are disabled. The random default keeps a title available in that case.
        if (list.size() == 0) {
            return getDefaultNotificationMessage(context, elements);
        }
        // Shuffling and taking the first element is a uniform random pick among the eligible
        // entries.
        Collections.shuffle(list);
        NotificationTitle title = list.get(0);
        // The builder is invoked once per array element; index 0 becomes the title and index 1 the
        // text. The label is the bare constant name, which already starts with the flavor, so no
        // prefix is added.
        return new BuiltTitle(title.getBuilder().build(context, elements)[0],
                title.getBuilder().build(context, elements)[1],
                title.name());
    }

    /**
     * Joins the flavor name and the suffix with an underscore, e.g. MONTHLY with "DEFAULT_3" gives
     * "MONTHLY_DEFAULT_3". Null elements or a null flavor return the suffix unchanged.
     */
    private static String getLabelName(Elements elements, String labelSuffix) {
        String prefix = null;
        if (elements != null && elements.flavor != null) {
            prefix = elements.flavor.name();
        }
        if (prefix != null) {
            return prefix + "_" + labelSuffix;
        }
        return labelSuffix;
    }

    /**
     * Tests the start time against the current moment using the DateAndTimeUtil helper that
     * matches the flavor: yesterday for EVENT, last week for WEEKLY, last month for MONTHLY, last
     * year for YEARLY. Any other flavor returns false, so only entries that do not need recency
     * can qualify for it. The result depends on the device clock and default time zone at call
     * time.
     */
    private static boolean isYesterdayLastWeekLastMonth(Elements elements) {
        Calendar fromCal;
        Calendar currentCal = Calendar.getInstance();
        // The calendar is set explicitly to the current wall-clock time. Everything in this method
        // is relative to this moment, so the same input can give different results on different
        // days.
        currentCal.setTimeInMillis(System.currentTimeMillis());
        fromCal = Calendar.getInstance();
        fromCal.setTimeInMillis(elements.fromMs);
        if (Objects.equals(elements.flavor, HighlightThemeSelector.Flavor.EVENT)) {
            return DateAndTimeUtil.isYesterday(currentCal, fromCal);
        } else if (Objects.equals(elements.flavor, HighlightThemeSelector.Flavor.WEEKLY)) {
            return DateAndTimeUtil.isLastWeek(currentCal, fromCal);
        } else if (Objects.equals(elements.flavor, HighlightThemeSelector.Flavor.MONTHLY)) {
            return DateAndTimeUtil.isLastMonth(currentCal, fromCal);
        } else if (Objects.equals(elements.flavor, HighlightThemeSelector.Flavor.YEARLY)) {
            return DateAndTimeUtil.isLastYear(currentCal, fromCal);
        }
        return false;
    }
}
