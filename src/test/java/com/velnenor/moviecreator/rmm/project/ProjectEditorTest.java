package com.velnenor.moviecreator.rmm.project;

import static org.junit.Assert.assertEquals;

import android.content.Context;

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

        new ProjectEditor(project).insertChildTextInterval(mContext, photo, "at the beach");

        List<VisualIntervalBase> main =
                new WritableProjectDbReader().getProject(id, mContext, true).mainTrackIntervals();
        assertEquals(1, main.size());
        TextInterval note = (TextInterval) main.get(0).childInterval().get(0);
        assertEquals("at the beach", note.getText());
        assertEquals(3000, note.getDurationMs());
    }
}
