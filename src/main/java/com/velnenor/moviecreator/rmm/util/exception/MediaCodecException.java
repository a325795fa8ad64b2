/*
 * Checked exception that can carry an underlying cause.
 */
package com.velnenor.moviecreator.rmm.util.exception;

public class MediaCodecException extends Exception {

    public MediaCodecException() {
    }

    /**
     * Message becomes the cause's toString, or null without a cause.
     */
    public MediaCodecException(Throwable throwable) {
        super(throwable);
    }

}
