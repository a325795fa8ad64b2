/*
 * Receives a dialog's outcome together with the request code it was built with.
 */
package com.velnenor.moviecreator.rmm.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public interface OnDialogResultListener {
    /**
     * Values are affirmative -1, dismissive 0 and alternative -2; ACCEPT and CANCEL equal the
     * first two.
     */
    int RESULT_AFFIRMATIVE = DialogInterface.BUTTON_POSITIVE;

    int RESULT_DISMISSIVE = Activity.RESULT_CANCELED;

    int RESULT_ALTERNATIVE = DialogInterface.BUTTON_NEGATIVE;

    int RESULT_FIRST_USER = Activity.RESULT_FIRST_USER;

    int DIALOG_RESULT_CANCEL = Activity.RESULT_CANCELED;

    int DIALOG_RESULT_ACCEPT = Activity.RESULT_OK;

    void onDialogResult(int requestCode, int resultCode, Intent data);
}
