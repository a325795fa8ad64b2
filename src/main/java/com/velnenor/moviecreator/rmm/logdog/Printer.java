/*
 * Writes each record to the Android log under a combined tag such as "App[Net]", with the
 * throwable's stack trace appended on new lines.
 */
package com.velnenor.moviecreator.rmm.logdog;

import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Native {@link android.util.Log} write.
 */
public class Printer implements Dog.Logger {
    private final String mTag;

    public Printer(@NonNull String tag) {
        mTag = tag;
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        if (msg == null) {
            msg = "";
        }

        if (tr != null) {
            msg += "\n" + Log.getStackTraceString(tr);
        }

        Log.println(priority, mTag + "[" + tag + "]", msg);
    }
}
