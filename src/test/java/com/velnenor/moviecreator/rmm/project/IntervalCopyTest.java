/*
 * Checks that deepCopy of a photo interval keeps the start and duration of each child, both a
 * plain text child and an image-text child, as the undo copies need.
 */
package com.velnenor.moviecreator.rmm.project;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntervalCopyTest {

    @Test
    public void copiesForUndoKeepTheTimingOfEveryChild() {
        PhotoInterval photo = new PhotoInterval(0, 3000,
                "content://media/external/images/media/1", "", "local", "");
        TextRendererInfo info =
                new TextRendererInfo(DecorationType.NONE, TextType.DT_01_TITLE, Color.WHITE);
        // For both child types the first number is the duration and the second the start, so each
        // child starts at 500 ms and lasts 2000 ms, as the loop asserts.
        photo.addChildInterval(new TextInterval(2000, 500, "note", info, Orientation.LANDSCAPE));
        photo.addChildInterval(new ImageTextInterval(2000, 500, "reply", info,
                Orientation.LANDSCAPE, "/sdcard/reply.png"));

        for (VisualIntervalBase child : photo.deepCopy().childInterval()) {
            assertEquals(500, child.getStartTimeMs());
            assertEquals(2000, child.getDurationMs());
        }
    }
}
