package com.velnenor.moviecreator.rmm.debug;

/**
 * {@link Dog} log tags.
 *
 * Logger's output can be filtered with these Tags. <br>
 * How to filter... <br>
 * e.g. adb logcat | grep 'PLYR'
 */
public class LogTags {
    /**
     * Unlike the other tags, this one is not public and is longer than four characters.
     */
    static final String APP = "MovieCreator";

    /** M:ovie Creator implementation specific, if not a common implementation. */
    public static final String MISC = "MISC";

    /** Common tag, used by multiple classes. */
    public static final String COMMON = " COM";

    /** Tag for UI classes. */
    public static final String UI = "  UI";

    /** Tag for all Util classes. */
    public static final String UTIL = "UTIL";

    /** Tag for player classes and helper methods that are related to the player. */
    public static final String PLAYER = "PLYR";

    /** Tag for renderer classes and helper methods that are related to the renderer. */
    public static final String RENDERER = "RNDR";

    /** Relating to the project (creation, deletion, etc). */
    public static final String PROJECT = " PRJ";

    /** Tag for debugging. */
    public static final String DEBUG = " DBG";

    /**
     * Every public tag is exactly four characters, left-padded with spaces (" COM", "  UI"). Keep
     * new tags to that width.
     */
    public static final String TEST = "TEST";

    public static final String IDD = " IDD";

    public static final String HLC = " HLC";

    public static final String FB = "  FB";

    public static final String GA = "  GA";
}
