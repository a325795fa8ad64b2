/*
 * Pairs each visual style with a tone bundle and an optional vignette bundle, and picks a style by
 * exact name, at random from a name list, or from a theme name. The enum builds every bundle once,
 * when the enum is first loaded, and each style hands out those same instances through strategy
 * wrappers that ignore their content argument. selectFromTheme draws HAPPY, EXTREAM and
 * CELEBRATION from two-entry candidate arrays and maps COMEDY and SCIFI to one fixed style.
 * getVignetteStrength answers from theme names alone, without touching the enum.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.highlight.EffectGenerator;

import java.util.List;
import java.util.Random;

/**
 * EffectBundleStrategySelector
 */
public class EffectBundleStrategySelector {

    /**
     * Vignette strengths passed to createVignettingEffect for the matching style;
     * getVignetteStrength returns COMEDY and BLEACH through these constants, and its 0.4 and 0.5
     * cases as literals of the same value.
     */
    private static final float HAPPY_VIGNETTE_STRENGTH = 0.4f;
    private static final float COMEDY_VIGNETTE_STRENGTH = 0.8f;
    private static final float CELEBRATION_VIGNETTE_STRENGTH = 0.4f;
    private static final float SCI_FI_VIGNETTE_STRENGTH = 0.5f;
    private static final float COTTON_VIGNETTE_STRENGTH = 0.4f;
    private static final float BLEACH_VIGNETTE_STRENGTH = 0.2f;
    private static final float LATTE_VIGNETTE_STRENGTH = 0.4f;
    private static final float NOIR_VIGNETTE_STRENGTH = 0.5f;
    private static final float STREET_VIGNETTE_STRENGTH = 0.4f;
    private static final float DREAMY_VIGNETTE_STRENGTH = 0.1f;
    private static final float BLUISH_VIGNETTE_STRENGTH = 0.3f;

    /**
     * EffectStrategy
     * トーン(ToneEffect)とビネットエフェクトの組み合わせでEffectスタイルの種類を設定
     */
    public enum EffectStrategy {
        /**
         * Constant arguments are evaluated when the enum class initializes, so each Factory call
         * runs once and its bundle is shared by every later use of the style.
         */
        HAPPY(VisualEffectBundle.Factory.createHappyEffect(),
                VisualEffectBundle.Factory.createVignettingEffect(HAPPY_VIGNETTE_STRENGTH)),
        /**
         * A null vignette argument leaves vignettingEffect null, so HighlightThemePattern adds
         * only the tone effect for this style; SIMPLE is built the same way.
         */
        EXTREAM(VisualEffectBundle.Factory.createExtreamEffect(), null),
        COMEDY(VisualEffectBundle.Factory.createComedyEffect(),
                VisualEffectBundle.Factory.createVignettingEffect(COMEDY_VIGNETTE_STRENGTH)),
        CELEBRATION(VisualEffectBundle.Factory.createCelebrationEffect(),
                VisualEffectBundle.Factory.createVignettingEffect(CELEBRATION_VIGNETTE_STRENGTH)),
        SCIFI(VisualEffectBundle.Factory.createSciFiEffect(),
                VisualEffectBundle.Factory.createVignettingEffect(SCI_FI_VIGNETTE_STRENGTH)),
        SIMPLE(VisualEffectBundle.Factory.createSimpleEffect(), null),
        COTTON(VisualEffectBundle.Factory.createCottonEffect(),
                VisualEffectBundle.Factory.createVignettingEffect(COTTON_VIGNETTE_STRENGTH)),
        BLEACH(VisualEffectBundle.Factory.createBleachEffect(),
                VisualEffectBundle.Factory.createVignettingEffect(BLEACH_VIGNETTE_STRENGTH)),
        LATTE(VisualEffectBundle.Factory.createLatteEffect(),
                VisualEffectBundle.Factory.createVignettingEffect(LATTE_VIGNETTE_STRENGTH)),
        NOIR(VisualEffectBundle.Factory.createNoirEffect(),
                VisualEffectBundle.Factory.createVignettingEffect(NOIR_VIGNETTE_STRENGTH)),
        STREET(VisualEffectBundle.Factory.createStreetEffect(),
                VisualEffectBundle.Factory.createVignettingEffect(STREET_VIGNETTE_STRENGTH)),
        DREAMY(VisualEffectBundle.Factory.createDreamyEffect(),
                VisualEffectBundle.Factory.createVignettingEffect(DREAMY_VIGNETTE_STRENGTH)),
        BLUISH(VisualEffectBundle.Factory.createBluishEffect(),
                VisualEffectBundle.Factory.createVignettingEffect(BLUISH_VIGNETTE_STRENGTH));

