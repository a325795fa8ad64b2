package com.sonyericsson.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import com.velnenor.moviecreator.rmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LegalDisclaimerActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Runs the activity's background tasks and the main looper until the dialog shows. */
    private static AlertDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void acceptNeedsTheCheckboxAndStoresAcceptance() throws Exception {
        Activity activity = Robolectric.buildActivity(LegalDisclaimerActivity.class).setup().get();
        AlertDialog dialog = awaitDialog();

        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((CheckBox) dialog.findViewById(R.id.chkbox)).setChecked(true);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitFinish(activity);
        for (int i = 0; i < 500 && !LegalDisclaimerActivity.isDisclaimerAccepted(mContext); i++) {
            Thread.sleep(10);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(LegalDisclaimerActivity.isDisclaimerAccepted(mContext));
        assertEquals("accepted", mContext.getSharedPreferences("legal", Context.MODE_PRIVATE)
                .getString("Disclamer", null));
    }

    @Test
    public void declineIsStoredAndNotTakenForAcceptance() throws Exception {
        Activity activity = Robolectric.buildActivity(LegalDisclaimerActivity.class).setup().get();
        awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitFinish(activity);
        for (int i = 0; i < 500 && !LegalDisclaimerActivity.isDisclaimerDeclined(mContext); i++) {
            Thread.sleep(10);
        }

        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertTrue(LegalDisclaimerActivity.isDisclaimerDeclined(mContext));
        assertFalse(LegalDisclaimerActivity.isDisclaimerAccepted(mContext));
    }

    @Test
    public void anAcceptedDisclaimerFinishesWithoutDialog() throws Exception {
        LegalDisclaimerActivity.storeDisclaimerAccepted(mContext);
        Activity activity = Robolectric.buildActivity(LegalDisclaimerActivity.class).setup().get();
        awaitFinish(activity);

        assertTrue(activity.isFinishing());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
