package com.velnenor.moviecreator.rmm.highlight.impl.theme;

import com.velnenor.moviecreator.rmm.highlight.BgmSlot;
import com.velnenor.moviecreator.rmm.highlight.ContentSlot;
import com.velnenor.moviecreator.rmm.highlight.EffectGenerator;
import com.velnenor.moviecreator.rmm.highlight.TextRendererInfoGenerator;
import com.velnenor.moviecreator.rmm.highlight.TextSlot;
import com.velnenor.moviecreator.rmm.recipe.ContentSlotTemplate;
import com.velnenor.moviecreator.rmm.recipe.EffectInfo;
import com.velnenor.moviecreator.rmm.recipe.RecipeMusicProperty;
import com.velnenor.moviecreator.rmm.recipe.SlotInfo;
import com.velnenor.moviecreator.rmm.recipe.TextSlotTemplate;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextType;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto edit theme generator using template.
 */
class ThemeGenerator {

    private SlotInfo mSlotInfo;
    private RecipeMusicProperty mRecipeMusicProperty;

    public ThemeGenerator(SlotInfo slotInfo, RecipeMusicProperty recipeMusicProperty) {
        mSlotInfo = slotInfo;
        mRecipeMusicProperty = recipeMusicProperty;
    }

    /**
     * Generates contentsSlots.
     *
     * @param durationSlots : durations of each contentSlot
     * @return Generated contentSlots, or null when mSlotInfo or durationSlots is null.
     * @exception NullPointerException when RecipeMusicProperty is null.
     */
    List<ContentSlot> contentSlots(int[] durationSlots) {
        List<ContentSlot> list = null;

        if (mSlotInfo != null && durationSlots != null) {
            list = new ArrayList<>();

            /**
             * Generate common effects
             */
            EffectBundleStrategySelector.EffectStrategy effect = EffectBundleStrategySelector
                    .selectFromTheme(mSlotInfo.getCommonEffect());

            List<ContentSlotTemplate> slotInfos = mSlotInfo.getContentSlots();

            // durationSlots needs at least as many entries as the template has content slots; a
            // shorter array throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < slotInfos.size(); i++) {
                ArrayList<EffectGenerator> effectList = new ArrayList<>();
                // Every slot gets the common tone effect over its whole duration. Vignetting is
                // added only when the selected strategy defines one.
                effectList.add(new EffectGenerator(0, durationSlots[i], effect.toneEffect));
                if (effect.vignettingEffect != null) {
                    effectList.add(new EffectGenerator(0, durationSlots[i], effect.vignettingEffect));
                }

                list.add(new ContentSlot(durationSlots[i], effectList));
            }

            /**
             * Generate special effects
             */
            for (int i = 0; i < slotInfos.size(); i++) {
                List<EffectInfo> effectInfos = slotInfos.get(i).getEffectInfos();

                if (effectInfos != null) {
                    for (EffectInfo effectInfo : effectInfos) {
                        list.get(i).effectList
                                .add(new EffectGenerator(effectInfo.getBegin(), effectInfo.getDuration(),
                                        effectInfo.getType().equals("FADE_IN") ?
                                                EffectGenerator.STRATEGY_FADE_IN : EffectGenerator.STRATEGY_FADE_OUT));
                    }
                }
            }

            /**
             * Generate last fadeout
             */
            int fadeOutLength = mRecipeMusicProperty.fadeoutLength;
            // An empty durationSlots gives index -1 and throws. If fadeoutLength is longer than
            // the last slot, start becomes negative.
            int lastIndex = durationSlots.length - 1;

            int start = durationSlots[lastIndex] - fadeOutLength;
            list.get(lastIndex).effectList
                    .add(new EffectGenerator(start, fadeOutLength, EffectGenerator.STRATEGY_FADE_OUT));
        }
        return list;
    }

    /**
     * Generates textSlots using templates and recipe informations.
     *
     * @param decoration {@link DecorationType}
     * @param title      {@link TextType} of the title, e.g. {@link TextType#HAPPY_TITLE}.
     * @param subTitle   {@link TextType} of the sub title.
     * @param credit     {@link TextType} of the credit.
     * @param totalDurationMs : total length of video to render
     * @return Generated textSlots, or null when mSlotInfo or RecipeMusicProperty is null.
     */
    List<TextSlot> templateTexts(DecorationType decoration, TextType title, TextType subTitle, TextType credit,
            int totalDurationMs) {
        List<TextSlot> list = null;
        if (mSlotInfo != null && mRecipeMusicProperty != null) {
            list = new ArrayList<>();

            // One beat in milliseconds, rounded down, e.g. 120 bpm gives 500 ms. This method does
            // not check bpm, so 0 throws ArithmeticException here.
            int one_beat = 60 * 1000 / mRecipeMusicProperty.bpm;

            List<TextSlotTemplate> textInfos = mSlotInfo.getTextSlots();

            for (TextSlotTemplate info : textInfos) {
                ArrayList<EffectGenerator> effectList = new ArrayList<>();
                int duration = info.getTextDuration() * one_beat;
                // Template start times are 1-based beats: beat 1 maps to 0 ms, and beat 3 at 120
                // bpm maps to 1000 ms.
                int startTime = (info.getTextStartTime() - 1) * one_beat;

                // A text at 0 is lengthened to cover the beforeSyncPeriod lead-in. Later texts are
                // shifted by it instead, matching the lead-in that generateDurationSlots adds to
                // the first content slot.
                if (startTime == 0) {
                    duration += mRecipeMusicProperty.beforeSyncPeriod;
                } else {
                    startTime += mRecipeMusicProperty.beforeSyncPeriod;
                }


                effectList.add(new EffectGenerator(0, duration,
                        EffectGenerator.STRATEGY_SIMPLE));
                // getEffectInfos() is iterated without a null check here, unlike the content slot
                // templates. Effect begins use the same 1-based beat conversion as start times.
                for (EffectInfo effectInfo : info.getEffectInfos()) {
                    int effectBegin = (effectInfo.getBegin() - 1) * one_beat;
                    if (effectBegin != 0) {
                        effectBegin += mRecipeMusicProperty.beforeSyncPeriod;
                    }
                    int effectDuration = effectInfo.getDuration() * one_beat;

                    effectList.add(new EffectGenerator(effectBegin, effectDuration,
                            effectInfo.getType().equals("FADE_IN") ?
                                    EffectGenerator.STRATEGY_FADE_IN : EffectGenerator.STRATEGY_FADE_OUT));
                }

                TextType textSlotType = title;
                DecorationType decorationType = decoration;
                // Templates whose type contains "SUBTITLE" get the subTitle type and no
                // decoration. All others get the title type and the given decoration.
                if (info.getTextType().contains("SUBTITLE")) {
                    textSlotType = subTitle;
                    decorationType = DecorationType.NONE;
                }
                TextSlot textSlot = new TextSlot(startTime, duration,
                        new TextRendererInfoGenerator(decorationType, textSlotType), effectList);

                list.add(textSlot);
            }


            /* The process of creditSlot generating */
            int creditStart = mRecipeMusicProperty.creditShowStart;
            // The credit runs from creditShowStart to the end of the video. For example, 30000
            // total and 27000 start give 3000 ms, fading in over the first beat and out over the
            // last. If the total is not past creditShowStart, the duration is zero or negative.
            int creditDuration = totalDurationMs - creditStart;
            ArrayList<EffectGenerator> effectList = new ArrayList<>();
            effectList.add(new EffectGenerator(0, creditDuration,
                    EffectGenerator.STRATEGY_SIMPLE));
            effectList.add(new EffectGenerator(0, one_beat,
                    EffectGenerator.STRATEGY_FADE_IN));
            effectList.add(new EffectGenerator(creditDuration - one_beat, one_beat,
                    EffectGenerator.STRATEGY_FADE_OUT));

            TextSlot textSlot = new TextSlot(creditStart, creditDuration,
                    new TextRendererInfoGenerator(DecorationType.NONE, credit), effectList);
            list.add(textSlot);
        }
        return list;
    }

    /**
     * Generates bgmSlots using recipe informations.
     *
     * @param totalDurationMs : total length of video to render
     * @return Generated bgmSlots, or null when RecipeMusicProperty or beatSlots is null.
     */
    List<BgmSlot> templateBgms(int totalDurationMs, int[] beatSlots) {
        List<BgmSlot> list = null;
        // beatSlots is only checked for null. The single music slot spans the whole video,
        // starting at the recipe's startPosition.
        if (mRecipeMusicProperty != null && beatSlots != null) {
            list = new ArrayList<>();

            BgmSlot bgmSlot = new BgmSlot(0, totalDurationMs,
                    mRecipeMusicProperty.startPosition, mRecipeMusicProperty.url);
            list.add(bgmSlot);
        }
        return list;
    }

    /**
     * Returns null when mSlotInfo is null; otherwise holds one beat count per content slot
     * template, in template order.
     */
    int[] generateBeatSet() {
        int[] beatSet = null;
        if (mSlotInfo != null) {
            List<ContentSlotTemplate> slotInfos = mSlotInfo.getContentSlots();
            int slotNum = slotInfos.size();
            beatSet = new int[slotNum];
            for (int i = 0; i < slotNum; i++) {
                beatSet[i] = slotInfos.get(i).getBeatSet();
            }
        }
        return beatSet;
    }


    int[] generateDurationSlots(int[] themeBeatSet) {

        if (themeBeatSet == null) {
            throw new NullPointerException("beatSlots is null");
        }

        if (mRecipeMusicProperty == null) {
            throw new NullPointerException("RecipeMusicProperties is null");
        }

        if (mRecipeMusicProperty.bpm <= 0) {
            throw new IllegalArgumentException("'bpm <= 0' is not allowed.");
        }

        int[] durationSlots = generateDurationSlotsFromBeatSlots(mRecipeMusicProperty.bpm,
                themeBeatSet);
        // The lead-in goes on the first slot and extraTime on the last. With beats {4,4} at 120
        // bpm, a 300 lead-in and 1000 extra give {2300, 3000}. An empty beat set throws
        // ArrayIndexOutOfBoundsException here.
        durationSlots[0] += mRecipeMusicProperty.beforeSyncPeriod;
        durationSlots[durationSlots.length - 1] += mRecipeMusicProperty.extraTime;
        return durationSlots;
    }

    /**
     * Converts the amount of beats of each slot into slot durations.
     *
     * @param bpm   The bpm value (beats per a minute).
     * @param beatSlots Array of values that signify the amount of beats each slot
     *              should contain.
     *
     * @return Array containing the same amount of slots but their values describe the
     *         durations of the slots in milliseconds.
     *
     * @throws IllegalArgumentException <code>bpm</code> parameter is not positive
     *                                  or some of the <code>beatSlots</code>
     *                                  are not positive.
     * @throws NullPointerException <code>beatSlots</code> is <code>null</code>.
     */
    private int[] generateDurationSlotsFromBeatSlots(int bpm, int[] beatSlots) {

        if (beatSlots == null) {
            throw new NullPointerException("beatSlots is null");
        }

        if (bpm <= 0) {
            throw new IllegalArgumentException("'bpm <= 0' is not allowed.");
        }

        int[] durationSlots = new int[beatSlots.length];
        // Rounded down per beat. At 70 bpm one beat is 857 ms, so each beat is up to 1 ms shorter
        // than the true tempo.
        int one_beat = 60 * 1000 / bpm;
        int totalBeats = 0;
        int totalBeatsBefore;

        for (int i = 0; i < beatSlots.length; i++) {
            if (beatSlots[i] <= 0) {
                throw new IllegalArgumentException("'beat <= 0' is not allowed.");
            }
            totalBeatsBefore = totalBeats;
            totalBeats += beatSlots[i];
            // Equals one_beat * beatSlots[i]. For example, 4 beats at 120 bpm give 2000 ms.
            durationSlots[i] = one_beat * totalBeats - one_beat * totalBeatsBefore;
        }
        return durationSlots;
    }
}
