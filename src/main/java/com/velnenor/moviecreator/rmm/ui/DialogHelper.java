package com.velnenor.moviecreator.rmm.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.timeline.TipsDialogFragment;
import com.velnenor.moviecreator.rmm.ui.dialog.AlertDialogFragment;
import com.velnenor.moviecreator.rmm.ui.dialog.DialogFragments;
import com.velnenor.moviecreator.rmm.ui.dialog.DialogHelperBase;
import com.velnenor.moviecreator.rmm.ui.dialog.OnDialogResultListener;
import com.velnenor.moviecreator.rmm.ui.dialog.SingleChoiceDialogFragment;
import com.velnenor.moviecreator.rmm.ui.dialog.SnackbarFragment;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Helper class for showing dialogs.
 */
public class DialogHelper extends DialogHelperBase {

    /**
     * Each tag is a suffix appended to mTag, so dialogs are kept apart per screen. For example, an
     * mTag of "Foo" gives "Foo:delete_project_dialog".
     */
    private static final String PROJECT_EXPORTED_SNACKBAR = ":project_exported_snackbar";

    private static final String CONTENT_DELETED_SNACKBAR = ":content_deleted_snackbar";

    private static final String DELETE_PROJECT_DIALOG = ":delete_project_dialog";

    private static final String ALL_CONTENTS_DELETED_DIALOG = ":all_contents_deleted_dialog";

    private static final String CONTINUE_DIALOG = ":continue_dialog";

    private static final String ORIENTATION_LIST_DIALOG = ":orientation_list";

    private static final String SAVE_RESOLUTION_LIST_DIALOG = ":save_resolution_list";

    private static final String SHARE_MOVIE_DIALOG = ":share_movie_dialog";

    private static final String CREATE_FB_MOVIE_DIALOG = ":create_fb_movie_dialog";

    private static final String SHARE_FB_MOVIE_DIALOG = ":share_fB_movie_dialog";

    private static final String EDIT_RESTRICTION_DIALOG = ":edit_restriction_dialog";

    private static final String SAVE_CANCELED_TRY_AGAIN_DIALOG = ":save_canceled_try_again_dialog";

    private static final String GENERIC_ERROR_DIALOG = ":generic_error_dialog";

    private static final String INSERT_TIPS_DIALOG = ":insert_tips_dialog";

    private static final String CROP_TIPS_DIALOG = ":crop_tips_dialog";

    private static final int INVALID_RES_ID = 0;

    /**
     * This matches the requestCode > -1 checks in showGenericErrorDialog: any negative code means
     * no target.
     */
    private static final int INVALID_REQUEST_CODE = -1;

    /**
     * Constructor for initializing variables.
     *
     * @param context context.
     * @param manager Manager to make transaction of dialog fragments.
     * @param tag Called screen tag.
     */
    public DialogHelper(Context context, FragmentManager manager, String tag) {
        super(context, manager, tag);
    }

    /**
     * Set dialog result listener.
     *
     * @param listener OnDialogResultListener Result listener.
     */
    public void setOnDialogResultListener(OnDialogResultListener listener) {
        // The base call comes first because the lines below pass mListener, which must already
        // reflect what the base class did with the new listener.
        super.setOnDialogResultListener(listener);
        // Every tag this helper shows should appear here. The builders' setTarget only binds
        // mListener to dialogs built after this call, so this is how fragments that mManager
        // already holds under a tag get the new listener.
        DialogFragments.setListener(mManager, (mTag + DELETE_PROJECT_DIALOG), mListener);
        DialogFragments.setListener(mManager, (mTag + ALL_CONTENTS_DELETED_DIALOG), mListener);
        DialogFragments.setListener(mManager, (mTag + SHARE_MOVIE_DIALOG), mListener);
        DialogFragments.setListener(mManager, (mTag + CONTINUE_DIALOG), mListener);
        DialogFragments.setListener(mManager, (mTag + ORIENTATION_LIST_DIALOG), mListener);
        DialogFragments.setListener(mManager, (mTag + SAVE_RESOLUTION_LIST_DIALOG), mListener);
        DialogFragments.setListener(mManager, (mTag + PROJECT_EXPORTED_SNACKBAR), mListener);
        DialogFragments.setListener(mManager, (mTag + CONTENT_DELETED_SNACKBAR), mListener);
        DialogFragments.setListener(mManager, (mTag + INSERT_TIPS_DIALOG), mListener);
        DialogFragments.setListener(mManager, (mTag + GENERIC_ERROR_DIALOG), mListener);
        DialogFragments.setListener(mManager, (mTag + CROP_TIPS_DIALOG), mListener);
        DialogFragments.setListener(mManager, (mTag + CREATE_FB_MOVIE_DIALOG), mListener);
        DialogFragments.setListener(mManager, (mTag + SHARE_FB_MOVIE_DIALOG), mListener);
        DialogFragments.setListener(mManager, (mTag + EDIT_RESTRICTION_DIALOG), mListener);
        DialogFragments.setListener(mManager, (mTag + SAVE_CANCELED_TRY_AGAIN_DIALOG), mListener);
    }

