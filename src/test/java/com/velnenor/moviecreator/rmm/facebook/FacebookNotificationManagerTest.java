/*
 * Feeds FacebookNotificationManager.Receiver a POST_NOTIFICATION intent for one stored event and
 * checks what it posts or schedules, depending on the local hour. Before each test, a plain HTTP
 * server on the configured host serves a generated 64×32 PNG as the event's cover, and the event
 * row is inserted with its Uri kept. After each test, the default time zone is restored and the
 * server stopped. localHour shifts the default time zone so that the current local time falls in a
 * chosen hour. At noon a notification tagged with the event Uri and id 555 must appear; at three
 * it must not, and an alarm set for nine must re-send the intent.
 */
package com.velnenor.moviecreator.rmm.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateUtils;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract.EventSummaries;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.moviecreator.rmm.ui.HighlightListActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The receiver of POST_NOTIFICATION, for an event stored in the provider whose cover is served
 * by a local http server (on the host that test-server.properties names).
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookNotificationManagerTest {
    /**
     * Key under which both notification intents carry the event's Uri.
     */
    private static final String EXTRA_EVENT_SUMMARY_URI =
            "com.velnenor.moviecreator.rmm.intent.extra.EVENT_SUMMARY_URI";

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The zone in effect before the test; tearDown restores it because localHour changes the
     * JVM-wide default.
     */
    private final TimeZone mTimeZone = TimeZone.getDefault();
    private HttpServer mServer;
    private Uri mEvent;

    @Before
    public void storeEventWithServedCover() throws Exception {
        Properties settings = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/test-server.properties")) {
            settings.load(in);
        }
        String host = settings.getProperty("host");
        // The cover is rendered once, and every request gets the same bytes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which cover_url then reads back.
        mServer = HttpServer.create(new InetSocketAddress(host, 0), 0);
        mServer.createContext("/cover.png", exchange -> {
            // Declares the exact length, so the cover goes out as one fixed-length body.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        mServer.start();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("_id", 7);
        values.put("title", "Beach party");
        // The event ran four hours and ended one hour ago, with 8 contents.
        values.put("start_time", now - 5 * DateUtils.HOUR_IN_MILLIS);
        values.put("end_time", now - DateUtils.HOUR_IN_MILLIS);
        values.put("content_count", 8);
        values.put("cover_url",
                "http://" + host + ":" + mServer.getAddress().getPort() + "/cover.png");
        // The returned row Uri identifies the event throughout: as the receiver's data, as the
        // notification tag and in the extras.
        mEvent = mApp.getContentResolver().insert(EventSummaries.CONTENT_URI, values);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mTimeZone);
        mServer.stop(0);
    }

    /** Moves the local clock to the given hour by choosing the time zone. */
    private static void localHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks the offset in -12..+11 that moves UTC to the wanted hour. For example, at UTC 20
        // and hour 3: floorMod(3 - 20 + 12, 24) - 12 = 19 - 12 = 7, so GMT+07:00, and 20 + 7 = 27,
        // which is 3. Minutes stay as in UTC.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        // %+03d gives a signed two-digit hour such as +07 or -05; Locale.US keeps the digits
        // ASCII.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset)));
    }

    private void receive() {
        // Calls onReceive directly, as a broadcast would, with the event Uri as the intent's data.
        new FacebookNotificationManager.Receiver().onReceive(mApp,
                new Intent("com.velnenor.moviecreator.rmm.intent.action.POST_NOTIFICATION")
                        .setData(mEvent));
    }

    private Notification posted() {
        // Looks the notification up by tag (the event Uri as a string) and id 555; the result is
        // null until it is posted.
        return shadowOf(mApp.getSystemService(NotificationManager.class))
                .getNotification(mEvent.toString(), 555);
    }

    @Test
    public void receiverPostsTheEventNotificationThatOpensTheList() throws Exception {
        localHour(12);
        receive();
        // The notification does not appear at once, so the test polls for up to 20000 ms.
        PlaybackDevice.runUntil(() -> posted() != null, 20000);

        Notification notification = posted();
        assertEquals(mApp.getString(R.string.movie_creator2_strings_notification_ready_to_create_txt),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Beach party",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping the notification opens HighlightListActivity with the view-event action and the
        // event Uri.
        Intent view = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HighlightListActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("com.velnenor.moviecreator.rmm.intent.action.VIEW_FACEBOOK_EVENT",
                view.getAction());
        assertEquals(mEvent, view.getParcelableExtra(EXTRA_EVENT_SUMMARY_URI));
        // The first action starts movie creation for the same event.
        Intent create = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(
                "com.velnenor.moviecreator.rmm.intent.action.ACTION_CREATE_FACEBOOK_HIGHLIGHT_MOVIE",
                create.getAction());
        assertEquals(mEvent, create.getParcelableExtra(EXTRA_EVENT_SUMMARY_URI));
    }

    @Test
    public void atNightTheNotificationWaitsForNineInTheMorning() {
        localHour(3);
        receive();
        // Idling lets anything the receiver posted to the main looper run before the test checks
        // that nothing was posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(posted());

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(mApp.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Nine o'clock today in the zone just set; at local hour 3 it is six hours ahead, so no
        // day rollover is needed.
        Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        nine.set(Calendar.SECOND, 0);
        nine.set(Calendar.MILLISECOND, 0);
        assertEquals(nine.getTimeInMillis(), alarm.getTriggerAtMs());
        // The alarm re-sends the same action and data, so the receiver runs again at nine.
        Intent post = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.velnenor.moviecreator.rmm.intent.action.POST_NOTIFICATION",
                post.getAction());
        assertEquals(mEvent, post.getData());
    }
}
