/*
 * Column-name constants for the section_music table, adding the _id column from BaseColumns;
 * SectionMusicDBTableCreator builds the table from these.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.provider.BaseColumns;

/*package*/ interface SectionMusicColumns extends BaseColumns {
    String MUSIC_ID = "music_id";
    String MUSIC_PATH = "music_path";
    String START_POSITION = "startPosition";
    String BEFORE_SYNC_PERIOD = "beforeSyncPeriod";
    String DURATION = "duration";
    String LASTUPDATE = "lastupdate";
    String MUSIC_INFO_ID = "music_info_id";
}
