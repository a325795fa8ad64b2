/*
 * Creates the decoration_candidates SQLite table, which pairs a decoration name with a theme name,
 * both TEXT, under an integer primary key. The existing table is dropped before creation, so
 * calling this on a populated database removes all of its rows.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates decoration candidate db table.
 */
class DecorationCandidateDbTableCreator {
    /**
     * Db version 1 creator.
     */
    static class V1 {
        void createDecorationCandidateTable(final SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS decoration_candidates");
            final StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE decoration_candidates (");
            builder.append(DecorationCandidateColumns._ID + " INTEGER PRIMARY KEY, ");
            builder.append(DecorationCandidateColumns.DECORATION_NAME + " TEXT, ");
            builder.append(DecorationCandidateColumns.THEME_NAME + " TEXT ");
            builder.append(" ) ");
            db.execSQL(builder.toString());
        }
    }
}
