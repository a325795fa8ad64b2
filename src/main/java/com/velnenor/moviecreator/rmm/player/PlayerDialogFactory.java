/*
 * Builds the alert dialog shown when the playback engine reports an error, choosing the message
 * from the error type.
 */
package com.velnenor.moviecreator.rmm.player;

import android.content.Context;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.renderer.ErrorInfo;
import com.velnenor.utility.app.dialog.AlertDialogFragment;
import com.velnenor.utility.app.dialog.DialogFragments;

class PlayerDialogFactory {

    /**
     * Create an engine error dialog.
     *
     * @param context The context used to create the dialog.
     * @param errorType The error type of the engine.
     * @return The created dialog.
     */
    static AlertDialogFragment engineError(Context context, int errorType) {
        AlertDialogFragment.Builder builder = DialogFragments.alert(context)
                .setTitle(R.string.movie_creator2_strings_dialog_title_error_txt);

        // Codec exceptions and any unlisted error type share the generic fatal message. Only
        // missing files and a required update get their own text.
        switch (errorType) {
            case ErrorInfo.MEDIA_CODEC_EXCEPTION:
                builder.setMessage(R.string.movie_creator_strings_error_fatal_txt);
                break;
            case ErrorInfo.FILE_NOT_FOUND:
                builder.setMessage(R.string.movie_creator2_strings_error_all_files_not_found_when_playing_txt);
                break;
            case ErrorInfo.NEED_TO_UPDATE:
                builder.setMessage(R.string.movie_creator2_strings_music_updates_movie_needs_to_update_dialog_message_txt);
                break;
            default:
                builder.setMessage(R.string.movie_creator_strings_error_fatal_txt);
                break;
        }
        return builder.build();
    }
}
