package com.velnenor.moviecreator.rmm.recipe;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class RecipeDBUtil {

    /**
     * Counts rows in the recipe music table; a null cursor or empty result gives 0.
     */
    public static int getDownloadedMusicCount(Context context) {
        String[] projection = {RecipeMusicColumns._ID};
        int count = 0;
        Cursor cursor = context.getContentResolver().query(
                RecipeProvider.getRecipeMusicUri(), projection,
                null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            count = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Get the recipe music download info.
     *
     * @return list of downloaded music data
     */
    public static List<DownloadedMusicInfo> getDownloadedMusicInfoList(final Context context) {
        // No sort order is passed, so rows come back in the provider's default order; a null or
        // empty cursor yields an empty list.
        List<DownloadedMusicInfo> downloadedInfoList = new ArrayList<>();
        String[] projection = {
                RecipeMusicColumns._ID,
                RecipeMusicColumns.RECIPE_MUSIC_PATH,
                RecipeMusicColumns.RECIPE_MUSIC_TITLE,
                RecipeMusicColumns.RECIPE_MUSIC_ARTIST
        };
        Cursor cursor = context.getContentResolver().query(
                RecipeProvider.getRecipeMusicUri(), projection,
                null, null, null);
        // moveToFirst returns false on an empty cursor, so the loop body never reads an
        // unpositioned row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Each column read here must be in the projection above, or getColumnIndex returns
                // -1.
                String recipeMusicPath = cursor.getString(cursor.getColumnIndex(
                        RecipeMusicColumns.RECIPE_MUSIC_PATH));
                String recipeMusicTitle = cursor.getString(cursor.getColumnIndex(
                        RecipeMusicColumns.RECIPE_MUSIC_TITLE));
                String recipeMusicArtist = cursor.getString(cursor.getColumnIndex(
                        RecipeMusicColumns.RECIPE_MUSIC_ARTIST));

                downloadedInfoList.add(new DownloadedMusicInfo(
                                recipeMusicPath,
                                recipeMusicTitle,
                                recipeMusicArtist)
                );
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return downloadedInfoList;
    }

    /**
     * Writes the row of a recipe (RecipeEntry): the row of the recipe id, or a new row when there
     * is none.
     */
    public static void writeToRecipeDatabase(Context context, int id, String recipeId,
            String recipeInfoPath, long lastUpdate) {
        new RecipeEntry(id, recipeId, recipeInfoPath, lastUpdate).writeToRecipeDatabase(context);
    }

    /**
     * Writes the row of a music of a recipe, found by row id or else by recipe and title. The row
     * keeps the recipe's row id, by which the recipe's delete trigger removes it.
     */
    public static void writeToRecipeMusicDatabase(Context context, int id, String recipeId,
            String title, String artist, String musicPath, String propertyPath, long lastUpdate) {
        String recipeRowId = String.valueOf(getRecipeRowId(context, recipeId));
        ContentValues values = new ContentValues();
        values.put(RecipeMusicColumns.RECIPE_ID, recipeRowId);
        values.put(RecipeMusicColumns.RECIPE_MUSIC_TITLE, title);
        values.put(RecipeMusicColumns.RECIPE_MUSIC_ARTIST, artist);
        values.put(RecipeMusicColumns.RECIPE_MUSIC_PATH, musicPath);
        values.put(RecipeMusicColumns.RECIPE_MUSIC_PROPERTY_PATH, propertyPath);
        values.put(RecipeMusicColumns.RECIPE_MUSIC_LASTUPDATE, lastUpdate);
        write(context, RecipeProvider.getRecipeMusicUri(), id, values,
                RecipeMusicColumns.RECIPE_ID + " = ? AND " + RecipeMusicColumns.RECIPE_MUSIC_TITLE
                        + " = ?", new String[] {recipeRowId, title});
    }

    /**
     * Writes a cluster candidate of a recipe (ClusterCandidateEntry), under the recipe's row id,
     * unless the recipe has it already.
     */
    public static void writeToClusterCandidateDatabase(Context context, int id, String recipeId,
            String clusterName) {
        new ClusterCandidateEntry(id, String.valueOf(getRecipeRowId(context, recipeId)),
                clusterName).writeToClusterCandidateDatabase(context);
    }

    /**
     * Deletes the cluster candidates of a recipe.
     */
    public static void deleteFromClusterCandidateDatabaseById(Context context, String recipeId) {
        context.getContentResolver().delete(RecipeProvider.getClusterCandidateUri(),
                ClusterCandidateColumns.RECIPE_ID + " = ?",
                new String[] {String.valueOf(getRecipeRowId(context, recipeId))});
    }

    /**
     * @return true if the server's recipe is newer than the stored one, or none is stored.
     */
    public static boolean compareLastUpdateOfRecipe(Context context, String recipeId,
            long lastUpdate) {
        return isNewer(context, RecipeProvider.URI_RECIPES, RecipeColumns.RECIPE_LASTUPDATE,
                RecipeColumns.RECIPE_ID + " = ?", new String[] {recipeId}, lastUpdate);
    }

    /**
     * @return true if the server's music of the recipe is newer than the stored one, or none is
     *         stored.
     */
    public static boolean compareLastUpdateOfBgm(Context context, String recipeId, String title,
            long lastUpdate) {
        return isNewer(context, RecipeProvider.getRecipeMusicUri(),
                RecipeMusicColumns.RECIPE_MUSIC_LASTUPDATE,
                RecipeMusicColumns.RECIPE_ID + " = ? AND " + RecipeMusicColumns.RECIPE_MUSIC_TITLE
                        + " = ?",
                new String[] {String.valueOf(getRecipeRowId(context, recipeId)), title},
                lastUpdate);
    }

    /**
     * Deletes the recipes that use a music of the title (their cluster candidates and music go
     * with them) and the music rows of the title.
     */
    public static void deleteRecipeDataByMusicTitle(Context context, String title) {
        ContentResolver resolver = context.getContentResolver();
        String selection = RecipeMusicColumns.RECIPE_MUSIC_TITLE + " = ?";
        String[] args = {title};
        Cursor cursor = resolver.query(RecipeProvider.getRecipeMusicUri(),
                new String[] {RecipeMusicColumns.RECIPE_ID}, selection, args, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                resolver.delete(RecipeProvider.URI_RECIPES, BaseColumns._ID + " = ?",
                        new String[] {cursor.getString(0)});
            }
            cursor.close();
        }
        resolver.delete(RecipeProvider.getRecipeMusicUri(), selection, args);
    }

    /**
     * @return the row id of the recipe, or -1 if it is not stored.
     */
    private static long getRecipeRowId(Context context, String recipeId) {
        long rowId = -1;
        Cursor cursor = context.getContentResolver().query(RecipeProvider.URI_RECIPES,
                new String[] {RecipeColumns._ID}, RecipeColumns.RECIPE_ID + " = ?",
                new String[] {recipeId}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rowId = cursor.getLong(0);
            }
            cursor.close();
        }
        return rowId;
    }

    private static boolean isNewer(Context context, Uri uri, String lastUpdateColumn,
            String selection, String[] selectionArgs, long lastUpdate) {
        boolean newer = true;
        Cursor cursor = context.getContentResolver().query(uri, new String[] {lastUpdateColumn},
                selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                newer = lastUpdate > cursor.getLong(0);
            }
            cursor.close();
        }
        return newer;
    }

    /**
     * Updates the row of the row id, or when that is negative the rows of the selection; inserts
     * the row when none is there.
     */
    private static void write(Context context, Uri uri, int id, ContentValues values,
            String selection, String[] selectionArgs) {
        ContentResolver resolver = context.getContentResolver();
        if (id >= 0) {
            selection = BaseColumns._ID + " = ?";
            selectionArgs = new String[] {String.valueOf(id)};
        }
        if (resolver.update(uri, values, selection, selectionArgs) == 0) {
            if (id >= 0) {
                values.put(BaseColumns._ID, id);
            }
            resolver.insert(uri, values);
        }
    }

    /**
     * Holds one music row's path, title and artist; the row _ID is queried but not kept.
     */
    public static class DownloadedMusicInfo {
        private String mPath;
        private String mTitle;
        private String mArtist;

        DownloadedMusicInfo(final String path, final String title, final String artist) {
            super();
            mPath = path;
            mTitle = title;
            mArtist = artist;
        }

        public String getPath() {
            return mPath;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getArtist() {
            return mArtist;
        }
    }
}
