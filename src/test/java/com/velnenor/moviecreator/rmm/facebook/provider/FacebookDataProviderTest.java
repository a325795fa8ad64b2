/*
 * Exercises the provider behind FacebookDataStoreContract through a ContentResolver. insertEvent
 * writes EventSummaries rows with explicit ids, and titles reads back the titles that
 * EventSummaries.getItem returns for a Selections filter. latest builds the filter the tests
 * share: the latest-event selection relative to NOW, at least 5 contents, and not deleted. The
 * tests cover the insert URI and id round trip, which events that filter keeps and in what order,
 * and an update that creates a missing photo row.
 */
package com.velnenor.moviecreator.rmm.facebook.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract.EventSummaries;
import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract.PhotoSummaries;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookDataProviderTest {
    /**
     * NOW is read once, when the class loads, so every offset and the selection measure from the
     * same instant.
     */
    private static final long NOW = System.currentTimeMillis();
    private static final long HOUR = DateUtils.HOUR_IN_MILLIS;
    private static final long DAY = DateUtils.DAY_IN_MILLIS;

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Returns the URI the provider gives the new row, which the first test compares with
     * getContentUri.
     */
    private Uri insertEvent(long id, String title, long start, long end, int contents) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("start_time", start);
        values.put("end_time", end);
        values.put("content_count", contents);
        return mResolver.insert(EventSummaries.CONTENT_URI, values);
    }

    /**
     * Titles keep the cursor's order, so the list assertions also check sorting.
     */
    private List<String> titles(EventSummaries.Selections selections) {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = EventSummaries.getItem(mResolver, EventSummaries.CONTENT_URI,
                selections)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            }
        }
        return titles;
    }

    private static EventSummaries.Selections latest() {
        // setRequiredContents(5) makes an event with exactly 5 contents qualify and one with 4
        // fail.
        return new EventSummaries.Selections().setLatestEventSelection(NOW)
                .setRequiredContents(5).setDeleted(false);
    }

    @Test
    public void eventSummariesAreInsertedAndQueried() {
        Uri party = insertEvent(11, "party", NOW - 5 * HOUR, NOW - 2 * HOUR, 8);
        insertEvent(12, "trip", NOW - 3 * DAY, NOW - 2 * DAY, 20);
        assertEquals(EventSummaries.getContentUri(11), party);
        // getId reads the row id back out of the URI that insert returned.
        assertEquals(11, EventSummaries.getId(party));

        // Both events have ended, party 2 h ago and trip 2 days ago, and both are kept. Party,
        // which started later, is listed first.
        assertEquals(List.of("party", "trip"), titles(latest()));
    }

    @Test
    public void latestEventSelectionKeepsStartedEventsEndedWithinAWeekWithEnoughContents() {
        insertEvent(1, "ended eight days ago", NOW - 9 * DAY, NOW - 8 * DAY, 9);
        insertEvent(2, "not started", NOW + HOUR, NOW + 2 * HOUR, 9);
        insertEvent(3, "too few contents", NOW - 2 * HOUR, NOW - HOUR, 4);
        insertEvent(4, "no end, started two hours ago", NOW - 2 * HOUR, -1, 5);
        insertEvent(5, "no end, started eight days ago", NOW - 8 * DAY, -1, 5);
        insertEvent(6, "running", NOW - HOUR, NOW + HOUR, 5);

        // Traced case by case: 1 ended 8 days ago and is out, 2 has not started and is out, and 3
        // has 4 contents, below 5. 4 has no end (-1) and started 2 h ago, so it is in. 5 has no
        // end but started 8 days ago, so it is out. 6 is running with 5 contents, so it is in. As
        // in the first test, the later start comes first.
        assertEquals(List.of("running", "no end, started two hours ago"), titles(latest()));
    }

    @Test
    public void updatingAMissingPhotoCreatesItAtTheIdOfItsUri() {
        ContentValues values = new ContentValues();
        values.put("name", "beach");
        // Photo 77 does not exist yet, but update still reports one row changed.
        assertEquals(1, mResolver.update(PhotoSummaries.getContentUri(77), values, null, null));

        try (Cursor cursor = mResolver.query(PhotoSummaries.getContentUri(77), null, null, null,
                null)) {
            // The row was created under the id taken from the URI.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("beach", cursor.getString(cursor.getColumnIndexOrThrow("name")));
        }
    }
}
