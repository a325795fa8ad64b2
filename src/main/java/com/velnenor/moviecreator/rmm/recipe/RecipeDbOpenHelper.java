/*
 * Opens recipe.db through a single process-wide helper and builds its schema on first creation, in
 * this order: the recipe table, its delete triggers, then the cluster candidate and music tables.
 * The names in TableName are shared by the table creators, the provider's URIs and the URI
 * matcher. Version 1 is the only version handled: upgrade does nothing and downgrade is left to
 * the base class.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Recipe database open helper that creates the recipe db tables.
 */
class RecipeDbOpenHelper extends SQLiteOpenHelper {
    private static RecipeDbOpenHelper sInstance;
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "recipe.db";

    private RecipeDbTableCreator.V1 mRecipesTableCreator;
    private ClusterCandidateDbTableCreator.V1 mClusterCandidateDbTableCreator;
    private RecipeMusicDbTableCreator.V1 mRecipeMusicTableCreator;

    /**
     * Returns sInstance of RecipeDbOpenHelper, instantiate it if needed.
     *
     * @return sInstance
     */
    static synchronized RecipeDbOpenHelper getInstance(Context context) {
        // Synchronized so that concurrent first calls create only one helper. Later calls get that
        // helper whatever context they pass.
        if (sInstance == null) {
            sInstance = new RecipeDbOpenHelper(context);
        }
        return sInstance;
    }

    private RecipeDbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mRecipesTableCreator = new RecipeDbTableCreator.V1();
        mClusterCandidateDbTableCreator = new ClusterCandidateDbTableCreator.V1();
        mRecipeMusicTableCreator = new RecipeMusicDbTableCreator.V1();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        setupDatabaseForVersion1(db);
    }

    /**
     * Initializes recipe database for version 1.
     */
    private void setupDatabaseForVersion1(SQLiteDatabase db) {
        mRecipesTableCreator.createRecipesTable(db);
        // The triggers are attached to the recipe table, so they must follow its creation.
        mRecipesTableCreator.createRecipeDeletedTrigger(db);
        mClusterCandidateDbTableCreator.createClusterCandidateTable(db);
        mRecipeMusicTableCreator.createRecipeMusicTable(db);
    }

    /**
     * With DATABASE_VERSION at 1, this is reached only after the version is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base behaviour throws on a downgrade, so a database with a higher version than this
        // code fails to open.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    interface TableName {
        String RECIPE = "recipe";
        String CLUSTER_CANDIDATES = "cluster_candidates";
        String RECIPE_MUSIC = "recipe_music";
    }
}
