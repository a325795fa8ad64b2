/*
 * Creates and upgrades the picked-content table in SQLite: V4 builds it from scratch with an index
 * on the project id, and V6 adds the data column. V6 must therefore run after a V4 table exists.
 */
package com.velnenor.moviecreator.rmm.project.uncompleted;

import android.database.sqlite.SQLiteDatabase;

public class UncompletedPickedContentDbTableCreator {

    public static class V4 {
        public void createUncompletedPickedContentTable (SQLiteDatabase db) {
            // Dropping first discards any existing rows, and in SQLite it also removes the table's
            // indexes, so the CREATE INDEX below does not clash when this is run again.
            db.execSQL("DROP TABLE IF EXISTS " + TableName.UNCOMPLETED_PICKED_CONTENT);
            db.execSQL("CREATE TABLE " + TableName.UNCOMPLETED_PICKED_CONTENT + " ("
                    + UncompletedPickedContentColumns._ID                    + " INTEGER PRIMARY KEY, "
                    + UncompletedPickedContentColumns.URI                    + " TEXT, "
                    + UncompletedPickedContentColumns.DATE_TAKEN             + " INTEGER, "
                    + UncompletedPickedContentColumns.CONTENT_TYPE           + " INTEGER, "
                    + UncompletedPickedContentColumns.CUT_START              + " INTEGER, "
                    + UncompletedPickedContentColumns.UNCOMPLETED_PROJECT_ID + " INTEGER, "
                    + UncompletedPickedContentColumns.PICK_METHOD            + " INTEGER "
                    + " ) ");
            db.execSQL("CREATE INDEX uncompleted_project_idx ON "
                    + TableName.UNCOMPLETED_PICKED_CONTENT + "("
                    + UncompletedPickedContentColumns.UNCOMPLETED_PROJECT_ID
                    +");");
        }
    }

    public static class V6 {
        public void updateTable(SQLiteDatabase db) {
            // Existing rows get an empty string in the new column; running this twice fails
            // because SQLite rejects a duplicate column name.
            db.execSQL("ALTER TABLE " + TableName.UNCOMPLETED_PICKED_CONTENT
                    + " ADD COLUMN " + UncompletedPickedContentColumns.DATA + " TEXT "
                    + " DEFAULT '';");
        }
    }
}
