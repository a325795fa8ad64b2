/*
 * Checks that music chosen in the audio picker, opened from the story menu, is stored for the
 * story. A preset track changes the story's theme name and puts its asset URI in the first
 * background music interval; a song of the user's own, added to the test MediaStore, is stored by
 * its content URI once two dialogs are accepted. Each test picks a row by title, applies from the
 * action mode toolbar, hands the picker's result back to the story page and polls the database.
 */
package com.velnenor.moviecreator.rmm.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.audiopicker.AudioInfoView;
import com.velnenor.moviecreator.rmm.audiopicker.AudioPickerActivity;
import com.velnenor.moviecreator.rmm.testing.TestMediaStore;
import com.velnenor.moviecreator.rmm.project.WritableProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StoryMusicTest {

    @Test
    public void pickingAPresetTrackGivesTheStoryItsTheme() throws Exception {
        long id = StoryScreen.storeTwoPhotoStory(StoryScreen.preparePhone());
        StoryScreen story = StoryScreen.open(id);

        ShadowActivity.IntentForResult started = story.tapMenu(R.id.action_change_music);
        // The picker is built from the intent the story page started, so it receives the same
        // extras.
        AudioPickerActivity picker = StoryScreen.start(AudioPickerActivity.class, started).get();
        // The title of the preset track 1_LifePause.mp3.
        rowTitled(picker, picker.getString(R.string.movie_creator2_strings_effect1_txt))
                .performClick();
        Toolbar toolbar = picker.findViewById(R.id.action_mode_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_apply, 0);
        // Delivers the picker's result code and intent to the story page as it resumes.
        story.returnFrom(started, picker);

        StoryScreen.settle(() -> "Life_Pause".equals(StoryScreen.read(id).themeName()));
        WritableProject stored = StoryScreen.read(id);
        assertEquals("Life_Pause", stored.themeName());
        // The first background music interval points at the preset's file in the app assets.
        assertEquals("file:///android_asset/1_LifePause.mp3", stored.bgmIntervals().get(0).getUri());
    }

    @Test
    public void theUsersOwnMusicIsStoredAfterTheTwoNoticesAreAccepted() throws Exception {
        TestMediaStore store = StoryScreen.preparePhone();
        long id = StoryScreen.storeTwoPhotoStory(store);
        // The file only has to exist; the MediaStore row below supplies title, artist and a 60000
        // ms duration.
        File file = new File(StoryScreen.APP.getCacheDir(), "song.mp3");
        assertTrue(file.createNewFile());
        ContentValues row = new ContentValues();
        row.put("title", "My song");
        row.put("artist", "Me");
        row.put("duration", 60000);
        // is_music set to 1 is the MediaStore flag that marks the audio row as music.
        row.put("is_music", 1);
        Uri song = store.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file,
                "audio/mpeg", row);
        StoryScreen story = StoryScreen.open(id);

        ShadowActivity.IntentForResult started = story.tapMenu(R.id.action_change_music);
        AudioPickerActivity picker = StoryScreen.start(AudioPickerActivity.class, started).get();
        rowTitled(picker, "My song").performClick();
        Toolbar toolbar = picker.findViewById(R.id.action_mode_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_apply, 0);
        // The copyright notice, then the notice that the videos' sound goes off.
        accept(picker);
        accept(picker);
        story.returnFrom(started, picker);

        // Polled because the story page stores the new music in the background.
        StoryScreen.settle(() ->
                song.toString().equals(StoryScreen.read(id).bgmIntervals().get(0).getUri()));
        assertEquals(song.toString(), StoryScreen.read(id).bgmIntervals().get(0).getUri());
    }

    /**
     * Returns the picker row whose title view matches; only rows currently laid out as children of
     * the list are searched, and a missing title fails the test with an AssertionError naming it.
     */
    private static AudioInfoView rowTitled(AudioPickerActivity picker, String title) {
        ViewGroup list = picker.findViewById(R.id.audio_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.music_title);
            if (title.equals(text.getText().toString())) {
                return (AudioInfoView) list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Idles first so the dialog is shown, presses its positive button, then idles again so
     * whatever follows, such as the next dialog, is posted before the next call.
     */
    private static void accept(AudioPickerActivity picker) {
        ShadowLooper.idleMainLooper();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
