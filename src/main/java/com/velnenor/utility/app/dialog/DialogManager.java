package com.velnenor.utility.app.dialog;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.utility.internal.DogTag;

/**
 * Shows and dismisses the dialogs of one {@link FragmentManager} by tag, and hands the results of
 * dialogs shown for result to one {@link OnDialogResultListener}.
 * <p>
 * Create it where the activity or fragment is created, also on recreation: the fragment manager
 * then holds the dialogs it restored. Setting the listener hands it to the restored dialogs that
 * were shown for result, and a restored transient dialog is dismissed.
 */
public class DialogManager {

    private final FragmentManager mFragmentManager;
    private OnDialogResultListener mListener;

    private DialogManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public static DialogManager from(@NonNull FragmentManager fragmentManager) {
        DialogManager manager = new DialogManager(fragmentManager);
        for (Fragment f : fragmentManager.getFragments()) {
            if (f instanceof BaseDialogFragment && ((BaseDialogFragment) f).isTransient()) {
                ((BaseDialogFragment) f).dismissAllowingStateLoss();
            }
        }
        return manager;
    }

    public void setOnDialogResultListener(@Nullable OnDialogResultListener listener) {
        mListener = listener;
        for (Fragment f : mFragmentManager.getFragments()) {
            if (f instanceof BaseDialogFragment && ((BaseDialogFragment) f).isForResult()) {
                ((BaseDialogFragment) f).setListener(listener);
            }
        }
    }

    /**
     * Shows the dialog under the tag; a dialog already shown under it is dismissed first. The
     * dialog's result goes nowhere.
     */
    public void showDialog(@NonNull DialogFragment dialog, @NonNull String tag) {
        dismissDialog(tag);
        try {
            dialog.show(mFragmentManager, tag);
        } catch (IllegalStateException e) {
            // After the state is saved, no dialog can be shown.
            Dog.e(DogTag.TAG, DogFood.msg("Dialog not shown: " + tag), e);
        }
    }

    /**
     * Like {@link #showDialog}, and the listener gets the result with the tag.
     */
    public void showDialogForResult(@NonNull DialogFragment dialog, @NonNull String tag) {
        if (dialog instanceof BaseDialogFragment) {
            ((BaseDialogFragment) dialog).markForResult();
            ((BaseDialogFragment) dialog).setListener(mListener);
        }
        showDialog(dialog, tag);
    }

    /**
     * Like {@link #showDialogForResult}, for a dialog that does not outlive its activity: when the
     * activity is recreated, the dialog is dismissed without a result.
     */
    public void showTransientDialogForResult(@NonNull DialogFragment dialog, @NonNull String tag) {
        if (dialog instanceof BaseDialogFragment) {
            ((BaseDialogFragment) dialog).markTransient();
        }
        showDialogForResult(dialog, tag);
    }

    public void dismissDialog(@NonNull String tag) {
        DialogFragment dialog = findDialog(tag);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    public void dismissAllDialogs() {
        for (Fragment f : mFragmentManager.getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
    }

    @Nullable
    public DialogFragment findDialog(@NonNull String tag) {
        Fragment f = mFragmentManager.findFragmentByTag(tag);
        return f instanceof DialogFragment ? (DialogFragment) f : null;
    }

    public boolean isShowing(@NonNull String tag) {
        return findDialog(tag) != null;
    }
}
