package com.velnenor.moviecreator.rmm.downloader.model;

import com.velnenor.moviecreator.rmm.http.DownloadResultStatus;

import java.util.HashMap;
import java.util.Set;

public interface ImageDownloader {

    /**
     * Listener.
     */
    interface ImageDownloaderListener {


        /**
         * Called directly on the download thread, not through the handler, once per attempted
         * HTTPS URL.
         */
        public void onDownloadProgress(int completeNum, int maxNum) ;

        /**
         * On downloaded.
         *
         * @param result the result
         */
        void onDownloadFinished(HashMap<String, String> result);

        /**
         * Canceled.
         * @param downloadResultStatus the result status
         */
        void onCanceled(DownloadResultStatus downloadResultStatus);

        /**
         * On error.
         * @param downloadResultStatus the result status
         */
        void onError(DownloadResultStatus downloadResultStatus);
    }

    /**
     * Cancels the current download. Any later download on the same instance reports CANCELED at
     * once.
     */
    void finish();

    void setListener(ImageDownloaderListener listener);

    /**
     * dir must be non-empty. The work itself runs through the executor.
     */
    void downloadImageWithSsl(String dir, Set<String> urls);
}
