package com.velnenor.moviecreator.rmm.logdog;

import android.support.annotation.NonNull;

import java.util.HashSet;

/**
 * Filter logger for {@link Dog} series.
 */
public class Filter implements Dog.Logger {
    private int mPriority;
    private final HashSet<String> mInclude = new HashSet<>();
    private final HashSet<String> mExclude = new HashSet<>();
    private final Dog.Logger[] mLoggers;

    /**
     * Creates instance as filter of given loggers
     *
     * @param loggers The masked loggers
     */
    public Filter(@NonNull Dog.Logger... loggers) {
        mPriority = Dog.VERBOSE;
        mLoggers = loggers;
    }

    /**
     * Builder of priority
     *
     * @param priority A minimum loggable priority
     *
     * @return this
     */
    public Filter priority(int priority) {
        mPriority = priority;
        return this;
    }

    /**
     * Builder of tag inclusion
     *
     * @param tag A tag for debugging
     *
     * @return this
     */
    public Filter include(String tag) {
        mInclude.add(tag);
        return this;
    }

    /**
     * Builder of tag exclusion
     *
     * @param tag A tag for debugging
     *
     * @return this
     */
    public Filter exclude(String tag) {
        mExclude.add(tag);
        return this;
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        // A message passes when its priority is at least the minimum, its tag is not excluded, and
        // the include set is empty or contains the tag. Exclusion wins over inclusion.
        if (mPriority <= priority
                && !mExclude.contains(tag)
                && (mInclude.isEmpty() || mInclude.contains(tag))) {
            for (Dog.Logger logger : mLoggers) {
                // Null entries in the logger array are skipped.
                if (logger != null) {
                    logger.println(priority, tag, msg, tr);
                }
            }
        }
    }
}
