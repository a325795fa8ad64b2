package com.velnenor.moviecreator.rmm.audiopicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.ui.dialog.DialogHelperBase;
import com.velnenor.utility.app.dialog.BaseDialogFragment;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.app.dialog.OnDialogResultListener;

/**
 * Helper for dialogs shown after audio import.
 */
public class AudioPickerDialogHelper extends DialogHelperBase {

    /**
     * Each suffix is appended to mTag, so helpers with different tags keep their dialogs apart in
     * one FragmentManager.
     */
    private static final String MUSIC_IMPORT_ERROR_DIALOG = ":music_import_error_dialog";
    private static final String MUSIC_IMPORT_DISCLAIMER_DIALOG = ":music_import_disclaimer_dialog";
    private static final String MUSIC_IMPORT_RESET_AUDIO_MIXING_DIALOG = ":music_import_reset_audio_mixing_dialog";

    /**
     * Boolean extra set by the disclaimer and reset dialogs to whether their checkbox is checked.
     * It is false when the checkbox cannot be found.
     */
    public static final String EXTRA_DIALOG_SHOW_AGAIN = "dialog_show_again";

    /**
     * Dialog result code for disclaimer dialog.
     */
    public static final int RESULT_CODE_DISCLAIMER = 0x01;
    /**
     * Result code for the reset audio mixing dialog, sent with the same EXTRA_DIALOG_SHOW_AGAIN
     * extra.
     */
    public static final int RESULT_CODE_RESET_AUDIO_MIXING = 0x02;

    /**
     * Constructor.
     *
     * @param associatedContext the context
     * @param manager The fragment manager to use.
     * @param tag The tag for the dialog.
     */
    public AudioPickerDialogHelper(Context associatedContext, FragmentManager manager, String tag) {
        super(associatedContext, manager, tag);
    }

    @Override
    public void setOnDialogResultListener(OnDialogResultListener listener) {
        // The listener is stored first, so the later show calls hand the new listener to each
        // dialog they create.
        super.setOnDialogResultListener(listener);
        /*
         * For currently open dialogs, update the listener to the new one. Updating dialogs is then
         * done via "show.." calls without setting this listener.
         */
        DialogManager.from(mManager).setOnDialogResultListener(mListener);
    }

    /**
     * This helper shows no snackbars, so there is nothing to dismiss.
     */
    @Override
    protected void dismissAllSnackbar() {
    }

    @Override
    public void dismissAllDialogs() {
        DialogManager manager = DialogManager.from(mManager);
        manager.dismissDialog(mTag + MUSIC_IMPORT_ERROR_DIALOG);
        manager.dismissDialog(mTag + MUSIC_IMPORT_DISCLAIMER_DIALOG);
        manager.dismissDialog(mTag + MUSIC_IMPORT_RESET_AUDIO_MIXING_DIALOG);
    }

    /**
     * Shows the music import error dialog.
     *
     * @param messageId String id for a message.
     * @return Created dialog fragment.
     */
    public BaseDialogFragment showMusicImportErrorDialog(int messageId) {
        // Any open error, disclaimer or reset dialog is dismissed first, so the new one does not
        // stack on top of it.
        dismissAllDialogs();
        BaseDialogFragment dialog = MusicImportErrorDialogFragment.create(messageId);
        // The listener is attached before the dialog is shown, so the result reaches the current
        // listener.
        showDialogForResult(dialog, mTag + MUSIC_IMPORT_ERROR_DIALOG);
        return dialog;
    }

    /**
     * Shows the disclaimer dialog.
     *
     * @return Created dialog fragment.
     */
    public BaseDialogFragment showMusicImportDisclaimerDialog() {
        dismissAllDialogs();
        BaseDialogFragment dialog = MusicImportDisclaimerDialogFragment.create();
        showDialogForResult(dialog, mTag + MUSIC_IMPORT_DISCLAIMER_DIALOG);
        return dialog;
    }

    /**
     * Shows the dialog for reset audio mixing.
     *
     * @return Created dialog fragment.
     */
    public BaseDialogFragment showResetAudioMixingDialog() {
        dismissAllDialogs();
        BaseDialogFragment dialog = MusicImportResetAudioMixingDialogFragment.create();
        showDialogForResult(dialog, mTag + MUSIC_IMPORT_RESET_AUDIO_MIXING_DIALOG);
        return dialog;
    }

    private void showDialogForResult(BaseDialogFragment dialog, String tag) {
        DialogManager manager = DialogManager.from(mManager);
        manager.setOnDialogResultListener(mListener);
        manager.showDialogForResult(dialog, tag);
    }

    /**
     * DialogFragment creator for the music import error dialog.
     */
    public static class MusicImportErrorDialogFragment extends BaseDialogFragment {

        private static final String ARG_MESSAGE_RES = "ARG_MESSAGE_RES";

