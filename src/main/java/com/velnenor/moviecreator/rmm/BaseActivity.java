/*
 * Common superclass for the app's activities. It enables vector drawables from resources when the
 * class loads, starts MultiWindowCoverActivity whenever a subclass resumes in or enters
 * multi-window mode on API 24+, and checks read-storage permission through the application
 * context.
 */
package com.velnenor.moviecreator.rmm;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.velnenor.moviecreator.rmm.ui.MultiWindowCoverActivity;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;

/**
 * Base of activities in this application.
 */
public abstract class BaseActivity extends AppCompatActivity {

    static {
        // This allows using vector drawables on pre-21 devices.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check multi-window
        if (Build.VERSION.SDK_INT >= 24 && isInMultiWindowMode()) {
            MultiWindowCoverActivity.startActivity(this);
        }
    }

    @TargetApi(24)
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            MultiWindowCoverActivity.startActivity(this);
        }
    }

    protected boolean isReadExternalStoragePermissionGranted() {
        return PermissionChecker.isReadExternalStoragePermissionGranted(getApplicationContext());
    }
}
