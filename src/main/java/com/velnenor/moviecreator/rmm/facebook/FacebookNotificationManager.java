/*
 * Posts a big-picture notification for a recommended Facebook event, limited to a daily window
 * from 09:00 to 23:00 local time. notifyRecommendEvent either builds the notification now or,
 * outside the window, sets an alarm whose broadcast reaches Receiver, which calls
 * notifyRecommendEvent again. Building loads the event's cover image through a LazyLoaderManager
 * and posts from the load callback, so events without a cover or whose load gives a null result
 * get no notification. Each event id passed to notifyRecommendEvent is kept in the default
 * SharedPreferences under notify_list, which removeExpiredRecommendEvent and
 * cancelAllRecommendEvent read to cancel shown notifications and pending alarms.
 */
package com.velnenor.moviecreator.rmm.facebook;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract;
import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract.EventSummaries;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.ui.HighlightListActivity;
import com.velnenor.moviecreator.rmm.ui.HttpThumbnailLoader;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.MovieCreatorUtil;
import com.velnenor.moviecreator.rmm.util.NotificationUtil;
import com.velnenor.utility.app.LazyLoader;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.database.OptCursor;
import com.velnenor.utility.util.LockProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class FacebookNotificationManager {

    private static final int NOTIFIABLE_WINDOW_START_HOUR_OF_DAY = 9;
    private static final int NOTIFIABLE_WINDOW_END_HOUR_OF_DAY = 23;
    /**
     * Shared by all events: notifications are told apart by their URI tag, and alarms by the data
     * URI of their broadcast intent.
     */
    private static final int NOTIFICATION_ID = 555;

    private static final String PREF_KEY_NOTIFY_LIST = "notify_list";
    private static final String ACTION_POST_NOTIFICATION =
            "com.velnenor.moviecreator.rmm.intent.action.POST_NOTIFICATION";

    private final Context mContext;
    private final NotificationManagerCompat mNotificationManager;
    private final AlarmManager mAlarmService;

    /**
     * Each call builds a new instance; instances hold no state beyond the context and system
     * services, so separate instances can cancel each other's notifications and alarms.
     */
    public static FacebookNotificationManager from(Context context) {
        return new FacebookNotificationManager(context);
    }

    private FacebookNotificationManager(Context context) {
        mContext = context;
        mNotificationManager = NotificationManagerCompat.from(mContext);

        mAlarmService = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public void notifyRecommendEvent(Uri eventSummary) {
        // Inside the window getNotificationTime returns the current moment, which normally is not
        // after the later currentTimeMillis call, so the notification is built at once.
        long notifyTime = getNotificationTime();
        if (notifyTime <= System.currentTimeMillis()) {
            Dog.d("  FB", DogFood.arg("uri", eventSummary).msg("notified."));
            notifyRecommendEventImpl(eventSummary);
        } else {
            Dog.d("  FB", DogFood.arg("uri", eventSummary).msg("scheduled."));
            // A repeat call for the same event before the alarm fires replaces the pending alarm,
            // because the broadcast PendingIntent matches on the event URI.
            mAlarmService.set(AlarmManager.RTC, notifyTime, getPendingBroadcast(eventSummary));
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The set returned by getStringSet must not be modified, so it is copied before the id is
        // added; the HashSet also drops a repeated id.
        Set<String> eventIds =
                new HashSet<>(prefs.getStringSet(PREF_KEY_NOTIFY_LIST, new HashSet<String>()));
        eventIds.add(String.valueOf(EventSummaries.getId(eventSummary)));

        prefs.edit().putStringSet(PREF_KEY_NOTIFY_LIST, eventIds).apply();
    }

    /**
     * Reads the title and cover URL from the event row; if the row is missing, both stay null and
     * nothing is loaded.
     */
    private void notifyRecommendEventImpl(Uri eventSummary) {
        String title = null;
        String coverUrl = null;

        try (OptCursor cursor = new OptCursor(mContext, eventSummary)) {
            if (cursor.moveToFirst()) {
                title = cursor.getString("title");
                coverUrl = cursor.getString("cover_url");
            }
        }

        // Do nothing when coverUrl is not given.
        LockProvider lockProvider = MovieCreatorUtil.getLockProviderForImageLoader();
        LazyLoaderManager lm = LazyLoaderManager.Factory.newSerialLoaderManager(5, lockProvider);
        if (!TextUtils.isEmpty(coverUrl)) {
            // The notification is posted from the callback returned by getLoaderCallbacks, not
            // here.
            lm.submit(
                    coverUrl,
                    new HttpThumbnailLoader(mContext, getLoaderParams(coverUrl)), getLoaderCallbacks(eventSummary, title));
        }
    }

    /**
     * Drops ids whose event no longer passes the latest-event, five-contents and not-deleted
     * selection, cancelling their notification and pending alarm; ids that still match are kept.
     */
    public void removeExpiredRecommendEvent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        Set<String> eventIds = prefs.getStringSet(PREF_KEY_NOTIFY_LIST, new HashSet<String>());
        // Removals go to a copy, since the loop iterates the original set and the stored
        // preference set must not be modified.
        Set<String> newEventIds = new HashSet<>(eventIds);

        // Remove events which no longer match the latest event selection.
        FacebookDataStoreContract.EventSummaries.Selections selections =
                new FacebookDataStoreContract.EventSummaries.Selections()
                        .setLatestEventSelection(System.currentTimeMillis())
                        .setRequiredContents(5)
                        .setDeleted(false);

        for (String eventId : eventIds) {
            // Ids were stored with String.valueOf of a long, so they parse back to the same row
            // id.
            Uri eventSummary = EventSummaries.getContentUri(Long.parseLong(eventId));

            try (OptCursor cursor = new OptCursor(EventSummaries.getItem(
                    mContext.getContentResolver(), eventSummary, selections))) {
                // An empty cursor covers both a deleted row and a row filtered out by the
                // selection.
                if (!cursor.moveToFirst()) {
                    // in this case, eventSummary is expired.
                    mNotificationManager.cancel(eventSummary.toString(), NOTIFICATION_ID);

                    // cancel broadcast as well.
                    mAlarmService.cancel(getPendingBroadcast(eventSummary));

                    newEventIds.remove(eventId);
                }
            }
        }

        prefs.edit().putStringSet(PREF_KEY_NOTIFY_LIST, newEventIds).apply();
    }

    /**
     * Cancels every tracked notification and alarm regardless of event state, then clears the
     * list.
     */
    public void cancelAllRecommendEvent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        Set<String> eventIds = prefs.getStringSet(PREF_KEY_NOTIFY_LIST, new HashSet<String>());
        for (String eventId : eventIds) {
            Uri eventSummary = EventSummaries.getContentUri(Long.parseLong(eventId));
            mNotificationManager.cancel(eventSummary.toString(), NOTIFICATION_ID);
            mAlarmService.cancel(getPendingBroadcast(eventSummary));
        }

        // Clear notification list.
        prefs.edit().putStringSet(PREF_KEY_NOTIFY_LIST, null).apply();
    }

    /**
     * The same request code for every event still yields distinct PendingIntents, because intent
     * matching compares the data URI; FLAG_UPDATE_CURRENT lets set and cancel find an existing
     * one.
     */
    private PendingIntent getPendingBroadcast(Uri eventSummary) {
        Intent intent = new Intent(mContext, Receiver.class);
        intent.setAction(ACTION_POST_NOTIFICATION);
        intent.setData(eventSummary);
        return PendingIntent.getBroadcast(mContext, NOTIFICATION_ID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns now when inside 09:00 to 23:00, otherwise the next 09:00. Example: at 07:30 it gives
     * 09:00 today, at 23:10 it gives 09:00 tomorrow, and at exactly 23:00:00.000 it gives now,
     * since after is strict.
     */
    private static long getNotificationTime() {
        Calendar now = Calendar.getInstance();

        Calendar windowStartTime = (Calendar)now.clone();
        windowStartTime.set(Calendar.HOUR_OF_DAY, NOTIFIABLE_WINDOW_START_HOUR_OF_DAY);
        windowStartTime.clear(Calendar.MINUTE);
        windowStartTime.clear(Calendar.SECOND);
        windowStartTime.clear(Calendar.MILLISECOND);

        Calendar windowEndTime = (Calendar)now.clone();
        windowEndTime.set(Calendar.HOUR_OF_DAY, NOTIFIABLE_WINDOW_END_HOUR_OF_DAY);
        windowEndTime.clear(Calendar.MINUTE);
        windowEndTime.clear(Calendar.SECOND);
        windowEndTime.clear(Calendar.MILLISECOND);

        // adjustedTime aliases now, so the branches below change both; now is only read before
        // they run.
        Calendar adjustedTime = now;

        if (now.before(windowStartTime)) {
            adjustedTime.setTimeInMillis(windowStartTime.getTimeInMillis());
        } else if (now.after(windowEndTime)) {
            adjustedTime.setTimeInMillis(windowStartTime.getTimeInMillis());
            // Adding a DATE keeps the 09:00 wall-clock hour across a daylight-saving change, where
            // adding 24 hours would not.
            adjustedTime.add(Calendar.DATE, 1);
        }

        Dog.v("  FB",
                DogFood.msg("windowStartTime=%s, windowEndTime=%s, adjustedTime=%s, ",
                        windowStartTime.getTime(), windowEndTime.getTime(),
                        adjustedTime.getTime()));

        return adjustedTime.getTimeInMillis();
    }

    private HttpThumbnailLoader.Params getLoaderParams(String uri) {
        final Resources res = mContext.getResources();
        final HttpThumbnailLoader.Params params = new HttpThumbnailLoader.Params();
        params.uri = uri;
        // The thumbnail is requested at the notification panel's pixel size taken from resources.
        params.width = res.getDimensionPixelSize(R.dimen.notification_panel_width);
        params.height = res.getDimensionPixelSize(R.dimen.notification_panel_height);
        return params;
    }

    private LazyLoaderManager.LazyLoaderCallbacks<HttpThumbnailLoader.Result> getLoaderCallbacks(
            final Uri eventSummary, final String title) {
        return new LazyLoaderManager.LazyLoaderCallbacks<HttpThumbnailLoader.Result>() {
            @Override
            public void onLoadComplete(LazyLoader loader, HttpThumbnailLoader.Result result) {
                // A null result ends here, so no notification is shown for this event, though its
                // id stays in notify_list.
                if (result == null) {
                    return;
                }

                // Two activity PendingIntents are built: one for the Create action button and one
                // for tapping the notification body.
                PendingIntent pendingCreateIntent = PendingIntent.getActivity(mContext, new Date().hashCode(),
                        HighlightListActivity.createCreateFacebookMovieIntent(mContext, eventSummary),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                PendingIntent contentIntent = PendingIntent.getActivity(mContext, new Date().hashCode(),
                        HighlightListActivity.createViewEventCardIntent(mContext, eventSummary),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // The cast throws ClassCastException for any drawable other than a BitmapDrawable;
                // the full bitmap serves as the big picture and a resized copy as the large icon.
                Bitmap bitmap = ((BitmapDrawable)result.drawable).getBitmap();
                Bitmap scaledBitmap = createNotificationIconBitmap(bitmap);

                // bigLargeIcon(null) hides the large icon in the expanded view, leaving only the
                // big picture.
                NotificationCompat.Style style =
                        new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap)
                                .setBigContentTitle(mContext.getString(R.string.movie_creator2_strings_notification_ready_to_create_txt))
                                .setSummaryText(title)
                                .bigLargeIcon(null);

                NotificationCompat.Builder builder = new NotificationUtil(mContext)
                        .getFacebookEventReadyToCreateNotification()
                        .setContentIntent(contentIntent)
                        .setContentTitle(mContext.getString(R.string.movie_creator2_strings_notification_ready_to_create_txt))
                        .setContentText(title)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setStyle(style)
                        .setLargeIcon(scaledBitmap)
                        .setAutoCancel(true)
                        .addAction(0, mContext.getString(R.string.movie_creator2_strings_button_create_txt), pendingCreateIntent);
                // Tagging by URI gives each event its own notification under the shared id, which
                // the cancel calls address the same way.
                mNotificationManager.notify(eventSummary.toString(), NOTIFICATION_ID, builder.build());
                TrackingUtil.sendEvent("Facebook Latest event notification", "", null, 0);
            }

            private Bitmap createNotificationIconBitmap(Bitmap srcBmp) {
                // Lollipop and later get a center-cropped bitmap and earlier releases a
                // notification-scaled one, both from BitmapUtil.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return BitmapUtil.createCenterCropBitmap(srcBmp, 1.0f);
                } else {
                    return BitmapUtil.createScaledNotificationBitmap(mContext, srcBmp);
                }
            }
        };
    }

    /**
     * Receives the alarm broadcasts set by notifyRecommendEvent and calls it again with the event
     * URI from the intent data; the alarm normally fires inside the window, so the notification is
     * then built.
     */
    public static class Receiver extends BroadcastReceiver {
        private FacebookNotificationManager mNotificationManager;

        @Override
        public void onReceive(Context context, Intent intent) {
            Uri eventSummary = intent.getData();
            Dog.i("  FB", DogFood.arg("uri", eventSummary));
            if (eventSummary != null) {
                getNotificationManager(context).notifyRecommendEvent(eventSummary);
            }
        }

        /**
         * Created on first use and kept for later calls on the same receiver object.
         */
        public FacebookNotificationManager getNotificationManager(Context context) {
            if (mNotificationManager == null) {
                mNotificationManager = FacebookNotificationManager.from(context);
            }

            return mNotificationManager;
        }
    }
}
