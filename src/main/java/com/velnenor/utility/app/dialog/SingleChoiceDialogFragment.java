package com.velnenor.utility.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.velnenor.moviecreator.rmm.ui.util.Styles;
import com.velnenor.utility.R;
import com.velnenor.utility.os.Bundles;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose one item of a list, optionally with an icon on each item.
 * <p>
 * Without confirmation a tap on an item is the answer: RESULT_OK with the item's position in
 * {@link #EXTRA_CHECKED_ITEM}. With confirmation a tap only checks the item; the affirmative
 * action answers RESULT_OK and the alternative action {@link Dialog#BUTTON_NEGATIVE}, both with
 * the checked position. The dismissive action, back and an outside touch answer RESULT_CANCELED.
 * Title and actions are set as for {@link AlertDialogFragment}.
 */
public class SingleChoiceDialogFragment extends AlertDialogFragment {

    /** Result extra: the position of the chosen item, or -1 if none was ever checked. */
    public static final String EXTRA_CHECKED_ITEM = "EXTRA_CHECKED_ITEM";

    private static final String EXTRA_LABELS_STR = EXTRA + "LABELS_STR";
    private static final String EXTRA_LABELS_RES = EXTRA + "LABELS_RES";
    private static final String EXTRA_ICONS = EXTRA + "ICONS";
    private static final String EXTRA_CHECKED = EXTRA + "CHECKED_ITEM";
    private static final String EXTRA_CONFIRMATION_ENABLED = EXTRA + "CONFIRMATION_ENABLED";
    private static final String EXTRA_INDICATOR_VISIBILITY = EXTRA + "INDICATOR_VISIBILITY";

    private String[] mLabels;
    private int[] mIcons;
    private int mCheckedItem;
    private boolean mConfirmationEnabled;
    private boolean mIndicatorVisibility;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        mLabels = getLabels(getActivity(), args);
        mIcons = Bundles.getIntArray(args, EXTRA_ICONS, new int[] {});
        mCheckedItem = Bundles.getInt(args, EXTRA_CHECKED, -1);
        mConfirmationEnabled = Bundles.getBoolean(args, EXTRA_CONFIRMATION_ENABLED, false);
        // The user has to see which item the affirmative action confirms.
        mIndicatorVisibility = mConfirmationEnabled
                || Bundles.getBoolean(args, EXTRA_INDICATOR_VISIBILITY, true);
        // An item checked before recreation wins over the initial one.
        mCheckedItem = Bundles.getInt(savedInstanceState, EXTRA_CHECKED_ITEM, mCheckedItem);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(mTitle);
        if (mIcons.length > 0) {
            SingleChoiceListAdapter adapter = new SingleChoiceListAdapter(b.getContext(), mLabels,
                    mIcons, mIndicatorVisibility);
            if (mIndicatorVisibility) {
                b.setSingleChoiceItems(adapter, mCheckedItem, this);
            } else {
                b.setAdapter(adapter, this);
            }
        } else if (mIndicatorVisibility) {
            b.setSingleChoiceItems(mLabels, mCheckedItem, this);
        } else {
            b.setItems(mLabels, this);
        }
        // Without confirmation a tap answers, so there are no buttons.
        if (mConfirmationEnabled) {
            if (mAffirmativeAction != 0) {
                b.setPositiveButton(mAffirmativeAction, this);
            }
            if (mDismissiveAction != 0) {
                b.setNegativeButton(mDismissiveAction, this);
            }
            if (mAlternativeAction != 0) {
                b.setNegativeButton(mAlternativeAction, this);
            }
        }
        return b.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_CHECKED_ITEM, mCheckedItem);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                setResult(Activity.RESULT_OK, getCheckedItemResult());
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (mAlternativeAction != 0) {
                    setResult(Dialog.BUTTON_NEGATIVE, getCheckedItemResult());
                } else {
                    setResult(Activity.RESULT_CANCELED, new Intent());
                }
                break;
            default:
                mCheckedItem = which;
                if (mConfirmationEnabled) {
                    // The dialog stays until an action answers.
                    return;
                }
                setResult(Activity.RESULT_OK, getCheckedItemResult());
                break;
        }
        finish();
    }

    private Intent getCheckedItemResult() {
        return new Intent().putExtra(EXTRA_CHECKED_ITEM, mCheckedItem);
    }

    /**
     * Labels given as strings win over labels given as string resources.
     */
    private static String[] getLabels(Context context, Bundle args) {
        if (args != null && args.containsKey(EXTRA_LABELS_STR)) {
            return args.getStringArray(EXTRA_LABELS_STR);
        }
        int[] labelIds = Bundles.getIntArray(args, EXTRA_LABELS_RES, new int[] {});
        String[] labels = new String[labelIds.length];
        for (int i = 0; i < labelIds.length; i++) {
            labels[i] = context.getString(labelIds[i]);
        }
        return labels;
    }

    public static class Builder
            extends AlertDialogFragment.BuilderBase<Builder, SingleChoiceDialogFragment> {

        public Builder(@NonNull Context context) {
            super(context, SingleChoiceDialogFragment.class);
        }

        public Builder setLabels(String[] labels) {
            mArgs.putStringArray(EXTRA_LABELS_STR, labels);
            mArgs.remove(EXTRA_LABELS_RES);
            return this;
        }

        public Builder setLabels(int[] labelIds) {
            mArgs.putIntArray(EXTRA_LABELS_RES, labelIds);
            mArgs.remove(EXTRA_LABELS_STR);
            return this;
        }

        /**
         * @param icons drawable resource ids, one per label.
         */
        public Builder setIcons(int[] icons) {
            mArgs.putIntArray(EXTRA_ICONS, icons);
            return this;
        }

        /**
         * @param position the item checked when the dialog opens, or -1 for none.
         */
        public Builder setCheckedItem(int position) {
            mArgs.putInt(EXTRA_CHECKED, position);
            return this;
        }

        public Builder setConfirmationEnabled(boolean confirmationEnabled) {
            mArgs.putBoolean(EXTRA_CONFIRMATION_ENABLED, confirmationEnabled);
            return this;
        }

        /**
         * @param indicatorVisibility whether the items show a radio button; always shown with
         *                            confirmation.
         */
        public Builder setIndicatorVisibility(boolean indicatorVisibility) {
            mArgs.putBoolean(EXTRA_INDICATOR_VISIBILITY, indicatorVisibility);
            return this;
        }
    }

    /**
     * Shows each label with its icon, and the check indicator if it is visible.
     */
    private static class SingleChoiceListAdapter extends ArrayAdapter<Pair<String, Integer>> {

        private final LayoutInflater mInflater;
        private final boolean mIndicatorVisibility;

        SingleChoiceListAdapter(Context context, String[] labels, int[] icons,
                boolean indicatorVisibility) {
            super(context, 0, toItems(labels, icons));
            mInflater = LayoutInflater.from(context);
            mIndicatorVisibility = indicatorVisibility;
        }

        /**
         * The shorter array is padded with nulls: a label without icon or an icon without label.
         */
        private static List<Pair<String, Integer>> toItems(String[] labels, int[] icons) {
            List<Pair<String, Integer>> items = new ArrayList<>();
            for (int i = 0; i < Math.max(labels.length, icons.length); i++) {
                items.add(Pair.create(i < labels.length ? labels[i] : null,
                        i < icons.length ? icons[i] : null));
            }
            return items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.select_dialog_singlechoice_material,
                        parent, false);
            }
            CheckedTextView text = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            Pair<String, Integer> item = getItem(position);
            text.setText(item.first);
            if (!mIndicatorVisibility) {
                text.setCheckMarkDrawable(null);
            } else {
                Drawable indicator = Styles.getDrawable(text.getContext(),
                        android.R.attr.listChoiceIndicatorSingle);
                if (indicator != null) {
                    text.setCheckMarkDrawable(indicator);
                }
            }
            Drawable icon = item.second == null ? null
                    : ContextCompat.getDrawable(getContext(), item.second);
            if (icon != null) {
                // The icon takes the place of the layout's start drawable.
                text.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
                text.setCompoundDrawablePadding(text.getPaddingStart());
            } else {
                text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
            return convertView;
        }
    }
}
