/*
 * Measures wall-clock time from construction or start() and shows it with the name of the thread
 * that started it: 1234 ms becomes "<Elapsed 1.234s on main>".
 */
package com.velnenor.moviecreator.rmm.logdog;

import java.util.Locale;

public class DogTicker {
    private long mStartTime;
    private long mElapsedTime;
    private String mThread;

    public DogTicker() {
        start();
    }

    public DogTicker start() {
        mStartTime = System.currentTimeMillis();
        mElapsedTime = 0;
        mThread = Thread.currentThread().getName();
        return this;
    }

    public DogTicker stop() {
        mElapsedTime = System.currentTimeMillis() - mStartTime;
        return this;
    }

    @Override
    public String toString() {
        // Zero means not yet stopped, so printing without stop() reports the time so far.
        if (mElapsedTime == 0) {
            stop();
        }

        return String.format(Locale.ROOT, "<Elapsed %d.%03ds on %s>",
                mElapsedTime / 1000, mElapsedTime % 1000, mThread);
    }
}
