/*
 * Column names of the cluster candidate table, with _ID inherited from BaseColumns.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.provider.BaseColumns;

interface ClusterCandidateColumns extends BaseColumns {

    /**
     * Type: TEXT
     */
    static final String CLUSTER_NAME = "cluster_name";

    /**
     * Type: TEXT
     */
    public static final String RECIPE_ID = "recipe_id";
}
