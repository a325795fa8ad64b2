/*
 * Shows an upload's progress while FacebookPostService runs, binding to the service between
 * onStart and onStop. On connection it registers a listener for the command id in the current
 * intent. That listener, built with a main-looper Handler, forwards progress to
 * ProgressDialogFragment and finishes the activity when the service reports completion. The
 * fragment keeps the last indeterminate, progress and cancelable values in fields and in saved
 * state, and applies them to its ProgressDialog on resume, since updates can arrive before the
 * dialog exists. Either button dismisses the dialog, which finishes the activity; Cancel also asks
 * the service to cancel the command.
 */
package com.velnenor.moviecreator.rmm.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.utility.app.dialog.DialogManager;

import java.text.NumberFormat;

/**
 * Displays the upload progress for Facebook.
 */
public class FacebookPostProgressActivity extends BaseActivity implements ServiceConnection {

    public static final String EXTRA_COMMAND_ID = "com.velnenor.moviecreator.rmm.intent.extra.COMMAND_ID";
    public static final String EXTRA_PROGRESS_INDETERMINATE = "com.velnenor.moviecreator.rmm.intent.extra.PROGRESS_INDETERMINATE";
    public static final String EXTRA_PROGRESS = "com.velnenor.moviecreator.rmm.intent.extra.PROGRESS";
    public static final String EXTRA_CANCELABLE = "com.velnenor.moviecreator.rmm.intent.extra.CANCELABLE";
    private static final String DIALOG = "dialog";

    private ProgressDialogFragment mProgressDialog;
    private DialogManager mDialogManager;
    private FacebookPostService.IFacebookPostService mIFacebookPostService;

