package com.velnenor.moviecreator.rmm.highlight;

import android.net.Uri;

import java.util.List;

/**
 * Provider of specific contents highlight creation.
 */
public interface ISpecificContentsHighlightCreation {

    /**
     * Callback to be notified when the specific contents highlight has been created.
     */
    interface ISpecificContentsCreationCallback {

        /**
         * Result value of creation.
         * Default error.
         */
        int ERROR_UNKNOWN = -1;

        /**
         * Result value of creation.
         * Cannot connect to network.
         */
        int ERROR_NO_NETWORK = -2;

        /**
         * Result value of creation.
         * Cloud token is expired.
         */
        int ERROR_ACCESS_TOKEN_EXPIRED = -3;

        /**
         * Result value of creation.
         * Storage is low.
         */
        int ERROR_STORAGE_LOW_SPACE = -4;

        /**
         * Called when creation is finished.
         *
         * @param projectId project id
         * @param result creation result
         */
        void notifyResult(long projectId, int result);
    }

    /**
     * The result comes through cb.notifyResult; failures use the negative ERROR_ codes declared in
     * the callback.
     */
    void createHighlight(List<Uri> uris, ISpecificContentsCreationCallback cb);
}
