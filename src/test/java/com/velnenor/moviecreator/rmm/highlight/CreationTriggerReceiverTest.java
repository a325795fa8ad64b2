/*
 * Sends three system time-related broadcasts and checks that each one starts
 * HighlightCreatorServiceImpl with ACTION_SET_CREATION_TRIGGER and with the expected triggered
 * action as an extra.
 */
package com.velnenor.moviecreator.rmm.highlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCreatorServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The system's boot, time zone and time broadcasts reach the declared receiver, which re-arms the
 * creator service's triggers with the trigger the creators read.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationTriggerReceiverTest {

    @Test
    public void systemTimeBroadcastsRearmTheCreationTriggers() {
        Application app = RuntimeEnvironment.getApplication();
        // Each pair is the broadcast to send and the extra the started service must carry. A time
        // change is expected as the plain string "ACTION_TIME_CHANGED", not as the system action.
        String[][] cases = {
                {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_BOOT_COMPLETED},
                {Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED},
                {Intent.ACTION_TIME_CHANGED, "ACTION_TIME_CHANGED"}}; // TriggerIntent.timeChangedTriggerIntent
        for (String[] c : cases) {
            app.sendBroadcast(new Intent(c[0]));
            // The broadcast is delivered on the main looper, so the looper must run before the
            // service start can be seen.
            ShadowLooper.idleMainLooper();

            // getNextStartedService removes what it returns, so each pass sees only the start
            // caused by its own broadcast.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(HighlightCreatorServiceImpl.class.getName(),
                    started.getComponent().getClassName());
            assertEquals(TriggerIntent.ACTION_SET_CREATION_TRIGGER, started.getAction());
            assertEquals(c[1], started.getStringExtra(TriggerIntent.EXTRA_TRIGGERED_ACTION));
        }
    }
}
