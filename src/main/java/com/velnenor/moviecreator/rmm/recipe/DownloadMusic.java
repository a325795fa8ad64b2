/*
 * Downloads the music tracks still pending in a recipe update result, saving each as an .mp3 under
 * the app's files folder with a JSON properties file and a music database row. start builds the
 * target list from the response recipes. For each track it validates the URL and the title-based
 * paths, checks free space, streams the body through DownloadBase.contentDownload, writes the
 * properties and removes the title from the pending list. mExecutor holds the executor for one
 * request at a time so cancel() can stop it, and the loop also polls the downloader's cancel flag
 * between steps.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.content.Context;

import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadMusic extends DownloadBase {
    private static final String TAG = DownloadMusic.class.getSimpleName();

    DownloadMusic(Context context) {
        super(context);
    }

    /**
     * Copying the field into a local means the null check and the call see the same executor even
     * if start's finally block clears the field in between; with no request in flight nothing
     * happens.
     */
    void cancel() {
        LogUtil.logD(TAG, "cancel");
        HttpExecutor executor = mExecutor;
        if (executor != null) {
            executor.cancel();
        }
    }

    /**
     * Returns the running byte count, not a status; the outcome goes into result, and the early
     * returns on cancellation leave its status unchanged.
     */
    long start(final IDownloadTaskListener listener,
            RecipeDownloadResult result, final List<ResponseRecipe> responseRecipe,
            final long downloadedLength,
            final long totalContentLength,
            final RecipeMusicDownloader downloader) {

        LogUtil.logD(TAG, "start");

        // Adds the bytes already counted by the caller, so progress carries on from that offset.
        // For example, downloadedLength 3000 and one 2000-byte track give progress reports up to
        // 5000 and a return of 5000.
        mDownloadedLength += downloadedLength;

        if (downloader.isCancelled()) {
            return mDownloadedLength;
        }

        RecipeDownloadState ret = RecipeDownloadState.IO_ERROR;
        // Make the Music List to download.
        List<RecipeMusic> targetMusics = getTargetMusics(result, responseRecipe);
        // The target list is fixed before the loop, so removing a title from
        // requiredUpdateMusicTitle below does not drop later entries with that title.
        for (RecipeMusic targetMusic : targetMusics) {

            if (downloader.isCancelled()) {
                return mDownloadedLength;
            }

            if (targetMusic.recipeMusicProperty.url == null
                    || targetMusic.recipeMusicProperty.url.isEmpty()) {
                LogUtil.logW(TAG, "targetMusic url is empty. targetMusic : " + targetMusic.title);
                continue;
            }

            // Canonical-path checks reject titles that would leave the music folders; a title such
            // as ../x resolves to files/x.mp3, outside files/music/, so that track is skipped.
            File musicDir = new File(mContext.getFilesDir() + "/music/");
            File propertiesDir = new File(mContext.getFilesDir() + "/music/properties/");
            if (!isInsideDirectory(new File(mContext.getFilesDir() + "/music/"
                    + targetMusic.title + ".mp3"), musicDir)
                    || !isInsideDirectory(new File(mContext.getFilesDir()
                    + "/music/properties/" + targetMusic.title + ".json"), propertiesDir)) {
                LogUtil.logW(TAG, "targetMusic title is invalid. targetMusic : "
                        + targetMusic.title);
                continue;
            }

            mExecutor = new HttpExecutor(mContext);
            HttpExecutor.HttpExecutorResult executorResult = null;
            try {

                executorResult =
                        mExecutor.executeHttpGet(targetMusic.recipeMusicProperty.url, downloader,
                                false);

                ret = executorResult.status;

                if (!downloader.isCancelled()) {
                    if (ret == RecipeDownloadState.SUCCEEDED) {
                        // Music Download
                        String filePath = mContext.getFilesDir() + "/music/" + targetMusic.title
                                + ".mp3";

                        // check Storage
                        boolean fullStorage =
                                availableStorage(filePath,
                                        executorResult.response.getEntity().getContentLength());

                        // availableStorage returns true when free space in the parent folder is at
                        // least the entity's content length, so false here stops the whole loop
                        // with STORAGE_FULL.
                        if (!fullStorage) {
                            ret = RecipeDownloadState.STORAGE_FULL;
                            break;
                        }

                        // Music Download.
                        ret =
                                contentDownload(filePath,
                                        executorResult,
                                        totalContentLength,
                                        downloader,
                                        listener);
                        // contentDownload has already deleted the partial .mp3 on any non-success
                        // state, so the loop just stops with that state.
                        if (ret != RecipeDownloadState.SUCCEEDED) {
                            break;
                        }

                        // MusicProperty
                        String bgmPropertyPath = mContext.getFilesDir()
                                + "/music/properties/" + targetMusic.title + ".json";
                        ret = saveMusicProperties(mContext
                                , targetMusic
                                , filePath
                                , bgmPropertyPath);

                        // The database row is written and the title cleared only when both the
                        // audio and its properties file are in place.
                        if (ret == RecipeDownloadState.SUCCEEDED) {
                            // MusicInfo
                            RecipeDBUtil.writeToRecipeMusicDatabase(mContext
                                    , -1
                                    , targetMusic.recipeId
                                    , targetMusic.title
                                    , targetMusic.artist
                                    , filePath
                                    , bgmPropertyPath
                                    , targetMusic.lastUpdate);
                            // List.remove(int) removes by index. The title stops being pending
                            // once the file, the properties and the DB row are in place. A title
                            // shared by several recipes may have been removed for an earlier one.
                            int index = result.requiredUpdateMusicTitle.indexOf(targetMusic.title);
                            if (index >= 0) {
                                result.requiredUpdateMusicTitle.remove(index);
                            }
                        } else {
                            // A failed properties write removes both files so no track is left
                            // without its properties; the title stays pending.
                            FileUtil.deleteFile(filePath);
                            FileUtil.deleteFile(bgmPropertyPath);
                            break;
                        }

                    }
                }
            } finally {

                // Runs on every exit from an iteration, including break, so each track's HTTP
                // client is shut down and cancel() finds no executor between tracks.
                mExecutor.shutdownHttpClient();
                mExecutor = null;
            }
        }

        // Records the state reached last, which after a break is the state that stopped the loop.
        result.setStatus(ret);
        LogUtil.logD(TAG, "doInBackground - end");

        return mDownloadedLength;
    }

    /**
     * Appending the separator keeps a sibling such as files/musicX from matching files/music as a
     * prefix; an IOException from canonicalisation counts as outside.
     */
    private static boolean isInsideDirectory(File file, File dir) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Get target music list.
     * @param updateCheckResult The result of update checking.
     * @param responseRecipe The recipe list of which are gotten by update checking.
     * @return The target music list.
     */
    private List<RecipeMusic> getTargetMusics(final RecipeDownloadResult updateCheckResult,
            final List<ResponseRecipe> responseRecipe) {

        // Walks every recipe's music list in order, so a title shared by several recipes is added
        // once per recipe; an empty pending list gives an empty result.
        List<RecipeMusic> targetMusicList = new ArrayList<RecipeMusic>();
        List<String> remainingUpdateMusics = updateCheckResult.requiredUpdateMusicTitle;
        if (remainingUpdateMusics.size() > 0) {
            for (ResponseRecipe targetRecipe : responseRecipe) {
                for (RecipeMusic targetMusic : targetRecipe.recipeMusic) {
                    if (remainingUpdateMusics.contains(targetMusic.title)) {
                        targetMusicList.add(targetMusic);
                    }
                }
            }
        }
        return targetMusicList;
    }

    /**
     * Save the music property to the file.
     * @param context Context.
     * @param targetMusic RecipeMusic.
     * @param musicPath String.
     * @param bgmPropertyPath String.
     * @return RecipeDownloadState.
     */
    private RecipeDownloadState saveMusicProperties(Context context
            , RecipeMusic targetMusic
            , String musicPath
            , String bgmPropertyPath) {

        RecipeDownloadState ret = RecipeDownloadState.IO_ERROR;

        // File creation
        File file = new File(bgmPropertyPath);
        FileUtil.makeDirs(file.getParent());

        // Copies the track's timing and credit settings and puts the local .mp3 path in the fourth
        // argument.
        RecipeMusicProperty bgmInfo =
                new RecipeMusicProperty(targetMusic.recipeMusicProperty.bpm
                        , targetMusic.recipeMusicProperty.startPosition
                        , targetMusic.recipeMusicProperty.beforeSyncPeriod
                        , musicPath
                        , targetMusic.recipeMusicProperty.creditShowStart
                        , targetMusic.recipeMusicProperty.creditText
                        , targetMusic.recipeMusicProperty.extraTime
                        , targetMusic.recipeMusicProperty.fadeoutLength);

        FileOutputStream out = null;
        try {
            JSONObject json = bgmInfo.toJson();
            String jsonStr = json.toString();
            out = new FileOutputStream(bgmPropertyPath);
            out.write(jsonStr.getBytes("UTF-8"));

            // Reached only after the whole UTF-8 JSON is written; a JSONException or IOException
            // leaves IO_ERROR, while a failure in close is only logged and keeps SUCCEEDED.
            ret = RecipeDownloadState.SUCCEEDED;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return ret;
    }
}
