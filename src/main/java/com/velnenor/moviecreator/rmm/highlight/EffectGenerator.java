package com.velnenor.moviecreator.rmm.highlight;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.ResolvableVisualEffectBundle;

/**
 * Effect generator class.
 */
public class EffectGenerator {

    /**
     * Fade In Effect Strategy.
     */
    public static final EffectBundleStrategy STRATEGY_FADE_IN = new EffectBundleStrategy() {
        @Override
        public VisualEffectBundle createEffectBundle(String name) {
            // The name argument is ignored by this strategy, as it is by fade out, simple and
            // blur.
            return VisualEffectBundle.Factory.createFadeInEffect();
        }
    };

    /**
     * Fade Out Effect Strategy.
     */
    public static final EffectBundleStrategy STRATEGY_FADE_OUT = new EffectBundleStrategy() {
        @Override
        public VisualEffectBundle createEffectBundle(String name) {
            return VisualEffectBundle.Factory.createFadeOutEffect();
        }
    };

    /**
     * Simple Effect Strategy.
     */
    public static final EffectBundleStrategy STRATEGY_SIMPLE = new EffectBundleStrategy() {
        @Override
        public VisualEffectBundle createEffectBundle(String name) {
            return VisualEffectBundle.Factory.createSimpleEffect();
        }
    };

    /**
     * Cinematic Fade Effect Strategy.
     */
    public static final EffectBundleStrategy STRATEGY_CINEMATIC_FADE = new EffectBundleStrategy() {
        @Override
        public VisualEffectBundle createEffectBundle(String name) {
            // The only strategy shown that uses its argument: the generator's extra string is
            // passed on as the name for the effect.
            return VisualEffectBundle.Factory.createFromName("CINEMATIC_FADE", name);
        }
    };

    /**
     * Blur Effect Strategy.
     */
    public static final EffectBundleStrategy STRATEGY_BLUR = new EffectBundleStrategy() {
        @Override
        public VisualEffectBundle createEffectBundle(String name) {
            return VisualEffectBundle.Factory.createBlurEffect();
        }
    };

    // Effect start offset time
    private final int mStartTimeMs;

    // Effect duration
    private final int mDurationMs;

    // Optional extra info
    private final String mExtra;

    // Strategy of creating visual effect bundle.
    private final EffectBundleStrategy mEffectBundleStrategy;

    /**
     * Times are in milliseconds and are stored unchecked. extra only matters to strategies that
     * read it, such as STRATEGY_CINEMATIC_FADE. Otherwise it may be anything.
     */
    public EffectGenerator(int startTimeMs, int durationMs, String extra,
            EffectBundleStrategy strategy) {
        mStartTimeMs = startTimeMs;
        mDurationMs = durationMs;
        mExtra = extra;
        mEffectBundleStrategy = strategy;
    }

    /**
     * An effect with no extra info.
     */
    public EffectGenerator(int startTimeMs, int durationMs, EffectBundleStrategy strategy) {
        this(startTimeMs, durationMs, null, strategy);
    }

    /**
     * The strategy is called on every generate(), so each Effect gets a bundle made by its own
     * strategy call, built from the same extra.
     */
    public Effect<ResolvableVisualEffectBundle> generate() {
        return new Effect<ResolvableVisualEffectBundle>(mStartTimeMs, mDurationMs,
                new ResolvableVisualEffectBundle(
                        mEffectBundleStrategy.createEffectBundle(mExtra)));
    }

    /**
     * @return Get effect start time.
     */
    public int getStartTimeMs() {
        return mStartTimeMs;
    }

    /**
     * @return Get effect duration.
     */
    public int getDurationMs() {
        return mDurationMs;
    }

    /**
     * @return Get the optional extra info.
     */
    public String getExtra() {
        return mExtra;
    }

    /**
     * @return Get strategy of creating visual effect bundle.
     */
    public EffectBundleStrategy getEffectBundleStrategy() {
        // Returns the shared strategy instance, not a copy. The STRATEGY_ constants hold no state
        // of their own.
        return mEffectBundleStrategy;
    }

    /**
     * Interface of creating visual effect bundle.
     */
    public interface EffectBundleStrategy {

        /**
         * Create the effect bundle.
         * @param extra Optional extra
         * @return Visual effect bundle created
         */
        VisualEffectBundle createEffectBundle(String extra);
    }
}
