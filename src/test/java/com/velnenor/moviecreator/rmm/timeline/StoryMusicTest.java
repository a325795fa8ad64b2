package com.velnenor.moviecreator.rmm.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.audiopicker.AudioInfoView;
import com.velnenor.moviecreator.rmm.audiopicker.AudioPickerActivity;
import com.velnenor.moviecreator.rmm.project.WritableProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StoryMusicTest {

    @Test
    public void pickingAPresetTrackGivesTheStoryItsTheme() throws Exception {
        long id = StoryScreen.storeTwoPhotoStory();
        StoryScreen story = StoryScreen.open(id);

        ShadowActivity.IntentForResult started = story.tapMenu(R.id.action_change_music);
        AudioPickerActivity picker = StoryScreen.start(AudioPickerActivity.class, started).get();
        ViewGroup list = picker.findViewById(R.id.audio_list);
        AudioInfoView lifePause = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            AudioInfoView row = (AudioInfoView) list.getChildAt(i);
            TextView title = row.findViewById(R.id.music_title);
            // The title of the preset track 1_LifePause.mp3.
            if (picker.getString(R.string.movie_creator2_strings_effect1_txt)
                    .equals(title.getText().toString())) {
                lifePause = row;
            }
        }
        assertNotNull(lifePause);
        lifePause.performClick();
        Toolbar toolbar = picker.findViewById(R.id.action_mode_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_apply, 0);
        story.returnFrom(started, picker);

        StoryScreen.settle(() -> "Life_Pause".equals(StoryScreen.read(id).themeName()));
        WritableProject stored = StoryScreen.read(id);
        assertEquals("Life_Pause", stored.themeName());
        assertEquals("file:///android_asset/1_LifePause.mp3", stored.bgmIntervals().get(0).getUri());
    }
}
