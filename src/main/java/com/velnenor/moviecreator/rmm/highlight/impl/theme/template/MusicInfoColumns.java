package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.provider.BaseColumns;

/**
 * The columns in music_info table
 */
interface MusicInfoColumns extends BaseColumns {
    /**
     * The title of music as string.
     *
     * @category COLUMN
     */
    String MUSIC_TITLE = "music_title";

    /**
     * The artist of music as string.
     *
     * @category COLUMN
     */
    String MUSIC_ARTIST = "music_artist";

    /**
     * The bpm of music as integer.
     *
     * @category COLUMN
     */
    String BPM = "bpm";

    /**
     * The value as integer that indicates how many prolong beat
     *
     * @category COLUMN
     */
    String EXTRATIME = "extra_time";

    /**
     * The value as integer that indicates how many reduce beat
     * @category COLUMN
     */
    String FADEOUT_LENGTH = "fadeout_length";

    /**
     * The last updated date time of music info table as string.
     *
     * @category COLUMN
     */
    String LASTUPDATE = "lastupdate";
}
