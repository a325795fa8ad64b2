/*
 * Tests what HighlightEntryPointApplication.onCreate does with stored state when the app starts
 * again. It covers how an update from an older version resets the boot count and the disclaimer
 * acceptance, that a decline survives an update, and that an installed "com.velnenor.cta" package
 * makes the terms count as accepted. It also covers how foreground tracking follows the activity
 * lifecycle. relaunchAfter writes the prior version and a boot count into the default preferences,
 * then runs onCreate again on the same application object.
 */
package com.velnenor.moviecreator.rmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.sonyericsson.legal.LegalDisclaimerActivity;
import com.velnenor.moviecreator.rmm.ui.TermsOfUseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HighlightEntryPointApplicationTest {

    private final HighlightEntryPointApplication mApp =
            (HighlightEntryPointApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);

    /** The version the app compares, the first three characters of versionName. */
    private float currentVersion() throws Exception {
        String name = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionName;
        // substring(0, 3) keeps the first three characters, so versionName must have at least
        // three and they must parse as a float.
        return Float.valueOf(name.substring(0, 3));
    }

    /** The app is started again after an update from the given version. */
    private void relaunchAfter(float lastVersion) {
        // A boot count of 5 is nonzero, so a reset to 0 shows up. commit writes synchronously, so
        // onCreate reads these values.
        mPrefs.edit().putFloat("last_version", lastVersion).putInt("boot_count", 5).commit();
        mApp.onCreate();
    }

    /**
     * An update from before both version tables shows the welcome pages and the terms again, one
     * from between them only the terms, and a start of the same version keeps everything.
     */
    @Test
    public void whatAnUpdateShowsAgainDependsOnTheVersionItCameFrom() throws Exception {
        LegalDisclaimerActivity.storeDisclaimerAccepted(mApp);
        relaunchAfter(2.0f);
        // Coming from 2.0 resets the boot count, clears acceptance, records 2.0 as
        // previous_version and moves last_version to the current version.
        assertEquals(0, mPrefs.getInt("boot_count", -1));
        assertFalse(LegalDisclaimerActivity.isDisclaimerAccepted(mApp));
        assertEquals(2.0f, mPrefs.getFloat("previous_version", -1f), 0f);
        assertEquals(currentVersion(), mPrefs.getFloat("last_version", -1f), 0f);

        LegalDisclaimerActivity.storeDisclaimerAccepted(mApp);
        // Coming from 2.15 keeps the boot count of 5 but still clears acceptance.
        relaunchAfter(2.15f);
        assertEquals(5, mPrefs.getInt("boot_count", -1));
        assertFalse(LegalDisclaimerActivity.isDisclaimerAccepted(mApp));

        LegalDisclaimerActivity.storeDisclaimerAccepted(mApp);
        // The same version resets nothing, so the stored acceptance stays.
        relaunchAfter(currentVersion());
        assertEquals(5, mPrefs.getInt("boot_count", -1));
        assertTrue(LegalDisclaimerActivity.isDisclaimerAccepted(mApp));
    }

    @Test
    public void declinedTermsStayDeclinedAcrossAnUpdate() {
        // Writes the raw stored value, the same format that LegalDisclaimerActivityTest reads
        // back.
        mApp.getSharedPreferences("legal", Context.MODE_PRIVATE).edit()
                .putString("Disclamer", "declined").commit();

        relaunchAfter(2.0f);

        assertTrue(LegalDisclaimerActivity.isDisclaimerDeclined(mApp));
    }

    @Test
    public void whereTheCtaPackageIsInstalledTheTermsCountAsAccepted() {
        PackageInfo cta = new PackageInfo();
        cta.packageName = "com.velnenor.cta";
        // Installs the package in Robolectric's package manager before relaunching.
        shadowOf(mApp.getPackageManager()).installPackage(cta);

        relaunchAfter(2.0f);

        assertTrue(LegalDisclaimerActivity.isDisclaimerAccepted(mApp));
    }

    @Test
    public void aResumedActivityCountsAsForegroundUntilPaused() {
        ActivityController<TermsOfUseActivity> controller =
                Robolectric.buildActivity(TermsOfUseActivity.class).create().start();
        // An activity that is created and started but not yet resumed does not count as
        // foreground.
        assertFalse(mApp.hasForegroundActivity());

        controller.resume();
        assertTrue(mApp.hasForegroundActivity());

        controller.pause();
        assertFalse(mApp.hasForegroundActivity());
    }
}
