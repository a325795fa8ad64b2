/*
 * Holds one music entry of a recipe response as immutable public fields and builds it from a JSON
 * object. fromJson reads the recipe id, title, artist and lastupdate keys with the strict getters,
 * then passes the same object to RecipeMusicProperty.fromJson, so the property keys sit at the
 * same level as these keys.
 */
package com.velnenor.moviecreator.rmm.recipe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response music info class for RecipeMusic.
 */
public class RecipeMusic {
    // Json key
    private static final String JSON_KEY_RECIPE_ID = "recipeId";
    private static final String JSON_KEY_TITLE = "title";
    private static final String JSON_KEY_ARTIST = "artist";
    private static final String JSON_KEY_LASTUPDATE = "lastupdate";

    public final String recipeId;
    public final String title;
    public final String artist;
    public final RecipeMusicProperty recipeMusicProperty;
    public final long lastUpdate;

    /**
     * Constructor.
     */
    public RecipeMusic(String recipeId, String title, String artist,
            RecipeMusicProperty recipeMusicProperty, long lastupdate) {
        this.recipeId = recipeId;
        this.title = title;
        this.artist = artist;
        this.recipeMusicProperty = recipeMusicProperty;
        this.lastUpdate = lastupdate;
    }

    /**
     * Constructor: from json data.
     */
    static RecipeMusic fromJson(JSONObject jsonObject) throws JSONException {
        // Each strict getter throws JSONException when its key is missing, and that exception ends
        // the caller's whole theme parse.
        String recipeId = jsonObject.getString(JSON_KEY_RECIPE_ID);
        String title = jsonObject.getString(JSON_KEY_TITLE);
        String artist = jsonObject.getString(JSON_KEY_ARTIST);
        long lastUpdate = jsonObject.getLong(JSON_KEY_LASTUPDATE);
        // RecipeMusicProperty.fromJson returns null when bpm is zero or less or url is empty, so
        // recipeMusicProperty may be null while the other fields are set.
        RecipeMusicProperty recipeMusicProperty = RecipeMusicProperty.fromJson(jsonObject);
        return new RecipeMusic(recipeId, title, artist, recipeMusicProperty, lastUpdate);
    }
}
