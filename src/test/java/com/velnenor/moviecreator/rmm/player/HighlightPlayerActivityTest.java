package com.velnenor.moviecreator.rmm.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.support.v4.app.DialogFragment;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.saver.SaveActivity;
import com.velnenor.moviecreator.rmm.testing.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlaybackDevice.ShadowSizedSurfaceTexture.class,
        PlaybackDevice.ShadowSizedSurface.class})
public class HighlightPlayerActivityTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        PlaybackDevice.install(mApp);
        PlaybackDevice.playAudioInstantly();
    }

    @After
    public void tearDown() {
        PlaybackDevice.stopInstantPlayback();
    }

    /**
     * Opens the player on the project and gives it its screen, as the window does once the
     * TextureView is laid out.
     */
    private HighlightPlayerActivity openPlayer(long projectId) throws Exception {
        Intent intent = new Intent(mApp, HighlightPlayerActivity.class)
                .putExtra(HighlightPlayerActivity.EXTRA_PROJECT_ID, projectId);
        HighlightPlayerActivity activity =
                Robolectric.buildActivity(HighlightPlayerActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        PlaybackDevice.runUntil(() -> textureView(root) != null, 10000);
        textureView(root).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        return activity;
    }

    @Test
    public void playsTheStoredProjectToItsEndViewWhichOffersSharing() throws Exception {
        long projectId = StoredProjects.store(mApp, 2);
        HighlightPlayerActivity activity = openPlayer(projectId);

        View endView = activity.findViewById(R.id.highlight_player_end_action);
        PlaybackDevice.runUntil(() -> endView.getVisibility() == View.VISIBLE, 30000);

        activity.findViewById(R.id.share_other_apps).performClick();
        Intent save = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(save.getBooleanExtra(SaveActivity.EXTRA_SHARE, false));
        assertEquals(projectId, save.getLongExtra(HighlightPlayerActivity.EXTRA_PROJECT_ID, -1));
    }

    @Test
    public void aProjectWhosePhotosAreGoneShowsWhyItCannotPlay() throws Exception {
        long projectId = StoredProjects.store(mApp, 2);
        for (File photo : new File(mApp.getFilesDir(), "photos").listFiles()) {
            photo.delete();
        }
        HighlightPlayerActivity activity = openPlayer(projectId);

        PlaybackDevice.runUntil(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("CONFIRM_PLAYER_ERROR") != null, 10000);
        DialogFragment error = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CONFIRM_PLAYER_ERROR");
        TextView message = error.getDialog().findViewById(android.R.id.message);
        assertEquals(mApp.getString(
                R.string.movie_creator2_strings_error_all_files_not_found_when_playing_txt),
                message.getText().toString());
    }

    private static TextureView textureView(View root) {
        return Views.find(root, TextureView.class, view -> true);
    }
}
