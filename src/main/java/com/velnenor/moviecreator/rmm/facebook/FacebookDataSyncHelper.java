/*
 * Decides which stored Facebook events are due a recommendation and when the next automatic sync
 * should run. Each event gets a notify window from 80% to 120% of its duration, measured from its
 * start. notifyLatestEvents marks events whose window has been reached or missed by writing
 * remarked_time, and can hand fresh ones to FacebookNotificationManager. scheduleNextAutoSyncTime
 * sets an alarm for FacebookDataSyncService at the earliest future threshold point of any unmarked
 * event, or at a 05:00/17:00 default slot. Both queries skip rows with a positive remarked_time,
 * so marking an event removes it from later scans until resetLatestEventNotificationTime clears
 * marks dated in the future.
 */
package com.velnenor.moviecreator.rmm.facebook;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;

import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract.EventSummaries;
import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract.EventSummaries.Selections;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.utility.database.OptCursor;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper class of FacebookDataSyncService.
 */
class FacebookDataSyncHelper {
    /**
     * Request code of the sync PendingIntent; reusing it with FLAG_UPDATE_CURRENT makes each
     * schedule replace the previous alarm rather than add another.
     */
    private static final int REQUEST_AUTO_SYNC = 1000001;
    private static final int DEFAULT_AUTO_SYNC_INTERVAL_HOUR = 12;
    private static final int DEFAULT_AUTO_SYNC_HOUR_OF_DAY = 5;
    private static final double NOTIFY_WINDOW_START = 0.8;
    private static final double NOTIFY_WINDOW_END = 1.2;
    /**
     * Fractions of an event's duration, tried in ascending order, at which an auto sync may be
     * scheduled.
     */
    private static final double[] AUTO_SYNC_THRESHOLDS =
            new double[] {NOTIFY_WINDOW_START, 1.0, NOTIFY_WINDOW_END};

    private final Context mContext;
    private final FacebookNotificationManager mNotification;

    /* package */ FacebookDataSyncHelper(Context context) {
        mContext = context;
        mNotification = FacebookNotificationManager.from(mContext);
    }

    /**
     * Notify to the specified event information.
     *
     * @param timestamp The previous fetch time.
     * @param notify Notify to the specified event information.
     */
    /* package */ void notifyLatestEvents(long timestamp, boolean notify) {
        long startTime = timestamp;
        long endTime = System.currentTimeMillis();

        // Clamps a previous fetch time that lies in the future to now, so the checked period is
        // never inverted; it then shrinks to the single instant now.
        if (startTime > endTime) {
            startTime = endTime;
        }

        Dog.v("  FB",
                DogFood.arg("start", new Date(startTime)).arg("end", new Date(endTime)));

        Selections selections = new Selections();
        selections.setDeleted(false);
        selections.concatenate("remarked_time" + "<=?", 0); // exclude remarked events
        try (OptCursor cursor = new OptCursor(
                EventSummaries.getItem(getContentResolver(), EventSummaries.CONTENT_URI, selections))) {
            while (cursor.moveToNext()) {
                Uri contentUri = EventSummaries.getContentUri(cursor.getLong("_id"));

                long eventStartTime = cursor.getLong("start_time");
                long eventEndTime = cursor.getLong("end_time");
                if (eventEndTime <= 0) {
                    // Hack: if the end time is not fetchable, then we consider the interval as 3 hours.
                    eventEndTime = eventStartTime + 3 * DateUtils.HOUR_IN_MILLIS;
                }

                long interval = eventEndTime - eventStartTime;
                // Example: an event from 10:00 to 13:00, or one with a 10:00 start and no end
                // time, gives a window of 12:24 to 13:36.
                long windowStart = eventStartTime + (long) (interval * NOTIFY_WINDOW_START);
                long windowEnd = eventStartTime + (long) (interval * NOTIFY_WINDOW_END);

                Dog.v("  FB", DogFood.msg("event=%10s windowStart=%s windowEnd=%s",
                        cursor.getString("title"), new Date(windowStart),
                        new Date(windowEnd)));

                long contents = cursor.getLong("content_count");

                // Example: an event ending Monday 20:00 stays notifiable until the following
                // Monday 20:00, while marking happens regardless of this limit.
                long removeSpanTime = eventEndTime + 7 * DateUtils.DAY_IN_MILLIS;

                // Notify when the notify window overlaps the period since the previous fetch
                // and the event has enough contents.
                if ((startTime <= windowEnd && windowStart <= endTime) && contents >= 5) {
                    // Reached only when the window overlaps [startTime, endTime] and at least five
                    // contents exist; overlapping events with fewer contents match neither branch
                    // and stay unmarked for later runs.
                    ContentValues values = new ContentValues();
                    // Stamping the fetch time takes the event out of the remarked_time<=0 query,
                    // so later scans skip it.
                    values.put("remarked_time", endTime);

                    getContentResolver().update(contentUri, values, null, null);
                    getContentResolver().notifyChange(contentUri, null);

                    if (notify && endTime <= removeSpanTime) {
                        // notify only within a week after the event end.
                        mNotification.notifyRecommendEvent(contentUri);
                    }
                } else if (windowEnd < startTime) {
                    // this latest event is already passed. (over windowEnd)
                    ContentValues values = new ContentValues();
                    // Marking with windowEnd, which lies before startTime, retires an event whose
                    // window was missed entirely without notifying it.
                    values.put("remarked_time", windowEnd);
                    getContentResolver().update(contentUri, values, null, null);
                    getContentResolver().notifyChange(contentUri, null);
                }
            }
        }

        // remove old notifications too here.
        mNotification.removeExpiredRecommendEvent();
    }