        /**
         * Public and non-final; the constructor always sets toneEffect, while vignettingEffect
         * stays null unless a vignette bundle was given.
         */
        public EffectGenerator.EffectBundleStrategy toneEffect = null;
        public EffectGenerator.EffectBundleStrategy vignettingEffect = null;

        /**
         * constructor
         * @param tone tone effect
         * @param vignetting vignetting effect
         */
        EffectStrategy(VisualEffectBundle tone, VisualEffectBundle vignetting) {
            // The wrapper ignores content and returns the captured bundle, so every slot using
            // this style gets the very same VisualEffectBundle object.
            toneEffect = new EffectGenerator.EffectBundleStrategy() {
                @Override
                public VisualEffectBundle createEffectBundle(String content) {
                    return tone;
                }
            };

            if (vignetting != null) {
                vignettingEffect = new EffectGenerator.EffectBundleStrategy() {
                    @Override
                    public VisualEffectBundle createEffectBundle(String content) {
                        return vignetting;
                    }
                };
            }
        }
    }

    // テーマごとのエフェクトスタイル候補
    static final EffectStrategy[] sHappyCandidates = new EffectStrategy[] {
            EffectStrategy.HAPPY, EffectStrategy.COTTON };
    static final EffectStrategy[] sExtreamCandidates = new EffectStrategy[] {
            EffectStrategy.EXTREAM, EffectStrategy.STREET };
    static final EffectStrategy[] sCelebrationCandidates = new EffectStrategy[] {
            EffectStrategy.CELEBRATION, EffectStrategy.BLEACH };

    /**
     * effect's style of the theme
     * @param name
     * @return EffectStyle
     */
    public static EffectStrategy selectFor(String name) {
        // Enum.valueOf matches the exact, case-sensitive constant name: an unknown name throws
        // IllegalArgumentException and null throws NullPointerException.
        return EffectStrategy.valueOf(name);
    }

    /**
     * random select effect's style
     * @param candidateNames
     * @return EffectStyle
     */
    public static EffectStrategy selectFrom(List<String> candidateNames) {
        // Picks a uniformly random index with a fresh Random; an empty list makes nextInt(0) throw
        // IllegalArgumentException, and the chosen name must match a constant exactly or valueOf
        // throws.
        return EffectStrategy.valueOf(candidateNames.get(new Random()
                .nextInt(candidateNames.size())));
    }

    /**
     * select an effect's style in ThemeType
     * @param type
     * @return EffectStrategy
     */
    public static EffectStrategy selectFromTheme(String type) {
        // Comparison is exact and case-sensitive, a null type throws NullPointerException, and
        // only these five theme names are accepted.
        if (type.equals("HAPPY")) {
            // HAPPY yields HAPPY or COTTON, EXTREAM yields EXTREAM or STREET, and CELEBRATION
            // yields CELEBRATION or BLEACH, each with equal chance on every call.
            return selectFrom(sHappyCandidates);
        } else if (type.equals("EXTREAM")) {
            return selectFrom(sExtreamCandidates);
        } else if (type.equals("CELEBRATION")) {
            return selectFrom(sCelebrationCandidates);
        } else if (type.equals("COMEDY")) {
            return selectFor("COMEDY");
        } else if (type.equals("SCIFI")) {
            return selectFor("SCIFI");
        } else {
            throw new IllegalArgumentException("This is unknown HighlightTheme: " + type);
        }
    }

    /**
     * get vignette strength
     * @param themeType
     * @return vignette strength
     */
    public static float getVignetteStrength(String themeType) {
        // Starts at 0.0f, which is returned for any name not listed below; for example "NOIR" and
        // "SCI_FI" both reach the 0.5f branch, while "EXTREAM" gets 0.0f.
        float strength = 0.0f;
        if (themeType.equals("HAPPY") ||
                themeType.equals("CELEBRATION") ||
                themeType.equals("COTTON") ||
                themeType.equals("LATTE") ||
                themeType.equals("STREET")) {
            strength = 0.4f;
        } else if (themeType.equals("COMEDY")) {
            strength = COMEDY_VIGNETTE_STRENGTH;
        } else if (themeType.equals("BLEACH")) {
            strength = BLEACH_VIGNETTE_STRENGTH;
        } else if (themeType.equals("SCIFI") || themeType.equals("SCI_FI") ||
                themeType.equals("NOIR")) {
            strength = 0.5f;
        }

        return strength;
    }

    /**
     * selectFrom (HighlightThemeEffectStyle)
     * @param effects
     * @return EffectStyle
     */
    private static EffectStrategy selectFrom(EffectStrategy[] effects) {
        // effects must be non-empty, since nextInt(0) throws; a new Random is created on each
        // call.
        return effects[new Random().nextInt(effects.length)];
    }

}
