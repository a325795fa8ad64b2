/*
 * Creates the version-1 recipe music table, one row per music with its title, artist, file paths,
 * last-update time and owning recipe.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.database.sqlite.SQLiteDatabase;

class RecipeMusicDbTableCreator {

    static class V1 {
        /**
         * Create a new table for recipe_music
         */
        void createRecipeMusicTable(SQLiteDatabase db) {
            // Any existing table is discarded with its rows, so calling this on a populated
            // database loses the stored music entries.
            db.execSQL("DROP TABLE IF EXISTS " + RecipeDbOpenHelper.TableName.RECIPE_MUSIC);
            db.execSQL(
                    "CREATE TABLE " + RecipeDbOpenHelper.TableName.RECIPE_MUSIC + " ("
                            + RecipeMusicColumns._ID + " INTEGER PRIMARY KEY, "
                            + RecipeMusicColumns.RECIPE_MUSIC_TITLE + " TEXT, "
                            + RecipeMusicColumns.RECIPE_MUSIC_ARTIST + " TEXT, "
                            + RecipeMusicColumns.RECIPE_MUSIC_PATH + " TEXT, "
                            + RecipeMusicColumns.RECIPE_MUSIC_PROPERTY_PATH + " TEXT, "
                            + RecipeMusicColumns.RECIPE_MUSIC_LASTUPDATE + " INTEGER, "
                            + RecipeMusicColumns.RECIPE_ID + " TEXT "
                            + " ) ");
        }
    }
}