    /**
     * Reset the time to perform {@link #notifyLatestEvents}.
     */
    /* package */ void resetLatestEventNotificationTime() {
        // Clears marks dated after the current clock, making those events visible again to both
        // notifyLatestEvents and getClosestEventTime.
        ContentValues values = new ContentValues();
        values.put("remarked_time", 0);

        Selections selections = new Selections();
        selections.concatenate("remarked_time" + ">?", System.currentTimeMillis());

        getContentResolver().update(EventSummaries.CONTENT_URI, values, selections.selection,
                selections.selectionArgs);
    }

    /**
     * Schedule the next Facebook event sync.
     * Get the closest event time for all events and set it.
     */
    /* package */ void scheduleNextAutoSyncTime() {
        // Example: at 14:30 the default starts at 05:00 today and the loop below moves it to
        // 17:00; at 18:00 it reaches 05:00 tomorrow.
        Calendar defaultTime = Calendar.getInstance();
        defaultTime.set(Calendar.HOUR_OF_DAY, DEFAULT_AUTO_SYNC_HOUR_OF_DAY);
        defaultTime.clear(Calendar.MINUTE);
        defaultTime.clear(Calendar.SECOND);
        defaultTime.clear(Calendar.MILLISECOND);

        // If the default time is in the past, then set it 12 hours later.
        while (defaultTime.getTimeInMillis() <= System.currentTimeMillis()) {
            defaultTime.add(Calendar.HOUR_OF_DAY, DEFAULT_AUTO_SYNC_INTERVAL_HOUR);
        }

        // An event threshold earlier than the default wins, so the alarm fires at whichever comes
        // first.
        long closestEventTime = getClosestEventTime(defaultTime.getTimeInMillis());

        Intent intent = new Intent(mContext, FacebookDataSyncService.class);
        intent.setAction("com.velnenor.moviecreator.rmm.intent.action.SYNC_EVENT");
        intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.FETCH_REMOTE", true);
        intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.NOTIFY", true);
        // The alarm time itself travels with the intent as the timestamp extra.
        intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.TIMESTAMP", closestEventTime);

        // RTC does not wake a sleeping device, so the sync runs once the device is awake at or
        // after this time.
        getAlarmService().set(AlarmManager.RTC, closestEventTime,
                PendingIntent.getService(mContext, REQUEST_AUTO_SYNC,
                intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Returns the earliest future point among the unmarked events' 80%, 100% and 120% thresholds,
     * capped at defaultTime. For each event the thresholds are tried in order, and the first one
     * that is both in the future and earlier than the current best replaces it, which ends that
     * event's loop. Example: an event from 18:00 to 20:00 checked at 19:50 yields 19:36, which is
     * past, then 20:00, which replaces a 05:00 next-day default.
     */
    private long getClosestEventTime(long defaultTime) {
        Calendar closestTime = Calendar.getInstance();
        closestTime.setTimeInMillis(defaultTime);

        Dog.v("  FB", DogFood.msg("defaultTime=%s", closestTime.getTime()));

        Calendar candidateClosestTime = Calendar.getInstance();

        Selections selections = new Selections();
        selections.setDeleted(false);
        selections.concatenate("remarked_time" + "<=?", 0); // exclude remarked events

        try (OptCursor cursor = new OptCursor(
                EventSummaries.getItem(getContentResolver(), EventSummaries.CONTENT_URI, selections))) {
            while (cursor.moveToNext()) {
                String title = cursor.getString("title");

                long startTime = cursor.getLong("start_time");
                long endTime = cursor.getLong("end_time");

                if (endTime <= 0) {
                    // Hack: if the end time is not fetchable, then we consider the interval as 3 hours.
                    endTime = startTime + 3 * DateUtils.HOUR_IN_MILLIS;
                }

                long interval = endTime - startTime;

                Dog.v("  FB", DogFood.msg("event=%10s start=%s end=%s",
                        title, new Date(startTime), new Date(endTime)));

                for (double threshold : AUTO_SYNC_THRESHOLDS) {
                    candidateClosestTime.setTimeInMillis(
                            startTime + (long) (interval * threshold));

                    Dog.v("  FB",
                            DogFood.msg("event=%10s threshold=%.2f candidateClosestTime=%s",
                                    title, threshold, candidateClosestTime.getTime()));

                    // Check if it's valid future time and update closest time.
                    if (System.currentTimeMillis() < candidateClosestTime.getTimeInMillis() &&
                            candidateClosestTime.before(closestTime)) {
                        closestTime.setTimeInMillis(candidateClosestTime.getTimeInMillis());
                        break;
                    }
                }
            }
        }

        Dog.v("  FB", DogFood.msg("closestTime=%s", closestTime.getTime()));

        return closestTime.getTimeInMillis();
    }

    private AlarmManager getAlarmService() {
        return (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
    }

    private ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

}
