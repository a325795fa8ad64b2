package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds what the server has newer than the theme database: themes of the server's list, and the
 * parts and music of a downloaded theme template.
 */
class UpdateChecker {

    /**
     * A music of a theme to fetch: its section music id and last update, and its address until it
     * is downloaded, then the path of the file.
     */
    static class UpdateMusic {
        final String musicId;
        final String lastUpdate;
        private String mPath;

        UpdateMusic(String musicId, String path, String lastUpdate) {
            this.musicId = musicId;
            this.lastUpdate = lastUpdate;
            mPath = path;
        }

        String getPath() {
            return mPath;
        }

        void setPath(String path) {
            mPath = path;
        }
    }

    /**
     * What of a theme template is newer than what is stored.
     */
    static class UpdateElement {
        final ThemeTemplate themeTemplate;
        final boolean isThemeUpdate;
        final boolean isPatternUpdate;
        final boolean isSectionUpdate;
        final List<UpdateMusic> updateMusicList;

        UpdateElement(ThemeTemplate themeTemplate, boolean isThemeUpdate, boolean isPatternUpdate,
                boolean isSectionUpdate, List<UpdateMusic> updateMusicList) {
            this.themeTemplate = themeTemplate;
            this.isThemeUpdate = isThemeUpdate;
            this.isPatternUpdate = isPatternUpdate;
            this.isSectionUpdate = isSectionUpdate;
            this.updateMusicList = updateMusicList;
        }

        List<UpdateMusic> getUpdateMusicList() {
            return updateMusicList;
        }
    }

    /**
     * @return the themes of the list that are newer than the stored ones, or not stored; the
     *         check stops when the task is cancelled.
     */
    static List<ResponseTheme> updateCheckOfResponseThemes(Context context, AsyncTask<?, ?, ?> task,
            List<ResponseTheme> responseThemes) {
        List<ResponseTheme> updateThemes = new ArrayList<>();
        for (ResponseTheme theme : responseThemes) {
            if (task.isCancelled()) {
                break;
            }
            if (ThemeDbAccessor.updateCheckOfTheme(
                    context, theme.getThemeName(), theme.getLastUpdate())) {
                updateThemes.add(theme);
            }
        }
        return updateThemes;
    }

    /**
     * @return what of the template is newer than what is stored, or null if nothing is.
     */
    static UpdateElement updateCheckOfThemeTemplate(Context context, ThemeTemplate template) {
        boolean isThemeUpdate = ThemeDbAccessor.updateCheckOfTheme(
                context, template.themeName, template.lastUpdate);
        boolean isPatternUpdate = ThemeDbAccessor.updateCheckOfPattern(
                context, template.themeName, template.patternLastUpdate);
        boolean isSectionUpdate = false;
        for (Section section : template.sections) {
            isSectionUpdate |= ThemeDbAccessor.updateCheckOfSection(
                    context, section.id, template.themeName, template.sectionLastUpdate);
        }
        List<UpdateMusic> updateMusicList = new ArrayList<>();
        for (SectionMusic music : template.sectionMusic) {
            if (ThemeDbAccessor.updateCheckOfSectionMusic(context, music.musicId, music.lastUpdate)) {
                updateMusicList.add(new UpdateMusic(music.musicId, music.url, music.lastUpdate));
            }
        }
        if (!isThemeUpdate && !isPatternUpdate && !isSectionUpdate && updateMusicList.isEmpty()) {
            return null;
        }
        return new UpdateElement(template, isThemeUpdate, isPatternUpdate, isSectionUpdate,
                updateMusicList);
    }
}
