package com.velnenor.moviecreator.rmm.timeline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.project.WritableProjectDbReader;
import com.velnenor.moviecreator.rmm.testing.TestMediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The story page of a stored project (OldStoryActivity with its scene list), driven as the user
 * does, and the phone's media (photos in the MediaStore, codecs) that the page reads.
 */
final class StoryScreen {
    static final Application APP = RuntimeEnvironment.getApplication();

    final ActivityController<OldStoryActivity> controller;
    final OldStoryActivity activity;
    final SceneListFragment fragment;

    private StoryScreen(long projectId) {
        Intent intent = new Intent(APP, OldStoryActivity.class)
                .putExtra("older_movie:project_id", projectId);
        controller = Robolectric.buildActivity(OldStoryActivity.class, intent).setup();
        activity = controller.get();
        fragment = (SceneListFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
        settle(() -> fragment.getChildFragmentManager().findFragmentByTag("CONFIRM_INSERT_TIPS") != null);
    }

    /** A phone with storage access, codecs and an empty MediaStore. */
    static TestMediaStore preparePhone() {
        PlaybackDevice.installCodecs();
        return TestMediaStore.install();
    }

    /** A small 16:9 JPEG photo in the MediaStore (a landscape story shows it whole). */
    static Uri addPhoto(TestMediaStore store, String name) throws IOException {
        File file = new File(APP.getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put("width", 64);
        row.put("height", 36);
        row.put("datetaken", 1700000000000L);
        return store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, "image/jpeg", row);
    }

    /** A ten-second 1280x720 video in the MediaStore, which the phone's player can open. */
    static Uri addVideo(TestMediaStore store, String name) throws IOException {
        File file = new File(APP.getCacheDir(), name + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ContentValues row = new ContentValues();
        row.put("width", 1280);
        row.put("height", 720);
        row.put("duration", 10000);
        row.put("datetaken", 1700000000000L);
        return store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, "video/mp4", row);
    }

    /** A three-second scene of the photo. */
    static PhotoInterval photoScene(int startMs, Uri photo) {
        return new PhotoInterval(startMs, 3000, photo.toString(), "", "local", "");
    }

    /** A story of two scenes of one photo from the store. */
    static long storeTwoPhotoStory(TestMediaStore store) throws IOException {
        Uri photo = addPhoto(store, "beach");
        return storeProject(photoScene(0, photo), photoScene(3000, photo));
    }

    /** A landscape story with the theme Gale and its music, holding the given scenes. */
    static long storeProject(VisualIntervalBase... scenes) {
        return storeProject(0L, scenes);
    }

    /** As storeProject(scenes), created at the given time. */
    static long storeProject(long creationTime, VisualIntervalBase... scenes) {
        WritableProject project = new WritableProject("Summer", "", creationTime,
                Orientation.LANDSCAPE, "Gale", "local", "");
        int end = 0;
        for (VisualIntervalBase scene : scenes) {
            project.addMainTrackInterval(scene);
            end = scene.getStartTimeMs() + scene.getDurationMs();
        }
        project.addBgmInterval(new BgmInterval(end, 0, 0, "file:///android_asset/5_Gale.mp3"));
        return project.insertToDatabase(APP);
    }

    static WritableProject read(long projectId) {
        return (WritableProject) new WritableProjectDbReader().getProject(projectId, APP, true);
    }

    /** Opens the story page and accepts the insert tips that it shows first. */
    static StoryScreen open(long projectId) {
        StoryScreen screen = new StoryScreen(projectId);
        DialogFragment tips = (DialogFragment) screen.fragment.getChildFragmentManager()
                .findFragmentByTag("CONFIRM_INSERT_TIPS");
        tips.getDialog().findViewById(R.id.insert_action_button).performClick();
        pauseForTaps();
        return screen;
    }

    /** Taps the scene at the position in the story's list and returns the editor it starts. */
    ShadowActivity.IntentForResult tapScene(int position) {
        RecyclerView list = fragment.getView().findViewById(android.R.id.list);
        list.getChildAt(position).findViewById(R.id.frame).performClick();
        pauseForTaps();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Touches and holds the lower edge of a scene, where the gap after it begins, so that the
     * story opens the insert list after that scene; taps the list's item and returns the screen
     * that it starts.
     */
    ShadowActivity.IntentForResult insertAfterScene(int position, int itemId) {
        RecyclerView list = fragment.getView().findViewById(android.R.id.list);
        Rect tile = new Rect();
        list.getChildAt(position).findViewById(R.id.frame).getGlobalVisibleRect(tile);
        int[] origin = new int[2];
        list.getLocationOnScreen(origin);
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action,
                    tile.centerX(), tile.bottom - 5, 0);
            event.offsetLocation(-origin[0], -origin[1]);
            list.dispatchTouchEvent(event);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        settle(() -> insertList() != null);
        pauseForTaps();
        insertList().getView().findViewById(itemId).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private InsertListFragment insertList() {
        return (InsertListFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("scene_list:insert_list");
    }

    /** Taps an item of the story's menu and returns the screen it starts, if any. */
    ShadowActivity.IntentForResult tapMenu(int itemId) {
        ActionMenuView menu = activity.findViewById(R.id.action_menu);
        menu.getMenu().performIdentifierAction(itemId, 0);
        pauseForTaps();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Starts the screen that the story page asked for. */
    static <T extends Activity> ActivityController<T> start(Class<T> type,
            ShadowActivity.IntentForResult started) {
        ActivityController<T> controller = Robolectric.buildActivity(type, started.intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Starts the scene editor that the story page asked for; it shows its viewer once loaded. */
    static ActivityController<SceneEditorActivity> startEditor(
            ShadowActivity.IntentForResult started) {
        ActivityController<SceneEditorActivity> editor = start(SceneEditorActivity.class, started);
        settle(() -> editor.get().getSupportFragmentManager().findFragmentByTag("viewer") != null);
        return editor;
    }

    /** The started screen finishes with its result and the story page comes back. */
    void returnFrom(ShadowActivity.IntentForResult started, Activity finished) {
        returnTo(controller, started, finished);
    }

    /** The started screen finishes with its result and the screen that started it comes back. */
    static void returnTo(ActivityController<? extends Activity> caller,
            ShadowActivity.IntentForResult started, Activity finished) {
        returnTo(caller, started, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The started screen (of another app) answers, and the caller comes back. */
    static void returnTo(ActivityController<? extends Activity> caller,
            ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        caller.pause().stop();
        shadowOf(caller.get()).receiveResult(started.intent, resultCode, data);
        caller.restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper and the background loaders until the condition holds. */
    static void settle(Callable<Boolean> condition) {
        try {
            PlaybackDevice.runUntil(condition, 10000);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits until the edits that the story page has queued (its editor runs them one at a time
     * on AsyncTask's serial executor) have all run.
     */
    static void awaitEdits() {
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        settle(() -> queued.getCount() == 0);
    }

    /** Taps are dropped for half a second after the previous one (ClickTicker). */
    static void pauseForTaps() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }
}
