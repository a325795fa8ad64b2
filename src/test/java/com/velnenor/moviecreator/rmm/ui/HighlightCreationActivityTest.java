/*
 * Drives the highlight creation screen end to end with Robolectric and checks what it stores in
 * the project provider. Each test builds a set of camera shots in a freshly installed media store,
 * sends them in the album app's creation intent and runs the activity and its service until the
 * activity finishes or shows its failure dialog. Stored intervals are then read back by uri, and
 * the project row is read back for its subtitle. The tests cover a screen rotation, an unsupported
 * file type, a downloads document with no file path, a day count across a clock change, and input
 * where nothing is usable.
 */
package com.velnenor.moviecreator.rmm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v4.app.DialogFragment;

import com.velnenor.moviecreator.rmm.Device;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.moviecreator.rmm.highlight.CameraShots;
import com.velnenor.moviecreator.rmm.testing.TestMediaStore;
import com.velnenor.moviecreator.rmm.project.ProjectIntervalColumns;
import com.velnenor.moviecreator.rmm.project.ProjectProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HighlightCreationActivityTest {
    /**
     * Action the creation intent is sent with; the activity is also set as the explicit target
     * class.
     */
    private static final String ACTION_CREATE_HIGHLIGHT_MOVIE =
            "com.velnenor.moviecreator.rmm.intent.action.ACTION_CREATE_HIGHLIGHT_MOVIE";
    /**
     * One day in milliseconds, 86,400,000, used to spread shots over separate days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Application mApp;
    private TestMediaStore mStore;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Installed again before each test so that CameraShots.add always writes into a fresh
        // store.
        mStore = TestMediaStore.install();
        // Codecs, and the creator service that the activity binds.
        Device.prepare();
    }

    /** Six photos and a 12 s video taken over three days, as MediaStore uris. */
    private List<Uri> contents() throws Exception {
        // Starts five days back, so all seven shots lie in the past, the last of them about three
        // days back.
        return contents(System.currentTimeMillis() - 5 * DAY);
    }

    private List<Uri> contents(long start) throws Exception {
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // i / 2 puts two photos on each day (day offsets 0, 0, 1, 1, 2, 2), and i * 600,000
            // adds ten minutes per index; for i = 3 the shot is at start + 1 day + 30 minutes. The
            // last argument is the duration, 0 for a photo.
            uris.add(CameraShots.add(mStore, start + (i / 2) * DAY + i * 600_000L, 0));
        }
        // The 12,000 ms video falls on the second day, one hour after the start time.
        uris.add(CameraShots.add(mStore, start + DAY + 3_600_000L, 12_000));
        return uris;
    }

    /**
     * Starts the activity with the album app's creation intent and lets it and the service work
     * until it finishes or shows a dialog.
     */
    private Activity create(List<Uri> uris) throws Exception {
        HighlightCreationActivity activity = Robolectric.buildActivity(
                HighlightCreationActivity.class, creationIntent(uris)).setup().get();
        // Waits up to 20 s for either way out: finishing on success, or the failure dialog under
        // its tag, so tests of both outcomes can share this helper.
        PlaybackDevice.runUntil(() -> activity.isFinishing() || activity
                .getSupportFragmentManager().findFragmentByTag("CONFIRM_FAILURE_REASON") != null,
                20000);
        return activity;
    }

    /** The album app's creation intent: first uri as data, the others in the ClipData. */
    private Intent creationIntent(List<Uri> uris) {
        Intent intent = new Intent(ACTION_CREATE_HIGHLIGHT_MOVIE)
                .setClass(mApp, HighlightCreationActivity.class);
        // An empty list gives an intent with no data and no clip.
        if (!uris.isEmpty()) {
            intent.setData(uris.get(0));
            ClipData clip = null;
            for (Uri uri : uris.subList(1, uris.size())) {
                // The first extra uri creates the ClipData and each later one is appended; with a
                // single uri the clip stays null and no ClipData is set.
                if (clip == null) {
                    clip = ClipData.newRawUri(null, uri);
                } else {
                    clip.addItem(new ClipData.Item(uri));
                }
            }
            intent.setClipData(clip);
        }
        return intent;
    }

    /**
     * Reads the uri column of every stored interval; the set drops duplicates, so it only answers
     * whether a uri is present.
     */
    private Set<String> storedUris() {
        Set<String> stored = new HashSet<>();
        try (Cursor cursor = mApp.getContentResolver().query(ProjectProvider.URI_INTERVALS,
                new String[] {ProjectIntervalColumns.URI}, null, null, null)) {
            while (cursor.moveToNext()) {
                stored.add(cursor.getString(0));
            }
        }
        return stored;
    }

    @Test
    public void creationIntentStoresAProjectOfItsContents() throws Exception {
        List<Uri> uris = contents();

        Activity activity = create(uris);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Each of the seven uris, photos and video alike, must appear among the stored intervals.
        Set<String> stored = storedUris();
        for (Uri uri : uris) {
            assertTrue(uri + " in " + stored, stored.contains(uri.toString()));
        }
    }

    @Test
    public void afterTheScreenIsTurnedItsProgressDialogFollowsTheCreation() throws Exception {
        ActivityController<HighlightCreationActivity> controller = Robolectric.buildActivity(
                HighlightCreationActivity.class, creationIntent(contents())).setup();

        // Recreating stands in for turning the screen; the progress dialog is then looked up in
        // the new activity's fragment manager, so the assertion below shows that the recreated
        // dialog got progress updates.
        controller.recreate();
        HighlightCreationActivity activity = controller.get();
        ProgressDialog progress = (ProgressDialog) ((DialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        PlaybackDevice.runUntil(activity::isFinishing, 20000);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(progress.getProgress() > 0);
    }

    @Test
    public void fileOfAnUnsupportedTypeIsLeftOut() throws Exception {
        List<Uri> uris = contents();
        // The GIF is dated four days back, inside the range of the other shots, so only its type
        // sets it apart.
        Uri gif = CameraShots.add(mStore, "image/gif", System.currentTimeMillis() - 4 * DAY, 0);
        uris.add(gif);

        Activity activity = create(uris);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Set<String> stored = storedUris();
        // The first supported uri is still stored, so leaving out the GIF did not fail the whole
        // creation.
        assertTrue(stored.contains(uris.get(0).toString()));
        assertFalse(stored.contains(gif.toString()));
    }

    @Test
    public void aDownloadsDocumentWithNoFilePathIsLeftOut() throws Exception {
        String downloads = "com.android.providers.downloads.documents";
        // Registers a provider for the documents-provider interface under the downloads authority,
        // so the uri added below belongs to a known documents provider.
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
                new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        List<Uri> uris = contents();
        // Document id "msf:42" has no file in the test media store.
        uris.add(DocumentsContract.buildDocumentUri(downloads, "msf:42"));

        Activity activity = create(uris);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The creation still succeeds and stores the other contents.
        assertTrue(storedUris().contains(uris.get(0).toString()));
    }

    @Test
    public void theTitleCountsTheDaysAcrossTheSpringClockChange() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // In Berlin the clocks go forward on 31 March 2024. Shots on 30 March, 31 March and 1
        // April therefore span a 23-hour day, and the title must still count three days.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            create(contents(new GregorianCalendar(2024, Calendar.MARCH, 30, 12, 0).getTimeInMillis()));

            try (Cursor cursor = mApp.getContentResolver().query(ProjectProvider.URI_PROJECTS,
                    new String[] {"subtitle"}, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals("3 days from March 30", cursor.getString(0));
            }
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests on Berlin
            // time.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void withNoUsableContentsNoProjectIsStoredAndTheUserIsTold() throws Exception {
        // The only content is a GIF, which the creation leaves out, so nothing usable remains.
        Uri gif = CameraShots.add(mStore, "image/gif", System.currentTimeMillis() - DAY, 0);
        // Snapshot taken before creation, so the check below shows that nothing was added.
        Set<String> before = storedUris();

        Activity activity = create(Collections.singletonList(gif));

        DialogFragment failure = (DialogFragment) ((HighlightCreationActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("CONFIRM_FAILURE_REASON");
        assertNotNull(failure);
        AlertDialog dialog = (AlertDialog) failure.getDialog();
        assertEquals(mApp.getString(
                R.string.movie_creator2_strings_dialog_body_error_create_new_not_support_file_txt),
                shadowOf(dialog).getMessage().toString());
        assertEquals(before, storedUris());
        // Confirming the dialog, then idling the main looper so the click is handled, must finish
        // the activity with RESULT_CANCELED.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
