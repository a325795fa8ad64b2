/*
 * Runs recipe downloads and then music audio downloads in one background task, and relays byte
 * progress and a final result to a single listener on the main thread. start stores the listener
 * and runs the task on the thread pool executor with the check result, the new themes and the
 * expected total length. doInBackground drives DownloadRecipe and then DownloadMusic, and their
 * inner listeners forward progress through publishProgress. The active download object is kept in
 * a volatile field so cancel, called from another thread, can stop it before cancelling the task
 * itself.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.content.Context;
import android.os.AsyncTask;

import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for recipe and music download processing.
 */
class RecipeMusicDownloader extends AsyncTask<Object, Long, Object[]> {

    private static final String TAG = RecipeMusicDownloader.class.getSimpleName();
    private Context mContext;
    /**
     * Set only in start; while it is null, progress and finish callbacks are dropped.
     */
    private IDownloadTaskListener mListener;
    /**
     * Non-null only while the recipe step runs, so cancel reaches only a download that is in
     * progress.
     */
    private volatile DownloadRecipe mDownloadRecipe;
    private volatile DownloadMusic mDownloadMusic;

    /**
     * Constructor.
     *
     * @param context
     *            the context
     */
    RecipeMusicDownloader(Context context) {
        this.mContext = context;
    }

    /**
     * Call this once per instance, because AsyncTask throws IllegalStateException when a task is
     * executed a second time.
     */
    void start(RecipeDownloadResult recipeMusicUpdateCheckResult,
            List<ResponseRecipe> newThemes, IDownloadTaskListener listener, long totalContentLength) {
        LogUtil.logD(TAG, "start");
        this.mListener = listener;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                recipeMusicUpdateCheckResult, newThemes, totalContentLength);
    }

    @Override
    protected Object[] doInBackground(Object... paramArgs) {
        LogUtil.logD(TAG, "doInBackground - start");
        RecipeDownloadResult recipeMusicUpdateCheckResult = (RecipeDownloadResult) paramArgs[0];
        List<ResponseRecipe> newThemes = (List<ResponseRecipe>) paramArgs[1];
        // Unboxed from the Long that start passed as the third argument.
        long totalContentLength = (Long) paramArgs[2];

        // Byte count reported at the end; it stays 0 when both steps are skipped.
        long result = 0;

        // check recipe update.
        if (!isCancelled() && recipeMusicUpdateCheckResult.requiredUpdateIds.size() > 0) {
            DownloadRecipeTaskListener dlRecipeListener = new DownloadRecipeTaskListener();

            mDownloadRecipe = new DownloadRecipe(mContext);
            // The returned count becomes the starting value that is passed into the music step.
            result = mDownloadRecipe.start(dlRecipeListener, recipeMusicUpdateCheckResult,
                    newThemes, totalContentLength, this);
            mDownloadRecipe = null;
        }

        // check music audio asset update.
        if (!isCancelled() && recipeMusicUpdateCheckResult.getStatus() == RecipeDownloadState.SUCCEEDED
                && recipeMusicUpdateCheckResult.requiredUpdateMusicTitle.size() > 0) {
            // Reached only when the task is not cancelled, the status is still SUCCEEDED and at
            // least one music title needs updating.
            DownloadMusicTaskListener dlMusicListener = new DownloadMusicTaskListener();

            mDownloadMusic = new DownloadMusic(mContext);
            // result goes in and is replaced by the return value, which carries the recipe step's
            // count through the music step.
            result = mDownloadMusic.start(dlMusicListener, recipeMusicUpdateCheckResult,
                    newThemes, result, totalContentLength, this);
            mDownloadMusic = null;
        }

        // Slot 0 holds the check result and slot 1 holds the count as a Long; onPostExecute and
        // onCancelled cast the slots back in this order.
        Object [] ret = new Object[2];
        ret[0] = recipeMusicUpdateCheckResult;
        ret[1] = result;

        LogUtil.logD(TAG, "doInBackground - end");

        return ret;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (mListener != null) {
            // values[0] is current and values[1] is total, matching the publishProgress(current,
            // total) calls in the inner listeners.
            mListener.onDownloadProgress(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Object[] result) {
        if (mListener != null) {
            RecipeDownloadResult downloadResult = (RecipeDownloadResult) result[0];
            long downloadLength = (Long) result[1];
            mListener.onDownloadFinished(downloadResult, downloadLength);
        }
    }

    @Override
    protected void onCancelled(Object[] result) {
        if (mListener != null) {
            RecipeDownloadResult downloadResult;
            long downloadLength = 0;
            // Null when doInBackground never returned a value, so an empty CANCELED result with a
            // length of 0 is reported.
            if (result == null) {
                // No result is available.
                downloadResult = new RecipeDownloadResult(
                        RecipeDownloadState.CANCELED,
                        new ArrayList<>(),
                        new ArrayList<>());
            } else {
                RecipeDownloadResult recipeMusicUpdateCheckResult = (RecipeDownloadResult) result[0];
                downloadLength = (Long) result[1];
                // Even a download that finished is reported as CANCELED when the task was
                // cancelled, together with the bytes counted so far.
                recipeMusicUpdateCheckResult.setStatus(RecipeDownloadState.CANCELED);
                downloadResult = recipeMusicUpdateCheckResult;
            }
            mListener.onDownloadFinished(downloadResult, downloadLength);
        }
    }

    /**
     * Stops the active step first so a blocking download can return, then cancels the task with
     * interruption, which leads to onCancelled.
     */
    void cancel() {
        LogUtil.logD(TAG, "cancel");
        // Reads the volatile field once, since doInBackground may set it to null between the check
        // and the call.
        DownloadRecipe downloadRecipe = mDownloadRecipe;
        if (downloadRecipe != null) {
            downloadRecipe.cancel();
        }
        DownloadMusic downloadMusic = mDownloadMusic;
        if (downloadMusic != null) {
            downloadMusic.cancel();
        }
        cancel(true);
    }

    /**
     * Listener for music download progress.
     */
    class DownloadMusicTaskListener implements IDownloadTaskListener {

        /**
         * Left empty because the outer task reports completion itself in onPostExecute.
         */
        @Override
        public void onDownloadFinished(RecipeDownloadResult downloadResult,
                long downloadedContentLength) {
            // Finish process is not required.
        }

        @Override
        public void onDownloadProgress(long current, long total) {
            // Called on the background thread; publishProgress hands the pair to onProgressUpdate
            // on the main thread.
            publishProgress(current, total);
        }
    }

    /**
     * Listener for recipe download progress.
     */
    class DownloadRecipeTaskListener implements IDownloadTaskListener {

        @Override
        public void onDownloadFinished(RecipeDownloadResult downloadResult,
                long downloadedContentLength) {
            // Finish process is not required.
        }

        @Override
        public void onDownloadProgress(long current, long total) {
            // Same path as the music listener, so the outer listener sees one progress stream
            // across both steps.
            publishProgress(current, total);
        }
    }
}
