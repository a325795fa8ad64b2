package com.velnenor.moviecreator.rmm.codec.util;

/**
 * <code>MediaCodecException</code> holds the initialization error of {@link MediaCodec} instance.
 */
public class MediaCodecException extends Exception {
    public MediaCodecException() {
    }

    /**
     * Wraps a runtime error from codec creation, configuration or start as one checked type.
     */
    public MediaCodecException(Throwable e) {
        super(e);
    }
}
