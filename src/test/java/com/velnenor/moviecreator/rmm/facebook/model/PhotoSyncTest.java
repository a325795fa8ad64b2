/*
 * Sends one page of photo JSON through JsonEventMapper into PhotoData objects, through
 * PhotoModelMapper into summary models, and through FacebookDataSyncServiceController.syncDatabase
 * into the PhotoSummaries provider, then reads the rows back through the content resolver. The
 * helpers split the work: photos parses a page, photo opens a cursor already placed on one row,
 * and text reads a string column by name. The test syncs twice in order: a full sync of PAGE, then
 * a light sync of a page holding only id 102. The second sync's checks depend on the rows the
 * first one left.
 */
package com.velnenor.moviecreator.rmm.facebook.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import com.velnenor.moviecreator.rmm.facebook.FacebookDataSyncServiceController;
import com.velnenor.moviecreator.rmm.facebook.data.data.PhotoData;
import com.velnenor.moviecreator.rmm.facebook.data.mapper.JsonEventMapper;
import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract.PhotoSummaries;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A me/photos page goes the way FacebookDataFetcherImpl sends it: the repository's JSON mapper,
 * the photo model mapper, then the sync controller's batch into the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSyncTest {
    /**
     * Photo 101 has three images 720, 960 and 130 wide, an owner with a picture, a comment summary
     * total of 5 and two comments, and the second commenter has no picture. Photo 102 has only an
     * id and one 50x50 image.
     */
    private static final String PAGE = "{\"data\":["
            + "{\"id\":\"101\",\"created_time\":\"2017-05-01T10:00:00+0000\",\"name\":\"beach\","
            + "\"images\":[{\"source\":\"https://img/101-720\",\"width\":720,\"height\":480},"
            + "{\"source\":\"https://img/101-960\",\"width\":960,\"height\":640},"
            + "{\"source\":\"https://img/101-130\",\"width\":130,\"height\":87}],"
            + "\"from\":{\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"https://img/ann\"}}},"
            + "\"comments\":{\"summary\":{\"total_count\":5},\"data\":["
            + "{\"message\":\"nice\",\"from\":{\"name\":\"Bob\",\"picture\":{\"data\":{\"url\":\"https://img/bob\"}}}},"
            + "{\"message\":\"no picture\",\"from\":{\"name\":\"Cy\"}}]}},"
            + "{\"id\":\"102\",\"images\":[{\"source\":\"https://img/102\",\"width\":50,\"height\":50}]}"
            + "],\"paging\":{\"cursors\":{\"before\":\"a\",\"after\":\"b\"}}}";

    /**
     * The application's content resolver is the route to the provider for every query here.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * new JSONObject throws on malformed JSON. The mapper's result is copied into a set because
     * PhotoModelMapper takes that form.
     */
    private static Set<PhotoData> photos(String page) throws Exception {
        return new HashSet<>(JsonEventMapper.mappingToEventEntity(new JSONObject(page),
                PhotoData.class));
    }

    /**
     * The caller owns the cursor and must close it. If the id has no row, moveToFirst leaves the
     * cursor unplaced and the column reads that follow fail.
     */
    private Cursor photo(long id) {
        Cursor cursor = mContext.getContentResolver().query(PhotoSummaries.getContentUri(id),
                null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    private static String text(Cursor cursor, String column) {
        // getColumnIndexOrThrow makes a misnamed column fail the test instead of reading index -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    @Test
    public void photosOfAGraphPageAreStoredAndTheNextSyncReplacesThem() throws Exception {
        FacebookDataSyncServiceController controller = new FacebookDataSyncServiceController();
        // The full mapper carries every field of the page into the models.
        controller.syncDatabase(PhotoModelMapper.mappingToPhotoSummaryModel(photos(PAGE)),
                mContext);

        try (Cursor beach = photo(101)) {
            assertEquals("beach", text(beach, "name"));
            // The created_time string is expected back as epoch milliseconds, with its +0000
            // offset applied.
            assertEquals(1493632800000L,
                    beach.getLong(beach.getColumnIndexOrThrow("created_time")));
            // Of the three images, the test expects the 960-wide one as source with its own width,
            // and the 130-wide one as thumbnail.
            assertEquals("https://img/101-960", text(beach, "source"));
            assertEquals(960, beach.getInt(beach.getColumnIndexOrThrow("width")));
            assertEquals("https://img/101-130", text(beach, "thumbnail"));
            assertEquals("Ann", text(beach, "user_name"));
            assertEquals("https://img/ann", text(beach, "user_picture"));
            // The count comes from summary.total_count (5), not from the two comments actually
            // listed in data.
            assertEquals(5, beach.getInt(beach.getColumnIndexOrThrow("comment_count")));
            // The first comment's author and message fill slot 1 of the reply columns.
            assertEquals("Bob", text(beach, "replay_name_1"));
            assertEquals("nice", text(beach, "reply_message_1"));
            // The second comment, whose author has no picture, leaves slot 2 empty.
            assertNull(text(beach, "replay_name_2"));
        }
        try (Cursor cursor = mContext.getContentResolver().query(PhotoSummaries.CONTENT_URI,
                null, null, null, null)) {
            // Photo 102 is stored even though it carries nothing beyond its id and one image.
            assertEquals(2, cursor.getCount());
        }

        // Without the deleted flag only ids are asked for and mapped.
        controller.syncDatabase(PhotoModelMapper.mappingToPhotoSummaryModelLight(
                photos("{\"data\":[{\"id\":\"102\"}]}")), mContext);
        try (Cursor cursor = mContext.getContentResolver().query(PhotoSummaries.CONTENT_URI,
                null, null, null, null)) {
            // Photo 101 is missing from the new page, so the light sync leaves only one row.
            assertEquals(1, cursor.getCount());
        }
        try (Cursor small = photo(102)) {
            // The row for 102, rebuilt from an id-only page, has no source.
            assertNull(text(small, "source"));
        }
    }
}
