/*
 * Compares the last-update times the server reports for recipes and their background music against
 * the local recipe database, and collects what needs refreshing. Both static methods walk the same
 * server recipe list and hand each comparison to RecipeDBUtil, so the result depends on what is
 * stored locally when they are called.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks if recipe or music is need to be update.
 */
class UpdateChecker {

    /**
     * Returns recipe ids in the same order as the server list. An empty list gives an empty
     * result, and a null list throws NullPointerException in the for-each.
     */
    static List<String> recipeUpdateCheck(Context context, List<ResponseRecipe> recipes) {
        // Check recipe lastupdate
        List<String> requiredUpdateIds = new ArrayList<String>();
        for (ResponseRecipe recipe : recipes) {
            String recipeId = recipe.id;
            long lastupdate = recipe.lastupdate;
            boolean needUpdate = RecipeDBUtil.compareLastUpdateOfRecipe(context, recipeId, lastupdate);
            if (needUpdate) {
                requiredUpdateIds.add(recipeId);
            }
        }

        return requiredUpdateIds;
    }

    /**
     * Titles are collected per recipe, so a title shared by several recipes that all need updating
     * appears once for each of them.
     */
    static List<String> musicUpdateCheck(Context context, List<ResponseRecipe> recipes) {
        // Check bgm lastupdate
        List<String> requiredUpdateMusicTitles = new ArrayList<String>();
        for (ResponseRecipe recipe : recipes) {
            String recipeId = recipe.id;
            List<RecipeMusic> musicList = recipe.recipeMusic;
            // Each recipe's recipeMusic must be non-null, or the loop throws NullPointerException.
            for (RecipeMusic music : musicList) {
                String musicTitle = music.title;
                long musicLastupdate = music.lastUpdate;
                // The recipe id is passed along with the title, so the comparison is scoped to
                // that recipe's stored copy of the track.
                boolean needUpdate = RecipeDBUtil.compareLastUpdateOfBgm(context, recipeId, musicTitle,
                        musicLastupdate);
                if (needUpdate) {
                    requiredUpdateMusicTitles.add(musicTitle);
                }
            }
        }

        return requiredUpdateMusicTitles;
    }
}
