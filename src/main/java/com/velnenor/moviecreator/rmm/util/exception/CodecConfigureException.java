package com.velnenor.moviecreator.rmm.util.exception;

/**
 * An exception that may be thrown when {@code MediaCodec#configure()} is called, but failed.
 *
 */
@SuppressWarnings("serial")
public class CodecConfigureException extends Exception {

    /**
     * Creates instance.
     */
    public CodecConfigureException () {
        // The default message refers to the IllegalStateException thrown by MediaCodec.configure.
        this("MediaCodec.configure IllegalStateExcepton.");
    }

    /**
     * Creates instance with exception message.
     *
     * @param message The exception message
     */
    public CodecConfigureException(String message) {
        super(message);
    }

}
