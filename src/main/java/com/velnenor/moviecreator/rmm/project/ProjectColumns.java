/*
 * Column-name constants for project rows. BaseColumns supplies _ID, which is used to query project
 * ids from the projects table during migration.
 */
package com.velnenor.moviecreator.rmm.project;

import android.provider.BaseColumns;

interface ProjectColumns extends BaseColumns {
    String TITLE = "title";

    String SUBTITLE = "subtitle";

    String THUMBNAIL_PATH = "thumbnail_path";

    String CREATION_TIME = "creation_time";

    String PLAY_COUNT = "play_count";

    String ORIENTATION = "orientation";

    String THEME_NAME = "theme_name";

    String SOURCE = "source";

    String SOURCE_EXTRA = "source_extra";
}
