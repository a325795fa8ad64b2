/*
 * Holds the SQL for the theme table. V1 creates the table from scratch after dropping any existing
 * copy, and V6 adds the required_video_duration column.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.database.sqlite.SQLiteDatabase;

class ThemeDbTableCreator {
    static class V1 {
        void createThemeTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS theme");
            db.execSQL("CREATE TABLE theme ("
                    + "theme_name text primary key, "
                    + "theme_lastupdate TEXT  "
                    + ") ");
        }

    }

    static class V6 {
        void updateTable(SQLiteDatabase db) {
            // Existing rows take the default of 6000. SQLite rejects adding a column that already
            // exists, so this must run at most once on each database.
            db.execSQL("ALTER TABLE theme ADD COLUMN required_video_duration INTEGER DEFAULT 6000;");
        }
    }
}
