package com.velnenor.moviecreator.util;

import android.util.Log;

/**
 * This is a <code>Log</code> wrapper class. When logging is enabled this helper
 * prints log messages including a tag. When it is disabled only fatal
 * messages are output.
 *
 *
 */
public class LogUtil {

    /**
     * This is a compile-time constant. With false the guarded Log calls are dropped, but callers
     * still build their message strings before calling.
     */
    public static final boolean LOG_ENABLED = false;

    private static final String APP_TAG = "MovieCreator";

    /**
     * Logs a verbose message.
     *
     * @param tag Tag string to use for the message.
     * @param msg The message to log.
     */
    public static void logV(String tag, String msg) {
        if (LOG_ENABLED) {
            // All output shares APP_TAG, with the caller's tag in brackets. For example, tag
            // "ExifUtil" and msg "x" log "[ExifUtil] x".
            Log.v(APP_TAG, "[" + tag + "] " + msg);
        }
    }

    /**
     * Logs a debug message.
     *
     * @param tag Tag string to use for the message.
     * @param msg The message to log.
     */
    public static void logD(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.d(APP_TAG, "[" + tag + "] " + msg);
        }
    }

    /**
     * Logs a warning message.
     *
     * @param tag Tag string to use for the message.
     * @param msg The message to log.
     */
    public static void logW(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.w(APP_TAG, "[" + tag + "] " + msg);
        }
    }

    /**
     * Logs an error message.
     *
     * @param tag Tag string to use for the message.
     * @param msg The message to log.
     */
    public static void logE(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.e(APP_TAG, "[" + tag + "] " + msg);
        }
    }

    /**
     * Logs an error message.
     *
     * @param tag Tag string to use for the message.
     * @param msg The message to log.
     * @param tr Exception which cause the error.
     */
    public static void logE(String tag, String msg, Throwable tr) {
        if (LOG_ENABLED) {
            Log.e(APP_TAG, "[" + tag + "] " + msg, tr);
        }
    }

    /**
     * Converts exception stacktrace to string and logs it.
     *
     * @param t Throwable. Input exception.
     */
    public static void printStackTrace(Throwable t) {
        if (LOG_ENABLED) {
            // Create a stringbuffer for the whole trace
            StringBuffer trace = new StringBuffer();
            StackTraceElement[] stack = t.getStackTrace();

            // Add the first line
            trace.append(t.toString());
            trace.append('\n');
            // print the stacktrace elements line for line
            for (StackTraceElement ste : stack) {
                trace.append('\t').append(ste);
                trace.append('\n');
            }
            
            // Goes through logE, which rechecks the same flag. Only t's own frames are listed, not
            // its cause or suppressed throwables.
            LogUtil.logE("printStackTrace", trace.toString());
        }
    }

    /**
     * Logs an fatal message.
     *
     * @param tag Tag string to use for the message.
     * @param msg The message to log.
     */
    public static void logFatal(String tag, String msg) {
        // Not guarded by LOG_ENABLED, so this always logs.
        Log.e(APP_TAG, "[" + tag + "] " + msg);
    }
    
    /**
     * Logs an fatal message.
     *
     * @param tag Tag string to use for the message.
     * @param msg The message to log.
     * @param tr Exception which cause the error.
     */
    public static void logFatal(String tag, String msg, Throwable tr) {
        // Appends only tr.toString(), not the stack trace. A null tr throws NullPointerException.
        Log.e(APP_TAG, "[" + tag + "] " + msg + ", " + tr.toString());
    }

}
