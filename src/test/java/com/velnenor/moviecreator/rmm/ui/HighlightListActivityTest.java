/*
 * Exercises the highlight list screen: paging through stored highlights, starting creation and
 * playback, forwarding shared photos and shortcuts, the overflow menu and deletion, and touch and
 * layout details of the pager. Highlights are written straight to the database with store before
 * the list opens. Each list is opened through open, which records its controller so the After
 * method can take every list through pause, stop and destroy. Started activities and services are
 * read from Robolectric shadows instead of being launched.
 */
package com.velnenor.moviecreator.rmm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.sonyericsson.legal.LegalDisclaimerActivity;
import com.velnenor.moviecreator.rmm.Device;
import com.velnenor.moviecreator.rmm.LaunchActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.TriggerIntent;
import com.velnenor.moviecreator.rmm.player.HighlightPlayerActivity;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.ui.widget.MovieCreatorViewPager;
import com.velnenor.moviecreator.rmm.ui.widget.PageIndicatorView;
import com.velnenor.utility.util.LockProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class HighlightListActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Every controller that open creates, kept so each list can be shut down after its test.
     */
    private final List<ActivityController<HighlightListActivity>> mOpened = new ArrayList<>();

    @Before
    public void grantStorage() {
        // Storage permissions are granted before each test, so every test starts with read and
        // write access already given.
        Device.prepare();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A stored highlight, with the preset music that the app ships. */
    private long store(String title, String subTitle, long creationTime) {
        // Builds a landscape project with one 10 s music interval that points at a bundled asset,
        // and inserts it.
        WritableProject project = new WritableProject(title, subTitle, creationTime,
                Orientation.LANDSCAPE, "Life_Pause", "auto", "");
        project.addBgmInterval(
                new BgmInterval(10000, 0, 0, "file:///android_asset/1_LifePause.mp3"));
        // Returns the new project's id, which the tests compare with the ids that the adapter's
        // items report.
        return project.insertToDatabase(mApp);
    }

    private HighlightListActivity open(Intent intent) {
        ActivityController<HighlightListActivity> controller =
                Robolectric.buildActivity(HighlightListActivity.class, intent).setup();
        mOpened.add(controller);
        // Runs the work the activity has posted during setup, such as loading its pages, before
        // the test looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Leaves each list the test opened, as the user would. An open list observes the projects on
     * its own thread, so a change that a test's background work makes after the test (a deletion
     * finishing its rows) would post the list's reload into the next test's main looper.
     */
    @After
    public void closeTheLists() {
        for (ActivityController<HighlightListActivity> controller : mOpened) {
            // Steps through the lifecycle in order, so each list stops observing before the next
            // test starts.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theWelcomePageCreatesAndStoredHighlightsArePagedAndPlayed() {
        long summer = store("Summer", "2025", 1000L);
        long winter = store("Winter", "2026", 2000L);

        HighlightListActivity activity = open(new Intent(mApp, HighlightListActivity.class));

        ViewPager pager = activity.findViewById(R.id.highlight_list_viewpager);
        HighlightListAdapter adapter = (HighlightListAdapter) pager.getAdapter();
        // Two highlights plus the welcome page give three pages, and the indicator shows one child
        // per page.
        assertEquals(3, adapter.getCount());
        assertEquals(3, ((PageIndicatorView) activity.findViewById(
                R.id.highlight_list_page_indicator)).getChildCount());
        // The ids are compared as sets, so this checks that both highlights are shown, not their
        // order.
        assertEquals(new HashSet<>(Arrays.asList(summer, winter)), new HashSet<>(Arrays.asList(
                adapter.getHighlightListItem(1).getProjectId(),
                adapter.getHighlightListItem(2).getProjectId())));

        activity.findViewById(R.id.fab_add).performClick();
        // Idling for 500 ms lets click handling that is delayed on the main looper run before the
        // started intent is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(HighlightCreationActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("Scratch Creation From Welcome Page", create.getStringExtra(
                "com.velnenor.moviecreator.rmm.intent.extra.LAUNCH_FROM_GA"));

        // Page 1 is the first highlight after the welcome page; passing false skips the smooth
        // scroll so the page changes at once.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.fab_bottom).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(HighlightPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The default of -1 makes a missing project id fail the comparison.
        assertEquals(adapter.getHighlightListItem(1).getProjectId(), play.getLongExtra(
                "com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", -1L));
    }

    @Test
    public void photosSentToTheAppGoToTheCreationScreenWithTheirExtras() {
        Uri photo = Uri.parse("content://media/external/images/media/5");
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        new java.util.ArrayList<>(Arrays.asList(photo)))
                .setClass(mApp, HighlightListActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // On a send, the list forwards the intent to the creation screen at once, with no user
        // action.
        HighlightListActivity activity = open(send);

        Intent creation = shadowOf(activity).getNextStartedActivity();
        assertEquals(HighlightCreationActivity.class.getName(),
                creation.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, creation.getAction());
        assertEquals(photo, creation.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        assertEquals("image/jpeg", creation.getType());
        // NEW_TASK is cleared from the forwarded intent, while its action, stream extra and type
        // are kept.
        assertEquals(0, creation.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    /**
     * Lists menu item ids in menu order, so the assertions check order as well as content.
     */
    private static List<Integer> itemIds(PopupMenu popup) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            ids.add(popup.getMenu().getItem(i).getItemId());
        }
        return ids;
    }

    /**
     * Clicks the menu icon, lets the delayed handling run, and returns the popup Robolectric last
     * recorded.
     */
    private static PopupMenu openMenu(HighlightListActivity activity) {
        activity.findViewById(R.id.highlight_list_menu_icon).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void theMenuDeletesTheShownHighlightAfterConfirmation() throws Exception {
        long summer = store("Summer", "2025", 1000L);
        HighlightListActivity activity = open(new Intent(mApp, HighlightListActivity.class));

        // The welcome page offers only create and settings.
        assertEquals(Arrays.asList(R.id.action_create, R.id.action_show_settings),
                itemIds(openMenu(activity)));
        activity.closeOptionsMenu();

        ((ViewPager) activity.findViewById(R.id.highlight_list_viewpager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        PopupMenu menu = openMenu(activity);
        // A highlight page adds save, share and delete between those two items.
        assertEquals(Arrays.asList(R.id.action_create, R.id.action_show_save,
                R.id.action_show_share, R.id.action_show_delete, R.id.action_show_settings),
                itemIds(menu));
        // Calls the popup's click listener directly with the delete item, the same path a tap on
        // that item takes.
        shadowOf(menu).getOnMenuItemClickListener()
                .onMenuItemClick(menu.getMenu().findItem(R.id.action_show_delete));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes off the main thread, so the test waits up to 10 s for the project to
        // be gone.
        PlaybackDevice.runUntil(() -> !ProjectHelper.hasProject(mApp), 10000);
    }

    /**
     * A highlight that another task still reads, as a playback does, is deleted once that task
     * is done; the screen does not wait for it.
     */
    @Test
    public void aHighlightInUseIsDeletedWithoutHoldingUpTheScreen() throws Exception {
        long summer = store("Summer", "2025", 1000L);
        HighlightListActivity activity = open(new Intent(mApp, HighlightListActivity.class));
        ((ViewPager) activity.findViewById(R.id.highlight_list_viewpager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        // reading signals that the reader holds the project's read section; done lets it release;
        // gaveUp records whether it waited 5 s or was interrupted.
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean gaveUp = new AtomicBoolean();
        Thread reader = new Thread(() -> {
            LockProvider lock = LockProvider.get("projects_lock");
            lock.beginReadSection(summer);
            reading.countDown();
            try {
                gaveUp.set(!done.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                gaveUp.set(true);
            }
            lock.endReadSection(summer);
        });
        reader.start();
        // The deletion must start only after the read section is held.
        reading.await();

        PopupMenu menu = openMenu(activity);
        shadowOf(menu).getOnMenuItemClickListener()
                .onMenuItemClick(menu.getMenu().findItem(R.id.action_show_delete));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // If the delete blocked the main thread on the lock, this idle would not return until the
        // reader gave up after 5 s, and gaveUp would be true.
        ShadowLooper.idleMainLooper();

        assertFalse(gaveUp.get());
        // Releasing the read section lets the deletion go ahead; the reader is joined before
        // waiting for the project to disappear.
        done.countDown();
        reader.join();
        PlaybackDevice.runUntil(() -> !ProjectHelper.hasProject(mApp), 10000);
    }
    @Test
    public void theCreateShortcutOpensTheCreationScreenAndTheServicesStart() {
        // The content-picker action with the "create" shortcut id stands for the app shortcut.
        HighlightListActivity activity = open(new Intent(
                "com.velnenor.moviecreator.rmm.intent.action.ACTION_SHOW_CONTENT_PICKER")
                .setClass(mApp, HighlightListActivity.class)
                .putExtra("com.velnenor.moviecreator.rmm.intent.extra.APP_SHORTCUTS_ID", "create"));

        Intent creation = shadowOf(activity).getNextStartedActivity();
        assertEquals(HighlightCreationActivity.class.getName(),
                creation.getComponent().getClassName());
        assertEquals("Scratch Creation From App Shortcuts", creation.getStringExtra(
                "com.velnenor.moviecreator.rmm.intent.extra.LAUNCH_FROM_GA"));

        List<String> services = new ArrayList<>();
        // Drains the queue of started services, formatting each as short class name and action so
        // that the list can be matched and printed on failure.
        for (Intent service = shadowOf(mApp).getNextStartedService(); service != null;
                service = shadowOf(mApp).getNextStartedService()) {
            services.add(service.getComponent().getShortClassName() + " " + service.getAction());
        }
        assertTrue(services.toString(), services.contains(
                ".highlight.impl.HighlightCreatorServiceImpl " + TriggerIntent.ACTION_SET_CREATION_TRIGGER));
        assertTrue(services.toString(), services.contains(
                ".project.MigrationService action_add_hash_and_size_to_interval_table"));
    }

    /** A highlight's closed story drawer is slid down whole, not squashed to its header. */
    @Test
    public void theClosedStoryDrawerKeepsItsHeight() {
        store("Summer", "2025", 1000L);
        HighlightListActivity activity = open(new Intent(mApp, HighlightListActivity.class));
        ((ViewPager) activity.findViewById(R.id.highlight_list_viewpager)).setCurrentItem(1, false);
        // Page 1 is shown and laid out before the slider's size is read.
        ShadowLooper.idleMainLooper();

        ViewGroup slider = activity.findViewById(
                R.id.highlight_list_sliding_vertical_layout_container);
        // The closed drawer's first child is as tall as its container, so it is slid down whole
        // rather than squashed to its header.
        assertEquals(slider.getHeight(), slider.getChildAt(0).getHeight());
    }

    @Test
    public void theMoviePageIntentShowsTheNewestHighlight() {
        store("Summer", "2025", 1000L);
        HighlightListActivity activity = open(new Intent(
                "com.velnenor.moviecreator.rmm.intent.action.ACTION_SHOW_MOVIE_PAGE")
                .setClass(mApp, HighlightListActivity.class));

        // With one stored highlight, the newest is on page 1, just after the welcome page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.highlight_list_viewpager))
                .getCurrentItem());
    }

    @Test
    public void aStartFromTheReadyToPlayNotificationShowsItsHighlightAndIsLoggedSo()
            throws Exception {
        long summer = store("Summer", "2025", 1000L);
        store("Winter", "2026", 2000L);
        // Marks the disclaimer as accepted, as the terms screen does when the user agrees.
        LegalDisclaimerActivity.storeDisclaimerAccepted(mApp);
        Activity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(mApp, LaunchActivity.class)
                        .putExtra(HighlightListActivity.EXTRA_PROJECT_ID, summer)).setup().get();

        // The list is opened with the intent that LaunchActivity started, carrying the project id.
        HighlightListActivity activity = open(shadowOf(launch).getNextStartedActivity());

        ViewPager pager = activity.findViewById(R.id.highlight_list_viewpager);
        // The shown page holds the requested project, though the other stored project is newer.
        assertEquals(summer, ((HighlightListAdapter) pager.getAdapter())
                .getHighlightListItem(pager.getCurrentItem()).getProjectId());
        List<String> starts = new ArrayList<>();
        // Each log line under the "Idd" tag carries JSON from its first '{'; only LAUNCH events
        // are kept, by their source.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Idd")) {
            JSONObject event = new JSONObject(log.msg.substring(log.msg.indexOf('{')));
            if ("LAUNCH".equals(event.getString("event_name"))) {
                starts.add(event.getString("from"));
            }
        }
        // Exactly one launch is logged, and its source is NOTIFICATION.
        assertEquals(Arrays.asList("NOTIFICATION"), starts);
    }

    @Test
    public void aPagerWithTouchOffDoesNotMoveWhenThePageTakesTheTouch() {
        store("Summer", "2025", 1000L);
        HighlightListActivity activity = open(new Intent(mApp, HighlightListActivity.class));
        MovieCreatorViewPager pager = activity.findViewById(R.id.highlight_list_viewpager);
        float x = pager.getWidth() / 2f;
        float y = pager.getHeight() / 2f;

        // With touch off, the page rather than the pager is meant to handle the drag.
        pager.setTouchEnable(false);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Down, move and up 10 ms apart, stepping 100 px left each time (x, x - 100, x - 200):
            // a leftward drag that would otherwise page.
            MotionEvent event = MotionEvent.obtain(0, i * 10, actions[i], x - i * 100, y, 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
        }

        // A scroll offset of 0 shows the pager did not move.
        assertEquals(0, pager.getScrollX());
    }
}
