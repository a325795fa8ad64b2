package com.velnenor.moviecreator.rmm.highlight;

/**
 * The provider of auto highlight creation.
 */
public interface IHighlightCreation {

    /**
     * Callback to be notified when highlight creation request has been completed.
     */
    interface ICreationCallback {
        /**
         * Called when highlight creation is complete.
         */
        void notifyResult();
    }

    /**
     * Callback to be notified when latest event creation request has been completed.
     */
    interface ICreateLatestEventCallback {
        /**
         * Called when latest event creation is complete.
         */
        void notifyCreateLatestEvent();
    }

    /**
     * Triggers to create the latest highlight project.
     * @param cb the callback listener
     */
    void createLatestEvent(ICreateLatestEventCallback cb);

    /**
     * Cancels triggered latest highlight project creation.
     * <p>
     * Call this method after {@link #createLatestEvent} when latest highlight generation is not needed.
     * </p>
     */
    void cancelCreateLatestEvent();

    /**
     * Triggers to create single(Manual) highlight project.
     *
     * @param time The utc time milliseconds. base interval of taken date
     * @param cb the callback listener
     */
    void createHighlight(long time, ICreationCallback cb);
}
