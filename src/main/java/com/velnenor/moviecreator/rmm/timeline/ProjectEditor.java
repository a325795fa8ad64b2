package com.velnenor.moviecreator.rmm.timeline;

import android.net.Uri;

import com.velnenor.moviecreator.rmm.project.EffectType;
import com.velnenor.moviecreator.rmm.project.Orientation;

import java.util.List;

/**
 * Edit operations on one project, identified by getProjectId.
 */
interface ProjectEditor {

    void removeScene(long sceneId);

    /**
     * Reverts the scene removed by removeScene.
     */
    void undoSceneRemoval();

    void setTitle(String title, String subTitle);

    void setOrientation(Orientation orientation);

    void setTheme(String theme);

    /**
     * Unlike removeScene and changeContent, the scene ID here is an int.
     */
    void setMusic(String music, int sceneId);

    void setEffect(EffectType effectType);

    /**
     * Sets insert text to the target interval.
     *
     * @param targetIntId The target interval ID to insert text.
     * @param text The insert text.
     */
    void setInsertText(long targetIntId, String text);

    /**
     * Sets overlay text to the target interval.
     *
     * @param targetIntId The target interval ID to set overlay text.
     * @param overlayText The overlay text.
     */
    void setOverlayText(long targetIntId, String overlayText);

    void insertNote(int position, String note);

    void insertContents(int position, List<Uri> selectedContentUrls, boolean insertPhotoFixed);

    void changeContent(long sceneId, Uri contentUri);

    long getProjectId();

}
