package com.velnenor.moviecreator.rmm.saver;

/**
* Error code definition for a digest video saver.
*
*/
public interface DigestVideoSaveErrorCode {
    //< Exported successfully.
    int SAVE_SUCCESS = 0;

    //< Save process is canceled by user when on-going.
    int SAVE_CANCELED_BY_USER = 1;

    //< Save process is canceled by some interrupt when on-going.
    int SAVE_CANCELED_BY_INTERRUPT = 2;

    //< Save process is failed due to memory full
    int SAVE_MEMORY_FULL = 3;

    //< File not found.
    int SAVE_FILE_NOT_FOUND = 4;

    //< Failed to configure media codec during saving.
    int MEDIA_CODEC_CONFIGURE_EXCEPTION = 5;

    //< Saver is busy.
    int SAVE_FILE_SYSTEM_BUSY = 6;
}
