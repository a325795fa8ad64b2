package com.velnenor.utility.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Helper class that prevents a certain amount of clicks that happens too frequently.
 */
public class ClickTicker {

    /**
     * Length in milliseconds of the window after an accepted click during which further clicks are
     * rejected.
     */
    private static final long RATIO = 500L;
    private static boolean sDisallow = false;
    private static final Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Reopens the window; this runs on the main looper, so the flag is cleared on the main
            // thread.
            sDisallow = false;
        }
    };

    /**
     * Run this method in the start of your click-handling code to see if the click should be
     * prohibited.
     *
     * @return <code>true</code> if the click should be disregarded, else <code>false</code>
     */
    public static boolean tick() {
        // The flag is static and shared by all callers, so one accepted click blocks clicks on
        // every view for 500 ms.
        boolean disallow = sDisallow;
        if (!disallow) {
            sDisallow = true;
            sHandler.sendEmptyMessageDelayed(0, RATIO);
        }
        return disallow;
    }
}
