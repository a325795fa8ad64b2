package com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight;

import android.content.Context;
import android.preference.PreferenceManager;

import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreationStrategyThemeBase;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalMetadataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.NonMetadataContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.digestcreator.DigestContentsPicker;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

import java.util.Calendar;

/**
 * A base class of periodical highlight creators.
 */
abstract class PeriodicalHighlightCreatorBase extends
        HighlightCreator<PhotoData, VideoData, HighlightCluster> {

    /**
     * A day of week of 0 or less means the kick is not moved to a weekday.
     */
    protected static final int KICK_TIME_DAY_OF_WEEK = 0;

    protected static final int KICK_TIME_HOUR_OF_DAY = 0;

    protected static final int KICK_TIME_MINUTE = 0;

    protected static final int KICK_TIME_MILLISECOND = 0;

    private final PeriodicalClusterBase mCluster;

    private LocalMetadataFetcher mMetadataFetcher = new LocalMetadataFetcher();

    private NonMetadataContentsPicker<PhotoData, VideoData> mNonMetadataContentsPicker =
            new NonMetadataContentsPicker<PhotoData, VideoData>();

    protected abstract class CreationStrategyForPeriodic
            extends HighlightCreationStrategyThemeBase<PhotoData, VideoData, HighlightCluster> {
        /**
         * Creates a new DigestContentsPicker object on every call.
         * @return DigestContentsPicker object.
         */
        @Override
        public IHighlightPicker<PhotoData, VideoData> highlightPicker() {
            // A new picker is made on every call, while the non-metadata picker is one shared
            // instance.
            return new DigestContentsPicker();
        }

        /**
         * Returns the non metadata highlight picker.
         */
        @Override
        public IHighlightPicker<PhotoData, VideoData> highlightNonMetadataPicker() {
            return mNonMetadataContentsPicker;
        }

        @Override
        protected String trackingName() {
            return PeriodicalHighlightCreatorBase.this.trackingName();
        }
    }

    /**
     * createPeriodicalClusterBase runs inside this constructor, before subclass field
     * initializers, so overrides must not use subclass fields.
     */
    PeriodicalHighlightCreatorBase() {
        super(false);
        mCluster = createPeriodicalClusterBase();
    }

    /**
     * Create an instance of PeriodicalClusterBase.
     *
     * @return PeriodicalClusterBase object
     */
    protected abstract PeriodicalClusterBase createPeriodicalClusterBase();

    /**
     * {@inheritDoc}
     */
    @Override
    protected long nextKickedTime(Context context) {
        // Example with no highlight ever created and the time 15 March 10:00. The last queried
        // time is stored as 1 March 00:00. The end is 31 March 23:59:59.999, plus 1 ms gives 1
        // April 00:00, and the kick is set to 1 April 18:00. A stored time later than now is reset
        // to the start of the current period.
        final long lastQueriedTime = getLastQueriedTime(context);
        final long currentTime = getCurrentTime().getTimeInMillis();
        final Calendar nextEndTime;

        if (isNeverHighlightCreated(context)) {
            final Calendar from = mCluster.getFrom(currentTime);
            updateLastQueriedTime(context, from.getTimeInMillis());
            nextEndTime = mCluster.getTo(currentTime);
        } else if (currentTime >= lastQueriedTime) {
            nextEndTime = mCluster.getTo(lastQueriedTime);
        } else { // currentTime < lastQueriedTime
            final Calendar from = mCluster.getFrom(currentTime);
            updateLastQueriedTime(context, from.getTimeInMillis());

            nextEndTime = mCluster.getTo(currentTime);
        }

        // The extra millisecond moves from the last instant of the period to the first instant of
        // the next one.
        nextEndTime.add(Calendar.MILLISECOND, 1);
        adjustKickTime(nextEndTime);

        // A kick time already in the past is replaced by now, so the kick fires at once.
        long nextKickTime = currentTime > nextEndTime.getTimeInMillis() ?
                currentTime : nextEndTime.getTimeInMillis();

        Calendar nextKickCalendar = Calendar.getInstance();
        nextKickCalendar.setTimeInMillis(nextKickTime);
        Dog.i(" HLC", DogFood.msg("Set %s trigger at %s", trackingName(), nextKickCalendar.getTime()));

        return nextKickTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected long generateLatestQueriedTime(Context context) {
        // The start of the current period, never earlier than the epoch.
        Calendar cal = mCluster.getFrom(getCurrentTime().getTimeInMillis());
        long time = cal.getTimeInMillis();

        if (time <= 0) {
            time = 0; // Never go before the epoch.
        }

        return time;
    }

    @Override
    protected long getLastQueriedTime(Context context) {
        // With no stored time, this returns the start of the current period without storing it.
        if (isNeverHighlightCreated(context)) {
            final Calendar currentTime = getCurrentTime();
            return mCluster.getFrom(currentTime.getTimeInMillis()).getTimeInMillis();
        } else {
            return super.getLastQueriedTime(context);
        }
    }

    /**
     * Adjust the passed Calendar to trigger time by KICK_TIME_* constants
     * and the kick time getters.
     *
     * @param cal Date object of trigger time to update
     *
     * @see #KICK_TIME_DAY_OF_WEEK
     * @see #KICK_TIME_HOUR_OF_DAY
     * @see #KICK_TIME_MINUTE
     * @see #KICK_TIME_MILLISECOND
     */
    private void adjustKickTime(Calendar cal) {
        int kickTimeDayOfWeek = getKickTimeDayOfWeek();

        // Calendar weekdays run from SUNDAY = 1, so 0 leaves the day unchanged.
        if (kickTimeDayOfWeek > 0) {
            cal.set(Calendar.DAY_OF_WEEK, kickTimeDayOfWeek);
        }

        // SECOND is not set. It stays as computed, which is 0 after the +1 ms step.
        cal.set(Calendar.HOUR_OF_DAY, getKickTimeHourOfDay());
        cal.set(Calendar.MINUTE, KICK_TIME_MINUTE);
        cal.set(Calendar.MILLISECOND, KICK_TIME_MILLISECOND);
    }

    protected boolean isNeverHighlightCreated(Context context) {
        // The -1 default appears only when the key was never stored.
        long lastTime = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(prefKeyForLastQueriedTime(), -1);
        return lastTime == -1;
    }

    /**
     * Return current time.
     *
     * @return current time by Calendar object.
     */
    protected Calendar getCurrentTime() {
        // All scheduling and period lookups read the current time through this method.
        return Calendar.getInstance();
    }

    @Override
    protected ContentsCluster<PhotoData, VideoData, HighlightCluster> contentsCluster() {
        return mCluster;
    }

    @Override
    protected IMetaDataFetcher<PhotoData, VideoData> metadataFetcher() {
        return mMetadataFetcher;
    }

    /**
     * Override this function and return day of week value if you want to change kick time by day of
     * week.
     *
     * It returns zero (default) when day of week is not defined.
     *
     * @return day of week - one of {@link Calendar#DAY_OF_WEEK} or  value <= 0 if kick time by
     *     day of week is not required.
     */
    protected int getKickTimeDayOfWeek() {
        return KICK_TIME_DAY_OF_WEEK;
    }

    /**
     * Override this function if kickTime is different in hours than default for this type of
     * highlight creator to provide a new hour of day.
     *
     * @return hour of day
     * @see #KICK_TIME_HOUR_OF_DAY default value
     */
    protected int getKickTimeHourOfDay() {
        return KICK_TIME_HOUR_OF_DAY;
    }
}