    /**
     * Show delete dialogs.
     *
     * @param requestCode request code.
     * @param isFromNormalPage check is from normal page.
     * @return AlertDialogFragment the instance of a deleting dialog.
     */
    public AlertDialogFragment showProjectDeletionDialog(int requestCode, boolean isFromNormalPage) {
        // The tracking category tells a deletion started from the normal page apart from the
        // others; the action tag is the same for both.
        String category = "Delete";
        if (isFromNormalPage) {
            category = "Delete from Normal Page";
        }
        AlertDialogFragment dialog = new AlertDialogFragment.Builder(mContext)
                .setTitle(R.string.movie_creator2_strings_delete_txt)
                .setMessage(R.string.movie_creator2_strings_dialog_movie_delete_txt)
                .setAffirmativeAction(R.string.movie_creator2_strings_delete_txt)
                .setDismissiveAction(R.string.movie_creator2_strings_dialog_cancel_txt)
                .setTrackingTags("/MC/Delete", category)
                .setTarget(mListener, requestCode)
                .build();
        // Both deletion dialogs share DELETE_PROJECT_DIALOG. The listener binding and
        // dismissAllDialogs cover either one through that single tag.
        DialogFragments.showDialog(mManager, dialog, (mTag + DELETE_PROJECT_DIALOG));
        return dialog;
    }

    /**
     * Show Delete dialog when content is not enough for a highlight movie.
     *
     * @param requestCode request code.
     * @return AlertDialogFragment the instance of a deleting dialog.
     */
    public AlertDialogFragment showProjectDeletionByInsufficientContentDialog(int requestCode) {
        AlertDialogFragment dialog = new AlertDialogFragment.Builder(mContext)
                .setTitle(R.string.movie_creator2_strings_delete_txt)
                .setMessage(R.string.movie_creator2_strings_dialog_body_delete_txt)
                .setAffirmativeAction(R.string.movie_creator2_strings_delete_txt)
                .setDismissiveAction(R.string.movie_creator2_strings_dialog_cancel_txt)
                .setTarget(mListener, requestCode)
                .build();
        // This uses the same tag as showProjectDeletionDialog; only the message differs, and
        // unlike that dialog it sets no tracking tags.
        DialogFragments.showDialog(mManager, dialog, (mTag + DELETE_PROJECT_DIALOG));
        return dialog;
    }

    /**
     * Shows the dialog to tell to the user that the app can not continue anymore as all
     * contents are deleted.
     *
     * @param requestCode request code.
     * @return AlertDialogFragment the instance of a dialog.
     */
    public AlertDialogFragment showAllContentsDeletedDialog(int requestCode) {
        AlertDialogFragment dialog = new AlertDialogFragment.Builder(mContext)
                .setTitle(R.string.movie_creator2_strings_dialog_title_contents_not_found_txt)
                .setMessage(R.string.movie_creator2_strings_error_all_files_not_found_during_updating_txt)
                .setAffirmativeAction(android.R.string.ok)
                .setTarget(mListener, requestCode).build();
        DialogFragments.showDialog(mManager, dialog, (mTag + ALL_CONTENTS_DELETED_DIALOG));
        return dialog;
    }

    /**
     * Show Share dialog.
     *
     * @param requestCode request code.
     * @return AlertDialogFragment the instance of a share dialog.
     */
    public AlertDialogFragment showShareDialog(int requestCode) {
        AlertDialogFragment dialog = new AlertDialogFragment.Builder(mContext)
                .setTitle(R.string.movie_creator_strings_share_txt)
                .setMessage(R.string.movie_creator_strings_dialog_body_share_txt)
                .setAffirmativeAction(R.string.movie_creator_strings_share_txt)
                .setDismissiveAction(R.string.movie_creator2_strings_dialog_cancel_txt)
                .setTarget(mListener, requestCode)
                .build();
        DialogFragments.showDialog(mManager, dialog, (mTag + SHARE_MOVIE_DIALOG));
        return dialog;
    }

