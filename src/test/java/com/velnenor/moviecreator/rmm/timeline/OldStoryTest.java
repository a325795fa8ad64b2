/*
 * Stores ten projects sharing one photo, shows a StoryListFragment in a bare activity and taps its
 * first row, which must start OldStoryActivity for the oldest project. The started page's scene
 * list must show that project's two scenes. A second test builds the page with no story id and
 * expects it to finish during create.
 */
package com.velnenor.moviecreator.rmm.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.velnenor.moviecreator.rmm.testing.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OldStoryTest {

    @Test
    public void tappingAStoryOfTheListOpensItsPageWithItsScenes() throws Exception {
        TestMediaStore store = StoryScreen.preparePhone();
        Uri photo = StoryScreen.addPhoto(store, "beach");
        // The list of older stories starts after the nine newest; this one is the tenth.
        long now = System.currentTimeMillis();
        // The timestamp is now; the nine later projects use now + 1 to now + 9.
        long id = StoryScreen.storeProject(now,
                StoryScreen.photoScene(0, photo),
                StoryScreen.photoScene(3000, photo));
        // Nine newer projects leave this one first in the list of older stories.
        for (int newer = 1; newer <= 9; newer++) {
            StoryScreen.storeProject(now + newer,
                    StoryScreen.photoScene(0, photo));
        }
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        StoryListFragment stories = StoryListFragment.create();
        home.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, stories).commitNow();
        RecyclerView list = stories.getView().findViewById(android.R.id.list);
        // Waits until the list has bound at least one row.
        StoryScreen.settle(() -> list.getChildCount() > 0);

        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // A default of -1 makes a missing extra fail the comparison.
        assertEquals(id, started.intent.getLongExtra("older_movie:project_id", -1));
        OldStoryActivity page = StoryScreen.start(OldStoryActivity.class, started).get();
        SceneListFragment scenes =
                (SceneListFragment) page.getSupportFragmentManager().findFragmentByTag("main");
        RecyclerView sceneList = scenes.getView().findViewById(android.R.id.list);
        // Waits for both scenes of the stored project to reach the adapter.
        StoryScreen.settle(() -> sceneList.getAdapter().getItemCount() == 2);

        assertEquals(2, sceneList.getAdapter().getItemCount());
    }

    @Test
    public void aPageAskedForWithoutAStoryClosesAtOnce() {
        // No project id extra, and only create() is run.
        OldStoryActivity page = Robolectric.buildActivity(OldStoryActivity.class).create().get();

        assertTrue(page.isFinishing());
    }
}
