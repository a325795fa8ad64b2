/*
 * Holds per-version schema steps for the effects table: V1 builds the table and V13 removes stored
 * SLIDE effects.
 */
package com.velnenor.moviecreator.rmm.project;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates and updates the effects table.
 */
class EffectsDbTableCreator {

    static class V1 {
        void createEffectsTable(SQLiteDatabase db) {
            // Dropping first means any existing effect rows are lost when this runs.
            db.execSQL("DROP TABLE IF EXISTS " + "effects");
            db.execSQL("CREATE TABLE " + "effects" + " ("
                    + EffectsColumns._ID + " INTEGER PRIMARY KEY, "
                    + EffectsColumns.INTERVAL_ID + " INTEGER, "
                    + EffectsColumns.EFFECT_NAME + " TEXT, "
                    + EffectsColumns.START + " INTEGER, "
                    + EffectsColumns.DURATION + " INTEGER, "
                    + EffectsColumns.EXTRA + " TEXT "
                    + " ) ");
        }
    }

    static class V13 {
        void removeSlideEffect(SQLiteDatabase db) {
            // Deletes every row named SLIDE, whatever interval it belongs to.
            db.delete("effects", EffectsColumns.EFFECT_NAME + " = ?",
                    new String[] { "SLIDE" });
        }
    }

}
