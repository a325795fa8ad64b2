/*
 * Checks the allow path of CtaDataAccessDialogActivity with its checkbox displayed: the result
 * code it returns, whether allowing is stored for later, and that the activity finishes. Each test
 * starts with storage read permission granted.
 */
package com.velnenor.moviecreator.rmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CtaDataAccessDialogActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so the activity always starts with storage read permission already
     * held.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Allowing is returned; it is remembered only while the checkbox stays checked. */
    @Test
    public void allowingIsReturnedAndRememberedWithTheCheckbox() {
        CtaDataAccessDialogActivity activity = open();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.chkbox)).setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CtaDataAccessDialogActivity.RESULT_ALLOWED, shadowOf(activity).getResultCode());
        assertFalse(CtaDataAccessDialogActivity.isAllowed(mContext));

        // This time the checkbox is left as the dialog sets it, and allowing then becomes stored.
        activity = open();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CtaDataAccessDialogActivity.RESULT_ALLOWED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertTrue(CtaDataAccessDialogActivity.isAllowed(mContext));
    }

    private CtaDataAccessDialogActivity open() {
        // The extra makes the dialog show the checkbox that the test then finds by R.id.chkbox.
        Intent intent = new Intent(mContext, CtaDataAccessDialogActivity.class)
                .putExtra(CtaDataAccessDialogActivity.EXTRA_DISPLAYED_CHECKBOX, true);
        return Robolectric.buildActivity(CtaDataAccessDialogActivity.class, intent).setup().get();
    }
}
