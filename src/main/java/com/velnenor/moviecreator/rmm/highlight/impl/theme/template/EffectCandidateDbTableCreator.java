/*
 * Creates the effect_candidates SQLite table, which pairs an effect name with a theme name, both
 * TEXT, under an integer primary key. Any existing table is dropped first, so running this on a
 * populated database discards every stored row.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates effect candidate db table.
 */
public class EffectCandidateDbTableCreator {
    /**
     * DB version 1 creator.
     */
    static class V1 {
        void createClusterCandidateTable(final SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS effect_candidates");
            final StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE effect_candidates (");
            builder.append(EffectCandidateColumns._ID + " INTEGER PRIMARY KEY, ");
            builder.append(EffectCandidateColumns.EFFECT_NAME + " TEXT, ");
            builder.append(EffectCandidateColumns.THEME_NAME + " TEXT ");
            builder.append(" ) ");
            db.execSQL(builder.toString());
        }
    }
}
