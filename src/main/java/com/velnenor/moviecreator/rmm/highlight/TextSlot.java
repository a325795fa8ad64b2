/*
 * Describes a text item's place on the timeline: its start, its duration, a generator for its
 * renderer info and generators for its effects. fromInterval rebuilds a slot from an existing
 * TextInterval, copying each effect's timing and extra into an EffectGenerator.
 */
package com.velnenor.moviecreator.rmm.highlight;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.TextInterval;

import java.util.ArrayList;
import java.util.List;

public class TextSlot {
    public final int startTimeMs;
    public final int durationMs;
    public final TextRendererInfoGenerator rendererInfoGenerator;
    public final List<EffectGenerator> effectList;

    /**
     * Takes the decoration type and text type from the interval's own render info.
     */
    public static TextSlot fromInterval(final TextInterval interval) {
        return fromInterval(interval, new TextRendererInfoGenerator(
                interval.getTextRenderInfo().getDecorationType(),
                interval.getTextRenderInfo().getTextType()));
    }

    public static TextSlot fromInterval(final TextInterval interval, TextRendererInfoGenerator generator) {
        List<EffectGenerator> generatorList = new ArrayList<>();
        // Each effect's effectType must be both a ResolvableVisualEffectBundle and a
        // VisualEffectBundle, or one of the casts throws ClassCastException.
        for (final Effect effect : interval.effects()) {
            EffectGenerator effectGenerator = new EffectGenerator(
                    effect.startTimeMs,
                    effect.durationMs,
                    ((ResolvableVisualEffectBundle)effect.effectType).getExtra(),
                    new EffectGenerator.EffectBundleStrategy() {
                        // Ignores the extra passed in and returns the interval's original bundle
                        // object, so every regenerated effect shares that same instance.
                        @Override
                        public VisualEffectBundle createEffectBundle(String extra) {
                            return (VisualEffectBundle)effect.effectType;
                        }
                    });
            generatorList.add(effectGenerator);
        }
        return new TextSlot(interval.getStartTimeMs(), interval.getDurationMs(),
                generator, generatorList);
    }

    public TextSlot(
            int startTimeMs, int durationMs,
            TextRendererInfoGenerator rendererInfoGenerator,
            List<EffectGenerator> effectList) {
        this.startTimeMs = startTimeMs;
        this.durationMs = durationMs;
        this.rendererInfoGenerator = rendererInfoGenerator;
        // The list is stored as passed, not copied, so later changes made by the caller show
        // through in this slot.
        this.effectList = effectList;
    }
}
