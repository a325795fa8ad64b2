/*
 * Downloads the recipe JSON files whose ids are still pending in an update result, saving each
 * under files/recipes/ and recording it in the recipe and cluster-candidate databases. start
 * selects the matching response recipes. For each recipe it validates the URL and the id-based
 * path, fetches it through HttpExecutor, checks free space, streams it via
 * DownloadBase.contentDownload, parses and stores it, and removes the id from the pending list.
 * mExecutor holds the in-flight executor so cancel() can stop it.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.content.Context;

import com.velnenor.moviecreator.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DownloadRecipe extends DownloadBase {
    private static final String TAG = DownloadRecipe.class.getSimpleName();

    DownloadRecipe(Context context) {
        super(context);
    }

    /**
     * Reads mExecutor once into a local so the check and the call use the same object even if
     * start's finally block clears the field; with no request in flight nothing happens.
     */
    void cancel() {

        LogUtil.logD(TAG, "cancel");
        HttpExecutor executor = mExecutor;
        if (executor != null) {
            executor.cancel();
        }
    }

    /**
     * Returns the bytes counted so far across recipes, starting from this instance's own count
     * with no outside offset; the outcome goes into result.
     */
    long start(final IDownloadTaskListener listener,
            RecipeDownloadResult result, final List<ResponseRecipe> responseRecipe,
            final long totalContentLength,
            final RecipeMusicDownloader downloader) {

        LogUtil.logD(TAG, "start");

        if (downloader.isCancelled()) {
            result.setStatus(RecipeDownloadState.CANCELED);
            return mDownloadedLength;
        }

        RecipeDownloadState ret = RecipeDownloadState.IO_ERROR;
        // Make the Recipe List to download.
        List<ResponseRecipe> targetRecipes = getTargetRecipes(result, responseRecipe);
        for (ResponseRecipe targetRecipe : targetRecipes) {

            if (downloader.isCancelled()) {
                result.setStatus(RecipeDownloadState.CANCELED);
                return mDownloadedLength;
            }

            if (targetRecipe.url == null || targetRecipe.url.isEmpty()) {
                LogUtil.logW(TAG, "targetRecipe url is empty. targetRecipe : " + targetRecipe.id);
                continue;
            }

            // Canonical paths reject an id that would put the file outside files/recipes/, such as
            // ../x, which resolves to files/x.json; that recipe is skipped.
            if (!isInsideDirectory(new File(mContext.getFilesDir() + "/recipes/"
                    + targetRecipe.id + ".json"), new File(mContext.getFilesDir() + "/recipes/"))) {
                LogUtil.logW(TAG, "targetRecipe id is invalid. targetRecipe : " + targetRecipe.id);
                continue;
            }

            HttpExecutor.HttpExecutorResult executorResult = null;
            mExecutor = new HttpExecutor(mContext);
            try {
                executorResult =
                        mExecutor.executeHttpGet(targetRecipe.url, downloader, false);

                ret = executorResult.status;

                // On cancellation the finally block still shuts the client, and the next
                // iteration's check records CANCELED and returns.
                if (downloader.isCancelled()) {
                    continue;
                }
                if (ret != RecipeDownloadState.SUCCEEDED) {
                    break;
                }

                // RecipeProperty Download
                String filePath = mContext.getFilesDir() + "/recipes/" + targetRecipe.id + ".json";

                // check Storage
                boolean fullStorage =
                        availableStorage(filePath,
                                executorResult.response.getEntity().getContentLength());

                // availableStorage returns true when there is room for the content length, so
                // false ends the loop with STORAGE_FULL.
                if (!fullStorage) {
                    ret = RecipeDownloadState.STORAGE_FULL;
                    break;
                }

                // RecipeProperty Download.
                ret =
                        contentDownload(filePath,
                                executorResult,
                                totalContentLength,
                                downloader,
                                listener);

                // contentDownload deletes the file on any other state, and the loop stops with
                // that state.
                if (ret == RecipeDownloadState.SUCCEEDED) {
                    // Write a RecipeProperty to DataBase.
                    ret = writeToRecipeDatabase(filePath, targetRecipe.id, targetRecipe.lastupdate);
                    if (ret != RecipeDownloadState.SUCCEEDED) {
                        break;
                    }

                    // Remove the downloaded id from the pending updates.
                    int index = result.requiredUpdateIds.indexOf(targetRecipe.id);
                    // The id is removed only after the database write succeeds, so a recipe that
                    // fails parsing or storing stays pending.
                    result.requiredUpdateIds.remove(index);
                } else {
                    break;
                }
            } finally {
                // Runs on break, continue and normal end alike, so each recipe's client is shut
                // down before the next executor is made.
                mExecutor.shutdownHttpClient();
                mExecutor = null;
            }
        }

        result.setStatus(ret);
        LogUtil.logD(TAG, "doInBackground - end");

        return mDownloadedLength;
    }

    /**
     * The trailing separator stops a sibling folder whose name starts with recipes from passing
     * the prefix test; canonicalisation errors count as outside.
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
     * Get target recipe list.
     * @param updateCheckResult The result of update checking.
     * @param responseRecipe The recipe list of which are getting by update checking.
     * @return The target recipe list.
     */
    private List<ResponseRecipe> getTargetRecipes(final RecipeDownloadResult updateCheckResult,
            final List<ResponseRecipe> responseRecipe) {
        // Keeps response order and drops recipes whose id is no longer pending; an empty pending
        // list returns an empty list without scanning.
        List<ResponseRecipe> targetRecipes = new ArrayList<ResponseRecipe>();
        List<String> remainingUpdateIds = updateCheckResult.requiredUpdateIds;
        if (remainingUpdateIds.size() > 0) {
            for (ResponseRecipe targetRecipe : responseRecipe) {
                if (remainingUpdateIds.contains(targetRecipe.id)) {
                    targetRecipes.add(targetRecipe);
                }
            }
        }
        return targetRecipes;
    }

    /**
     * Write the recipe property to DataBase.
     * @param filePath The file path for the recipe properties.
     * @param id The recipe id.
     * @param lastupdate The last update of recipe.
     * @return When succeeded return RecipeDownloadState.SUCCEEDED.
     *         When failed return RecipeDownloadState.IO_ERROR.
     */
    private RecipeDownloadState writeToRecipeDatabase(final String filePath,
            final String id, final long lastupdate) {

        RecipeDownloadState ret = RecipeDownloadState.IO_ERROR;

        // When parsing yields null, IO_ERROR is returned and neither database is touched.
        SlotInfo slotInfo = RecipeJsonParser.parseRecipeInfo(mContext, filePath);
        if (slotInfo != null) {
            // RecipeProperty
            RecipeDBUtil.writeToRecipeDatabase(mContext
                    , -1
                    , id
                    , filePath
                    , lastupdate);

            // Cluster Candidates
            RecipeDBUtil.deleteFromClusterCandidateDatabaseById(mContext, id);

            // The candidates for this id were deleted just above, so the stored candidates are
            // replaced by this file's list rather than added to old ones.
            List<String> list = slotInfo.getClusterCandidates();
            for (String clusterCandidate : list) {
                RecipeDBUtil.writeToClusterCandidateDatabase(mContext
                        , -1
                        , id
                        , clusterCandidate);
            }
            // SUCCEEDED depends only on the parse; the database calls return nothing that is
            // checked here.
            ret = RecipeDownloadState.SUCCEEDED;
        }
        return ret;
    }
}
