/*
 * Drives the highlight player on PlaybackDevice's pass-through codecs and instant audio. It plays
 * a stored photo project to the end view and its share button, and shows the error dialog when all
 * photos are gone. It also reads a section title merged into the next video scene, and makes a
 * seek that a stop dropped after the engine is prepared again.
 */
package com.velnenor.moviecreator.rmm.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.TextRendererInfoGenerator;
import com.velnenor.moviecreator.rmm.project.ExtensionInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.renderer.project.RendererDbReader;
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
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The two shadows give a canvas locked on a SurfaceTexture's Surface the buffer size set on that
 * texture, so drawing has a real size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlaybackDevice.ShadowSizedSurfaceTexture.class,
        PlaybackDevice.ShadowSizedSurface.class})
public class HighlightPlayerActivityTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Grants read and write storage permission and registers avc and aac codecs that pass
        // input through as output.
        PlaybackDevice.install(mApp);
        // Every AudioTrack now gets its position and marker events right after each write instead
        // of waiting on real playback.
        PlaybackDevice.playAudioInstantly();
    }

    @After
    public void tearDown() {
        // The audio listener is registered statically on ShadowAudioTrack, so it is removed here
        // to keep it out of later tests.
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
        // Polls the main looper for up to ten seconds until a TextureView exists in the window.
        PlaybackDevice.runUntil(() -> textureView(root) != null, 10000);
        // The listener is called by hand with a 1280 by 720 texture, which is the size the player
        // draws to.
        textureView(root).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        return activity;
    }

    @Test
    public void playsTheStoredProjectToItsEndViewWhichOffersSharing() throws Exception {
        // Two photos of PHOTO_MS each, so the movie and its music run 2000 ms.
        long projectId = StoredProjects.store(mApp, 2);
        HighlightPlayerActivity activity = openPlayer(projectId);

        View endView = activity.findViewById(R.id.highlight_player_end_action);
        // The end view appears only after the whole 2000 ms movie has played; 30 seconds bounds
        // the wait.
        PlaybackDevice.runUntil(() -> endView.getVisibility() == View.VISIBLE, 30000);

        activity.findViewById(R.id.share_other_apps).performClick();
        // The share button starts SaveActivity for a result, so the intent is read from the
        // for-result queue.
        Intent save = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(save.getBooleanExtra(SaveActivity.EXTRA_SHARE, false));
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(projectId, save.getLongExtra(HighlightPlayerActivity.EXTRA_PROJECT_ID, -1));
    }

    @Test
    public void aProjectWhosePhotosAreGoneShowsWhyItCannotPlay() throws Exception {
        long projectId = StoredProjects.store(mApp, 2);
        // store wrote every photo under files/photos, so after this no photo of the project is
        // left.
        for (File photo : new File(mApp.getFilesDir(), "photos").listFiles()) {
            photo.delete();
        }
        HighlightPlayerActivity activity = openPlayer(projectId);

        // The error dialog is found by its fragment tag once the player has failed to load the
        // photos.
        PlaybackDevice.runUntil(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("CONFIRM_PLAYER_ERROR") != null, 10000);
        DialogFragment error = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CONFIRM_PLAYER_ERROR");
        TextView message = error.getDialog().findViewById(android.R.id.message);
        assertEquals(mApp.getString(
                R.string.movie_creator2_strings_error_all_files_not_found_when_playing_txt),
                message.getText().toString());
    }

    @Test
    public void aSectionTitleBeforeAVideoKeepsTheVideosNotesAtTheirTimes() throws Exception {
        WritableProject project = new WritableProject("Holiday", "2026", 0L,
                Orientation.LANDSCAPE, "", "", "");
        // A 2000 ms section whose only child is a title at its start.
        ExtensionInterval section = new ExtensionInterval(0, 2000);
        section.addChildInterval(note(0, 2000, "Day one"));
        Uri waves = Uri.fromFile(new File(mApp.getFilesDir(), "waves.mp4"));
        // A 4000 ms video starting where the section ends, at 2000.
        VideoInterval video = new VideoInterval(2000, 4000, waves.toString(), "", 5000, "local",
                "", true);
        // Note times are relative to the video: 500 ms and 2500 ms into it.
        video.addChildInterval(note(500, 1000, "Low tide"));
        video.addChildInterval(note(2500, 1000, "High tide"));
        project.addMainTrackInterval(section);
        project.addMainTrackInterval(video);
        long projectId = project.insertToDatabase(mApp);

        // The player plays the section title as the start of the video scene.
        List<VisualIntervalBase> scenes = new RendererDbReader(false)
                .getProject(projectId, mApp, true).mainTrackIntervals();
        // The section and video come back as one scene.
        assertEquals(1, scenes.size());
        assertEquals(0, scenes.get(0).getStartTimeMs());
        // 6000 is the section's 2000 plus the video's 4000.
        assertEquals(6000, scenes.get(0).getDurationMs());
        assertEquals(0, startOf(scenes.get(0), "Day one"));
        // The video's notes shift by the section's length: 500 + 2000 = 2500, and 2500 + 2000 =
        // 4500 below.
        assertEquals(2500, startOf(scenes.get(0), "Low tide"));
        assertEquals(4500, startOf(scenes.get(0), "High tide"));
    }

    @Test
    public void aSeekThatAStopDroppedIsMadeWhenAskedForAgain() throws Exception {
        long projectId = StoredProjects.store(mApp, 2);
        // Builds the engine without the activity, on its own surface and the sequencer input made
        // from the stored project.
        PlayerEngine player = new PlayerEngine(mApp, new Surface(new SurfaceTexture(0)),
                PlayerFragmentSetupTaskLoader.getSequencerInputCreator(mApp,
                        new RendererDbReader(false).getProject(projectId, mApp, true)),
                1280, 720, null, null, null);
        AtomicInteger prepared = new AtomicInteger();
        // The counter counts completed preparations, so each wait below knows which preparation
        // has finished.
        player.prepareAsync(0, prepared::incrementAndGet);
        PlaybackDevice.runUntil(() -> prepared.get() == 1, 10000);

        // The screen stops the player right after a seek, as when the user leaves it, and
        // prepares it again on return.
        player.seekTo(1000000, null);
        AtomicBoolean stopped = new AtomicBoolean();
        player.stop(() -> stopped.set(true));
        PlaybackDevice.runUntil(stopped::get, 10000);
        // Preparing again after the stop is the second preparation, awaited as count 2.
        player.prepareAsync(0, prepared::incrementAndGet);
        PlaybackDevice.runUntil(() -> prepared.get() == 2, 10000);

        AtomicBoolean sought = new AtomicBoolean();
        // The test passes only if this repeated seek reports completion within ten seconds.
        player.seekTo(1000000, () -> sought.set(true));
        PlaybackDevice.runUntil(sought::get, 10000);
        // Release runs from the stop's callback, so the engine is freed only after it has stopped.
        player.stop(player::release);
    }

    private static TextInterval note(int startMs, int durationMs, String text) {
        // The constructor takes the duration first, as the themes call it.
        return new TextInterval(durationMs, startMs, text, new TextRendererInfoGenerator(
                DecorationType.NONE, TextType.DT_01_INSERT).generate(), Orientation.LANDSCAPE);
    }

    // Finds a note by its text among the scene's children and returns its start within the scene.
    private static int startOf(VisualIntervalBase scene, String text) {
        for (VisualIntervalBase child : scene.childInterval()) {
            if (child instanceof TextInterval && text.equals(((TextInterval) child).getText())) {
                return child.getStartTimeMs();
            }
        }
        // Fails the test with the missing note's text named.
        throw new AssertionError("no note " + text);
    }

    private static TextureView textureView(View root) {
        // The predicate accepts any TextureView; openPlayer treats null as not yet present and
        // keeps polling.
        return Views.find(root, TextureView.class, view -> true);
    }
}
