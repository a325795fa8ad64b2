package com.velnenor.moviecreator.rmm.project;

/**
 * This class checks whether the visual effect is applicable for the interval/event or not.
 *
 */
public class VisualEffectApplicableChecker {

    /**
     * Valid interval types are 0 to 4. Type 3 rejects tone and vignette effects, and Ken Burns
     * effects are allowed only on type 0.
     */
    public static boolean check(int intervalType, ResolvableVisualEffectBundle effect)
            throws IllegalArgumentException
    {
        // For example, -1 or 5 throws instead of returning false.
        if (intervalType < 0 || 5 <= intervalType) {
            throw new IllegalArgumentException("Must input one of type in IntervalType class");
        }

        if (effect.isToneEffect() && intervalType == 3) {
            return false;
        }

        if (effect.isVignetteEffect() && intervalType == 3) {
            return false;
        }

        if (effect.isKenBurnsEffect() && intervalType != 0) {
            return false;
        }

        // Fade effects are allowed on every interval type.
        if (!effect.isNormalFadeInEffect()) {
            effect.isNormalFadeOutEffect();
        }

        if (!effect.isCinemaFadeInEffect()) {
            effect.isCinemaFadeOutEffect();
        }

        return true;
    }
}
