/*
 * Drives FacebookDataSyncService's event sync directly through onHandleIntent, using events
 * inserted into the EventSummaries provider. It checks which events get a remarked_time, what ends
 * up in the notify_list preference and which alarm is set for the next sync. setUp registers the
 * SDK's init provider before creating the service. A second test sends a photo sync without a
 * login and reads the result intent that NarrowcastManager returns when a receiver registers for
 * that action.
 */
package com.velnenor.moviecreator.rmm.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.facebook.internal.FacebookInitProvider;
import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract.EventSummaries;
import com.velnenor.utility.app.NarrowcastManager;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class FacebookDataSyncServiceTest {
    private static final long HOUR = DateUtils.HOUR_IN_MILLIS;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private FacebookDataSyncService mService;

    @Before
    public void setUp() {
        // Registers the SDK's init provider the way the manifest would at app start, before the
        // service is created.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        mService = Robolectric.buildService(FacebookDataSyncService.class).create().get();
    }

    /**
     * Inserts one event row with the given times and content count and returns that row's Uri for
     * remarked().
     */
    private Uri event(long id, long start, long end, int contents) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", "event " + id);
        values.put("start_time", start);
        values.put("end_time", end);
        values.put("content_count", contents);
        return mApp.getContentResolver().insert(EventSummaries.CONTENT_URI, values);
    }

    /**
     * The Uri names a single event row, so the first row is the event's own remarked_time.
     */
    private long remarked(Uri event) {
        try (Cursor cursor = mApp.getContentResolver().query(event, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(cursor.getColumnIndexOrThrow("remarked_time"));
        }
    }

    @Test
    public void eventSyncNotifiesEventsWhoseWindowCameAndSchedulesTheNext() {
        long now = System.currentTimeMillis();
        // Windows run from 0.8 to 1.2 of each event's duration.
        Uri due = event(1, now - 5 * HOUR, now, 6);
        // This event lasts 2 h, so its window runs from start + 1.6 h to start + 2.4 h, that is,
        // now - 48.4 h to now - 47.6 h. The window is already over, and the test expects
        // remarked_time to be set to the window's end.
        Uri passed = event(2, now - 50 * HOUR, now - 48 * HOUR, 9);
        // Same times as the due event but only 4 contents; it must stay unremarked, while 6
        // contents are enough.
        Uri fewContents = event(3, now - 5 * HOUR, now, 4);
        // This event lasts 10 h from now - 1 h, so its window opens at now - 1 h + 8 h = now + 7
        // h; it is still ahead and bounds the next alarm.
        Uri later = event(4, now - HOUR, now + 9 * HOUR, 7);

        // The sync runs with NOTIFY set and a TIMESTAMP one hour ago.
        Intent sync = new Intent(mApp, FacebookDataSyncService.class)
                .setAction("com.velnenor.moviecreator.rmm.intent.action.SYNC_EVENT")
                .putExtra("com.velnenor.moviecreator.rmm.intent.extra.NOTIFY", true)
                .putExtra("com.velnenor.moviecreator.rmm.intent.extra.TIMESTAMP", now - HOUR);
        mService.onHandleIntent(sync);

        // The due event lasts 5 h, so its window runs from now - 1 h to now + 1 h; now falls
        // inside, so it is remarked at or after now.
        assertTrue(remarked(due) >= now);
        assertEquals(now - 50 * HOUR + (long) (2 * HOUR * 1.2), remarked(passed));
        assertEquals(0, remarked(fewContents));
        assertEquals(0, remarked(later));
        // Only event 1 is queued for notification, stored as its id in string form.
        assertEquals(Set.of("1"), PreferenceManager.getDefaultSharedPreferences(mApp)
                .getStringSet("notify_list", null));

        // The next sync comes at the next window point of an unnotified event at the latest.
        boolean scheduled = false;
        // Only alarms whose saved intent carries the sync action are checked.
        for (ShadowAlarmManager.ScheduledAlarm alarm :
                shadowOf(mApp.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent next = shadowOf(alarm.operation).getSavedIntent();
            if (sync.getAction().equals(next.getAction())) {
                assertTrue(alarm.getTriggerAtMs() > now);
                // The upper bound now + 7 h is the later event's window opening: now - 1 h + 0.8 ×
                // 10 h.
                assertTrue(alarm.getTriggerAtMs() <= now - HOUR + (long) (10 * HOUR * 0.8));
                // The alarm's intent carries its own trigger time as the next sync's TIMESTAMP.
                assertEquals(alarm.getTriggerAtMs(), next.getLongExtra(
                        "com.velnenor.moviecreator.rmm.intent.extra.TIMESTAMP", 0));
                scheduled = true;
            }
        }
        // Fails if no sync alarm was set at all.
        assertTrue(scheduled);
    }

    @Test
    public void photoSyncWithoutLoginAnswersFailed() {
        // Request code 12 must come back unchanged in the answer.
        mService.onHandleIntent(new Intent(FacebookDataSyncService.ACTION_SYNC_PHOTO)
                .putExtra(FacebookDataSyncService.EXTRA_REQUEST_CODE, 12));

        // The receiver does nothing; the test reads the intent that registerReceiver returns for
        // the photo-sync action, which must be the answer the service already sent.
        Intent result = NarrowcastManager.getInstance(mApp).registerReceiver(
                (context, intent) -> { }, new IntentFilter(FacebookDataSyncService.ACTION_SYNC_PHOTO));
        assertEquals(12, result.getIntExtra(FacebookDataSyncService.EXTRA_REQUEST_CODE, 0));
        assertEquals(FacebookDataSyncService.RESULT_FAILED,
                result.getIntExtra(FacebookDataSyncService.EXTRA_SYNC_RESULT, 0));
        // A failure caused by the missing login carries no error extra.
        assertFalse(result.hasExtra(FacebookDataSyncService.EXTRA_ERROR));
    }
}
