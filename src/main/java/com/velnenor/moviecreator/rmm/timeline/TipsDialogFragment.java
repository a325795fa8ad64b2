/*
 * Shows a tip message in a full-window dialog with no title. Its message, optional action button,
 * outside-touch dismissal and layout gravity all come from its arguments Bundle, which the nested
 * Builder fills in. onCreateDialog reads the outside-dismiss flag to set window flags, and
 * onCreateView resolves the message and sets up the button and gravity. onClick and onCancel
 * report a result and then call finish(). Because every setting lives in the arguments, a
 * recreated fragment rebuilds the same dialog.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.utility.app.dialog.BaseDialogFragment;
import com.velnenor.utility.os.Bundles;

/**
 * Dialog box with Tips.
 */
public class TipsDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Argument keys, each prefixed with the inherited EXTRA; the Builder writes them and
     * onCreateDialog, onCreateView and getArgumentMessage read them back.
     */
    private static final String EXTRA_MESSAGE_STR = EXTRA + "MESSAGE_STR";
    private static final String EXTRA_MESSAGE_RES = EXTRA + "MESSAGE_RES";
    private static final String EXTRA_MESSAGE_FORMAT_ARGS = EXTRA + "MESSAGE_FORMAT_ARGS";
    private static final String EXTRA_ACTION = EXTRA + "ACTION";
    private static final String EXTRA_OUTSIDE_DISMISS = EXTRA + "OUTSIDE_DISMISS";
    private static final String EXTRA_GRAVITY = EXTRA + "GRAVITY";

    public static Builder builder(@NonNull Context context) {
        return new Builder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setCancelable(true) lets the back key cancel the dialog, which reaches onCancel and
        // reports RESULT_CANCELED.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_MC_InsertTips);
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous subclass turns an ACTION_OUTSIDE touch into finish(); such events arrive
        // only when FLAG_WATCH_OUTSIDE_TOUCH is set below, and returning false leaves the event
        // unconsumed.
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
        // The built-in outside-cancel is turned off so outside touches are handled only by
        // onTouchEvent above, and only when the argument asks for it.
        dialog.setCanceledOnTouchOutside(false);

        // The window is stretched to fill both dimensions; the visible tip is placed inside it by
        // the layout gravity applied in onCreateView.
        LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);

        // In both branches FLAG_NOT_TOUCH_MODAL lets touches outside the window pass to windows
        // behind it; only when outside dismissal is on is FLAG_WATCH_OUTSIDE_TOUCH added so those
        // touches also send ACTION_OUTSIDE to this dialog.
        if (Bundles.getBoolean(getArguments(), EXTRA_OUTSIDE_DISMISS)) {
            dialog.getWindow().setFlags(
                    LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_NOT_TOUCH_MODAL
            );
        } else {
            dialog.getWindow().setFlags(
                    LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    LayoutParams.FLAG_NOT_TOUCH_MODAL
            );
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Bundle args = getArguments();
        // Falls back to an empty string when no usable message argument is present.
        final String message = getArgumentMessage(context, args, "");
        int actionId = Bundles.getInt(args, EXTRA_ACTION);

        View view = inflater.inflate(R.layout.insert_tips_dialog, container);

        LinearLayout dialogLayout = (LinearLayout) view.findViewById(
                R.id.insert_tips_dialog
        );
        // Tapping anywhere on the tip layout goes to onClick and closes the dialog without setting
        // a result.
        dialogLayout.setOnClickListener(this);

        int defValue = 0;
        // Zero means no gravity was set (Gravity.NO_GRAVITY), so the layout's own gravity is kept;
        // for example setGravity(Gravity.BOTTOM) replaces it.
        int gravity = Bundles.getInt(args, EXTRA_GRAVITY, defValue);
        if (gravity != 0) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) dialogLayout.getLayoutParams();
            params.gravity = gravity;
            dialogLayout.setLayoutParams(params);
        }

        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(message);

        Button actionBtn = (Button) view.findViewById(R.id.insert_action_button);
        actionBtn.setOnClickListener(this);
        // A zero action id hides the button with INVISIBLE rather than GONE, so it still takes up
        // its space in the layout.
        if (actionId != 0) {
            actionBtn.setText(actionId);
        } else {
            actionBtn.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Dialog d = getDialog();
        // getShowsDialog() is false when the fragment is shown as a plain view, where there is no
        // dialog window to resize.
        if (getShowsDialog() && d != null && d.isShowing()) {
            // To ignore current size of Dialog, hide and show again with new configuration.
            d.hide();
            d.show();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the action button reports RESULT_OK; a tap on the layout falls through to finish()
        // with no result set here.
        if (viewId == R.id.insert_action_button) {
            setResult(Activity.RESULT_OK, null);
        }

        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, for example with the back key, reports RESULT_CANCELED with an empty Intent
        // rather than null data.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Gets corresponding message to the arguments.
     *
     * @param context Context to retrieve string.
     * @param args    Arguments of myself.
     * @param defMsg  Message to be used by default.
     * @return Resolved message, or {@code defMsg} when invalid {@code args} is specified.
     */
    private static String getArgumentMessage(Context context, Bundle args, String defMsg) {
        // A stored string wins over a resource id, and a resource id of 0 counts as absent.
        // Example: setMessage(id, "3") stores the id and {"3"}, so the result is getString(id,
        // "3").
        if (args == null) {
            return defMsg;
        }

        if (args.containsKey(EXTRA_MESSAGE_STR)) {
            return args.getString(EXTRA_MESSAGE_STR);
        } else if (args.containsKey(EXTRA_MESSAGE_RES)) {
            int msgId = args.getInt(EXTRA_MESSAGE_RES);
            if (msgId != 0) {
                String[] fmtStrs = args.getStringArray(EXTRA_MESSAGE_FORMAT_ARGS);
                // This is null only when a null array was stored; a setMessage(resId) call with no
                // format arguments stores an empty array and takes the formatting branch.
                if (fmtStrs == null) {
                    return context.getString(msgId);
                } else {
                    return context.getString(msgId, (Object[]) fmtStrs);
                }
            }
        }

        return defMsg;
    }

    /**
     * Tips Dialog Builder
     */
    public static class Builder extends BaseDialogFragment.BuilderBase<Builder, TipsDialogFragment> {

        public Builder(Context context) {
            super(context, TipsDialogFragment.class);
        }

        public TipsDialogFragment.Builder setMessage(int resId, String... formatArgs) {
            // Removing the string key matters because getArgumentMessage prefers it; without this,
            // a string set earlier would hide the resource message.
            mArgs.putInt(EXTRA_MESSAGE_RES, resId);
            mArgs.putStringArray(EXTRA_MESSAGE_FORMAT_ARGS, formatArgs);
            mArgs.remove(EXTRA_MESSAGE_STR);
            return this;
        }

        public TipsDialogFragment.Builder setMessage(String message) {
            mArgs.putString(EXTRA_MESSAGE_STR, message);
            // Clears the resource and format keys so that the last setMessage call alone defines
            // the message.
            mArgs.remove(EXTRA_MESSAGE_RES);
            mArgs.remove(EXTRA_MESSAGE_FORMAT_ARGS);
            return this;
        }

        public TipsDialogFragment.Builder setAction(int titleId) {
            // A titleId of 0 leaves the action button invisible.
            mArgs.putInt(EXTRA_ACTION, titleId);
            return this;
        }

        public TipsDialogFragment.Builder setDismissOnTouchOutside(boolean dismiss) {
            mArgs.putBoolean(EXTRA_OUTSIDE_DISMISS, dismiss);
            return this;
        }

        /**
         * Sets the Gravity of dialog position.
         *
         * @param gravity the value of {@link android.view.Gravity}.
         * @return Builder instance.
         */
        public Builder setGravity(int gravity) {
            mArgs.putInt(EXTRA_GRAVITY, gravity);
            return this;
        }
    }
}
