/*
 * Shows a message with an optional action button in a full-width dialog without a title, pinned to
 * the bottom of the screen and styled as a snackbar. Options come from an argument Bundle that the
 * nested Builder fills. onCreateDialog sets up the window, onCreateView fills in the text and
 * button, and onResume starts an auto-dismiss timer that onPause stops. Every exit reports through
 * notifyOnDialogResult: the action button gives BUTTON_POSITIVE, while a timeout, a body tap, an
 * enabled outside tap or a back press gives RESULT_CANCELED.
 */
package com.velnenor.moviecreator.rmm.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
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

/**
 * Snackbar replacement
 */
public class SnackbarFragment extends BaseDialogFragment implements View.OnClickListener {

    /** {@link SnackbarFragment} will stay visible for short moment. */
    public static final int DURATION_SHORT = 5 * 1000;
    /** {@link SnackbarFragment} will stay visible for longer moment. */
    public static final int DURATION_LONG = 10 * 1000;

    /**
     * Bundle keys shared by Builder and the argument getters; the Builder keeps the STR and RES
     * message forms exclusive.
     */
    private static final String ARGUMENTS_MESSAGE_STR = "ARGUMENTS_MESSAGE_STR";
    private static final String ARGUMENTS_MESSAGE_RES = "ARGUMENTS_MESSAGE_RES";
    private static final String ARGUMENTS_MESSAGE_FORMAT_ARGS = "ARGUMENTS_MESSAGE_FORMAT_ARGS";
    private static final String ARGUMENTS_ACTION_BUTTON_TEXT = "ARGUMENTS_ACTION_BUTTON_TEXT";
    private static final String ARGUMENTS_DURATION = "ARGUMENTS_DURATION";
    private static final String ARGUMENTS_OUTSIDE_DISMISS = "ARGUMENTS_OUTSIDE_DISMISS";

    /**
     * Timer body: ends the snackbar the same way a tap on its body does, reporting a cancel.
     */
    private final Runnable mDismissTicker = new Runnable() {
        @Override
        public void run() {
            notifyCancel();
            dismiss();
        }
    };

    /**
     * Bound to the main looper, so the timer runs on the UI thread where dismiss is called.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The snackbar style sets the look; cancelable lets a back press reach onCancel.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Snackbar);
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ACTION_OUTSIDE only arrives when FLAG_WATCH_OUTSIDE_TOUCH is set below; it is treated as
        // a cancel, and false is returned so the event is not marked as handled.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    notifyCancel();
                    dismiss();
                    return false;
                } else {
                    return super.onTouchEvent(event);
                }
            }
        };

        // The platform's outside-cancel is turned off, so outside touches are handled only by the
        // override above, and only when enabled.
        dialog.setCanceledOnTouchOutside(false);

        // Full width at the bottom, with a height taken from the content.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);

        // In both branches FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the screen
        // behind it; adding FLAG_WATCH_OUTSIDE_TOUCH also delivers them to the dialog as
        // ACTION_OUTSIDE.
        if (getDismissOnTouchOutside(getActivity(), getArguments(), false)) {
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        } else {
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        // By default the message is empty and there is no button.
        String message = getArgumentMessage(context, args, "");
        int actionButtonText = getArgumentActionButtonText(context, args, 0);

        View view = inflater.inflate(R.layout.snackbar, container);

        View snackbar = view.findViewById(R.id.snackbar);
        // A tap anywhere on the body dismisses the snackbar as a cancel.
        snackbar.setOnClickListener(this);

        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(message);

        Button actionButton = (Button) view.findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);

        // Without text the button is made INVISIBLE rather than GONE, so it still takes up its
        // space in the layout.
        if (actionButtonText != 0) {
            actionButton.setText(actionButtonText);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A duration of 0 or less, the default, disables the timer, and the snackbar stays until
        // it is tapped or cancelled. The full delay starts over on every resume.
        int duration = getArgumentDurationMs(getActivity(), getArguments(), 0);
        if (duration > 0) {
            mHandler.postDelayed(mDismissTicker, duration);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dialog dialog = getDialog();
        // Only a dialog that is currently showing is hidden and shown again after the change.
        if (getShowsDialog() && dialog != null && dialog.isShowing()) {
            dialog.hide();
            dialog.show();
        }
    }

    @Override
    public void onPause() {
        // Removing the callback before the base pause keeps the timer from firing while the
        // fragment is not resumed.
        mHandler.removeCallbacks(mDismissTicker);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // A body tap cancels and the action button accepts; both close the snackbar.
        switch (view.getId()) {
            case R.id.snackbar:
                notifyCancel();
                dismiss();
                break;
            case R.id.action_button:
                notifyAccept();
                dismiss();
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        notifyCancel();
    }

    private void notifyAccept() {
        notifyOnDialogResult(Dialog.BUTTON_POSITIVE, new Intent());
    }

    private void notifyCancel() {
        notifyOnDialogResult(Activity.RESULT_CANCELED, new Intent());
    }

    /**
     * A string message takes precedence over a resource, and a resource id of 0 keeps the
     * fallback. The format args are cast to Object[] so they are spread as separate arguments: a
     * format "%1$s saved" with {"clip"} gives "clip saved".
     */
    private static String getArgumentMessage(
            Context context, Bundle arguments, String fallbackValue) {
        String message = fallbackValue;
        if (arguments != null) {
            if (arguments.containsKey(ARGUMENTS_MESSAGE_STR)) {
                message = arguments.getString(ARGUMENTS_MESSAGE_STR);
            } else if (arguments.containsKey(ARGUMENTS_MESSAGE_RES)) {
                int messageRes = arguments.getInt(ARGUMENTS_MESSAGE_RES);
                if (messageRes != 0) {
                    String[] args = arguments.getStringArray(ARGUMENTS_MESSAGE_FORMAT_ARGS);
                    if (args == null) {
                        message = context.getString(messageRes);
                    } else {
                        message = context.getString(messageRes, (Object[]) args);
                    }
                }
            }
        }

        return message;
    }

