package com.velnenor.moviecreator.rmm.recipe;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Database column class for recipe and music information management.
 */
final class RecipeMusicEntry {

    private int mId;
    private final String mRecipeId;
    private final String mMusicTitle;
    private final String mMusicArtist;
    private String mMusicPath;
    private String mMusicPropertiesPath;
    private final long mLastUpdate;

    /**
     * Constructor.
     *
     * @param id
     *            record to the db.
     * @param recipeId
     *            the recipeId for management.
     * @param musicTitle
     *            the music title.
     * @param musicArtist
     *            the music artist.
     * @param musicPath
     *            the music contents path.
     * @param recipeMusicPropertiesPath
     *            the music properties json file path.
     * @param lastUpdate
     *            the music lastupdate.
     */
    RecipeMusicEntry(final int id, final String recipeId, final String musicTitle,
            final String musicArtist, final String musicPath,
            final String recipeMusicPropertiesPath, final long lastUpdate) {
        mId = id;
        mRecipeId = recipeId;
        mMusicTitle = musicTitle;
        mMusicArtist = musicArtist;
        mMusicPath = musicPath;
        mMusicPropertiesPath = recipeMusicPropertiesPath;
        mLastUpdate = lastUpdate;
    }

    /**
     * record to the db.
     *
     * @param context
     *            the android context.
     * @return true: success, false: fail.
     */
    public boolean writeToRecipeMusicDatabase(Context context) {

        boolean ret = false;

        ContentResolver content = context.getContentResolver();
        // Existence is checked on recipe id plus artist. The update below matches on the same
        // columns, so it rewrites only that row.
        String selection = "recipe_id = ?" + " AND " + "recipe_music_artist = ?";
        // String.valueOf turns a null id or artist into the text "null".
        String[] selectionArgs = new String[] {
                String.valueOf(mRecipeId), String.valueOf(mMusicArtist)
        };

        Cursor cursor = content.query(RecipeProvider.getRecipeMusicUri(),
                null, selection, selectionArgs, null);

        // A null cursor counts as no existing row and leads to an insert.
        if (cursor != null && cursor.moveToFirst()) {
            mId = cursor.getInt(cursor.getColumnIndex("_id"));
            updateToDatabase(content);
        } else {
            insertToDatabase(content);
        }

        if (mId >= 0) {
            ret = true;
        }

        // Closed only after the write, on both the update and the insert path.
        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    /**
     * Insert record to the db.
     *
     * @param content
     *            the android content resolver
     */
    private void insertToDatabase(ContentResolver content) {
        Uri uri = content.insert(RecipeProvider.getRecipeMusicUri(), RecipeMusicContentValues());
        if (uri != null) {
            // The last segment of the returned URI is taken as the new row id. parseInt throws
            // NumberFormatException if it is not numeric.
            mId = Integer.parseInt(uri.getLastPathSegment());
        } else {
            // -1 marks a failed insert, which makes writeToRecipeMusicDatabase return false.
            mId = -1;
        }
    }

    /**
     * Update record to the db.
     *
     * @param content
     *            the android content resolver
     */
    private void updateToDatabase(ContentResolver content) {
        String where = "recipe_id = ?" + " AND " + "recipe_music_artist = ?";
        String[] whereArgs = new String[] {
                String.valueOf(mRecipeId), String.valueOf(mMusicArtist)
        };
        int count = content.update(RecipeProvider.getRecipeMusicUri(), RecipeMusicContentValues(), where, whereArgs);
        if (count <= 0) {
            mId = -1;
        }
    }

    /**
     * Returns the db record primary key.
     *
     * @return the db record primary key.
     */
    public int id() {
        return mId;
    }

    /**
     * Returns the recipeId for management.
     *
     * @return the recipeId for management.
     */
    public String recipeId() {
        return mRecipeId;
    }

    /**
     * Returns the music title.
     *
     * @return the music title.
     */
    public String musicTitle() {
        return mMusicTitle;
    }

    /**
     * Returns the music artist.
     *
     * @return the music artist.
     */
    public String musicArtist() {
        return mMusicArtist;
    }

    /**
     * Returns the music contents path.
     *
     * @return the music contents path.
     */
    public String musicPath() {
        return mMusicPath;
    }

    /**
     * Returns the music properties json file path.
     *
     * @return the music properties json file path.
     */
    public String recipeMusicPropertiesPath() {
        return mMusicPropertiesPath;
    }

    /**
     * Returns the music lastupdate.
     *
     * @return the music lastupdate.
     */
    public Long lastupdate() {
        return mLastUpdate;
    }

    /**
     * Returns the database column.
     *
     * @return the database column.
     */
    private ContentValues RecipeMusicContentValues() {
        ContentValues values = new ContentValues();
        values.put("recipe_id", mRecipeId);
        values.put("recipe_music_title", mMusicTitle);
        values.put("recipe_music_artist", mMusicArtist);
        values.put("recipe_music_path", mMusicPath);
        values.put("recipe_music_property_path", mMusicPropertiesPath);
        values.put("recipe_music_lastupdate", Long.valueOf(mLastUpdate));
        return values;
    }
}
