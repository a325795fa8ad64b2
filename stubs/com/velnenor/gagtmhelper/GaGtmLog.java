package com.velnenor.gagtmhelper;

/**
 * Stand-in for the vendor helper library com.velnenor.gagtmhelper (Google Analytics through Tag
 * Manager), served by no registry: switches the helper's log output. Only the members the app
 * calls.
 */
public class GaGtmLog {

    private static boolean sEnabled = true;

    private GaGtmLog() {
    }

    public static void enable(boolean enabled) {
        sEnabled = enabled;
    }

    static boolean isEnabled() {
        return sEnabled;
    }
}