    /**
     * Starts the activity.
     *
     * @param commandId
     *            The id of the command.
     */
    public static void startActivity(Context context, int commandId) {
        Intent activityIntent = new Intent(context, FacebookPostProgressActivity.class);
        // NEW_TASK lets a non-activity context start this activity.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activityIntent.putExtra(EXTRA_COMMAND_ID, commandId);
        // The dialog starts indeterminate and cancelable until the service reports otherwise.
        activityIntent.putExtra(EXTRA_PROGRESS_INDETERMINATE, true);
        activityIntent.putExtra(EXTRA_CANCELABLE, true);
        context.startActivity(activityIntent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("  FB", DogFood.trc());
        mDialogManager = DialogManager.from(getSupportFragmentManager());

        if (savedInstanceState == null) {
            mProgressDialog = new ProgressDialogFragment();
            mProgressDialog.setArguments(getIntent().getExtras());
            mDialogManager.showDialog(mProgressDialog, DIALOG);
            // Runs the show transaction now, so the fragment is in the manager before the service
            // connection can deliver progress.
            getSupportFragmentManager().executePendingTransactions();
        } else {
            // After recreation the restored fragment is looked up by tag; it can be null, which
            // the listener checks.
            mProgressDialog = (ProgressDialogFragment) mDialogManager.findDialog(DIALOG);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Dog.d("  FB", DogFood.trc());
        // Storing the new intent means a later onServiceConnected registers for the new command
        // id.
        setIntent(intent);
        mProgressDialog = new ProgressDialogFragment();
        mProgressDialog.setArguments(intent.getExtras());
        mDialogManager.showDialog(mProgressDialog, DIALOG);
        getSupportFragmentManager().executePendingTransactions();

        // If already bound, the listener moves to the new command now; otherwise
        // onServiceConnected does it.
        if (mIFacebookPostService != null) {
            int commandId = intent.getIntExtra(EXTRA_COMMAND_ID, 0);
            mIFacebookPostService.setListener(commandId, mListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Dog.d("  FB", DogFood.trc());
        if (!bindService(new Intent(this, FacebookPostService.class), this,
                BIND_AUTO_CREATE | BIND_ADJUST_WITH_ACTIVITY)) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        Dog.d("  FB", DogFood.trc());
        // Pairs with the bind in onStart.
        unbindService(this);
        super.onStop();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Dog.d("  FB", DogFood.trc());
        // The binder is cast directly, so it must be the service's IFacebookPostService
        // implementation.
        mIFacebookPostService = (FacebookPostService.IFacebookPostService) service;
        // 0 when the extra is missing.
        int commandId = getIntent().getIntExtra(EXTRA_COMMAND_ID, 0);
        mIFacebookPostService.setListener(commandId, mListener);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Dog.d("  FB", DogFood.trc());
        mIFacebookPostService = null;
        // The connection was lost, so no further progress can arrive.
        finish();
    }

    private FacebookPostService.Listener mListener = new FacebookPostService.Listener(new Handler(
            Looper.getMainLooper())) {

        @Override
        void onProgressUpdated(boolean indeterminate, int progress, boolean cancelable) {
            Dog.d("  FB", DogFood.trc());
            // Null when no fragment was found after recreation; updates are then dropped.
            if (mProgressDialog != null) {
                mProgressDialog.setProgress(indeterminate, progress, cancelable);
            }
        }

        @Override
        void onFinished() {
            Dog.d("  FB", DogFood.trc());
            FacebookPostProgressActivity.this.finish();
        }
    };

    /**
     * Displays the progress and allows the user to continue in the background or cancel.
     */
    public static class ProgressDialogFragment extends DialogFragment implements
            DialogInterface.OnClickListener {

        private ProgressDialog mDialog;
        private int mCommandId;
        private boolean mIndeterminate;
        private int mProgress;
        private boolean mCancelable;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The arguments are the launch intent's extras, and the defaults match what
            // startActivity puts in; saved state then overrides them with the last values pushed
            // through setProgress.
            mCommandId = getArguments().getInt(EXTRA_COMMAND_ID, 0);
            mIndeterminate = getArguments().getBoolean(EXTRA_PROGRESS_INDETERMINATE, true);
            mProgress = getArguments().getInt(EXTRA_PROGRESS, 0);
            mCancelable = getArguments().getBoolean(EXTRA_CANCELABLE, true);

            if (savedInstanceState != null) {
                mIndeterminate = savedInstanceState
                        .getBoolean(EXTRA_PROGRESS_INDETERMINATE, mIndeterminate);
                mProgress = savedInstanceState.getInt(EXTRA_PROGRESS, mProgress);
                mCancelable = savedInstanceState.getBoolean(EXTRA_CANCELABLE, mCancelable);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Null hides the "current/max" text, leaving only the percentage.
            mDialog.setProgressNumberFormat(null);
            // With max 100, progress is read as a percent; for example, progress 42 shows as 42%
            // through the percent format set in bindContent.
            mDialog.setMax(100);
            mDialog.setMessage(getString(R.string.movie_creator2_strings_notification_posting_to_fb_event_txt));
            mDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.movie_creator2_strings_button_hide_txt), this);
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    this);
            return mDialog;
        }

        @Override
        public void onResume() {
            super.onResume();
            // By onResume the dialog has been shown, so getButton returns a real button and any
            // progress stored before the dialog existed is applied.
            bindContent();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean(EXTRA_PROGRESS_INDETERMINATE, mIndeterminate);
            outState.putInt(EXTRA_PROGRESS, mProgress);
            outState.putBoolean(EXTRA_CANCELABLE, mCancelable);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    // Hide leaves the upload running in the service; the dismissal triggers
                    // onDismiss, which finishes the activity.
                    dialog.dismiss(); // Hide this activity.
                    break;
                case Dialog.BUTTON_NEGATIVE:
                    // Cancellation goes to the service by command id, then the dialog closes the
                    // same way as Hide.
                    FacebookPostService.cancelCommand(getActivity(), mCommandId);
                    dialog.dismiss(); // Hide this activity.
                    break;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            Activity activity = getActivity();
            // The activity is null if the fragment is already detached.
            if (activity != null) {
                activity.finish();
            }
        }

        /**
         * Sets the progress.
         *
         * @param indeterminate
         *            True if the progress is indeterminate.
         * @param progress
         *            The progress.
         * @param cancelable
         *            True if the upload can be canceled.
         */
        public void setProgress(boolean indeterminate, int progress, boolean cancelable) {
            // Values are stored first so bindContent can apply them later when mDialog is still
            // null.
            mIndeterminate = indeterminate;
            mProgress = progress;
            mCancelable = cancelable;
            bindContent();
        }

        private void bindContent() {
            if (mDialog != null) {
                mDialog.setIndeterminate(mIndeterminate);
                // Percent text only for determinate progress.
                mDialog.setProgressPercentFormat(mIndeterminate ? null : NumberFormat
                        .getPercentInstance());
                mDialog.setProgress(mProgress);
                // Only Cancel follows the cancelable flag; Hide stays enabled.
                mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(mCancelable);
            }
        }
    }
}
