/*
 * Stores a project with one photo scene and one music interval, then opens ProjectUpdateActivity
 * for it. The activity starts the audio picker during setup, passing the current music uri and a
 * duration of 4000. The test answers the picker with another uri and a start of 1500, waits until
 * the activity finishes, and reads the project back to check that its first music interval now
 * holds both values.
 */
package com.velnenor.moviecreator.rmm.timeline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velnenor.moviecreator.rmm.audiopicker.AudioPickerActivity;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.project.WritableProjectDbReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectUpdateActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void thePickedMusicReplacesTheProjectsMusic() throws Exception {
        WritableProject project = new WritableProject("Summer", "", 0L, Orientation.LANDSCAPE,
                "", "local", "");
        project.addMainTrackInterval(new PhotoInterval(0, 4000,
                "content://media/external/images/media/1", "/sdcard/a.jpg", "local", ""));
        project.addBgmInterval(new BgmInterval(4000, 0, 0, "content://media/external/audio/media/3"));
        // The database id returned here is the only link from the activity back to this project.
        long id = project.insertToDatabase(mContext);

        Intent intent = new Intent(mContext, ProjectUpdateActivity.class)
                .putExtra(ProjectUpdateActivity.KEY_PROJECT_ID, id);
        Activity activity = Robolectric.buildActivity(ProjectUpdateActivity.class, intent)
                .setup().get();
        // No tap is made; the picker request is already pending once setup() returns.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AudioPickerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("content://media/external/audio/media/3",
                pick.getStringExtra(AudioPickerActivity.EXTRA_CHECKED_AUDIO));
        assertEquals(4000, pick.getIntExtra(AudioPickerActivity.EXTRA_AUDIO_DURATION, 0));

        // Stands in for the picker answering OK with a new audio uri and start position.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(AudioPickerActivity.EXTRA_CHECKED_AUDIO,
                        "content://media/external/audio/media/7")
                .putExtra(AudioPickerActivity.EXTRA_START_POSITION, 1500));
        // Waits, up to a limit of 10000, until the activity has finished, before the database is
        // read.
        PlaybackDevice.runUntil(activity::isFinishing, 10000);

        BgmInterval music = new WritableProjectDbReader().getProject(id, mContext, true)
                .bgmIntervals().get(0);
        assertEquals("content://media/external/audio/media/7", music.getUri());
        assertEquals(1500, music.getCutStartMs());
    }
}
