package com.velnenor.moviecreator.rmm.debug;

import android.app.Activity;
import android.os.Bundle;

import com.velnenor.moviecreator.util.LogUtil;

/**
 * Debug activity base. Check {@link DebugUtil#isAllowedLaunch} to
 * avoid launching debug activity on user build.
 *
 */
public abstract class DebugActivityBase extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has to run first; Activity throws if a subclass skips calling through to
        // it.
        super.onCreate(savedInstanceState);
        if (!DebugUtil.isAllowedLaunch()) {
            LogUtil.logD("DebugActivity", "Isn't allowed to launch debug Activity on user build");
            finish(); //No launch this.
        }
    }
}
