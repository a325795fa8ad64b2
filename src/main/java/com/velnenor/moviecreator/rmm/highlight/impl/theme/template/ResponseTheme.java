/*
 * Immutable theme entry built from JSON, holding a name, a last-update string and a URL behind
 * package-private getters.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseTheme {

    private final String mThemeName;
    private final String mLastUpdate;
    private final String mUrl;

    private static final String JSON_KEY_THEME_NAME = "theme_name";
    private static final String JSON_KEY_LASTUPDATE = "lastupdate";
    private static final String JSON_KEY_URL        = "url";

    ResponseTheme(String themeName, String lastUpdate, String url) {
        mThemeName = themeName;
        mLastUpdate = lastUpdate;
        mUrl = url;
    }

    /**
     * Keeps the array order, and an empty array gives an empty list. Every element must be an
     * object with theme_name, lastupdate and url, or getJSONObject or getString throws
     * JSONException and no list is returned at all.
     */
    static List<ResponseTheme> fromJson(JSONArray jsonArray) throws JSONException {
        List<ResponseTheme> responseThemes = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject obj = jsonArray.getJSONObject(i);
            String themeName = obj.getString(JSON_KEY_THEME_NAME);
            String lastUpdate = obj.getString(JSON_KEY_LASTUPDATE);
            String url = obj.getString(JSON_KEY_URL);

            ResponseTheme responseTheme = new ResponseTheme(themeName, lastUpdate, url);
            responseThemes.add(responseTheme);
        }

        return responseThemes;
    }

    String getThemeName() {
        return mThemeName;
    }

    String getLastUpdate() {
        return mLastUpdate;
    }

    String getUrl() {
        return mUrl;
    }

}
