/*
 * Tests the scene editor as reached from a story screen. Each test stores a project, opens the
 * story, taps a scene, starts the editor from the recorded intent, drives its widgets, then hands
 * the editor's result back to the story and waits until the stored project shows the change. The
 * title and note tests pass through a second editor whose result goes back into the scene editor
 * via returnTo; the scene editor must then be finishing before its own result reaches the story.
 * slide() fakes a drag on a SeekBar with down, move and up events.
 */
package com.velnenor.moviecreator.rmm.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.testing.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SceneEditorTest {

    @Test
    public void slidingTheTrimBarOfAVideoSceneStoresItsNewStart() throws Exception {
        TestMediaStore store = StoryScreen.preparePhone();
        Uri photo = StoryScreen.addPhoto(store, "beach");
        Uri video = StoryScreen.addVideo(store, "waves");
        // A photo scene first, then a video scene, so the video is scene 1.
        long id = StoryScreen.storeProject(
                StoryScreen.photoScene(0, photo),
                new VideoInterval(3000, 3000, video.toString(), "", 0, "local", "", true));
        StoryScreen story = StoryScreen.open(id);

        ShadowActivity.IntentForResult started = story.tapScene(1);
        SceneEditorActivity editor = StoryScreen.startEditor(started).get();
        SeekBar trim = editor.findViewById(R.id.trimming_range_seekbar);
        // Drags the trim thumb 60 px to the right.
        slide(trim, 60);
        // Leaving by back press is what stores the trim here.
        editor.onBackPressed();
        story.returnFrom(started, editor);

        // Waits until the stored start of scene 1 moves above zero.
        StoryScreen.settle(() -> cutStartOfScene(id, 1) > 0);
        // 60 px of the 320 px bar, over a ten-second clip of which the scene shows three.
        assertEquals(2083, cutStartOfScene(id, 1));
    }

    @Test
    public void editingTheTitleFromTheFirstSceneStoresIt() throws Exception {
        long id = StoryScreen.storeTwoPhotoStory(StoryScreen.preparePhone());
        StoryScreen story = StoryScreen.open(id);

        ShadowActivity.IntentForResult started = story.tapScene(0);
        // The controller is kept because the title editor's result must be delivered back into
        // this editor.
        ActivityController<SceneEditorActivity> editorController = StoryScreen.startEditor(started);
        SceneEditorActivity editor = editorController.get();
        ActionMenuView menu = editor.findViewById(R.id.action_menu);
        // Title editing is opened from the scene editor's action menu.
        menu.getMenu().performIdentifierAction(R.id.action_edit_title, 0);
        ShadowActivity.IntentForResult titleStarted = shadowOf(editor).getNextStartedActivityForResult();
        TimeLineTitleEditorActivity title =
                StoryScreen.start(TimeLineTitleEditorActivity.class, titleStarted).get();
        ((EditText) title.findViewById(R.id.edit_title)).setText("Winter");
        Toolbar toolbar = title.findViewById(R.id.action_mode_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_apply, 0);
        StoryScreen.returnTo(editorController, titleStarted, title);
        // Applying the title makes the scene editor finish on its own.
        assertTrue(editor.isFinishing());
        story.returnFrom(started, editor);

        StoryScreen.settle(() -> "Winter".equals(StoryScreen.read(id).title()));
        assertEquals("Winter", StoryScreen.read(id).title());
    }

    @Test
    public void editingTheNoteOfASceneFromAPostStoresIt() throws Exception {
        Uri photo = StoryScreen.addPhoto(StoryScreen.preparePhone(), "beach");
        long id = StoryScreen.storeProject(
                StoryScreen.photoScene(0, photo), StoryScreen.photoScene(3000, photo));
        WritableProject project = StoryScreen.read(id);
        // Edits the project as read back from the database, before the story screen opens.
        ProjectEditor projectEditor = new ProjectEditor(project);
        VisualIntervalBase posted = project.mainTrackIntervals().get(1);
        // The second scene carries the message of the post that it came from.
        projectEditor.insertChildTextInterval(StoryScreen.APP, posted,
                projectEditor.createChildPostMessageTextInterval(posted, "At the beach"));
        StoryScreen story = StoryScreen.open(id);

        ShadowActivity.IntentForResult started = story.tapScene(1);
        ActivityController<SceneEditorActivity> editorController = StoryScreen.startEditor(started);
        SceneEditorActivity editor = editorController.get();
        ActionMenuView menu = editor.findViewById(R.id.action_menu);
        menu.getMenu().performIdentifierAction(R.id.action_edit_note, 0);
        ShadowActivity.IntentForResult noteStarted = shadowOf(editor).getNextStartedActivityForResult();
        TimeLineNoteEditorActivity note =
                StoryScreen.start(TimeLineNoteEditorActivity.class, noteStarted).get();
        ((EditText) note.findViewById(R.id.edit_note)).setText("At the sea");
        Toolbar toolbar = note.findViewById(R.id.action_mode_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_apply, 0);
        // The note's result returns to the scene editor first, which then finishes.
        StoryScreen.returnTo(editorController, noteStarted, note);
        assertTrue(editor.isFinishing());
        story.returnFrom(started, editor);

        StoryScreen.settle(() -> "At the sea".equals(noteOfScene(id, 1)));
        assertEquals("At the sea", noteOfScene(id, 1));
    }

    private static String noteOfScene(long projectId, int index) {
        // The first overlay text of the scene at index; the test expects it to hold the edited
        // note.
        return ProjectHelper.getOverlayTextInterval(
                StoryScreen.read(projectId).mainTrackIntervals().get(index)).get(0).getText();
    }

    private static int cutStartOfScene(long projectId, int index) {
        // The cast requires the scene at index to be a video scene.
        return ((VideoInterval) StoryScreen.read(projectId).mainTrackIntervals().get(index))
                .cutStartMs();
    }

    /** Drags the bar's thumb by dx pixels. */
    private static void slide(SeekBar bar, float dx) {
        // Track width without the side padding.
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Thumb position from progress as a fraction of max; at progress 0, x is just the left
        // padding.
        float x = bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax();
        // Touches are made at the bar's vertical middle.
        float y = bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // All three events share one downTime; the move and up come 50 and 100 ms after it and end
        // dx pixels to the right.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + dx,
                y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + dx,
                y, 0));
        // Runs work posted to the main looper by the seek bar's touch handling before the caller
        // goes on.
        ShadowLooper.idleMainLooper();
    }
}
