package com.velnenor.gagtmhelper;

import android.content.Context;

/**
 * Stand-in for the vendor helper library com.velnenor.gagtmhelper, served by no registry. The
 * library reports uncaught exceptions to Google Analytics; no analytics service is reached here,
 * so this does nothing. Only the members the app calls.
 */
public class GaGtmExceptionParser {

    private GaGtmExceptionParser() {
    }

    public static void enableExceptionParsing(Context context) {
    }
}
