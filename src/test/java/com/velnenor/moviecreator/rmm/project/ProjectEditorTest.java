/*
 * Stores a small project, edits it through ProjectEditor, and reads it back with
 * WritableProjectDbReader to check that the edits reached the database. One test adds a text note
 * under a photo. The other changes the music, then reorders the scenes, and checks that the music
 * choice survives the reorder.
 */
package com.velnenor.moviecreator.rmm.project;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velnenor.moviecreator.rmm.player.PlaybackDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectEditorTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void noteAddedToASceneIsReadBackUnderIt() {
        WritableProject project = new WritableProject("Summer", "", 0L, Orientation.LANDSCAPE,
                "", "local", "");
        PhotoInterval photo = new PhotoInterval(0, 3000,
                "content://media/external/images/media/1", "", "local", "");
        project.addMainTrackInterval(photo);
        long id = project.insertToDatabase(mContext);

        // The note is inserted as a child of the stored photo rather than as a main-track
        // interval, so the main track read below still has one entry.
        new ProjectEditor(project).insertChildTextInterval(mContext, photo, "at the beach");

        List<VisualIntervalBase> main =
                new WritableProjectDbReader().getProject(id, mContext, true).mainTrackIntervals();
        assertEquals(1, main.size());
        TextInterval note = (TextInterval) main.get(0).childInterval().get(0);
        assertEquals("at the beach", note.getText());
        // No duration was passed for the note, yet it comes back with the photo's 3000 ms.
        assertEquals(3000, note.getDurationMs());
    }

    @Test
    public void musicPickedByTheUserStaysWhenTheScenesAreReordered() {
        // Recompounding asks for the device's codecs.
        PlaybackDevice.installCodecs();
        WritableProject project = new WritableProject("Summer", "", 0L, Orientation.LANDSCAPE,
                "", "local", "");
        PhotoInterval first = new PhotoInterval(0, 3000,
                "content://media/external/images/media/1", "", "local", "");
        PhotoInterval second = new PhotoInterval(3000, 3000,
                "content://media/external/images/media/2", "", "local", "");
        project.addMainTrackInterval(first);
        project.addMainTrackInterval(second);
        project.addBgmInterval(new BgmInterval(6000, 0, 0,
                "content://media/external/audio/media/3"));
        long id = project.insertToDatabase(mContext);

        ProjectEditor editor = new ProjectEditor(project);
        // The music is changed first, so the assertions show whether the reorder that follows
        // keeps the changed URI or replaces it.
        editor.updateBgmInterval(mContext, "content://media/external/audio/media/4", 0);
        // The new order lists the second photo's id first, so that photo should come back at
        // position 0.
        editor.changeIntervalOrder(mContext, new long[] {second.id(), first.id()});

        Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> read =
                new WritableProjectDbReader().getProject(id, mContext, true);
        assertEquals(second.id(), read.mainTrackIntervals().get(0).id());
        assertEquals(1, read.bgmIntervals().size());
        assertEquals("content://media/external/audio/media/4", read.bgmIntervals().get(0).getUri());
    }
}
