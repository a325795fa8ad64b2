/*
 * Column names of the recipe music table. RECIPE_ID holds the owning recipe's row _id as text,
 * which the recipe_music_deleted trigger compares with a deleted recipe's _id. The last-update
 * column is what compareLastUpdateOfBgm reads.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.provider.BaseColumns;

interface RecipeMusicColumns extends BaseColumns {

    /**
     * Type: TEXT
     */
    public static final String RECIPE_MUSIC_TITLE = "recipe_music_title";

    /**
     * Type: TEXT
     */
    public static final String RECIPE_MUSIC_ARTIST = "recipe_music_artist";

    /**
     * Type: TEXT
     */
    static final String RECIPE_MUSIC_PATH = "recipe_music_path";

    /**
     * Type: TEXT
     */
    public static final String RECIPE_MUSIC_PROPERTY_PATH = "recipe_music_property_path";

    /**
     * Type: INTEGER
     */
    public static final String RECIPE_MUSIC_LASTUPDATE = "recipe_music_lastupdate";

    /**
     * Type: TEXT
     */
    public static final String RECIPE_ID = "recipe_id";
}
