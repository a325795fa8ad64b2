/*
 * Schedules and runs monthly highlight creation. It plugs a strategy with random monthly titles
 * and the monthly flavor into the base creator, and supplies MonthlyContentsCluster so the base
 * computes month ranges. It sets an 18:00 kick hour, a service intent and its own preference key.
 * postCreate falls back to a random highlight when nothing was created.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight;

import android.content.Context;
import android.content.Intent;

import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCreatorServiceImpl;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.AutoTitleUtil;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.MonthlyAutoTitle;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationClusterBase;
import com.velnenor.moviecreator.rmm.highlight.impl.random.RandomHighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.util.BadgeManager;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.moviecreator.rmm.util.RandomUtil;

import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

/**
 * Creating kicker at {@link #KICK_TIME_HOUR_OF_DAY} of the first day of the next month.
 * It will create highlight movie with MONTHLY theme, and a random highlight
 * if no monthly highlight was created.
 */
public class MonthlyHighlightCreator extends PeriodicalHighlightCreatorBase {
    private static final String PREF_KEY_LAST_QUERY_TIME =
            "pref_key_monthly_cluster_last_query_time";

    /**
     * The base sets this hour on the instant after the month ends, so a March cluster kicks at
     * 18:00 on 1 April.
     */
    private static final int KICK_TIME_HOUR_OF_DAY = 18;

    /**
     * Field initializers run before the constructor body, so this is non-null when
     * setHighlightCreationStrategy receives it.
     */
    private CreationStrategyForPeriodic mStrategy = new CreationStrategyForPeriodic() {

        /**
         * Builds a randomly chosen monthly title for the month starting at "from".
         */
        @Override
        protected String createHighlightTitle(
                Context context, long from, long to, Set<LocationClusterBase> locations) {
            // Picks one of the monthly title templates at random; the location clusters are not
            // used.
            final int random = RandomUtil.getRandomInt(MonthlyAutoTitle.getTitlesSize(context));
            Calendar target = Calendar.getInstance();
            target.setTimeInMillis(from);
            // The title is built for the month that contains from.
            return MonthlyAutoTitle.buildTitle(context,
                    AutoTitleUtil.getLocale(Locale.getDefault()), target, random);
        }

        @Override
        protected HighlightThemeSelector.Flavor flavor() {
            return HighlightThemeSelector.Flavor.MONTHLY;
        }
    };

    public MonthlyHighlightCreator() {
        super();
        setHighlightCreationStrategy(mStrategy);
    }

    /**
     * If no project was created, creates a random highlight instead.
     */
    @Override
    public Set<WritableProject> postCreate(Context context, Set<WritableProject> projects) {
        // Without read permission the given projects are returned as-is, even when empty, and no
        // random highlight is tried.
        if (!PermissionChecker.isReadExternalStoragePermissionGranted(context)) {
            Dog.i(" HLC", DogFood.msg("Skip this random highlight creation due to "
                    + "the read storage permission has not been granted."));
            return projects;
        }

        // An empty result is replaced by whatever RandomHighlightCreator.create returns.
        if (projects.size() == 0) {
            return new RandomHighlightCreator().create(context);
        } else {
            return projects;
        }
    }

    @Override
    protected PeriodicalClusterBase createPeriodicalClusterBase() {
        // The base constructor calls this before this class's fields are initialized, so it must
        // not depend on instance fields.
        return new MonthlyContentsCluster();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Intent kickerIntent(Context context) {
        // The scheduled kick is delivered to HighlightCreatorServiceImpl with this action.
        final Intent intent = new Intent(context, HighlightCreatorServiceImpl.class);
        intent.setAction("com.velnenor.moviecreator.highlightcreator.CREATE_MONTHY_HIGHLIGHT");
        return intent;
    }

    @Override
    protected void showPermissionNotificationIfNeeded(Context context) {
        PermissionChecker.showPermissionNotificationIfNeeded(context);

        // The no-permission badge is set to 1 when read permission is missing and removed once it
        // is granted.
        if (!PermissionChecker.isReadExternalStoragePermissionGranted(context)) {
            BadgeManager.getInstance(context).setBadge(BadgeManager.Badge.NO_PERMISSION, 1);
        } else {
            BadgeManager.getInstance(context).removeBadge(BadgeManager.Badge.NO_PERMISSION);
        }
    }

    @Override
    protected long nextKickedTime(Context context) {
        // The random creator's stored query time is corrected first, then the monthly schedule is
        // computed by the base class.
        new RandomHighlightCreator().correctLastQueriedTime(context);
        return super.nextKickedTime(context);
    }

    @Override
    protected int getKickTimeHourOfDay() {
        return KICK_TIME_HOUR_OF_DAY;
    }

    @Override
    protected String prefKeyForLastQueriedTime() {
        return PREF_KEY_LAST_QUERY_TIME;
    }

    @Override
    protected String trackingName() {
        // This name is used in schedule logs and returned by the strategy's trackingName.
        return "Monthly";
    }
}
