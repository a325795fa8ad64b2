/*
 * Holds app-wide constants: debug and logging switches, the DCIM output directory, the output file
 * name prefix, extension and date pattern, editing and codec limits, a storage multiplier, and
 * five distinct checker priority values.
 */
package com.velnenor.moviecreator.util;

import android.os.Environment;

/**
 * Constants used in this application.
 *
 */
public class MCConstants {
    public static final boolean DEBUG = false;
    public static final boolean LOG_ENABLED = false;

    /**
     * Resolved once, when the class loads, and ends in a slash so that a file name can be appended
     * directly.
     */
    public static final String DIR_DCIM = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).toString() + "/";

    public static final String OUTPUT_FILE_NAME_PREFIX = "MOV_";
    public static final String OUTPUT_FILE_NAME_EXTENSION = ".mp4";
    public static final String OUTPUT_FILE_NAME_FORMAT = "yyyyMMdd_HHmmss";

    /**
     * 3600000 ms is one hour.
     */
    public static final int MAX_DURATION_TO_EDIT = 3600000;   // millis

    public static final int MEDIA_CODEC_TIMEOUT = 250000;

    public static final int MINIMUM_STORAGE_COEFFICIENT = 2; //times

    public static final int CHECKER_PRIORITY_NO_FILE = 0;
    public static final int CHECKER_PRIORITY_MOVIE_TOO_LONG = 1;
    public static final int CHECKER_PRIORITY_UNSUPPORTED_FORMAT = 2;
    public static final int CHECKER_PRIORITY_STORAGE_SIZE = 3;
    public static final int CHECKER_PRIORITY_MOVIE_TOO_SHORT = 4;
}
