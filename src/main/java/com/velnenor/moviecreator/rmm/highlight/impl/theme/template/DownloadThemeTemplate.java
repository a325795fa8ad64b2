/*
 * Fetches each theme JSON URL through one shared HttpExecutor and parses each response as a JSON
 * array of ThemeTemplate. The parsed templates are gathered across all URLs. The first failure
 * stops the loop. The result holds the last status and a read-only copy of whatever was collected
 * up to that point.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.Context;
import android.os.AsyncTask;

import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class DownloadThemeTemplate extends DownloadBase {

    private static final String TAG = DownloadThemeTemplate.class.getSimpleName();

    DownloadThemeTemplate(final Context context) {
        super(context);
    }

    // Cancel download task
    void cancel() {
       cancel(TAG);
    }

    /**
     * Copies the list into an unmodifiable one, and a null list becomes empty.
     */
    static class DownloadThemeTemplateResult {
        final ThemeDownloadResultStatus status;
        final List<ThemeTemplate> themeTemplateList;

        DownloadThemeTemplateResult(ThemeDownloadResultStatus status, List<ThemeTemplate> themeTemplateList) {
            this.status = status;
            List<ThemeTemplate> temp = new ArrayList<>();
            if (themeTemplateList != null) {
                temp.addAll(themeTemplateList);
            }
            this.themeTemplateList = Collections.unmodifiableList(temp);
        }
    }

    // Start download task
    DownloadThemeTemplateResult start(List<ResponseTheme> themeList, AsyncTask<?, ?, ?> task) {
        LogUtil.logD(TAG, "start");
        List<ThemeTemplate> themeTemplateList = new ArrayList<>();
        // An empty theme list returns IO_ERROR with no templates.
        ThemeDownloadResultStatus result = ThemeDownloadResultStatus.IO_ERROR;
        mExecutor = new HttpExecutor(mContext);
        try {
            for (ResponseTheme response: themeList) {
                HttpExecutor.HttpExecutorResult res = mExecutor.executeHttpGet(response.getUrl(), task, false);
                // The continue skips the break below, so each remaining URL is still requested and
                // the status stays CANCELED.
                if (task.isCancelled()) {
                    result = ThemeDownloadResultStatus.CANCELED;
                    continue;
                }
                result = res.status;
                if (result == ThemeDownloadResultStatus.SUCCEEDED) {
                    String json = mExecutor.getResponse(res.connection);
                    List<ThemeTemplate> themes = getThemeTemplateList(json, task);
                    // A response that parses to null or to no templates counts as IO_ERROR.
                    if (themes != null && themes.size() > 0) {
                        themeTemplateList.addAll(themes);
                    } else {
                        result = ThemeDownloadResultStatus.IO_ERROR;
                    }
                }
                if (result != ThemeDownloadResultStatus.SUCCEEDED) {
                    break;
                }
            }
        } finally {
            // The connection is closed and the field cleared even if a request or parse throws.
            mExecutor.disconnect();
            mExecutor = null;
        }

        return new DownloadThemeTemplateResult(result, themeTemplateList);
    }

    /**
     * Returns null for a null or empty string or for JSON that does not parse, and the caller maps
     * that to IO_ERROR.
     */
    private List<ThemeTemplate> getThemeTemplateList(String jsonString, AsyncTask<?, ?, ?> task) {
        List<ThemeTemplate> themeTemplateList = null;
        if (jsonString != null && !jsonString.isEmpty()) {
            JSONArray jsonArray;
            try {
                LogUtil.logD(TAG, "jsonString : " + jsonString);
                jsonArray = new JSONArray(jsonString);
                themeTemplateList = ThemeTemplate.fromJson(jsonArray);
            } catch (JSONException e) {
                LogUtil.logW(TAG, "JSONException : " + e);
            }
        }
        return themeTemplateList;
    }
}
