package com.velnenor.utility.view;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * Helper class for actionView-related things. Currently only has one feature: Binds the menu item's
 * attributes to the item's action view. See
 * {@link #bindAttributes(Menu, int)}
 */
public class ActionViewHelper {

    /**
     * Alpha for the action view while its menu item is disabled; enabled items are drawn at full
     * opacity.
     */
    private static final float DISABLED_TEXT_ALPHA = 0.7f;

    /**
     * Bind a menu item's attributes to the action view associated with that menu item. This method
     * works like this:
     * <ol>
     * <li>Gets the menuItemId's <strong>actionView</strong></li>
     * <li>Adds a click listener to the actionView which forwards the click to the actual menu item
     * the <strong>menu</strong> provided.</li>
     * <li>If the actionView is an <strong>TextView</strong>, sets the actionView's text to the
     * menuItemId's title.</li>
     * </ol>
     * This should be done in the prepareOptionsMenu when the menu has been inflated.
     * @param menu The menu where the menuItemId has been inflated
     * @param itemId The id of the item to apply the properties upon
     */
    public static void bindAttributes(final Menu menu, final int itemId) {
        // An id that is not in the menu, or an item without an action view, leaves everything
        // untouched, so calling this for an optional item is harmless.
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            return;
        }

        View view = item.getActionView();
        if (view == null) {
            return;
        }

        if (view instanceof TextView) {
            ((TextView) view).setText(item.getTitle());
        }

        // Enabled state and alpha are copied once at bind time; if the item's enabled state
        // changes later, this method has to be called again.
        view.setEnabled(item.isEnabled());
        view.setAlpha(item.isEnabled() ? 1f : DISABLED_TEXT_ALPHA);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the click through the menu so the normal item-selected handling runs as
                // if the item itself had been tapped.
                menu.performIdentifierAction(itemId, 0);
            }
        });
    }

}
