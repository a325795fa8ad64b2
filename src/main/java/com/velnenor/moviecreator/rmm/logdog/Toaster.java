/*
 * Shows each log message as a short Toast whose text color depends on the priority. println may be
 * called from any thread: showToast posts the work to a Handler on the main looper, so the Toast
 * is built and shown on the main thread. Only the throwable's toString is appended, not its stack
 * trace.
 */
package com.velnenor.moviecreator.rmm.logdog;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A notice of execution on UI thread.
 */
public class Toaster implements Dog.Logger {
    private final Context mContext;
    private final Handler mHandler;

    public Toaster(@NonNull Context context) {
        // Keeps the application context rather than the given one, so the logger does not hold a
        // reference to an Activity.
        mContext = context.getApplicationContext();

        mHandler = new Handler(context.getMainLooper());
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        if (msg == null) {
            msg = "";
        }

        if (tr != null) {
            msg += "\n" + tr.toString();
        }

        switch (priority) {
        case Log.VERBOSE:
            showToast(msg, VERBOSE);
            break;
        case Log.DEBUG:
            showToast(msg, DEBUG);
            break;
        case Log.INFO:
            showToast(msg, INFO);
            break;
        case Log.WARN:
            showToast(msg, WARN);
            break;
        case Log.ERROR:
            showToast(msg, ERROR);
            break;
        case Log.ASSERT:
            showToast(msg, ASSERT);
            break;
        // Any priority outside the standard Log levels falls back to the verbose color.
        default:
            showToast(msg, VERBOSE);
            break;
        }
    }

    private static final int VERBOSE = 0xFFBBBBBB;
    private static final int DEBUG = 0xFF5394EC;
    private static final int INFO = 0xFFA8C023;
    private static final int WARN = 0xFFD6BF55;
    private static final int ERROR = 0xFFFF6B68;
    private static final int ASSERT = 0xFFAE8ABE;

    private void showToast(final String msg, final int color) {

        mHandler.post(new Runnable() {
            public void run() {
                final Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                // Only a TextView is recolored; any other view is shown as it is.
                final View v = toast.getView().findViewById(android.R.id.message);

                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(color);
                }

                toast.show();
            }
        });
    }
}
