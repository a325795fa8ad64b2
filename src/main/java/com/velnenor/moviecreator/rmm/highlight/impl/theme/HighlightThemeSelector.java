/*
 * Builds highlight themes from stored templates, either every theme of a cluster or one theme by
 * name, and chooses among built themes by how many photos and videos are picked, by slot counts or
 * at random. It also reports how long a video a theme needs. Across all stored themes this comes
 * through ThemeDbAccessor and is cached in a static field once a non-negative value is found. For
 * one template it comes from building the template's patterns and measuring the longest combined
 * content slot.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.ThemeDbAccessor;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.ThemeTemplate;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.ThemeTemplateGenerator;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * HighlightThemeSelector
 */
public class HighlightThemeSelector {

    /**
     * HighlightThemeSelector -> ThemeBuilder :
     * DBからすべてのテーマ情報を取得後,それをHighlightThemeとして生成.
     * 生成したHighlightThemeを返す.
     * @param context  Context
     * @param clusterName ThemeCluster's name
     * @return Theme
     */
    public static IHighlightTheme[] createCandidates(Context context,
            HighlightThemeSelector.Flavor clusterName) {
        // The Flavor constant's name is the cluster key; one theme is built per template in
        // template order, and a null template list gives an empty array.
        List<IHighlightTheme> themes = new ArrayList<>();
        List<ThemeTemplate> templates = ThemeTemplateGenerator
                .generateThemeTemplatesByClusterName(context, clusterName.name());
        if (templates != null) {
            for (ThemeTemplate tpl : templates) {
                IHighlightTheme theme = ThemeBuilder.build(tpl);
                themes.add(theme);
            }
            return themes.toArray(new IHighlightTheme[themes.size()]);
        } else {
            return new IHighlightTheme[]{};
        }
    }

    /**
     * HighlightThemeSelector -> ThemeBuilder :
     * DBから指定されたthemeNameのテーマ情報を取得後,それをHighlightThemeとして生成.
     * 生成したHighlightThemeを返す.
     * ※createCandidates() メソッドではclusterを指定してテーマ群を取得するが、
     * ※createTheme() メソッドではテーマ名を指定して特定のテーマを取得する.
     * @param context
     * @param themeName
     * @param title タイトルテキスト
     * @param decorationType デコレーションの種類を変えるための情報
     * @return Theme
     */
    public static IHighlightTheme createTheme(Context context, String themeName, String title,
            DecorationType decorationType) {
        // Null when no template exists for themeName; unlike createCandidates, the title and
        // decoration type are passed on to the builder.
        IHighlightTheme theme = null;
        ThemeTemplate template =
                ThemeTemplateGenerator.generateThemeTemplatesByThemeName(context, themeName);
        if (template != null) {
            theme = ThemeBuilder.build(template, title, decorationType);
        }
        return theme;
    }

    /**
     * A theme fits when its priority-zero slot count is at most the number of picked photos plus
     * videos; returns null, not an empty array, when none fits.
     */
    static IHighlightTheme[] selectHighlightThemes(Set<PickedPhoto> photos,
            Set<PickedVideo> videos, IHighlightTheme[] themes) {
        List<IHighlightTheme> selectedThemes = new ArrayList<>();
        int mediaCount = photos.size() + videos.size();
        for (IHighlightTheme theme : themes) {
            if (theme.contentMinSlotSize() <= mediaCount) {
                selectedThemes.add(theme);
            }
        }
        if (selectedThemes.isEmpty()) {
            return null;
        }
        return selectedThemes.toArray(new IHighlightTheme[selectedThemes.size()]);
    }

    /**
     * themes must be non-empty because themes[0] is read first; the strict comparison keeps the
     * earliest theme on ties.
     */
    public static IHighlightTheme selectMinSlotHighlightTheme(IHighlightTheme[] themes) {
        IHighlightTheme minTheme = themes[0];
        for (IHighlightTheme theme : themes) {
            int currentContentSlotSize = theme.contentMinSlotSize();
            if (minTheme.contentMinSlotSize() > currentContentSlotSize) {
                minTheme = theme;
            }
        }
        return minTheme;
    }

