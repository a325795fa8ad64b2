package com.velnenor.moviecreator.rmm.recipe;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Model of a record in the recipe database
 * recipe_info_path
 * recipe_lastupdate
 * recipe_id
 */
final class RecipeEntry {
    /**
     * After a write this holds the new row id for an insert, the number of rows changed for an
     * update, or -1 when the insert returned no Uri.
     */
    private int mId;
    private final String mRecipeId;
    private final String mRecipeInfoPath;
    private final long mRecipeTimeStamp;

    /**
     * constructor
     * @param id record number
     * @param recipeId recipe id
     * @param recipeInfoPath path to recipe_info
     * @param recipeTimeStamp time stamp to update recipe
     */
    public RecipeEntry(int id, String recipeId, String recipeInfoPath, long recipeTimeStamp) {
        this.mId = id;
        this.mRecipeId = recipeId;
        this.mRecipeInfoPath = recipeInfoPath;
        this.mRecipeTimeStamp = recipeTimeStamp;
    }

    /**
     * write recipe to DB
     * @param context context
     * @return true if the resulting id is not negative
     */
    public boolean writeToRecipeDatabase(Context context) {
        boolean ret = false;
        ContentResolver cr = context.getContentResolver();

        // search from DB
        String where_str = "recipe_id = ?";
        Cursor cursor = cr.query(RecipeProvider.URI_RECIPES, null, where_str,
                new String[] { String.valueOf(mRecipeId) }, null);

        // A row already stored for this recipe_id is updated; otherwise a new row is inserted.
        if (cursor != null && cursor.getCount() > 0) {
            updateToDatabase(cr);
        } else {
            insertToDatabase(cr);
        }

        // An update yields a row count, so any count including 0 gives true. Only an insert that
        // returned no Uri gives false.
        if (mId >= 0) {
            ret = true;
        }

        if(cursor != null) {
            cursor.close();
        }

        return ret;
    }

    /**
     * insert a record and store its row id parsed from the returned uri into mId
     * @param cr ContentResolver Instance
     */
    private void insertToDatabase(ContentResolver cr) {
        Uri newUri = cr.insert(
                RecipeProvider.URI_RECIPES, recipeContentValues());
        if (newUri != null) {
            // Throws NumberFormatException if the Uri's last segment is not a number.
            mId = Integer.parseInt(newUri.getLastPathSegment());
        } else {
            mId = -1;
        }
    }

    /**
     * update table and save return number into mId
     * @param cr ContentResolver Instance
     */
    private void updateToDatabase(ContentResolver cr) {
        String where_str = "recipe_id = ?";
        // From here mId holds a row count, not a row id.
        mId = cr.update(
                RecipeProvider.URI_RECIPES, recipeContentValues(), where_str,
                new String[] { String.valueOf(mRecipeId) });
    }

    public int id() { return mId; }

    public String recipeId() {
        return mRecipeId;
    }

    public String recipeInfoPath() {
        return mRecipeInfoPath;
    }

    public long recipeTimeStamp() {
        return mRecipeTimeStamp;
    }

    /**
     * create ContentValues when insert & update
     * @return insert ContentValues
     */
    private ContentValues recipeContentValues() {
        ContentValues values = new ContentValues();

        values.put("recipe_id", mRecipeId);
        values.put("recipe_info_path", mRecipeInfoPath);
        values.put("recipe_lastupdate", mRecipeTimeStamp);

        return values;
    }
}
