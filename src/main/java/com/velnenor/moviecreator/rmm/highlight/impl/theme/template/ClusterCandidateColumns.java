package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.provider.BaseColumns;

/**
 * Defines the columns in cluster candidate db table.
 */
interface ClusterCandidateColumns extends BaseColumns {
    /**
     * The name of theme.
     *
     * @category COLUMN
     */
    String THEME_NAME = "theme_name";

    /**
     * The name of cluster.
     *
     * @category COLUMN
     */
    String CLUSTER_NAME = "cluster_name";
}