    private static int getArgumentActionButtonText(
            Context context, Bundle arguments, int fallbackValue) {
        return (arguments != null)
                ? arguments.getInt(ARGUMENTS_ACTION_BUTTON_TEXT, fallbackValue)
                : fallbackValue;
    }

    private static int getArgumentDurationMs(Context context, Bundle arguments, int fallbackValue) {
        return (arguments != null) ? arguments.getInt(ARGUMENTS_DURATION, fallbackValue) : fallbackValue;
    }

    private static boolean getDismissOnTouchOutside(Context context,
            Bundle arguments, boolean fallbackValue) {
        return (arguments != null)
                ? arguments.getBoolean(ARGUMENTS_OUTSIDE_DISMISS, fallbackValue)
                : fallbackValue;
    }

    /**
     * Creates and prepares a {@link SnackbarFragment} with its listener set.
     */
    public static class Builder extends BaseDialogFragment.Builder {

        public Builder(Context context) {
            super(context);
        }

        /**
         * Replaces any plain message; formatArgs may be empty, in which case the format is applied
         * with no arguments.
         */
        public Builder setMessage(
                int formatResId, String... formatArgs) {
            mArgs.putInt(ARGUMENTS_MESSAGE_RES, formatResId);
            mArgs.putStringArray(ARGUMENTS_MESSAGE_FORMAT_ARGS, formatArgs);
            mArgs.remove(ARGUMENTS_MESSAGE_STR);
            return this;
        }

        public Builder setMessage(String message) {
            mArgs.putString(ARGUMENTS_MESSAGE_STR, message);
            mArgs.remove(ARGUMENTS_MESSAGE_RES);
            mArgs.remove(ARGUMENTS_MESSAGE_FORMAT_ARGS);
            return this;
        }

        public Builder setActionButtonText(int resId) {
            mArgs.putInt(ARGUMENTS_ACTION_BUTTON_TEXT, resId);
            return this;
        }

        /**
         * Milliseconds, for example DURATION_SHORT is 5000; 0 or less means no timeout.
         */
        public Builder setDurationMs(int durationMs) {
            mArgs.putInt(ARGUMENTS_DURATION, durationMs);
            return this;
        }

        public Builder setDismissOnTouchOutside(boolean allow) {
            mArgs.putBoolean(ARGUMENTS_OUTSIDE_DISMISS, allow);
            return this;
        }

        @Override
        public Builder setTarget(OnDialogResultListener listener, int requestCode) {
            super.setTarget(listener, requestCode);
            return this;
        }

        /**
         * The arguments survive recreation through Fragment.instantiate; the listener is set only
         * on this instance.
         */
        public SnackbarFragment build() {
            SnackbarFragment dialog = (SnackbarFragment) Fragment.instantiate(mContext,
                    SnackbarFragment.class.getName(), mArgs);
            dialog.setListener(mListener);
            return dialog;
        }
    }
}
