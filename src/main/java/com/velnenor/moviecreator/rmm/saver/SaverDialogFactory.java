/*
 * Builds the dialog fragments used around saving and sharing a movie: a music disclaimer alert for
 * sharing, a single-choice resolution picker, and an out-of-memory error alert. Each method only
 * configures a builder from DialogFragments and returns the built fragment; showing it and
 * handling the chosen action are up to the caller.
 */
package com.velnenor.moviecreator.rmm.saver;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.utility.app.dialog.AlertDialogFragment;
import com.velnenor.utility.app.dialog.DialogFragments;
import com.velnenor.utility.app.dialog.SingleChoiceDialogFragment;

class SaverDialogFactory {

    /**
     * Builds an alert with an OK action and an optional action labeled with the do-not-show-again
     * string; nothing here records that choice.
     */
    static AlertDialogFragment shareFbMovie(Context context) {
        AlertDialogFragment.Builder facebookWarning = DialogFragments.alert(context)
                .setTitle(R.string.movie_creator2_1_strings_music_disclaimer_title_txt)
                .setMessage(R.string.movie_creator2_strings_dialog_body_fb_movie_share_legal_txt)
                .setAffirmativeAction(android.R.string.ok)
                .setOptionalAction(R.string.movie_creator2_do_not_show_again_txt);
        return facebookWarning.build();
    }

    static SingleChoiceDialogFragment resolutionList(Context context, boolean isShare,
                                                     String[] resolutionOptions) {
        // Index 0 is preselected, so the first entry in resolutionOptions is the default choice.
        SingleChoiceDialogFragment.Builder resolutionDialog = DialogFragments.singleChoice(context)
                .setLabels(resolutionOptions)
                .setCheckedItem(0)
                .setConfirmationEnabled(true)
                .setIndicatorVisibility(true)
                .setAffirmativeAction(
                        R.string.movie_creator2_strings_settings_music_dl_any_txt)
                .setAlternativeAction(
                        R.string.movie_creator2_strings_settings_export_settings_button_txt);

        // Only the title depends on isShare; labels and actions are the same for sharing and for
        // exporting.
        if (isShare) {
            resolutionDialog.setTitle(R.string.movie_creator_strings_share_txt);
        } else {
            resolutionDialog.setTitle(
                    R.string.movie_creator2_strings_settings_export_settings_txt);
        }
        return resolutionDialog.build();
    }

    static DialogFragment memoryFull(Context context) {
        AlertDialogFragment.Builder builder = DialogFragments.alert(context)
                .setTitle(R.string.movie_creator2_strings_dialog_title_error_txt)
                .setMessage(R.string.movie_creator_strings_error_memory_full_save_txt);
        return builder.build();
    }
}