    /**
     * Show Legal dialog for Creating FB movie.
     *
     * @param requestCode request code.
     * @return AlertDialogFragment the instance of a Creating FB movie dialog.
     */
    public AlertDialogFragment showCreateFacebookMovieDialog(int requestCode) {
        AlertDialogFragment dialog = new AlertDialogFragment.Builder(mContext)
                .setTitle(R.string.movie_creator2_1_strings_music_disclaimer_title_txt)
                .setMessage(R.string.movie_creator2_strings_dialog_body_fb_movie_create_legal_txt)
                .setAffirmativeAction(android.R.string.ok)
                .setDismissible(true)
                .setOptionalAction(R.string.movie_creator2_do_not_show_again_txt)
                .setTarget(mListener, requestCode)
                .build();
        DialogFragments.showDialog(mManager, dialog, (mTag + CREATE_FB_MOVIE_DIALOG));
        return dialog;
    }

    /**
     * Show Legal dialog for sharing Fb movie.
     *
     * @param requestCode request code.
     * @return AlertDialogFragment the instance of a sharing Fb movie dialog.
     */
    public AlertDialogFragment showShareFacebookMovieDialog(int requestCode) {
        AlertDialogFragment dialog = new AlertDialogFragment.Builder(mContext)
                .setTitle(R.string.movie_creator2_1_strings_music_disclaimer_title_txt)
                .setMessage(R.string.movie_creator2_strings_dialog_body_fb_movie_share_legal_txt)
                .setAffirmativeAction(android.R.string.ok)
                .setDismissible(true)
                .setOptionalAction(R.string.movie_creator2_do_not_show_again_txt)
                .setTarget(mListener, requestCode)
                .build();
        DialogFragments.showDialog(mManager, dialog, (mTag + SHARE_FB_MOVIE_DIALOG));
        return dialog;
    }

    /**
     * Show restriction dialog for FB movies.
     *
     * @param requestCode request code.
     * @return AlertDialogFragment the instance of dialog.
     */
    public AlertDialogFragment showFacebookMovieEditRestrictionDialog(int requestCode) {
        final AlertDialogFragment dialog = new AlertDialogFragment.Builder(mContext)
                .setMessage(R.string.movie_creator2_strings_dialog_body_fb_movie_restriction_txt)
                .setAffirmativeAction(android.R.string.ok)
                .setTarget(mListener, requestCode)
                .build();

        // Tag of the "Crop Tips" dialog, passed as exception when showing this dialog.
        Collection<String> exceptions = Collections.singleton(mTag + CROP_TIPS_DIALOG);

        // The edit restriction dialog and the crop tips pass each other's tag as exceptions. Keep
        // both sets in step when another dialog has to be allowed to stay up beside either of
        // them.
        DialogFragments.showDialog(mManager, exceptions, dialog, (mTag + EDIT_RESTRICTION_DIALOG));
        return dialog;
    }

    /**
     * Shows the dialog to tell to the user that an error occurred and to try again.
     *
     * @param requestCode request code.
     * @return AlertDialogFragment the instance of a dialog.
     */
    public AlertDialogFragment showSaveCanceledTryAgainDialog(int requestCode) {
        AlertDialogFragment dialog = new AlertDialogFragment.Builder(mContext)
                .setMessage(R.string.movie_creator2_strings_dialog_body_unknown_error_and_try_again_txt)
                .setAffirmativeAction(android.R.string.ok)
                .setTarget(mListener, requestCode).build();
        DialogFragments.showDialog(mManager, dialog, (mTag + SAVE_CANCELED_TRY_AGAIN_DIALOG));
        return dialog;
    }

    /**
     * Check if facebook movie edit restriction dialog is already shown.
     *
     * @return boolean true if the dialog is shown.
     */
    public boolean isShownFacebookMovieEditRestrictionDialog() {
        DialogFragment fragment = DialogFragments.getDialog(mManager, (mTag + EDIT_RESTRICTION_DIALOG));
        // This is false when no fragment is registered under the tag or its Dialog has not been
        // created yet. It is true only while that Dialog is on screen.
        return (fragment != null && fragment.getDialog() != null)
                ? fragment.getDialog().isShowing() : false;
    }

