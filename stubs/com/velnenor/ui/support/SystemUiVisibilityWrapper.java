package com.velnenor.ui.support;

import android.view.View;

/**
 * Stand-in for the vendor UI support library's SystemUiVisibilityWrapper
 * (com.velnenor.ui.support), served by no registry: collects system UI visibility flags and
 * applies them to a view. Only the members the app calls.
 */
public class SystemUiVisibilityWrapper {

    private final View mView;
    private int mVisibility;

    private SystemUiVisibilityWrapper(View view) {
        mView = view;
        mVisibility = view.getSystemUiVisibility();
    }

    public static SystemUiVisibilityWrapper newInstance(View view) {
        return new SystemUiVisibilityWrapper(view);
    }

    /**
     * Sets or clears the flags; nothing changes on the view until {@link #apply}.
     */
    public SystemUiVisibilityWrapper setVisibilityFlag(int flags, boolean set) {
        mVisibility = set ? (mVisibility | flags) : (mVisibility & ~flags);
        return this;
    }

    public void apply() {
        mView.setSystemUiVisibility(mVisibility);
    }
}
