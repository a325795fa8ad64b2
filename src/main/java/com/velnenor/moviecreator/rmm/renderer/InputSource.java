package com.velnenor.moviecreator.rmm.renderer;

/**
 * Base class of input sources.
 */
abstract class InputSource {

    /**
     * @return the duration in microseconds.
     */
    public abstract long getDuration();
}
