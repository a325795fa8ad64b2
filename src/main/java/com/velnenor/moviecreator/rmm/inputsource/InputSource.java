package com.velnenor.moviecreator.rmm.inputsource;

/**
 * Represents a source of input data which has a duration.
 */
public abstract class InputSource {

    /**
     * Gets the duration.
     *
     * @return the duration in microseconds.
     */
    public abstract long getDurationUs();

}
