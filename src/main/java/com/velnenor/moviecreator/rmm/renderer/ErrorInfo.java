package com.velnenor.moviecreator.rmm.renderer;

/** An interface contains error info. */
public interface ErrorInfo {

    /**
     * Zero means success; every error code below is negative.
     */
    int NO_ERROR = 0;
    /**
     * Error code for file not found.
     */
    int FILE_NOT_FOUND = -1;
    /**
     * Error code for MediaCodec exception.
     */
    int MEDIA_CODEC_EXCEPTION = -2;
    /**
     * Error code for unknown error.
     */
    int UNKNOWN_ERROR = -3;
    /**
     * Error for device need to update.
     */
    int NEED_TO_UPDATE = -4;
}
