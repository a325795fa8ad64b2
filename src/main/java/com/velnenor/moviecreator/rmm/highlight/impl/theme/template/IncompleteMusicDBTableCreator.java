/*
 * Creates the incomplete_music SQLite table, which holds a music id, a music path and a
 * last-update value, all as TEXT, under an integer primary key. The existing table is dropped
 * before the new one is created, so every earlier row is lost.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates incomplete music db table.
 */
public class IncompleteMusicDBTableCreator {

    /**
     * Db version 1 creator.
     */
    static class V1 {
        void createSectionTable(final SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS incomplete_music");
            final StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE incomplete_music (");
            builder.append(IncompleteMusicColumns._ID + " INTEGER PRIMARY KEY, ");
            //TODO music_path should at least unique.
            builder.append(IncompleteMusicColumns.MUSIC_ID + " TEXT, ");
            builder.append(IncompleteMusicColumns.MUSIC_PATH + " TEXT, ");
            builder.append(IncompleteMusicColumns.LASTUPDATE + " TEXT ");
            builder.append(" ) ");
            db.execSQL(builder.toString());
        }
    }
}
