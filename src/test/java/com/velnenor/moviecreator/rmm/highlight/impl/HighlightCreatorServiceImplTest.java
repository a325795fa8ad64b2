/*
 * Drives HighlightCreatorServiceImpl with ACTION_CREATE_WEEKLY_HIGHLIGHT. The first test seeds a
 * test MediaStore with last week's camera shots and sets last week's Monday as the weekly query
 * time. It then waits for the ready notification (333), follows its project id into the
 * ProjectProvider intervals, waits for the service to stop itself, and parses the JSON logged
 * under the Idd tag. The second test denies the storage permission in HighlightListActivity first.
 * It then treats the next scheduled alarm as the end of the weekly run before checking that
 * notification 222 was not posted.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.velnenor.moviecreator.rmm.Device;
import com.velnenor.moviecreator.rmm.LaunchActivity;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreatorService;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.moviecreator.rmm.highlight.CameraShots;
import com.velnenor.moviecreator.rmm.testing.TestMediaStore;
import com.velnenor.moviecreator.rmm.project.ProjectIntervalColumns;
import com.velnenor.moviecreator.rmm.project.ProjectProvider;
import com.velnenor.moviecreator.rmm.ui.HighlightListActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HighlightCreatorServiceImplTest {
    /**
     * Written with a long first factor so the whole product is computed in long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The alarm's weekly action: last week's photos and video become a highlight, stored, and the
     * "ready to play" notification opens it through LaunchActivity; then the service stops itself
     * and its ongoing "Creating your movie…" notification (666) goes away. The highlight is
     * reported as auto-created.
     */
    @Test
    public void weeklyActionCreatesLastWeeksHighlightAndNotifiesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMediaStore mStore = TestMediaStore.install();
        PlaybackDevice.installCodecs();
        // Steps back day by day to the most recent Monday (today, if today is Monday), then sets
        // that day to midnight.
        Calendar monday = Calendar.getInstance();
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DATE, -1);
        }
        monday.set(Calendar.HOUR_OF_DAY, 0);
        monday.set(Calendar.MINUTE, 0);
        monday.set(Calendar.SECOND, 0);
        monday.set(Calendar.MILLISECOND, 0);
        // Subtracting seven days gives midnight on the Monday that starts the previous week.
        long lastWeek = monday.getTimeInMillis() - 7 * DAY;
        // The run of the week before left last week's start as the weekly query time.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("pref_key_weekly_cluster_last_query_time", lastWeek).commit();
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Each photo lands on day 1 + i / 2 at 10:00 plus i times 10 minutes. For i = 0..5
            // that gives days 1, 1, 2, 2, 3, 3 at 10:00, 10:10, 10:20, 10:30, 10:40 and 10:50.
            uris.add(CameraShots.add(mStore, lastWeek + (1 + i / 2) * DAY + 10 * 3_600_000L + i * 600_000L, 0));
        }
        // A nonzero duration makes this a 12-second video, taken on day 2 at 15:00.
        uris.add(CameraShots.add(mStore, lastWeek + 2 * DAY + 15 * 3_600_000L, 12_000));

        HighlightCreatorServiceImpl service = Robolectric.buildService(HighlightCreatorServiceImpl.class,
                new Intent(app, HighlightCreatorServiceImpl.class)
                        .setAction(HighlightCreatorService.ACTION_CREATE_WEEKLY_HIGHLIGHT))
                .create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 333 is the end signal for creation. Its content intent is read right after
        // it appears.
        PlaybackDevice.runUntil(() -> shadowOf(manager).getNotification(333) != null, 20000);
        Notification notification = shadowOf(manager).getNotification(333);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
        // A missing extra gives -1, which matches no intervals, so the URI checks below would
        // fail.
        long projectId = open.getLongExtra("com.velnenor.moviecreator.rmm.intent.extra.EXTRA_PROJECT_ID", -1);
        Set<String> stored = new HashSet<>();
        try (Cursor cursor = app.getContentResolver().query(ProjectProvider.URI_INTERVALS,
                new String[] {ProjectIntervalColumns.URI}, "project_id = ?",
                new String[] {String.valueOf(projectId)}, null)) {
            while (cursor.moveToNext()) {
                stored.add(cursor.getString(0));
            }
        }
        for (Uri uri : uris) {
            // All seven shots, six photos and one video, must appear among the stored intervals.
            // The message lists what was stored.
            assertTrue(uri + " in " + stored, stored.contains(uri.toString()));
        }
        // Waits for stopSelf before checking that ongoing notification 666 is gone.
        PlaybackDevice.runUntil(() -> shadowOf(service).isStoppedBySelf(), 5000);
        assertNull(shadowOf(manager).getNotification(666));

        // The stored highlight is reported as auto-created, with its contents.
        List<JSONObject> reported = new ArrayList<>();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Idd")) {
            // The JSON starts at the first brace, so any text the log line has before it is
            // skipped.
            JSONObject event = new JSONObject(log.msg.substring(log.msg.indexOf('{')));
            if ("AUTO_CREATE".equals(event.getString("event_name"))) {
                reported.add(event);
            }
        }
        // Exactly one AUTO_CREATE report is expected, and its counts match the six photos and one
        // video seeded above.
        assertEquals(1, reported.size());
        assertEquals(projectId, reported.get(0).getLong("project_id"));
        assertEquals(6, reported.get(0).getInt("number_of_photos"));
        assertEquals(1, reported.get(0).getInt("number_of_videos"));
    }

    /** A storage permission denied in the list is not asked for again by the weekly run. */
    @Test
    public void weeklyActionPostsNoPermissionNotificationAfterTheListWasDenied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.prepare();
        HighlightListActivity list =
                Robolectric.buildActivity(HighlightListActivity.class).setup().get();
        // Runs the main looper so the list's permission request has been made before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        // The list gets a denial as the answer to its own last request.
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});

        Robolectric.buildService(HighlightCreatorServiceImpl.class,
                new Intent(app, HighlightCreatorServiceImpl.class)
                        .setAction(HighlightCreatorService.ACTION_CREATE_WEEKLY_HIGHLIGHT))
                .create().startCommand(0, 1);
        // The run ends by setting the alarm for the next week.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Notification 222 can only be judged absent once the run has finished, and the next alarm
        // marks that finish.
        PlaybackDevice.runUntil(() -> shadowOf(alarms).getNextScheduledAlarm() != null, 20000);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(222));
    }
}
