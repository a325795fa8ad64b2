/*
 * Static builders for the timeline's dialogs: an error alert, two bottom tips, a delete
 * confirmation, a full-contents notice, an orientation chooser and an undo snackbar.
 * orientationList and getResultOfOrientationList each build the same orientation order from the
 * ultra-wide preference, so the index checked in the dialog maps back to an Orientation. That
 * mapping holds only while the preference stays the same between the two calls.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.ui.SnackbarFragment;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.utility.app.dialog.AlertDialogFragment;
import com.velnenor.utility.app.dialog.DialogFragments;
import com.velnenor.utility.app.dialog.SingleChoiceDialogFragment;

import java.util.Arrays;

/**
 * Factory that creates dialogs for the timeline.
 */

class TimelineDialogFactory {

    /**
     * The caller supplies the message as a string resource ID; the title is always the error
     * title.
     */
    static AlertDialogFragment swapFailure(Context context, int message) {
        return DialogFragments.alert(context)
            .setTitle(R.string.movie_creator2_strings_dialog_title_error_txt)
            .setMessage(message)
            .build();
    }

    /**
     * Pinned to the bottom center and not dismissed by touches outside, so the user has to press
     * OK.
     */
    static TipsDialogFragment cropTips(Context context) {
        return TipsDialogFragment.builder(context)
            .setMessage(R.string.movie_creator2_strings_adjust_angle_toast_txt)
            .setAction(android.R.string.ok)
            .setDismissOnTouchOutside(false)
            .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
            .build();
    }

    /**
     * Delete confirmation with a delete action and a cancel action.
     */
    static AlertDialogFragment insufficientContents(Context context) {
        return DialogFragments.alert(context)
            .setTitle(R.string.movie_creator2_strings_delete_txt)
            .setMessage(R.string.movie_creator2_strings_dialog_body_delete_txt)
            .setAffirmativeAction(R.string.movie_creator2_strings_delete_txt)
            .setDismissiveAction(R.string.movie_creator2_strings_dialog_cancel_txt)
            .build();
    }

    /**
     * Sets only a message, with no title or actions.
     */
    static AlertDialogFragment fullContents(Context context) {
        return DialogFragments.alert(context)
            .setMessage(R.string.movie_creator2_strings_movie_cover_page_view_story_cannot_insert_more_txt)
            .build();
    }

    /**
     * The three arrays are parallel: index i holds the orientation, label and icon of one entry,
     * so they must keep the same length and order.
     */
    static SingleChoiceDialogFragment orientationList(Context context, Orientation selected) {
        Orientation[] orientations = null;
        int[] orientationTitles = null;
        int[] icons = null;
        boolean isUltraWideAvailable = PreferenceDataUtil.isUltraWideAvailable(context);
        // Five entries when ultra-wide is available, otherwise three.
        if (isUltraWideAvailable) {
            orientations = new Orientation[] {
                    Orientation.ULTRA_WIDE_LAND,
                    Orientation.LANDSCAPE,
                    Orientation.ULTRA_WIDE_PORT,
                    Orientation.PORTRAIT,
                    Orientation.SQUARE
            };
            orientationTitles = new int[] {
                R.string.movie_creator2_strings_highlight_movie_orientation_ultra_wide_land_txt,
                R.string.movie_creator2_strings_highlight_movie_orientation_landscape_txt,
                R.string.movie_creator2_strings_highlight_movie_orientation_ultra_wide_port_txt,
                R.string.movie_creator2_strings_highlight_movie_orientation_portrait_txt,
                R.string.movie_creator2_strings_highlight_movie_orientation_square_txt
            };
            icons =
                new int[] { R.drawable.movie_creator_story_edit_landscape_21x9_icn,
                    R.drawable.movie_creator_story_edit_landscape_icn,
                    R.drawable.movie_creator_story_edit_portrait_21x9_icn,
                    R.drawable.movie_creator_story_edit_portrait_icn,
                    R.drawable.movie_creator_story_edit_square_icn };
        } else {
            orientations = new Orientation[] {
                    Orientation.LANDSCAPE, Orientation.PORTRAIT, Orientation.SQUARE
            };
            orientationTitles = new int[] {
                R.string.movie_creator2_strings_highlight_movie_orientation_landscape_txt,
                R.string.movie_creator2_strings_highlight_movie_orientation_portrait_txt,
                R.string.movie_creator2_strings_highlight_movie_orientation_square_txt
            };
            icons =
                    new int[] { R.drawable.movie_creator_story_edit_landscape_icn,
                            R.drawable.movie_creator_story_edit_portrait_icn,
                            R.drawable.movie_creator_story_edit_square_icn };
        }

        // indexOf gives -1 when the selected orientation is not in the list, for example an
        // ultra-wide one while the preference is off, and that -1 is passed as the checked item.
        SingleChoiceDialogFragment dialog = DialogFragments
                .singleChoice(context)
                .setTitle(R.string.movie_creator2_strings_highlight_movie_orientation_title_txt)
                .setLabels(orientationTitles)
                .setIcons(icons)
                .setCheckedItem(Arrays.asList(orientations).indexOf(selected))
                .setConfirmationEnabled(false)
                .setIndicatorVisibility(true)
                .build();
        return dialog;
    }

    /**
     * Must build the same array as orientationList to turn the index back into an orientation.
     */
    static Orientation getResultOfOrientationList(Intent data, Context context) {
        Orientation[] orientations = null;
        boolean isUltraWideAvailable = PreferenceDataUtil.isUltraWideAvailable(context);
        if (isUltraWideAvailable) {
            orientations = new Orientation[] {
                    Orientation.ULTRA_WIDE_LAND,
                    Orientation.LANDSCAPE,
                    Orientation.ULTRA_WIDE_PORT,
                    Orientation.PORTRAIT,
                    Orientation.SQUARE
            };
        } else {
            orientations = new Orientation[] {
                    Orientation.LANDSCAPE, Orientation.PORTRAIT, Orientation.SQUARE
            };
        }
        // The index defaults to 0, the first entry. With ultra-wide available, index 3 is
        // PORTRAIT; without it, index 1 is PORTRAIT. An index beyond the array throws.
        int which = data.getIntExtra("EXTRA_CHECKED_ITEM", 0);
        return orientations[which];
    }

    /**
     * Built like cropTips, with a different message.
     */
    static TipsDialogFragment insertTips(Context context) {
        return TipsDialogFragment.builder(context)
                .setMessage(R.string.movie_creator2_strings_add_new_scene_tips_txt)
                .setAction(android.R.string.ok)
                .setDismissOnTouchOutside(false)
                .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .build();
    }

    /**
     * Snackbar offering undo, dismissed by a touch outside.
     */
    static SnackbarFragment contentDeleted(Context context) {
        return SnackbarFragment.builder(context)
                .setMessage(R.string.movie_creator2_strings_file_deleted_txt)
                .setAction(R.string.movie_creator_strings_option_undo_txt)
                .setDismissOnTouchOutside(true)
                .build();
    }
}
