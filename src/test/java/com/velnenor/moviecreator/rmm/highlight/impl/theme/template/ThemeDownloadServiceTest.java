/*
 * Runs ThemeDownloadService against a LocalMcApiServer rule that serves a theme list, one theme
 * file and its music bytes. setUp publishes a first version and registers a download callback that
 * records which callback fired and with what status. run starts a request and waits until some
 * callback has fired. checkUpdate does the same with an update-check callback and returns the
 * themes it reports. The tests then read ThemeDbAccessor and the music file. Calling serveTheme
 * again republishes the theme with a new lastupdate and new music.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velnenor.mcapiserver.LocalMcApiServer;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadServiceTest {

    /**
     * As a rule, the server is set up and torn down around each test.
     */
    @Rule
    public final LocalMcApiServer mServer = new LocalMcApiServer();

    private final Context mContext = RuntimeEnvironment.getApplication();
    private ThemeDownloadService mService;
    private ThemeDownloadResultStatus mStatus;
    private List<ResponseTheme> mThemes;
    /**
     * Holds the name of the last callback that fired. run clears it to null before each request.
     */
    private String mCalled;

    @Before
    public void setUp() throws Exception {
        // The theme is served before the service is created, so it is already there for the first
        // request.
        serveTheme("2030-01-01_10:00", new byte[] {1, 2, 3, 4, 5});
        mService = Robolectric.buildService(ThemeDownloadService.class).create().get();
        mService.registerCallback(new IThemeDownloadedCallback() {
            // Progress calls do not set mCalled, so only a finished, failed or canceled request
            // ends the wait in run.
            public void onDownloadFinished(ThemeDownloadResultStatus status) { done("download", status); }
            public void onDownloadProgress(long downloadedBytes, long totalBytes) { }
            public void onError(ThemeDownloadResultStatus result) { done("error", result); }
            public void onCanceled(ThemeDownloadResultStatus result) { done("cancel", result); }
        });
    }

    @Test
    public void downloadsTheThemeAndItsMusicIntoTheThemeDatabase() throws Exception {
        run(() -> mService.download());
        assertEquals("download", mCalled);
        assertEquals(ThemeDownloadResultStatus.SUCCEEDED, mStatus);

        // One download fills the theme name list, the cluster candidates, the single section and
        // the music row.
        assertTrue(ThemeDbAccessor.getThemeNameList(mContext).contains("Walk"));
        assertEquals(List.of("weekly"), ThemeDbAccessor.readFromClusterCandidateById(mContext, "Walk"));
        assertEquals(1, ThemeDbAccessor.readFromSectionByThemeName(mContext, "Walk").size());
        SectionMusic music = ThemeDbAccessor.readFromSectionMusicById(mContext, "walk-music");
        // The music is saved under files/themes/music/walk.mp3 with exactly the served bytes.
        assertEquals(new File(mContext.getFilesDir(), "themes/music/walk.mp3").getPath(), music.url);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(new File(music.url).toPath()));
    }

    @Test
    public void updateCheckListsANewerThemeWhoseDownloadReplacesTheMusic() throws Exception {
        run(() -> mService.download());
        // With the lastupdate unchanged since the download, the check lists no themes.
        assertEquals(0, checkUpdate().size());

        // Republishing with a later lastupdate and new bytes makes the check list Walk. The next
        // download overwrites the same path.
        serveTheme("2030-02-01_10:00", new byte[] {9, 8, 7});
        assertEquals("Walk", checkUpdate().get(0).getThemeName());
        run(() -> mService.download());
        SectionMusic music = ThemeDbAccessor.readFromSectionMusicById(mContext, "walk-music");
        assertEquals(new File(mContext.getFilesDir(), "themes/music/walk.mp3").getPath(), music.url);
        assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(new File(music.url).toPath()));
    }

    @Test
    public void aCancelWhileNothingRunsLeavesTheServiceReady() throws Exception {
        // A cancel with nothing running must not affect the download that follows.
        mService.cancel();
        run(() -> mService.download());
        assertEquals("download", mCalled);
        assertEquals(ThemeDownloadResultStatus.SUCCEEDED, mStatus);
    }

    private List<ResponseTheme> checkUpdate() throws Exception {
        run(() -> mService.checkUpdate(new IThemeUpdateCheckCallback() {
            public void onUpdateCheckFinished(ThemeDownloadResultStatus status, List<ResponseTheme> themes) {
                mThemes = themes;
                done("check", status);
            }
            public void onError(ThemeDownloadResultStatus status) { done("error", status); }
            public void onCanceled(ThemeDownloadResultStatus status) { done("cancel", status); }
        }));
        // An error or cancel during the check fails here, before the stale mThemes could be
        // returned.
        assertEquals("check", mCalled);
        return mThemes;
    }

    /** Serves the theme list, the theme (all of whose parts have the last update) and its music. */
    private void serveTheme(String lastUpdate, byte[] music) throws Exception {
        mServer.serve("/music/walk.mp3", music);
        // One section, walk-1, uses the music walk-music, and one pattern's scenario lists walk-1.
        // Every part carries the same lastupdate.
        JSONObject theme = new JSONObject().put("theme_name", "Walk").put("lastupdate", lastUpdate)
                .put("effectCandidates", new JSONArray().put("fade"))
                .put("decorationCandidates", new JSONArray())
                .put("clusterCandidates", new JSONArray().put("weekly"))
                .put("musicInfo", new JSONObject().put("title", "walk").put("artist", "someone")
                        .put("bpm", 120).put("extraTime", 0).put("fadeoutLength", 0)
                        .put("lastupdate", lastUpdate))
                .put("music", new JSONArray().put(new JSONObject().put("id", "walk-music")
                        .put("url", mServer.url("/music/walk.mp3")).put("lastupdate", lastUpdate)
                        .put("startPosition", 0).put("beforeSyncPeriod", 0).put("duration", 30000)))
                .put("section_bundle", new JSONObject().put("lastupdate", lastUpdate)
                        .put("sections", new JSONArray().put(new JSONObject().put("id", "walk-1")
                                .put("musicId", "walk-music").put("contentSlots", new JSONArray()
                                        .put(new JSONObject().put("beatSet", 4).put("priority", 1))))))
                .put("pattern_bundle", new JSONObject().put("lastupdate", lastUpdate)
                        .put("patterns", new JSONArray().put(new JSONObject()
                                .put("maxContentsNum", 10).put("minContentsNum", 1)
                                .put("scenario", new JSONArray().put("walk-1"))
                                .put("textSlots", new JSONArray()))));
        // The theme file is a JSON array holding this one theme.
        mServer.serve("/themes/walk.json", new JSONArray().put(theme).toString());
        // The list at API_PATH names the theme, its lastupdate and the URL of the theme file.
        mServer.serve(LocalMcApiServer.API_PATH, new JSONArray().put(new JSONObject()
                .put("theme_name", "Walk").put("lastupdate", lastUpdate)
                .put("url", mServer.url("/themes/walk.json"))).toString());
    }

    private void done(String called, ThemeDownloadResultStatus status) {
        mCalled = called;
        mStatus = status;
    }

    /** Starts the service's work and runs the main thread until a callback comes. */
    private void run(Runnable start) throws Exception {
        // Clearing mCalled first keeps a result from an earlier request from ending this wait at
        // once.
        mCalled = null;
        start.run();
        // Callbacks arrive while the main thread runs, with 30000 as the limit on the wait.
        PlaybackDevice.runUntil(() -> mCalled != null, 30000);
    }
}
