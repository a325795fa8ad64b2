package com.velnenor.moviecreator.rmm;

/**
 * This class contains constants used in whole application.
 */
public class MCConstants {
    /** The constant for ALLOWED_VIDEO_WIDTH */
    public static final int ALLOWED_VIDEO_WIDTH_FOR_LOW_SPEC = 1920;

    /** The constant for ALLOWED_VIDEO_WIDTH for high spec */
    public static final int ALLOWED_VIDEO_WIDTH_FOR_HIGH_SPEC = 2560;

    /** The constant for ALLOWED_VIDEO_HEIGHT */
    public static final int ALLOWED_VIDEO_HEIGHT = 1088;

    /** The constant for media codec library API timeout */
    public static final int MEDIA_CODEC_TIMEOUT = 250000;

    /** The constant for SUPPORTED_VIDEO_SOUND_SAMPLE_RATE */
    public static final int SUPPORTED_VIDEO_SOUND_SAMPLE_RATE = 48000;

    /** The constant for SUPPORTED_VIDEO_SOUND_AUDIO_CHANNELS */
    public static final Integer[] SUPPORTED_VIDEO_SOUND_AUDIO_CHANNELS = {
        1, 2,
    };

    /** The constant for VIDEO_MIME_TYPE */
    public static final String VIDEO_MIME_TYPE = "video/avc";

    /** The constant that specifies the minimum required number of contents */
    public static final int MINIMUM_REQUIRED_CONTENTS_NUMBER = 7;
    /** The limit of contents number that the event that is incomplete based on content events
     * requires */
    public static final int INCOMPLETE_EVENT_REQUIRED_CONTENTS_NUMBER = 5;

    /** The constant for asset file uri header */
    public static final String ASSET_URI_HEAD = "file:///android_asset/";

    /** The constant for frame rate of movie (30p) */
    public static final int VIDEO_FRAME_RATE_30FPS = 30;
    /** The constant for the cropping centering margin ratio */
    public static final float CROPPING_CENTERING_MARGIN_RATIO = 0.5f;
    /** The constant for the portrait cropping top margin ratio */
    public static final float PORTRAIT_CROPPING_TOP_MARGIN_RATIO = 0.3f;
    /** The constant for the portrait cropping top margin ratio for square (1:1) */
    public static final float PORTRAIT_CROPPING_TOP_MARGIN_RATIO_FOR_SQUARE = 0.2f;
    /** The constant for the maximum number of stored contents */
    public static final int MAXIMUM_CONTENTS_NUMBER = 40;
    /** The constant for RMM credit */
    public static final String RMM_CREDIT = "Xperia\u2122 \u00D7 Movie Creator";
    /** Design decoration image default layout rect */
    public static final int DESIGN_DECORATION_FULL_RECT_LONG_SIZE = 1920;
    /** Design decoration image layout rect for ultra wide format */
    public static final int DESIGN_DECORATION_FULL_RECT_LONG_SIZE_ULTRAWIDE = 2520;
    /**
     * The layout size of rendered image to fill video resolution.<br>
     * Must be same as DESIGN_DECORATION_FULL_RECT_LONG_SIZE. <br>
     * It's assumed long edge of image is same as long edge of video. <br>
     */
    public static final int DESIGN_DECORATION_FULL_RECT_RIGHT = DESIGN_DECORATION_FULL_RECT_LONG_SIZE;
    /** Design decoration image layout rect for ultra wide format */
    public static final int DESIGN_DECORATION_FULL_RECT_RIGHT_ULTRAWIDE = DESIGN_DECORATION_FULL_RECT_LONG_SIZE_ULTRAWIDE;
    /**
     * The layout size of rendered image to fill video resolution.<br>
     * It's assumed short edge of image is same as short edge of video. <br>
     */
    public static final int DESIGN_DECORATION_FULL_RECT_SHORT_SIZE = 1080;

    /* Video size setting */

    /** HD resolution width */
    public static final int VIDEO_WIDTH_HD = 1280;
    /** HD resolution height */
    public static final int VIDEO_HEIGHT_HD = 720;
    /** HD resolution video bit rate */
    public static final int VIDEO_BIT_RATE_HD_30FPS = 9000000;
    /** Full HD resolution width */
    public static final int VIDEO_WIDTH_FULL_HD = 1920;
    /** Full HD resolution height */
    public static final int VIDEO_HEIGHT_FULL_HD = 1080;
    /** Full HD resolution video bit rate */
    public static final int VIDEO_BIT_RATE_FULL_HD_30FPS = 18000000;
    /** SD resolution width */
    public static final int VIDEO_WIDTH_SD = 640;
    /** SD resolution height */
    public static final int VIDEO_HEIGHT_SD = 360;
    /** SD resolution video bit rate */
    public static final int VIDEO_BIT_RATE_SD_30FPS = 1000000;
    /** Default aspect ratio (16:9) */
    public static final float DEFAULT_ASPECT_RATIO = 16f / 9f;

