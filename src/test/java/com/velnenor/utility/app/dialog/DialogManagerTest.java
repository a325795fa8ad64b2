/*
 * Tests DialogManager on a support FragmentManager: showing a dialog under a tag, passing its
 * button or item result to the listener, keeping ordinary dialogs but not transient ones across
 * activity recreation, and answering single-choice dialogs on tap or on confirmation. Each test
 * shows dialogs, idles the main looper so fragment transactions and click handlers run, then
 * checks the strings the shared listener appended to mResults.
 */
package com.velnenor.utility.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    /** Each result as "tag resultCode checkedItem". */
    private final List<String> mResults = new ArrayList<>();
    /**
     * A result without a checked-item extra shows -9 as its last part, so "-9" in an expectation
     * means no item was reported.
     */
    private final OnDialogResultListener mListener = new OnDialogResultListener() {
        @Override
        public void onDialogResult(String tag, int resultCode, Intent data) {
            mResults.add(tag + " " + resultCode + " "
                    + data.getIntExtra(SingleChoiceDialogFragment.EXTRA_CHECKED_ITEM, -9));
        }
    };

    /**
     * Fragment transactions and dismissals are posted to the main looper, so nothing changes until
     * it idles.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog(DialogManager manager, String tag) {
        // Looks the dialog fragment up by tag and casts its dialog so tests can reach the buttons.
        return (AlertDialog) manager.findDialog(tag).getDialog();
    }

    @Test
    public void showsADialogAndHandsItsResultToTheListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogManager manager = DialogManager.from(activity.getSupportFragmentManager());
        manager.setOnDialogResultListener(mListener);

        manager.showDialogForResult(DialogFragments.alert(activity).setMessage("Saved").build(),
                "saved");
        idle();
        assertTrue(manager.isShowing("saved"));
        assertTrue(dialog(manager, "saved").isShowing());

        // The positive button answers with Activity.RESULT_OK and dismisses, so isShowing turns
        // false.
        dialog(manager, "saved").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, mResults.size());
        assertEquals("saved " + Activity.RESULT_OK + " -9", mResults.get(0));
        assertFalse(manager.isShowing("saved"));
    }

    @Test
    public void afterRecreationResultsGoToTheNewListenerAndTransientDialogsAreGone() {
        ActivityController<FragmentActivity> controller =
                Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        DialogManager manager = DialogManager.from(activity.getSupportFragmentManager());
        // This listener throws, so any result delivered to the destroyed activity's listener fails
        // the test.
        manager.setOnDialogResultListener(new OnDialogResultListener() {
            @Override
            public void onDialogResult(String tag, int resultCode, Intent data) {
                throw new AssertionError("the listener of the destroyed activity was called");
            }
        });
        manager.showDialogForResult(DialogFragments.alert(activity).setMessage("Delete?")
                .setDismissiveAction(android.R.string.cancel).build(), "delete");
        manager.showTransientDialogForResult(DialogFragments.alert(activity).setMessage("Exported")
                .build(), "exported");
        idle();

        // Recreation destroys the activity and builds a new one; the new manager gets mListener
        // before the looper idles.
        controller.recreate();
        DialogManager recreated = DialogManager.from(controller.get().getSupportFragmentManager());
        recreated.setOnDialogResultListener(mListener);
        idle();

        // The dialog shown as transient is not brought back, while the ordinary one is.
        assertFalse(recreated.isShowing("exported"));
        assertTrue(recreated.isShowing("delete"));
        dialog(recreated, "delete").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, mResults.size());
        // The dismissive action maps to Activity.RESULT_CANCELED, giving "delete 0 -9".
        assertEquals("delete " + Activity.RESULT_CANCELED + " -9", mResults.get(0));
    }

    @Test
    public void singleChoiceAnswersOnTapOrOnConfirmation() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogManager manager = DialogManager.from(activity.getSupportFragmentManager());
        manager.setOnDialogResultListener(mListener);
        String[] labels = {"Landscape", "Portrait", "Square"};

        // Without confirmation a tap is the answer.
        manager.showDialogForResult(DialogFragments.singleChoice(activity).setLabels(labels)
                .setCheckedItem(0).build(), "pick");
        idle();
        // Without confirmation the tap itself answers: item 2 with RESULT_OK (-1) gives "pick -1
        // 2" and closes the dialog.
        shadowOf(dialog(manager, "pick")).clickOnItem(2);
        idle();
        assertEquals("pick " + Activity.RESULT_OK + " 2", mResults.get(0));
        assertFalse(manager.isShowing("pick"));

        // With confirmation a tap only checks; the alternative action answers with the item.
        manager.showDialogForResult(DialogFragments.singleChoice(activity).setLabels(labels)
                .setCheckedItem(0).setConfirmationEnabled(true)
                .setAlternativeAction(android.R.string.no).build(), "confirm");
        idle();
        shadowOf(dialog(manager, "confirm")).clickOnItem(1);
        idle();
        // The tap only checked item 1: no second result arrived and the dialog is still showing.
        assertEquals(1, mResults.size());
        assertTrue(manager.isShowing("confirm"));
        dialog(manager, "confirm").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The alternative action reports DialogInterface.BUTTON_NEGATIVE (-2) as resultCode with
        // the checked item, giving "confirm -2 1".
        assertEquals("confirm " + DialogInterface.BUTTON_NEGATIVE + " 1", mResults.get(1));
    }
}
