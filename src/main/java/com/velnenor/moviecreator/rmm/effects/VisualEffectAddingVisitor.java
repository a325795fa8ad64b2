package com.velnenor.moviecreator.rmm.effects;

import com.velnenor.moviecreator.rmm.project.BackgroundInterval;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VideoInterval;

/**
 * The interface for adding effects to intervals.
 *
 * @param <T> See subclasses
 */
public interface VisualEffectAddingVisitor<T extends Effect.EffectResolver> {

    /**
     * Adds effects to the specified interval.
     *
     * @param interval The target interval.
     * @param effectId The effect ID.
     * @param nextIndex The next index value.
     * @return The created effects.
     */
    Effect<T> addEffectTo(VideoInterval interval, int effectId, int nextIndex);

    /**
     * Adds effects to the specified interval.
     *
     * @param interval The target interval.
     * @param effectId The effect ID.
     * @param nextIndex The next index.
     * @return The created effects.
     */
    Effect<T> addEffectTo(PhotoInterval interval, int effectId, int nextIndex);

    /**
     * Adds effects to the specified interval.
     *
     * @param interval The target interval.
     * @param effectId The effect ID.
     * @param nextIndex The next index.
     * @return The created effects.
     */
    Effect<T> addEffectTo(TextInterval interval, int effectId, int nextIndex);

    /**
     * Adds effects to the specified interval.
     *
     * @param interval The target interval.
     * @param effectId The effect ID.
     * @param nextIndex The next index.
     * @return The created effects.
     */
    Effect<T> addEffectTo(BackgroundInterval interval, int effectId, int nextIndex);
}
