package com.velnenor.moviecreator.rmm;

/**
 * This class contains intent definition used in whole application.
 */
public class MCIntents {
    /** Intent header */
    private static final String INTENT = "com.velnenor.moviecreator.rmm.intent.";

    /** Action header */
    public static final String ACTION = INTENT + "action.";

    /** Action "Create highlight movie" command */
    public static final String ACTION_CREATE_HIGHLIGHT_MOVIE = ACTION + "ACTION_CREATE_HIGHLIGHT_MOVIE";

    /** Action show movie page */
    public static final String ACTION_SHOW_MOVIE_PAGE = ACTION + "ACTION_SHOW_MOVIE_PAGE";

    /** Action show content picker page */
    public static final String ACTION_SHOW_CONTENT_PICKER = ACTION + "ACTION_SHOW_CONTENT_PICKER";

    /** Extra header */
    public static final String EXTRA = INTENT + "extra.";
    /** Extra value: App shortcuts id */
    public static final String EXTRA_APP_SHORTCUTS_ID = EXTRA + "APP_SHORTCUTS_ID";

    /* Do not create instance. */
    private MCIntents() {
    }
}
