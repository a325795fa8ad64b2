/*
 * Checks that two story menu choices reach the database: an effect picked from the effect list and
 * applied from the action mode toolbar, and portrait picked from the orientation dialog. Each test
 * opens a story of two identical photo scenes carrying a plain tone effect, acts through the story
 * page, then polls the stored project until the change shows.
 */
package com.velnenor.moviecreator.rmm.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;
import com.velnenor.moviecreator.rmm.testing.TestMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The story menu's effect and orientation choices. */
@RunWith(RobolectricTestRunner.class)
public class StoryLookTest {
    /**
     * Id of the project stored before each test, read back through StoryScreen.read.
     */
    private long mId;
    private StoryScreen mStory;

    @Before
    public void openAStory() throws Exception {
        TestMediaStore store = StoryScreen.preparePhone();
        Uri photo = StoryScreen.addPhoto(store, "beach");
        // Both scenes share one photo and one effect, so the story has a single common effect name
        // to compare.
        mId = StoryScreen.storeProject(plainPhoto(0, photo), plainPhoto(3000, photo));
        mStory = StoryScreen.open(mId);
    }

    /** A scene as a theme makes it: with a tone effect (here the plain one). */
    private static PhotoInterval plainPhoto(int startMs, Uri photo) {
        PhotoInterval scene = StoryScreen.photoScene(startMs, photo);
        // The effect covers the scene's whole three seconds, 0 to 3000 ms.
        scene.addEffect(0, 3000, new ResolvableVisualEffectBundle(
                VisualEffectBundle.Factory.createFromName("SIMPLE", null)));
        return scene;
    }

    @Test
    public void anEffectChosenAndAppliedIsStoredForTheStory() {
        // Recorded first so the test can show that the applied effect is a different one.
        String before = ProjectHelper.getCommonEffectName(StoryScreen.read(mId));
        mStory.tapMenu(R.id.action_change_effect);
        EffectListFragment effects = (EffectListFragment) mStory.fragment
                .getChildFragmentManager().findFragmentByTag("scene_list:effect_list");
        RecyclerView list = effects.getView().findViewById(android.R.id.list);
        // The third row is tapped, so at least three rows must be laid out.
        StoryScreen.settle(() -> list.getChildCount() > 2);
        list.getChildAt(2).findViewById(R.id.frame).performClick();
        // The name is taken from the list's selection after the tap rather than fixed, so it
        // follows whatever effect that row holds.
        String chosen = effects.getCurrentSelection().getName();
        Toolbar bar = mStory.activity.findViewById(R.id.action_mode_toolbar);
        bar.getMenu().performIdentifierAction(R.id.action_apply, 0);

        StoryScreen.settle(() ->
                chosen.equals(ProjectHelper.getCommonEffectName(StoryScreen.read(mId))));
        // Without this, a pick equal to the starting effect would pass with no change stored.
        assertNotEquals(before, chosen);
        assertEquals(chosen, ProjectHelper.getCommonEffectName(StoryScreen.read(mId)));
    }

    @Test
    public void portraitChosenFromTheOrientationListIsStored() {
        mStory.tapMenu(R.id.action_change_orientation);
        DialogFragment choice = (DialogFragment) mStory.fragment.getChildFragmentManager()
                .findFragmentByTag("CHOICE_MOVIE_ORIENTATION");
        ListView items = ((AlertDialog) choice.getDialog()).getListView();
        String portrait = mStory.activity.getString(
                R.string.movie_creator2_strings_highlight_movie_orientation_portrait_txt);
        // Matches the row by its visible label rather than its position; every item whose label
        // equals the portrait string is clicked.
        for (int i = 0; i < items.getCount(); i++) {
            // Items of this list are Pair values whose first element is the label.
            if (((Pair<?, ?>) items.getItemAtPosition(i)).first.equals(portrait)) {
                shadowOf((AlertDialog) choice.getDialog()).clickOnItem(i);
            }
        }

        StoryScreen.settle(() -> StoryScreen.read(mId).orientation() == Orientation.PORTRAIT);
        assertEquals(Orientation.PORTRAIT, StoryScreen.read(mId).orientation());
    }
}
