/*
 * Configures the shared periodical highlight flow for weekly highlights. It supplies the
 * WeeklyContentsCluster that defines each Monday-to-Sunday window, the service intent that starts
 * creation, the preference key holding the last query time, and a kick time of Tuesday 18:00. A
 * strategy object installed in the constructor provides random weekly titles and the WEEKLY theme
 * flavor. Before creation it can show a storage permission notification and keep the no-permission
 * badge in step with the current permission. It skips a run when the Monday after the queried week
 * falls on the same day of year as a stored Monday event-highlight time.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight;

import android.content.Context;
import android.content.Intent;

import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCreatorServiceImpl;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.AutoTitleUtil;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.WeeklyAutoTitle;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationClusterBase;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.util.BadgeManager;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.moviecreator.rmm.util.RandomUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * Highlight Creator: for Weekly Highlight.
 */
public class WeeklyHighlightCreator extends PeriodicalHighlightCreatorBase {

    /** kick する時刻（時）. */
    private static final int KICK_TIME_HOUR_OF_DAY = 18;

    /** Preference Key. 前回クラスタリングを実施した時刻 */
    private static final String PREF_KEY_LAST_QUERY_TIME =
            "pref_key_weekly_cluster_last_query_time";

    public WeeklyHighlightCreator() {
        // Instance field initializers run before the constructor body, so mStrategy is already
        // assigned here even though it is declared further down.
        setHighlightCreationStrategy(mStrategy);
    }

    @Override
    protected PeriodicalClusterBase createPeriodicalClusterBase() {
        return new WeeklyContentsCluster();
    }

    @Override
    protected Intent kickerIntent(Context context) {
        Intent intent = new Intent(context, HighlightCreatorServiceImpl.class);
        // The yearly creator targets the same service with a different action, and this action is
        // what tells the two requests apart.
        intent.setAction("com.velnenor.moviecreator.highlightcreator.CREATE_WEEKLY_HIGHLIGHT");
        return intent;
    }

    @Override
    protected String trackingName() {
        return "Weekly";
    }

    @Override
    protected String prefKeyForLastQueriedTime() {
        return PREF_KEY_LAST_QUERY_TIME;
    }

    @Override
    protected void showPermissionNotificationIfNeeded(final Context context) {
        //通知が出ていなければ出す。通知が出ていても権限がなければバッチだけ付ける
        if (!PreferenceDataUtil.isNotificationShownByWeeklyEvent(context)) {
            // The shown flag is set only when the checker reports that it displayed a
            // notification, so a later call tries again if none was shown.
            if (PermissionChecker.showPermissionNotificationIfNeeded(context)) {
                PreferenceDataUtil.setNotificationShownByWeeklyEvent(context, true);
            }
        }
        //バッジを設定/削除する
        if (!PermissionChecker.isReadExternalStoragePermissionGranted(context)) {
            // The badge is recomputed from the current permission on every call, whether or not
            // the notification was shown before.
            BadgeManager.getInstance(context).setBadge(BadgeManager.Badge.NO_PERMISSION, 1);
        } else {
            BadgeManager.getInstance(context).removeBadge(BadgeManager.Badge.NO_PERMISSION);
        }
    }

    @Override
    protected boolean shouldSkipHighlightCreation(Context context, long lastQueriedTime) {
        //前回クエリ時刻が未設定の場合は「除外しない」と返す
        if (lastQueriedTime <= -1L) {
            // A value of -1 or below means there is no earlier query time, so creation goes ahead.
            return false;
        }
        //Monday向けのイベントハイライト作成時刻を取得する
        long mondayAlarmTime = PreferenceDataUtil.getEventHighlightMondayCreationTime(context);
        //DefaultValueが取得された場合 = そのような要求はない
        if (mondayAlarmTime <= 0) {
            // Zero or a negative value means no Monday event highlight is scheduled, so nothing
            // can clash.
            return false;
        }
        //クラスタ終端の翌日（次の月曜日）とイベントハイライト作成日が同じ日であればスキップする
        Calendar mondayAlarmTimeCal = Calendar.getInstance();
        mondayAlarmTimeCal.setTimeInMillis(mondayAlarmTime);
        // getTo is protected in the cluster class, but it can be called here because both classes
        // are in the same package.
        WeeklyContentsCluster cluster = (WeeklyContentsCluster) contentsCluster();
        Calendar nextDayCal = Calendar.getInstance();
        // Example: a last query on a Wednesday gives a window end of Sunday 23:59:59.999. One day
        // later is the next Monday, and if the stored alarm falls on that day of year the run is
        // skipped. Only the day of year is compared, not the year.
        nextDayCal.setTimeInMillis(cluster.getTo(lastQueriedTime).getTimeInMillis());
        nextDayCal.add(Calendar.DAY_OF_YEAR, 1);
        boolean ignore = (mondayAlarmTimeCal.get(Calendar.DAY_OF_YEAR)
                == nextDayCal.get(Calendar.DAY_OF_YEAR));
        Dog.d(" HLC",
                DogFood.arg("lastQueriedTime=", new Date(lastQueriedTime))
                        .res(ignore)
                        .msg("event=%d day of year", mondayAlarmTimeCal.get(Calendar.DAY_OF_YEAR))
                        .msg("nextMonday=%d day of year", nextDayCal.get(Calendar.DAY_OF_YEAR)));
        return ignore;
    }

    @Override
    protected int getKickTimeDayOfWeek() {
        // Together with getKickTimeHourOfDay, this schedules the kick for Tuesday at 18:00.
        return Calendar.TUESDAY;
    }

    @Override
    protected int getKickTimeHourOfDay() {
        return KICK_TIME_HOUR_OF_DAY;
    }

    private PeriodicalHighlightCreatorBase.CreationStrategyForPeriodic mStrategy = new PeriodicalHighlightCreatorBase.CreationStrategyForPeriodic() {

        @Override
        protected String createHighlightTitle(Context context, long from, long to,
                Set<LocationClusterBase> locations) {
            Calendar from_cal = Calendar.getInstance();
            from_cal.setTimeInMillis(from);
            Calendar to_cal = Calendar.getInstance();
            to_cal.setTimeInMillis(to);
            // Picks a random index below the number of titles available for this date range, then
            // builds that title for the default locale.
            int id = RandomUtil.getRandomInt(WeeklyAutoTitle.getTitlesSize(context, from_cal,
                    to_cal));
            return WeeklyAutoTitle.buildTitle(context,
                    AutoTitleUtil.getLocale(Locale.getDefault()), from_cal, to_cal, id);
        }

        @Override
        protected HighlightThemeSelector.Flavor flavor() {
            return HighlightThemeSelector.Flavor.WEEKLY;
        }
    };
}
