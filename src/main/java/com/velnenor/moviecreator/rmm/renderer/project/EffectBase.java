package com.velnenor.moviecreator.rmm.renderer.project;

/**
 * Base interface for effects that report their type.
 * @param <E> type of effect.
 */
public interface EffectBase<E> {
    /**
     * Returns the type of effect.
     *
     * @return the type of effect.
     */
    E getEffectType();
}
