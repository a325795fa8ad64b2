/*
 * Final outcome of a recipe task phase, reported to its listener.
 */
package com.velnenor.moviecreator.rmm.recipe;

public enum RecipeDownloadState {
    SUCCEEDED,
    CANCELED,
    TIMEOUT,
    STORAGE_FULL,
    IO_ERROR,
}