    /**
     * Show Request Permission Continue Dialog.
     *
     * @param context context.
     * @param requestCode request code.
     * @param permissionId the requested permissions.
     * @return PermissionDialogFragment the instance of a request permission dialog.
     */
    public PermissionDialogFragment showRequestPermissionContinueDialog(Context context,
            int requestCode, String[] permissionId) {
        int messageStartId = R.string.permission_dialog_message_2_txt;
        int messageEndId = R.string.permission_dialog_message_go_to_settings_txt;
        // These are resource ids for the display names of the groups the requested permissions
        // belong to.
        int[] displayNameStringIds = PermissionChecker.getPermissionGroupRes(context, permissionId);
        // A single sub-message, about storage, is listed whatever permissions were requested.
        int[] messageIdArray = {
                R.string.permission_dialog_message_storage_sub_txt
        };
        PermissionDialogFragment dialog = new PermissionDialogFragment.Builder(mContext)
                .setTitle(R.string.permission_dialog_title_continue_txt,
                        R.string.movie_creator_strings_application_name_txt)
                .setMessage(messageStartId, messageEndId, displayNameStringIds, messageIdArray)
                .setAffirmativeAction(R.string.permission_dialog_button_go_to_app_info_txt)
                .setNegativeAction(R.string.movie_creator2_strings_dialog_cancel_txt)
                .setDismissible(false)
                .setTarget(mListener, requestCode)
                .build();
        DialogFragments.showDialog(mManager, dialog, (mTag + CONTINUE_DIALOG));
        return dialog;
    }

    /**
     * Show Orientation List dialog.
     *
     * @param requestCode request code.
     * @param orientation current selected orientation.
     * @return SingleChoiceDialogFragment the instance of orientation dialog.
     */
    public SingleChoiceDialogFragment showOrientationListDialog(int requestCode,
            Orientation orientation) {
        // This order must match the labels and icons below and the list in
        // getResultOfOrientationListDialog: index 0 is LANDSCAPE, 1 is PORTRAIT and 2 is SQUARE.
        final List<Orientation> orientations = Arrays.asList(new Orientation[] {
                Orientation.LANDSCAPE, Orientation.PORTRAIT, Orientation.SQUARE
        });
        // indexOf gives -1 when orientation is null or not one of the three, and that -1 is passed
        // to setCheckedItem as it is.
        final int index = orientations.indexOf(orientation);

        final SingleChoiceDialogFragment dialog
                = new SingleChoiceDialogFragment.Builder(mContext)
                        .setTitle(R.string.movie_creator2_strings_highlight_movie_orientation_title_txt)
                        .setLabels(new int[] {
                                R.string.movie_creator2_strings_highlight_movie_orientation_landscape_txt,
                                R.string.movie_creator2_strings_highlight_movie_orientation_portrait_txt,
                                R.string.movie_creator2_strings_highlight_movie_orientation_square_txt
                        })
                        .setIcons(new int[] {
                                R.drawable.movie_creator_story_edit_landscape_icn,
                                R.drawable.movie_creator_story_edit_portrait_icn,
                                R.drawable.movie_creator_story_edit_square_icn
                        })
                        .setCheckedItem(index)
                        .setConfirmationEnabled(false)
                        .setIndicatorVisibility(true)
                        .setTarget(mListener, requestCode)
                        .build();
        DialogFragments.showDialog(mManager, dialog, (mTag + ORIENTATION_LIST_DIALOG));
        // The view is tracked only after the dialog has been handed to mManager; the resolution
        // list sends the same path.
        TrackingUtil.sendView("/MC/MovieView");
        return dialog;
    }

    /**
     * Get selected item of orientation dialog.
     *
     * @param data Input data
     * @return Orientation
     */
    public Orientation getResultOfOrientationListDialog(Intent data) {
        final int index;
        // data is dereferenced with no null check, so a null intent throws NullPointerException.
        final Intent intent = data;
        // A missing extra gives 0, which is LANDSCAPE. A stored value below 0 or above 2 makes get
        // throw IndexOutOfBoundsException. The literal key has to match the extra the
        // single-choice dialog writes into its result.
        index = intent.getIntExtra("EXTRA_CHECKED_ITEM", 0);
        return Arrays.asList(new Orientation[] {
                Orientation.LANDSCAPE, Orientation.PORTRAIT, Orientation.SQUARE
        }).get(index);
    }

