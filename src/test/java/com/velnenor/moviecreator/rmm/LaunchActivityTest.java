/*
 * Checks where LaunchActivity sends the user. Each test sets the disclaimer and the storage
 * permission, starts LaunchActivity through launch, and asserts on the one intent it started
 * before finishing. The launcher intent leads to the terms screen, then to the permission screen,
 * then to the highlight list, as each condition is met. Another intent is handed on to the list
 * with its action and extras. The first two tests rely on the disclaimer not being stored and
 * READ_EXTERNAL_STORAGE not being granted unless the test sets them.
 */
package com.velnenor.moviecreator.rmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sonyericsson.legal.LegalDisclaimerActivity;
import com.velnenor.moviecreator.rmm.ui.DescriptionPermissionActivity;
import com.velnenor.moviecreator.rmm.ui.HighlightListActivity;
import com.velnenor.moviecreator.rmm.ui.TermsOfUseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * The current test's Robolectric application; its package manager resolves the launcher intent
     * and its shadow grants permissions.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Starts LaunchActivity with the intent that the launcher sends, returns what it started. */
    private Intent launch(Intent intent) {
        // setup() runs create, start and resume, so LaunchActivity has made its choice before the
        // checks.
        Activity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        // Every test therefore also requires that LaunchActivity does not stay on screen.
        assertTrue(activity.isFinishing());
        // Only the first intent started is returned; if none was started the callers fail on
        // getComponent().
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent launcherIntent() {
        // Resolved from the manifest, so the intent carries whatever launcher action and
        // categories the manifest declares.
        return mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
    }

    @Test
    public void termsComeFirstWhileTheDisclaimerIsNotAccepted() {
        Intent started = launch(launcherIntent());

        assertEquals(TermsOfUseActivity.class.getName(), started.getComponent().getClassName());
        // The flags are compared for equality, so any added flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
                started.getFlags());
    }

    @Test
    public void thePermissionScreenComesWhileStorageCannotBeRead() {
        // With the terms passed but READ_EXTERNAL_STORAGE not granted, the permission screen is
        // expected.
        LegalDisclaimerActivity.storeDisclaimerAccepted(mApp);

        Intent started = launch(launcherIntent());

        assertEquals(DescriptionPermissionActivity.class.getName(),
                started.getComponent().getClassName());
    }

    @Test
    public void theListComesOnceTermsAndPermissionAreGiven() {
        LegalDisclaimerActivity.storeDisclaimerAccepted(mApp);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent started = launch(launcherIntent());

        assertEquals(HighlightListActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void anIntentOtherThanMainIsForwardedWithItsExtrasInANewTask() {
        LegalDisclaimerActivity.storeDisclaimerAccepted(mApp);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A SEND_MULTIPLE intent addressed explicitly to LaunchActivity, carrying a project id of
        // 7.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setClassName(mApp, LaunchActivity.class.getName())
                .putExtra("com.velnenor.moviecreator.rmm.intent.extra.EXTRA_PROJECT_ID", 7L);

        Intent started = launch(share);

        assertEquals(HighlightListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, started.getAction());
        assertEquals(7L, started.getLongExtra(
                "com.velnenor.moviecreator.rmm.intent.extra.EXTRA_PROJECT_ID", -1L));
        // Unlike the launcher path, the forwarded intent must carry exactly NEW_TASK and
        // CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                started.getFlags());
        // Only the presence of the calling package extra is checked, not its value.
        assertTrue(started.hasExtra("com.velnenor.moviecreator.rmm.intent.extra.CALLING_PACKAGE_NAME"));
    }
}
