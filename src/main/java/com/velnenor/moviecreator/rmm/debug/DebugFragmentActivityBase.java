package com.velnenor.moviecreator.rmm.debug;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velnenor.moviecreator.util.LogUtil;

/**
 * Same launch check as DebugActivityBase, for debug screens that need the support FragmentManager.
 */
public abstract class DebugFragmentActivityBase extends FragmentActivity {

    /**
     * Debug activity base. Check {@link DebugUtil#isAllowedLaunch} to
     * avoid launching debug activity on user build.
     *
     */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (!DebugUtil.isAllowedLaunch()) {
                LogUtil.logD("DebugActivity", "Isn't allowed to launch debug Activity on user build");
                finish(); //No launch this.
            }
        }

}
