/*
 * Maps recipe provider URIs to table names. The constructor registers a plain path for each of the
 * three tables; the cluster candidate and music tables are also reachable under the recipe path. A
 * numeric id is accepted only after the recipe path and the two nested paths. targetTable resolves
 * a URI to its table and logs a warning for anything unregistered.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.content.UriMatcher;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.logdog.Dog;

class RecipeProviderUriMatcher {
    /**
     * Kept equal to RecipeProvider.AUTHORITY, since a different value would make every match fail.
     */
    private static final String AUTHORITY = "com.velnenor.moviecreator.rmm.highlight.recipe.provider";
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private interface UriType {
        int RECIPES = 0;
        int RECIPES_ID = 1;
        int CLUSTER_CANDIDATES = 10;
        int CLUSTER_CANDIDATES_ID = 11;
        int RECIPE_MUSIC = 20;
        int RECIPE_MUSIC_ID = 21;
    }

    RecipeProviderUriMatcher() {
        mUriMatcher.addURI(AUTHORITY, RecipeDbOpenHelper.TableName.RECIPE, UriType.RECIPES);
        mUriMatcher.addURI(AUTHORITY, RecipeDbOpenHelper.TableName.RECIPE + "/#", UriType.RECIPES_ID);
        mUriMatcher.addURI(AUTHORITY, RecipeDbOpenHelper.TableName.CLUSTER_CANDIDATES, UriType.CLUSTER_CANDIDATES);
        // The bare and nested paths map to the same type, so getClusterCandidateUri, which nests
        // the table under recipe, resolves.
        mUriMatcher.addURI(AUTHORITY, RecipeDbOpenHelper.TableName.RECIPE + "/" + RecipeDbOpenHelper.TableName.CLUSTER_CANDIDATES, UriType.CLUSTER_CANDIDATES);
        mUriMatcher.addURI(AUTHORITY, RecipeDbOpenHelper.TableName.RECIPE + "/" + RecipeDbOpenHelper.TableName.CLUSTER_CANDIDATES + "/#", UriType.CLUSTER_CANDIDATES_ID);
        mUriMatcher.addURI(AUTHORITY, RecipeDbOpenHelper.TableName.RECIPE_MUSIC, UriType.RECIPE_MUSIC);
        mUriMatcher.addURI(AUTHORITY, RecipeDbOpenHelper.TableName.RECIPE + "/" + RecipeDbOpenHelper.TableName.RECIPE_MUSIC, UriType.RECIPE_MUSIC);

        // Only the nested forms take a numeric id, so recipe_music/3 without the recipe prefix
        // matches nothing.
        mUriMatcher.addURI(AUTHORITY, RecipeDbOpenHelper.TableName.RECIPE + "/" + RecipeDbOpenHelper.TableName.RECIPE_MUSIC + "/#", UriType.RECIPE_MUSIC_ID);
    }

    String targetTable(Uri uri) {
        int targetUri = mUriMatcher.match(uri);
        String target = null;
        switch (targetUri) {
            case UriType.RECIPES:
            case UriType.RECIPES_ID:
                target = RecipeDbOpenHelper.TableName.RECIPE;
                break;
            case UriType.CLUSTER_CANDIDATES:
            case UriType.CLUSTER_CANDIDATES_ID:
                target = RecipeDbOpenHelper.TableName.CLUSTER_CANDIDATES;
                break;
            case UriType.RECIPE_MUSIC:
            case UriType.RECIPE_MUSIC_ID:
                target = RecipeDbOpenHelper.TableName.RECIPE_MUSIC;
                break;

            // After the warning, an unmatched URI yields null, which callers pass on as the table
            // name.
            default:
                Dog.w("MISC").arg("uri", uri).msg("Unsupported uri.").pet();
        }
        return target;
    }
}
