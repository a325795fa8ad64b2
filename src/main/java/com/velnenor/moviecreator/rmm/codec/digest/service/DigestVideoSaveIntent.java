package com.velnenor.moviecreator.rmm.codec.digest.service;

/**
 * Class which stores intent for digest video save.
 */

public class DigestVideoSaveIntent {
    /** Intent action for standard digest video save. */
    public static final String ACTION_START_SAVE = "action_start_save";

    /** Intent action to cancel digest video save. */
    public static final String ACTION_CANCEL_SAVE = "cancel_save";

    /** Extra name which holds project id. */
    public static final String EXTRA_NAME_PROJECT_ID = "project_id";

    /** Extra name which holds output file path. */
    public static final String EXTRA_NAME_OUTPUT_PATH = "output_path";

    /** Extra name for video long side size. */
    public static final String EXTRA_NAME_VIDEO_LONG_SIDE_SIZE = "video_long_side_size";

    /** Extra name for video short side size. */
    public static final String EXTRA_NAME_VIDEO_SHORT_SIDE_SIZE = "video_short_side_size";

    /** Extra name for video fps. */
    public static final String EXTRA_NAME_VIDEO_FPS = "video_fps";

    /** Extra name for video bit rate. */
    public static final String EXTRA_NAME_VIDEO_BIT_RATE = "video_bit_rate";

    /** Extra name which tells whether the video is saved for share. */
    public static final String EXTRA_NAME_FOR_SHARE = "for_share";
}
