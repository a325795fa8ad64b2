/*
 * Base for dialog fragments that report outcomes to a single OnDialogResultListener along with a
 * request code, and that can log analytics through TrackingUtil. The request code and tracking
 * tags travel in the arguments bundle written by the Builder and read back in onCreate. The
 * listener is set directly and defaults to a no-op, so subclasses call notifyOnDialogResult
 * without null checks.
 */
package com.velnenor.moviecreator.rmm.ui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;

public abstract class BaseDialogFragment extends DialogFragment {

    protected static final String ARGUMENTS_REQUEST = "ARGUMENTS_REQUEST";

    private static final String ARGUMENTS_TRACKING_SCREEN = "ARGUMENTS_TRACKING_SCREEN";

    private static final String ARGUMENTS_TRACKING_CATEGORY = "ARGUMENTS_TRACKING_CATEGORY";

    /**
     * Shared no-op listener used whenever no listener is set, so mListener is never null.
     */
    private static final OnDialogResultListener sNullListener = new OnDialogResultListener() {
        @Override
        public void onDialogResult(int requestCode, int resultCode, Intent data) {
            /* Do nothing */
        }
    };

    private OnDialogResultListener mListener = sNullListener;

    private int mRequestCode;

    private String mTrackingScreen;

    private String mTrackingCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        Bundle args = getArguments();

        // Without arguments the request code is 0 and both tracking tags are null, which turns
        // tracking off.
        mRequestCode = getArgumentRequestCode(activity, args, 0);
        mTrackingScreen = getArgumentTrackingScreen(activity, args, null);
        mTrackingCategory = getArgumentTrackingCategory(activity, args, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view on every resume, not only the first showing, so returning to the
        // dialog logs it again.
        if (mTrackingScreen != null) {
            TrackingUtil.sendView(mTrackingScreen);
        }
    }

    protected void notifyOnDialogResult(int resultCode, Intent data) {
        if (mTrackingCategory != null) {
            // Matching is by value: DIALOG_RESULT_ACCEPT is -1, the same as RESULT_AFFIRMATIVE, so
            // positive buttons log "Done". DIALOG_RESULT_CANCEL is 0, like RESULT_DISMISSIVE, and
            // logs "Cancel". RESULT_ALTERNATIVE (-2) logs nothing.
            if (resultCode == OnDialogResultListener.DIALOG_RESULT_ACCEPT) {
                TrackingUtil.sendEvent(mTrackingCategory, "Done", null, 0l);
            } else if (resultCode == OnDialogResultListener.DIALOG_RESULT_CANCEL) {
                TrackingUtil.sendEvent(mTrackingCategory, "Cancel", null, 0l);
            }
        }
        // A null data is replaced, so listeners always receive a non-null Intent.
        mListener.onDialogResult(mRequestCode, resultCode,
                (data == null) ? new Intent() : data);
    }

    public void setListener(OnDialogResultListener listener) {
        mListener = (listener == null) ? sNullListener : listener;
    }

    private static int getArgumentRequestCode(
            Context context, Bundle args, int defaultValue) {
        if (args != null) {
            return args.getInt(ARGUMENTS_REQUEST, defaultValue);
        }
        return defaultValue;
    }

    private static String getArgumentTrackingScreen(
            Context context, Bundle args, String defaultValue) {
        if (args != null) {
            return args.getString(ARGUMENTS_TRACKING_SCREEN, defaultValue);
        }
        return defaultValue;
    }

    private static String getArgumentTrackingCategory(
            Context context, Bundle args, String defaultValue) {
        if (args != null) {
            return args.getString(ARGUMENTS_TRACKING_CATEGORY, defaultValue);
        }
        return defaultValue;
    }

    public abstract static class Builder {

        protected Context mContext;

        protected Bundle mArgs;

        protected OnDialogResultListener mListener;

        public Builder(Context context) {
            mContext = context;
            mArgs = new Bundle();
        }

        /**
         * The listener stays in the Builder and is handed over on build, while the request code
         * goes into the bundle.
         */
        protected Builder setTarget(OnDialogResultListener listener, int requestCode) {
            mListener = listener;
            mArgs.putInt(ARGUMENTS_REQUEST, requestCode);
            return this;
        }

        protected Builder setTrackingTags(String screen, String category) {
            mArgs.putString(ARGUMENTS_TRACKING_SCREEN, screen);
            mArgs.putString(ARGUMENTS_TRACKING_CATEGORY, category);
            return this;
        }
    }
}
