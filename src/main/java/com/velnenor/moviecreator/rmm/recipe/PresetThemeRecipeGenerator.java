package com.velnenor.moviecreator.rmm.recipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Generator class of the recipes of the preset themes.
 */
public class PresetThemeRecipeGenerator {
    /**
     * {@link PresetSlotInfo#HAPPY} data list.
     */
    private static final int[] HAPPY_THEME_BEAT_SET = {
            4, 4, 4, 4, 8, 4, 8, 4, 4, 4, 4, 8, 8
    };
    /**
     * {@link PresetSlotInfo#EXTREAM} data list.
     */
    private static final int[] EXTREAM_THEME_BEAT_SET = {
            4, 2, 2, 4,
            2, 2, 4, 4,
            4, 2, 2, 4,
            4, 2, 2, 4,
            4, 2, 2, 4,
            4, 10
    };

    /**
     * {@link PresetSlotInfo#COMEDY} data list.
     */
    private static final int[] COMEDY_THEME_BEAT_SET = {
            2, 4, 2, 4, 4, 2, 2, 4,
            4, 4, 4, 4, 4, 4, 4
    };

    /**
     * {@link PresetSlotInfo#CELEBRATION} data list.
     */
    private static final int[] CELEBRATION_THEME_BEAT_SET = {
            2, 3, 2, 2, 2, 2, 2, 2, 2, 2, 3, 4, 4, 4
    };

    /**
     * {@link PresetSlotInfo#SCIFI} data list.
     */
    private static final int[] SCI_FI_THEME_BEAT_SET = {
            2, 2, 2, 2,
            4, 4, 4, 4,
            2, 2, 2, 2,
            4, 4, 2, 2,
            4, 4,
    };

    /**
     * {@link PresetSlotInfo#HAPPY} data list.
     */
    private static final List<String> CLUSTER_CANDIDATES_HAPPY = Arrays.asList(
            "YEARLY", "MONTHLY", "WEEKLY", "RANDOM", "EVENT");
    /**
     * {@link PresetSlotInfo#EXTREAM} data list.
     */
    private static final List<String> CLUSTER_CANDIDATES_EXTREAM = Arrays.asList(
            "WEEKLY", "RANDOM", "EVENT");
    /**
     * {@link PresetSlotInfo#COMEDY} data list.
     */
    private static final List<String> CLUSTER_CANDIDATES_COMEDY = Arrays.asList(
            "YEARLY", "MONTHLY" , "WEEKLY", "RANDOM", "EVENT");
    /**
     * {@link PresetSlotInfo#CELEBRATION} data list.
     */
    private static final List<String> CLUSTER_CANDIDATES_CELEBRATION = Arrays.asList(
            "YEARLY", "MONTHLY", "WEEKLY", "RANDOM", "EVENT");
    /**
     * {@link PresetSlotInfo#SCIFI} data list.
     */
    private static final List<String> CLUSTER_CANDIDATES_SCIFI = Arrays.asList(
            "WEEKLY", "RANDOM", "EVENT");
    /**
     * Text slot types, added title first and subtitle second.
     */
    private static String TEXT_TYPE_TITLE = "TITLE";
    private static String TEXT_TYPE_SUBTITLE = "SUBTITLE";
    /**
     * Effect type given to the fade-out on every preset text slot.
     */
    private static String EFFECT_TYPE_FADE_OUT = "FADE_OUT";

