package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

/**
 * This is a abstract factory, for preparation of PopupMenuFactory for PopupMenu.
 */
interface PopupMenuFactory {

    /**
     * Creates the PopupMenu.
     *
     * @param context the context
     * @param view    the view
     * @return the PopupMenu
     */
    PopupMenu createPopupMenu(Context context, View view);
}
