package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.provider.BaseColumns;

/**
 * This class includes the column definition for the Section DB table.
 */
interface SectionColumns extends BaseColumns{

    String SECTION_ID = "section_id";

    String MUSIC_ID = "music_id";

    /**
     * Path of the JSON file holding the section's content slots.
     */
    String CONTENT_SLOTS_PATH = "content_slots_path";

    /**
     * Column for the last update.
     */
    String LASTUPDATE = "lastupdate";

    /**
     * Together with SECTION_ID, selects one section row.
     */
    String THEME_NAME = "theme_name";

}
