package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.provider.BaseColumns;

/**
 * Defines the columns in decoration candidate db table.
 */
interface DecorationCandidateColumns extends BaseColumns {
    /**
     * The name of the theme.
     *
     * @category COLUMN
     */
    String THEME_NAME = "theme_name";

    /**
     * The name of decoration candidate.
     *
     * @category COLUMN
     */
    String DECORATION_NAME = "decoration_name";
}
