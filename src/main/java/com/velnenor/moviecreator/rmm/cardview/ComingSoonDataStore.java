package com.velnenor.moviecreator.rmm.cardview;

/**
 * Coming soon data provider interface.
 *
 */
interface ComingSoonDataStore {

    /**
     * Listener interface.
     */
    interface Listener {
        /**
         * The next item has been processed.
         *
         * @param nextItem next item
         */
        void notifyNewItem(ComingSoonItem nextItem);
    }

    /**
     * Register the listener.
     *
     * @param listener listener
     */
    void registerListener(Listener listener);

    /**
     * Unregister the listener.
     *
     * @param l listener
     */
    void unregisterListener(Listener l);

    /**
     * Get the first item.
     *
     * @return the first item
     */
    ComingSoonItem getItems();

    /**
     * Get the latest event item.
     *
     * @return the latest event item
     */
    ComingSoonItem getLatestEvent();

    /**
     * Refresh the coming soon item list.
     */
    void refreshItems();
}
