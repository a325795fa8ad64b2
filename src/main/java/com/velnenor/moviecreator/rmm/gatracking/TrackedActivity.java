package com.velnenor.moviecreator.rmm.gatracking;

import android.app.Activity;

import com.velnenor.moviecreator.rmm.util.PermissionChecker;

/**
 * Base class providing Google Analytics tracking.
 */
public abstract class TrackedActivity extends Activity {

    /**
     * Created once per activity instance at construction and bound to this activity, so onStart
     * and onStop always reach the same delegate.
     */
    private final TrackedActivityDelegate mTrackedActivityDelegate =
            TrackedActivityDelegate.create(this);


    @Override
    protected void onStart() {
        super.onStart();
        mTrackedActivityDelegate.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mTrackedActivityDelegate.onStop();
    }

    /**
     * Return whether the READ_EXTERNAL_STORAGE permission is granted.
     *
     * @return true if the permission is granted, false otherwise.
     */
    protected boolean isReadExternalStoragePermissionGranted() {
        // Checked against the application context, not this activity.
        return PermissionChecker.isReadExternalStoragePermissionGranted(getApplicationContext());
    }
}
