package com.velnenor.moviecreator.rmm.facebook.model.entity;

/**
 * Entity for Video Transfer data
 */

public class TransferEntity {
    /**
     * These are long, so values past Integer.MAX_VALUE fit.
     */
    public long start_offset;
    public long end_offset;
}
