/*
 * Checks that a serial LazyLoaderManager holds a loader submitted while paused, then on resume
 * calls its onStart, runs it and delivers its result, with no cancellation in between.
 */
package com.velnenor.utility.app;

import static org.junit.Assert.assertEquals;

import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.utility.util.LockProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LazyLoaderManagerTest {

    @Test
    public void aLoaderSubmittedWhilePausedIsStartedBeforeItRunsOnResume() throws Exception {
        LazyLoaderManager manager = LazyLoaderManager.Factory.newSerialLoaderManager(4,
                LockProvider.get("thumbnails"));
        List<String> steps = new ArrayList<>();
        LazyLoader<String> loader = new LazyLoader<String>(RuntimeEnvironment.getApplication()) {
            @Override
            protected String doInBackground() {
                return "loaded";
            }

            @Override
            protected void onStart() {
                steps.add("started");
            }

            @Override
            protected void onCancelled() {
                steps.add("cancelled");
            }

            @Override
            protected void onComplete(String result) {
                steps.add(result);
            }
        };

        manager.pause();
        manager.submit("photo", loader, (source, result) -> { });
        manager.resume();

        // Waits until onComplete has recorded the result, with 10000 as the bound; the assertion
        // then demands exactly this order, so a "cancelled" entry or a missing start fails it.
        PlaybackDevice.runUntil(() -> steps.contains("loaded"), 10000);
        assertEquals(Arrays.asList("started", "loaded"), steps);
    }
}
