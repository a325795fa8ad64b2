/*
 * Turns one template Pattern into timed BGM, content (video/image) and text slots, and answers
 * questions about them. build selects the sections named in the pattern's scenario, converts beat
 * counts to milliseconds with the music's BPM, lays BGM and content slots out back to back, and
 * adds a credit text slot at the end of the total BGM time. The three lists are frozen at
 * construction, and slot counts, the longest combined duration and the title type are read from
 * them. combineContentSlot works on a copy, merging a nonzero-priority slot with the priority-zero
 * slot right after it until the list is short enough.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme;

import com.velnenor.moviecreator.rmm.highlight.BgmSlot;
import com.velnenor.moviecreator.rmm.highlight.ContentSlot;
import com.velnenor.moviecreator.rmm.highlight.EffectGenerator;
import com.velnenor.moviecreator.rmm.highlight.TextRendererInfoGenerator;
import com.velnenor.moviecreator.rmm.highlight.TextSlot;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.ContentSlotTemplate;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.EffectInfo;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.MusicInfo;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.Pattern;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.Section;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.SectionMusic;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.TextSlotTemplate;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.RandomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * HighlightThemePattern
 * HighlightThemeの表現に必要な情報（BGM,video/image,text）を各Slotとして持つ
 */
class HighlightThemePattern {

    // クレジットテキストの表示時間(2秒)
    private static final int CREDIT_DURATION = 2000;

    /**
     * Unmodifiable views over private copies, so later changes to the lists handed to the
     * constructor do not reach this pattern.
     */
    final List<BgmSlot> mBgmSlot;
    final List<ContentSlot> mContentSlot;
    final List<TextSlot> mTextSlot;

    HighlightThemePattern(List<BgmSlot> bgmSlot, List<ContentSlot> contentSlot,
                          List<TextSlot> textSlot) {
        mBgmSlot = Collections.unmodifiableList(new ArrayList<>(bgmSlot));
        mContentSlot = Collections.unmodifiableList(new ArrayList<>(contentSlot));
        mTextSlot = Collections.unmodifiableList(new ArrayList<>(textSlot));
    }

    /**
     * get content size
     * @return ContentSize
     */
    public int contentMaxSlotSize() {
        // One media item per slot when nothing is combined.
        return mContentSlot.size();
    }

