/*
 * Checks that a saved movie uri is returned for the screen size it was saved under, not for
 * another size, and no longer once the movie file's contents change.
 */
package com.velnenor.moviecreator.rmm.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExportedFilesDbAccessorTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void savedMovieIsOfferedAgainOnlyWhileItsFileIsUnchanged() throws Exception {
        File movie = new File(mContext.getCacheDir(), "movie.mp4");
        write(movie, "frames");
        String uri = Uri.fromFile(movie).toString();
        // A stored project supplies a real id to save the movie under.
        long id = new WritableProject("Summer", "", 0L, Orientation.LANDSCAPE, "", "local", "")
                .insertToDatabase(mContext);
        ExportedFilesDbAccessor.saveExportedFile(mContext, id,
                ExportedFilesDbAccessor.ScreenSize.HD, uri);

        assertEquals(uri, ExportedFilesDbAccessor.loadExportedFile(mContext, id,
                ExportedFilesDbAccessor.ScreenSize.HD));
        // Nothing was saved for FHD, so that size gives null.
        assertNull(ExportedFilesDbAccessor.loadExportedFile(mContext, id,
                ExportedFilesDbAccessor.ScreenSize.FHD));
        // New contents of a different length replace the saved file, so the HD entry no longer
        // matches it.
        write(movie, "other frames");
        assertNull(ExportedFilesDbAccessor.loadExportedFile(mContext, id,
                ExportedFilesDbAccessor.ScreenSize.HD));
    }

    private static void write(File file, String text) throws Exception {
        // Overwrites the file with the text's UTF-8 bytes; try-with-resources closes the stream
        // before the accessor reads the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
