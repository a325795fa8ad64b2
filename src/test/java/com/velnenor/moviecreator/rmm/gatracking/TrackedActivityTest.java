/*
 * Runs an empty TrackedActivity subclass and reads what GaGtmLog writes under the GaGtm log tag,
 * to check that screen views and TrackingUtil events are pushed only while the system setting
 * somc_ga_enabled is 1. Each test step clears the log first so the list holds only that step's
 * pushes.
 */
package com.velnenor.moviecreator.rmm.gatracking;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import com.velnenor.gagtmhelper.GaGtmLog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * A screen that extends TrackedActivity, over the gagtmhelper stand-in (which logs each push).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackedActivityTest {
    /**
     * The class must be public and static so Robolectric can create it as an activity.
     */
    public static class TrackedScreen extends TrackedActivity {
    }

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void logPushes() {
        // Turns on push logging and drops earlier log entries, so pushes() sees only this test's
        // pushes.
        GaGtmLog.enable(true);
        ShadowLog.clear();
    }

    private static List<String> pushes() {
        List<String> pushes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GaGtm")) {
            pushes.add(item.msg);
        }
        return pushes;
    }

    @Test
    public void startedScreenIsReportedOnlyWhileTheUserAllowsUsageData() {
        Settings.System.putInt(mApp.getContentResolver(), "somc_ga_enabled", 1);
        ActivityController<TrackedScreen> screen =
                Robolectric.buildActivity(TrackedScreen.class).setup();
        TrackingUtil.sendEvent("Share", "Destination", null, 0);
        screen.stop();

        // setup() reports one app view named by the class, the null label is printed as "null",
        // and stop() adds no push.
        assertEquals(List.of("app view " + TrackedScreen.class.getName(),
                "event Share, Destination, null, 0"), pushes());

        // With the setting at 0, a new screen and an event both push nothing.
        Settings.System.putInt(mApp.getContentResolver(), "somc_ga_enabled", 0);
        ShadowLog.clear();
        Robolectric.buildActivity(TrackedScreen.class).setup();
        TrackingUtil.sendEvent("Share", "Destination", null, 0);

        assertEquals(List.of(), pushes());
    }
}
