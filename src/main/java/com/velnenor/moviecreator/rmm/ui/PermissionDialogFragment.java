/*
 * Builds a permission-explanation dialog whose title and message come entirely from string
 * resource ids stored in the fragment arguments. Builder.setTitle and Builder.setMessage write
 * those ids into the argument Bundle. onCreate resolves them once into mTitle and a styled
 * mMessage. onCreateDialog then turns those two values and the inherited action ids into an
 * AlertDialog whose buttons report back to this fragment as its DialogInterface.OnClickListener.
 * The message holds an intro, then a styled title and a body for each permission, then a closing
 * text.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.utility.app.dialog.AlertDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialogFragment extends AlertDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Bundle keys shared by the Builder, which writes them, and by getTitle and getMessage, which
     * read them back in onCreate.
     */
    private static final String ARG_TITLE_RES = "ARG_TITLE_RES";
    private static final String ARG_TITLE_FORMAT_ARGS = "ARG_TITLE_FORMAT_ARGS";

    private static final String ARG_MESSAGE_START_RES = "ARG_MESSAGE_START_RES";
    private static final String ARG_MESSAGE_END_RES = "ARG_MESSAGE_END_RES";
    private static final String ARG_MESSAGE_TITLE_ARGS = "ARG_MESSAGE_TITLE_ARGS";
    private static final String ARG_MESSAGE_BODY_ARGS = "ARG_MESSAGE_BODY_ARGS";

    public static Builder builder(@NonNull final Context context) {
        return new Builder(context);
    }

    /**
     * Both fields are filled in onCreate, before onCreateDialog reads them; a null title or empty
     * message leaves that part out of the dialog.
     */
    private String mTitle;
    private SpannableStringBuilder mMessage;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        Bundle args = getArguments();
        // The title falls back to null and the message to "", so missing arguments give a dialog
        // without a title or without a message.
        mTitle = getTitle(activity, args, null);
        mMessage = getMessage(activity, args, "");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // TextUtils.isEmpty is true for both null and "", so either fallback skips the setter.
        if (!TextUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }
        if (!TextUtils.isEmpty(mMessage)) {
            builder.setMessage(mMessage);
        }
        // An action id of 0 means no button; each non-zero id is a string resource used as the
        // button label.
        if (mAffirmativeAction != 0) {
            builder.setPositiveButton(mAffirmativeAction, this);
        }
        if (mDismissiveAction != 0) {
            builder.setNegativeButton(mDismissiveAction, this);
        }
        if (mAlternativeAction != 0) {
            builder.setNegativeButton(mAlternativeAction, this);
        }
        return builder.create();
    }

    /**
     * Returns defaultValue when there are no arguments, no title key or a zero id. Otherwise each
     * entry of the format-argument array is itself a string resource id, resolved to text and
     * passed as a format argument. For example, a title "Allow %1$s" with one argument id whose
     * text is "Camera" gives "Allow Camera". A null array returns the unformatted string.
     */
    private static String getTitle(final Context context, final Bundle args, final String defaultValue) {
        if (args == null) {
            return defaultValue;
        }
        if (args.containsKey(ARG_TITLE_RES)) {
            int resId = args.getInt(ARG_TITLE_RES);
            if (resId != 0) {
                int[] rArgs = args.getIntArray(ARG_TITLE_FORMAT_ARGS);
                if (rArgs == null) {
                    return context.getString(resId);
                }
                List<Object> list = new ArrayList<>();
                for (int rArg : rArgs) {
                    list.add(context.getString(rArg));
                }
                return context.getString(resId, list.toArray());
            }
        }
        return defaultValue;
    }

    /**
     * Both the start and the end id must be non-zero, or only defaultValue is returned. With two
     * title/body pairs the text becomes "S\n\nT1\nB1\n\nT2\nB2\n\nE". Only T1 and T2 carry the
     * title text appearance.
     */
    private static SpannableStringBuilder getMessage(final Context context, final Bundle args, final String defaultValue) {
        if (args == null) {
            return new SpannableStringBuilder(defaultValue);
        }
        int startResId = args.getInt(ARG_MESSAGE_START_RES);
        int endResId = args.getInt(ARG_MESSAGE_END_RES);
        if (startResId == 0 || endResId == 0) {
            return new SpannableStringBuilder(defaultValue);
        }
        SpannableStringBuilder message = new SpannableStringBuilder()
                .append(context.getString(startResId)).append("\n\n");
        int[] titleResIds = args.getIntArray(ARG_MESSAGE_TITLE_ARGS);
        int[] bodyResIds = args.getIntArray(ARG_MESSAGE_BODY_ARGS);
        TextAppearanceSpan titleStyle = new TextAppearanceSpan(
                context, R.style.TextAppearance_AppTheme_Widget_TextView_PermissionTitle);
        // When either array is missing, or their lengths differ, no pairs are added and the
        // message is just the start text, a blank line and the end text.
        if (titleResIds == null || bodyResIds == null) {
            // Parameter is invalid.
            return message.append(context.getString(endResId));
        }
        if (titleResIds.length != bodyResIds.length) {
            // Parameter is invalid.
            return message.append(context.getString(endResId));
        }
        int size = titleResIds.length;
        // startPos marks where the next title begins, so the span covers only the title text just
        // appended.
        int startPos = message.length();
        for (int i = 0; i < size; i++) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the "\n" and the body appended right after the title
            // outside the styled range.
            message.append(context.getString(titleResIds[i]))
                    .setSpan(titleStyle, startPos, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.append("\n")
                    .append(context.getString(bodyResIds[i])).append("\n\n");
            startPos = message.length();
            // Setting a span object that is already attached to the same Spannable only moves it,
            // so each title needs its own TextAppearanceSpan.
            titleStyle = new TextAppearanceSpan(
                    context, R.style.TextAppearance_AppTheme_Widget_TextView_PermissionTitle);
        }
        return message.append(context.getString(endResId));
    }

    /**
     * Stores resource ids in the inherited mArgs Bundle that becomes the fragment's arguments. The
     * plain title, message and optional-action setters of the base builder throw
     * UnsupportedOperationException here, so only the id-based variants below can be used.
     */
    public static class Builder extends AlertDialogFragment.BuilderBase<Builder, PermissionDialogFragment> {
        public Builder(final Context context) {
            super(context, PermissionDialogFragment.class);
        }

        /**
         * The varargs are string resource ids, resolved to text by getTitle when the fragment is
         * created.
         */
        public Builder setTitle(@StringRes final int resId, final int... rArgs) {
            mArgs.putInt(ARG_TITLE_RES, resId);
            mArgs.putIntArray(ARG_TITLE_FORMAT_ARGS, rArgs);
            return this;
        }

        /**
         * titleResIds and bodyResIds are read pairwise by index, so they must be the same length
         * or the per-permission section is dropped.
         */
        public Builder setMessage(@StringRes final int startResId, @StringRes final int endResId,
                                  final int[] titleResIds, final int[] bodyResIds) {
            mArgs.putInt(ARG_MESSAGE_START_RES, startResId);
            mArgs.putInt(ARG_MESSAGE_END_RES, endResId);
            mArgs.putIntArray(ARG_MESSAGE_TITLE_ARGS, titleResIds);
            mArgs.putIntArray(ARG_MESSAGE_BODY_ARGS, bodyResIds);
            return this;
        }

        @Override
        public Builder setTitle(int resId) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Builder setTitle(String value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Builder setMessage(int resId, String... args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Builder setMessage(String value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Builder setOptionalAction(int textId) {
            throw new UnsupportedOperationException();
        }
    }

}
