/*
 * Covers three rules: the trim bar keeps a scene inside its clip, deleting a story's only scene
 * deletes the story after confirmation, and inserting photos stops at forty scenes. The trim test
 * drives SceneVideoViewerSeekBar directly with a bare SeekBar and text views; the others go
 * through the story page with StoryScreen, act, and read the project back from the database.
 */
package com.velnenor.moviecreator.rmm.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.ActionMenuView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.testing.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The rules that editing a story rests on. */
@RunWith(RobolectricTestRunner.class)
public class StoryRulesTest {

    @Test
    public void theTrimBarKeepsTheSceneInsideTheClip() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SeekBar bar = new SeekBar(activity);
        List<Integer> starts = new ArrayList<>();
        // Per the test's own figures, a scene starting at 0 and 3000 ms long inside a 10000 ms
        // clip; the listener records every start it reports.
        SceneVideoViewerSeekBar trim = new SceneVideoViewerSeekBar(0, 3000, 10000,
                new SceneVideoViewerSeekBar.Listener() {
                    public void onProgressChanged(int start) {
                        starts.add(start);
                    }

                    public void onStartTrackingTouch() {
                    }

                    public void onStopTrackingTouch() {
                    }
                }, activity, new TextView(activity), new TextView(activity),
                new TextView(activity), bar, "local");
        trim.show();

        // A drag past the end of a ten-second clip leaves the three-second scene at its end;
        // one past the start leaves it at the start.
        trim.onStartTrackingTouch(bar);
        // 15000 is past the clip's end; the highest start that still fits is 10000 - 3000 = 7000.
        trim.onProgressChanged(bar, 15000, true);
        // Ending the first drag before the second keeps each reported start tied to one gesture.
        trim.onStopTrackingTouch(bar);
        trim.onStartTrackingTouch(bar);
        // Negative progress is held at the clip's start, 0.
        trim.onProgressChanged(bar, -5000, true);

        assertEquals(7000, (int) starts.get(0));
        assertEquals(0, (int) starts.get(1));
    }

    @Test
    public void deletingTheLastSceneDeletesTheStoryOnceConfirmed() throws Exception {
        TestMediaStore store = StoryScreen.preparePhone();
        Uri photo = StoryScreen.addPhoto(store, "beach");
        long id = StoryScreen.storeProject(
                StoryScreen.photoScene(0, photo));
        StoryScreen story = StoryScreen.open(id);

        // The tap starts the scene editor for a result, and the editor is built from that intent.
        ShadowActivity.IntentForResult started = story.tapScene(0);
        SceneEditorActivity editor = StoryScreen.startEditor(started).get();
        ActionMenuView menu = editor.findViewById(R.id.action_menu);
        // Deleting the only scene returns to the story page, which asks before deleting the whole
        // project.
        menu.getMenu().performIdentifierAction(R.id.action_delete, 0);
        story.returnFrom(started, editor);
        DialogFragment confirm = (DialogFragment) story.fragment.getChildFragmentManager()
                .findFragmentByTag("CONFIRM_PROJECT_DELETION");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // read returns null once the project row is gone.
        StoryScreen.settle(() -> StoryScreen.read(id) == null);
        assertNull(StoryScreen.read(id));
        // With the project gone, the story page finishes itself.
        assertTrue(story.activity.isFinishing());
    }

    @Test
    public void aStoryTakesNoMoreThanFortyScenes() throws Exception {
        TestMediaStore store = StoryScreen.preparePhone();
        Uri photo = StoryScreen.addPhoto(store, "beach");
        // 39 scenes of three seconds each leave room for exactly one more.
        VisualIntervalBase[] scenes = new VisualIntervalBase[39];
        for (int i = 0; i < scenes.length; i++) {
            scenes[i] = StoryScreen.photoScene(i * 3000, photo);
        }
        long id = StoryScreen.storeProject(scenes);
        // Three picked photos arrive as one ClipData, the form a multi-select picker returns.
        ClipData picked = ClipData.newRawUri("picked", StoryScreen.addPhoto(store, "sea"));
        picked.addItem(new ClipData.Item(StoryScreen.addPhoto(store, "sand")));
        picked.addItem(new ClipData.Item(StoryScreen.addPhoto(store, "sky")));
        StoryScreen story = StoryScreen.open(id);

        ShadowActivity.IntentForResult started = story.insertAfterScene(0, R.id.pick);
        Intent result = new Intent();
        result.setClipData(picked);
        // The picker's answer is delivered directly, with no picker screen built.
        StoryScreen.returnTo(story.controller, started, Activity.RESULT_OK, result);

        // Insertions run in the background; this waits for at least one to land.
        StoryScreen.settle(() -> StoryScreen.read(id).mainTrackIntervals().size() > 39);
        // Waits for every queued edit, so an insertion past the limit would show in the count
        // below.
        StoryScreen.awaitEdits();
        // 39 scenes plus 3 picked would be 42; the story keeps 40.
        assertEquals(40, StoryScreen.read(id).mainTrackIntervals().size());
    }
}
