/*
 * Checks that a screen which enters multi-window mode, or resumes in it, starts the cover
 * activity. The cover shows its message, ignores finish while multi-window lasts, and finishes
 * once multi-window ends. Each multi-window change is made on the shadow first and then passed to
 * the callback by hand.
 */
package com.velnenor.moviecreator.rmm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MultiWindowCoverActivityTest {

    @Test
    public void aScreenPutInMultiWindowIsCovered() {
        ActivityController<TermsOfUseActivity> controller =
                Robolectric.buildActivity(TermsOfUseActivity.class).setup();
        Activity screen = controller.get();

        // The shadow flag is set before the callback, so the activity sees multi-window mode when
        // it checks.
        shadowOf(screen).setInMultiWindowMode(true);
        screen.onMultiWindowModeChanged(true);

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(MultiWindowCoverActivity.class.getName(), started.getComponent().getClassName());
        // The flags are compared exactly, so any other flag would fail the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
                started.getFlags());

        ActivityController<MultiWindowCoverActivity> cover =
                Robolectric.buildActivity(MultiWindowCoverActivity.class, started);
        // Set before setup, so the cover is already in multi-window mode while it is created.
        shadowOf(cover.get()).setInMultiWindowMode(true);
        cover.setup();
        assertFalse(cover.get().isFinishing());
        // The message is the not-supported string with the application name filled in.
        assertEquals(cover.get().getString(R.string.movie_creator2_strings_multi_window_not_support_txt,
                cover.get().getString(R.string.movie_creator_strings_application_name_txt)),
                ((TextView) cover.get().findViewById(R.id.text)).getText().toString());

        // A finish while still in multi-window mode leaves the cover in place.
        cover.get().finish();
        assertFalse(cover.get().isFinishing());

        shadowOf(cover.get()).setInMultiWindowMode(false);
        cover.get().onMultiWindowModeChanged(false);
        // Leaving multi-window mode makes the cover finish by itself.
        assertTrue(cover.get().isFinishing());
    }

    @Test
    public void aScreenResumedInMultiWindowIsCovered() {
        // Created and started but not resumed, so the resume below is the step that triggers the
        // cover.
        ActivityController<TermsOfUseActivity> controller =
                Robolectric.buildActivity(TermsOfUseActivity.class).create().start();
        shadowOf(controller.get()).setInMultiWindowMode(true);

        controller.resume();

        assertEquals(MultiWindowCoverActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
