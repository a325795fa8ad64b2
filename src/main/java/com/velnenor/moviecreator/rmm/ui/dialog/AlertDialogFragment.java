/*
 * Shows a platform alert dialog whose title, message, button labels, cancelability and optional
 * checkbox all come from the fragment's argument bundle, which the nested Builder fills. onCreate
 * reads those arguments into fields once, and onCreateDialog turns the fields into an AlertDialog.
 * Button clicks and cancellation come back through onClick and onCancel and are passed on as
 * result codes to notifyOnDialogResult. When a checkbox label is set, every button result also
 * carries the checkbox state as a boolean extra.
 */
package com.velnenor.moviecreator.rmm.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;

/**
 * Registers itself as the click listener for both buttons, so onClick must tell them apart by its
 * which argument.
 */
public class AlertDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Key of the boolean extra in the result Intent that carries the checkbox state; it is present
     * only when an optional action label was set.
     */
    public static final String EXTRA_OPTIONAL_ACTION = "EXTRA_OPTIONAL_ACTION";

    /**
     * Title and message each arrive either as a resource id or as a literal string; the Builder
     * keeps only one of each pair, and the getters prefer the string key.
     */
    private static final String ARG_TITLE_RES = "ARG_TITLE_RES";

    private static final String ARG_TITLE_STR = "ARG_TITLE_STR";

    private static final String ARG_MESSAGE_RES = "ARG_MESSAGE_RES";

    private static final String ARG_MESSAGE_STR = "ARG_MESSAGE_STR";

    /**
     * Optional string array used as format arguments when the message is given as a resource id.
     */
    private static final String ARG_MESSAGE_FORMAT_ARGS = "ARG_MESSAGE_FORMAT_ARGS";

    private static final String ARG_AFFIRMATIVE_ACTION = "ARG_AFFIRMATIVE_ACTION";

    private static final String ARG_DISMISSIVE_ACTION = "ARG_DISMISSIVE_ACTION";

    private static final String ARG_ALTERNATIVE_ACTION = "ARG_ALTERNATIVE_ACTION";

    private static final String ARG_DISMISSIBLE = "ARG_DISMISSIBLE";

    private static final String ARG_OPTIONAL_ACTION = "ARG_OPTIONAL_ACTION";

    private String mTitle;

    private String mMessage;

    /**
     * String resource ids for button labels, where 0 means the button is absent; the affirmative
     * label instead defaults to android.R.string.ok.
     */
    private int mAffirmativeAction;

    private int mAlternativeAction;

    private int mDismissiveAction;

    private boolean mDismissible;

    private int mOptionalAction;

    /**
     * Assigned only in onCreateDialog when mOptionalAction is non-zero, and onClick reads it only
     * under the same condition.
     */
    private CheckBox mOptionalActionCheckbox;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        Bundle args = getArguments();

        // With no arguments bundle this gives no title, an empty message, OK as the positive
        // label, no negative button, cancelable, and no checkbox.
        mTitle = getTitle(activity, args, null);
        mMessage = getMessage(activity, args, "");
        mAffirmativeAction = getAffirmativeAction(activity, args, android.R.string.ok);
        mAlternativeAction = getAlternativeAction(activity, args, 0);
        mDismissiveAction = getDismissiveAction(activity, args, 0);
        mDismissible = getDismissible(activity, args, true);
        mOptionalAction = getOptionalAction(activity, args, 0);

        // An empty or null title removes the title area instead of leaving a blank header.
        setStyle(TextUtils.isEmpty(mTitle) ? STYLE_NO_TITLE : STYLE_NORMAL, 0);
        // When not dismissible, Back and outside touches are ignored, so onCancel is not reached
        // and the dialog closes only through its buttons.
        setCancelable(mDismissible);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setPositiveButton(mAffirmativeAction, this);

        // The dismissive button is added only when the dialog is also cancelable.
        if (mDismissiveAction != 0 && mDismissible) {
            dialog.setNegativeButton(mDismissiveAction, this);
        }

        // Alternative and dismissive both use the negative slot; the Builder removes one key
        // whenever it sets the other, so only one label lands here.
        if (mAlternativeAction != 0) {
            dialog.setNegativeButton(mAlternativeAction, this);
        }

        // Without a checkbox the message uses the standard message area; otherwise a custom layout
        // holds both the message text and the checkbox, and setView replaces setMessage.
        if (mOptionalAction == 0) {
            dialog.setMessage(mMessage);
        } else {
            // Inflated with the builder's themed context so the views match the dialog; no parent
            // is given because setView attaches the view.
            View view = LayoutInflater.from(dialog.getContext())
                    .inflate(R.layout.dialog_alert_optional_action_checkbox, null);
            ((TextView)view.findViewById(android.R.id.message)).setText(mMessage);
            mOptionalActionCheckbox = (CheckBox)view.findViewById(android.R.id.checkbox);
            mOptionalActionCheckbox.setText(mOptionalAction);
            dialog.setView(view);
        }

        return dialog.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // A fresh Intent per click, carrying only the checkbox extra or nothing at all.
        Intent data = new Intent();

        if (mOptionalAction != 0) {
            data.putExtra(EXTRA_OPTIONAL_ACTION, mOptionalActionCheckbox.isChecked());
        }

        // Example: built with setAlternativeAction, the negative button reports RESULT_ALTERNATIVE
        // (-2); built with setDismissiveAction, it reports RESULT_DISMISSIVE (0). Positive always
        // reports RESULT_AFFIRMATIVE (-1).
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:

                if (mAlternativeAction != 0) {
                    notifyOnDialogResult(OnDialogResultListener.RESULT_ALTERNATIVE, data);
                } else {
                    notifyOnDialogResult(OnDialogResultListener.RESULT_DISMISSIVE, data);
                }

                // Closing through dismiss is not a cancel, so onCancel does not report a second
                // result.
                dismiss();

                break;

            case DialogInterface.BUTTON_POSITIVE:
                notifyOnDialogResult(OnDialogResultListener.RESULT_AFFIRMATIVE, data);
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Reached on Back or an outside touch while cancelable; it reports dismissive with an empty
     * Intent, so the checkbox state is not included.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        notifyOnDialogResult(OnDialogResultListener.RESULT_DISMISSIVE, new Intent());
    }

    /**
     * A string argument wins even if it is null; otherwise a non-zero resource id is looked up,
     * and otherwise defaultValue is returned.
     */
    private static String getTitle(Context context, Bundle args, String defaultValue) {
        if (args != null) {
            if (args.containsKey(ARG_TITLE_STR)) {
                defaultValue = args.getString(ARG_TITLE_STR);
            } else if (args.containsKey(ARG_TITLE_RES)) {
                int res = args.getInt(ARG_TITLE_RES);
                if (res != 0) {
                    defaultValue = context.getString(res);
                }
            }
        }
        return defaultValue;
    }

    /**
     * Same order as getTitle. setMessage(int) with no extra arguments stores an empty array rather
     * than null, so it still goes through the formatting overload.
     */
    private static String getMessage(Context context, Bundle args, String defaultValue) {
        if (args != null) {
            if (args.containsKey(ARG_MESSAGE_STR)) {
                defaultValue = args.getString(ARG_MESSAGE_STR);
            } else if (args.containsKey(ARG_MESSAGE_RES)) {
                int res = args.getInt(ARG_MESSAGE_RES);
                if (res != 0) {
                    String[] formatArgs = args.getStringArray(ARG_MESSAGE_FORMAT_ARGS);
                    if (formatArgs == null) {
                        defaultValue = context.getString(res);
                    } else {
                        defaultValue = context.getString(res, (Object[])formatArgs);
                    }
                }
            }
        }
        return defaultValue;
    }

    private static boolean getDismissible(Context context, Bundle args, boolean defaultValue) {
        if (args != null) {
            return args.getBoolean(ARG_DISMISSIBLE, defaultValue);
        }
        return defaultValue;
    }

    private static int getAffirmativeAction(Context context, Bundle args, int defaultValue) {
        if (args != null) {
            return args.getInt(ARG_AFFIRMATIVE_ACTION, defaultValue);
        }
        return defaultValue;
    }

    private static int getAlternativeAction(Context context, Bundle args, int defaultValue) {
        if (args != null) {
            return args.getInt(ARG_ALTERNATIVE_ACTION, defaultValue);
        }
        return defaultValue;
    }

    private static int getDismissiveAction(Context context, Bundle args, int defaultValue) {
        if (args != null) {
            return args.getInt(ARG_DISMISSIVE_ACTION, defaultValue);
        }
        return defaultValue;
    }

    private static int getOptionalAction(Context context, Bundle args, int defaultValue) {
        if (args != null) {
            return args.getInt(ARG_OPTIONAL_ACTION, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Collects arguments into a Bundle that becomes the fragment's arguments, so everything except
     * the listener survives the framework recreating the fragment.
     */
    public static class Builder extends BaseDialogFragment.Builder {
        public Builder(Context context) {
            super(context);
        }

        public Builder setTitle(int title) {
            mArgs.putInt(ARG_TITLE_RES, title);
            mArgs.remove(ARG_TITLE_STR);
            return this;
        }

        public Builder setTitle(String title) {
            mArgs.putString(ARG_TITLE_STR, title);
            mArgs.remove(ARG_TITLE_RES);
            return this;
        }

        public Builder setMessage(int message, String... formatArgs) {
            mArgs.putInt(ARG_MESSAGE_RES, message);
            mArgs.putStringArray(ARG_MESSAGE_FORMAT_ARGS, formatArgs);
            mArgs.remove(ARG_MESSAGE_STR);
            return this;
        }

        public Builder setMessage(String message) {
            mArgs.putString(ARG_MESSAGE_STR, message);
            mArgs.remove(ARG_MESSAGE_RES);
            mArgs.remove(ARG_MESSAGE_FORMAT_ARGS);
            return this;
        }

        public Builder setAffirmativeAction(int affirmativeAction) {
            mArgs.putInt(ARG_AFFIRMATIVE_ACTION, affirmativeAction);
            return this;
        }

        /**
         * Dismissive and alternative actions exclude each other, so the last of the two calls
         * decides what the negative button reports.
         */
        public Builder setDismissiveAction(int dismissiveAction) {
            mArgs.putInt(ARG_DISMISSIVE_ACTION, dismissiveAction);
            mArgs.remove(ARG_ALTERNATIVE_ACTION);
            return this;
        }

        public Builder setAlternativeAction(int alternativeAction) {
            mArgs.putInt(ARG_ALTERNATIVE_ACTION, alternativeAction);
            mArgs.remove(ARG_DISMISSIVE_ACTION);
            return this;
        }

        public Builder setDismissible(boolean dismissible) {
            mArgs.putBoolean(ARG_DISMISSIBLE, dismissible);
            return this;
        }

        public Builder setOptionalAction(int optionalAction) {
            mArgs.putInt(ARG_OPTIONAL_ACTION, optionalAction);
            return this;
        }

        /**
         * Overridden only to narrow the return type, so that chained calls keep this Builder's
         * setters.
         */
        @Override
        public Builder setTarget(OnDialogResultListener listener, int requestCode) {
            super.setTarget(listener, requestCode);
            return this;
        }

        @Override
        public Builder setTrackingTags(String screen, String category) {
            super.setTrackingTags(screen, category);
            return this;
        }

        /**
         * The listener is stored only in a field. After recreation it falls back to the no-op
         * listener until DialogFragments.setListener attaches one again.
         */
        public AlertDialogFragment build() {
            AlertDialogFragment dialog = (AlertDialogFragment) Fragment.instantiate(
                    mContext, AlertDialogFragment.class.getName(), mArgs);
            dialog.setListener(mListener);
            return dialog;
        }
    }
}