    /** Ultra wide HD resolution width */
    public static final int VIDEO_WIDTH_ULTRA_WIDE_HD = 1680;
    /** Ultra wide HD resolution height */
    public static final int VIDEO_HEIGHT_ULTRA_WIDE_HD = 720;
    /** Ultra wide Full HD resolution width */
    public static final int VIDEO_WIDTH_ULTRA_WIDE_FULL_HD = 2520;
    /** Ultra wide Full HD resolution height */
    public static final int VIDEO_HEIGHT_ULTRA_WIDE_FULL_HD = 1080;
    /** Ultra wide SD resolution width */
    public static final int VIDEO_WIDTH_ULTRA_WIDE_SD = 840;
    /** Ultra wide SD resolution height */
    public static final int VIDEO_HEIGHT_ULTRA_WIDE_SD = 360;
    /** Default aspect ratio for ultra wide format (21:9) */
    public static final float DEFAULT_ASPECT_RATIO_ULTRA_WIDE = 21f / 9f;

    /** Validation for layer number (1st) */
    public static final int RENDERER_LAYER_FIRST = 1;
    /** Validation for layer number (2nd) */
    public static final int RENDERER_LAYER_SECOND = 2;
    /** Validation for layer number (3rd) */
    public static final int RENDERER_LAYER_THIRD = 3;
    /**
     * The layout size of rendered text to fill video resolution.<br>
     * It's assumed short edge of image is same as short edge of video. <br>
     */
    public static final int DESIGN_TEXT_PORT_RECT_BOTTOM = 1500;

    /**
     * The layout size of rendered text to fill video resolution.<br>
     * It's assumed short edge of image is same as short edge of video. <br>
     */
    public static final int DESIGN_TEXT_PORT_RECT_TOP = 420;

    /**
     * The layout size of rendered text to fill video resolution for ultra wide format.<br>
     * It's assumed short edge of image is same as short edge of video. <br>
     */
    public static final int DESIGN_TEXT_PORT_RECT_BOTTOM_ULTRA_WIDE = 1800;

    /**
     * The layout size of rendered text to fill video resolution for ultra wide format.<br>
     * It's assumed short edge of image is same as short edge of video. <br>
     */
    public static final int DESIGN_TEXT_PORT_RECT_TOP_ULTRA_WIDE = 720;

    /**
     * The layout size of rendered text to fill video resolution for ultra wide format for yearly2
     * format.<br>
     * It's assumed short edge of image is same as short edge of video. <br>
     */
    public static final int DESIGN_TEXT_PORT_RECT_YEARLY2_BOTTOM_ULTRA_WIDE = 1980;

    /**
     * The layout size of rendered text to fill video resolution for ultra wide format for yearly2
     * format.<br>
     * It's assumed short edge of image is same as short edge of video. <br>
     */
    public static final int DESIGN_TEXT_PORT_RECT_YEARLY2_TOP_ULTRA_WIDE = 900;

    /** The layout size of rendered text to fill video resolution. */
    public static final int DESIGN_TEXT_SQUARE_CENTER_RECT_BOTTOM = 1080;

    /** The layout size of rendered text to fill video resolution. */
    public static final int DESIGN_TEXT_SQUARE_CENTER_RECT_TOP = 0;

    /** The layout size of rendered text to fill video resolution. */
    public static final int DESIGN_TEXT_CENTER_RECT_LEFT = 420;

    /** The layout size of rendered text to fill video resolution. */
    public static final int DESIGN_TEXT_CENTER_RECT_RIGHT = 1500;

    /** The layout size of rendered text to fill video resolution for ultra wide format. */
    public static final int DESIGN_TEXT_CENTER_RECT_LEFT_ULTRAWIDE = 720;

    /** The layout size of rendered text to fill video resolution for ultra wide format. */
    public static final int DESIGN_TEXT_CENTER_RECT_RIGHT_ULTRAWIDE = 1800;

    /** The layout size of rendered text to fill video resolution. */
    public static final int DESIGN_TEXT_RECT_LEFT = 0;

