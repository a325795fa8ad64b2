/*
 * Column names of the pattern table; extending BaseColumns adds the _ID column used as its primary
 * key.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.provider.BaseColumns;

interface PatternColumns extends BaseColumns {

    String PATTERN_PATH = "pattern_path";

    String LASTUPDATE = "lastupdate";

    String THEME_NAME = "theme_name";
}
