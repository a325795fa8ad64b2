/*
 * Creates the version-1 recipe table and two triggers that carry a recipe row's deletion over to
 * its cluster candidates and its music. Both child tables store the recipe's _id in their
 * recipe_id column, not its text recipe_id, and the triggers match that column against OLD._id.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.database.sqlite.SQLiteDatabase;

class RecipeDbTableCreator {

    static class V1 {

        /**
         * Creates recipe table
         */
        void createRecipesTable(SQLiteDatabase database) {
            // Dropping the table also drops its triggers and rows, so this method must run before
            // createRecipeDeletedTrigger.
            database.execSQL("DROP TABLE IF EXISTS " + RecipeDbOpenHelper.TableName.RECIPE);
            database.execSQL(
                    "CREATE TABLE " + RecipeDbOpenHelper.TableName.RECIPE + " ("
                            + RecipeColumns._ID + " integer primary key, "
                            + RecipeColumns.RECIPE_ID + " TEXT, "
                            + RecipeColumns.RECIPE_INFO_PATH + " TEXT, "
                            + RecipeColumns.RECIPE_LASTUPDATE + " INTEGER "
                            + " ) ");
        }

        /**
         * Creates triggers which handle delete operation on removal of record in recipe table.
         */
        void createRecipeDeletedTrigger(SQLiteDatabase database) {
            // Only recipe_deleted is dropped first. recipe_music_deleted relies on IF NOT EXISTS,
            // so an existing trigger of that name is kept as it is.
            database.execSQL("DROP TRIGGER IF EXISTS recipe_deleted ;");
            database.execSQL("CREATE TRIGGER IF NOT EXISTS"
                    + " recipe_deleted"
                    + " AFTER DELETE ON " + RecipeDbOpenHelper.TableName.RECIPE
                    + " BEGIN DELETE FROM " + RecipeDbOpenHelper.TableName.CLUSTER_CANDIDATES
                    + " WHERE " + ClusterCandidateColumns.RECIPE_ID +
                    " = OLD." + RecipeColumns._ID + "; END;"
            );
            // Trigger names are unique, so the music rows need a trigger of their own.
            database.execSQL("CREATE TRIGGER IF NOT EXISTS"
                    + " recipe_music_deleted"
                    + " AFTER DELETE ON " + RecipeDbOpenHelper.TableName.RECIPE
                    + " BEGIN DELETE FROM " + RecipeDbOpenHelper.TableName.RECIPE_MUSIC
                    + " WHERE " + RecipeMusicColumns.RECIPE_ID +
                    " = OLD." + RecipeColumns._ID + "; END;"
            );
        }
    }
}
