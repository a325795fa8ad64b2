package com.velnenor.moviecreator.rmm.util;

public class MCConstants {

    /**
     * Independent of LogUtil.LOG_ENABLED; changing one does not affect what the other guards.
     */
    public static final boolean LOG_ENABLED = false;

    public static final boolean DEBUG = false;

    public static final int MAX_STORED_THUMBNAIL_NUM = 11;

    public static final int MOVIE_LIST_NORMAL_PAGE_MAX = 9;

    /**
     * Unicode left-to-right mark. It is invisible and makes neighbouring neutral characters lay
     * out left to right inside right-to-left text.
     */
    public static final char LEFT_TO_RIGHT_FORMATTER = '\u200E';

    // Intent and Intent extra related stuff.
    public static final String INTENT = "com.velnenor.moviecreator.rmm.intent.";
    /**
     * Derived keys carry the full prefix; for example, EXTRA_EVENT_SUMMARY_URI becomes the intent
     * prefix plus "extra.EVENT_SUMMARY_URI". Several extras here are plain literals without it.
     */
    public static final String EXTRA = INTENT + "extra.";
    /**
     * ACTION_CREATE_HIGHLIGHT_MOVIE ends in "action.ACTION_CREATE_HIGHLIGHT_MOVIE", so "action"
     * appears twice. Senders and receivers should use the constant rather than retyping the
     * string.
     */
    public static final String ACTION = INTENT + "action.";

    /**
     * Extra containing the calling package name value is String. The key is
     * {@value #EXTRA_CALLING_PACKAGE_NAME}.
     */
    public static final String EXTRA_CALLING_PACKAGE_NAME = "extra_calling_package_name";

    /** This extra should be used for determining which movie type to make movie with. */
    public static final String EXTRA_MOVIE_TYPE = "movie_type";

    /** The extra of event summary uri. */
    public static final String EXTRA_EVENT_SUMMARY_URI = EXTRA
            + "EVENT_SUMMARY_URI";

    /** this extra is used for passing the project id of a project */
    public static final String EXTRA_PROJECT_ID = "project_id";
    /**
     * Keys are matched by exact text. Editing a literal loses any value already saved or sent
     * under it.
     */
    public static final String SAVE_PROJECT_ID = "seve_projcet_id";

    /**
     * Unlike the other actions this one has no prefix; its full value is just this literal.
     */
    public static final String ACTION_DISMISS_NOTIFICATION = "ACTION_DISMISS_NOTIFICATION";

    public static final String ACTION_CREATE_HIGHLIGHT_MOVIE = ACTION
            + "ACTION_CREATE_HIGHLIGHT_MOVIE";

    public static final String ACTION_CREATE_LATEST_HIGHLIGHT_MOVIE = ACTION
            + "ACTION_CREATE_LATEST_HIGHLIGHT_MOVIE";

    public static final String ACTION_CREATE_FACEBOOK_HIGHLIGHT_MOVIE = ACTION
            + "ACTION_CREATE_FACEBOOK_HIGHLIGHT_MOVIE";

    public static final String ACTION_VIEW_FACEBOOK_EVENT = ACTION
            + "VIEW_FACEBOOK_EVENT";

    // Sizes used in renderer related stuff

    public static final int QVGA_WIDTH = 320;

    public static final int QVGA_HEIGHT = 240;

    public static final int VGA_WIDTH = 640;

    public static final int VGA_HEIGHT = 480;

    /**
     * SD keeps the VGA width but not its height. 640 x 360 is 16:9 (640 / 360 ≈ 1.78), while 640 x
     * 480 is 4:3.
     */
    public static final int VIDEO_WIDTH_SD = VGA_WIDTH;

    public static final int VIDEO_HEIGHT_SD = 360;

    public static final int VIDEO_WIDTH_HD = 1280;

    public static final int VIDEO_HEIGHT_HD = 720;

    public static final int VIDEO_WIDTH_FULL_HD = 1920;

    public static final int VIDEO_HEIGHT_FULL_HD = 1080;

    public static final int ALLOWED_VIDEO_WIDTH = VIDEO_WIDTH_FULL_HD;

    /**
     * 1088 is 1080 rounded up to a multiple of 16 (68 x 16). The allowed width 1920 already
     * divides by 16 (120 x 16).
     */
    public static final int ALLOWED_VIDEO_HEIGHT = 1088;

    public static final int VIDEO_FRAME_RATE_30FPS = 30;

    public static final int VIDEO_BIT_RATE_FULL_HD_30FPS = 18000000;

    public static final int VIDEO_BIT_RATE_HD_30FPS = 9000000;

    public static final int VIDEO_BIT_RATE_SD_30FPS = 1000000;

