/*
 * Checks the startup permission screens: the explanation screen's continue button opens the
 * highlight list and finishes, and a storage permission refused in the list leads through a dialog
 * to the app's details settings and, on return, back to the explanation screen. Robolectric
 * records the system permission request as a started activity, so nextStarted skips it.
 */
package com.velnenor.moviecreator.rmm.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.velnenor.moviecreator.rmm.Device;
import com.velnenor.moviecreator.rmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DescriptionPermissionActivityTest {

    /** Skips the system's permission dialog, which Robolectric records as a started activity. */
    private static Intent nextStarted(Activity activity) {
        // Takes recorded starts in order and drops each permission request, returning the first
        // other intent, or null once none are left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void continueOpensTheList() {
        Activity activity = Robolectric.buildActivity(DescriptionPermissionActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();

        // Continue must start the list and finish this screen.
        activity.findViewById(R.id.continue_button).performClick();

        Intent started = nextStarted(activity);
        assertEquals(HighlightListActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedPermissionLeadsToTheAppDetailsAndBackToTheExplanation() {
        Device.prepare();
        ActivityController<HighlightListActivity> controller =
                Robolectric.buildActivity(HighlightListActivity.class).setup();
        HighlightListActivity list = controller.get();
        // Runs main-thread work posted during setup, including the permission request.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);

        // The refusal is fed straight to the list screen, as the system would deliver it.
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handling run so the settings screen is started.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult details =
                shadowOf(list).getNextStartedActivityForResult();
        // Starts recorded earlier are skipped until the app details settings intent appears.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(details.intent.getAction())) {
            details = shadowOf(list).getNextStartedActivityForResult();
        }
        // The settings screen must open on this app's own package.
        assertEquals(Uri.parse("package:" + list.getPackageName()), details.intent.getData());

        // Returning from settings with RESULT_CANCELED must make the list start the explanation
        // screen.
        shadowOf(list).receiveResult(details.intent, Activity.RESULT_CANCELED, null);

        assertEquals(DescriptionPermissionActivity.class.getName(),
                nextStarted(list).getComponent().getClassName());
    }
}
