/*
 * Base for highlight creators that run once per fixed period, where a subclass supplies the period
 * cluster. nextKickedTime reads the stored last query time and steps to just past the end of the
 * cluster holding it, or holding now. It then pins that moment to the configured weekday and hour.
 * The last query time is a long in default shared preferences under prefKeyForLastQueriedTime, and
 * -1 or no entry means no highlight was ever made. The inner strategy class hands the highlight
 * pipeline this creator's cluster, pickers and local metadata fetcher.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.velnenor.moviecreator.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * ハイライト生成の起動に関する処理基底クラス.
 */
abstract class PeriodicalHighlightCraetorBase
    extends HighlightCreator<PhotoData, VideoData, HighlightCluster> {

    /**
     * These are default parts of the run time. A subclass changes the schedule by overriding
     * getKickTimeHourOfDay or getKickTimeDayOfWeek.
     */
    protected static final int KICK_TIME_MILLISECOND = 0;
    protected static final int KICK_TIME_MINUTE = 0;
    protected static final int KICK_TIME_HOUR_OF_DAY = 0;
    /**
     * A day of week of 0 or less makes adjustKickTime leave the weekday unchanged, so with these
     * defaults a run lands at midnight on whatever day the cluster end gives.
     */
    protected static final int KICK_TIME_DAY_OF_WEEK = 0;

    private LocalMetadataFetcher mMetadataFetcher = new LocalMetadataFetcher();
    private NonMetadataContentsPicker<PhotoData, VideoData> mNonMetadataContentsPicker
        = new NonMetadataContentsPicker<PhotoData, VideoData>();
    /**
     * The abstract factory is called while the base is being constructed, so its override must not
     * rely on the subclass's own fields, which are not yet assigned.
     */
    private final PeriodicalClusterBase mCluster = createPeriodicalClusterBase();


    /**
     * コンストラクタ.
     */
    PeriodicalHighlightCraetorBase() {
        super(false);
    }


    protected abstract PeriodicalClusterBase createPeriodicalClusterBase();

    protected int getKickTimeHourOfDay() {
        return KICK_TIME_HOUR_OF_DAY;
    }

    protected int getKickTimeDayOfWeek() {
        return KICK_TIME_DAY_OF_WEEK;
    }

    @Override
    protected long nextKickedTime(Context context) {
        // 最終実行時を取得
        long lastTime = getLastQueriedTime(context);

        // 現在時刻を取得
        long currentTime = getCurrentTime().getTimeInMillis();

        Calendar nextKickTimeCal;
        // On the first run the stored time becomes the start of the cluster holding now, and the
        // run is planned for the end of that same cluster.
        if (isNeverHighlightCreated(context)) {
            // 一度も実行されていない場合
            lastTime = mCluster.getFrom(currentTime).getTimeInMillis();
            updateLastQueriedTime(context, lastTime);
            nextKickTimeCal = mCluster.getTo(currentTime);

        } else if (currentTime >= lastTime) {
            // 現在時刻が最終実行時を過ぎている場合
            nextKickTimeCal = mCluster.getTo(lastTime);

        } else {
            // 現在時刻が最終実行時よりも前の場合
            nextKickTimeCal = mCluster.getTo(currentTime);

            // 最終実行時を現在時刻から求めたクラスタの開始時間に更新する
            Calendar newLastTime = mCluster.getFrom(currentTime);
            // A stored time later than now is reset to the start of the cluster holding now, so
            // the next call takes the ordinary branch.
            updateLastQueriedTime(context, newLastTime.getTimeInMillis());
        }

        // 終了日時の直後にする
        nextKickTimeCal.add(Calendar.MILLISECOND, 1);

        // Example: with the defaults and a cluster ending at Sunday 23:59:59.999, the added
        // millisecond gives Monday 00:00:00.000 and adjustKickTime keeps midnight. A subclass hour
        // of 9 would give Monday 09:00.
        adjustKickTime(nextKickTimeCal);

        long nextKickTime;
        // Pinning the weekday or hour can move the time before now. In that case the run is due at
        // once, and now is returned.
        if (currentTime > nextKickTimeCal.getTimeInMillis()) {
            // 次回実施時刻が現在時刻よりも過去である場合は現在時刻を返却
            nextKickTime = currentTime;
        } else {
            nextKickTime = nextKickTimeCal.getTimeInMillis();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(nextKickTime);
        LogUtil.logD(getClass().getSimpleName(), "nextKickedTime :" + new SimpleDateFormat("yyyy/MM/dd (EE) kk:mm", Locale.ENGLISH).format(cal.getTime()));

        return nextKickTime;
    }

    /**
     * 現在日時を取得する.
     */
    protected Calendar getCurrentTime() {
        // Every clock read in the scheduling code goes through this method, so an override can
        // drive the calculation with a fixed time.
        return Calendar.getInstance();
    }

    @Override
    protected long generateLatestQueriedTime() {
        // 現在日時から求めたクラスタの始まり
        long nextPeriodic = mCluster.getFrom(getCurrentTime().getTimeInMillis()).getTimeInMillis();
        // A cluster start before the epoch gives a negative millisecond value, and that value is
        // clamped to 0.
        if (nextPeriodic <= 0) {
            nextPeriodic = 0;
        }
        return nextPeriodic;
    }

     @Override
    protected long getLastQueriedTime(Context context) {
        // With nothing stored, the start of the current cluster is returned in place of the
        // superclass value.
        if (isNeverHighlightCreated(context)) {
            Calendar current = getCurrentTime();
            return mCluster.getFrom(current.getTimeInMillis()).getTimeInMillis();
        } else {
            return super.getLastQueriedTime(context);
        }
    }

    /**
     * The calendar is changed in place, and its seconds field is left as it was.
     */
    private final void adjustKickTime(Calendar calender) {
        int dayOfWeek = getKickTimeDayOfWeek();
        if (dayOfWeek > 0) {
            calender.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        }
        calender.set(Calendar.HOUR_OF_DAY, getKickTimeHourOfDay());
        calender.set(Calendar.MINUTE, 0);
        calender.set(Calendar.MILLISECOND, 0);
    }

    protected boolean isNeverHighlightCreated(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 is the default for a missing key, so a stored -1 also reads as never created.
        long queriedTime = pref.getLong(prefKeyForLastQueriedTime(), -1);
        return (queriedTime == -1);
    }

    @Override
    protected long notificationTime() {
        // This gives today's date at the kick hour, on the hour. It ignores the kick weekday.
        Calendar calender = Calendar.getInstance();
        calender.set(Calendar.HOUR_OF_DAY, getKickTimeHourOfDay());
        calender.set(Calendar.MINUTE, 0);
        calender.set(Calendar.SECOND, 0);
        calender.set(Calendar.MILLISECOND, 0);
        return calender.getTimeInMillis();
    }

    /**
     * Strategy parts bound to the outer creator. The cluster, the non-metadata picker and the
     * fetcher are that creator's shared fields, while each highlightPicker call makes a new
     * DigestContentsPicker.
     */
    protected abstract class CreationStrategyForPeriodic
        extends HighlightCreationStrategyThemeBase<PhotoData, VideoData, HighlightCluster> {
        @Override
        public ContentsCluster<PhotoData, VideoData, HighlightCluster> contentsCluster() {
            return mCluster;
        }

        @Override
        public IHighlightPicker<PhotoData, VideoData> highlightPicker() {
            return new DigestContentsPicker();
        }

        @Override
        public IHighlightPicker<PhotoData, VideoData> highlightNonMetadataPicker() {
            return mNonMetadataContentsPicker;
        }

        @Override
        public IMetaDataFetcher<PhotoData, VideoData> metadataFetcher() {
            return mMetadataFetcher;
        }

        @Override
        protected String trackingName() {
            // The outer creator's tracking name is used, so the strategy reports under the same
            // name as its creator.
            return PeriodicalHighlightCraetorBase.this.trackingName();
        }

    }
}
