/*
 * Tests that the update checker offers the version held in GtmUtils' statics, answers "failed" for
 * that same version once the user ticks the no-ask box and declines it, and only calls back,
 * loading container versions "1"/"1.0", after the usage-data setting is on. check() runs one pass
 * and returns what the listener received, gtmVersion seeds the versions by reflection, and
 * usageData writes the system setting and has GaGtmSystemSetting read it again.
 */
package com.velnenor.moviecreator.rmm.updatechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;

import com.velnenor.gagtmhelper.GaGtmSystemSetting;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.util.GtmUtils;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** What the checker answered: the newest version, "failed", or nothing (null). */
    private String check() {
        // One-element array so the anonymous listener can write the answer; it is read right after
        // updateCheckStart returns, so only a callback made during that call counts and otherwise
        // the result is null.
        final String[] answer = new String[1];
        new UpdateChecker(mApp, new UpdateChecker.UpdateCheckFinishListener() {
            @Override
            public void onUpdateCheckFinish(int verCode, String verName) {
                // Version code 2 with name "1.1" gives the answer "2 1.1".
                answer[0] = verCode + " " + verName;
            }

            @Override
            public void onUpdateCheckFailed() {
                answer[0] = "failed";
            }
        }).updateCheckStart();
        return answer[0];
    }

    /** GtmUtils keeps the container's versions in statics, as a loaded container leaves them. */
    private static void gtmVersion(String code, String name) throws Exception {
        // Each pair names a private static field and its value; set(null, ...) works because the
        // fields are static.
        for (String[] value : new String[][] {{"sVersionCode", code}, {"sVersionName", name}}) {
            Field field = GtmUtils.class.getDeclaredField(value[0]);
            field.setAccessible(true);
            field.set(null, value[1]);
        }
    }

    private void usageData(int allowed) {
        // Writing the setting alone is not enough; readAndSetSomcGa must run afterwards so the
        // helper picks up the new value.
        Settings.System.putInt(mApp.getContentResolver(), "somc_ga_enabled", allowed);
        GaGtmSystemSetting.readAndSetSomcGa(mApp);
    }

    @Test
    public void newerVersionIsOfferedUntilTheUserAnswersDoNotAskAgain() throws Exception {
        gtmVersion("2", "1.1");
        assertEquals("2 1.1", check());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UpdateCheckerDialogFragment.showWithVersionName(host.getSupportFragmentManager(),
                R.string.movie_creator2_strings_dialog_body_new_version_available_txt, mApp, 2,
                "1.1");
        // Showing the fragment is a pending transaction, so the main looper must idle before the
        // dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The body string takes the version prefix string, itself formatted with "1.1", as its
        // argument.
        assertEquals(mApp.getString(R.string.movie_creator2_strings_dialog_body_new_version_available_txt,
                mApp.getString(R.string.version_code_prefix, "1.1")),
                shadowOf(dialog).getMessage().toString());
        ((CheckBox) dialog.findViewById(R.id.no_ask_check_box)).performClick();
        // Ticking the box before the negative button makes the decline record version 2 as
        // checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, PreferenceDataUtil.getCheckedVersionCode(mApp));
        // The container still reports code 2, but it now equals the checked code, so the same
        // check answers "failed".
        assertEquals("failed", check());
    }

    @Test
    public void firstCheckReadsTheContainerOnlyWhileTheUserAllowsUsageData() {
        usageData(0);
        // With the setting 0 neither callback runs, so check() returns null.
        assertNull(check());

        usageData(1);
        assertEquals("failed", check());
        assertEquals("1", GtmUtils.getVersionCode());
        assertEquals("1.0", GtmUtils.getVersionName());
    }
}
