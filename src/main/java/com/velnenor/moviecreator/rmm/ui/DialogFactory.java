package com.velnenor.moviecreator.rmm.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.utility.app.dialog.AlertDialogFragment;
import com.velnenor.utility.app.dialog.DialogFragments;

/**
 * Utility class to create and show AlertDialog/ProgressDialog easily.
 */
public class DialogFactory {

    /**
     * Gets dialog for deleting project.
     *
     * @param context Context to use.
     * @return Dialog for deleting project.
     */
    public static AlertDialogFragment projectDeletion(Context context) {
        return DialogFragments.alert(context)
                .setTitle(R.string.movie_creator2_strings_delete_txt)
                .setMessage(R.string.movie_creator2_strings_dialog_movie_delete_txt)
                .setAffirmativeAction(R.string.movie_creator2_strings_delete_txt)
                .setDismissiveAction(R.string.movie_creator2_strings_dialog_cancel_txt)
                .build();
    }

    /**
     * Gets dialog for devices without content.
     *
     * @param context Context to use.
     * @return Dialog for indicating without content.
     */
    public static AlertDialogFragment contentsNotFound(Context context) {
        return DialogFragments.alert(context)
                .setTitle(R.string.movie_creator2_strings_dialog_title_contents_not_found_txt)
                .setMessage(R.string.movie_creator2_strings_error_all_files_not_found_during_updating_txt)
                .setAffirmativeAction(android.R.string.ok)
                .build();
    }

    /**
     * Gets dialog to notify saving process is not available at the moment.
     *
     * @param context Context to use.
     * @return Created dialog.
     */
    public static AlertDialogFragment saverBusy(Context context) {
        return DialogFragments.alert(context)
                .setMessage(R.string.movie_creator2_strings_dialog_body_unknown_error_and_try_again_txt)
                .setAffirmativeAction(android.R.string.ok)
                .build();
    }

    /**
     * Gets dialog to notify lack of permissions.
     *
     * @param context    Context to use.
     * @param permission Permission string.
     */
    public static PermissionDialogFragment permissionRequirement(Context context, String permission[]) {
        // Each requested permission maps to a group label. The sub message is always the storage
        // one, whatever permissions are passed.
        int permGroupStringId[] = PermissionChecker.getPermissionGroupRes(context, permission);
        int permSubMessageId[] = {R.string.permission_dialog_message_storage_sub_txt};
        return PermissionDialogFragment.builder(context)
                .setTitle(R.string.permission_dialog_title_continue_txt, R.string.movie_creator_strings_application_name_txt)
                .setMessage(R.string.permission_dialog_message_2_txt, R.string.permission_dialog_message_go_to_settings_txt,
                        permGroupStringId, permSubMessageId)
                .setAffirmativeAction(R.string.permission_dialog_button_go_to_app_info_txt)
                .setDismissiveAction(R.string.movie_creator2_strings_dialog_cancel_txt)
                .setDismissible(false)
                .build();
    }

    /**
     * Gets Snackbar to notify project is exported successfully.
     *
     * @param context    Context to use.
     * @param showAction Disables ActionButton if false.
     */
    public static SnackbarFragment projectExported(Context context, boolean showAction) {
        return SnackbarFragment.builder(context)
                .setMessage(R.string.movie_creator2_strings_toast_saved_txt)
                .setAction(showAction ? R.string.movie_creator2_strings_export_snackbar_button_txt : 0)
                .setDismissOnTouchOutside(true)
                .build();
    }

    /**
     * Gets dialog to notify the requirement of music update.
     *
     * @param context     Context to use.
     * @param needsUpdate Music contents updating if true, otherwise music contents restoring.
     */
    public static AlertDialogFragment invalidProject(Context context, boolean needsUpdate) {
        // The same Update and Not now buttons serve both cases. Only the message differs.
        int messageId = needsUpdate
                ? R.string.movie_creator2_strings_music_updates_movie_needs_to_update_dialog_message_txt
                : R.string.movie_creator2_strings_dialog_body_restore_contents_txt;

        return DialogFragments.alert(context)
                .setMessage(messageId)
                .setAffirmativeAction(R.string.movie_creator2_strings_settings_update_button_txt)
                .setDismissiveAction(R.string.movie_creator2_strings_dialog_not_now_button_txt)
                .build();
    }

    /**
     * Create ProgressDialog.
     *
     * @param context  The context where the ProgressDialog is displayed.
     * @param listener Listener for cancel button.
     */
    public static ProgressDialog createProgressDialog(Context context, DialogInterface.OnClickListener listener,
                                                      DialogInterface.OnKeyListener onKeyListener) {
        // The dialog is already showing when it is returned.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.movie_creator2_strings_reorganizing_dialog_title_txt));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back can cancel unless onKeyListener consumes the key. Outside touches never cancel.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(onKeyListener);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), listener);
        // A null number format hides the "x/y" text. With max 100 the bar reads as a percentage.
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setMax(100);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Gets dialog to notify auto-creating is paused.
     *
     * @param context Context to use.
     * @param isSet   Whether do not show again dialog or not.
     * @return Created dialog.
     */
    public static AlertDialogFragment pauseAutoCreatingDialog(Context context, boolean isSet) {
        // Both body strings are joined by a newline into one message.
        String message = context.getString(R.string.mc_dialog_body_auto_creating_paused_battery_resctriction_txt)
                + "\n"
                + context.getString(R.string.mc_dialog_body_auto_creating_paused_restart_auto_creating_txt);

        AlertDialogFragment.Builder builder = DialogFragments.alert(context)
                .setTitle(R.string.mc_dialog_title_auto_creating_paused_txt)
                .setMessage(message)
                .setAffirmativeAction(R.string.permission_dialog_button_go_to_app_info_txt)
                .setDismissiveAction(R.string.movie_creator2_strings_dialog_cancel_txt)
                .setDismissible(false);

        // The "do not show again" option appears only when isSet is true.
        if (isSet) {
            builder.setOptionalAction(R.string.movie_creator2_do_not_show_again_txt);
        }
        return builder.build();
    }
}
