/*
 * Runs one background check against the API server: it fetches the recipe list, parses it and
 * works out which recipes and music tracks are out of date locally. The caller calls start with a
 * listener and a check type, and the type is handed back unchanged to the listener. doInBackground
 * returns a two-element array holding a RecipeDownloadResult and the parsed recipes, which
 * onPostExecute or onCancelled unpacks on the UI thread. The HTTP executor field is shared between
 * the worker thread and cancel(), so it is guarded by this object's lock.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.content.Context;
import android.os.AsyncTask;

import com.velnenor.moviecreator.rmm.util.McApiServerUrl;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the server for recipe and music updates.
 */
class UpdateTask extends AsyncTask<Void, Long, Object[]> {
    private static final String TAG = UpdateTask.class.getSimpleName();

    private Context mContext;
    /**
     * Volatile and locked because cancel() runs on the caller's thread while doInBackground
     * creates and clears it.
     */
    private volatile HttpExecutor mExecutor = null;
    private UpdateCheckType mType;
    private IUpdateTaskListener mListener;

    UpdateTask(Context context) {
        mContext = context;
    }

    enum UpdateCheckType {
        UPDATE_ONLY,
        DOWNLOAD
    }

    /**
     * AsyncTask allows execute() only once per instance, so each new check needs a new UpdateTask.
     */
    void start(IUpdateTaskListener listener, UpdateCheckType type) {
        LogUtil.logD(TAG, "start");
        mType = type;
        mListener = listener;
        execute();
    }

    /**
     * Stopping the executor first aborts a request that is blocking the worker. cancel(true) then
     * interrupts it and makes the task finish through onCancelled instead of onPostExecute.
     */
    void cancel() {
        LogUtil.logD(TAG, "cancel");
        synchronized (this) {
            if (mExecutor != null) {
                mExecutor.cancel();
            }
        }
        cancel(true);
    }

    @Override
    protected Object[] doInBackground(Void... params) {
        LogUtil.logD(TAG, "doInBackground - start");

        RecipeDownloadState state = RecipeDownloadState.IO_ERROR;

        List<String> requiredUpdateIds = new ArrayList<String>();
        List<String> requiredUpdateMusic = new ArrayList<String>();
        List<ResponseRecipe> recipes = null;

        String mcApiServerUrl = McApiServerUrl.getMCServerUrl(mContext);
        mExecutor = new HttpExecutor(mContext);
        // The request runs before the loop, so cancellation is only checked after it returns or is
        // aborted.
        HttpExecutor.HttpExecutorResult executorResult = mExecutor.executeHttpGet(mcApiServerUrl, this, true);

        // The loop runs once; each failed step breaks out to the shared cleanup below instead of
        // returning early.
        do {
            if (isCancelled()) {
                state = RecipeDownloadState.CANCELED;
                break;
            }

            state = executorResult.status;
            if (state != RecipeDownloadState.SUCCEEDED) {
                break;
            }

            recipes = RecipeJsonParser.parseResponseRecipe(executorResult.response.getEntity());
            // An empty recipe list counts as an I/O error, not as "nothing to update".
            if (recipes == null || recipes.size() <= 0) {
                state = RecipeDownloadState.IO_ERROR;
                break;
            }

            requiredUpdateIds.addAll(UpdateChecker.recipeUpdateCheck(mContext, recipes));

            requiredUpdateMusic.addAll(UpdateChecker.musicUpdateCheck(mContext, recipes));

        } while (false);

        // Shutting down and clearing under the lock keeps cancel() from reaching an executor that
        // has already been shut down.
        synchronized (this) {
            mExecutor.shutdownHttpClient();
            mExecutor = null;
        }

        RecipeDownloadResult result = new RecipeDownloadResult(state, requiredUpdateIds, requiredUpdateMusic);
        LogUtil.logD(TAG, "doInBackground - end");
        // recipes stays null when the request failed or was cancelled before parsing.
        return new Object[]{result, recipes};
    }

    @Override
    protected void onPostExecute(Object[] resultObj) {
        if (mListener != null) {
            mListener.onUpdateFinished((RecipeDownloadResult) resultObj[0], (List<ResponseRecipe>) resultObj[1],
                    mType);
        }
    }

    @Override
    protected void onCancelled(Object[] resultObj) {
        super.onCancelled(resultObj);
        if (mListener != null) {
            RecipeDownloadResult result = null;
            List<ResponseRecipe> recipes = null;

            // resultObj can be null, so an empty result with CANCELED status is built. Either way
            // the listener still gets exactly one onUpdateFinished call.
            if (resultObj == null) {
                result = new RecipeDownloadResult(RecipeDownloadState.CANCELED, new ArrayList<String>(),
                        new ArrayList<String>());
            } else {
                result = (RecipeDownloadResult) resultObj[0];
                result.setStatus(RecipeDownloadState.CANCELED);
                recipes = (List<ResponseRecipe>) resultObj[1];
            }

            mListener.onUpdateFinished(result, recipes, mType);
        }
    }

    /**
     * IUpdateTaskListener.
     *
     * @see UpdateTask
     */
    interface IUpdateTaskListener {
        void onUpdateFinished(RecipeDownloadResult result, List<ResponseRecipe> recipes, UpdateCheckType type);
    }
}