    /**
     * It generates the recipe associated recipeName.
     * @param recipeName the theme name.
     * @return the associated recipe.
     */
    public static Recipe generatePresetRecipe(String recipeName) {
        // generate id
        String id = "HappyRecipe";
        // generate slotInfo
        PresetThemeRecipeGenerator.PresetSlotInfo preSlotInfo = PresetThemeRecipeGenerator
                .PresetSlotInfo.HAPPY;
        // generate RecipeMusicProperty
        PresetThemeRecipeGenerator.PresetRecipeMusicProperty preMusicProperty =
                PresetThemeRecipeGenerator
                        .PresetRecipeMusicProperty.HAPPY;
        // Matching is case-sensitive. Any name not matched below, including "HAPPY", keeps the
        // HAPPY defaults; a null name throws NullPointerException.
        if (recipeName.equals("EXTREAM")) {
            id = "ExtreamRecipe";
            preSlotInfo = PresetThemeRecipeGenerator.PresetSlotInfo.EXTREAM;
            preMusicProperty = PresetThemeRecipeGenerator
                    .PresetRecipeMusicProperty.EXTREAM;
        } else if (recipeName.equals("COMEDY")) {
            id = "ComedyRecipe";
            preSlotInfo = PresetThemeRecipeGenerator.PresetSlotInfo.COMEDY;
            preMusicProperty = PresetThemeRecipeGenerator.PresetRecipeMusicProperty.COMEDY;
        } else if (recipeName.equals("CELEBRATION")) {
            id = "Celebration";
            preSlotInfo = PresetThemeRecipeGenerator.PresetSlotInfo.CELEBRATION;
            preMusicProperty = PresetThemeRecipeGenerator
                    .PresetRecipeMusicProperty.CELEBRATION;
        } else if (recipeName.equals("SCIFI")) {
            id = "SciFiRecipe";
            preSlotInfo = PresetThemeRecipeGenerator.PresetSlotInfo.SCIFI;
            preMusicProperty = PresetThemeRecipeGenerator.PresetRecipeMusicProperty.SCIFI;
        }

        // Slot and music data come from enum constants of the same name, so both always describe
        // the same theme.
        SlotInfo slotInfo = PresetThemeRecipeGenerator.generateSlotInfo(preSlotInfo);
        RecipeMusicProperty musicProperty = PresetThemeRecipeGenerator
                .generateRecipeMusicProperty(preMusicProperty);
        return new Recipe(id, slotInfo, musicProperty);
    }

    /**
     * It generates the slot information of {@link com.velnenor.moviecreator.rmm.recipe.Recipe}.
     * @param preInfo the preset data of slot
     * @return the generated slot information.
     */
    public static SlotInfo generateSlotInfo(
            com.velnenor.moviecreator.rmm.recipe.
                    PresetThemeRecipeGenerator.PresetSlotInfo preInfo) {
        List<ContentSlotTemplate> presetSlotInfos = new ArrayList<ContentSlotTemplate>();
        List<TextSlotTemplate> presetTextInfos = new ArrayList<TextSlotTemplate>();
        // One content slot per beat set entry, in the same order; HAPPY's 13 entries give 13 slots
        // whose values sum to 68, EXTREAM's 22 entries sum to 74.
        for (int i = 0; i < preInfo.beatSet.length; i++) {
            // The second argument is null for every preset slot.
            ContentSlotTemplate slotInfo = new ContentSlotTemplate(preInfo.beatSet[i], null);
            presetSlotInfos.add(slotInfo);
        }

        // Every preset recipe gets exactly two text slots, title then subtitle, built from the
        // same timing.
        presetTextInfos.add(generateTextInfo(preInfo, TEXT_TYPE_TITLE));
        presetTextInfos.add(generateTextInfo(preInfo, TEXT_TYPE_SUBTITLE));
        // The slot info is named after the enum constant, e.g. "HAPPY", and receives the enum's
        // own candidate list, the same instance on every call.
        return new SlotInfo(
                preInfo.name(), presetSlotInfos, presetTextInfos, preInfo.clusterCandidates);
    }

    private static TextSlotTemplate generateTextInfo(
            com.velnenor.moviecreator.rmm.recipe.
                    PresetThemeRecipeGenerator.PresetSlotInfo preInfo, String textType) {
        List<EffectInfo> effectInfos = new ArrayList<EffectInfo>();
        // The fade-out starts at textFadeOutBegin and lasts 1; presets set it equal to
        // textDuration, e.g. 4 and 4 for HAPPY, 2 and 2 for COMEDY.
        EffectInfo fadeOut = new EffectInfo(
                EFFECT_TYPE_FADE_OUT, preInfo.textFadeOutBegin, 1);
        effectInfos.add(fadeOut);

        // The third argument is fixed at 1 for all preset text slots.
        return new TextSlotTemplate(textType, preInfo.textDuration, 1, effectInfos);
    }

    /**
     * It generates the music properties of {@link com.velnenor.moviecreator.rmm.recipe.Recipe}.
     * @param preMusicProperty the preset data of properties.
     * @return the generated music property.
     */
    public static RecipeMusicProperty generateRecipeMusicProperty(
            PresetThemeRecipeGenerator.PresetRecipeMusicProperty preMusicProperty) {
        // Arguments are passed by position, so this order must match the RecipeMusicProperty
        // constructor.
        return new RecipeMusicProperty(
                preMusicProperty.bpm, preMusicProperty.startPosition,
                preMusicProperty.beforeSyncPeriod, preMusicProperty.url,
                preMusicProperty.creditShowStart, preMusicProperty.creditText,
                preMusicProperty.extraTime, preMusicProperty.fadeoutLength);
    }

