/*
 * Builds a project of three photos whose contents are in different states, runs
 * IntervalValidator.checkIntervals on it, and checks which main-track positions, and whether the
 * music, are reported invalid.
 */
package com.velnenor.moviecreator.rmm.project;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.velnenor.moviecreator.rmm.testing.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IntervalValidatorTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void intervalsWhoseContentIsGoneAreInvalid() {
        // Only this first URI is registered in the test media store, so it is the one photo whose
        // content can be found.
        Uri kept = TestMediaStore.install().add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new File("/sdcard/DCIM/a.jpg"), "image/jpeg", new ContentValues());
        WritableProject project = new WritableProject("Summer", "", 0L, Orientation.LANDSCAPE,
                "", "local", "");
        project.addMainTrackInterval(new PhotoInterval(0, 3000, kept.toString(), "", "local", ""));
        // The second photo points at a media URI never added to the store, and the third has an
        // empty URI; both count as gone.
        project.addMainTrackInterval(new PhotoInterval(3000, 3000,
                "content://media/external/images/media/99", "", "local", ""));
        project.addMainTrackInterval(new PhotoInterval(6000, 3000, "", "", "local", ""));
        project.addBgmInterval(new BgmInterval(9000, 0, 0, "file:///android_asset/music.m4a"));

        IntervalValidator.UpdateInterval result =
                IntervalValidator.checkIntervals(mContext, project);

        // invalidContents holds zero-based main-track positions, so [1, 2] names the second and
        // third photos; the asset-backed music is not flagged.
        assertEquals(Arrays.asList(1, 2), result.invalidContents);
        assertEquals(false, result.invalidBgms);
    }
}
