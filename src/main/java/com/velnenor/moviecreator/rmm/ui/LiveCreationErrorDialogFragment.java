/*
 * Shows a one-button error alert whose message resource id arrives through fragment arguments, and
 * tells the hosting activity through Listener when the alert goes away. The activity is captured
 * in onAttach and notified from onDismiss.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.util.LogUtil;

/**
 * Handling dialog while error during creation movie.
 */
public class LiveCreationErrorDialogFragment extends DialogFragment {

    private static final String TAG = LiveCreationErrorDialogFragment.class.getSimpleName();
    /**
     * Argument key; keeping the id in the arguments lets onCreateDialog read it again when the
     * fragment is recreated.
     */
    private static final String ARG_MESSAGE_RES_ID = "message_res_id";
    private Listener mListener = null;

    public interface Listener {
        void onSwapErrorDialogDismissed();
    }

    /**
     * Shows dialog.
     * @param fm Fragment manager.
     * @param messageResId The id of message.
     */
    public static void show(FragmentManager fm, int messageResId) {
        LiveCreationErrorDialogFragment dialog = new LiveCreationErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE_RES_ID, messageResId);
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.movie_creator2_strings_dialog_title_error_txt);
        builder.setMessage(getArguments().getInt(ARG_MESSAGE_RES_ID));
        // A null click listener means OK only dismisses, which still reaches onDismiss.
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        // Tapping outside also dismisses and so also notifies the listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that do not implement Listener are only logged, and no dismissal callback is sent
        // to them.
        if (activity instanceof Listener) {
            mListener = (Listener) activity;
        } else {
            LogUtil.logW(TAG, "not implemented listener");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtil.logD(TAG, "onDismiss() called.");
        super.onDismiss(dialog);
        // Skips the callback while the activity is being recreated for a configuration change,
        // since the dialog is shown again afterwards; when no activity is attached the callback is
        // still sent.
        if (mListener != null
                && (getActivity() == null || !getActivity().isChangingConfigurations())) {
            mListener.onSwapErrorDialogDismissed();
        }
    }
}
