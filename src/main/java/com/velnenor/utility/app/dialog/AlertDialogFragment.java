package com.velnenor.utility.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnenor.utility.R;
import com.velnenor.utility.os.Bundles;

/**
 * A DialogFragment containing an alert dialog with a title (optional), message, and an
 * affirmative (positive) action.
 * Optionally, an additional dismissive or alternative action can be given, both placed on the
 * negative button.
 * This is only shown if an action resource is provided, otherwise not shown.
 *
 * An optional action checkbox can be added as well.
 */
public class AlertDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Title and message each have a string key and a resource key. The Builder keeps only one key
     * of each pair set, and the string key wins if both are present.
     */
    private static final String EXTRA_TITLE_STR = EXTRA + "TITLE_STR";
    private static final String EXTRA_TITLE_RES = EXTRA + "TITLE_RES";
    @SuppressWarnings("HardCodedStringLiteral")
    private static final String EXTRA_MESSAGE_STR = EXTRA + "MESSAGE_STR";
    private static final String EXTRA_MESSAGE_RES = EXTRA + "MESSAGE_RES";
    private static final String EXTRA_MESSAGE_FORMAT_ARGS = EXTRA + "MESSAGE_FORMAT_ARGS";
    private static final String EXTRA_AFFIRMATIVE_ACTION = EXTRA + "AFFIRMATIVE_ACTION";
    private static final String EXTRA_ALTERNATIVE_ACTION = EXTRA + "ALTERNATIVE_ACTION";
    private static final String EXTRA_DISMISSIVE_ACTION = EXTRA + "DISMISSIVE_ACTION";
    private static final String EXTRA_DISMISSIBLE = EXTRA + "DISMISSIBLE";
    /**
     * Public because the result Intent carries the checkbox state under this key.
     */
    public static final String EXTRA_OPTIONAL_ACTION = EXTRA + "OPTIONAL_ACTION";

    /**
     * The message displayed to the user.
     */
    private String mMessage;
    /**
     * Title to use.
     */
    protected String mTitle;
    /**
     * Affirmative action to display or 0 for none.
     */
    protected int mAffirmativeAction;
    /**
     * Dismissive action to display or 0 for none.
     */
    protected int mDismissiveAction;
    /**
     * Alternative action to display or 0 for none.
     */
    protected int mAlternativeAction;
    /**
     * If dialog is automatically dismissible.
     */
    protected boolean mDismissible;
    /**
     * Optional action to display or 0 for none.
     */
    private int mOptionalAction;
    /**
     * Optional action checkbox to display. Not null only if mOptionalAction is != 0
     */
    private CheckBox mOptionalActionCheckbox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getActivity();
        final Bundle args = getArguments();
        // mTitle is null on first creation, so a dialog built without a title gets a null title.
        mTitle = getTitle(context, args, mTitle);
        mMessage = getMessage(context, args, "");
        // Without a value the positive button shows the platform OK label. Pass 0 to hide it.
        mAffirmativeAction = Bundles.getInt(args, EXTRA_AFFIRMATIVE_ACTION, android.R.string.ok);
        // The alternative and dismissive actions default to 0, which means that button is not
        // shown.
        mAlternativeAction = Bundles.getInt(args, EXTRA_ALTERNATIVE_ACTION);
        mDismissiveAction = Bundles.getInt(args, EXTRA_DISMISSIVE_ACTION);
        mDismissible = Bundles.getBoolean(args, EXTRA_DISMISSIBLE, true);
        mOptionalAction = Bundles.getInt(args, EXTRA_OPTIONAL_ACTION);

        // No title => no padding => inconsistent with other dialogs => add padding.
        setStyle(TextUtils.isEmpty(mTitle) ? STYLE_NO_TITLE : STYLE_NORMAL, 0);
        // When not cancelable, back presses and outside touches never reach onCancel.
        setCancelable(mDismissible);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(mTitle)) {
            b.setTitle(mTitle);
        }
        if (mAffirmativeAction != 0) {
            b.setPositiveButton(mAffirmativeAction, this);
        }
        if (mDismissiveAction != 0) {
            b.setNegativeButton(mDismissiveAction, this);
        }
        // Both actions use the negative button. If both were set, the alternative label is applied
        // last and is the one shown.
        if (mAlternativeAction != 0) {
            b.setNegativeButton(mAlternativeAction, this);
        }
        // Without an optional action the plain message is used. With one, the message and checkbox
        // are shown together in the inflated layout.
        if (mOptionalAction == 0) {
            b.setMessage(mMessage);
        } else {
            final View view = LayoutInflater.from(b.getContext())
                    .inflate(R.layout.dialog_alert_optional_action_checkbox, null);
            final TextView messageView = (TextView) view.findViewById(android.R.id.message);
            messageView.setText(mMessage);
            mOptionalActionCheckbox = (CheckBox) view.findViewById(android.R.id.checkbox);
            // mOptionalAction is a string resource id, so setText(int) resolves it to a label.
            mOptionalActionCheckbox.setText(mOptionalAction);
            b.setView(view);
        }
        return b.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                setResult(Activity.RESULT_OK, getResult());
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (mAlternativeAction != 0) {
                    // The alternative action reports BUTTON_NEGATIVE (-2) as its result code.
                    // Callers can tell it apart from RESULT_CANCELED (0), which the dismissive
                    // action reports.
                    setResult(Dialog.BUTTON_NEGATIVE, getResult());
                } else {
                    setResult(Activity.RESULT_CANCELED, getResult());
                }
                break;
            // Any other button, such as neutral, is treated as a cancel.
            default:
                setResult(Activity.RESULT_CANCELED, getResult());
                break;
        }
        finish();
    }

    /**
     * Back or an outside touch reports RESULT_CANCELED, with the same checkbox state as a button
     * press.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        setResult(Activity.RESULT_CANCELED, getResult());
        finish();
    }

    /**
     * A string title wins over a resource. A resource id of 0 counts as unset and falls back to
     * def.
     */
    private static String getTitle(Context context, Bundle args, String def) {
        if (args == null) {
            return def;
        }
        if (args.containsKey(EXTRA_TITLE_STR)) {
            return args.getString(EXTRA_TITLE_STR);
        }
        if (args.containsKey(EXTRA_TITLE_RES)) {
            int titleRes = args.getInt(EXTRA_TITLE_RES);
            if (titleRes != 0) {
                return context.getString(titleRes);
            }
        }
        return def;
    }

    private static String getMessage(Context context, Bundle args, String def) {
        if (args == null) {
            return def;
        }
        if (args.containsKey(EXTRA_MESSAGE_STR)) {
            return args.getString(EXTRA_MESSAGE_STR);
        }
        if (args.containsKey(EXTRA_MESSAGE_RES)) {
            int messageRes = args.getInt(EXTRA_MESSAGE_RES);
            if (messageRes != 0) {
                // Format args apply only to a resource message. For example, "%1$s saved" with
                // {"Photo"} gives "Photo saved".
                String[] messageFormatArgs = args.getStringArray(EXTRA_MESSAGE_FORMAT_ARGS);
                return messageFormatArgs == null ? context.getString(messageRes) :
                        context.getString(messageRes, (Object[]) messageFormatArgs);
            }
        }
        return def;
    }

    @NonNull
    private Intent getResult() {
        final Intent i = new Intent();
        if (mOptionalAction != 0) {
            i.putExtra(EXTRA_OPTIONAL_ACTION, mOptionalActionCheckbox.isChecked());
        }
        return i;
    }

    public static class Builder
            extends BuilderBase<Builder, AlertDialogFragment> {
        public Builder(@NonNull Context context) {
            super(context,AlertDialogFragment.class);
        }
    }

    protected abstract static class BuilderBase<B extends BuilderBase, D extends AlertDialogFragment> extends
            BaseDialogFragment.BuilderBase<B, D> {

        protected BuilderBase(Context context, Class<? extends D> clazz) {
            super(context, clazz);
        }

        /**
         * Set the title of the dialog.
         *
         * @param titleId the string resource id to use as the title.
         * @return the Builder for future method calls.
         */
        public B setTitle(int titleId) {
            mArgs.putInt(EXTRA_TITLE_RES, titleId);
            mArgs.remove(EXTRA_TITLE_STR);
            //noinspection unchecked
            return (B) this; // yes, this is how you do it when subclassing Builder
        }

        /**
         * Set the title of the dialog.
         *
         * @param title the string to use as the title.
         * @return the Builder for future method calls.
         */
        public B setTitle(String title) {
            mArgs.putString(EXTRA_TITLE_STR, title);
            mArgs.remove(EXTRA_TITLE_RES);
            //noinspection unchecked
            return (B) this; // yes, this is how you do it when subclassing Builder
        }

        /**
         * Set the message of the dialog.
         *
         * The supplied messageArguments will be used as format arguments for the string resource.
         *
         * @param messageId the string resource id to use as the message.
         * @param messageArguments the optional string to use as arguments.
         * @return the Builder for future method calls.
         */
        public B setMessage(int messageId, String... messageArguments) {
            // Calling without arguments stores an empty array, which getMessage passes on as no
            // format args.
            mArgs.putInt(EXTRA_MESSAGE_RES, messageId);
            mArgs.putStringArray(EXTRA_MESSAGE_FORMAT_ARGS, messageArguments);
            mArgs.remove(EXTRA_MESSAGE_STR);
            //noinspection unchecked
            return (B) this; // yes, this is how you do it when subclassing Builder
        }

        /**
         * Set the message of the dialog.
         *
         * No arguments will be used case you have formatting parameters in the message.
         *
         * @param message the string to use as the message.
         * @return the Builder for future method calls.
         */
        public B setMessage(String message) {
            mArgs.putString(EXTRA_MESSAGE_STR, message);
            mArgs.remove(EXTRA_MESSAGE_RES);
            mArgs.remove(EXTRA_MESSAGE_FORMAT_ARGS);
            //noinspection unchecked
            return (B) this; // yes, this is how you do it when subclassing Builder
        }

        /**
         * Set the string resource id to use for the positive action of the dialog
         *
         * @param actionId the string resource id to use as the action string, or 0 for none.
         * @return the Builder for future method calls.
         */
        public B setAffirmativeAction(int actionId) {
            mArgs.putInt(EXTRA_AFFIRMATIVE_ACTION, actionId);
            //noinspection unchecked
            return (B) this; // yes, this is how you do it when subclassing Builder
        }

        /**
         * Set the string resource id to use for the dismissive action of the dialog
         *
         * Note: if affirmative action is also set then it will be shown but but there will
         * be two buttons then instead of just one.
         * Any previously set alternative action is removed.
         *
         * @param actionId the string resource id to use as the dismissive action string.
         * @return the Builder for future method calls.
         */
        public B setDismissiveAction(int actionId) {
            mArgs.putInt(EXTRA_DISMISSIVE_ACTION, actionId);
            mArgs.remove(EXTRA_ALTERNATIVE_ACTION);
            //noinspection unchecked
            return (B) this; // yes, this is how you do it when subclassing Builder
        }

        /**
         * Set the string resource id to use for the alternative action of the dialog
         *
         * Note: if affirmative action is also set then it will be shown but but there will
         * be two buttons then instead of just one.
         * Any previously set dismissive action is removed.
         *
         * @param actionId the string resource id to use as the alternative action string.
         * @return the Builder for future method calls.
         */
        public B setAlternativeAction(int actionId) {
            mArgs.putInt(EXTRA_ALTERNATIVE_ACTION, actionId);
            mArgs.remove(EXTRA_DISMISSIVE_ACTION);
            //noinspection unchecked
            return (B) this; // yes, this is how you do it when subclassing Builder
        }

        /**
         * Set if this dialog is automatically dismissible or not.
         *
         * @param dismissible false indicates that this dialog will never automatically dismiss
         *                    itself due to external events such as back-button or outside-click.
         * @return the Builder for future method calls.
         */
        public B setDismissible(boolean dismissible) {
            mArgs.putBoolean(EXTRA_DISMISSIBLE, dismissible);
            //noinspection unchecked
            return (B) this; // yes, this is how you do it when subclassing Builder
        }

        /**
         * actionId is the string resource for the checkbox label. 0 leaves the checkbox out.
         */
        public B setOptionalAction(int actionId) {
            mArgs.putInt(EXTRA_OPTIONAL_ACTION, actionId);
            //noinspection unchecked
            return (B) this; // yes, this is how you do it when subclassing Builder
        }

    }
}
