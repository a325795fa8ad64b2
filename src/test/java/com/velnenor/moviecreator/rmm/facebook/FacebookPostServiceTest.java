/*
 * Exercises FacebookPostService's uploads, cancels and progress screen by handing its start
 * commands over by hand. upload calls the static postVideoToEvent, which starts the service. The
 * test takes that intent from the application's started-service queue, passes it to
 * onStartCommand, then reads the progress activity that was launched and the command id it
 * carries. Two tests hold the service's private mNotificationMutex so that uploads cannot end
 * while they act, and waitForStop polls until stopSelf has been called with the expected start id.
 */
package com.velnenor.moviecreator.rmm.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookPostServiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private FacebookPostService mService;

    @Before
    public void setUp() {
        // The SDK's init provider is registered before the service is created, as the manifest
        // would do at app start.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        mService = Robolectric.buildService(FacebookPostService.class).create().get();
    }

    /** The next start of this service (the SDK starts services of its own). */
    private Intent nextStartedService() {
        Intent intent;
        do {
            // Intents without a component, or aimed at another class, are skipped.
            intent = shadowOf(mApp).getNextStartedService();
        } while (!FacebookPostService.class.getName().equals(intent.getComponent() == null
                ? null : intent.getComponent().getClassName()));
        return intent;
    }

    /** Starts an upload the way FacebookPostActivity does; returns its command id. */
    private int upload(int startId) {
        // A file Uri for a path that need not exist, event id 2001, a title and a message; the
        // remaining arguments are null and false.
        FacebookPostService.postVideoToEvent(mApp, Uri.fromFile(new File("/sdcard/movie.mp4")),
                "2001", "title", "message", null, false);
        // startId is the value the service later passes to stopSelf, which waitForStop watches.
        mService.onStartCommand(nextStartedService(), 0, startId);
        Intent progress = shadowOf(mApp).getNextStartedActivity();
        assertEquals(FacebookPostProgressActivity.class.getName(),
                progress.getComponent().getClassName());
        // The result is 0 if the progress intent has no command id.
        return progress.getIntExtra(FacebookPostProgressActivity.EXTRA_COMMAND_ID, 0);
    }

    private void waitForStop(int startId) throws Exception {
        // Succeeds once the most recent stopSelf id equals startId, waiting at most 20000 ms.
        PlaybackDevice.runUntil(() -> shadowOf(mService).getStopSelfId() == startId, 20000);
    }

    @Test
    public void cancelOfARunningUploadIsAnsweredAndEveryStartEnds() throws Exception {
        // Holding the notification lock keeps the upload from finishing before the cancel.
        Field mutex = FacebookPostService.class.getDeclaredField("mNotificationMutex");
        mutex.setAccessible(true);
        synchronized (mutex.get(mService)) {
            int commandId = upload(1);
            // cancelCommand starts the service again with a cancel intent, which the test hands
            // over as start 2.
            FacebookPostService.cancelCommand(mApp, commandId);
            mService.onStartCommand(nextStartedService(), 0, 2);
            // The cancel is confirmed with a toast while the upload is still held on the lock.
            assertEquals(mApp.getString(R.string.movie_creator2_strings_toast_upload_canceled_txt),
                    ShadowToast.getTextOfLatestToast());
        }
        // Once the lock is released, the service stops with the latest start id, 2.
        waitForStop(2);

        // The command has ended: a second cancel finds nothing to cancel.
        ShadowToast.reset();
        // Command id 30000 was never returned by any upload here.
        FacebookPostService.cancelCommand(mApp, 30000);
        mService.onStartCommand(nextStartedService(), 0, 3);
        waitForStop(3);
        // Cancelling an unknown command shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void uploadWithoutLoginEndsWithTheLogInAgainError() throws Exception {
        upload(1);
        // Without a login token the upload ends, and the service stops with start id 1.
        waitForStop(1);

        // The expected title is the two strings joined with no separator.
        String expected = mApp.getString(R.string.movie_creator2_strings_dialog_text_error11_txt)
                + mApp.getString(R.string.movie_creator2_strings_dialog_body_fb_login_error_try_again_txt);
        boolean posted = false;
        for (Notification notification : shadowOf(mApp.getSystemService(NotificationManager.class))
                .getAllNotifications()) {
            // Any posted notification whose title matches exactly is enough.
            posted |= expected.equals(
                    notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        assertTrue(posted);
    }

    @Test
    public void aProgressScreenStartedForASecondUploadFollowsItAfterTheUserReturns()
            throws Exception {
        // A bind to this service from the progress screen gets this service's binder rather than
        // creating a new instance.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, FacebookPostService.class), mService.onBind(null));
        Field mutex = FacebookPostService.class.getDeclaredField("mNotificationMutex");
        mutex.setAccessible(true);
        Field listenerCommandId = FacebookPostService.class.getDeclaredField("mListenerCommandId");
        listenerCommandId.setAccessible(true);
        // Holding the notification lock keeps both uploads running.
        synchronized (mutex.get(mService)) {
            // The intent for the first upload's screen; upload(1) runs while this extra is being
            // built.
            Intent first = new Intent(mApp, FacebookPostProgressActivity.class)
                    .putExtra(FacebookPostProgressActivity.EXTRA_COMMAND_ID, upload(1));
            int secondId = upload(2);
            ActivityController<FacebookPostProgressActivity> screen =
                    Robolectric.buildActivity(FacebookPostProgressActivity.class, first).setup();
            // The screen, already showing the first upload, receives the second upload's id
            // through onNewIntent.
            screen.newIntent(new Intent(mApp, FacebookPostProgressActivity.class)
                    .putExtra(FacebookPostProgressActivity.EXTRA_COMMAND_ID, secondId));

            // The user leaves the screen and comes back; on return it must follow the second
            // command.
            screen.pause().stop().restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();

            // The service's mListenerCommandId holds the id of the command the screen now listens
            // to.
            assertEquals(secondId, listenerCommandId.getInt(mService));
        }
    }
}
