package com.velnenor.moviecreator.rmm.recipe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The class of recipe download result.
 */
public class RecipeDownloadResult {
    /**
     * Status is the only mutable field; setStatus is package-private, so only this package can
     * change it.
     */
    private RecipeDownloadState status;
    public final CopyOnWriteArrayList<String> requiredUpdateIds;
    public final CopyOnWriteArrayList<String> requiredUpdateMusicTitle;

    public RecipeDownloadResult(
            RecipeDownloadState status,
            List<String> requiredUpdateIds,
            List<String> requiredUpdateMusicTitle) {
        this.status = status;
        // Both lists are copied into CopyOnWriteArrayList, so callers' lists are not shared and
        // iteration tolerates concurrent removal; a null list throws NullPointerException.
        this.requiredUpdateIds = new CopyOnWriteArrayList<String>(requiredUpdateIds);
        this.requiredUpdateMusicTitle = new CopyOnWriteArrayList<String>(requiredUpdateMusicTitle);
    }

    /**
     * Return calling status.
     *
     * @return Calling status.
     */
    public RecipeDownloadState getStatus() {
        return status;
    }

    /**
     * save calling status.
     *
     * @param status calling status.
     */
    void setStatus(RecipeDownloadState status) {
        this.status = status;
    }

    /**
     * remove requiredUpdateRecipeId.
     *
     * @param recipeId deleted recipeId.
     * @return true if list contained the specified recipeId
     */
    boolean removeRequiredUpdateId(String recipeId) {
        // Removes only the first matching entry; duplicates stay.
        return requiredUpdateIds.remove(recipeId);
    }

    /**
     * remove requiredUpdateMusicTitle.
     *
     * @param musicTitle deleted musicTitle
     * @return true if list contained the specified musicTitle
     */
    boolean removeRequiredUpdateMusicTitle(String musicTitle) {
        return requiredUpdateMusicTitle.remove(musicTitle);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Only the status is printed; the lists are left out.
        sb.append("status=").append(status).append(", ");

        return sb.toString();
    }
}
