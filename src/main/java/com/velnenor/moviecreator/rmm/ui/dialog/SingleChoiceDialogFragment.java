/*
 * Shows a list of labels, optionally with icons and radio indicators, in an AlertDialog and
 * reports what the user picks through notifyOnDialogResult. The nested Builder writes each option
 * into an argument Bundle and instantiates the fragment with it. onCreate reads that Bundle back
 * through the static getters, each with its own fallback, and onCreateDialog turns the resulting
 * fields into the list, the buttons and cancelability. Without confirmation a row tap ends the
 * dialog at once; with confirmation, row taps only report RESULT_PROGRESS and the positive button
 * ends it. The checked row survives recreation through saved state stored under
 * EXTRA_CHECKED_ITEM.
 */
package com.velnenor.moviecreator.rmm.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.ui.util.Styles;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows user to choose an option in a list. At the moment single option can be chosen.
 */
public class SingleChoiceDialogFragment extends BaseDialogFragment
        implements DialogInterface.OnClickListener {

    /** An item has been selected by the user but not yet confirmed. */
    public static final int RESULT_PROGRESS = 1;

    /** This is the extra value for chosen item. This can be used to handle the result. */
    public static final String EXTRA_CHECKED_ITEM = "EXTRA_CHECKED_ITEM";

    /**
     * Bundle keys that Builder writes and onCreate reads; the Builder setters keep each STR/RES
     * pair exclusive, so at most one of the pair is present.
     */
    private static final String ARG_TITLE_STR = "ARG_TITLE_STR";
    private static final String ARG_TITLE_RES = "ARG_TITLE_RES";
    private static final String ARG_LABELS_STR = "ARG_LABELS_STR";
    private static final String ARG_LABELS_RES = "ARG_LABELS_RES";
    private static final String ARG_ICONS = "ARG_ICONS";
    private static final String ARG_CHECKED_ITEM = "ARG_CHECKED_ITEM";
    private static final String ARG_CONFIRMATION_ENABLED = "ARG_CONFIRMATION_ENABLED";
    private static final String ARG_INDICATOR_VISIBILITY = "ARG_INDICATOR_VISIBILITY";
    private static final String ARG_AFFIRMATIVE_ACTION = "ARG_AFFIRMATIVE_ACTION";
    private static final String ARG_ALTERNATIVE_ACTION = "ARG_ALTERNATIVE_ACTION";
    private static final String ARG_DISMISSIVE_ACTION = "ARG_DISMISSIVE_ACTION";
    private static final String ARG_DISMISSIBLE = "ARG_DISMISSIBLE";

    /**
     * Resolved options, filled in onCreate; after that only mCheckedItem changes, on each row tap.
     */
    private String mTitle;
    private String[] mLabels;
    private int[] mIcons;
    /**
     * Index of the checked row, or -1 for none; saved and restored so a rotation keeps the pick.
     */
    private int mCheckedItem;
    private boolean mConfirmationEnabled;
    private boolean mIndicatorVisibility;
    @StringRes
    private int mAffirmativeAction;
    /**
     * Zero means no alternative button; onClick also uses it to decide what the negative button
     * means.
     */
    @StringRes
    private int mAlternativeAction;
    @StringRes
    private int mDismissiveAction;
    /**
     * Drives setCancelable and whether a dismissive negative button may be added.
     */
    private boolean mDismissible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getActivity();
        Bundle args = getArguments();

        // Fallbacks: no title, no labels, no icons, nothing checked, tap-to-finish, indicators
        // shown, platform OK and Cancel texts, cancelable.
        mTitle = getTitle(context, args, null);
        mLabels = getLabels(context, args, new String[] {});
        mIcons = getIcons(context, args, new int[] {});
        mCheckedItem = getCheckedItem(context, args, -1);
        mConfirmationEnabled = getConfirmationEnabled(context, args, false);
        mIndicatorVisibility = getIndicatorVisibility(context, args, true);
        mAffirmativeAction = getAffirmativeAction(context, args, android.R.string.ok);
        mAlternativeAction = getAlternativeAction(context, args, 0);
        mDismissiveAction = getDismissiveAction(context, args, android.R.string.cancel);
        mDismissible = getDismissible(context, args, true);

        //Force showing indicator when using confirming option
        mIndicatorVisibility =
                (mConfirmationEnabled && !mIndicatorVisibility) || mIndicatorVisibility;

        // Saved state wins over the argument, so a row picked before recreation stays checked; the
        // argument value is used only when the saved key is missing.
        if (savedInstanceState != null) {
            mCheckedItem = savedInstanceState.getInt(EXTRA_CHECKED_ITEM, mCheckedItem);
        }

        // An empty or null title drops the title area entirely rather than showing a blank one.
        setStyle(TextUtils.isEmpty(mTitle) ? STYLE_NO_TITLE : STYLE_NORMAL, 0);
        // When false, back press and outside taps do not cancel, so onCancel is not reached that
        // way.
        setCancelable(mDismissible);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setTitle(mTitle);

        // Icons switch to the custom adapter; without them the platform's own text rows are used.
        if (mIcons.length > 0) {
            SingleChoiceListAdapter adapter = SingleChoiceListAdapter.create(
                    dialog.getContext(),
                    mLabels,
                    mIcons,
                    mIndicatorVisibility);
            // setSingleChoiceItems draws radio rows and pre-checks mCheckedItem, where -1 checks
            // none; setAdapter and setItems give plain rows whose taps still reach onClick with
            // the row index.
            if (mIndicatorVisibility) {
                dialog.setSingleChoiceItems(adapter, mCheckedItem, this);
            } else {
                dialog.setAdapter(adapter, this);
            }
        } else {
            if (mIndicatorVisibility) {
                dialog.setSingleChoiceItems(mLabels, mCheckedItem, this);
            } else {
                dialog.setItems(mLabels, this);
            }
        }

        // The positive button only exists in confirmation mode, because otherwise a row tap
        // already finishes the dialog.
        if (mConfirmationEnabled) {
            dialog.setPositiveButton(mAffirmativeAction, this);
        }

        // Both blocks fill the single negative slot, and the alternative block runs second so it
        // replaces the dismissive button. mDismissiveAction falls back to Cancel even when its key
        // is absent, so without this order an alternative action would lose to Cancel.
        if (mConfirmationEnabled && mDismissible && mDismissiveAction != 0) {
            dialog.setNegativeButton(mDismissiveAction, this);
        }

        if (mConfirmationEnabled && mAlternativeAction != 0) {
            dialog.setNegativeButton(mAlternativeAction, this);
        }

        return dialog.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the live pick for onCreate to read back.
        outState.putInt(EXTRA_CHECKED_ITEM, mCheckedItem);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent data;

        switch (which) {
            case Dialog.BUTTON_NEGATIVE:
                // With an alternative action, the negative button is a real choice and carries the
                // current pick; without one, it is a plain cancel with an empty Intent.
                if (mAlternativeAction != 0) {
                    data = new Intent();
                    data.putExtra(EXTRA_CHECKED_ITEM, mCheckedItem);
                    notifyOnDialogResult(Dialog.BUTTON_NEGATIVE, data);
                } else {
                    notifyOnDialogResult(Activity.RESULT_CANCELED, new Intent());
                }
                dismiss();
                break;
            // Reports the last tapped or preset row; if no row was tapped and no checked item was
            // given, the extra is -1.
            case Dialog.BUTTON_POSITIVE:
                data = new Intent();
                data.putExtra(EXTRA_CHECKED_ITEM, mCheckedItem);
                notifyOnDialogResult(Dialog.BUTTON_POSITIVE, data);
                dismiss();
                break;
            // A row tap. Example: tapping the third row gives which = 2, stored in mCheckedItem;
            // without confirmation it reports BUTTON_POSITIVE with 2 and closes, and with
            // confirmation it reports RESULT_PROGRESS with 2 and stays open.
            default:
                mCheckedItem = which;
                data = new Intent();
                data.putExtra(EXTRA_CHECKED_ITEM, mCheckedItem);

                if (!mConfirmationEnabled) {
                    notifyOnDialogResult(Dialog.BUTTON_POSITIVE, data);
                    dismiss();
                } else {
                    notifyOnDialogResult(RESULT_PROGRESS, data);
                }
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or outside tap on a cancelable dialog reports RESULT_CANCELED without any
        // checked item.
        notifyOnDialogResult(Activity.RESULT_CANCELED, new Intent());
    }

    /**
     * A string title takes precedence over a resource id; a resource id of 0 keeps the fallback.
     */
    private static String getTitle(Context context, Bundle arguments, String fallbackValue) {
        String title = fallbackValue;

        if (arguments != null) {
            if (arguments.containsKey(ARG_TITLE_STR)) {
                title = arguments.getString(ARG_TITLE_STR);
            } else if (arguments.containsKey(ARG_TITLE_RES)) {
                int titleRes = arguments.getInt(ARG_TITLE_RES);
                if (titleRes != 0) {
                    title = context.getString(titleRes);
                }
            }
        }

        return title;
    }

    /**
     * A string array takes precedence; otherwise each resource id is resolved in order, so ids {a,
     * b} yield two labels in the same positions.
     */
    private static String[] getLabels(Context context, Bundle arguments, String[] fallbackValue) {
        String[] labels = fallbackValue;

        if (arguments != null) {
            String[] argLabels = arguments.getStringArray(ARG_LABELS_STR);
            if (argLabels != null) {
                labels = argLabels;
            } else {
                int[] labelsRes = arguments.getIntArray(ARG_LABELS_RES);
                if (labelsRes != null) {
                    labels = new String[labelsRes.length];
                    for (int i = 0; i < labelsRes.length; i++) {
                        labels[i] = context.getString(labelsRes[i]);
                    }
                }
            }
        }

        return labels;
    }

    /**
     * Without an icon array the empty fallback is returned, which makes onCreateDialog use plain
     * text rows.
     */
    private static int[] getIcons(Context context, Bundle arguments, int[] fallbackValue) {
        int[] icons = fallbackValue;

        if (arguments != null) {
            int[] argIcons = arguments.getIntArray(ARG_ICONS);
            if (argIcons != null) {
                icons = argIcons;
            }
        }

        return icons;
    }

    /**
     * This getter and the ones below return the Bundle value, or the fallback when the Bundle or
     * the key is absent.
     */
    private static int getCheckedItem(Context context, Bundle arguments, int fallbackValue) {
        int checkedItem = fallbackValue;

        if (arguments != null) {
            checkedItem = arguments.getInt(ARG_CHECKED_ITEM, checkedItem);
        }

        return checkedItem;
    }

    private static int getAffirmativeAction(Context context, Bundle arguments, int fallbackValue) {
        int affirmativeAction = fallbackValue;

        if (arguments != null) {
            affirmativeAction = arguments.getInt(ARG_AFFIRMATIVE_ACTION, affirmativeAction);
        }

        return affirmativeAction;
    }

    private static int getAlternativeAction(Context context, Bundle arguments, int fallbackValue) {
        int alternativeAction = fallbackValue;

        if (arguments != null) {
            alternativeAction = arguments.getInt(ARG_ALTERNATIVE_ACTION, alternativeAction);
        }

        return alternativeAction;
    }

    private static int getDismissiveAction(Context context, Bundle arguments, int fallbackValue) {
        int dismissiveAction = fallbackValue;

        if (arguments != null) {
            dismissiveAction = arguments.getInt(ARG_DISMISSIVE_ACTION, dismissiveAction);
        }

        return dismissiveAction;
    }

    private static boolean getDismissible(
            Context context, Bundle arguments, boolean fallbackValue) {
        boolean dismissible = fallbackValue;

        if (arguments != null) {
            dismissible = arguments.getBoolean(ARG_DISMISSIBLE, dismissible);
        }

        return dismissible;
    }

    private static boolean getIndicatorVisibility(
            Context context, Bundle arguments, boolean fallbackValue) {
        boolean indicatorVisibility = fallbackValue;

        if (arguments != null) {
            indicatorVisibility = arguments.getBoolean(ARG_INDICATOR_VISIBILITY,
                    indicatorVisibility);
        }

        return indicatorVisibility;
    }

    private static boolean getConfirmationEnabled(
            Context context, Bundle arguments, boolean fallbackValue) {
        boolean confirmationEnabled = fallbackValue;

        if (arguments != null) {
            confirmationEnabled = arguments.getBoolean(ARG_CONFIRMATION_ENABLED,
                    confirmationEnabled);
        }

        return confirmationEnabled;
    }

    /**
     * Creates and prepares a {@link SingleChoiceDialogFragment} with its listener set.
     */
    public static class Builder extends BaseDialogFragment.Builder {
        public Builder(Context context) {
            super(context);
        }

        /**
         * Each title setter removes the other key, so getTitle sees only the last one set.
         */
        public SingleChoiceDialogFragment.Builder setTitle(int titleRes) {
            mArgs.putInt(ARG_TITLE_RES, titleRes);
            mArgs.remove(ARG_TITLE_STR);
            return this;
        }

        public SingleChoiceDialogFragment.Builder setTitle(String title) {
            mArgs.putString(ARG_TITLE_STR, title);
            mArgs.remove(ARG_TITLE_RES);
            return this;
        }

        /**
         * Like the title setters, each label setter removes the other form, so only the last one
         * counts.
         */
        public SingleChoiceDialogFragment.Builder setLabels(String[] labels) {
            mArgs.remove(ARG_LABELS_RES);
            mArgs.putStringArray(ARG_LABELS_STR, labels);
            return this;
        }

        public SingleChoiceDialogFragment.Builder setLabels(int[] labelResIds) {
            mArgs.remove(ARG_LABELS_STR);
            mArgs.putIntArray(ARG_LABELS_RES, labelResIds);
            return this;
        }

        /**
         * Icons pair with labels by position; create pads unequal lengths with nulls.
         */
        public SingleChoiceDialogFragment.Builder setIcons(int[] icons) {
            mArgs.putIntArray(ARG_ICONS, icons);
            return this;
        }

        /**
         * Position is zero-based; -1, or not calling this, leaves every row unchecked.
         */
        public SingleChoiceDialogFragment.Builder setCheckedItem(int position) {
            mArgs.putInt(ARG_CHECKED_ITEM, position);
            return this;
        }

        /**
         * Turning confirmation on also forces the indicator on in onCreate, whatever
         * setIndicatorVisibility was given.
         */
        public SingleChoiceDialogFragment.Builder setConfirmationEnabled(
                boolean confirmationEnabled) {
            mArgs.putBoolean(ARG_CONFIRMATION_ENABLED, confirmationEnabled);
            return this;
        }

        public SingleChoiceDialogFragment.Builder setIndicatorVisibility(
                boolean indicatorVisibility) {
            mArgs.putBoolean(ARG_INDICATOR_VISIBILITY, indicatorVisibility);
            return this;
        }

        public SingleChoiceDialogFragment.Builder setAffirmativeAction(
                @StringRes int affirmativeAction) {
            mArgs.putInt(ARG_AFFIRMATIVE_ACTION, affirmativeAction);
            return this;
        }

        /**
         * Dismissive and alternative actions exclude each other, since each setter removes the
         * other's key; a dismissive action of 0 hides the negative button.
         */
        public SingleChoiceDialogFragment.Builder setDismissiveAction(
                @StringRes int dismissiveAction) {
            mArgs.putInt(ARG_DISMISSIVE_ACTION, dismissiveAction);
            mArgs.remove(ARG_ALTERNATIVE_ACTION);
            return this;
        }

        /**
         * An alternative action appears as the negative button but reports BUTTON_NEGATIVE with
         * the pick instead of a cancel.
         */
        public SingleChoiceDialogFragment.Builder setAlternativeAction(
                @StringRes int alternativeAction) {
            mArgs.putInt(ARG_ALTERNATIVE_ACTION, alternativeAction);
            mArgs.remove(ARG_DISMISSIVE_ACTION);
            return this;
        }

        public SingleChoiceDialogFragment.Builder setDismissible(
                boolean dismissible) {
            mArgs.putBoolean(ARG_DISMISSIBLE, dismissible);
            return this;
        }

        /**
         * Overridden only to return this subclass type, so chained calls keep access to the
         * setters above.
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
         * Fragment.instantiate attaches mArgs as arguments, so the options survive recreation; the
         * listener is set directly on the new instance.
         */
        public SingleChoiceDialogFragment build() {
            SingleChoiceDialogFragment dialog =
                    (SingleChoiceDialogFragment) Fragment.instantiate(
                            mContext, SingleChoiceDialogFragment.class.getName(), mArgs);
            dialog.setListener(mListener);
            return dialog;
        }
    }

    /**
     * Adapter for showing items with icons and an optional check indicator.
     */
    private static class SingleChoiceListAdapter extends ArrayAdapter<Pair<String, Integer>> {

        private LayoutInflater mInflater;
        private boolean mIndicatorVisibility;

        /**
         * Pairs labels and icons by index over the longer array. Example: 3 labels and 2 icons
         * give three rows, the last with a null icon; 1 label and 2 icons give two rows, the
         * second with a null label.
         */
        public static SingleChoiceListAdapter create(
                Context context, String[] labels, int[] icons, boolean indicatorVisibility) {
            List<Pair<String, Integer>> objects = new ArrayList<>();
            int itemCount = Math.max(labels.length, icons.length);
            for (int i = 0; i < itemCount; i++) {
                objects.add(
                        Pair.create(
                                labels.length - 1 >= i ? labels[i] : null,
                                icons.length - 1 >= i ? icons[i] : null));
            }
            return new SingleChoiceListAdapter(context, indicatorVisibility, objects);
        }

        private SingleChoiceListAdapter(
                Context context,
                boolean indicatorVisibility,
                List<Pair<String, Integer>> objects) {
            // Resource 0 is passed because getView inflates its own layout.
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
            mIndicatorVisibility = indicatorVisibility;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so each setting below is applied again to remove state
            // left from an earlier position.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.select_dialog_singlechoice_material, parent, false);
            }
            CheckedTextView text = (CheckedTextView) convertView.findViewById(android.R.id.text1);

            Pair<String, Integer> item = getItem(position);
            text.setText(item.first);

            // A hidden indicator removes the check mark; otherwise the theme's single-choice
            // drawable is applied, and if the theme has none the view keeps its current mark.
            if (!mIndicatorVisibility) {
                text.setCheckMarkDrawable(null);
            } else {
                Drawable checkIndicator = Styles.getDrawable(
                        text.getContext(), android.R.attr.listChoiceIndicatorSingle);
                if (checkIndicator != null) {
                    text.setCheckMarkDrawable(checkIndicator);
                }
            }

            // Clearing first matters for recycled views: without it, a row with no icon would show
            // the icon of the row it replaced.
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            if (item.second != null) {
                Drawable itemIcon = ContextCompat.getDrawable(getContext(), item.second);
                if (itemIcon != null) {
                    text.setCompoundDrawablesRelativeWithIntrinsicBounds(itemIcon, null, null, null);
                    // The gap between icon and text matches the row's start padding.
                    text.setCompoundDrawablePadding(text.getPaddingStart());
                }
            }

            return convertView;
        }
    }
}
