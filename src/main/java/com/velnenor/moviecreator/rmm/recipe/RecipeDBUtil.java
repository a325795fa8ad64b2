package com.velnenor.moviecreator.rmm.recipe;

import android.content.Context;
import android.database.Cursor;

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
