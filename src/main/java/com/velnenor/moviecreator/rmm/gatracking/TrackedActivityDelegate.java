/*
 * Connects an activity's start and stop to analytics tracking. create binds the activity, onStart
 * lazily builds one TrackingStatusController, starts it and tracks the start, and onStop tracks
 * the stop and then stops the controller.
 */
package com.velnenor.moviecreator.rmm.gatracking;

import android.app.Activity;

/**
 * Delegate class providing Google Analytics tracking.
 */
public class TrackedActivityDelegate {

    private Activity mActivity;
    private TrackingStatusController mTrackingController = null;

    public static TrackedActivityDelegate create(Activity activity) {
        TrackedActivityDelegate ret = new TrackedActivityDelegate();
        ret.mActivity = activity;
        return ret;
    }

    public void onStart() {
        // The controller is built on the first start and reused by every later start.
        if (mTrackingController == null) {
            mTrackingController = new TrackingStatusController();
        }
        mTrackingController.startGATracking(mActivity.getApplicationContext());
        TrackingUtil.trackActivityStart(mActivity);
    }

    public void onStop() {
        // If onStart never ran there is no controller, so a stop does nothing.
        if (mTrackingController != null) {
            TrackingUtil.trackActivityStop(mActivity);
            mTrackingController.stopGATracking(mActivity.getApplicationContext());
        }
    }
}