    /**
     * Show Save Resolution List dialog.
     *
     * @param requestCode request code.
     * @param resolutionList resolution list.
     * @param isShare true if the request was dispatched from SHARE and not from SAVE.
     * @return SingleChoiceDialogFragment the instance of a exporting resolution dialog.
     */
    public SingleChoiceDialogFragment showConfirmSaveResolutionListDialog(int requestCode,
            String[] resolutionList, boolean isShare) {
        // The title depends on whether the request came from share or from save; the rest of the
        // dialog is the same.
        final int titleId = isShare
                ? R.string.movie_creator_strings_share_txt
                : R.string.movie_creator2_strings_settings_export_settings_txt;

        final SingleChoiceDialogFragment dialog = new SingleChoiceDialogFragment.Builder(mContext)
                        .setTitle(titleId)
                        .setLabels(resolutionList)
                        .setCheckedItem(0)
                        .setConfirmationEnabled(true)
                        .setIndicatorVisibility(true)
                        .setAffirmativeAction(
                                R.string.movie_creator2_strings_settings_export_settings_button_txt)
                        .setAlternativeAction(
                                R.string.movie_creator2_strings_settings_music_dl_any_txt)
                        .setTarget(mListener, requestCode).build();

        DialogFragments.showDialog(mManager, dialog, (mTag + SAVE_RESOLUTION_LIST_DIALOG));
        TrackingUtil.sendView("/MC/MovieView");
        return dialog;
    }

    /**
     * Retrieve Result of Save Resolution List dialog.
     *
     * @param data Input intent.
     * @return int index of Save Resolution.
     */
    public int getResultOfSaveResolutionListDialog(Intent data) {
        // A missing extra gives -1 here, unlike the orientation result, which falls back to 0.
        // Callers must check for -1 before using the value as an index into resolutionList.
        return data.getIntExtra("EXTRA_CHECKED_ITEM", -1);
    }

    /**
     * Show Project exported snackbar.
     *
     * @param requestCode request code.
     * @param showOpenButton indicate if open button should be shown.
     * @return the instance of snackbar fragment.
     */
    public SnackbarFragment showProjectExportedSnackbar(int requestCode, boolean showOpenButton) {
        // The two snackbars use different tags, so showing one does not replace the other. Both
        // are dismissed first so that only this one is left on screen.
        dismissAllSnackbar();
        // INVALID_RES_ID is 0, which is never a valid Android resource id. Passing it asks for a
        // snackbar with no action button.
        final int actionButtonId = showOpenButton
                ? R.string.movie_creator2_strings_export_snackbar_button_txt
                : INVALID_RES_ID;

        SnackbarFragment snackbar = new SnackbarFragment.Builder(mContext)
                .setMessage(R.string.movie_creator2_strings_toast_saved_txt)
                .setActionButtonText(actionButtonId)
                .setTarget(mListener, requestCode)
                .setDismissOnTouchOutside(true)
                .build();

        DialogFragments.showDialog(mManager, snackbar, (mTag + PROJECT_EXPORTED_SNACKBAR));
        return snackbar;
    }

    /**
     * Show Undo Delete Snackbar.
     *
     * @param requestCode request code.
     * @return the instance of snackbar fragment
     */
    public SnackbarFragment showContentDeletedSnackbar(int requestCode) {
        dismissAllSnackbar();
        final SnackbarFragment snackbar = new SnackbarFragment.Builder(mContext)
                .setMessage(R.string.movie_creator2_strings_file_deleted_txt)
                .setActionButtonText(R.string.movie_creator_strings_option_undo_txt)
                .setTarget(mListener, requestCode)
                .setDismissOnTouchOutside(true)
                .build();

        DialogFragments.showDialog(mManager, snackbar, (mTag + CONTENT_DELETED_SNACKBAR));
        return snackbar;
    }

    /**
     * Dismiss Undo Delete Snackbar.
     */
    public void dismissContentDeletedSnackbar() {
        DialogFragments.dismissDialog(mManager, (mTag + CONTENT_DELETED_SNACKBAR));
    }

    /**
     * Shows tips about insert function.
     *
     * @param requestCode request code.
     * @return TipsDialogFragment the instance of tips dialog.
     */
    public TipsDialogFragment showInsertTipsDialog(int requestCode) {
        // Tips dismiss both snackbars before showing, so a tip does not share the screen with
        // either of them.
        dismissAllSnackbar();

        TipsDialogFragment insertTips = new TipsDialogFragment.Builder(mContext)
                .setMessage(R.string.movie_creator2_strings_add_new_scene_tips_txt)
                .setActionButtonText(android.R.string.ok)
                .setTarget(mListener, requestCode)
                .setDismissOnTouchOutside(false)
                .setBottom(true)
                .build();

        DialogFragments.showDialog(mManager, insertTips, (mTag + INSERT_TIPS_DIALOG));
        return insertTips;
    }

