/*
 * Shows a confirmation dialog for discarding a movie, sends tracking events for the user's choice
 * and passes it on to the host activity. Static helpers show, dismiss and query the dialog through
 * one fixed tag, so they act on whichever instance the FragmentManager holds under that tag. The
 * activity must implement DiscardListener to receive onDiscard and onDiscardCancel. Otherwise only
 * the tracking events are sent. The dialog has only a title, with no message, and unlike the
 * delete dialog it sends no screen view when resumed.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.util.LogUtil;

/**
 * Dialog that asks the user if the selected movie should be discard.
 */
public class DiscardDialogFragment extends DialogFragment {
    private static final String TAG = DiscardDialogFragment.class.getSimpleName();

    /**
     * Set in onAttach. It stays null when the activity does not implement DiscardListener, and
     * then choices are only tracked.
     */
    private DiscardListener mListener = null;

    public static void show(FragmentManager fragmentManager) {
        DiscardDialogFragment fragment = new DiscardDialogFragment();
        fragment.show(fragmentManager, TAG);
    }

    public static void dismiss(FragmentManager fragmentManager) {
        Fragment f = fragmentManager.findFragmentByTag(TAG);
        if (f instanceof DiscardDialogFragment) {
            ((DiscardDialogFragment) f).dismiss();
        }
    }

    /**
     * Returns false when no fragment is registered under the tag.
     */
    public static boolean isShowing(FragmentManager fragmentManager) {
        boolean isShowing = false;
        Fragment f = fragmentManager.findFragmentByTag(TAG);
        if (f instanceof DiscardDialogFragment) {
            isShowing = ((DiscardDialogFragment) f).getDialog().isShowing();
        }
        return isShowing;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A missing listener is only logged, so the dialog can still be shown and dismissed.
        if (activity instanceof DiscardListener) {
            mListener = (DiscardListener) activity;
        } else {
            LogUtil.logW(TAG, "not implemented listener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.movie_creator2_strings_dialog_discard_txt);

        builder.setPositiveButton(R.string.movie_creator2_strings_button_discard_txt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event is recorded before the listener check, so it is sent even
                        // without a host callback.
                        TrackingUtil.sendEvent("Discard", "Done", null, 0L);
                        if (mListener != null) {
                            mListener.onDiscard();
                        }
                    }
                });
        builder.setNegativeButton(R.string.movie_creator2_strings_dialog_cancel_txt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button reports the same event and callback as a cancel
                        // through onCancel, so the host handles one outcome.
                        TrackingUtil.sendEvent("Discard", "Cancel", null, 0L);
                        if (mListener != null) {
                            mListener.onDiscardCancel();
                        }
                    }
                });
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        TrackingUtil.sendEvent("Discard", "Cancel", null, 0L);
        if (mListener != null) {
            mListener.onDiscardCancel();
        }
    }

    /**
     * Interface for communication with this dialog.
     */
    public interface DiscardListener {
        void onDiscard();

        void onDiscardCancel();
    }
}
