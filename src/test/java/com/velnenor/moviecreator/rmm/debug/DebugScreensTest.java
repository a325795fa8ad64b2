/*
 * Checks the debug screens. It covers the menu's link to the preference screen and the flags that
 * screen resets, the close on a user build, and the dump screen's rows for a stored project. Each
 * test sets the build type, starts the screens with Robolectric and finds buttons by their exact
 * text through the button helper. It then reads the outcome back through PreferenceDataUtil or
 * from the list.
 */
package com.velnenor.moviecreator.rmm.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.debug.projectdump.DumpProjectActivity;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.moviecreator.rmm.project.BackgroundInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.testing.Views;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Searches the window's view tree for a Button whose text equals the given text exactly;
     * DebugPlayerActivityTest uses it too and polls it against null while a button is not there
     * yet.
     */
    static Button button(Activity screen, String text) {
        return Views.find(screen.getWindow().getDecorView(), Button.class,
                button -> text.equals(button.getText().toString()));
    }

    @Test
    public void debugMenuOpensThePreferenceScreenWhichResetsTheTipsAndTheGrantFlag() {
        ShadowBuild.setType("userdebug");
        Activity menu = Robolectric.buildActivity(DebugAcitivityMain.class).setup().get();
        button(menu, "debug Preference data").performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        // Only the target class is checked; the preference screen is then built from this same
        // intent.
        assertEquals(PreferenceDataActivity.class.getName(), started.getComponent().getClassName());

        // Both tips flags are set first, so the reset can be seen to change them.
        PreferenceDataUtil.setShownPhotoCropTips(mContext, true);
        PreferenceDataUtil.setShownVideoCropTips(mContext, true);
        Activity screen = Robolectric.buildActivity(PreferenceDataActivity.class, started)
                .setup().get();
        // A single button resets both the photo and the video crop tips flags.
        button(screen, "initialize CropTips Flag").performClick();
        assertFalse(PreferenceDataUtil.isShownPhotoCropTips(mContext));
        assertFalse(PreferenceDataUtil.isShownVideoCropTips(mContext));

        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The grant flag is kept per permission; here it is set for WRITE_EXTERNAL_STORAGE and
        // then reset.
        PreferenceDataUtil.setPermissionGrantedFromMC(mContext, storage, true);
        button(screen, "initialize grant(not selected) Flag").performClick();
        assertFalse(PreferenceDataUtil.isPermissionGrantedFromMC(mContext, storage));
    }

    @Test
    public void debugScreensCloseOnAUserBuild() {
        // The build type is read when the screen is created: on "user" the menu finishes, on
        // "userdebug" it stays.
        ShadowBuild.setType("user");
        assertTrue(Robolectric.buildActivity(DebugAcitivityMain.class).setup().get().isFinishing());
        ShadowBuild.setType("userdebug");
        assertFalse(Robolectric.buildActivity(DebugAcitivityMain.class).setup().get().isFinishing());
    }

    @Test
    public void dumpScreenShowsTheContentsOfAStoredProject() throws Exception {
        ShadowBuild.setType("userdebug");
        WritableProject project = new WritableProject("Summer", "", 0L, Orientation.LANDSCAPE,
                "", "local", "");
        // There are three intervals but two rows are expected. Row 0 is the photo with the
        // arguments 2000 and 3000, shown as 2000 to 2000 + 3000 = 5000.
        project.addMainTrackInterval(new BackgroundInterval(0, 2000));
        project.addMainTrackInterval(new PhotoInterval(2000, 3000,
                "content://media/external/images/media/1", "/sdcard/a.jpg", "local", ""));
        project.addMainTrackInterval(new PhotoInterval(5000, 1000,
                "content://media/external/images/media/2", "/sdcard/b.jpg", "local", ""));
        // The id returned by the insert is what DumpProjectActivity reads from the PROJECT_ID
        // extra.
        long id = project.insertToDatabase(mContext);

        Intent intent = new Intent(mContext, DumpProjectActivity.class)
                .putExtra("com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", id);
        // The rows are built off the UI thread while the list may be laid out; they are built at
        // once here, so that no layout sees them before the list is told of them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity screen = Robolectric.buildActivity(DumpProjectActivity.class, intent).setup().get();
        ListView list = Views.find(screen.getWindow().getDecorView(), ListView.class, v -> true);
        // Polls for up to ten seconds until the adapter holds both photo rows.
        PlaybackDevice.runUntil(() -> list.getAdapter().getCount() == 2, 10000);
        assertEquals(2, list.getAdapter().getCount());
        // getView with no view to reuse builds a new row; its second child holds the texts.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        ViewGroup texts = (ViewGroup) row.getChildAt(1);
        // The background's two seconds come first.
        assertEquals("2000 - 5000", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals("This is Photo interval.", ((TextView) texts.getChildAt(1)).getText().toString());
    }
}