    public static final String VIDEO_MIME_TYPE = "video/avc";
    public static final String MIME_TYPE_VIDEO_MP4 = "video/mp4";
    public static final String MIME_TYPE_IMAGE_JPG = "image/jpeg";
    public static final String MIME_TYPE_IMAGE_PNG = "image/png";

    /** Microseconds to wait for input buffer or BufferInfo of mediacodec */
    public static final int MEDIA_CODEC_TIMEOUT = 250000;

    /**
     * This variable is used to support restriction of the types of audio data
     * that is supposed to be used for Video creation.
     */
    public static final Integer[] SUPPORTED_VIDEO_SOUND_AUDIO_CHANNELS = {
            1, 2
    };

    /**
     * This variable is used to support restriction of the types of audio data
     * that is supposed to be used for Video creation.
     */
    public static final int SUPPORTED_VIDEO_SOUND_SAMPLE_RATE = 48000;

    public static final float KENBURNS_SMALL_RECT_SIZE_MAXIMUM = 0.95f;

    /**
     * With the maximum, this bounds the size ratio to 0.9..0.95. Keep the minimum at or below the
     * maximum.
     */
    public static final float KENBURNS_SMALL_RECT_SIZE_MINIMUM = 0.9f;

    public static final float KENBURNS_DISTANCE_LIMIT = 0.1f;

    /**
     * Float division gives about 1.778. With integer literals, 16 / 9 would truncate to 1.
     */
    public static final float DEFAULT_ASPECT_RATIO = 16f / 9f;

    // recipe music path related stuff

    public static final String ASSET_URI_HEAD = "file:///android_asset/";

    /**
     * The music constants below sit directly under ASSET_URI_HEAD, not under this directory or
     * THEME_DIR_MUSIC_NAME. HAPPY_BGM is the asset root plus "4_Arata.mp3".
     */
    public static final String RECIPE_MUSIC_DIR_NAME = "/music/";

    public static final String HAPPY_BGM = ASSET_URI_HEAD + "4_Arata.mp3";

    public static final int HAPPY_BGM_START_POSITION = 0;

    public static final String CELEBRATION_BGM = ASSET_URI_HEAD
            + "1_LifePause.mp3";

    public static final int CEREBRATION_BGM_START_POSITION = 0;

    public static final String COMEDY_BGM = ASSET_URI_HEAD + "2_Dadgad.mp3";

    public static final int COMEDY_BGM_START_POSITION = 0;

    public static final String SCI_FI_BGM = ASSET_URI_HEAD + "5_Gale.mp3";

    public static final int SCI_FI_BGM_START_POSITION = 0;

    public static final String EXTREAM_BGM = ASSET_URI_HEAD + "3_Vent.mp3";

    public static final int EXTREAM_BGM_START_POSITION = 0;

    // theme and recipe material related stuff

    public static final float CROPPING_CENTERING_MARGIN_RATIO = 0.5f;

    public static final float PORTRAIT_CROPPING_TOP_MARGIN_RATIO = 0.3f;

    public static final float PORTRAIT_CROPPING_TOP_MARGIN_RATIO_FOR_SQUARE = 0.2f;

    public static final String THEME_DIR_MUSIC_NAME = "/themes/music/";
    public static final String THEME_DIR_PATTERNS_NAME = "/themes/patterns/";
    public static final String THEME_DIR_CONTENT_SLOTS_NAME = "/themes/contentSlots/";
    public static final String DEFAULT_THEME_NAME = "Arata";

    /**
     * Variable font size marker for text elements. A value of -1.0f means the
     * height becomes wrap content.
     */
    public static final float VARIABLE_FONT_SIZE = -1.0f;

    public static final int DESIGN_DECORATION_FULL_RECT_LONG_SIZE = 1920;
    public static final int DESIGN_DECORATION_FULL_RECT_SHORT_SIZE = 1080;
    /**
     * Equals the long size, so the full rect's right edge is the far end of the 1920 side.
     */
    public static final int DESIGN_DECORATION_FULL_RECT_RIGHT = 1920;

    public static final int DESIGN_DECORATION_YEARLY2_TOP_MARGIN = 150;
    public static final int DESIGN_TEXT_RECT_LEFT = 0;
    public static final int DESIGN_TEXT_RECT_RIGHT = 1080;
    public static final int DESIGN_TEXT_RECT_TOP = 0;
    public static final int DESIGN_TEXT_RECT_BOTTOM = 1080;
    /**
     * Centres the 1080-wide text rect on the 1920 side: (1920 - 1080) / 2 = 420, and 420 + 1080 =
     * 1500.
     */
    public static final int DESIGN_TEXT_CENTER_RECT_LEFT = 420;
    public static final int DESIGN_TEXT_CENTER_RECT_RIGHT = 1500;
    public static final int DESIGN_TEXT_SQUARE_CENTER_RECT_TOP = 0;
    public static final int DESIGN_TEXT_SQUARE_CENTER_RECT_BOTTOM = 1080;
    /**
     * The same 420..1500 span as the centre rect, applied across the 1920 side in the portrait
     * direction.
     */
    public static final int DESIGN_TEXT_PORT_RECT_TOP = 420;
    public static final int DESIGN_TEXT_PORT_RECT_BOTTOM = 1500;