    /**
     * Of the themes whose slots the photos and videos can fill, the one with the most slots; null
     * when none fits. On ties the earliest theme is kept.
     */
    public static IHighlightTheme selectMaxSlotHighlightTheme(Set<PickedPhoto> photos,
            Set<PickedVideo> videos, IHighlightTheme[] themes) {
        // Fit is judged by the priority-zero slot count, but the winner is chosen by
        // contentMaxSlotSize, the full slot count.
        IHighlightTheme[] fitting = selectHighlightThemes(photos, videos, themes);
        if (fitting == null) {
            return null;
        }
        IHighlightTheme maxTheme = fitting[0];
        for (IHighlightTheme theme : fitting) {
            if (maxTheme.contentMaxSlotSize() < theme.contentMaxSlotSize()) {
                maxTheme = theme;
            }
        }
        return maxTheme;
    }

    /**
     * Returns null for an empty array, and otherwise a uniformly random element using a fresh
     * Random on each call.
     */
    public static IHighlightTheme selectRandomHighlightTheme(IHighlightTheme[] themes) {
        List<IHighlightTheme> candidates = new ArrayList<>();
        Collections.addAll(candidates, themes);
        if (candidates.isEmpty()) {
            return null;
        } else {
            return candidates.get(new Random().nextInt(candidates.size()));
        }
    }

    /**
     * -1 means not yet computed; any non-negative value is reused by every later call.
     */
    private static int sRequiredVideoDuration = -1;

    /**
     * get required video duration in theme
     * すべてのテーマを生成しなくても必要動画の長さが取得できるように
     * @param context Context
     * @return required Video Duration in all theme
     */
    public static int getRequiredVideoDurationInAllTheme(Context context) {
        // If the database lists no theme names, the value stays -1, that -1 is returned, and the
        // lookup runs again on the next call.
        if (sRequiredVideoDuration < 0) {
            List<String> themeNames = ThemeDbAccessor.getThemeNameList(context);
            for (String name : themeNames) {
                // Keeps the largest required duration over all themes, starting from -1.
                sRequiredVideoDuration = Math
                        .max(sRequiredVideoDuration, ThemeDbAccessor
                                .getRequiredVideoDurationByThemeName(context, name));
            }
        }
        return sRequiredVideoDuration;
    }

    /**
     * get required video duration in theme
     * テーマの長さを決めるようのメソッド
     * @param themeTemplate ThemeTemplate
     * @return  required Video Duration
     */
    public static int getRequiredVideoDurationByThemeTemplate(ThemeTemplate themeTemplate) {
        // Builds the template's patterns with the effect and decoration that ThemeBuilder resolves
        // from its candidates, then takes the longest combined content-slot duration; a null
        // template gives 0.
        if (themeTemplate != null) {
            EffectBundleStrategySelector.EffectStrategy effectStrategy =
                    ThemeBuilder.getThemeEffect(themeTemplate.effectCandidates);
            DecorationTextThemeSelector.DecorationTextTheme decorationType =
                    ThemeBuilder.getTextTheme(themeTemplate.decorationCandidates);
            List<HighlightThemePattern> themePatterns = ThemeBuilder.buildThemePatterns(
                                                                                    themeTemplate,
                                                                                    effectStrategy,
                                                                                    decorationType);
            return getLongestDurationMs(themePatterns);
        } else {
            return 0;
        }
    }

    /**
     * Largest longestSlotDurationMs over all patterns; 0 for an empty list.
     */
    private static int getLongestDurationMs(List<HighlightThemePattern> themePatterns) {
        int longest = 0;
        for (HighlightThemePattern pattern : themePatterns) {
            if (longest < pattern.longestSlotDurationMs()) {
                longest = pattern.longestSlotDurationMs();
            }
        }
        return longest;
    }

    /**
     * Constant names are used as cluster names when createCandidates loads templates.
     */
    public enum Flavor {
        YEARLY,
        MONTHLY,
        WEEKLY,
        RANDOM,
        EVENT,
        FB_EVENT
    }
}
