package com.velnenor.moviecreator.rmm.idd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChoseComponentReceiverTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** The share chooser's broadcast, as ActionShareUtil builds it, with the target the user chose. */
    private void broadcastChoice(long projectId) {
        Intent broadcast = new Intent("com.velnenor.moviecreator.rmm.intent.action.ACTION_CHOSE_COMPONENT")
                .setPackage(mContext.getPackageName())
                .putExtra(ChoseComponentReceiver.EXTRA_PROJECT_ID, projectId)
                .putExtra(ChoseComponentReceiver.EXTRA_MOVIE_TYPE, "auto")
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                        new ComponentName("com.example.mail", "com.example.mail.ComposeActivity"));
        mContext.sendBroadcast(broadcast);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theChosenShareTargetIsRecordedAsAShareEvent() throws Exception {
        broadcastChoice(12L);

        assertEquals(1, ShadowLog.getLogsForTag("Idd").size());
        String logged = ShadowLog.getLogsForTag("Idd").get(0).msg;
        JSONObject event = new JSONObject(logged.substring(logged.indexOf('{')));
        assertEquals(12L, event.getLong("project_id"));
        assertEquals("com.example.mail", event.getString("package_name"));
        assertEquals(".ComposeActivity", event.getString("class_name"));
        assertTrue(logged.startsWith("com.velnenor.moviecreator.rmm "));
    }

    @Test
    public void aChoiceWithoutProjectIsNotRecorded() {
        broadcastChoice(-1L);

        assertTrue(ShadowLog.getLogsForTag("Idd").isEmpty());
    }
}
