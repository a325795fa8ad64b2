/*
 * Drives the scene reordering screen opened from the story menu. One test drags the first of two
 * photo scenes below the second, applies, hands the result back to the story page and reads the
 * stored order. The other holds the projects lock for writing so loading cannot finish, turns the
 * screen by recreating it, and checks that both rows still appear once the lock is released.
 */
package com.velnenor.moviecreator.rmm.timeline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.testing.TestMediaStore;
import com.velnenor.utility.util.LockProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SceneOrderTest {

    @Test
    public void draggingTheFirstSceneBelowTheSecondStoresTheNewOrder() throws Exception {
        TestMediaStore store = StoryScreen.preparePhone();
        Uri first = StoryScreen.addPhoto(store, "first");
        Uri second = StoryScreen.addPhoto(store, "second");
        long id = StoryScreen.storeProject(
                StoryScreen.photoScene(0, first),
                StoryScreen.photoScene(3000, second));
        StoryScreen story = StoryScreen.open(id);

        // The menu item starts the reorder screen for a result; its intent is replayed below to
        // build that screen.
        ShadowActivity.IntentForResult started = story.tapMenu(R.id.action_reorder);
        SceneOrderActivity order = StoryScreen.start(SceneOrderActivity.class, started).get();
        RecyclerView list = order.findViewById(android.R.id.list);
        // Rows appear only after the scenes load, so the drag waits for both.
        StoryScreen.settle(() -> list.getChildCount() == 2);
        dragDown(list, list.getChildAt(0));
        shadowOf(order).clickMenuItem(R.id.action_apply);
        // Apply must finish the screen with RESULT_OK, or the story page would not take the new
        // order.
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        story.returnFrom(started, order);

        // The story page writes the order in the background, so the stored scenes are polled until
        // the second photo leads.
        StoryScreen.settle(() -> contentOf(id, 0).equals(second.toString()));
        assertEquals(second.toString(), contentOf(id, 0));
        assertEquals(first.toString(), contentOf(id, 1));
    }

    @Test
    public void turningThePhoneWhileTheScenesLoadKeepsThemAll() throws Exception {
        long id = StoryScreen.storeTwoPhotoStory(StoryScreen.preparePhone());
        StoryScreen story = StoryScreen.open(id);

        ShadowActivity.IntentForResult started = story.tapMenu(R.id.action_reorder);
        // The story is being written (held as its edits hold it), so the scenes are still loading
        // when the phone is turned.
        LockProvider lock = LockProvider.get("projects_lock");
        // The try/finally releases the lock even if building or recreating throws, which would
        // otherwise leave later loads of this project waiting.
        lock.beginWriteSection(id);
        ActivityController<SceneOrderActivity> controller;
        try {
            controller = Robolectric.buildActivity(SceneOrderActivity.class, started.intent)
                    .setup();
            // Recreating destroys and rebuilds the activity before any scenes have arrived, the
            // case under test.
            controller.recreate();
        } finally {
            lock.endWriteSection(id);
        }
        RecyclerView list = controller.get().findViewById(android.R.id.list);
        StoryScreen.settle(() -> list.getChildCount() == 2);
        assertEquals(2, list.getChildCount());
    }

    /**
     * The cast throws ClassCastException for any stored scene that is not a ContentInterval.
     */
    private static String contentOf(long projectId, int index) {
        List<VisualIntervalBase> scenes = StoryScreen.read(projectId).mainTrackIntervals();
        return ((ContentInterval) scenes.get(index)).contentUri;
    }

    /** Presses the row's drag handle and moves the finger one and a half rows down. */
    private static void dragDown(RecyclerView list, View row) {
        View handle = row.findViewById(R.id.drag_handle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        // Handle center in list coordinates: the row's top in the list plus the handle's top in
        // its parent plus half its height.
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // One and a half row heights, e.g. 150 px for 100 px rows, covered in ten equal steps.
        float distance = row.getHeight() * 1.5f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart, each after the looper has run for those 20 ms, so the drag is
        // seen as gradual; step 4 with a 150 px distance sits at y + 60.
        for (int step = 1; step <= 10; step++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * step,
                    MotionEvent.ACTION_MOVE, x, y + distance * step / 10, 0));
        }
        // Lifting at time + 220 follows the last move at time + 200, at the full distance.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x,
                y + distance, 0));
        // A second of looper time lets the drop and its animation finish before the menu is used.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
