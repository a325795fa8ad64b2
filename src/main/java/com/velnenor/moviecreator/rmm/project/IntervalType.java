package com.velnenor.moviecreator.rmm.project;

/**
 * Identifiers of the interval types.
 */
public class IntervalType {

    /**
     * Photo interval type.
     */
    public static final int PHOTO = 0;

    /**
     * Video interval type.
     */
    public static final int VIDEO = 1;

    /**
     * Background interval type.
     */
    public static final int BACKGROUND = 2;

    /**
     * Text interval type.
     */
    public static final int TEXT = 3;

    /**
     * Extension interval type.
     */
    public static final int EXTENSION = 4;

    /**
     * Number of interval types.
     */
    static final int NUMBER_OF_TYPES = 5;

}