        /**
         * Factory for the music import error dialog.
         *
         * @param messageId The error message to show.
         * @return A valid dialog fragment.
         */
        public static BaseDialogFragment create(int messageId) {
            Bundle args = new Bundle();
            // The message id is kept in the arguments rather than in a field, so it survives when
            // the fragment is recreated.
            args.putInt(ARG_MESSAGE_RES, messageId);
            BaseDialogFragment dialog = new MusicImportErrorDialogFragment();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.movie_creator2_strings_dialog_title_error_txt);
            builder.setMessage(getArguments().getInt(ARG_MESSAGE_RES));
            // With a null listener, OK only closes the dialog and no result is reported.
            builder.setPositiveButton(android.R.string.ok, null);
            return builder.create();
        }
    }

    /**
     * DialogFragment creator for the music import Disclaimer dialog.
     */
    public static class MusicImportDisclaimerDialogFragment extends BaseDialogFragment
            implements DialogInterface.OnClickListener {

        /**
         * Factory method for the disclaimer dialog.
         *
         * @return A valid dialog fragment.
         */
        public static BaseDialogFragment create() {
            return new MusicImportDisclaimerDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int titleResourceId = R.string.movie_creator2_1_strings_music_disclaimer_title_txt;
            final int messageResourceId = R.string.movie_creator2_1_strings_music_disclaimer_txt;

            LayoutInflater layoutInflater =
                    (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // It is inflated without a parent because setView below attaches it to the dialog.
            ScrollView view = (ScrollView) layoutInflater
                    .inflate(R.layout.legal_disclaimer_scrollview, null);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(messageResourceId);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.chkbox);
            checkBox.setText(R.string.movie_creator2_do_not_show_again_txt);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(titleResourceId);
            builder.setView(view);
            builder.setPositiveButton(android.R.string.ok, this);

            AlertDialog alertDialog = builder.create();
            // A touch outside does not close it, but back still cancels it without going through
            // onClick, so no result is sent.
            alertDialog.setCanceledOnTouchOutside(false);
            return alertDialog;
        }

        /**
         * set checkbox text in language change cases
         */
        @Override
        public void onResume() {
            super.onResume();
            // There is a workaround in API version before 21. Then we update the checkbox text resource
            // if language has changed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // On these API levels the text set in onCreateDialog can stay in the old language,
                // so it is set again here.
                CheckBox checkBox = (CheckBox) getDialog().findViewById(R.id.chkbox);
                if (checkBox != null) {
                    checkBox.setText(R.string.movie_creator2_do_not_show_again_txt);
                }
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // When the checkbox is missing, the extra is false.
                    CheckBox checkBox = (CheckBox) getDialog().findViewById(R.id.chkbox);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DIALOG_SHOW_AGAIN,
                            checkBox != null && checkBox.isChecked());
                    // finish() dismisses the dialog and hands the result to the listener.
                    setResult(RESULT_CODE_DISCLAIMER, intent);
                    finish();
                    break;
                // Only a positive button is set, so any other value is ignored.
                default:
                    break;
            }
        }
    }

    /**
     * DialogFragment creator for the music import Reset Audio Mixing dialog.
     */
    public static class MusicImportResetAudioMixingDialogFragment extends BaseDialogFragment
            implements DialogInterface.OnClickListener {

        /**
         * Factory method for the reset audio mixing dialog.
         *
         * @return A valid dialog fragment.
         */
        public static BaseDialogFragment create() {
            return new MusicImportResetAudioMixingDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reuses the disclaimer scroll layout and checkbox, with a different title and
            // message.
            final int titleResourceId = R.string.movie_creator2_strings_cta_dialog_title_txt;
            final int messageResourceId = R.string.mc_video_sound_reset_default;

            LayoutInflater layoutInflater =
                    (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ScrollView view = (ScrollView) layoutInflater
                    .inflate(R.layout.legal_disclaimer_scrollview, null);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(messageResourceId);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.chkbox);
            checkBox.setText(R.string.movie_creator2_do_not_show_again_txt);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(titleResourceId);
            builder.setView(view);
            builder.setPositiveButton(android.R.string.ok, this);

            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            return alertDialog;
        }

        /**
         * set checkbox text in language change cases
         */
        @Override
        public void onResume() {
            super.onResume();
            // There is a workaround in API version before 21. Then we update the checkbox text resource
            // if language has changed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CheckBox checkBox = (CheckBox) getDialog().findViewById(R.id.chkbox);
                if (checkBox != null) {
                    checkBox.setText(R.string.movie_creator2_do_not_show_again_txt);
                }
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    CheckBox checkBox = (CheckBox) getDialog().findViewById(R.id.chkbox);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DIALOG_SHOW_AGAIN,
                            checkBox != null && checkBox.isChecked());
                    // Same flow as the disclaimer, but with its own result code so the listener
                    // can tell the two dialogs apart.
                    setResult(RESULT_CODE_RESET_AUDIO_MIXING, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
