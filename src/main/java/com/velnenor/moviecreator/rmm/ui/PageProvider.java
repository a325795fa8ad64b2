/*
 * Base for landing-page content: it supplies a page's view, tears it down and carries the page's
 * arguments.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * Provides actual content view.
 */
abstract class PageProvider implements PopupMenuFactory, Parallax {

    private Bundle mArguments;

    public void setArguments(Bundle arguments) {
        // Copied so that later changes to the caller's Bundle do not reach this page.
        mArguments = new Bundle(arguments);
    }

    protected Bundle getArguments() {
        return mArguments;
    }

    abstract View getView(Context context, ViewGroup viewGroup);
    abstract void destroyView();
}