    /**
     * get the number of content slots whose priority is zero
     * @return ContentSize
     */
    public int contentMinSlotSize() {
        // Counts only priority-zero slots; HighlightThemeSelector compares this count with the
        // number of picked photos and videos to decide whether a theme can be used.
        int count = 0;
        for (ContentSlot slot : mContentSlot) {
            if (slot.priority() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Gets the longest duration of the content slots.
     * A slot whose priority is not zero is combined with the following slots up to
     * the next zero-priority slot; a chain without such a slot is not counted.
     *
     * @return the longest combined duration, 0 if there is none
     */
    public int longestSlotDurationMs() {
        // The iterator is shared with calcCombinedSlotDurationMs, so each call consumes one whole
        // chain. Example: priorities [1,0,2,0,1] with durations [500,1000,300,400,600] give chains
        // of 1500 and 700, and the trailing priority-1 slot yields -1, which never beats the
        // starting 0, so the result is 1500.
        int longest = 0;
        for (Iterator<ContentSlot> iterator = mContentSlot.iterator(); iterator.hasNext(); ) {
            int combinedDurationMs = calcCombinedSlotDurationMs(iterator);
            if (combinedDurationMs > longest) {
                longest = combinedDurationMs;
            }
        }
        return longest;
    }

    /**
     * Recursively adds durations until a priority-zero slot ends the chain; running out of slots
     * first yields -1, which the caller treats as no chain. Several nonzero slots in a row, such
     * as priorities [1,2,0], are summed together.
     */
    private int calcCombinedSlotDurationMs(Iterator<ContentSlot> iterator) {
        ContentSlot slot = iterator.next();
        int durationMs = slot.durationMs();
        if (slot.priority() == 0) {
            return durationMs;
        } else if (iterator.hasNext()) {
            int combinedDurationMs = calcCombinedSlotDurationMs(iterator);
            // A -1 from a deeper call is passed up instead of being added, so a chain without a
            // closing priority-zero slot is never partly counted.
            if (combinedDurationMs != -1) {
                return durationMs + combinedDurationMs;
            }
        }
        return -1;
    }

    /**
     * combineContentSlot
     * @param numberOfSlot
     * @return ContentSlot
     */
    protected List<ContentSlot> combineContentSlot(int numberOfSlot) {
        // Works on a LinkedList copy so mContentSlot stays unchanged. Each pass tries priorities
        // from 1 upward and restarts at 1 after every single merge, so lower priorities are merged
        // first; it returns once the size is at most numberOfSlot or no priority has a mergeable
        // pair. If numberOfSlot already covers the size, or every slot has priority 0, the copy is
        // returned as is.
        List<ContentSlot> slot = new LinkedList<>(mContentSlot);
        final int maxPriority = getMaxPriority();
        loop:
        while (true) {
            for (int i = 1; i <= maxPriority; i++) {
                if (numberOfSlot < slot.size()) {
                    if (combine(i, slot)) {
                        continue loop;
                    }
                } else {
                    return slot;
                }
            }
            return slot;
        }
    }

    /**
     * Picks one eligible pair at random and replaces it with a CombinedContentSlot at the first
     * slot's index; returns false when no slot of this priority is followed by a priority-zero
     * slot.
     */
    private boolean combine(int priority, List<ContentSlot> slot) {
        final List<Integer> priorities = getCombinableSlotIndex(priority, slot);
        if (priorities.size() > 0) {
            final int randomNumber = RandomUtil.getRandomInt(priorities.size());
            final int num = priorities.get(randomNumber);
            // The later slot is removed first so that index num still points at the first slot.
            ContentSlot second = slot.remove(num + 1);
            ContentSlot first = slot.remove(num);
            // Overlap between the two slots, which contentSlots creates when it moves a cross-fade
            // slot earlier. Example: the first slot starts at 0 and lasts 1200, the second starts
            // at 1000 and lasts 800, so diff is 200 and the second becomes start 1200, duration
            // 600.
            final int diff = first.startTimeMs() + first.durationMs() - second.startTimeMs();
            if (diff > 0) {
                second = new ContentSlot(second.startTimeMs() + diff, second.durationMs() - diff,
                        second.effects(), second.priority());
            }
            slot.add(num, new CombinedContentSlot(first, second));
            return true;
        }
        return false;
    }

    /**
     * Collects indices of slots with the given priority whose next slot has priority 0; the bounds
     * check keeps the last slot from being compared past the end.
     */
    private List<Integer> getCombinableSlotIndex(int priority, List<ContentSlot> slot) {
        final List<Integer> combinableSlotPriority = new ArrayList<>();
        for (int i = 0; i < slot.size(); i++) {
            if (slot.get(i).priority() == priority
                    && i + 1 < slot.size() && slot.get(i + 1).priority() == 0) {
                combinableSlotPriority.add(i);
                i++;
            }
        }
        return combinableSlotPriority;
    }

    /**
     * Highest priority among the original slots, 0 when all are zero or there are none; it bounds
     * the loop in combineContentSlot.
     */
    private int getMaxPriority() {
        int result = 0;
        for (ContentSlot slot : mContentSlot) {
            if (result < slot.priority()) {
                result = slot.priority();
            }
        }
        return result;
    }

    /**
     * Generates renderer info for each text slot in order and returns the first TITLE type found;
     * DT_01_TITLE is the fallback when no slot has one.
     */
    public TextType getTitleTextType() {
        for (TextSlot slot : mTextSlot) {
            TextType info = slot.rendererInfoGenerator.generate().getTextType();
            if (info.getType() == TextType.Type.TITLE) {
                return info;
            }
        }
        return TextType.DT_01_TITLE;
    }

    /**
     * 各Themeの表現情報を元にBGM,video/image,Text等の各Slot情報をBuild
     * @param pattern ThemeTemplate::ThemePattern
     * @param sections section(bgm)list
     * @param sectionMusics SectionMusicList
     * @param musicInfo MusicInfo
     * @param effectsStyle EffectStyle
     * @param decoration Decoration Type
     * @param decTextType decoration TextType
     * @param subTextType Subtitle TextType
     * @param creditTextType Credit TextType
     * @return HighlightThemePattern
     */
    public static HighlightThemePattern build(Pattern pattern, List<Section> sections,
            List<SectionMusic> sectionMusics, MusicInfo musicInfo,
            EffectBundleStrategySelector.EffectStrategy effectsStyle, DecorationType decoration,
            TextType decTextType, TextType subTextType, TextType creditTextType) {
        // Null when the scenario names no known section. BGM slots are built before text slots
        // because their summed duration places the credit text at the end.
        final List<Section> targetSection = getTargetSections(pattern, sections);

        if (targetSection.size() < 1) {
            return null;
        }

        // Integer milliseconds per beat, e.g. 120 bpm gives 500 and 90 bpm gives 666 after
        // truncation; a bpm of 0 throws ArithmeticException.
        int oneBeat = oneBeatMs(musicInfo);

        List<BgmSlot> bgmSlots = bgmSlots(targetSection, sectionMusics);
        List<ContentSlot> contentSlots =
                contentSlots(targetSection, sectionMusics, effectsStyle, oneBeat);
        // The first SectionMusic's beforeSyncPeriod shifts all text timing, so sectionMusics must
        // not be empty here.
        List<TextSlot> textSlots = textSlots(pattern, oneBeat, sectionMusics.get(0).beforeSyncPeriod,
                                             decoration, decTextType, subTextType, creditTextType,
                                             getDuration(bgmSlots));

        return new HighlightThemePattern(bgmSlots, contentSlots, textSlots);
    }

    private static SectionMusic getTargetSectionMusic(String musicId,
            List<SectionMusic> sectionMusics) {
        // The loop does not stop at a match, so the last SectionMusic with this musicId wins; null
        // when none matches.
        SectionMusic target = null;
        for (SectionMusic sectionMusic : sectionMusics) {
            if (sectionMusic.musicId.equals(musicId)) {
                target = sectionMusic;
            }
        }
        return target;
    }

    // Patternのシナリオ順にSectionを抽出
    // @return HighlightThemePattern's sections
    private static List<Section> getTargetSections(Pattern pattern, List<Section> sections) {
        // Follows scenario order, so a repeated id repeats its section and a scenario id with no
        // section is skipped.
        List<Section> targetSection = new ArrayList<>();
        for (String sceneSectionId : pattern.scenario) {
            for (Section section : sections) {
                if (sceneSectionId.equals(section.id)) {
                    targetSection.add(section);
                }
            }
        }
        return targetSection;
    }

    private static int oneBeatMs(MusicInfo musicInfo) {
        return 60 * 1000 / musicInfo.bpm;
    }

    private static List<ContentSlot> contentSlots(List<Section> targetSections,
            List<SectionMusic> sectionMusics, EffectBundleStrategySelector.EffectStrategy effectsStyle,
            int oneBeat) {
        List<ContentSlot> contentSlots = new ArrayList<>();
        int startMs = 0;
        for (Section section : targetSections) {
            List<ContentSlotTemplate> contentSlot = section.contentSlots;
            for (int i = 0; i < contentSlot.size(); i++) {
                int duration = contentSlot.get(i).beatSet * oneBeat;
                ArrayList<EffectGenerator> effects = new ArrayList<>();
                int offset = 0;
                for (final EffectInfo effect : contentSlot.get(i).effectInfos) {
                    // A CROSS_FADE_IN effect makes the slot start earlier and last longer by its
                    // length in beats, so it overlaps the previous slot. Example: oneBeat 500,
                    // beatSet 4, a 1-beat cross fade and startMs 2000 give start 1500, duration
                    // 2500 and offset 500; startMs then moves to 4000, back on the beat grid.
                    if (effect.type.equals(EffectMap.CROSS_FADE_IN.name())) {
                        startMs -= effect.durationMs * oneBeat;
                        duration += effect.durationMs * oneBeat;
                        offset = (int) (effect.durationMs * oneBeat);
                    }
                }
                for (final EffectInfo effect : contentSlot.get(i).effectInfos) {
                    EffectGenerator.EffectBundleStrategy aStrategy =
                            getEffectBundleStrategy(effect.type);
                    if (aStrategy != null) {
                        // Beat positions are scaled by oneBeat and truncated to int; a nonzero
                        // begin is pushed later by the cross-fade offset, while a begin of 0 stays
                        // at the earlier start.
                        int beginMs = (int) (effect.begin * oneBeat);
                        if (beginMs != 0 && offset != 0) {
                            beginMs += offset;
                        }
                        effects.add(new EffectGenerator(beginMs,
                                (int) (effect.durationMs * oneBeat), effect.extra, aStrategy));
                    }
                }
                // Tone and vignette span the whole slot, cross-fade extension included.
                if (effectsStyle.toneEffect != null) {
                    effects.add(new EffectGenerator(0, duration, null, effectsStyle.toneEffect));
                }
                if (effectsStyle.vignettingEffect != null) {
                    effects.add(new EffectGenerator(0, duration, null,
                            effectsStyle.vignettingEffect));
                }

                // The first slot of each section is lengthened by its music's beforeSyncPeriod,
                // while startMs still advances by duration alone; if no SectionMusic matches the
                // section's musicId, this slot is left out but its time is still counted.
                if (i == 0) {
                    SectionMusic sectionMusic = getTargetSectionMusic(section.musicId, sectionMusics);
                    if (sectionMusic != null) {
                        ContentSlot slot =
                                new ContentSlot(startMs, duration + sectionMusic.beforeSyncPeriod,
                                        effects, contentSlot.get(i).priority);
                        contentSlots.add(slot);
                    }
                } else {
                    ContentSlot slot = new ContentSlot(startMs, duration, effects,
                            contentSlot.get(i).priority);
                    contentSlots.add(slot);
                }
                startMs += duration;
            }
        }
        return contentSlots;
    }

    private static List<BgmSlot> bgmSlots(List<Section> targetSections,
            List<SectionMusic> sectionMusics) {
        // Slots are laid end to end in scenario order; a section whose musicId has no SectionMusic
        // adds no slot and no time.
        List<BgmSlot> bgmSlots = new ArrayList<>();
        int startMs = 0;
        for (Section section : targetSections) {
            SectionMusic sectionMusic =
                    getTargetSectionMusic(section.musicId, sectionMusics);
            if (sectionMusic != null) {
                BgmSlot bgmSlot = new BgmSlot(startMs, sectionMusic.durationMs,
                        sectionMusic.startPosition, sectionMusic.url);
                bgmSlots.add(bgmSlot);
                startMs += sectionMusic.durationMs;
            }
        }
        return bgmSlots;
    }

    private static List<TextSlot> textSlots(Pattern pattern, int oneBeat, int prevSyncDurationMs,
            DecorationType decoration, TextType decorationTextType, TextType subTextType,
            TextType creditTextType, int totalDuration) {
        // Text timing is in beats, offset by prevSyncDurationMs: a slot starting at 0 is stretched
        // by it and any later slot is moved by it. Example: oneBeat 500, a start of 8 beats and
        // prevSync 300 give startMs 4300.
        List<TextSlot> textSlots = new ArrayList<>();
        for (final TextSlotTemplate template : pattern.textSlots) {
            int duration = template.durationBeatSet * oneBeat;
            int startMs = template.startTimeBeatSet * oneBeat;
            if (startMs == 0) {
                duration = duration + prevSyncDurationMs;
            } else {
                startMs = startMs + prevSyncDurationMs;
            }
            ArrayList<EffectGenerator> effects = new ArrayList<>();
            effects.add(new EffectGenerator(0, duration, null, EffectGenerator.STRATEGY_SIMPLE));
            for (final EffectInfo effect : template.effectInfos) {
                int beginMs = (int) (effect.begin * oneBeat);
                if (beginMs != 0) {
                    beginMs = beginMs + prevSyncDurationMs;
                }
                int dur = (int) (effect.durationMs * oneBeat);
                EffectGenerator.EffectBundleStrategy aStrategy =
                        getEffectBundleStrategy(effect.type);
                if (aStrategy != null) {
                    effects.add(new EffectGenerator(beginMs, dur, effect.extra, aStrategy));
                }
            }
            DecorationType deco = decoration;
            TextType textType = decorationTextType;
            // A substring match, so any text type containing SUBTITLE uses no decoration and the
            // subtitle TextType.
            if (template.textType.contains("SUBTITLE")) {
                deco = DecorationType.NONE;
                textType = subTextType;
            }
            TextSlot slot = new TextSlot(startMs, duration,
                    new TextRendererInfoGenerator(deco, textType), effects);
            textSlots.add(slot);
        }

        // Credit Text
        ArrayList<EffectGenerator> effects = new ArrayList<>();
        // The credit shows for the last 2000 ms of the total BGM time, fading in over the first
        // beat and out over the last; with oneBeat 500 the fade-out begins 1500 ms into the slot.
        effects.add(new EffectGenerator(0, CREDIT_DURATION, null, EffectGenerator.STRATEGY_SIMPLE));
        effects.add(new EffectGenerator(0, oneBeat, null, EffectGenerator.STRATEGY_FADE_IN));
        effects.add(new EffectGenerator(CREDIT_DURATION - oneBeat, oneBeat, null,
                EffectGenerator.STRATEGY_FADE_OUT));
        TextSlot slot = new TextSlot(totalDuration - CREDIT_DURATION, CREDIT_DURATION,
                new TextRendererInfoGenerator(DecorationType.NONE, creditTextType), effects);
        textSlots.add(slot);
        return textSlots;
    }

    private static int getDuration(List<BgmSlot> bgmSlots) {
        int totalDuration = 0;
        for (BgmSlot slot : bgmSlots) {
            totalDuration += slot.durationMs;
        }
        return totalDuration;
    }

    /**
     * Exact, case-sensitive match on the EffectMap constant name; null for any other name, which
     * callers treat as an effect to skip.
     */
    private static EffectGenerator.EffectBundleStrategy getEffectBundleStrategy(
            String effectName) {
        for (EffectMap effectType : EffectMap.values()) {
            if (effectType.name().equals(effectName)) {
                return effectType.getStrategy();
            }
        }
        return null;
    }

    /**
     * Maps template effect type names to strategies; CROSS_FADE_IN reuses the fade-in strategy,
     * and contentSlots also checks for it by name to shift slot timing.
     */
    private enum EffectMap {

        //CHECKSTYLE:OFF
        FADE_IN(EffectGenerator.STRATEGY_FADE_IN),
        FADE_OUT(EffectGenerator.STRATEGY_FADE_OUT),
        SIMPLE(EffectGenerator.STRATEGY_SIMPLE),
        CINEMATIC_FADE(EffectGenerator.STRATEGY_CINEMATIC_FADE),
        CROSS_FADE_IN(EffectGenerator.STRATEGY_FADE_IN);
        //CHECKSTYLE:ON

        private EffectGenerator.EffectBundleStrategy strategy;

        EffectMap(EffectGenerator.EffectBundleStrategy strategy) {
            this.strategy = strategy;
        }

        public EffectGenerator.EffectBundleStrategy getStrategy() {
            return strategy;
        }
    }

}
