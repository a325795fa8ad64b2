/*
 * Checks that a share through ActionShareUtil's chooser for a project id that is not stored leaves
 * nothing logged under the Idd tag. The test takes the chooser's callback sender from the started
 * intent and fires it with a picked component.
 */
package com.velnenor.moviecreator.rmm.idd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Looper;

import com.velnenor.moviecreator.rmm.settings.SoftwareLicenseActivity;
import com.velnenor.moviecreator.rmm.util.ActionShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChoseComponentReceiverTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * A choice for a project that is not stored is not recorded. (A recorded choice:
     * saver.SaveActivityTest, which shares a saved movie through the chooser to the receiver.)
     */
    @Test
    public void aChoiceWithoutProjectIsNotRecorded() throws Exception {
        Activity screen = Robolectric.buildActivity(SoftwareLicenseActivity.class).setup().get();
        // No project is inserted in this test, so id 99 names none.
        ActionShareUtil.startChooserActivity(screen, 99L, Uri.parse("file:///sdcard/movie.mp4"));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser fires this sender after the user picks a target; sending it here plays that
        // pick of the mail component.
        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
        sender.sendIntent(mApp, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.mail", "com.example.mail.ComposeActivity")),
                null, null);
        // Idling the main looper lets any work the sender queued there run before the log is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogsForTag("Idd").isEmpty());
    }
}