    /**
     * Music properties of the preset themes.
     */
    public static enum PresetRecipeMusicProperty {
        /**
         * {@link PresetThemeRecipeGenerator.PresetSlotInfo#HAPPY} data. It is a pre-installed
         * theme.
         */
        HAPPY(
                123, 0, 910,
                "file:///android_asset/4_Arata.mp3", 32125, "", 48, 2000),
        /**
         * {@link PresetThemeRecipeGenerator.PresetSlotInfo#EXTREAM} data. It is a pre-installed
         * theme.
         */
        EXTREAM(
                130, 0, 893,
                "file:///android_asset/3_Vent.mp3", 33659, "", 615, 2000),
        /**
         * {@link PresetThemeRecipeGenerator.PresetSlotInfo#COMEDY} data. It is a pre-installed
         * theme.
         */
        COMEDY(
                90, 0, 910,
                "file:///android_asset/2_Dadgad.mp3", 34901, "", 1333, 2000),
        /**
         * {@link PresetThemeRecipeGenerator.PresetSlotInfo#CELEBRATION} data. It is a pre-installed
         * theme.
         */
        CELEBRATION(
                67, 0, 856,
                "file:///android_asset/1_LifePause.mp3", 33093, "", 2000, 2000),
        /**
         * {@link PresetThemeRecipeGenerator.PresetSlotInfo#SCIFI} data. It is a pre-installed
         * theme.
         */
        SCIFI(
                97, 0, 862,
                "file:///android_asset/5_Gale.mp3", 31787, "", 763, 2000);

        /**
         * Constructor order is bpm, startPosition, beforeSyncPeriod, url, creditShowStart,
         * creditText, extraTime, fadeoutLength; for HAPPY that is 123, 0, 910, an asset file,
         * 32125, empty text, 48, 2000.
         */
        final int bpm;
        final int startPosition;
        final int beforeSyncPeriod;
        final String url;
        final int creditShowStart;
        final String creditText;
        final int extraTime;
        final int fadeoutLength;

        PresetRecipeMusicProperty(
                int bpm, int startPosition, int beforeSyncPeriod,
                String url, int creditShowStart, String creditText,
                int extraTime, int fadeoutLength) {
            this.bpm = bpm;
            this.startPosition = startPosition;
            this.beforeSyncPeriod = beforeSyncPeriod;
            this.url = url;
            this.creditShowStart = creditShowStart;
            this.creditText = creditText;
            this.extraTime = extraTime;
            this.fadeoutLength = fadeoutLength;
        }
    }

    /**
     * The storage of recipe data.
     */
    public static enum PresetSlotInfo {
        /**
         * The storage of {@link PresetRecipeMusicProperty#HAPPY} recipe data.
         */
        HAPPY(HAPPY_THEME_BEAT_SET, CLUSTER_CANDIDATES_HAPPY, 4, 4),
        /**
         * The storage of {@link PresetRecipeMusicProperty#EXTREAM} recipe data.
         */
        EXTREAM(EXTREAM_THEME_BEAT_SET, CLUSTER_CANDIDATES_EXTREAM, 4, 4),
        /**
         * The storage of {@link PresetRecipeMusicProperty#COMEDY} recipe data.
         */
        COMEDY(COMEDY_THEME_BEAT_SET, CLUSTER_CANDIDATES_COMEDY, 2, 2),
        /**
         * The storage of {@link PresetRecipeMusicProperty#CELEBRATION} recipe data.
         */
        CELEBRATION(CELEBRATION_THEME_BEAT_SET, CLUSTER_CANDIDATES_CELEBRATION, 2, 2),
        /**
         * The storage of {@link PresetRecipeMusicProperty#SCIFI} recipe data.
         */
        SCIFI(SCI_FI_THEME_BEAT_SET, CLUSTER_CANDIDATES_SCIFI, 2, 2);

        /**
         * The beat array is shared, not copied, so changing an element alters every recipe
         * generated afterwards.
         */
        final int[] beatSet;
        final List<String> clusterCandidates;
        /**
         * Equal to textFadeOutBegin in every preset: 4 for HAPPY and EXTREAM, 2 for the others.
         */
        final int textDuration;
        final int textFadeOutBegin;

        PresetSlotInfo(
                int[] beatSet, List<String> clusterCandidates,
                int textDuration, int textFadeOutBegin) {
            this.beatSet = beatSet;
            // The candidate list is copied into an ArrayList, so the enum does not hold the
            // fixed-size Arrays.asList view.
            this.clusterCandidates = new ArrayList<String>(clusterCandidates);
            this.textDuration = textDuration;
            this.textFadeOutBegin = textFadeOutBegin;
        }
    }
}
