/*
 * Runs DigestCreatorDebugActivity with the build type set to userdebug. Each test presses a Start
 * button found through the text of its section and expects "Looks OK" as the result. The video
 * test first rewrites a camera video into a minimal MP4 and then checks the storyboard.xml it
 * produces. The photo test first lets AnalysisProgressActivity analyze three photos and waits for
 * its dialog to close.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.Device;
import com.velnenor.moviecreator.rmm.debug.metaassist.photometa.AnalysisProgressActivity;
import com.velnenor.moviecreator.rmm.highlight.CameraShots;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.moviecreator.rmm.testing.TestMediaStore;
import com.velnenor.moviecreator.rmm.testing.Views;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DigestCreatorDebugActivityTest {

    /** Clicks the Start button under the section text that begins with intro; gives its result. */
    private static TextView start(Activity screen, String intro) {
        // Relies on the layout order of section text, then Start button, then result text.
        // Reordering those views breaks the lookup.
        TextView text = Views.find(screen.getWindow().getDecorView(), TextView.class,
                view -> view.getText().toString().startsWith(intro));
        ViewGroup menu = (ViewGroup) text.getParent();
        menu.getChildAt(menu.indexOfChild(text) + 1).performClick();
        // Runs the main looper so the work posted by the click finishes before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) menu.getChildAt(menu.indexOfChild(text) + 2);
    }

    @Test
    public void startMakesADigestOfTheLocalVideos() throws Exception {
        // Build.TYPE reports userdebug for the rest of the test.
        ShadowBuild.setType("userdebug");
        // The video was taken one day before now.
        long taken = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
        Uri video = CameraShots.add(TestMediaStore.install(), taken, 12_000);
        // The video file becomes an MP4 with an svmf box of 120 meta records: 12 s to the engine.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera/" + taken + ".mp4");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // The 16-byte ftyp box is a size, "ftyp", "isom" and a zero field.
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0);
            // The svmf box size 8 + 120 * 16 = 1928 covers its 8-byte header and 120 zeroed
            // 16-byte records.
            out.writeInt(8 + 120 * 16);
            out.writeBytes("svmf");
            out.write(new byte[120 * 16]);
        }

        // AsyncTasks now run on the calling thread, so their results are in place when start()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity screen = Robolectric.buildActivity(DigestCreatorDebugActivity.class).setup().get();
        assertEquals("Looks OK", start(screen, "Collect video meta").getText().toString());
        // The storyboard is read from Digest/storyboard.xml under external storage.
        String storyboard = new String(Files.readAllBytes(new File(
                Environment.getExternalStorageDirectory(), "Digest/storyboard.xml").toPath()),
                StandardCharsets.UTF_8);
        // The margin of 1 s is left out and the other 11 s fit in the 30 s digest.
        assertTrue(storyboard, storyboard.contains("src=\"" + video + "\" duration=\"12000\""));
        // The selection runs from 1000 to 12000 ms, the last 11 of the video's 12 seconds.
        assertTrue(storyboard, storyboard.contains("sel_start=\"1000\" sel_end=\"12000\""));
    }

    @Test
    public void photoPickerStartPicksFromThePhotosTheAnalyzerHasSeen() throws Exception {
        ShadowBuild.setType("userdebug");
        TestMediaStore store = TestMediaStore.install();
        for (int i = 1; i <= 3; i++) {
            // Three photos taken 1, 2 and 3 minutes ago.
            CameraShots.add(store, System.currentTimeMillis() - i * 60_000L, 0);
        }
        Device.prepare();
        Robolectric.buildActivity(AnalysisProgressActivity.class).setup();
        Dialog analysis = ShadowDialog.getLatestDialog();
        // The picker draws on photos the analyzer has seen, so the analysis dialog must close
        // first.
        PlaybackDevice.runUntil(() -> !analysis.isShowing(), 10000);

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity screen = Robolectric.buildActivity(DigestCreatorDebugActivity.class).setup().get();
        assertEquals("Looks OK", start(screen, "Collect photo meta").getText().toString());
    }
}
