/*
 * Static helpers that find, show, dismiss and rewire dialog fragments in a FragmentManager by tag.
 * Showing first dismisses any dialog already under the same tag, so these calls keep at most one
 * dialog per tag. An IllegalStateException thrown while showing is logged instead of propagated.
 */
package com.velnenor.moviecreator.rmm.ui.dialog;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

import java.util.Collection;

public class DialogFragments {

    /**
     * Does nothing if no fragment has the tag or it is not a dialog; null arguments throw.
     */
    public static void dismissDialog(FragmentManager fm, String tag) {
        if (fm == null || tag == null) {
            throw new IllegalArgumentException("fm/tag is null");
        }
        Fragment f = fm.findFragmentByTag(tag);
        if (f instanceof DialogFragment) {
            ((DialogFragment)f).dismiss();
        }
    }

    public static void showDialog(FragmentManager fm, DialogFragment f, String tag) {
        if (fm == null || f == null || tag == null) {
            throw new IllegalArgumentException("fm/f/tag is null");
        }
        // Dismissing first keeps two dialogs from sharing one tag.
        dismissDialog(fm, tag);
        try {
            f.show(fm, tag);
        } catch (IllegalStateException e) {
            Dog.e("  UI", DogFood.msg("Activity has been deleted"));
        }
    }

    public static void showDialog(FragmentManager fm,
            Collection<String> tagsToBeDismissed, DialogFragment f, String tag) {
        if (fm == null || f == null || tag == null) {
            throw new IllegalArgumentException("fm/f/tag is null");
        }
        dismissDialog(fm, tag);
        try {
            // Flushes the dismissal queued above so the lookups below see the current fragments.
            fm.executePendingTransactions();
            FragmentTransaction transaction = fm.beginTransaction();
            // tagsToBeDismissed must not be null. Each tagged dialog is removed in the same
            // transaction that shows f, so popping the back stack entry undoes the whole swap.
            for (String t: tagsToBeDismissed) {
                DialogFragment d = getDialog(fm, t);
                if (d != null) {
                    transaction.remove(d);
                }
            }
            transaction.addToBackStack(null);
            f.show(transaction, tag);
        } catch (IllegalStateException e) {
            Dog.e("  UI", DogFood.msg("Activity has been deleted"));
        }
    }

    /**
     * Returns null when nothing, or a non-dialog, has the tag; the cast to T is unchecked, so
     * asking for the wrong subtype fails at the caller.
     */
    public static <T extends DialogFragment> T getDialog(FragmentManager fm, String tag) {
        if (fm == null || tag == null) {
            throw new IllegalArgumentException("fm/tag is null");
        }
        Fragment f = fm.findFragmentByTag(tag);
        return (T)((f instanceof DialogFragment) ? (DialogFragment)f : null);
    }

    /**
     * Reattaches a listener by tag to a BaseDialogFragment only; a null listener becomes the no-op
     * listener.
     */
    public static void setListener(
            FragmentManager fm, String tag, OnDialogResultListener listener) {
        if (fm == null || tag == null) {
            throw new IllegalArgumentException("fm/tag is null");
        }
        Fragment f = fm.findFragmentByTag(tag);
        if (f instanceof BaseDialogFragment) {
            ((BaseDialogFragment)f).setListener(listener);
        }
    }
}
