/*
 * Column names of the recipe table, where recipe_id is the recipe's own text id and is distinct
 * from the BaseColumns _ID row id.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.provider.BaseColumns;

interface RecipeColumns extends BaseColumns {

    /**
     * Type: TEXT
     */
    public static final String RECIPE_ID = "recipe_id";

    /**
     * Type: TEXT
     */
    public static final String RECIPE_INFO_PATH = "recipe_info_path";

    /**
     * Type: INTEGER
     */
    static final String RECIPE_LASTUPDATE = "recipe_lastupdate";
}
