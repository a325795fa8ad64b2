package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.provider.BaseColumns;

/**
 * The columns in incomplete_music table
 */
interface IncompleteMusicColumns extends BaseColumns {
    /**
     * Music ID of incompletely used music.
     *
     * @category COLUMN
     */
    String MUSIC_ID = "music_id";

    /**
     * Music path of incompletely used music.
     *
     * @category COLUMN
     */
    String MUSIC_PATH = "music_path";

    /**
     * The last updated time.
     *
     * @category COLUMN
     */
    String LASTUPDATE = "lastupdate";
}
