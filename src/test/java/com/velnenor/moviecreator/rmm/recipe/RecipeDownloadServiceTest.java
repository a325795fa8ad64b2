/*
 * Drives RecipeDownloadService against a local API server that serves a recipe list, one recipe
 * JSON file and one song. Each test starts a download, an update check or a cancel on the service
 * and waits through run for a callback. It then checks the callback's name and result, or the rows
 * and files left in RecipeProvider. The registered callback stores which method came last, and its
 * result, in shared fields that run clears before each start.
 */
package com.velnenor.moviecreator.rmm.recipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecipeDownloadServiceTest {

    @Rule
    public final LocalMcApiServer mServer = new LocalMcApiServer();

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * 10000 bytes, filled in setUp with a repeating pattern so that the saved file can be compared
     * byte for byte.
     */
    private final byte[] mSong = new byte[10000];
    private RecipeDownloadService mService;
    private RecipeDownloadResult mResult;
    /**
     * Starts at -1 so a test can tell a reported total size of 0 from no progress report at all.
     */
    private long mSize = -1;
    private String mCalled;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < mSong.length; i++) {
            // The cast keeps only the low 8 bits, so the values run 0 to 127, then -128 to -1, and
            // repeat every 256 bytes.
            mSong[i] = (byte) i;
        }
        // The recipe has two cluster candidates, which the download test expects as two candidate
        // rows linked to the recipe.
        mServer.serve("/recipes/walk.json", new JSONObject().put("commonEffect", "fade")
                .put("contentSlots", new JSONArray().put(new JSONObject().put("beatSet", 4)))
                .put("textSlots", new JSONArray())
                .put("clusterCandidates", new JSONArray().put("weekly").put("monthly"))
                .toString());
        mServer.serve("/music/song.mp3", mSong);
        // Lists recipe walk with last update 1000, the value that the stored row is checked
        // against.
        serveRecipeList(1000);

        mService = Robolectric.buildService(RecipeDownloadService.class).create().get();
        mService.registerCallback(new IRecipeDownloadCallback() {
            // Only the size is kept, so mSize holds the total from the last progress report.
            public void onDownloadProgress(long progress, long size) { mSize = size; }
            public void onUpdateCheckFinished(RecipeDownloadResult result) { done("check", result); }
            public void onDownloadFinished(RecipeDownloadResult result) { done("download", result); }
            public void onError(RecipeDownloadResult result) { done("error", result); }
            public void onCanceled(RecipeDownloadResult result) { done("cancel", result); }
        });
    }

    @Test
    public void downloadsTheRecipeAndItsMusicIntoTheProvider() throws Exception {
        run(() -> mService.startDownload());
        assertEquals("download", mCalled);
        assertEquals(RecipeDownloadState.SUCCEEDED, mResult.getStatus());

        ContentResolver resolver = mContext.getContentResolver();
        String recipeRowId;
        try (Cursor recipe = resolver.query(RecipeProvider.URI_RECIPES, null, null, null, null)) {
            assertEquals(1, recipe.getCount());
            recipe.moveToFirst();
            assertEquals("walk", recipe.getString(recipe.getColumnIndex(RecipeColumns.RECIPE_ID)));
            assertEquals(1000, recipe.getLong(recipe.getColumnIndex(RecipeColumns.RECIPE_LASTUPDATE)));
            assertTrue(new File(recipe.getString(
                    recipe.getColumnIndex(RecipeColumns.RECIPE_INFO_PATH))).isFile());
            // Candidates and music are linked by this provider row id, not by the recipe id walk.
            recipeRowId = recipe.getString(recipe.getColumnIndex(RecipeColumns._ID));
        }
        try (Cursor candidates = resolver.query(RecipeProvider.getClusterCandidateUri(), null,
                ClusterCandidateColumns.RECIPE_ID + " = ?", new String[] {recipeRowId}, null)) {
            assertEquals(2, candidates.getCount());
        }
        try (Cursor music = resolver.query(RecipeProvider.getRecipeMusicUri(), null, null, null, null)) {
            assertEquals(1, music.getCount());
            music.moveToFirst();
            assertEquals("song", music.getString(music.getColumnIndex(RecipeMusicColumns.RECIPE_MUSIC_TITLE)));
            assertEquals(recipeRowId, music.getString(music.getColumnIndex(RecipeMusicColumns.RECIPE_ID)));
            File saved = new File(music.getString(music.getColumnIndex(RecipeMusicColumns.RECIPE_MUSIC_PATH)));
            // Compares the saved music file with the 10000 bytes that the server sent.
            assertArrayEquals(mSong, Files.readAllBytes(saved.toPath()));
        }
    }

    @Test
    public void afterADownloadTheUpdateCheckListsOnlyWhatTheServerHasNewer() throws Exception {
        run(() -> mService.startDownload());
        // With the server still listing last update 1000, nothing is newer than what was stored,
        // so both update lists are empty.
        run(() -> mService.startUpdateCheck());
        assertEquals("check", mCalled);
        assertEquals(0, mResult.requiredUpdateIds.size());
        assertEquals(0, mResult.requiredUpdateMusicTitle.size());

        // Raising the last update to 2000 makes the recipe and its music newer than the stored
        // 1000, so the next check lists both.
        serveRecipeList(2000);
        run(() -> mService.startUpdateCheck());
        assertEquals("walk", mResult.requiredUpdateIds.get(0));
        assertEquals("song", mResult.requiredUpdateMusicTitle.get(0));
    }

    @Test
    public void anUpdateCheckWithAWrongApiKeyEndsWithAnError() throws Exception {
        // The saved container now gives a key that the server refuses (403).
        File container = new File(mContext.getFilesDir(), "gtm/GTM-XXXXXX.json");
        Files.write(container.toPath(), new JSONObject().put("mc_api_server_domain",
                mServer.url(LocalMcApiServer.API_PATH)).put("mc_api_server_apikey", "wrong-key")
                .toString().getBytes(StandardCharsets.UTF_8));
        // and the app starts again with it
        RuntimeEnvironment.getApplication().onCreate();

        // Called directly rather than through run, because the retries below can outlast run's 30
        // s limit; mCalled is still null, as each test starts with new fields.
        mService.startUpdateCheck();
        // Four tries with waits of up to 11 s after each.
        PlaybackDevice.runUntil(() -> mCalled != null, 60000);
        assertEquals("error", mCalled);
        assertEquals(RecipeDownloadState.IO_ERROR, mResult.getStatus());
    }

    @Test
    public void aNewRecipeWithTheMusicOfAStoredOneGetsItsOwnMusicRow() throws Exception {
        run(() -> mService.startDownload());
        // A new recipe, listed after the stored one, uses the same music.
        serveRecipeList(1000, "walk", "run");
        run(() -> mService.startDownload());
        assertEquals("download", mCalled);
        assertEquals(RecipeDownloadState.SUCCEEDED, mResult.getStatus());

        // one music row for each recipe
        try (Cursor music = mContext.getContentResolver().query(
                RecipeProvider.getRecipeMusicUri(), null, null, null, null)) {
            assertEquals(2, music.getCount());
        }
    }

    @Test
    public void answersWithoutADeclaredLengthAddNothingToTheTotalSize() throws Exception {
        // Both answers now come without a declared length, and mSize, which started at -1, must
        // end at 0 from a progress report.
        mServer.serveWithoutLength("/recipes/walk.json");
        mServer.serveWithoutLength("/music/song.mp3");
        run(() -> mService.startDownload());
        assertEquals(0, mSize);
    }

    @Test
    public void aCancelWhileNothingRunsLeavesTheServiceReady() throws Exception {
        // Cancelling before any work has started must not stop the next download from succeeding.
        mService.cancel();
        run(() -> mService.startDownload());
        assertEquals("download", mCalled);
        assertEquals(RecipeDownloadState.SUCCEEDED, mResult.getStatus());
    }

    private void serveRecipeList(long lastUpdate) throws Exception {
        serveRecipeList(lastUpdate, "walk");
    }

    /** Serves the recipes of the ids in this order, all with the same music. */
    private void serveRecipeList(long lastUpdate, String... ids) throws Exception {
        JSONArray recipes = new JSONArray();
        for (String id : ids) {
            JSONObject music = new JSONObject().put("recipeId", id).put("title", "song")
                    .put("artist", "someone").put("lastupdate", lastUpdate).put("bpm", 120)
                    .put("startPosition", 0).put("beforeSyncPeriod", 0)
                    .put("url", mServer.url("/music/song.mp3")).put("showStart", 0)
                    .put("extraTime", 0).put("fadeoutLength", 0);
            // Every recipe points at the same walk.json file, whatever its id.
            recipes.put(new JSONObject().put("id", id).put("lastupdate", lastUpdate)
                    .put("url", mServer.url("/recipes/walk.json"))
                    .put("music", new JSONArray().put(music)));
        }
        // A later call serves a new list at API_PATH; the update-check test relies on it replacing
        // the earlier list.
        mServer.serve(LocalMcApiServer.API_PATH, recipes.toString());
    }

    private void done(String called, RecipeDownloadResult result) {
        mCalled = called;
        mResult = result;
    }

    /** Starts the service's work and runs the main thread until a callback comes. */
    private void run(Runnable start) throws Exception {
        // Cleared before the start, so the wait below ends only on a callback from this start, not
        // on one left from an earlier call.
        mCalled = null;
        start.run();
        PlaybackDevice.runUntil(() -> mCalled != null, 30000);
    }
}
