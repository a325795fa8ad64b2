/*
 * Stores a two-photo story, opens its screen and inserts a note into the gap after scene 0 through
 * the note editor. The note is typed and applied, the editor's result is handed back to the story
 * screen, and the test waits until the stored project has three main-track scenes. The new middle
 * scene must be a background interval carrying the typed text.
 */
package com.velnenor.moviecreator.rmm.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.project.BackgroundInterval;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InsertNoteTest {

    @Test
    public void aNoteWrittenInTheGapAfterTheFirstSceneIsStoredThere() throws Exception {
        long id = StoryScreen.storeTwoPhotoStory(StoryScreen.preparePhone());
        StoryScreen story = StoryScreen.open(id);

        ShadowActivity.IntentForResult started = story.insertAfterScene(0, R.id.note);
        TimeLineNoteEditorActivity editor =
                StoryScreen.start(TimeLineNoteEditorActivity.class, started).get();
        ((EditText) editor.findViewById(R.id.edit_note)).setText("Off to the sea");
        Toolbar toolbar = editor.findViewById(R.id.action_mode_toolbar);
        // Applying goes through the action-mode toolbar's menu, as a tap on its apply item would.
        toolbar.getMenu().performIdentifierAction(R.id.action_apply, 0);
        story.returnFrom(started, editor);

        // Reads the stored project repeatedly until the insert shows up, before asserting on it.
        StoryScreen.settle(() -> StoryScreen.read(id).mainTrackIntervals().size() == 3);
        List<VisualIntervalBase> scenes = StoryScreen.read(id).mainTrackIntervals();
        assertEquals(3, scenes.size());
        assertTrue(scenes.get(1) instanceof BackgroundInterval);
        assertEquals("Off to the sea", ProjectHelper.getInsertTextInterval(scenes.get(1)).getText());
    }
}
