/*
 * Runs the photo meta analysis debug screen over three JPEG files in a test MediaStore and checks
 * that it ends with every image counted. The first button of the meta assist menu starts the
 * progress screen. The test waits for the latest dialog to close, then looks for the finished
 * texts in the screen's view tree.
 */
package com.velnenor.moviecreator.rmm.debug.metaassist.photometa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.Device;
import com.velnenor.moviecreator.rmm.debug.metaassist.MetaAssistMainActivity;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.moviecreator.rmm.testing.TestMediaStore;
import com.velnenor.moviecreator.rmm.testing.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AnalysisProgressActivityTest {

    @Test
    public void progressScreenFollowsTheAnalyzerUntilEveryImageHasMeta() throws Exception {
        TestMediaStore store = TestMediaStore.install();
        for (int i = 0; i < 3; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), i + ".jpg");
            // Real 40x30 RGB JPEG files are written to the cache directory, so the analysis has
            // files to read; three of them give the expected count of 3.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
            // The empty ContentValues adds no columns beyond what store.add sets itself.
            store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, "image/jpeg",
                    new ContentValues());
        }
        // Set before any screen is built, as the debug screens need a userdebug build to stay
        // open.
        ShadowBuild.setType("userdebug");
        Device.prepare();

        Activity menu = Robolectric.buildActivity(MetaAssistMainActivity.class).setup().get();
        // Clicks the first Button found in the menu's view tree, whatever its text.
        Views.find(menu.getWindow().getDecorView(), Button.class, button -> true).performClick();
        Activity screen = Robolectric.buildActivity(AnalysisProgressActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // The latest dialog shown by the time setup ends is taken as the progress dialog; polling
        // for up to ten seconds until it closes ends the wait.
        Dialog dialog = ShadowDialog.getLatestDialog();
        PlaybackDevice.runUntil(() -> !dialog.isShowing(), 10000);

        View root = screen.getWindow().getDecorView();
        assertNotNull(Views.find(root, TextView.class,
                text -> "All contents have meta".equals(text.getText().toString())));
        // 3/3 matches the three images added to the store.
        assertNotNull(Views.find(root, TextView.class,
                text -> "Collecting meta : 3/3".equals(text.getText().toString())));
        assertFalse(dialog.isShowing());
    }
}
