/*
 * Fetches the theme list from the server URL given by McApiServerUrl, parses it into ResponseTheme
 * objects and keeps only those UpdateChecker reports as needing an update. It then hands the
 * status, that list and the caller's UpdateCheckType to the listener. No URL gives URL_ERROR,
 * cancellation gives CANCELED and a failed request gives its own status. An empty or unreadable
 * response gives IO_ERROR, and success gives SUCCEEDED with a list that may be empty. mExecutor is
 * held only during the request so cancel() can abort it.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.Context;
import android.os.AsyncTask;

import com.velnenor.moviecreator.rmm.util.McApiServerUrl;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class UpdateCheckTask extends AsyncTask<Void, Void, Object[]> {

    enum UpdateCheckType {
        UPDATE_ONLY,
        DOWNLOAD
    }

    interface IUpdateTaskListener {
        void onUpdateFinished(ThemeDownloadResultStatus result,
                List<ResponseTheme> responseThemeList, UpdateCheckType type);
    }

    private static final String TAG = UpdateCheckTask.class.getSimpleName();

    private Context mContext;
    private HttpExecutor mExecutor;
    private UpdateCheckType mType;
    private IUpdateTaskListener mListener;

    UpdateCheckTask(Context context) {
        mContext = context;
    }

    void start(IUpdateTaskListener listener, UpdateCheckType type) {
        LogUtil.logD(TAG, "start");
        mType = type;
        mListener = listener;
        // Uses the default execute(), so this task runs serially with other AsyncTasks started the
        // same way. Listener and type are stored first because the callbacks read them.
        execute();
    }

    void cancel() {
        LogUtil.logD(TAG, "cancel");
        HttpExecutor executor = mExecutor;
        if (executor != null) {
            executor.cancel();
        }
        cancel(true);
    }

    @Override
    protected Object[] doInBackground(Void... arg0) {
        LogUtil.logD(TAG, "doInBackground - start");
        ThemeDownloadResultStatus status = ThemeDownloadResultStatus.IO_ERROR;
        List<ResponseTheme> updateThemeList = new ArrayList<>();
        String mcApiServerUrl = McApiServerUrl.getMCServerUrl(mContext);

        if (mcApiServerUrl != null && !mcApiServerUrl.isEmpty()) {
            mExecutor = new HttpExecutor(mContext);
            HttpExecutor.HttpExecutorResult result =
                    mExecutor.executeHttpGet(mcApiServerUrl, this, true);

            // A cancel during the request replaces its status with CANCELED, though onCancelled
            // then reports instead of onPostExecute.
            if (!isCancelled()) {
                status = result.status;
                if (status == ThemeDownloadResultStatus.SUCCEEDED) {
                    List<ResponseTheme> responseThemeList =
                            getResponseThemeList(mExecutor.getResponse(result.connection));
                    if (responseThemeList.size() > 0) {
                        List<ResponseTheme>  updateThemes = UpdateChecker.updateCheckOfResponseThemes(
                                mContext, this, responseThemeList);
                        if (updateThemes.size() > 0) {
                            updateThemeList.addAll(updateThemes);
                        }
                    } else {
                        //response content is not Available
                        status = ThemeDownloadResultStatus.IO_ERROR;
                    }
                }
            } else {
                status = ThemeDownloadResultStatus.CANCELED;
            }
            // Runs on every path once the executor exists, including after a cancel.
            mExecutor.disconnect();
            mExecutor = null;
        } else {
            status = ThemeDownloadResultStatus.URL_ERROR;
        }
        LogUtil.logD(TAG, "doInBackground - end");

        return new Object[] {status, updateThemeList};
    }

    @Override
    protected void onPostExecute(Object[] resultObj) {
        if (mListener != null) {
            mListener.onUpdateFinished(
                    (ThemeDownloadResultStatus) resultObj[0],
                    (List<ResponseTheme>) resultObj[1], mType);
        }
    }

    @Override
    protected void onCancelled(Object[] resultObj) {
        super.onCancelled(resultObj);

        if (mListener != null) {
            ThemeDownloadResultStatus state = ThemeDownloadResultStatus.CANCELED;
            List<ResponseTheme> responseThemeList = new ArrayList<>();
            // resultObj can be null when the task ends without a result; otherwise any themes
            // already found are passed on with CANCELED.
            if (resultObj != null) {
                responseThemeList.addAll((List<ResponseTheme>) resultObj[1]);
            }
            mListener.onUpdateFinished(state, responseThemeList, mType);
        }
    }

    /**
     * Expects a top-level JSON array. Null, empty or malformed text gives an empty list, which
     * doInBackground turns into IO_ERROR.
     */
    private List<ResponseTheme> getResponseThemeList(String jsonString) {
        List<ResponseTheme> responseThemeList = new ArrayList<>();
        if (jsonString != null && !jsonString.isEmpty()) {
            try {
                LogUtil.logD(TAG, "jsonString : " + jsonString);
                JSONArray jsonArray = new JSONArray(jsonString);
                List<ResponseTheme>  responseThemes = ResponseTheme.fromJson(jsonArray);
                responseThemeList.addAll(responseThemes);
            } catch (JSONException e) {
                LogUtil.logW(TAG, "JSONException : " + e);
            }
        }
        return responseThemeList;
    }
}
