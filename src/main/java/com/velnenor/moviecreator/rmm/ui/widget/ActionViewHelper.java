/*
 * Makes a menu item's custom action view behave like the item: it copies the title onto text
 * views, mirrors the enabled state and forwards clicks to the menu. Missing items or action views
 * are skipped silently.
 */
package com.velnenor.moviecreator.rmm.ui.widget;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class ActionViewHelper {

    private static final float DISABLED_TEXT_ALPHA = 0.7f;


    public static void bindAttributes(final Menu menu, final int itemId) {
        final MenuItem item = menu.findItem(itemId);
        if (item == null) {
            return;
        }

        final View actionView = item.getActionView();
        if (actionView == null) {
            return;
        }

        if (actionView instanceof TextView) {
            ((TextView) actionView).setText(item.getTitle());
        }

        actionView.setEnabled(item.isEnabled());
        // Disabled action views are drawn at 70% opacity rather than hidden.
        actionView.setAlpha(item.isEnabled() ? 1.0f : DISABLED_TEXT_ALPHA);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches as though the item itself had been chosen, using the item id captured
                // at bind time.
                menu.performIdentifierAction(itemId, 0);
            }
        });
    }

}
