/*
 * Builds a theme from one effect name and one decoration type given at construction, not from the
 * candidate lists. Both overrides ignore their list argument and search enum values instead.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme;

import com.velnenor.moviecreator.rmm.renderer.DecorationType;

import java.util.List;

/**
 * A ThemeBuilder that uses a given effect name and decoration type.
 */
class CustomThemeBuilder extends ThemeBuilder {

    private final String mEffectName;
    private final DecorationType mDecorationType;

    CustomThemeBuilder(String effectName, DecorationType decorationType) {
        mEffectName = effectName;
        mDecorationType = decorationType;
    }

    @Override
    protected DecorationTextThemeSelector.DecorationTextTheme getTextTheme(List<String> decorationCandidates) {
        for (DecorationTextThemeSelector.DecorationTextTheme theme
                : DecorationTextThemeSelector.DecorationTextTheme.values()) {
            // Returns the first text theme, in declaration order, whose decoration equals the
            // stored type.
            if (theme.decoration == mDecorationType) {
                return theme;
            }
        }
        // Reached when no text theme carries the stored decoration type.
        return DecorationTextThemeSelector.DecorationTextTheme.DT_01;
    }

    @Override
    protected EffectBundleStrategySelector.EffectStrategy getThemeEffect(List<String> effectCandidates) {
        // Each strategy's tone effect builds a bundle, and its visual effect name is compared to
        // the stored name with equals. The match is case-sensitive, and the first matching
        // strategy wins.
        for (EffectBundleStrategySelector.EffectStrategy effect
                : EffectBundleStrategySelector.EffectStrategy.values()) {
            //Dummy source
            if (effect.toneEffect.createEffectBundle(null).getVisualEffectName().equals(mEffectName)) {
                return effect;
            }
        }
        return EffectBundleStrategySelector.EffectStrategy.SIMPLE; //Fallback in case the effect is not found
    }
}
