package com.velnenor.moviecreator.rmm.recipe;

/**
 * Download Task interface.
 */
interface IDownloadTaskListener {

    /**
     * Call at the time when the progress of download changed.
     *
     * @param progress Progress size.
     * @param size Total size.
     */
    void onDownloadProgress(long progress, long size);

    /**
     * Call at the time of download completion.
     *
     * @param result Download result.
     * @param totalSize Total size of the downloaded data.
     */
    void onDownloadFinished(RecipeDownloadResult result, long totalSize);
}
