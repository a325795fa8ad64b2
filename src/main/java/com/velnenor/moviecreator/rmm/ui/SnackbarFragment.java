/*
 * Shows a short message along the bottom of the screen as a dialog fragment, with an optional
 * action button, and finishes after reporting how it closed through setResult. The Builder stores
 * the message, action label, duration and outside-touch setting in the arguments bundle.
 * onCreateDialog reads the outside-touch setting to choose window flags. onCreateView resolves the
 * message text and the action label. onResume posts a delayed finish on a main-thread handler and
 * onPause removes it, so the timer only counts while the fragment is resumed.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.utility.app.dialog.BaseDialogFragment;
import com.velnenor.utility.os.Bundles;

public class SnackbarFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Durations in milliseconds, meant for setDurationMs.
     */
    public static final int DURATION_SHORT = 5000;
    public static final int DURATION_LONG = 10000;

    private static final String
            EXTRA_MESSAGE_STR = EXTRA + "MESSAGE_STR",
            EXTRA_MESSAGE_RES = EXTRA + "MESSAGE_RES",
            EXTRA_MESSAGE_FORMAT_ARGS = EXTRA + "MESSAGE_FORMAT_ARGS",
            EXTRA_ACTION = EXTRA + "ACTION",
            EXTRA_DURATION = EXTRA + "DURATION",
            EXTRA_OUTSIDE_DISMISS = EXTRA + "OUTSIDE_DISMISS";

    /**
     * One shared Runnable instance, so the removeCallbacks call in onPause matches exactly what
     * onResume posted.
     */
    private final Runnable mDismissTicker = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    /**
     * Bound to the main looper in the constructor, so the delayed finish always runs on the UI
     * thread whichever thread builds the fragment.
     */
    private final Handler mHandler;

    public static class Builder extends BaseDialogFragment.BuilderBase<Builder, SnackbarFragment> {
        public Builder(@NonNull Context context) {
            super(context, SnackbarFragment.class);
        }

        /**
         * The string key is removed because getArgumentMessage checks it first; a leftover plain
         * string would otherwise win over this resource id.
         */
        public Builder setMessage(int messageId, String... messageFormatArgs) {
            mArgs.putInt(EXTRA_MESSAGE_RES, messageId);
            mArgs.putStringArray(EXTRA_MESSAGE_FORMAT_ARGS, messageFormatArgs);
            mArgs.remove(EXTRA_MESSAGE_STR);
            return this;
        }

        /**
         * Clears the resource id and its format args so only this string is used.
         */
        public Builder setMessage(String message) {
            mArgs.putString(EXTRA_MESSAGE_STR, message);
            mArgs.remove(EXTRA_MESSAGE_RES);
            mArgs.remove(EXTRA_MESSAGE_FORMAT_ARGS);
            return this;
        }

        /**
         * A label id of 0 hides the action button in onCreateView.
         */
        public Builder setAction(int actionId) {
            mArgs.putInt(EXTRA_ACTION, actionId);
            return this;
        }

        public Builder setDurationMs(int durationMs) {
            mArgs.putInt(EXTRA_DURATION, durationMs);
            return this;
        }

        public Builder setDismissOnTouchOutside(boolean enable) {
            mArgs.putBoolean(EXTRA_OUTSIDE_DISMISS, enable);
            return this;
        }
    }

    public static Builder builder(@NonNull Context context) {
        return new Builder(context);
    }

    public SnackbarFragment() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because onCreateDialog reads it through getTheme().
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Snackbar);
        setCancelable(true);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // ACTION_OUTSIDE only reaches this override when FLAG_WATCH_OUTSIDE_TOUCH is set below. An
        // outside touch then finishes the fragment without calling setResult.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public boolean onTouchEvent(@NonNull MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    finish();
                    return false;
                }
                return super.onTouchEvent(event);
            }
        };
        // Outside touches are kept off the cancel path, so they never reach onCancel and its
        // RESULT_CANCELED.
        dialog.setCanceledOnTouchOutside(false);
        LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        // FLAG_NOT_TOUCH_MODAL is set in both branches, so touches outside the snackbar reach the
        // windows behind it. Only the outside-dismiss case also asks to be told about them.
        if (Bundles.getBoolean(getArguments(), EXTRA_OUTSIDE_DISMISS)) {
            int flags = LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | LayoutParams.FLAG_NOT_TOUCH_MODAL;
            dialog.getWindow().setFlags(flags, flags);
        } else {
            dialog.getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String message = getArgumentMessage(getActivity(), getArguments(), "");
        int labelId = Bundles.getInt(getArguments(), EXTRA_ACTION);

        View view = inflater.inflate(R.layout.snackbar, container);
        // Tapping the snackbar body goes through onClick as a cancel.
        view.findViewById(R.id.snackbar).setOnClickListener(this);

        TextView messageView = (TextView) view.findViewById(R.id.text);
        messageView.setText(message);

        Button actionButton = (Button) view.findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);
        if (labelId != 0) {
            actionButton.setText(labelId);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            actionButton.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int durationMs = Bundles.getInt(getArguments(), EXTRA_DURATION);
        // Only a positive duration starts the timer. Zero or a negative value leaves the snackbar
        // open until it is clicked, touched outside or cancelled.
        if (durationMs > 0) {
            mHandler.postDelayed(mDismissTicker, durationMs);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dialog dialog = getDialog();
        // Hiding and showing the dialog again shows its window anew after the configuration
        // change, with the bottom, full-width attributes set in onCreateDialog.
        if (getShowsDialog() && dialog != null && dialog.isShowing()) {
            dialog.hide();
            dialog.show();
        }
    }

    @Override
    public void onPause() {
        // The callback is removed before super.onPause so a paused snackbar cannot finish. On
        // resume the full duration starts over: with 5000 ms, a pause after 3000 ms still leaves
        // another 5000 ms after resuming.
        mHandler.removeCallbacks(mDismissTicker);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        /* If you want add new button button, when click this button. You add this case. */
        switch (viewId) {
            // The action button reports RESULT_OK. The body and any other view report
            // RESULT_CANCELED. Every branch ends in finish().
            case R.id.action_button:
                setResult(Activity.RESULT_OK, new Intent());
                break;
            case  R.id.snackbar:
                setResult(Activity.RESULT_CANCELED, new Intent());
                break;
            /* If you add other button, please over write here with case. */
            default:
                setResult(Activity.RESULT_CANCELED, new Intent());
                break;
        }
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This is reached through the cancel path, for example the back key, since
        // setCancelable(true) is set in onCreate.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Resolution order: null args give defValue. A present string key gives that string. A
     * non-zero resource id is formatted with the stored args when they exist, and read plain
     * otherwise. Anything else gives defValue.
     */
    private static String getArgumentMessage(Context context, Bundle args, String defValue) {
        if (args == null) {
            return defValue;
        }

        String message;
        if (args.containsKey(EXTRA_MESSAGE_STR)) {
            message = args.getString(EXTRA_MESSAGE_STR);
        } else if (args.containsKey(EXTRA_MESSAGE_RES)) {
            int messageId = args.getInt(EXTRA_MESSAGE_RES);
            if (messageId != 0) {
                String[] messageFormatArgs = args.getStringArray(EXTRA_MESSAGE_FORMAT_ARGS);
                if (messageFormatArgs == null) {
                    message = context.getString(messageId);
                } else {
                    message = context.getString(messageId, (Object[]) messageFormatArgs);
                }
            } else {
                message = defValue;
            }
        } else {
            message = defValue;
        }
        return message;
    }
}
