/*
 * Checks that the scene list loader, stopped while a scene is removed, delivers the shortened list
 * once it starts again. A two-scene story is stored, the loader observes the project's editor, and
 * a listener collects every delivered list so the last one can be counted.
 */
package com.velnenor.moviecreator.rmm.timeline;

import static org.junit.Assert.assertEquals;

import com.velnenor.utility.util.LockProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneListDataLoaderTest {

    @Test
    public void aSceneRemovedWhileStoppedIsGoneWhenLoadingStartsAgain() throws Exception {
        long id = StoryScreen.storeTwoPhotoStory(StoryScreen.preparePhone());
        ProjectEditorImpl editor = new ProjectEditorImpl(StoryScreen.APP, id);
        SceneListDataLoader loader = new SceneListDataLoader(StoryScreen.APP,
                SceneListDataLoader.args(id), LockProvider.get("projects_lock"));
        loader.setObservable(editor);
        List<SceneListData> delivered = new ArrayList<>();
        loader.registerListener(0, (source, data) -> delivered.add(data));
        loader.startLoading();
        // The first complete load of two scenes must arrive before the stop, so any later delivery
        // can only come from the restart.
        StoryScreen.settle(() -> delivered.size() == 1);

        // The screen goes to the background while the scene is removed.
        loader.stopLoading();
        editor.removeScene(StoryScreen.read(id).mainTrackIntervals().get(1).id());
        // Runs what the removal posted to the main thread while the loader is still stopped.
        ShadowLooper.idleMainLooper();
        loader.startLoading();

        StoryScreen.settle(() -> lastScenes(delivered) == 1);
        assertEquals(1, lastScenes(delivered));
    }

    /**
     * Scene count of the newest delivery; earlier lists stay in the record, so only the last one
     * shows the outcome.
     */
    private static int lastScenes(List<SceneListData> delivered) {
        return delivered.get(delivered.size() - 1).getScenes().size();
    }
}