    /**
     * Check if Insert Tips Dialog is already shown.
     *
     * @return boolean true if the tips dialog is shown.
     */
    public boolean isShownInsertTips() {
        DialogFragment fragment = DialogFragments.getDialog(mManager, (mTag + INSERT_TIPS_DIALOG));
        // This is false when the fragment is absent or has no Dialog yet, and true only while the
        // insert tips are showing.
        return (fragment != null && fragment.getDialog() != null)
                ? fragment.getDialog().isShowing() : false;
    }

    /**
     * Shows tips about adjusting the crop angle.
     *
     * @param requestCode request code.
     * @return TipsDialogFragment the instance of tips dialog.
     */
    public TipsDialogFragment showCropTipsDialog(int requestCode) {
        // Snackbars are cleared first here as well. The restriction dialog is named as an
        // exception below.
        dismissAllSnackbar();

        TipsDialogFragment cropTips = new TipsDialogFragment.Builder(mContext)
                .setMessage(R.string.movie_creator2_strings_adjust_angle_toast_txt)
                .setActionButtonText(android.R.string.ok)
                .setTarget(mListener, requestCode)
                .setDismissOnTouchOutside(false)
                .setBottom(false)
                .build();

        // Tag of the "Edit Restriction" dialog, passed as exception when showing "Crop Tips".
        Collection<String> exceptions = Collections.singleton(mTag + EDIT_RESTRICTION_DIALOG);

        DialogFragments.showDialog(mManager, exceptions, cropTips, (mTag + CROP_TIPS_DIALOG));
        return cropTips;
    }

    /**
     * Check if Crop Tips Dialog is already shown.
     *
     * @return boolean true if the tips dialog is shown.
     */
    public boolean isShownCropTips() {
        DialogFragment fragment = DialogFragments.getDialog(mManager, (mTag + CROP_TIPS_DIALOG));
        // The same check is made for the crop tips tag.
        return (fragment != null && fragment.getDialog() != null)
                ? fragment.getDialog().isShowing() : false;
    }

    /**
     * Dialog that asks the user to update the project.
     *
     * @param requestCode request code.
     * @param needsUpdate true if the project has an invalid theme.
     * @return DialogFragment the instance of a dialog.
     */
    public DialogFragment showProjectValidationDialog(int requestCode, boolean needsUpdate) {
        // The restore message is the default; it is replaced only when the project needs an
        // update.
        int messageRes = R.string.movie_creator2_strings_dialog_body_restore_contents_txt;
        if (needsUpdate) {
            messageRes = R.string.movie_creator2_strings_music_updates_movie_needs_to_update_dialog_message_txt;
        }

        AlertDialogFragment dialog = new AlertDialogFragment.Builder(mContext)
                .setMessage(messageRes)
                .setAffirmativeAction(R.string.movie_creator2_strings_settings_update_button_txt)
                .setDismissiveAction(R.string.movie_creator2_strings_dialog_not_now_button_txt)
                .setTarget(mListener, requestCode)
                .build();
        // Validation, error and completion dialogs all share GENERIC_ERROR_DIALOG, so they are
        // bound and dismissed through that one tag.
        DialogFragments.showDialog(mManager, dialog, (mTag + GENERIC_ERROR_DIALOG));
        return dialog;
    }

    /**
     * Dialog that is shown when validation is finished.
     *
     * @param requestCode request code.
     * @return DialogFragment the instance of a dialog.
     */
    public DialogFragment showValidationCompletedDialog(int requestCode) {
        AlertDialogFragment dialog = new AlertDialogFragment.Builder(mContext)
                .setMessage(R.string.movie_creator2_strings_dialog_body_restore_complete_txt)
                .setAffirmativeAction(android.R.string.ok)
                .setTarget(mListener, requestCode)
                .build();
        // This shares the GENERIC_ERROR_DIALOG tag with the validation and error dialogs.
        DialogFragments.showDialog(mManager, dialog, (mTag + GENERIC_ERROR_DIALOG));
        return dialog;
    }

    /**
     * Show Player Engine Error dialog.
     *
     * @param requestCode request code.
     * @param errorCode error code.
     * @return AlertDialogFragment the instance of a dialog.
     */
    public AlertDialogFragment showPlayerEngineErrorDialog(int requestCode, int errorCode) {
        int messageId;

        // Codes -2 and -1 pick the fatal and files-not-found messages, -4 picks the update-needed
        // message, and any other code falls back to the fatal message. Removing the -2 case would
        // therefore not change what is shown.
        switch (errorCode) {
            case -2 :
                messageId = R.string.movie_creator_strings_error_fatal_txt;
                break;
            case -1 :
                messageId =
                        R.string.movie_creator2_strings_error_all_files_not_found_when_playing_txt;
                break;
            case -4 :
                messageId = R.string.movie_creator2_strings_music_updates_movie_needs_to_update_dialog_message_txt;
                break;
            default :
                messageId = R.string.movie_creator_strings_error_fatal_txt;
                break;
        }

        int titleResId = R.string.movie_creator2_strings_dialog_title_error_txt;
        // Dismissible is always true here, and a requestCode of -1 or less leaves the dialog
        // without a target.
        return showGenericErrorDialog(requestCode, titleResId, messageId, true);
    }

