/*
 * Assembles a HighlightThemeImpl from a ThemeTemplate. An effect strategy and a decoration text
 * theme are chosen, either from the template's candidate lists or from an explicit effect name and
 * DecorationType. Each template pattern is then turned into a HighlightThemePattern that shares
 * those choices. The theme name comes from the template, and patterns whose build returns null are
 * dropped.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme;

import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.Pattern;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.ThemeTemplate;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds themes.
 */
class ThemeBuilder {

    private static HighlightThemeImpl build(final ThemeTemplate template,
                                    final EffectBundleStrategySelector.EffectStrategy effect,
                                    final DecorationTextThemeSelector.DecorationTextTheme text) {
        final List<HighlightThemePattern> patterns = buildThemePatterns(template, effect, text);
        return new HighlightThemeImpl(template.themeName, patterns);
    }

    public static HighlightThemeImpl build(final ThemeTemplate template,
                                    final String effect,
                                    final DecorationType text) {

        // The effect is resolved by name and the text theme directly from the DecorationType, so
        // the template's candidate lists are not read.
        return build(template, getThemeEffect(effect), DecorationTextThemeSelector.getTextTheme(text));
    }

    public static HighlightThemeImpl build(final ThemeTemplate template) {
        // Both choices are delegated to the selectors over the template's own candidate name
        // lists.
        return build(template, getThemeEffect(template.effectCandidates), getTextTheme(template.decorationCandidates));
    }

    static List<HighlightThemePattern> buildThemePatterns(final ThemeTemplate template,
                                                          final EffectBundleStrategySelector.EffectStrategy effect,
                                                          final DecorationTextThemeSelector.DecorationTextTheme text) {
        List<HighlightThemePattern> highlightThemePatterns = new ArrayList<>();
        // Output order follows template.patterns. Every pattern receives the same sections,
        // section music, music info, effect and the text theme's decoration, title, subtitle and
        // credit.
        for (Pattern pattern : template.patterns) {
            final HighlightThemePattern e = HighlightThemePattern.build(pattern,
                    template.sections,
                    template.sectionMusic,
                    template.musicInfo,
                    effect,
                    text.decoration,
                    text.title,
                    text.subTitle,
                    text.credit);
            if (e != null) {
                highlightThemePatterns.add(e);
            }
        }
        return highlightThemePatterns;
    }

    static DecorationTextThemeSelector.DecorationTextTheme getTextTheme(final List<String> selections) {
        return DecorationTextThemeSelector.selectFrom(selections);
    }

    static EffectBundleStrategySelector.EffectStrategy getThemeEffect(final List<String> selections) {
        return EffectBundleStrategySelector.selectFrom(selections);
    }

    /**
     * Builds each strategy's tone effect with a null argument and reads its effect name. The first
     * match in enum order wins, and a null or unknown name falls back to SIMPLE.
     */
    private static EffectBundleStrategySelector.EffectStrategy getThemeEffect(final String effectName) {
        for (EffectBundleStrategySelector.EffectStrategy value : EffectBundleStrategySelector.EffectStrategy.values()) {
            final String effectName2 = new ResolvableVisualEffectBundle(value.toneEffect.createEffectBundle(null)).getEffectName();
            if (effectName2.equals(effectName)) {
                return value;
            }
        }
        return EffectBundleStrategySelector.EffectStrategy.SIMPLE;
    }

}
