package com.velnenor.moviecreator.rmm.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectProviderTest {

    @Test
    public void projectInsertedThroughTheDeclaredProviderReadsBack() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ProjectColumns.TITLE, "Summer");
        values.put(ProjectColumns.SUBTITLE, "2026");

        Uri uri = resolver.insert(ProjectProvider.URI_PROJECTS, values);
        assertNotNull(uri);

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Summer", cursor.getString(cursor.getColumnIndexOrThrow(ProjectColumns.TITLE)));
            assertEquals("2026", cursor.getString(cursor.getColumnIndexOrThrow(ProjectColumns.SUBTITLE)));
        }
    }
}
