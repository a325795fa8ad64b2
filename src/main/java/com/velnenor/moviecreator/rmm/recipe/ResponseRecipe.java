/*
 * Parses a JSON array of recipe themes into a list, each with an id, last update, url and its
 * music entries. fromJson reads each element's required keys and converts every music object
 * through RecipeMusic.fromJson. It keeps only themes with a non-empty id and url. A missing key
 * anywhere throws and abandons the whole list.
 */
package com.velnenor.moviecreator.rmm.recipe;

import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response info class for Recipe.
 */
final class ResponseRecipe {
    // Json key
    private static final String JSON_KEY_ID = "id";
    private static final String JSON_KEY_URL = "url";
    private static final String JSON_KEY_LASTUPDATE = "lastupdate";
    private static final String JSON_KEY_MUSIC = "music";
    private static final String TAG = ResponseRecipe.class.getSimpleName();

    public final String id;
    public final long lastupdate;
    public final List<RecipeMusic> recipeMusic;
    public final String url;

    /**
     * Constructor.
     */
    ResponseRecipe(String id, long lastupdate, List<RecipeMusic> recipeMusic, String url) {
        this.id = id;
        this.lastupdate = lastupdate;
        // Copies the list so later changes to the caller's list do not reach this object; a null
        // argument stays null.
        if (recipeMusic != null) {
            this.recipeMusic = new ArrayList<RecipeMusic>(recipeMusic);
        } else {
            this.recipeMusic = null;
        }
        this.url = url;
    }

    /**
     * Constructor: from json data.
     */
    static List<ResponseRecipe> fromJson(JSONArray jsonArray) throws JSONException {
        final List<ResponseRecipe> theme = new ArrayList<ResponseRecipe>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject themeObj = jsonArray.getJSONObject(i);
            String id = themeObj.getString(JSON_KEY_ID);
            long lastupdate = themeObj.getLong(JSON_KEY_LASTUPDATE);
            String url = themeObj.getString(JSON_KEY_URL);
            List<RecipeMusic> musics = new ArrayList<RecipeMusic>();

            // The music key is required even when the array is empty; a theme without it throws.
            JSONArray musicArray = themeObj.getJSONArray(JSON_KEY_MUSIC);
            for (int index = 0; index < musicArray.length(); index++) {
                RecipeMusic music = RecipeMusic.fromJson(musicArray.getJSONObject(index));
                if (music != null) {
                    musics.add(music);
                }
            }

            // Music is parsed before this check, so a theme that is rejected still throws on a bad
            // music entry. For example, id "a" with url "" is logged and skipped, and parsing
            // continues with the next element.
            if (id == null || id.isEmpty() || url == null || url.isEmpty()) {
                LogUtil.logE(TAG, "parse error : id = " + id + ", url = " + url);
            } else {
                theme.add(new ResponseRecipe(id, lastupdate, musics, url));
            }
        }
        // Themes that fail the id or url check are absent, so the list may be shorter than the
        // array or empty.
        return theme;
    }
}