    // fonts style

    public static final String ROBOTO_MEDIUM_PATH = "/system/fonts/Roboto-Medium.ttf";

    public static final String ROBOTO_REGULAR_PATH = "/system/fonts/Roboto-Regular.ttf";

    public static final String ROBOTO_BOLD_PATH = "/system/fonts/Roboto-Bold.ttf";

    public static final String SST_HEAVY_PATH = "/system/fonts/.SST-Heavy.ttf";

    public static final String SST_HEAVY_ITALIC_PATH = "/system/fonts/.SST-HeavyItalic.ttf";

    public static final String SST_CONDENSED_BD_PATH = "/system/fonts/.SST-CondensedBd.ttf";

    public static final String SST_CONDENSED_PATH = "/system/fonts/.SST-Condensed.ttf";

    public static final String SST_MEDIUM_PATH = "/system/fonts/.SST-Medium.ttf";

    public static final String SST_MEDIUM_ITALIC_PATH = "/system/fonts/.SST-MediumItalic.ttf";

    public static final String SST_LIGHT_PATH = "/system/fonts/.SST-Light.ttf";

    public static final String SST_LIGHT_ITALIC_PATH = "/system/fonts/.SST-LightItalic.ttf";

    public static final String SST_VIETNSMESE_BOLD_PATH = "/system/fonts/.SSTVietnamese-Bold.ttf";

    public static final String SST_VIETNSMESE_ROMAN_PATH = "/system/fonts/.SSTVietnamese-Roman.ttf";

    /** Layer to draw Image or Color on screen (Background). */
    public static final int RENDERER_LAYER_FIRST = 1;

    /** Layer to draw Decoration Image on screen (Foreground). */
    public static final int RENDERER_LAYER_SECOND = 2;

    /**
     * Reserved for the layer to draw Text for introduction and ending
     * contents on screen (Text only).
     */
    public static final int RENDERER_LAYER_THIRD = 3;

    // PREF KEYS
    public static final String PREF_KEY_BOOT_COUNT = "boot_count";

    /**
     * These preference keys name values already stored on devices. Renaming a literal leaves
     * earlier values unread.
     */
    public static final String PREF_KEY_PLAY_COUNT = "play_count";

    public static final String PREF_KEY_VERSION_CODE = "version_code";

    // PREF KEYS FOR AUTO GENERATE
    public static final String PREF_KEY_AUTO_CREATE = "auto_create";
    public static final String PREF_KEY_NOTIFY = "notify";
    public static final String PREF_EVENT_HIGHLIGHT_MONDAY_CREATION_TIME = "event_hl_monday_creation_time";

    public static final String PREF_KEY_CHECKED_VERSION = "checkbox_checked_version";
    public static final String PREF_KEY_SETTINGS_EXPORT = "pref_key_settings_export";

    public static final String PRJ_THUMB_DIR_NAME = "/prj_thumb/";

    // ################################ EVENT RECIPES

    public static final int MINIMUM_REQUIRED_CONTENTS_NUMBER = 7;

    public static final int INCOMPLETE_EVENT_REQUIRED_CONTENTS_NUMBER = 5;

    public static final int MINIMUM_INTERVAL_COUNT = 1;

    public static final int MAXIMUM_CONTENTS_NUMBER = 40;

    public static final String MC_GOOGLE_PLAY_URL =
            "https://play.google.com/store/apps/details?id=com.velnenor.moviecreator.rmm";

    public static final String MC_WELCOME_CARD_URL_JP =
            "http://www.vendor.example/jp/app/moviecreator/";

    public static final String MC_WELCOME_CARD_URL_EN =
            "http://www.vendor.example/movie-creator";

    /**
     * Contains non-ASCII characters, so the source must be compiled as UTF-8 for this text to come
     * out intact.
     */
    public static final String RMM_CREDIT = "Xperia™ × Movie Creator";

    public static final int CONTENT_PICKER_PAGE_SEE_ALL_DEFAULT_COUNT = 12;

    // ################################ PRIVATE DIR

    public static final String JSON_EXTENSION = ".json";

    public static final String PRIVATE_CONTENTS_DIR = "private_contents";

    public static final String FAILURE_GENERATE_THUMBNAIL = "FAILURE";

}
