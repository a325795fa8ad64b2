package com.velnenor.moviecreator.rmm.ui;

/**
 * Class provide a interface to get a data of ComingSooItem.
 * Upon the implementation, it is possible to obtain the data in the method on another Thread.
 */
public interface ComingSoonDataStore {

    /**
     * Depending on the implementation, notifyNewItem may arrive on a thread other than the one
     * that registered, so a listener touching views must switch to the main thread itself.
     */
    public interface Listener {

        /**
         * Called when there is a new data of ComingSoonItem in ComingSoonDataStore.
         *
         * @param item A ComingSoonItem.
         */
        public void notifyNewItem(ComingSoonItem item);
    }

    public void registerListener(Listener listener);

    public void unregisterListener(Listener listener);

    public void refreshItems();

    /**
     * Gets the ComingSoonItem that will be shown as feature of "Welcome Card"
     *
     * @return the ComingSoonItem. Return null if there is no ComingSooItem data.
     */
    public ComingSoonItem getItems();

    /**
     * Gets the ComingSoonInfo of latest event
     *
     * @return the ComingSoonInfo of latest event. Return null if there is no data.
     */
    public ComingSoonItem getLatestEvent();

}
