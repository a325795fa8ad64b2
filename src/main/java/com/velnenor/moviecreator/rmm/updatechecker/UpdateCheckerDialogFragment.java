package com.velnenor.moviecreator.rmm.updatechecker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;

/**
 * DialogFragment representing a popup dialog for update checker.
 * Play store site for updating will be open when "OK" button has been pressed.
 * Don't update play store and close dialog if "Cancel" button has been pressed.
 */
public class UpdateCheckerDialogFragment extends DialogFragment {

    /**
     * Fragment tag passed to show().
     */
    private static final String TAG = "UpdateCheckerDialogFragment";
    /**
     * Only one of KEY_MESSAGE and KEY_MESSAGE_ID is set. onCreateDialog prefers the id and falls
     * back to the preformatted string when the id is absent (-1).
     */
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_MESSAGE_ID = "message_id";
    private static final String KEY_NEWEST_VERSION_CODE = "newest_version_code";
    private static final String KEY_IS_CHECKBOX_CHECK = "is_checkbox_check";

    /**
     * State of the "no ask" check box. A new instance starts at false, so it is saved in
     * onSaveInstanceState and restored in onCreateDialog.
     */
    private boolean mIsCheckBoxChecked = false;
    
    /**
     * Show UpdateCheckerDialog
     * The version name is not included in the message.
     * @param manager The FragmentManager this fragment will be added to.
     * @param messageId String resource id of the message to display in the dialog.
     * @param newestVersionCode newest version code to check regardless of "OK" or "Cancel".
     * @see android.support.v4.app.DialogFragment
     */
    public static void showWithoutVersionName(
            FragmentManager manager, int messageId, int newestVersionCode) {
        UpdateCheckerDialogFragment dialog = new UpdateCheckerDialogFragment();

        // Arguments survive fragment recreation, unlike constructor parameters.
        Bundle args = new Bundle();
        args.putInt(KEY_MESSAGE_ID, messageId);
        args.putInt(KEY_NEWEST_VERSION_CODE, newestVersionCode);
        dialog.setArguments(args);

        // show() commits a fragment transaction, which throws IllegalStateException once the host
        // has saved its state. The error is only logged, and the screen view is sent only when
        // show() succeeded.
        try {
            dialog.show(manager, TAG);
            TrackingUtil.sendView("/MC/InformUpdate");
        } catch (IllegalStateException e) {
            Dog.e("  UI", e);
        }
    }

    /**
     * Show UpdateCheckerDialog
     * The version name is included in the message.
     * Message string should be including "%1$s" for placing version name.
     * @param manager The FragmentManager this fragment will be added to.
     * @param messageId String resource id of the message to display in the dialog
     *        that include "%1$s".
     * @param context context when resources loaded.
     * @param newestVersionCode newest version code to check regardless of "OK" or "Cancel".
     * @param versionName new version name.
     * @see android.support.v4.app.DialogFragment
     */
    public static void showWithVersionName(FragmentManager manager, int messageId,
            Context context, int newestVersionCode, String versionName) {
        UpdateCheckerDialogFragment dialog = new UpdateCheckerDialogFragment();

        // The message is formatted here with the caller's context, so the dialog stores final
        // text. messageFormat must contain "%1$s" for the prefixed version name.
        String messageFormat = context.getString(messageId);
        String newVersion = context.getString(R.string.version_code_prefix, versionName);
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, String.format(messageFormat, newVersion));
        args.putInt(KEY_NEWEST_VERSION_CODE, newestVersionCode);
        dialog.setArguments(args);

        try {
            dialog.show(manager, TAG);
            sendViewShowUpdateDialogForGA();
        } catch (IllegalStateException e) {
            Dog.e("  UI", e);
        }
    }

    /**
     * Reached by the back key or a touch outside. Unlike the buttons, this path does not save the
     * checked version code, so the check box has no effect here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        sendUpdateCancelForGA();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.velnenor.moviecreator.rmm"));

        // -1 marks a missing key. showWithVersionName stores no id, which selects the string
        // message below.
        final int messageId = getArguments().getInt(KEY_MESSAGE_ID, -1);
        String messageString = getArguments().getString(KEY_MESSAGE);
        // -1 when absent; saveCheckedVersionCode then stores nothing.
        final int newestVersionCode = getArguments().getInt(KEY_NEWEST_VERSION_CODE, -1);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.update_checker_dialog, null);
        builder.setTitle(null);
        builder.setView(view);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.no_ask_check_box);
        // Restore before attaching the listener so the view matches the saved field after
        // recreation.
        if (savedInstanceState != null) {
            mIsCheckBoxChecked = savedInstanceState.getBoolean(KEY_IS_CHECKBOX_CHECK, false);
            checkBox.setChecked(mIsCheckBoxChecked);
        }
        // Only user clicks update the field; the setChecked call above does not go through this
        // listener.
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox box = (CheckBox) v;
                mIsCheckBoxChecked = box.isChecked();
            }
        });

        if (messageId == -1) {
            builder.setMessage(messageString);
        } else {
            builder.setMessage(messageId);
        }

        // Set up the buttons
        builder.setPositiveButton(R.string.movie_creator2_strings_settings_update_button_txt,
                new DialogInterface.OnClickListener() {
                    /**
                     * This method will be invoked when a button in the dialog is clicked.
                     * {@inheritDoc}
                     * @see android.content.DialogInterface.OnClickListener
                     */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK : Show Google Play.
                        sendPositiveButtonClickedForGA();
                        // Both buttons save, so "no ask" applies whichever one is chosen. Here it
                        // is saved before the store opens.
                        saveCheckedVersionCode(newestVersionCode);
                        startActivityForResult(intent, 0);
                    }
                });
        builder.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    /**
                     * This method will be invoked when a button in the dialog is clicked.
                     * {@inheritDoc}
                     * @see android.content.DialogInterface.OnClickListener
                     */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel :  Close Dialog.
                        sendUpdateCancelForGA();
                        saveCheckedVersionCode(newestVersionCode);
                        dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        // A touch outside cancels the dialog, which leads to onCancel instead of a button handler.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_CHECKBOX_CHECK, mIsCheckBoxChecked);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Stored only when "no ask" is checked and a real code was passed. UpdateChecker then skips
     * any newest code that is not above it.
     */
    private void saveCheckedVersionCode(int newestVersionCode) {
        if (mIsCheckBoxChecked && newestVersionCode != -1) {
            PreferenceDataUtil.setCheckedVersionCode(getActivity(), newestVersionCode);
        }
    }

    //*****************************************************************************************
    // For Google Analytics Start
    //*****************************************************************************************
    /** Send cancel event */
    private void sendUpdateCancelForGA() {
        TrackingUtil
            .sendEvent("Update Checker", "Select Cancel", null, 0L);
    }
    
    /** Send ok event */
    private void sendPositiveButtonClickedForGA() {
        TrackingUtil
            .sendEvent("Update Checker", "Select GO TO PLAY STORE", null, 0L);
    }

    /** Send screen tracking view. */
    private static void sendViewShowUpdateDialogForGA() {
        TrackingUtil.sendView("/MC/InformUpdate");

    }
    //*****************************************************************************************
    // For Google Analytics End
    //*****************************************************************************************

}
