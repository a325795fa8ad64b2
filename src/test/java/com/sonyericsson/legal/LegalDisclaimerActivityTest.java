/*
 * Drives LegalDisclaimerActivity under Robolectric through its disclaimer dialog: accepting,
 * declining, leaving before the stored choice has been read, and starting with the disclaimer
 * already accepted. Each test builds the activity and waits with PlaybackDevice.runUntil for the
 * dialog or for the activity to finish. It then checks the result code and the stored choice, read
 * back through the activity's static helpers or straight from the "legal" preferences.
 */
package com.sonyericsson.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LegalDisclaimerActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Runs the activity's background tasks and the main looper until the dialog shows. */
    private static AlertDialog awaitDialog() throws Exception {
        // Waits until the latest alert dialog is non-null, with 10000 as the limit given to
        // runUntil.
        PlaybackDevice.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void acceptNeedsTheCheckboxAndStoresAcceptance() throws Exception {
        Activity activity = Robolectric.buildActivity(LegalDisclaimerActivity.class).setup().get();
        AlertDialog dialog = awaitDialog();

        // The accept button starts disabled, and only checking the checkbox enables it.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((CheckBox) dialog.findViewById(R.id.chkbox)).setChecked(true);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing and storing the choice can come after background work, so the test waits for
        // both before asserting.
        PlaybackDevice.runUntil(() -> activity.isFinishing()
                && LegalDisclaimerActivity.isDisclaimerAccepted(mContext), 10000);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(LegalDisclaimerActivity.isDisclaimerAccepted(mContext));
        // Reads the raw value to pin down the stored format: the string "accepted" under the key
        // "Disclamer", spelled exactly as written here, in the "legal" file.
        assertEquals("accepted", mContext.getSharedPreferences("legal", Context.MODE_PRIVATE)
                .getString("Disclamer", null));
    }

    @Test
    public void declineIsStoredAndNotTakenForAcceptance() throws Exception {
        Activity activity = Robolectric.buildActivity(LegalDisclaimerActivity.class).setup().get();
        awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PlaybackDevice.runUntil(() -> activity.isFinishing()
                && LegalDisclaimerActivity.isDisclaimerDeclined(mContext), 10000);

        // A decline finishes with RESULT_FIRST_USER, not RESULT_CANCELED.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertTrue(LegalDisclaimerActivity.isDisclaimerDeclined(mContext));
        // A stored decline must not read as acceptance.
        assertFalse(LegalDisclaimerActivity.isDisclaimerAccepted(mContext));
    }

    /** Leaving before the stored choice is read shows no dialog; coming back shows one. */
    @Test
    public void leavingBeforeTheCheckEndsShowsTheDialogOnlyOnReturn() {
        PausedExecutorService background = new PausedExecutorService();
        // The paused executor holds the activity's AsyncTask work, so the test decides whether it
        // runs before or after the pause.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<LegalDisclaimerActivity> controller =
                Robolectric.buildActivity(LegalDisclaimerActivity.class).setup();

        controller.pause();
        // The check finishes only after the activity has paused, and idling the main looper
        // delivers its result, which must show nothing.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        controller.resume();
        // Resuming starts the check again.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one dialog is shown, so the check that ran during the pause left no dialog
        // behind.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void anAcceptedDisclaimerFinishesWithoutDialog() throws Exception {
        // Stores acceptance before the activity starts, so its check finds it.
        LegalDisclaimerActivity.storeDisclaimerAccepted(mContext);
        Activity activity = Robolectric.buildActivity(LegalDisclaimerActivity.class).setup().get();
        PlaybackDevice.runUntil(activity::isFinishing, 10000);

        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
