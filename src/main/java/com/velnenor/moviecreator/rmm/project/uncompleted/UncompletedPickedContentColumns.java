/*
 * Column names of the picked-content table, with _ID inherited from BaseColumns.
 */
package com.velnenor.moviecreator.rmm.project.uncompleted;

import android.provider.BaseColumns;

public interface UncompletedPickedContentColumns extends BaseColumns {
    public static final String URI = "uri";
    public static final String DATE_TAKEN = "datetaken";
    public static final String CONTENT_TYPE = "content_type";
    public static final String CUT_START = "cut_start";
    public static final String UNCOMPLETED_PROJECT_ID = "uncompleted_project_id";
    public static final String PICK_METHOD = "pick_method";
    /**
     * Added only by the V6 table upgrade, so a table created by V4 lacks this column until that
     * upgrade runs.
     */
    public static final String DATA = "data";
}
