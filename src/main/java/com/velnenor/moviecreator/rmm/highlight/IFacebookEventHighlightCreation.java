package com.velnenor.moviecreator.rmm.highlight;

/**
 * Input IF for highlight creation based on Facebook event.
 *
 */
public interface IFacebookEventHighlightCreation {
    /**
     * Create highlight based on facebook event.
     *
     * @param eventId     Target event id.
     * @param callback    A callback gives notifyResult highlight id if success or notifyError with
     *                    error code if failed.
     */
    void createHighlight(long eventId, IFacebookEventHighlightCreationCallback callback);

    /**
     * Callback IF for notification highlight event.
     */
    interface IFacebookEventHighlightCreationCallback {
        /**
         * Error codes passed to {@link #notifyError(int)}.
         */
        int ERROR_UNKNOWN = -1;

        /**
         * Error codes are distinct negative values counting down from -1. A new code should take
         * the next unused negative value so receivers of notifyError can tell them apart.
         */
        int ERROR_NO_NETWORK = -2;

        int ERROR_ACCESS_TOKEN_EXPIRED = -3;

        int ERROR_STORAGE_LOW_SPACE = -4;

        int ERROR_INSUFFICIENT_CONTENTS = -5;

        /**
         * Called when error occur for creating highlight based on facebook event.
         *
         * @param result result code.
         */
        void notifyError(int result);

        /**
         * Called when highlight are created.
         *
         * @param highlightId Highlight id.
         */
        void notifyResult(long highlightId);
    }
}
