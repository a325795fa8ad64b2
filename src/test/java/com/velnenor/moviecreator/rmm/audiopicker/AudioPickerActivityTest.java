package com.velnenor.moviecreator.rmm.audiopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.velnenor.moviecreator.rmm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPickerActivityTest {

    @Before
    public void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Every track previews as ten seconds of sound.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @Test
    public void pickingAPresetTrackReturnsItsAsset() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPickerActivity.class)
                .putExtra(AudioPickerActivity.EXTRA_THEME_NAME, "")
                .putExtra(AudioPickerActivity.EXTRA_CHECKED_AUDIO, "content://media/external/audio/media/7")
                .putExtra(AudioPickerActivity.EXTRA_START_POSITION, 1500)
                .putExtra(AudioPickerActivity.EXTRA_AUDIO_DURATION, 30000);
        Activity activity = Robolectric.buildActivity(AudioPickerActivity.class, intent).setup().get();

        ViewGroup list = activity.findViewById(R.id.audio_list);
        AudioInfoView happy = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            AudioInfoView row = (AudioInfoView) list.getChildAt(i);
            if (PresetAudio.PRESET_HAPPY.fileName.equals(row.getAudioInformation().getAudioPath())) {
                happy = row;
            }
        }
        assertNotNull(happy);
        happy.performClick();
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = activity.findViewById(R.id.action_mode_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_apply, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("file:///android_asset/4_Arata.mp3",
                result.getStringExtra(AudioPickerActivity.EXTRA_CHECKED_AUDIO));
        assertEquals(0, result.getIntExtra(AudioPickerActivity.EXTRA_START_POSITION, -1));
    }
}
