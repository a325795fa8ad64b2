package com.velnenor.moviecreator.rmm.idd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Looper;

import com.velnenor.moviecreator.rmm.project.ProjectProvider;
import com.velnenor.moviecreator.rmm.settings.SoftwareLicenseActivity;
import com.velnenor.moviecreator.rmm.util.ActionShareUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChoseComponentReceiverTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Shares a saved movie of the project and picks a target in the system's chooser. */
    private void shareAndChoose(long projectId) throws Exception {
        Activity screen = Robolectric.buildActivity(SoftwareLicenseActivity.class).setup().get();
        ActionShareUtil.startChooserActivity(screen, projectId, Uri.parse("file:///sdcard/movie.mp4"));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
        sender.sendIntent(mApp, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.mail", "com.example.mail.ComposeActivity")),
                null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theChosenShareTargetIsRecordedAsAShareEvent() throws Exception {
        ContentValues values = new ContentValues();
        values.put("title", "Summer");
        long projectId = Long.parseLong(mApp.getContentResolver()
                .insert(ProjectProvider.URI_PROJECTS, values).getLastPathSegment());

        shareAndChoose(projectId);

        assertEquals(1, ShadowLog.getLogsForTag("Idd").size());
        String logged = ShadowLog.getLogsForTag("Idd").get(0).msg;
        JSONObject event = new JSONObject(logged.substring(logged.indexOf('{')));
        assertEquals("SHARE", event.getString("event_name"));
        assertEquals(projectId, event.getLong("project_id"));
        assertEquals("com.example.mail", event.getString("package_name"));
        assertEquals(".ComposeActivity", event.getString("class_name"));
    }

    @Test
    public void aChoiceWithoutProjectIsNotRecorded() throws Exception {
        shareAndChoose(99L);

        assertTrue(ShadowLog.getLogsForTag("Idd").isEmpty());
    }
}
