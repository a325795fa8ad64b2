/*
 * Holds the context, support-library FragmentManager and tag that a concrete dialog helper needs,
 * plus an optional result listener; subclasses decide how dialogs and snackbars are dismissed.
 */
package com.velnenor.moviecreator.rmm.ui.dialog;

import android.support.v4.app.FragmentManager;
import android.content.Context;

import com.velnenor.utility.app.dialog.OnDialogResultListener;

public abstract class DialogHelperBase {

    protected final Context mContext;

    protected final FragmentManager mManager;

    protected final String mTag;

    protected OnDialogResultListener mListener;

    /**
     * All three arguments are required, and a null one throws before any field is set.
     */
    public DialogHelperBase(Context context, FragmentManager manager, String tag) {
        if (context == null || manager == null || tag == null) {
            throw new IllegalArgumentException();
        }
        mContext = context;
        mManager = manager;
        mTag = tag;
    }

    public void setOnDialogResultListener(OnDialogResultListener listener) {
        mListener = listener;
    }

    public abstract void dismissAllDialogs();

    protected abstract void dismissAllSnackbar();
}
