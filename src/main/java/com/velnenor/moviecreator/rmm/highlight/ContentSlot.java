package com.velnenor.moviecreator.rmm.highlight;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Slot for content. Contains timestamp and list of visual effects.
 */
public class ContentSlot {
    private final int mStartTimeMs;
    private final int mDurationMs;
    private final List<EffectGenerator> mEffectList;
    /** The same list as mEffectList, writable, for adding effects to a slot once it is built. */
    public final List<EffectGenerator> effectList;
    /**
     * This priority is used when constructing the timeline of the movie, a slot with higher
     * priority will always be inserted before the slots with lower priority.
     */
    private final int mPriority;

    /**
     * Ken Burns effects are dropped. Each remaining effect is wrapped in a generator whose
     * strategy ignores the requested name and always returns that interval's own bundle.
     */
    public static ContentSlot fromInterval(final VisualIntervalBase interval) {
        final List<EffectGenerator> effects = new ArrayList<>();
        for (final Effect effect : interval.effects()) {
            // Assumes every effectType is a ResolvableVisualEffectBundle; any other type throws
            // ClassCastException.
            if (!((ResolvableVisualEffectBundle) effect.effectType).isKenBurnsEffect()) {
                effects.add(new EffectGenerator(effect.startTimeMs,
                        effect.durationMs,
                        ((ResolvableVisualEffectBundle) effect.effectType).getExtra(),
                        new EffectGenerator.EffectBundleStrategy() {
                    @Override
                    public VisualEffectBundle createEffectBundle(String name) {
                        return (VisualEffectBundle) effect.effectType;
                    }
                }));
            }
        }
        // Slots built from an interval always get priority 0.
        return new ContentSlot(interval.getStartTimeMs(),
                interval.getDurationMs(),
                effects,
                0);
    }

    public ContentSlot(int startTimeMs, int durationMs, List<EffectGenerator> effectList,
            int priority) {
        mStartTimeMs = startTimeMs;
        mDurationMs = durationMs;
        // The list is stored without copying. effects() returns a read-only view, but changes made
        // through the caller's reference still show in it.
        mEffectList = effectList;
        this.effectList = effectList;
        mPriority = priority;
    }

    /**
     * A slot of priority 0 that starts at 0 ms.
     */
    public ContentSlot(int durationMs, List<EffectGenerator> effectList) {
        this(durationMs, effectList, 0);
    }

    /**
     * A slot that starts at 0 ms.
     */
    public ContentSlot(int durationMs, List<EffectGenerator> effectList, int priority) {
        this(0, durationMs, effectList, priority);
    }

    public int startTimeMs() {
        return mStartTimeMs;
    }

    public int durationMs() {
        return mDurationMs;
    }

    public List<EffectGenerator> effects() {
        return Collections.unmodifiableList(mEffectList);
    }

    public int priority() {
        return mPriority;
    }
}
