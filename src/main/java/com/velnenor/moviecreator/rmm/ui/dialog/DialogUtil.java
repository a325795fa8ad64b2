package com.velnenor.moviecreator.rmm.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialog Utility class.
 */
public class DialogUtil {

    /**
     * Create ProgressDialog widget.
     * @param context The context.
     * @param titleId The resource id of the title.
     * @return ProgressDialog.
     */
    public static ProgressDialog createProgressDialog(final Context context, final int titleId) {
        // The dialog ignores both back presses and outside touches, so the caller must always
        // dismiss it itself.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(titleId);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }
}
