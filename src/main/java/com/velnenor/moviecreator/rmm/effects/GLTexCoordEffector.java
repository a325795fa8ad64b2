package com.velnenor.moviecreator.rmm.effects;

/**
 * Provides texture coordinates.
 *
 *
 */
public interface GLTexCoordEffector {

    /**
     * Get the texture coordinates.
     * @return The texture coordinates.
     */
    float[] getTexCoord();

}