    /** The layout size of rendered text to fill video resolution. */
    public static final int DESIGN_TEXT_RECT_RIGHT = 1080;

    /** The layout size of rendered text to fill video resolution. */
    public static final int DESIGN_TEXT_RECT_TOP = 0;

    /** The layout size of rendered text to fill video resolution. */
    public static final int DESIGN_TEXT_RECT_BOTTOM = 1080;

    /** The layout top position of decoration image for yearly format. */
    public static final int DESIGN_DECORATION_YEARLY2_TOP_MARGIN = 150;

    /** The constant for the KenBurns maximum size */
    public static final float KENBURNS_SMALL_RECT_SIZE_MAXIMUM = 0.95f;

    /** The constant for the KenBurns minimum size */
    public static final float KENBURNS_SMALL_RECT_SIZE_MINIMUM = 0.90f;

    /** The constant for the KenBurns effect limit distance */
    public static final float KENBURNS_DISTANCE_LIMIT = 0.1f;

    /** Mime type of JPEG file */
    public static final String MIME_TYPE_IMAGE_JPG = "image/jpeg";

    /** Mime type of PNG file */
    public static final String MIME_TYPE_IMAGE_PNG = "image/png";

    /** Mime type of MP4 file */
    public static final String MIME_TYPE_VIDEO_MP4 = "video/mp4";

    /** Number of Thumbnail of Movie List can be shown */
    public static final int MOVIE_LIST_NORMAL_PAGE_MAX = 9;

    /** The constant for GE screenshot directory name */
    public static final String GE_SCREEN_SHOT_DIR_NAME = "/ScreenShots/GameEnhancer/";

    /** The constant for GE screenshot burst directory name */
    public static final String GE_SCREEN_SHOT_BURST_DIR_NAME = "/XPERIA/BURST/Screenshot_";

    /** The constant for this product default theme name */
    public static final String DEFAULT_THEME_NAME = "Arata";

    /** Default dir name of music */
    public static final String RECIPE_MUSIC_DIR_NAME = "/music/";

    /** Default dir name of theme contents slots */
    public static final String THEME_DIR_CONTENT_SLOTS_NAME = "/themes/contentSlots/";

    /** Default dir name of pattern */
    public static final String THEME_DIR_PATTERNS_NAME = "/themes/patterns/";

    /** Default dir name of theme music */
    public static final String THEME_DIR_MUSIC_NAME = "/themes/music/";

    /** Dir name of private contents */
    public static final String PRIVATE_CONTENTS_DIR = "private_contents";

    /** Default dir name of prjthumb */
    public static final String PRJ_THUMB_DIR_NAME = "/prj_thumb/";

    /** Number of thumbnails stored in MC */
    public static final int MAX_STORED_THUMBNAIL_NUM = 11;

    /** The constant for Cinema Pro Dir name */
    public static final String CINEMA_PRO_DIR_NAME = "/XPERIA/CINEMA_PRO/";

    /* Default theme music path */
    public static final String CELEBRATION_BGM = ASSET_URI_HEAD + "1_LifePause.mp3";

    public static final String COMEDY_BGM = ASSET_URI_HEAD + "2_Dadgad.mp3";

    /**
     * Same rule as COMEDY_BGM: the asset-relative name must match the bundled file exactly, and a
     * change only reaches code compiled after it.
     */
    public static final String EXTREAM_BGM = ASSET_URI_HEAD + "3_Vent.mp3";

    /**
     * Same rule as COMEDY_BGM: the asset-relative name must match the bundled file exactly, and a
     * change only reaches code compiled after it.
     */
    public static final String HAPPY_BGM = ASSET_URI_HEAD + "4_Arata.mp3";

    /**
     * Same rule as COMEDY_BGM: the asset-relative name must match the bundled file exactly, and a
     * change only reaches code compiled after it.
     */
    public static final String SCI_FI_BGM = ASSET_URI_HEAD + "5_Gale.mp3";

    /** Cinema Pro package name */
    public static final String CINEMA_PRO_PACKAGE_NAME = "com.velnenor.cinemapro";

    /** Movie Creator Web site url (JP) */
    public static final String MC_WELCOME_CARD_URL_JP = "http://www.vendor.example/jp/app/moviecreator/";

    /** Movie Creator Web site url (EN) */
    public static final String MC_WELCOME_CARD_URL_EN = "https://www.vendor.example/gb/apps-services/movie-creator/";
    /** Movie Creator Google play Web site url (EN) */
    public static final String MC_GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=com.velnenor.moviecreator.rmm";
}
