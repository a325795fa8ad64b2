/*
 * Drives ContentsPickerActivity on a device holding two photos and a video. Each test builds the
 * picker intent and starts the activity. It then waits for the on-device page's list to load, taps
 * every content row in order and reads the result the activity set. The tests cover multiple
 * choice, single choice, the cap set by the project's content count, and intents the picker
 * refuses. The index-based assertions rely on setUp filling mUris oldest first.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.CameraShots;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.moviecreator.rmm.testing.TestMediaStore;
import com.velnenor.moviecreator.rmm.util.ActionPickUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ContentsPickerActivityTest {

    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Oldest first: index 0 is the JPEG from three days ago, 1 the PNG from two days ago, 2 the
     * video from one day ago.
     */
    private final List<Uri> mUris = new ArrayList<>();

    /**
     * The device: its codecs, and two photos and a video taken over the last days (files and
     * their MediaStore rows).
     */
    @Before
    public void setUp() throws IOException {
        PlaybackDevice.installCodecs();
        TestMediaStore store = TestMediaStore.install();
        long now = System.currentTimeMillis();
        mUris.add(CameraShots.add(store, "image/jpeg", now - 3 * DAY, 0));
        mUris.add(CameraShots.add(store, "image/png", now - 2 * DAY, 0));
        mUris.add(CameraShots.add(store, "video/mp4", now - DAY, 10000));
    }

    /** The picker intent as the creation screen, the insert list and the swap make it. */
    private Intent pickIntent(boolean allowMultiple, int projectContentsCount) {
        // ActionPickUtil gives the base picker intent; the two extras choose single or multiple
        // choice and give the number of contents already in the project.
        return ActionPickUtil.getPhotosAndVideosPickerIntent(mApp)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
                .putExtra(ContentsPickerActivity.EXTRA_PROJECT_CONTENTS_COUNT, projectContentsCount);
    }

    /** Starts the picker and taps each content of its on-device page, newest first. */
    private Activity startAndTapAll(Intent intent) throws Exception {
        // On a device the pager's first layout adds its pages before the loader's result comes;
        // here the layout is made before resume starts the load.
        Activity activity = Robolectric.buildActivity(ContentsPickerActivity.class, intent)
                .create().start().postCreate(null).visible().resume().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Page 0 of the pager is the on-device page, and its RecyclerView has the id
        // android.R.id.list.
        RecyclerView list = ((ContentListPagerAdapter) pager.getAdapter()).getItem(0).getView()
                .findViewById(android.R.id.list);
        // The loader reads MediaStore on a background thread; its result comes on the main looper.
        PlaybackDevice.runUntil(() -> list.getAdapter().getItemCount() > mUris.size(), 10000);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Only data rows are tapped, and tapping stops once the activity is finishing, which
            // single choice reaches on its first tap.
            if (list.getAdapter().getItemViewType(position) == ContentListAdapter.VIEW_TYPE_DATA
                    && !activity.isFinishing()) {
                // findViewHolderForAdapterPosition gives null for a row that is not laid out, so
                // every row has to fit in the layout made by visible().
                list.findViewHolderForAdapterPosition(position).itemView.performClick();
                // Each click's work runs on the main looper before the next row is tapped.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return activity;
    }

    private static Set<Uri> clipUris(Intent data) {
        Set<Uri> uris = new HashSet<>();
        ClipData clipData = data.getClipData();
        for (int i = 0; i < clipData.getItemCount(); i++) {
            uris.add(clipData.getItemAt(i).getUri());
        }
        return uris;
    }

    @Test
    public void picksPhotosAndVideoAndReturnsTheirUris() throws Exception {
        Activity activity = startAndTapAll(pickIntent(true, 0));
        // On device, video and selected.
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        // The create menu item ends the pick and sets the result.
        shadowOf(activity).clickMenuItem(R.id.action_create_picker);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Compared as sets, so the order of the ClipData items does not matter.
        assertEquals(new HashSet<>(mUris), clipUris(shadowOf(activity).getResultIntent()));
    }

    @Test
    public void singleChoiceReturnsTheFirstTappedUriAsData() throws Exception {
        Activity activity = startAndTapAll(pickIntent(false, 0));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The newest content, the video, comes first.
        assertEquals(mUris.get(2), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void picksStopAtFortyLessTheProjectContents() throws Exception {
        // 38 contents against a limit of 40 leave room for two picks. Taps run newest first, so
        // the video (index 2) and the PNG (index 1) are accepted and the JPEG is not.
        Activity activity = startAndTapAll(pickIntent(true, 38));
        shadowOf(activity).clickMenuItem(R.id.action_create_picker);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The two newest were taken; the third tap was refused.
        assertEquals(new HashSet<>(mUris.subList(1, 3)),
                clipUris(shadowOf(activity).getResultIntent()));
    }

    @Test
    public void finishesWithoutGetContentOrMimeTypes() {
        // One intent has its MIME types removed; the other keeps them but uses ACTION_PICK instead
        // of GET_CONTENT.
        Intent noMimeTypes = pickIntent(true, 0).putExtra(Intent.EXTRA_MIME_TYPES, (String[]) null);
        Intent notGetContent = pickIntent(true, 0).setAction(Intent.ACTION_PICK);
        for (Intent intent : new Intent[] {noMimeTypes, notGetContent}) {
            ActivityController<ContentsPickerActivity> controller =
                    Robolectric.buildActivity(ContentsPickerActivity.class, intent).create();

            // Only create() is run, so finishing and RESULT_CANCELED must already be set in
            // onCreate.
            assertTrue(controller.get().isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        }
    }
}
