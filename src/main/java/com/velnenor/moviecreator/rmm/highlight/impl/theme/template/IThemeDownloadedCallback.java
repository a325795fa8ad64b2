/*
 * Receives a theme download's progress and its outcome: completion, error or cancellation, each
 * with a ThemeDownloadResultStatus.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

public interface IThemeDownloadedCallback {

    void onDownloadFinished(ThemeDownloadResultStatus status);

    void onDownloadProgress(long downloadedBytes, long totalBytes);

    void onError(ThemeDownloadResultStatus result);

    void onCanceled(ThemeDownloadResultStatus result);
}