    /**
     * Show highlight creation error dialog.
     *
     * @param requestCode request code.
     * @param messageId resource id of Label for error string.
     * @return AlertDialogFragment the instance of a dialog.
     */
    public AlertDialogFragment showHighlightCreationErrorDialog(int requestCode, int messageId) {
        // INVALID_RES_ID as the title makes showGenericErrorDialog skip setTitle, so this dialog
        // has only a message.
        return showGenericErrorDialog(requestCode, INVALID_RES_ID, messageId, true);
    }

    /**
     * Show highlight creation error dialog.
     *
     * @param requestCode request code.
     * @param message Error string.
     * @return AlertDialogFragment the instance of a dialog.
     */
    public AlertDialogFragment showHighlightCreationErrorDialog(int requestCode, String message) {
        return showGenericErrorDialog(requestCode, INVALID_RES_ID, message, true);
    }

    /**
     * Show Memory Full error dialog when saving movie.
     *
     * @param requestCode request code
     * @return the instance of requested dialog.
     */
    public AlertDialogFragment showSavingMovieFailureDialog(int requestCode) {
        int errorTitle = R.string.movie_creator2_strings_dialog_title_error_txt;
        int errorDescription = R.string.movie_creator_strings_error_memory_full_save_txt;
        return showGenericErrorDialog(requestCode, errorTitle, errorDescription, true);
    }

    /**
     * Show Swapping failure dialog.
     *
     * @param errorDescription resource id of the error message.
     * @return alertDialog, the instance of requested dialog.
     */
    public AlertDialogFragment showSwappingContentFailureDialog(int errorDescription) {
        int errorTitle = R.string.movie_creator2_strings_dialog_title_error_txt;
        // INVALID_REQUEST_CODE (-1) fails the requestCode > -1 check, so this dialog gets no
        // target.
        return showGenericErrorDialog(INVALID_REQUEST_CODE, errorTitle,
                errorDescription, true);
    }

    /**
     * Show Insert Content Failure Dialog.
     *
     * @param errorTitle error title.
     * @param errorDescription error description.
     * @return AlertDialogFragment the instance of requested dialog.
     */
    public AlertDialogFragment showInsertContentsFailureDialog(int errorTitle,
            int errorDescription) {
        // This dialog is also shown with no target; the title is set only when errorTitle is
        // greater than 0.
        return showGenericErrorDialog(INVALID_REQUEST_CODE, errorTitle, errorDescription, true);
    }

    /**
     * Show generic error dialog.
     *
     * @param requestCode request code.
     * @param titleResId title to show.
     * @param messageResId message to show.
     * @param isDismissible if dialog is dismissible.
     * @return AlertDialogFragment the instance of requested dialog.
     */
    public AlertDialogFragment showGenericErrorDialog(
            int requestCode, int titleResId, int messageResId, boolean isDismissible) {
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(mContext)
                .setAffirmativeAction(android.R.string.ok)
                .setDismissible(isDismissible);

        // A resource id of 0, such as INVALID_RES_ID, leaves the title unset. Callers pass it to
        // get an error dialog with no title.
        if (titleResId > 0) {
            builder.setTitle(titleResId);
        }
        // A message id of 0 likewise leaves the dialog without a message.
        if (messageResId > 0) {
            builder.setMessage(messageResId);
        }

        // 0 counts as a valid request code. Only negative codes, such as INVALID_REQUEST_CODE,
        // skip setTarget, so no target is set for those dialogs.
        if (requestCode > -1) {
            builder.setTarget(mListener, requestCode);
        }

        AlertDialogFragment dialog = builder.build();
        DialogFragments.showDialog(mManager, dialog, (mTag + GENERIC_ERROR_DIALOG));
        return dialog;
    }

