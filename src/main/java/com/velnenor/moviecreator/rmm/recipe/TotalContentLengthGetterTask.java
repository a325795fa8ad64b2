/*
 * Adds up the content lengths of HTTP GET responses for a list of theme URLs in the background and
 * reports the sum and a final state to a listener. getTotalContentLength stores the listener and
 * starts the task; doInBackground requests each URL in turn and stops at the first result that is
 * not SUCCEEDED. The HTTP executor is shared with cancel under the task's lock, so cancel can stop
 * a request that is in flight.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.content.Context;
import android.os.AsyncTask;

import com.velnenor.moviecreator.util.LogUtil;

import java.util.List;

/**
 * AsyncTask class of Total length getter.
 */
class TotalContentLengthGetterTask extends AsyncTask<String, Void, Void> {

    interface ITotalContentLengthListener {
        void notifyTotalContentLength(RecipeDownloadState state, long totalContentLength);
    }

    private static final String TAG = TotalContentLengthGetterTask.class.getSimpleName();

    private Context mContext;
    private ITotalContentLengthListener mListener;
    /**
     * Sum over the URLs handled so far; it stays 0 for an empty list.
     */
    private long mTotalContentLength = 0;
    private HttpExecutor mExecutor = null;
    /**
     * Status of the last request; it stays null when no URL is requested, and onPostExecute passes
     * that null on.
     */
    private RecipeDownloadState mState;

    TotalContentLengthGetterTask(Context context) {
        this.mContext = context;
    }

    void getTotalContentLength(List<String> newThemeUrl,
            ITotalContentLengthListener listener) {
        LogUtil.logD(TAG, "getTotalContentLength");
        this.mListener = listener;
        // execute uses AsyncTask's default executor, unlike the thread pool used by
        // RecipeMusicDownloader.
        execute(newThemeUrl.toArray(new String[newThemeUrl.size()]));
    }

    void cancel() {
        LogUtil.logD(TAG, "cancel");
        // The lock keeps doInBackground from clearing mExecutor between the null check and the
        // cancel call.
        synchronized (this) {
            if (mExecutor != null) {
                mExecutor.cancel();
            }
        }
        cancel(true);
    }

    @Override
    protected Void doInBackground(String... paramArgs) {
        LogUtil.logD(TAG, "doInBackground - start");

        synchronized (this) {
            mExecutor = new HttpExecutor(mContext);
        }

        for (String newThemeUrl: paramArgs) {
            if (isCancelled()) {
                break;
            }
            HttpExecutor.HttpExecutorResult result = mExecutor.executeHttpGet(newThemeUrl, this, false);
            mState = result.status;
            // With three URLs where the second fails, the sum holds only the first length and the
            // failing state is reported.
            if (mState != RecipeDownloadState.SUCCEEDED) {
                break;
            }

            // An entity of unknown length reports a negative value, which counts as 0.
            mTotalContentLength += Math.max(0, result.response.getEntity().getContentLength());
        }
        // Also reached after a break, so the client is shut down whether the loop ends normally,
        // on failure or on cancellation.
        synchronized (this) {
            mExecutor.shutdownHttpClient();
            mExecutor = null;
        }

        LogUtil.logD(TAG, "doInBackground - end");
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mListener != null) {
            mListener.notifyTotalContentLength(mState, mTotalContentLength);
        }
    }

    @Override
    protected void onCancelled(Void result) {
        // A cancelled task reports CANCELED with 0 and discards any partial sum.
        super.onCancelled(result);
        if (mListener != null) {
            mListener.notifyTotalContentLength(RecipeDownloadState.CANCELED, 0);
        }
    }
}
