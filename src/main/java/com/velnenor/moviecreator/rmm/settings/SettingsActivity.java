package com.velnenor.moviecreator.rmm.settings;

import android.os.Bundle;

import com.velnenor.moviecreator.rmm.BaseActivity;

/**
 * Hosts {@link SettingsFragment}. Its dialogs go through this activity's support fragment
 * manager.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the framework restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
