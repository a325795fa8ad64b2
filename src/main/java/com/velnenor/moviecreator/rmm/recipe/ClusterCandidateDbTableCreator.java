/*
 * Creates the version-1 cluster candidates table, dropping any existing one first, so its stored
 * rows are lost.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.database.sqlite.SQLiteDatabase;

class ClusterCandidateDbTableCreator {

    static class V1 {
        /**
         * Creates cluster candidates table
         */
        void createClusterCandidateTable(SQLiteDatabase database) {
            database.execSQL("DROP TABLE IF EXISTS " + RecipeDbOpenHelper.TableName.CLUSTER_CANDIDATES);
            // recipe_id holds a recipe row's _id as text. The recipe_deleted trigger matches it
            // against OLD._id to remove a deleted recipe's candidates.
            database.execSQL(
                    "CREATE TABLE " + RecipeDbOpenHelper.TableName.CLUSTER_CANDIDATES + " ("
                            + ClusterCandidateColumns._ID + " INTEGER PRIMARY KEY, "
                            + ClusterCandidateColumns.CLUSTER_NAME + " TEXT, "
                            + ClusterCandidateColumns.RECIPE_ID + " TEXT "
                            + " ) ");
        }
    }
}
