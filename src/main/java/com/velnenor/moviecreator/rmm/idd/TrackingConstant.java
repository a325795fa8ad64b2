/*
 * String constants naming tracking event categories and labels; the values are human-readable text
 * with spaces and mixed case.
 */
package com.velnenor.moviecreator.rmm.idd;

public class TrackingConstant {
    /* ========== Common ========== */
    public static final String COMMON_EVENT = "Event";
    public static final String COMMON_MONTHLY = "Monthly";
    public static final String COMMON_WEEKLY = "Weekly";
    public static final String COMMON_YEARLY = "Yearly";
    public static final String COMMON_RANDOM = "Random";

    /* ========== Scratch Creation ========== */
    /* category */
    public static final String EVENT_CAT_SCRATCH_CREATION_FROM_MENU = "Scratch Creation From Menu";
    /**
     * Categories that record where a scratch creation started: the menu, an app shortcut or the
     * welcome page.
     */
    public static final String EVENT_CAT_SCRATCH_CREATION_FROM_APP_SHORTCUTS = "Scratch Creation From App Shortcuts";
    public static final String EVENT_CAT_SCRATCH_CREATION_FROM_WELCOME_PAGE = "Scratch Creation From Welcome Page";

    /* label */
    public static final String EVENT_LABEL_EXPORT_SIZE_FULL_HD = "Full HD";
    /**
     * Export-size labels; with spaces removed and lower-cased, "Full HD", "HD" and "SD" match
     * entries of IddUtil.convertToResolutionType.
     */
    public static final String EVENT_LABEL_EXPORT_SIZE_HD = "HD";
    public static final String EVENT_LABEL_EXPORT_SIZE_SD = "SD";
    /**
     * "Error" matches no resolution entry, so convertToResolutionType returns null for it.
     */
    public static final String EVENT_LABEL_EXPORT_SIZE_ERROR = "Error";

    /* label */
    public static final String EVENT_LABEL_WHERE_FROM_NORMAL_PAGE = "from Normal Page";
    /**
     * Labels recording which screen an action came from.
     */
    public static final String EVENT_LABEL_WHERE_FROM_STORY = "from Story";
    public static final String EVENT_LABEL_WHERE_FROM_PLAYER = "from Player";
    public static final String EVENT_LABEL_WHERE_FROM_END_VIEW = "from End view";
}
