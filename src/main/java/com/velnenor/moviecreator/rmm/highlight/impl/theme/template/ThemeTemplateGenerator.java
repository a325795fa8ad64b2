/*
 * Rebuilds ThemeTemplate objects from stored theme rows rather than from JSON. A theme name is
 * resolved into candidate lists, a pattern file, sections, the music of each section and one music
 * info. Any missing or empty piece makes the whole template null. The cluster lookup maps a
 * cluster name to theme names and gathers the templates that can be built.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.Context;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ThemeTemplateGenerator {

    /**
     * Returns null when the cluster has no themes, but returns a list when themes exist. That list
     * can be empty if none of the themes could be built.
     */
    public static List<ThemeTemplate> generateThemeTemplatesByClusterName(Context context,
                                                                          String clusterName) {
        List<String> themeNames = ThemeDbAccessor.getThemeNameByClusterName(context, clusterName);
        if (themeNames == null || themeNames.size() <= 0) {
            return null;
        }

        List<ThemeTemplate> result = new ArrayList<>();
        for (String themeName : themeNames) {
            ThemeTemplate themeTemplate =
                    generateThemeTemplatesByThemeName(context, themeName);
            if (themeTemplate == null) {
                continue;
            }
            result.add(themeTemplate);
        }

        return result;
    }

    public static ThemeTemplate generateThemeTemplatesByThemeName(Context context,
                                                                  String themeName) {
        // Both candidate lists must be non-empty, and the method returns null before any file is
        // read if either one is empty.
        List<String> effectCandidates =
                ThemeDbAccessor.readFromEffectCandidateByThemeName(context, themeName);
        if (effectCandidates.size() <= 0) {
            return null;
        }

        List<String> decorationCandidates =
                ThemeDbAccessor.readFromDecorationCandidateByThemeName(context, themeName);
        if (decorationCandidates.size() <= 0) {
            return null;
        }

        List<Pattern> patterns;
        // The database stores only a file name. The pattern JSON itself is read from that file
        // through FileUtil.
        String patternFileName = ThemeDbAccessor.readFromPatternByThemeName(context, themeName);
        if (patternFileName.isEmpty()) {
            return null;
        } else {
            String patternStr = FileUtil.readStringFile(context, patternFileName);
            if (patternStr == null || patternStr.isEmpty()) {
                return null;
            }
            try {
                JSONArray patternArray = new JSONArray(patternStr);
                // A malformed file is logged and gives null rather than throwing. A parsed but
                // empty pattern array also gives null.
                patterns = Pattern.fromJson(patternArray);
            } catch (JSONException e) {
                Dog.e(" HLC", e);
                return null;
            }
            if (patterns.size() <= 0) {
                return null;
            }
        }

        List<Section> sections =
                ThemeDbAccessor.readFromSectionByThemeName(context, themeName);
        List<SectionMusic> sectionMusics = new ArrayList<>();
        // All of the theme's sections need their music. If even one section's musicId has no row,
        // the whole template is null, so a partial list is never returned.
        for (Section section : sections) {
            SectionMusic sectionMusic =
                    ThemeDbAccessor.readFromSectionMusicById(context, section.musicId);
            if (sectionMusic != null) {
                sectionMusics.add(sectionMusic);
            } else {
                return null;
            }
        }
        // An empty section list skips the loop above, so this check is what rejects themes that
        // have no sections.
        if (sections.size() <= 0 || sectionMusics.size() <= 0) {
            return null;
        }

        MusicInfo musicInfo =
                ThemeDbAccessor.readFromMusicInfoById(context, sectionMusics.get(0).musicInfoId);
        if (musicInfo == null) {
            return null;
        }

        // The update stamps and cluster candidates are not stored per theme here, so they are
        // passed as null. The constructor turns the null cluster list into an empty one.
        return new ThemeTemplate(
                themeName,
                null,
                musicInfo,
                sectionMusics,
                sections,
                patterns,
                effectCandidates,
                decorationCandidates,
                null,
                null,
                null);
    }
}
