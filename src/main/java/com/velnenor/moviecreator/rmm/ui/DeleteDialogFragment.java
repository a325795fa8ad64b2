/*
 * Shows a confirmation dialog for deleting a movie, sends tracking events for the user's choice
 * and passes it on to the host activity. Static helpers show, dismiss and query the dialog through
 * one fixed tag, so they act on whichever instance the FragmentManager holds under that tag. The
 * activity must implement Listener to receive onDelete and onCancel. Otherwise only the tracking
 * events are sent. The cancel button and a cancel from outside the buttons both lead to the same
 * tracking event and the same onCancel callback.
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
 * Dialog that asks the user if the selected movie should be deleted.
 */
public class DeleteDialogFragment extends DialogFragment {
    private static final String TAG = DeleteDialogFragment.class.getSimpleName();

    /**
     * Set in onAttach. It stays null when the activity does not implement Listener, and then
     * button presses are only tracked.
     */
    private Listener mListener = null;

    public static void show(FragmentManager fragmentManager) {
        DeleteDialogFragment fragment = new DeleteDialogFragment();
        fragment.show(fragmentManager, TAG);
    }

    public static void dismiss(FragmentManager fragmentManager) {
        Fragment f = fragmentManager.findFragmentByTag(TAG);
        if (f instanceof DeleteDialogFragment) {
            ((DeleteDialogFragment) f).dismiss();
        }
    }

    /**
     * Returns false when no fragment is registered under the tag.
     */
    public static boolean isShowing(FragmentManager fragmentManager) {
        boolean isShowing = false;
        Fragment f = fragmentManager.findFragmentByTag(TAG);
        if (f instanceof DeleteDialogFragment) {
            isShowing = ((DeleteDialogFragment) f).getDialog().isShowing();
        }
        return isShowing;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A warning is logged, not an exception thrown, so the dialog still works without a
        // listener.
        if (activity instanceof Listener) {
            mListener = (Listener) activity;
        } else {
            LogUtil.logW(TAG, "not implemented listener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Title
        builder.setTitle(R.string.movie_creator2_strings_delete_txt);
        // Message
        String message = getString(R.string.movie_creator2_strings_dialog_movie_delete_txt);
        builder.setMessage(message);
        // Buttons
        builder.setPositiveButton(R.string.movie_creator2_strings_delete_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The event is sent before the listener check, so it is recorded even when no
                // listener is attached.
                TrackingUtil.sendEvent("Delete", "Done", null, 0L);
                if (mListener != null) {
                    mListener.onDelete();
                }
            }
        });
        builder.setNegativeButton(R.string.movie_creator2_strings_dialog_cancel_txt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrackingUtil.sendEvent("Delete", "Cancel", null, 0L);
                        if (mListener != null) {
                            mListener.onCancel();
                        }
                    }
                });
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is sent on every resume, including a return from the background, not
        // only on first display.
        TrackingUtil.sendView("/MC/Delete");
    }


    @Override
    public void onCancel(DialogInterface dialog) {

        super.onCancel(dialog);
        TrackingUtil.sendEvent("Delete", "Cancel", null, 0L);
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    /**
     * Interface for communication with this dialog.
     */
    public interface Listener {
        void onDelete();

        void onCancel();
    }
}