    /**
     * Show generic error dialog.
     *
     * @param requestCode request code.
     * @param titleResId title to show.
     * @param message String message to show.
     * @param isDismissible if dialog is dismissible.
     * @return AlertDialogFragment the instance of requested dialog.
     */
    public AlertDialogFragment showGenericErrorDialog(
            int requestCode, int titleResId, String message, boolean isDismissible) {
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(mContext)
                .setAffirmativeAction(android.R.string.ok).setDismissible(isDismissible);

        if (titleResId > 0) {
            builder.setTitle(titleResId);
        }

        // Unlike the resource-id overload, the message is set unconditionally. A null or empty
        // string is passed on unchanged.
        builder.setMessage(message);

        if (requestCode > -1) {
            builder.setTarget(mListener, requestCode);
        }

        AlertDialogFragment dialog = builder.build();
        DialogFragments.showDialog(mManager, dialog, (mTag + GENERIC_ERROR_DIALOG));
        return dialog;
    }

    /**
     * Dismiss all snackbar which are shown.
     */
    protected void dismissAllSnackbar() {
        // Each snackbar is dismissed by its own tag, so the order of these calls does not matter.
        DialogFragments.dismissDialog(mManager, (mTag + PROJECT_EXPORTED_SNACKBAR));
        DialogFragments.dismissDialog(mManager, (mTag + CONTENT_DELETED_SNACKBAR));
    }

    /**
     * Dismiss all dialog which are shown.
     */
    public void dismissAllDialogs() {
        // Dismissal goes by tag, one call per tag listed. The snackbar tags are included, so this
        // also covers what dismissAllSnackbar does.
        DialogFragments.dismissDialog(mManager, (mTag + DELETE_PROJECT_DIALOG));
        DialogFragments.dismissDialog(mManager, (mTag + ALL_CONTENTS_DELETED_DIALOG));
        DialogFragments.dismissDialog(mManager, (mTag + SHARE_MOVIE_DIALOG));
        DialogFragments.dismissDialog(mManager, (mTag + CONTINUE_DIALOG));
        DialogFragments.dismissDialog(mManager, (mTag + ORIENTATION_LIST_DIALOG));
        DialogFragments.dismissDialog(mManager, (mTag + SAVE_RESOLUTION_LIST_DIALOG));
        DialogFragments.dismissDialog(mManager, (mTag + PROJECT_EXPORTED_SNACKBAR));
        DialogFragments.dismissDialog(mManager, (mTag + CONTENT_DELETED_SNACKBAR));
        DialogFragments.dismissDialog(mManager, (mTag + GENERIC_ERROR_DIALOG));
        DialogFragments.dismissDialog(mManager, (mTag + INSERT_TIPS_DIALOG));
        DialogFragments.dismissDialog(mManager, (mTag + CROP_TIPS_DIALOG));
        DialogFragments.dismissDialog(mManager, (mTag + SAVE_CANCELED_TRY_AGAIN_DIALOG));
        DialogFragments.dismissDialog(mManager, (mTag + CREATE_FB_MOVIE_DIALOG));
        DialogFragments.dismissDialog(mManager, (mTag + SHARE_FB_MOVIE_DIALOG));
        DialogFragments.dismissDialog(mManager, (mTag + EDIT_RESTRICTION_DIALOG));
    }

    /**
     * Dismiss continue dialog.
     */
    public void dissmissContinueDialog() {
        // Only the permission continue dialog is dismissed here; all other tags are left alone.
        DialogFragments.dismissDialog(mManager, (mTag + CONTINUE_DIALOG));
    }

    /**
     * Initialize progress dialog.
     *
     * @param context context
     * @param clickListener dialog on-click-listener for handling cancel action
     * @param progressKeyListener dialog on-key-listener for handling back key action
     * @return ProgressDialog the instance of created progress indicator dialog
     */
    public ProgressDialog createProgressDialog(
            Context context, DialogInterface.OnClickListener clickListener,
            DialogInterface.OnKeyListener progressKeyListener) {
        // This is a plain ProgressDialog, not a fragment shown through mManager. The caller owns
        // dismissing it, and none of the tag-based dismiss methods here reach it.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(
                R.string.movie_creator2_strings_reorganizing_dialog_title_txt));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelable so back can cancel it, but a touch outside does not. Key events, back
        // included, reach progressKeyListener first.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(progressKeyListener);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(android.R.string.cancel),
                clickListener);
        // A null format hides the "current/max" text under the bar, so only the percentage is
        // shown.
        progressDialog.setProgressNumberFormat(null);
        // With a maximum of 100, progress values read as percent: setProgress(40) shows 40%.
        progressDialog.setMax(100);
        // The dialog is already showing when it is returned.
        progressDialog.show();
        return progressDialog;
    }
}
