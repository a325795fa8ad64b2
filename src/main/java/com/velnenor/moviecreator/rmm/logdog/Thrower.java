/*
 * Turns each log call into a new Throwable that carries the message and cause, and hands it to the
 * main thread's uncaught-exception handler. If that thread has none, it uses the process default.
 * The handler is looked up once, at construction.
 */
package com.velnenor.moviecreator.rmm.logdog;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Force exception throwable on main thread.
 */
public class Thrower implements Dog.Logger {
    private final Thread mThread;
    private final Thread.UncaughtExceptionHandler mHandler;

    public Thrower(@NonNull Context context) {
        mThread = context.getMainLooper().getThread();
        final Thread.UncaughtExceptionHandler handler = mThread.getUncaughtExceptionHandler();
        mHandler = handler != null ? handler : Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        if (mHandler != null) {
            mHandler.uncaughtException(mThread, new Throwable(msg, tr));
        }
    }
}
