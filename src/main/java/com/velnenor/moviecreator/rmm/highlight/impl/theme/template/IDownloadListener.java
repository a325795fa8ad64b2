/*
 * Callback for one download's progress and its final status with byte count.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

interface IDownloadListener {

    void onDownloadFinished(ThemeDownloadResultStatus status, long downloadBytes);

    void onDownloadProgress(long downloadedBytes, long totalBytes);

}
