package com.velnenor.moviecreator.rmm.recipe;

/**
 * Recipe download interface.
 */
public interface IRecipeDownloadCallback {

    /**
     * Call at the time when the progress of download changed.
     *
     * @param progress Progress size.
     * @param size Total size.
     */
    void onDownloadProgress(long progress, long size);

    /**
     * Call at the time of the update check completion.
     *
     * @param result Result of the update check.
     */
    void onUpdateCheckFinished(RecipeDownloadResult result);

    /**
     * Call at the time of download completion.
     *
     * @param result Download result.
     */
    void onDownloadFinished(RecipeDownloadResult result);

    /**
     * Call when error occurs.
     *
     * @param result Result of occurred error.
     */
    void onError(RecipeDownloadResult result);

    /**
     * Call at the time of cancel the download.
     *
     * @param result Download result.
     */
    void onCanceled(RecipeDownloadResult result);
}
