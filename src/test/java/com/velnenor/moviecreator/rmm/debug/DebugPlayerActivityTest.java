/*
 * Drives DebugPlayerActivity on a userdebug build in two ways. The first test walks from the debug
 * menu through the clustering view to the player. Each screen is built from the intent the one
 * before it started, and the player's surface creation is played by hand. The second test restores
 * a player from saved state with no intervals in memory. Both pass when the player stays open.
 */
package com.velnenor.moviecreator.rmm.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.velnenor.moviecreator.rmm.highlight.CameraShots;
import com.velnenor.moviecreator.rmm.highlight.impl.digestcreator.DigestCreatorDebugActivity;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.moviecreator.rmm.testing.TestMediaStore;
import com.velnenor.moviecreator.rmm.testing.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class DebugPlayerActivityTest {

    /**
     * A cluster of six photos and a video, whose digest takes no cut of the video: "Playback
     * digest" opens the player on that empty digest, which plays nothing.
     */
    @Test
    public void playbackDigestOfAClusterOpensThePlayerOnItsEmptyDigest() throws Exception {
        // Debug screens close on a user build, so the build type is set before any screen is
        // built.
        ShadowBuild.setType("userdebug");
        TestMediaStore store = TestMediaStore.install();
        // Three days back, at 86,400,000 ms a day.
        long start = System.currentTimeMillis() - 3 * 86_400_000L;
        for (int i = 0; i < 6; i++) {
            // Six photos, 600,000 ms (ten minutes) apart, from start to fifty minutes after it.
            CameraShots.add(store, start + i * 600_000L, 0);
        }
        // The video comes 4,200,000 ms (seventy minutes) after start, twenty minutes after the
        // last photo.
        CameraShots.add(store, start + 4_200_000L, 12_000);

        Activity menu = Robolectric.buildActivity(DigestCreatorDebugActivity.class).setup().get();
        // The button is found by its exact text through DebugScreensTest.button.
        DebugScreensTest.button(menu, "Open clustering test view").performClick();
        Activity clusters = Robolectric.buildActivity(ContentsPickerDebugActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = Views.find(clusters.getWindow().getDecorView(), ListView.class, v -> true);
        // The clusters load in the background; this polls for up to twenty seconds until the list
        // holds at least one row.
        PlaybackDevice.runUntil(() -> list.getAdapter() != null && !list.getAdapter().isEmpty(),
                20000);
        // Clicks the first cluster, at position 0 with id 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The "Playback digest" button only appears after the cluster is chosen, so the test polls
        // for it first.
        PlaybackDevice.runUntil(() -> DebugScreensTest.button(clusters, "Playback digest") != null,
                10000);
        DebugScreensTest.button(clusters, "Playback digest").performClick();

        Intent started = shadowOf(clusters).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(DebugPlayerActivity.class, started).setup().get();
        SurfaceView surface =
                Views.find(player.getWindow().getDecorView(), SurfaceView.class, v -> true);
        // Robolectric's SurfaceView has a fake holder, so its callbacks are fired by hand to give
        // the player the surfaceCreated it would get on a device.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Runs the work the player posted, so a finish it posts would show in the check.
        ShadowLooper.idleMainLooper();
        assertFalse(player.isFinishing());
    }

    /**
     * The intervals live only in memory, so a player restored after its process was gone has
     * none: it opens all the same, with the one player of its saved state.
     */
    @Test
    public void aRestoredPlayerOpensWithoutIntervalsAndWithOnePlayer() {
        ShadowBuild.setType("userdebug");
        // Clearing the static intervals and total duration stands for a process that was gone,
        // since these live only in memory.
        DebugPlayerActivity.setIntervals(null);
        DebugPlayerActivity.setTotalDuration(0);
        Bundle state = new Bundle();
        // A first player saves its state into the bundle; the second is built with setup(state),
        // so it restores from that bundle.
        Robolectric.buildActivity(DebugPlayerActivity.class).setup().saveInstanceState(state);

        DebugPlayerActivity player =
                Robolectric.buildActivity(DebugPlayerActivity.class).setup(state).get();

        assertFalse(player.isFinishing());
        // Exactly one fragment, so restoring does not add a second player on top of the saved one.
        assertEquals(1, player.getSupportFragmentManager().getFragments().size());
    }
}
