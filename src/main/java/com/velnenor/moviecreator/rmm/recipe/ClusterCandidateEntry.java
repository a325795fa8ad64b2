package com.velnenor.moviecreator.rmm.recipe;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A class for Model of Cluster Candidate DB.
 */
final class ClusterCandidateEntry {

    /**
     * Holds the constructor id until insertToDatabase replaces it with the new row id, or with -1
     * on failure.
     */
    private int mId;
    private final String mRecipeId;
    private final String mClusterName;

    /**
     * @param id of Cluster Candidate Entry.
     * @param recipeId the recipe id.
     * @param clusterName the cluster name.
     */
    ClusterCandidateEntry(final int id, final String recipeId, final String clusterName) {
        mId = id;
        mRecipeId = recipeId;
        mClusterName = clusterName;
    }

    /**
     * Writes cluster candidate entry to Cluster Candidate DB<br>
     * @param context The context.
     * @return When the writing is successful true. When the writing is failed false.
     */
    public boolean writeToClusterCandidateDatabase(Context context) {

        boolean ret = false;

        // insert cluster candidate info.
        ContentResolver resolver = context.getContentResolver();

        // Matches an existing row on both recipe id and cluster name. String.valueOf turns a null
        // field into the text "null".
        String where = "recipe_id = ? AND cluster_name = ?";
        String[] whereArgs = new String[] {
                String.valueOf(mRecipeId), String.valueOf(mClusterName)
        };

        Cursor cursor =
                resolver.query(RecipeProvider.getClusterCandidateUri()
                        , null, where, whereArgs, null);

        // A null cursor is treated like an empty result, so the row is inserted.
        if (cursor == null || cursor.getCount() <= 0) {
            // No matching entry yet, so insert it.
            insertToDatabase(resolver);
        }
        // When a matching row already exists, no insert runs and mId keeps the constructor value,
        // so the result then depends only on the id the caller gave.
        if (mId >= 0) {
            ret = true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return ret;

    }

    /**
     * Insert cluster candidate info.
     * @param resolver ContentResolver
     */
    public void insertToDatabase(ContentResolver resolver) {

        // insert cluster candidate info.
        Uri uri =
                resolver.insert(RecipeProvider.getClusterCandidateUri(),
                        clusterCandidateContentValues());

        if (uri != null) {
            // The uri returned by the provider ends in the new row id. A non-numeric last segment
            // throws NumberFormatException.
            mId = Integer.parseInt(uri.getLastPathSegment());
        } else {
            // -1 marks a failed insert, so writeToClusterCandidateDatabase reports false.
            mId = -1;
        }
    }

    /**
     * @return The Cluster Candidate Entry id.
     */
    public int id() {
        return mId;
    }

    /**
     * @return The Cluster Candidate Entry recipe id.
     */
    public String recipeId() {
        return mRecipeId;
    }

    /**
     * @return The Cluster Candidate Entry cluster name.
     */
    public String clusterName() {
        return mClusterName;
    }

    private ContentValues clusterCandidateContentValues() {
        ContentValues values = new ContentValues();
        values.put("cluster_name", mClusterName);
        values.put("recipe_id", mRecipeId);
        return values;
    }

}
