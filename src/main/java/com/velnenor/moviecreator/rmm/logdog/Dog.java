package com.velnenor.moviecreator.rmm.logdog;

/**
 * Another tracer not logger.
 */
public class Dog {
    /**
     * These values equal the android.util.Log priorities, so Printer hands them straight to
     * Log.println and Toaster matches them against Log constants. Keep the two sets equal.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    /**
     * Until setLogger is called this stays null and every println is dropped. Passing null later
     * turns output off again.
     */
    private static Logger sLogger;

    public interface Logger {
        /**
        * Logs given priority message with optional tag and throwable.
        *
        * @param priority @see android.util.Log
        * @param tag The tag of logging
        * @param msg The message body
        * @param tr Optional throwable
        */
        void println(int priority, String tag, String msg, Throwable tr);
    }

    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    /**
     * A null msg reaches the logger as an empty string. Numbers go through Utils.toString, so
     * 12345 arrives as "12,345".
     */
    public static void println(int priority, String tag, Object msg, Throwable tr) {
        if (sLogger != null) {
            sLogger.println(priority, tag, Utils.toString(msg, ""), tr);
        }
    }

    public static void v(String tag, Object msg, Throwable tr) {
        println(VERBOSE, tag, msg, tr);
    }

    public static void d(String tag, Object msg, Throwable tr) {
        println(DEBUG, tag, msg, tr);
    }

    public static void i(String tag, Object msg, Throwable tr) {
        println(INFO, tag, msg, tr);
    }

    public static void w(String tag, Object msg, Throwable tr) {
        println(WARN, tag, msg, tr);
    }

    public static void e(String tag, Object msg, Throwable tr) {
        println(ERROR, tag, msg, tr);
    }

    public static void a(String tag, Object msg, Throwable tr) {
        println(ASSERT, tag, msg, tr);
    }

    public static void v(String tag, Object msg) {
        v(tag, msg, null);
    }

    public static void d(String tag, Object msg) {
        d(tag, msg, null);
    }

    public static void i(String tag, Object msg) {
        i(tag, msg, null);
    }

    public static void w(String tag, Object msg) {
        w(tag, msg, null);
    }

    public static void e(String tag, Object msg) {
        e(tag, msg, null);
    }

    public static void a(String tag, Object msg) {
        a(tag, msg, null);
    }

    /**
     * These overloads win over the Object ones when the second argument's static type is
     * Throwable, so the throwable becomes tr with an empty message rather than being turned into
     * text.
     */
    public static void v(String tag, Throwable tr) {
        v(tag, null, tr);
    }

    public static void d(String tag, Throwable tr) {
        d(tag, null, tr);
    }

    public static void i(String tag, Throwable tr) {
        i(tag, null, tr);
    }

    public static void w(String tag, Throwable tr) {
        w(tag, null, tr);
    }

    public static void e(String tag, Throwable tr) {
        e(tag, null, tr);
    }

    public static void a(String tag, Throwable tr) {
        a(tag, null, tr);
    }

    /**
     * Builds from the current DogFood factory and is already traced at the first frame outside
     * this package. Nothing is written until pet() is called. With the default Empty factory the
     * whole chain does nothing.
     */
    public static I v(String tag) {
        return DogFood.nu(VERBOSE, tag).trc();
    }

    public static I d(String tag) {
        return DogFood.nu(DEBUG, tag).trc();
    }

    public static I i(String tag) {
        return DogFood.nu(INFO, tag).trc();
    }

    public static I w(String tag) {
        return DogFood.nu(WARN, tag).trc();
    }

    public static I e(String tag) {
        return DogFood.nu(ERROR, tag).trc();
    }

    public static I a(String tag) {
        return DogFood.nu(ASSERT, tag).trc();
    }

    /**
     * Adds exc and pet to DogFood.I, so only builders obtained through Dog can attach a throwable
     * and emit.
     */
    public interface I extends DogFood.I {
        I trc();
        I trc(int delta);

        /**
         * Marks the trace with the caller instance.
         *
         * @param instance The caller instance
         */
        I ins(Object instance);

        /**
         * Shows resulting data as an object.
         *
         * @param res An object being resulted
         */
        I res(Object res);

        /**
         * Appends an current argument data as an object.
         *
         * @param k The argument name
         * @param v An object being appended
         */
        I arg(String k, Object v);

        /**
         * Attaches a throwable to be logged with the message.
         *
         * @param tr An exception instance
         */
        I exc(Throwable tr);

        /**
         * Appends a message as an object.
         *
         * @param msg An object
         */
        I msg(Object msg);

        /**
         * Appends a message as is.
         *
         * @param msg The raw message
         */
        I msg(String msg);

        /**
         * Appends a formatted message.
         *
         * @param fmt The format of message
         * @param args The list of arguments
         */
        I msg(String fmt, Object... args);

        /**
         * Logs the current data.
         */
        void pet();
    }
}
