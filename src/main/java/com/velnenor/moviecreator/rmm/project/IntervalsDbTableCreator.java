package com.velnenor.moviecreator.rmm.project;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the table and trigger for intervals, and updates the table for
 * later schema versions.
 */
/* package */ class IntervalsDbTableCreator {

    /**
     * Adds the sound enable column.
     */
    static class V16 {
        /**
         * Existing rows get 0, which the reader maps to sound off. The CHECK rejects any value
         * other than 0 or 1.
         */
        void updateTable(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE intervals ADD COLUMN sound_enable INTEGER DEFAULT 0 CHECK(sound_enable IN (0,1));");
        }
    }

    /**
     * Adds the source columns and sets the source of photo and video intervals.
     */
    static class V14 {
        void updateTable(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE intervals ADD COLUMN source TEXT  DEFAULT '';");
            db.execSQL("ALTER TABLE intervals ADD COLUMN source_extra TEXT  DEFAULT '';");

            String photoVideoIntervals = "(interval_type="
                    + ProjectIntervalColumns.ProjectIntervalType.PHOTO.val + " OR interval_type="
                    + ProjectIntervalColumns.ProjectIntervalType.VIDEO.val + ")";
            // The two updates are complementary. Photo and video rows get 'facebook_photo' or
            // 'local', and other types keep ''. The columns must be added first.
            db.execSQL("UPDATE intervals SET source='facebook_photo' WHERE " + photoVideoIntervals
                    + " AND EXISTS(SELECT * FROM contents WHERE data=path);");
            db.execSQL("UPDATE intervals SET source='local' WHERE " + photoVideoIntervals
                    + " AND NOT EXISTS(SELECT * FROM contents WHERE data=path);");
        }
    }

    /**
     * Adds the data size and data hash columns.
     */
    static class V9 {
        void updateTable(SQLiteDatabase db) {
            // Existing rows keep size 0 and an empty hash until values are written.
            db.execSQL("ALTER TABLE intervals ADD COLUMN data_size INTEGER   DEFAULT 0;");
            db.execSQL("ALTER TABLE intervals ADD COLUMN data_hash TEXT  DEFAULT '';");
        }
    }

    /**
     * Adds the data column.
     */
    static class V6 {
        void updateTable(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE intervals ADD COLUMN data TEXT  DEFAULT '';");
        }
    }

    /**
     * Creates the interval table, its indexes and its delete trigger.
     */
    static class V1 {
        void createIntervalTable(SQLiteDatabase db){
            // The existing table is dropped first, so any stored intervals are lost.
            db.execSQL("DROP TABLE IF EXISTS intervals");
            // A fresh table lacks the columns added by V6, V9, V14 and V16 until those updates
            // run.
            db.execSQL("CREATE TABLE intervals (_id INTEGER PRIMARY KEY, uri TEXT, interval_type INTEGER, start_time INTEGER, duration INTEGER, interval_index INTEGER, project_id INTEGER, cropped_x INTEGER, cropped_y INTEGER, cropped_width INTEGER, cropped_height INTEGER, cut_start INTEGER, text TEXT, text_render_info TEXT  ) ");
            db.execSQL("CREATE INDEX contents_type_idx ON intervals(interval_type);");
            db.execSQL("CREATE INDEX project_idx ON intervals(project_id);");
        }

        void createIntervalTrigger(SQLiteDatabase db){
            // Dropping first means IF NOT EXISTS below never skips the creation.
            db.execSQL("DROP TRIGGER IF EXISTS interval_delete ;");
            // Deleting an interval also deletes its effects
            db.execSQL("CREATE TRIGGER IF NOT EXISTS interval_delete AFTER DELETE ON intervals FOR EACH ROW BEGIN DELETE FROM effects WHERE interval_id = OLD._id; END;");
        }
    }
}
