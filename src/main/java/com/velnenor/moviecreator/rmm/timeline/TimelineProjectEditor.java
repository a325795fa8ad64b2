/*
 * Declares the edits a timeline project supports: changing, inserting, removing and reordering
 * scenes, per-scene edits and project-wide settings such as music, theme, orientation and title.
 * Two methods, changeContent and insertContents, return int.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.graphics.Rect;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.project.EffectType;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;

import java.util.List;

/**
 * Editor interface to modify the timeline project.
 */
interface TimelineProjectEditor {

    /**
     * OK is 0 and each failure has its own negative value, from -1 to -5.
     */
    int OK = 0;
    int UNKNOWN = -1;
    int NO_NETWORK_CONNECTION = -2;
    int INVALID_ACCESS_TOKEN = -3;
    int NO_PERMISSION = -4;
    int STORAGE_LOW_SPACE = -5;

    /**
     * Returns ID of project that is currently managed.
     *
     * @return project ID.
     */
    long getProjectId();

    int changeContent(long intervalId, Uri uri);

    void insertNote(int durationMs, String text, boolean invert);

    int insertContents(int position, List<Uri> uris, boolean landscape, boolean skipCheckLowStorage);

    void removeScene(long intervalId);

    void undoSceneRemoval();

    void updateVideoEditInfo(long intervalId, Rect trimming, int angle, boolean horizontalFlip);

    void setDecoration(DecorationType decorationType);

    void setFocusPoint(long intervalId, int x, int y);

    void setEffect(EffectType effectType);

    void setInsertText(long intervalId, String text);

    void setOverlayText(long intervalId, String text);

    void setMusic(String musicPath, int duration);

    void setOrientation(Orientation orientation);

    void setTheme(String themeName);

    void setTitle(String primaryText, String secondaryText);

    void reorder(long[] scenes);

}
