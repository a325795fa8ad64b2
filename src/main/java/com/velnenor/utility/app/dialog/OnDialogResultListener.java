package com.velnenor.utility.app.dialog;

import android.content.Intent;

/**
 * Receives the result of a dialog shown with {@link DialogManager#showDialogForResult}.
 */
public interface OnDialogResultListener {

    /**
     * @param tag        the tag the dialog was shown with.
     * @param resultCode the result code the dialog set, e.g. {@link android.app.Activity#RESULT_OK}.
     * @param data       the result data; never null.
     */
    void onDialogResult(String tag, int resultCode, Intent data);
}
