/*
 * Column-name constants for the theme table, visible only inside this package.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

interface ThemeColumns {

    /**Theme Table*/
    String THEME_NAME = "theme_name";
    String REQUIRED_VIDEO_DURATION = "required_video_duration";
    String THEME_LASTUPDATE = "theme_lastupdate";
}
