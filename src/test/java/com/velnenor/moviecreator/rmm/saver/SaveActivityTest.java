package com.velnenor.moviecreator.rmm.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.velnenor.moviecreator.rmm.idd.IddManager;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.moviecreator.rmm.player.StoredProjects;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlaybackDevice.ShadowSizedSurfaceTexture.class,
        PlaybackDevice.ShadowSizedSurface.class,
        PlaybackDevice.ShadowSurfaceInputCodec.class,
        PlaybackDevice.ShadowScanningMediaScannerConnection.class})
public class SaveActivityTest {

    private Application mApp;
    private DigestVideoSaveService mService;
    private SaveActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        PlaybackDevice.install(mApp);
        // The size chosen in the settings, so that no size dialog is asked.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString("pref_key_settings_export", "360p").commit();
        mService = Robolectric.buildService(DigestVideoSaveService.class).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, DigestVideoSaveService.class),
                mService.onBind(new Intent(mApp, DigestVideoSaveService.class)));
    }

    /**
     * The next service intent with the given action that the app has started, as the system
     * would deliver it.
     */
    private Intent startedService(String action) throws Exception {
        Intent[] found = new Intent[1];
        PlaybackDevice.runUntil(() -> {
            for (Intent intent = shadowOf(mApp).getNextStartedService(); intent != null;
                    intent = shadowOf(mApp).getNextStartedService()) {
                if (action.equals(intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }, 5000);
        return found[0];
    }

    /**
     * Stores a project of the given number of photos, opens the save screen on it as the player
     * does, and hands the save service the start command that the screen sends.
     *
     * @return the start command
     */
    private Intent startSave(int photos, boolean share) throws Exception {
        long projectId = StoredProjects.store(mApp, photos);
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        SaveActivity.startActivityForResult(player, projectId, share, 2,
                SaveActivity.WhereFrom.PLAYER);
        mActivity = Robolectric.buildActivity(SaveActivity.class,
                shadowOf(player).getNextStartedActivityForResult().intent).setup().get();
        Intent start = startedService("action_start_save");
        mService.onStartCommand(start, 0, 1);
        return start;
    }

    @Test
    public void savesTheProjectToAnMp4AndReturnsItsUri() throws Exception {
        Intent start = startSave(2, false);

        PlaybackDevice.runUntil(mActivity::isFinishing, 60000);
        ShadowActivity result = shadowOf(mActivity);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        String url = result.getResultIntent().getStringExtra(SaveActivity.EXTRA_EXPORTED_URL);
        assertTrue(url, url.startsWith("content://media/"));
        File movie = new File(start.getStringExtra("output_path"));
        assertTrue(movie.getPath().endsWith(".mp4"));
        // The muxer wrote the sound of the whole movie: the codecs here hand on 2 s of 16-bit
        // stereo PCM as it is (the frames drawn reach no encoder output here).
        assertEquals(2 * PlaybackDevice.SAMPLE_RATE * PlaybackDevice.CHANNELS * 2, movie.length());
    }

    @Test
    public void sharingSavesThenOpensTheChooserWhoseChoiceReachesTheReceiver() throws Exception {
        // As the application does when it starts.
        IddManager.getInstance().init();
        Intent start = startSave(1, true);
        PlaybackDevice.runUntil(mActivity::isFinishing, 60000);

        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri movie = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(shadowOf(mActivity).getResultIntent()
                .getStringExtra(SaveActivity.EXTRA_EXPORTED_URL), movie.toString());

        // The chooser reports the app the user picked; the receiver records it as a share event.
        IntentSender choice = chooser.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
        choice.sendIntent(mApp, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.messenger", "com.example.messenger.Share")),
                null, null);
        PlaybackDevice.runUntil(() -> shareEvent() != null, 5000);
        JSONObject event = shareEvent();
        assertEquals(start.getLongExtra("project_id", -1), event.getLong("project_id"));
        assertEquals("com.example.messenger", event.getString("package_name"));
        assertEquals(".Share", event.getString("class_name"));
    }

    /** The share event that the app has logged, if any. */
    private static JSONObject shareEvent() throws JSONException {
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Idd")) {
            JSONObject event = new JSONObject(log.msg.substring(log.msg.indexOf('{')));
            if ("SHARE".equals(event.getString("event_name"))) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void cancellingTheSaveRemovesThePartialMovie() throws Exception {
        // Long enough (20 s) that the cancel comes well before the end.
        Intent start = startSave(20, false);
        File movie = new File(start.getStringExtra("output_path"));
        PlaybackDevice.runUntil(movie::exists, 10000);

        // The progress dialog's cancel button works once the save has run for a moment.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        PlaybackDevice.runUntil(() -> {
            progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            return !progress.isShowing();
        }, 10000);
        mService.onStartCommand(startedService("cancel_save"), 0, 2);

        PlaybackDevice.runUntil(mActivity::isFinishing, 20000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
        assertFalse(movie.exists());
    }
}
