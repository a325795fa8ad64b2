/*
 * Shows a frameless dialog that cannot be cancelled, holding only a spinner over a half-dimmed
 * activity. The static helpers reach it through one fixed tag in the given DialogManager, so show,
 * dismiss and isShown all refer to the same dialog entry.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velnenor.utility.app.dialog.DialogManager;

/**
 * Progress dialog(s) shown on the overlay of activity.
 */
public class OverlayProgressDialogFragment extends DialogFragment {

    private static final String TAG = "progress_dialog";

    public static void show(DialogManager manager) {
        manager.showDialog(
                new OverlayProgressDialogFragment(),
                TAG
        );
    }

    public static void dismiss(DialogManager manager) {
        manager.dismissDialog(TAG);
    }

    public static boolean isShown(DialogManager manager) {
        return manager.findDialog(TAG) != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside touches do not dismiss it; it has to be closed through dismiss.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
        );
        // Dims the content behind by half; FLAG_DIM_BEHIND must be set for the dim amount to take
        // effect.
        dialog.getWindow().setDimAmount(0.5f);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The spinner alone is the dialog's content view.
        ProgressBar progress = new ProgressBar(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        return progress;
    }

}
