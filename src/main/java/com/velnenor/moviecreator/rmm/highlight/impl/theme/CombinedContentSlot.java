package com.velnenor.moviecreator.rmm.highlight.impl.theme;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.highlight.ContentSlot;
import com.velnenor.moviecreator.rmm.highlight.EffectGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom ContentSlot used for combining two ContentSlots.
 */
public class CombinedContentSlot extends ContentSlot {

    private ContentSlot mFirst;
    private ContentSlot mSecond;

    /**
     * Constructor
     * @param first The ContentSlot to set as the first one.
     * @param second The ContentSlot to set as the second one.
     */
    public CombinedContentSlot(ContentSlot first, ContentSlot second) {
        // start time of the combined one must be equal to the first one.
        // end time of the combined one must be equal to the second one.
        super(first.startTimeMs(), first.durationMs() + second.durationMs(), null, 0);

        mFirst = first;
        mSecond = second;
    }

    @Override
    public List<EffectGenerator> effects() {
        List<EffectGenerator> effects = new ArrayList<>();
        for (EffectGenerator eg : mFirst.effects()) {
            VisualEffectBundle veb = eg.getEffectBundleStrategy()
                    .createEffectBundle(eg.getExtra());

            // ratio is this effect's share of the first slot. For example, a 500 ms effect in a
            // 2000 ms slot gives 0.25, so with a 1000 ms second slot a cinema fade spans (2000 +
            // 1000) * 0.25 = 750 ms.
            float ratio = (float) eg.getDurationMs() / (float) mFirst.durationMs();

            int start = eg.getStartTimeMs();
            // By default the effect keeps its start and is stretched by the second slot's length,
            // so it also covers the appended part.
            int duration = eg.getDurationMs() + mSecond.durationMs();
            if (veb.isCinemaFadeOutEffect()) {
                duration = (int) ((mFirst.durationMs() + mSecond.durationMs()) * ratio);
                // Fade-outs are anchored to the combined end. In the example above it starts at
                // 3000 - 750 = 2250.
                start = mFirst.durationMs() + mSecond.durationMs() - duration;
            } else if (veb.isCinemaFadeInEffect()) {
                duration = (int) ((mFirst.durationMs() + mSecond.durationMs()) * ratio);
            } else if (veb.isNormalFadeOutEffect()) {
                // Normal fades keep their original length and are only moved.
                duration = eg.getDurationMs();
                start = mFirst.durationMs() + mSecond.durationMs() - duration;
            } else if (veb.isNormalFadeInEffect()) {
                duration = eg.getDurationMs();
            }

            EffectGenerator newEffect = new EffectGenerator(start, duration, eg.getExtra(),
                    eg.getEffectBundleStrategy());

            effects.add(newEffect);
        }

        return effects;
    }
}
