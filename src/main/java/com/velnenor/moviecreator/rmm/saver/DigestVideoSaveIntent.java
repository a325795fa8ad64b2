package com.velnenor.moviecreator.rmm.saver;

/**
 * Action names and extra keys shared by callers and DigestVideoSaveService. For missing extras the
 * service uses project id -1, 1920 x 1080, 30 fps, 18000000 bit rate and for_share false.
 */
class DigestVideoSaveIntent {

    // Intent actions used in callers.
    /**
    * Intent action name to start saving / sharing process.
    * Intent with this action start video saving / sharing process.
    */
    static final String ACTION_START_SAVE = "action_start_save";

    /**
    * Intent action name to cancel ongoing saving / sharing process.
    * Intent with this action will cancel video saving / sharing process.
    */
    static final String ACTION_CANCEL_SAVE = "cancel_save";

    /**
    * Intent extra key of a target project id to save/share.
    * The video with this id is saved/shared.
    */
    static final String EXTRA_NAME_PROJECT_ID = "project_id";

    /**
    * Intent extra key of option whether target file is intended to be shared or not.
    */
    static final String EXTRA_NAME_FOR_SHARE = "for_share";

    /**
    * Intent extra key of complete file path to save video.
    */
    static final String EXTRA_NAME_OUTPUT_PATH = "output_path";

    /**
    * Intent extra key of long side video size.
    */
    static final String EXTRA_NAME_VIDEO_LONG_SIDE_SIZE = "video_long_side_size";

    /**
    * Intent extra key of short side video size.
    */
    static final String EXTRA_NAME_VIDEO_SHORT_SIDE_SIZE = "video_short_side_size";

    /**
    * Intent extra key of number of video FPS.
    */
    static final String EXTRA_NAME_VIDEO_FPS = "video_fps";

    /**
    * Intent extra key of bit rate for video encoding.
    */
    static final String EXTRA_NAME_VIDEO_BIT_RATE = "video_bit_rate";
}
