package com.velnenor.moviecreator.rmm.codec.digest.service;

/**
 * Error codes.
 */

public interface DigestVideoSaveErrorCode {
    /** Error code : Success. */
    int SAVE_SUCCESS = 0;

    /** Error code : Canceled by user. */
    int SAVE_CANCELED_BY_USER = 1;

    /** Error code : Canceled by interrupt. */
    int SAVE_CANCELED_BY_INTERRUPT = 2;

    /** Error code : Device memory is full. */
    int SAVE_MEMORY_FULL = 3;

    /** Error code : No media file. */
    int SAVE_FILE_NOT_FOUND = 4;

    /** Error code : MediaCodec configure error. */
    int MEDIA_CODEC_CONFIGURE_EXCEPTION = 5;
}
