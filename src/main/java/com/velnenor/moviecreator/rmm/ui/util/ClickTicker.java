/*
 * Throttles repeated clicks across the whole process with one static flag. The first tick returns
 * false and sets the flag, and a message posted to the main looper clears it 500 ms later. Any
 * tick within that window returns true.
 */
package com.velnenor.moviecreator.rmm.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 連続クリックを抑止するためのユーティリティ
 */
public class ClickTicker {

    // Preference

    // クリック間隔(ms)
    private static final long RATIO = 500L;

    // Private

    private static boolean sDisallow = false;

    private static final Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sDisallow = false;
        }
    };

    // Public

    /**
     * クリック間隔を図る
     *
     * @return true = 連続クリック排除、クリック処理を行わないこと
     */
    public static boolean tick() {
        final boolean disallow = sDisallow;
        if (!disallow) {
            sDisallow = true;
            sHandler.sendEmptyMessageDelayed(0, RATIO);
        }
        return disallow;
    }

}
