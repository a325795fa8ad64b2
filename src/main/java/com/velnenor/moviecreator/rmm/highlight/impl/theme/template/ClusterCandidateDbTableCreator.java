/*
 * Creates the cluster_candidates SQLite table, which pairs a cluster name with a theme name, both
 * TEXT, under an integer primary key. Any existing table of that name is dropped first, so running
 * this on a populated database discards every stored row.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates cluster candidate db table.
 */
class ClusterCandidateDbTableCreator {
    /**
     * DB version 1 creator.
     */
    static class V1 {
        void createClusterCandidateTable(final SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS cluster_candidates");
            final StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE cluster_candidates (");
            builder.append(ClusterCandidateColumns._ID + " INTEGER PRIMARY KEY, ");
            builder.append(ClusterCandidateColumns.CLUSTER_NAME + " TEXT, ");
            builder.append(ClusterCandidateColumns.THEME_NAME + " TEXT ");
            builder.append(" ) ");
            db.execSQL(builder.toString());
        }
    }
}
