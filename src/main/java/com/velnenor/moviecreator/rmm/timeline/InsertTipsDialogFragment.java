/*
 * Shows a full-window tip dialog about inserting content, configured entirely through an arguments
 * Bundle. The nested Builder writes the message, button text, auto-dismiss delay and outside-touch
 * choice into that Bundle and creates the fragment with Fragment.instantiate. Those settings are
 * read back in onCreateDialog, onCreateView and onResume through static getters that fall back to
 * defaults when a key or the Bundle is absent. The listener gets RESULT_OK when the action button
 * is pressed, and RESULT_CANCELED on cancel, outside touch or timeout. A main-thread Handler runs
 * the timeout, which is posted in onResume and removed in onPause.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.ui.dialog.BaseDialogFragment;
import com.velnenor.moviecreator.rmm.ui.dialog.OnDialogResultListener;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;

/**
 * The DialogFragment that displays user tips for inserting contents.
 */
public class InsertTipsDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private static final String ARGUMENTS_MESSAGE_STR = "ARGUMENTS_MESSAGE_STR";
    private static final String ARGUMENTS_MESSAGE_RES = "ARGUMENTS_MESSAGE_RES";
    private static final String ARGUMENTS_MESSAGE_FORMAT_ARGS = "ARGUMENTS_MESSAGE_FORMAT_ARGS";
    private static final String ARGUMENTS_ACTION_BUTTON_TEXT = "ARGUMENTS_ACTION_BUTTON_TEXT";
    private static final String ARGUMENTS_DURATION = "ARGUMENTS_DURATION";
    private static final String ARGUMENTS_OUTSIDE_DISMISS = "ARGUMENTS_OUTSIDE_DISMISS";

    /**
     * Bound to the main looper so the dismiss ticker runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reports a cancel before dismissing, so a timeout reaches the listener the same way a user
     * cancel does.
     */
    private final Runnable mDismissTicker = new Runnable() {
        @Override
        public void run() {
            notifyCancel();
            dismiss();
        }
    };

    /**
     * The builder for InsertTipsDialogFragment.
     */
    public static class Builder extends BaseDialogFragment.Builder {

        /**
         * Creates a Builder object with context.
         * @param context The context to use.
         */
        public Builder(Context context) {
            super(context);
        }

        /**
         * Sets message resource with variable args for the dialog.
         *
         * @param resId resource ID of message string. It supports format variable arguments.
         * @param args String args for the arguments in message string.
         * @return This object for builder chain.
         */
        public Builder setMessage(int resId, String... args) {
            // Without the removal below, an earlier setMessage(String) would still win, because
            // getArgumentMessage checks the string key first.
            mArgs.putInt(ARGUMENTS_MESSAGE_RES, resId);
            mArgs.putStringArray(ARGUMENTS_MESSAGE_FORMAT_ARGS, args);
            // Clear setMessage(String msg)
            mArgs.remove(ARGUMENTS_MESSAGE_STR);
            return this;
        }

        /**
         * Sets message text for the dialog.
         *
         * @param message message string
         * @return This object for builder chain.
         */
        public Builder setMessage(String message) {
            // The string key is already read first, so this form wins; clearing the resource keys
            // leaves the Bundle holding a single message.
            mArgs.putString(ARGUMENTS_MESSAGE_STR, message);
            // Clear setMessage(int resId, String... args)
            mArgs.remove(ARGUMENTS_MESSAGE_RES);
            mArgs.remove(ARGUMENTS_MESSAGE_FORMAT_ARGS);
            return this;
        }

        /**
         * Sets the text of the action button. The button is hidden if no text is set.
         *
         * @param actionButtonTextId resource ID of the button text.
         * @return This object for builder chain.
         */
        public Builder setActionButtonText(int actionButtonTextId) {
            // A value of 0 counts as unset and hides the button in onCreateView.
            mArgs.putInt(ARGUMENTS_ACTION_BUTTON_TEXT, actionButtonTextId);
            return this;
        }

        /**
         * Sets the time after which the dialog is dismissed automatically.
         *
         * @param miliSeconds the delay in milliseconds.
         * @return This object for builder chain.
         */
        public Builder setDuration(int miliSeconds) {
            // Zero or a negative value turns the auto-dismiss off; onResume restarts the full
            // delay each time.
            mArgs.putInt(ARGUMENTS_DURATION, miliSeconds);
            return this;
        }

        /**
         * Defaults to false when never called. When true, the dialog window asks for outside-touch
         * events and closes on the first one, reporting a cancel.
         */
        public Builder setDismissOnTouchOutside(boolean dismiss) {
            mArgs.putBoolean(ARGUMENTS_OUTSIDE_DISMISS, dismiss);
            return this;
        }

        /**
         * Sets OnDialogResultListener with request code for the builder.
         *
         * @param listener The listener to notify result.
         * @param requestCode The request code for listener.
         * @return This object for builder chain.
         */
        @Override
        public Builder setTarget(OnDialogResultListener listener, int requestCode) {
            super.setTarget(listener, requestCode);
            return this;
        }

        /**
         * Creates an InsertTipsDialogFragment
         * @return the instance of InsertTipsDialogFragment that is created with the configuration of the target builder
         */
        public InsertTipsDialogFragment build() {
            // The settings travel as the fragment's arguments Bundle, while the listener is set
            // directly on the new instance.
            InsertTipsDialogFragment fragment = (InsertTipsDialogFragment) Fragment.instantiate(mContext,
                    InsertTipsDialogFragment.class.getName(), mArgs);
            fragment.setListener(mListener);
            return fragment;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before onCreateDialog reads getTheme() for the Dialog it
        // builds.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_MC_InsertTips);
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // ACTION_OUTSIDE arrives only when FLAG_WATCH_OUTSIDE_TOUCH is set below, so this branch
        // acts only when dismiss-on-outside-touch was requested. It then returns false instead of
        // passing the event on.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                boolean ret = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    notifyCancel();
                    dismiss();
                } else {
                    ret = super.onTouchEvent(event);
                }
                return ret;
            }
        };
        // Turns off the Dialog's own outside-touch cancel, so outside touches are handled only by
        // the override above.
        dialog.setCanceledOnTouchOutside(false);
        //window scale to full display
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // MATCH_PARENT in both directions makes the dialog window fill the display.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        // FLAG_NOT_TOUCH_MODAL is set in both branches so touches outside the window reach the
        // windows behind it. The first branch also adds FLAG_WATCH_OUTSIDE_TOUCH so the dialog
        // still gets an ACTION_OUTSIDE notice of them.
        if (getDismissOnTouchOutside(getActivity(), getArguments(), false)) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        } else {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        Bundle arguments = getArguments();

        // An empty string is the fallback when no message key is set or the resource ID is 0.
        String message = getArgumentMessage(activity, arguments, "");
        int actionButtonText = getArgumentActionButtonText(activity, arguments, 0);

        View root = inflater.inflate(R.layout.insert_tips_dialog, container);

        // The outer view gets this listener too, but onClick ignores every ID except the action
        // button, so taps on the tip body do nothing.
        root.findViewById(R.id.insert_tips_dialog).setOnClickListener(this);

        TextView textView = (TextView) root.findViewById(R.id.text);
        textView.setText(message);

        Button actionButton = (Button) root.findViewById(R.id.insert_action_button);
        actionButton.setOnClickListener(this);

        if (actionButtonText != 0) {
            actionButton.setText(actionButtonText);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            actionButton.setVisibility(View.INVISIBLE);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        int delay = getArgumentDuration(getActivity(), getArguments(), 0);
        // For example, a 3000 ms duration paused after 2000 ms is posted again for a full 3000 ms
        // on the next resume, because onPause removes the pending run.
        if (delay > 0) {
            mHandler.postDelayed(mDismissTicker, delay);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Dialog dialog = getDialog();
        // Only a dialog that is currently showing is hidden and shown again under the new
        // configuration; a dismissed or not-yet-shown dialog is left alone.
        if (getShowsDialog() && dialog != null && dialog.isShowing()) {
            dialog.hide();
            dialog.show();
        }
    }

    @Override
    public void onPause() {
        // Removing the ticker before pausing stops a timeout from dismissing the dialog while it
        // is not in the foreground.
        mHandler.removeCallbacks(mDismissTicker);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.insert_action_button:
                // The tip is marked as shown only through the action button, not on cancel or
                // timeout, and the write uses the application context.
                PreferenceDataUtil.setInsertTipsShown(getActivity().getApplicationContext(), true);
                notifyAccept();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Covers system cancels such as the back key; the timeout and outside-touch paths call
        // notifyCancel themselves because they close with dismiss().
        notifyCancel();
    }

    private void notifyAccept() {
        notifyOnDialogResult(Activity.RESULT_OK, new Intent());
    }

    private void notifyCancel() {
        notifyOnDialogResult(Activity.RESULT_CANCELED, new Intent());
    }

    /**
     * The string key has priority over the resource key. For a resource, getString(resId) returns
     * the raw text when no format args were stored, and formats it like String.format when they
     * were.
     */
    private static String getArgumentMessage(final Context context, final Bundle args, String defaultVal) {
        String message = defaultVal;
        if (args != null) {
            if (args.containsKey(ARGUMENTS_MESSAGE_STR)) {
                message = args.getString(ARGUMENTS_MESSAGE_STR);
            } else if (args.containsKey(ARGUMENTS_MESSAGE_RES)) {
                int resId = args.getInt(ARGUMENTS_MESSAGE_RES);
                // A resource ID of 0 is skipped and the default stays.
                if (resId != 0) {
                    String[] formatArgs = args.getStringArray(ARGUMENTS_MESSAGE_FORMAT_ARGS);
                    if (formatArgs == null) {
                        // no format arguments
                        message = context.getString(resId);
                    } else {
                        // has format arguments
                        message = context.getString(resId, (Object[]) formatArgs);
                    }
                }
            }
        }
        return message;
    }

    private static int getArgumentActionButtonText(final Context context, final Bundle args, int defaultVal) {
        int ret = defaultVal;
        if (args != null) {
            // Bundle.getInt returns the passed default when the key is missing, so an absent entry
            // keeps 0 and the button is hidden.
            ret = args.getInt(ARGUMENTS_ACTION_BUTTON_TEXT, ret);
        }
        return ret;
    }

    private static int getArgumentDuration(final Context context, final Bundle args, int defaultVal) {
        int ret = defaultVal;
        if (args != null) {
            ret = args.getInt(ARGUMENTS_DURATION, ret);
        }
        return ret;
    }

    private static boolean getDismissOnTouchOutside(final Context context, final Bundle args, boolean defaultVal) {
        boolean ret = defaultVal;
        if (args != null) {
            ret = args.getBoolean(ARGUMENTS_OUTSIDE_DISMISS, ret);
        }
        return ret;
    }
}
