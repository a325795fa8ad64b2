/*
 * Feeds the app's analytics to GA through GaGtmUtils and defines the screen-path, category, action
 * and label strings that callers pass in. setContext stores a static Context. sendView, sendEvent
 * and trackNotificationLifeTime hand that Context to GaGtmSystemSetting.isSomcGaEnabled, so it
 * must be set before those calls can pass the check; dispatch checks the context it is given
 * instead. Every event, including those from the nested FacebookGA, EditGA and StoryGA helpers,
 * ends in sendEvent, which drops hits with a null category or action. The reorder and story
 * helpers make that call on AsyncTask's thread pool. trackNotificationLifeTime reads notified
 * Status rows from StatusDbAccessor and reports the age of the oldest one as a bucketed label.
 */
package com.velnenor.moviecreator.rmm.gatracking;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.tagmanager.TagManager;
import com.velnenor.gagtmhelper.GaGtmSystemSetting;
import com.velnenor.gagtmhelper.GaGtmUtils;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.project.Status;
import com.velnenor.moviecreator.rmm.project.StatusDbAccessor;

import java.util.List;
import java.util.Set;

/**
 * Utility class of GA tracking.
 */
public class TrackingUtil {
    /**
     * Shared by sendView, sendEvent and trackNotificationLifeTime only for the enabled check. It
     * stays null until setContext runs. Because the field is static, whatever Context is stored
     * stays referenced until another setContext call replaces it.
     */
    private static Context sContext;

    // Basic
    public static final String SCREEN_ROOT = "/MC";
    /**
     * Screen paths are built by concatenation, so each nests under its parent. For example,
     * SCREEN_LIST_NORMAL_PAGE is "/MC/List/NormalPage". Changing SCREEN_ROOT or SCREEN_LIST
     * renames every path derived from it.
     */
    public static final String SCREEN_LIST = SCREEN_ROOT + "/List";
    public static final String SCREEN_LIST_NORMAL_PAGE = SCREEN_LIST + "/NormalPage";
    public static final String SCREEN_LIST_ALBUM_CREATION = SCREEN_LIST + "/AlbumCreation(from Album)";
    public static final String SCREEN_LIST_OLDER_HIGHLIGHTS = SCREEN_LIST + "/OlderHighlights";
    public static final String SCREEN_LIST_WELCOME = SCREEN_LIST + "/Welcome";
    public static final String SCREEN_INSERT = SCREEN_ROOT + "/Insert";
    public static final String SCREEN_SETTINGS = SCREEN_ROOT + "/Settings";
    public static final String SCREEN_EXPORT = SCREEN_ROOT + "/Export";
    public static final String SCREEN_PLAYER = SCREEN_ROOT + "/Player";
    public static final String SCREEN_DELETE = SCREEN_ROOT + "/Delete";
    public static final String SCREEN_DISCLAIMER = SCREEN_ROOT + "/Disclaimer";
    public static final String SCREEN_SHARE = SCREEN_ROOT + "/Share";
    public static final String SCREEN_SCRATCH_PICKER = SCREEN_ROOT + "/ScratchPicker";
    public static final String SCREEN_AUDIO_PICK = SCREEN_ROOT + "/AudioPick";
    public static final String SCREEN_INFORM_UPDATE = SCREEN_ROOT + "/InformUpdate";
    /**
     * These two insert a "/Permission/" segment and then "MC/...", giving
     * "/MC/Permission/MC/Storage" and "/MC/Permission/MC/sdialog2".
     */
    public static final String SCREEN_MC_PERMISSION_STORAGE = SCREEN_ROOT + "/Permission/" + "MC/Storage";
    public static final String SCREEN_MC_PERMISSION_SDIALOG2 = SCREEN_ROOT + "/Permission/" + "MC/sdialog2";

    // Level 2
    public static final String SCREEN_STORY = SCREEN_ROOT + "/Story";
    /**
     * The Level 2 and Level 3 paths hang directly off SCREEN_ROOT, like the basic ones; the level
     * grouping is not reflected in the path.
     */
    public static final String SCREEN_EFFECT_EDITOR = SCREEN_ROOT + "/Effect";
    public static final String SCREEN_EDIT_PICKER = SCREEN_ROOT + "/EditPicker";
    public static final String SCREEN_MOVIE_VIEW = SCREEN_ROOT + "/MovieView";
    public static final String SCREEN_REORDER = SCREEN_ROOT + "/Reorder";
    public static final String SCREEN_SCENE_EDITOR = SCREEN_ROOT + "/SceneEditor";

    // Level 3
    public static final String SCREEN_ENDVIEW = SCREEN_ROOT + "/Endview";
    public static final String SCREEN_DESCRIPTION_PERMISSION = SCREEN_ROOT + "/DescriptionPermission";

    // Picker tabs
    public static final String SCREEN_PICKER_SELECTED_TAB = "/selected";
    /**
     * Unlike the paths above, the tab values do not start with SCREEN_ROOT. On their own they are
     * bare segments and form a full path only when appended to one.
     */
    public static final String SCREEN_PICKER_FACEBOOK_TAB = "/facebook";
    public static final String SCREEN_PICKER_VIDEO_TAB = "/video";
    public static final String SCREEN_PICKER_ALL_TAB = "/all";

    // Category
    public static final String EVENT_CAT_WELCOME = "Welcome Page";
    /**
     * Categories are the first field of every event hit. sendEvent discards a hit whose category
     * is null, so each event needs one of these or another non-null string.
     */
    public static final String EVENT_CAT_CREATE = "Create";
    public static final String EVENT_CAT_EXPORT = "Export";
    public static final String EVENT_CAT_INSERT = "Insert";
    public static final String EVENT_CAT_INSERT_SINGLE = "Insert single";
    public static final String EVENT_CAT_SCENE_EDITOR = "Scene Editor";
    public static final String EVENT_CAT_TRIM_VIDEO = "Trim video";
    public static final String EVENT_CAT_DEL = "Delete";
    public static final String EVENT_CAT_DEL_FROM_NORMAL_PAGE = "Delete from Normal Page";
    public static final String EVENT_CAT_CROP_IMAGE = "Crop image";
    public static final String EVENT_CAT_CROP_VIDEO = "Crop video";
    public static final String EVENT_CAT_CHG_AUDIO = "Change Audio";
    public static final String EVENT_CAT_CHANGE_TITLE = "Change Title";
    public static final String EVENT_CAT_REORDER = "Reorder";
    public static final String EVENT_CAT_SHARE = "Share";
    public static final String EVENT_CAT_REPLAY = "Replay";
    public static final String EVENT_CAT_STORY = "Story";
    public static final String EVENT_CAT_SETTING_OF_UPDATE_CHECK = "Setting of Update check";
    public static final String EVENT_CAT_UPDATE_CHECKER = "Update Checker";
    public static final String EVENT_CAT_AUTO_CREATION = "Setting of auto creation";
    public static final String EVENT_CAT_PAST_EVENT = "Past Event";
    public static final String EVENT_CAT_AUDIO_MIXING_SETTING_CHANGE = "AudioMixing Setting Change";
    public static final String EVENT_CAT_SETTING_EXPORT_SIZE = "Setting of Export size";
    public static final String EVENT_CAT_USER_DEVICE_SPEC = "Device Spec";
    public static final String EVENT_CAT_HLM_WITH_AUDIO_MIXING = "HLM with AudioMixing";
    public static final String EVENT_ACT_SETTING_OF_UPDATE_CHECK_UPDATE = "Update";
    public static final String EVENT_CAT_SCRATCH_CREATION = "Scratch Creation";
    public static final String EVENT_CAT_SCRATCH_CREATION_FROM_MENU = "Scratch Creation From Menu";
    public static final String EVENT_CAT_SCRATCH_CREATION_FROM_WELCOME_PAGE = "Scratch Creation From Welcome Page";
    public static final String EVENT_CAT_DISCLAIMER = "Disclaimer";
    public static final String EVENT_CAT_CHANGE_COLOR_FILTER = "Change Color Filter";
    public static final String EVENT_CAT_COMING_SOON = "Coming Soon";
    public static final String EVENT_CAT_PICK_CONTENT = "Pick Contents";
    public static final String EVENT_CAT_CHANGE_TITLE_DESIGN = "Change Title Design";
    public static final String EVENT_CAT_CARD_LATEST = "Card Latest Highlight";
    public static final String EVENT_CAT_NOTIFICATION = "Notification";
    public static final String EVENT_CAT_SCRATCH_CREATION_FROM_APP_SHORTCUTS = "Scratch Creation From App Shortcuts";
    public static final String EVENT_CAT_LAUNCHED_FROM = "Launched From";
    public static final String EVENT_CAT_PLAY_COUNT = "Play Count";
    public static final String EVENT_CAT_CREATION_FAILED = "Creation failed";
    public static final String EVENT_CAT_ALBUM_CREATION = "Album Creation";
    public static final String EVENT_CAT_INSERT_TIPS = "Insert Tips";
    public static final String EVENT_CAT_ORIENTATION = "Orientation";
    public static final String EVENT_CAT_SEND_MULTI = "Receive SEND_MULTI";
    public static final String EVENT_CAT_GENERATE_TITLE = "Generate title";
    public static final String EVENT_CAT_PERMISSION = "Permission";
    public static final String EVENT_CAT_PHOTO_CROP_TIPS = "Crop Tips";
    public static final String EVENT_CAT_VIDEO_RATIO = "Video ratio";
    public static final String EVENT_CAT_CARD_CREATE_INTRO = "Card create now introduction";
    public static final String EVENT_CAT_VIDEO_CROP_TIPS = "Video Crop Tips";
    public static final String EVENT_CAT_CARD_WELCOME = "Card Welcome";
    public static final String EVENT_CAT_MULTI_WINDOW = "Call multiwindow mode";
    public static final String EVENT_CAT_UPDATE_MOVIE = "Update movie";
    public static final String EVENT_CAT_TRIGGER = "Trigger";

    // Category related Facebook
    public static final String EVENT_CAT_FACEBOOK_CHG_AUDIO = "Change Audio Facebook Event";
    /**
     * Each of these is the matching plain category followed by " Facebook Event". EditGA and
     * StoryGA switch to them when the type argument equals "facebook_event".
     */
    public static final String EVENT_CAT_FACEBOOK_CHANGE_TITLE = "Change Title Facebook Event";
    public static final String EVENT_CAT_FACEBOOK_CHANGE_TITLE_DESIGN = "Change Title Design Facebook Event";
    public static final String EVENT_CAT_FACEBOOK_CHANGE_COLOR_FILTER = "Change Color Filter Facebook Event";
    public static final String EVENT_CAT_FACEBOOK_REORDER = "Reorder Facebook Event";
    public static final String EVENT_CAT_FACEBOOK_SCENE_EDITOR = "Scene Editor Facebook Event";
    public static final String EVENT_CAT_FACEBOOK_PLAY_COUNT = "Play Count Facebook Event";
    public static final String EVENT_CAT_FACEBOOK_STORY = "Story Facebook Event";
    public static final String EVENT_CAT_FACEBOOK_CROP_IMAGE = "Crop image Facebook Event";
    public static final String EVENT_CAT_FACEBOOK_CROP_VIDEO = "Crop video Facebook Event";
    public static final String EVENT_CAT_FACEBOOK_TRIM_VIDEO = "Trim video Facebook Event";
    public static final String EVENT_CAT_FACEBOOK_EXPORT = "Export Facebook Event";
    public static final String EVENT_CAT_FACEBOOK_SHARE = "Share Facebook Event";
    public static final String EVENT_CAT_FACEBOOK_INSERT = "Insert Facebook Event";
    public static final String EVENT_CAT_FACEBOOK_INSERT_SINGLE = "Insert single Facebook Event";
    public static final String EVENT_CAT_FACEBOOK_REPLAY = "Replay Facebook Event";
    public static final String EVENT_CAT_FACEBOOK_LOGIN = "Facebook login card";
    public static final String EVENT_CAT_FACEBOOK_NO_PERMISSION = "Card No permission";
    public static final String EVENT_CAT_FACEBOOK_SETTINGS = "Setting of Facebook login";
    public static final String EVENT_CAT_FACEBOOK_LOGIN_FROM_PICKER = "Facebook login from picker";

    // Action
    public static final String EVENT_ACT_CHG_ORIENTATION = "Change Orientation";
    /**
     * Several action strings repeat across constants, such as "Create", "Close", "Show" and
     * "Event". GA receives only the text, so these hits are told apart solely by the category they
     * are sent with.
     */
    public static final String EVENT_ACT_DEF_ORIENTATION = "Used Default Orientation";
    public static final String EVENT_ACT_TRIM = "Trim";
    public static final String EVENT_ACT_CROP = "Crop";
    public static final String EVENT_ACT_SCENE_EDITOR_SWAP_SLOT = "Slot";
    public static final String EVENT_ACT_SCENE_EDITOR_DEL_SLOT = "Delete Slot";
    public static final String EVENT_ACT_SCENE_EDITOR_OVERLAY_TEXT = "Overlay Text";
    public static final String EVENT_ACT_SCENE_EDITOR_SECTION_TITLE_TEXT = "Section Title";
    public static final String EVENT_ACT_PAST_EVENT_CREATE = "Create";
    public static final String EVENT_ACT_WELCOME_NO_DATA = "finished(No RMM data)";
    public static final String EVENT_ACT_AUDIO_MIXING_SETTING_OFF = "ON->OFF";
    public static final String EVENT_ACT_AUDIO_MIXING_SETTING_ON = "OFF->ON";
    public static final String EVENT_ACT_DEVICE_STATE_CHANGE_H2L = "HIGH->LOW";
    public static final String EVENT_ACT_DEVICE_STATE_CHANGE_L2H = "LOW->HIGH";
    public static final String EVENT_ACT_HLM_WITH_AUDIO_MIXING_PLAY = "Play";
    public static final String EVENT_ACT_HLM_WITH_AUDIO_MIXING_EXPORT = "Export";
    public static final String EVENT_ACT_STORY_OPEN = "Open from normal page";
    public static final String EVENT_ACT_STORY_OPEN_FROM_OLDER = "Open from older list";
    public static final String EVENT_ACT_STORY_VIEW_STORY = "ViewStory from Player";
    public static final String EVENT_ACT_STORY_CLOSE = "Close";
    public static final String EVENT_ACT_INSERT_OPEN = "Open";
    public static final String EVENT_ACT_INSERT_CLOSE = "Close";
    public static final String EVENT_ACT_REORDER_APPLY = "Apply";
    public static final String EVENT_ACT_REORDER_CANCEL = "Cancel";
    public static final String EVENT_ACT_NOTIFICATION_LIFETIME = "LifeTime";
    public static final String EVENT_ACT_NOTIFICATION_SETTING_ON = "Setting ON";
    public static final String EVENT_ACT_NOTIFICATION_SETTING_OFF = "Setting OFF";
    public static final String EVENT_ACT_NOTIFICATION_TAP = "Tap";
    public static final String EVENT_ACT_NOTIFICATION_NOTIFY = "Notify";
    public static final String EVENT_ACT_LAUNCHED_FROM_ALBUM = "from Album App";
    public static final String EVENT_ACT_LAUNCHED_FROM_APP_LAUNCHER = "from AppLauncher";
    public static final String EVENT_ACT_LAUNCHED_FROM_APP_SHORTCUTS = "from App Shortcuts";
    public static final String EVENT_ACT_LAUNCHED_FROM_NOTIFICATION = "from Notification";
    public static final String EVENT_ACT_LAUNCHED_WITH_SEND_MULTI = "from SendMulti intent";
    public static final String EVENT_ACT_CHANGE_COLOR_FILTER_FROM_STORY = "from Story";
    public static final String EVENT_ACT_INSERT_PICKER_CANCEL = "Picker cancel";
    public static final String EVENT_ACT_INSERT_PHOTO_FROM_PICKER = "Photo from Picker";
    public static final String EVENT_ACT_INSERT_VIDEO_FROM_PICKER = "Video from Picker";
    public static final String EVENT_ACT_INSERT_PHOTO_FROM_CANDIDATES = "Photo from Candidates";
    public static final String EVENT_ACT_INSERT_VIDEO_FROM_CANDIDATES = "Video from Candidates";
    public static final String EVENT_ACT_INSERT_FB_CONTENTS = "FB contents from Picker";
    public static final String EVENT_ACT_INSERT_TIPS_SHOW = "Show";
    public static final String EVENT_ACT_CHANGE_TITLE_DESIGN_NO_CHANGE = "no change";
    public static final String EVENT_ACT_LAUNCHED_FROM_PERMISSION_NOTIFICATION = "from Permission Notification";
    public static final String EVENT_ACT_SETTING_EXPORT_LARGE = "Large";
    public static final String EVENT_ACT_SETTING_EXPORT_MEDIUM = "Medium";
    public static final String EVENT_ACT_SETTING_EXPORT_SMALL = "Small";
    public static final String EVENT_ACT_SETTING_EXPORT_UNFIX = "Unfix";
    public static final String EVENT_ACT_COMING_SOON_DATA_LOAD = "Data load";
    public static final String EVENT_ACT_SEND_MULTI_CREATION_CREATE = "Create";
    public static final String EVENT_ACT_SEND_MULTI_CREATION_FAIL = "Fail";
    public static final String EVENT_ACT_TO_MULTI_WINDOW_MODE = "Change to Multi-Window mode";
    public static final String EVENT_ACT_TO_NORMAL_MODE = "Change to Normal mode";
    public static final String EVENT_ACT_FACEBOOK_PERMISSION_REQUEST = "Permission Request";
    public static final String EVENT_ACT_CHANGE_TITLE_APPLY = "apply";
    public static final String EVENT_ACT_CHANGE_TITLE_CANCEL = "cancel";
    public static final String EVENT_ACT_CHANGE_TITLE_NO_CHANGE_APPLY = "apply(no change)";
    public static final String EVENT_ACT_SHARE_DESTINATION = "Destination";
    public static final String EVENT_ACT_CARD_EVENT_CREATE = "Event";
    public static final String EVENT_ACT_CARD_NO_EVENT = "No event";
    public static final String EVENT_ACT_CARD_LEARN_MORE = "Learn more";
    public static final String EVENT_ACT_CARD_GOTIT = "Got it";
    public static final String EVENT_ACT_INSERT_NOTES = "Notes";
    public static final String EVENT_ACT_INSERT_CANDIDATES = "Candidates";
    public static final String EVENT_ACT_GENERATE_TITLE_EVENT = "Event";
    public static final String EVENT_ACT_GENERATE_TITLE_SCRATCH_CREATION = "Scratch creation";
    public static final String EVENT_ACT_DISCLAIMER_SELECT_AGREE = "Agree";
    public static final String EVENT_ACT_DISCLAIMER_SELECT_NO_THANKS = "No Thanks";
    public static final String EVENT_ACT_FACEBOOK_LOGIN = "Login";
    public static final String EVENT_ACT_FACEBOOK_DISMISS = "Dismiss";
    public static final String EVENT_ACT_AUTO_CREATION_ON = "ON";
    public static final String EVENT_ACT_AUTO_CREATION_OFF = "OFF";
    public static final String EVENT_ACT_FACEBOOK_SETTING_LOGIN = "Log in";
    public static final String EVENT_ACT_FACEBOOK_SETTING_LOGOUT = "Log out";
    public static final String EVENT_ACT_CROP_TIPS_SHOW = "Show";
    public static final String EVENT_ACT_PERMISSION_MC_STORAGE = "MC_Storage";
    public static final String EVENT_ACT_PERMISSION_MC_CONTINUE_DIALOG = "MC_Continue_Dialog";
    public static final String EVENT_ACT_SCRATCH_CREATION_CREATE_FINISH = "Create";
    public static final String EVENT_ACT_SCRATCH_CREATION_PERIOD_PICKED_CONTENT = "Period of picked content";
    public static final String EVENT_ACT_SCRATCH_CREATION_PICK_CANCEL = "Pick cancel";
    public static final String EVENT_ACT_SCRATCH_CREATION_PICK_SELECT_FB_CONTENTS = "Select FB contents";
    public static final String EVENT_ACT_SCRATCH_CREATION_PICK_SELECT_PHOTOS_AND_VIDEOS = "Select photos and videos";

    /**
     * The update-dialog actions quote the button captions the user selected.
     */
    public static final String EVENT_ACT_UPDATE_CANCEL = "Select Cancel";
    public static final String EVENT_ACT_UPDATE_INSTALL = "Select GO TO PLAY STORE";

    /**
     * These lower-case values differ from COMMON_CANCEL ("Cancel"), so GA records them as distinct
     * strings.
     */
    public static final String EVENT_ACT_UPDATE_MOVIE_RESTORE = "restore";
    public static final String EVENT_ACT_UPDATE_MOVIE_CANCEL = "cancel";

    // Label
    public static final String EVENT_LABEL_SCENE_EDITOR_SWAP_CONTENTS_PHOTO = "photo";
    /**
     * Labels are optional in sendEvent; null is passed through unchanged. These values fill the
     * label field when a hit needs a third level of detail.
     */
    public static final String EVENT_LABEL_SCENE_EDITOR_SWAP_CONTENTS_VIDEO = "video";
    public static final String EVENT_LABEL_SCENE_EDITOR_SWAP_CONTENTS_FB_CONTENTS = "FB contents";
    public static final String EVENT_LABEL_SCENE_EDITOR_SWAP_CONTENTS_SECTION_TITLE = "section title";
    public static final String EVENT_LABEL_SCENE_EDITOR_SWAP_SLOT_ERROR_SHORT_VIDEO = "short video";
    public static final String EVENT_LABEL_SCENE_EDITOR_SWAP_SLOT_ERROR_LARGE_VIDEO = "large video";
    public static final String EVENT_LABEL_SCENE_EDITOR_SWAP_SLOT_ERROR_MUTE_VIDEO = "mute video";
    public static final String EVENT_LABEL_SCENE_EDITOR_SWAP_SLOT_ERROR_UNSUPPORTED_MIME_TYPE = "unsupported mime_type";
    public static final String EVENT_LABEL_SCENE_EDITOR_SWAP_SLOT_ERROR_BROKEN_PHOTO_CONTENTS = "broken photo contents";
    public static final String EVENT_LABEL_SCENE_EDITOR_SWAP_SLOT_ERROR_NOT_EXTERNAL_CONTENTS = "not external contents";
    public static final String EVENT_LABEL_SCENE_EDITOR_DEL_SLOT_SECTION_TITLE = "Section Title";
    public static final String EVENT_LABEL_EXPORT_SIZE_FULL_HD = "Full HD";
    public static final String EVENT_LABEL_EXPORT_SIZE_HD = "HD";
    public static final String EVENT_LABEL_EXPORT_SIZE_SD = "SD";
    public static final String EVENT_LABEL_EXPORT_SIZE_ERROR = "Error";
    public static final String EVENT_LABEL_EXPORT_ORIENTATION_PORTRAIT = "Portrait";
    public static final String EVENT_LABEL_EXPORT_ORIENTATION_LANDSCAPE = "Landscape";
    public static final String EVENT_LABEL_EXPORT_ORIENTATION_SQUARE = "Square";
    public static final String EVENT_LABEL_WHERE_FROM_NORMAL_PAGE = "from Normal Page";
    public static final String EVENT_LABEL_WHERE_FROM_STORY = "from Story";
    public static final String EVENT_LABEL_WHERE_FROM_PLAYER = "from Player";
    public static final String EVENT_LABEL_WHERE_FROM_END_VIEW = "from End view";
    public static final String EVENT_LABEL_ALBUM_CREATION_QUANTITY_OF_CONTENTS = "Quantity of contents";
    public static final String EVENT_LABEL_ALBUM_CREATION_PHOTOS_IN_CONTENTS = "Photos in contents ";
    public static final String EVENT_LABEL_ALBUM_CREATION_VIDEOS_IN_CONTENTS = "Videos in contents";
    public static final String EVENT_LABEL_TRIGGER_SKIP = "skip";
    public static final String EVENT_LABEL_INSERT_CONTENTS_MAX = "can't insert because contents max";
    public static final String EVENT_LABEL_CREATE_LATEST_EVENT = "Create";
    public static final String EVENT_LABEL_COMING_SOON_LATEST_EVENT_HAS_NOT_DATA = "Latest event has not data";
    public static final String EVENT_LABEL_SEND_MULTI_CREATION_FAIL_UNSUPPORTED = "Unsupported content";
    public static final String EVENT_LABEL_SEND_MULTI_CREATION_FAIL_TOO_SHORT = "Selected video too short";
    public static final String EVENT_LABEL_GENERATE_TITLE_WITH_LOCATION = "with location";
    public static final String EVENT_LABEL_GENERATE_TITLE_WITHOUT_LOCATION = "without location";
    /**
     * The scratch-creation period labels describe increasing spans of the picked content, each an
     * upper bound except the final "More than one year".
     */
    public static final String EVENT_LABEL_SCRATCH_CREATION_PERIOD_PICKED_CONTENT_LESS_THAN_DAY = "Less than day";
    public static final String EVENT_LABEL_SCRATCH_CREATION_PERIOD_PICKED_CONTENT_SEVERAL_DAYS = "Less than several days";
    public static final String EVENT_LABEL_SCRATCH_CREATION_PERIOD_PICKED_CONTENT_ONE_WEEK = "Less than one week";
    public static final String EVENT_LABEL_SCRATCH_CREATION_PERIOD_PICKED_CONTENT_TWO_WEEK = "Less than two week";
    public static final String EVENT_LABEL_SCRATCH_CREATION_PERIOD_PICKED_CONTENT_ONE_MONTH = "Less than one month";
    public static final String EVENT_LABEL_SCRATCH_CREATION_PERIOD_PICKED_CONTENT_HALF_YEAR = "Less than half a year";
    public static final String EVENT_LABEL_SCRATCH_CREATION_PERIOD_PICKED_CONTENT_ONE_YEAR = "Less than one year";
    public static final String EVENT_LABEL_SCRATCH_CREATION_PERIOD_PICKED_CONTENT_MORE_THAN_YEAR = "More than one year";
    public static final String EVENT_LABEL_FACEBOOK_PERMISSION_OK = "OK";
    public static final String EVENT_LABEL_FACEBOOK_PERMISSION_LATER = "later";
    public static final String EVENT_LABEL_PERMISSION_MC_CONTINUE_DIALOG_CONTINUE = "continue";
    public static final String EVENT_LABEL_PERMISSION_ACT_DENY = "deny-ask";
    public static final String EVENT_LABEL_PERMISSION_ACT_DENY_NEVER_ASK = "deny-never_ask";
    public static final String EVENT_LABEL_PERMISSION_ACT_ALLOW = "allow";
    public static final String EVENT_LABEL_UPDATE_MOVIE_RESTORE_FAILURE = "fail to restore perfectly";
    public static final String EVENT_LABEL_UPDATE_MOVIE_CONTENTS_MISSING = "all contents missing";
    public static final String EVENT_LABEL_UPDATE_MOVIE_RESTORE_CANCEL = "cancel";
    public static final String EVENT_LABEL_UPDATE_MOVIE_DONE = "done";

    // Common label
    public static final String COMMON_DONE = "Done";
    /**
     * The common labels are shared values reused across categories, not tied to one event.
     */
    public static final String COMMON_CANCEL = "Cancel";
    public static final String COMMON_EVENT = "Event";
    public static final String COMMON_MONTHLY = "Monthly";
    public static final String COMMON_WEEKLY = "Weekly";
    public static final String COMMON_RANDOM = "Random";
    public static final String COMMON_OK = "OK";
    public static final String COMMON_YEARLY = "Yearly";
    public static final String COMMON_AUTO_CREATION_OFF = "auto creation off";

    /**
     * All members are static, so the class is never instantiated.
     */
    private TrackingUtil() {}

    /**
     * Sets the context used to check whether GA is enabled.
     * @param context The context.
     */
    public static synchronized void setContext(Context context) {
        // A null context is rejected here, so once setContext has succeeded, sContext is never put
        // back to null by this method.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        sContext = context;
    }

    /**
     * Whether this app tracks at all (the app's own switch, R.bool.app_ga_enabled). The user's
     * system setting is checked apart, by each send.
     * @param context The context.
     */
    public static boolean appGaEnabled(Context context) {
        // Reads the build-time boolean resource. None of the send methods in this class consult
        // it, so gating on this flag is left to callers.
        return context.getResources().getBoolean(R.bool.app_ga_enabled);
    }

    /**
     * Sends the hits pushed so far without waiting for the next periodic dispatch.
     * @param context The context.
     */
    public static void dispatch(Context context) {
        // Unlike sendView and sendEvent, this checks the context passed in rather than sContext,
        // so it works even if setContext was never called.
        if (!GaGtmSystemSetting.isSomcGaEnabled(context)) {
            return;
        }
        // Forces hits queued in Tag Manager to be sent now instead of waiting for its periodic
        // dispatch.
        TagManager.getInstance(context).dispatch();
    }

    /**
     * Tracks the activity's screen, named by its class, when it becomes visible.
     * @param activity The activity.
     */
    public static void trackActivityStart(Activity activity) {
        // The screen name is the fully qualified class name, for example
        // "com.velnenor.moviecreator.rmm.SomeActivity". It is not one of the "/MC/..." SCREEN_
        // paths, so these two naming forms appear side by side in reports.
        sendView(activity.getClass().getName());
    }

    /**
     * Sends the hits of the activity when it is no longer visible.
     * @param activity The activity.
     */
    public static void trackActivityStop(Activity activity) {
        // Stopping sends no screen or event hit of its own; it only flushes what earlier calls
        // pushed.
        dispatch(activity);
    }

    /**
     * Track screens.
     * @param pageName The page name.
     */
    public static void sendView(String pageName) {
        // The enabled check uses sContext and comes before the null test. When tracking is
        // disabled, a null pageName returns quietly; it throws only when tracking is enabled.
        if (!GaGtmSystemSetting.isSomcGaEnabled(sContext)) {
            return;
        }
        if (pageName == null) {
            throw new IllegalArgumentException("pageName is null");
        }
        // Logs the page name locally before the push, so the log shows what was sent even if the
        // push itself does nothing.
        Dog.d("  GA", DogFood.arg("pageName", pageName));
        // pushAppView queues the screen hit on the GaGtmUtils singleton. Sending happens later, on
        // Tag Manager's dispatch or an explicit dispatch call.
        GaGtmUtils.getInstance().pushAppView(pageName);
    }

    /**
     * Track event.
     *
     * @param category Represents the category.
     * @param action   Represents the action.
     * @param label    Describes the additional information.
     * @param value    Specify the number of the event.
     */
    public static void sendEvent(String category, String action, String label,
            long value) {
        // Everything below, including the null checks, is skipped when the system setting is off.
        // Helpers that post to the thread pool therefore also do this check on the pool thread.
        if (!GaGtmSystemSetting.isSomcGaEnabled(sContext)) {
            return;
        }
        // A null category or action drops the hit silently rather than throwing, unlike sendView's
        // null pageName. The label may be null and is passed on as is.
        if (category == null){
            return;
        }
        if (action == null){
            return;
        }
        Dog.d("  GA", DogFood.arg("category", category).arg("action", action).arg("label", label)
                .arg("value", value));
        // The value is forwarded as given; the helpers in this class always pass 0.
        GaGtmUtils.getInstance().pushEvent(category, action, label, value);
    }

    /**
     * Track event(exception) with throwable stack only.
     *
     * @param category  Represents the category.
     * @param action    Represents the action.
     * @param throwable Represents the throwable.
     */
    public static void sendEventWithThrowable(String category, String action, Throwable throwable) {
        // Builds a compact label from the exception type and its top stack frame only, not the
        // full trace.
        StringBuilder label = new StringBuilder();

        if (throwable != null) {
            label.append(throwable.getClass().getSimpleName());
            StackTraceElement[] stacks = throwable.getStackTrace();
            if (stacks != null && stacks.length > 0) {
                // Uses StackTraceElement.toString, so the label reads like "NullPointerException,
                // location=com.x.Foo.bar(Foo.java:42)". An empty stack trace leaves just the
                // simple class name.
                label.append(", location=" + stacks[0]);
            }
        } else {
            // With a null throwable the label becomes the fixed text "unknown throwable", so the
            // hit is still sent.
            label.append("unknown throwable");
        }

        // A null action is replaced so that sendEvent does not drop the hit. A null category is
        // not replaced, so sendEvent still discards it.
        String act = action == null ? "unknown action" : action;
        // The value is fixed at 0 because the hit carries its information in the label.
        sendEvent(category, act, label.toString(), 0);
    }

    /**
     * Calculate the notification life time and report to the GA.
     *
     * @param context The context.
     */
    public static void trackNotificationLifeTime(Context context) {
        // The enabled check uses sContext, while the database query below uses the context
        // argument. Both must be usable for a hit to be sent.
        if (!GaGtmSystemSetting.isSomcGaEnabled(sContext)) {
            return;
        }
        // This throws only after the enabled check passes. With tracking off, a null context
        // returns without error.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        // Get the earliest notification time.
        List<Status> notifiedStatus = StatusDbAccessor.getNotifiedStatus(context);
        // -1 marks "no notified status found yet". If the list is empty, it stays -1,
        // selectNotificationLifeTimeLabel returns null, and nothing is sent.
        long date = -1;
        for (Status status: notifiedStatus) {
            // The first status seeds the minimum; after that, only earlier times replace it. For
            // times 500, 300 and 400, date ends at 300.
            if (date == -1) {
                date = status.notificationTime;
                continue;
            }

            if (date > status.notificationTime) {
                date = status.notificationTime;
            }
        }

        // The age is measured against the device's wall clock, so a notification time later than
        // now yields a null label and no hit.
        String label = selectNotificationLifeTimeLabel(date, System.currentTimeMillis());
        if (label != null) {
            // A single LifeTime hit reports the age of the oldest notified status only; other
            // statuses do not contribute.
            sendEvent(TrackingUtil.EVENT_CAT_NOTIFICATION,
                    TrackingUtil.EVENT_ACT_NOTIFICATION_LIFETIME, label, 0);
        }
    }

    /**
     * Get the highlight duration label string in GA.
     *
     * @param durationSec The duration of highlight in second.
     */
    public static String getCreatedHighlightDurationStringForGA(int durationSec) {
        // The duration is rounded down to a multiple of 10 seconds.
        int durationLabelNo = durationSec - durationSec % 10;
        // Worked examples: 37 becomes 30, giving " Duration = 30sec"; 60 stays 60, giving "
        // Duration = 60sec".
        String durationStr;
        // This form starts with a space, while the under-10 form below does not, so the two labels
        // differ in more than the number.
        durationStr = " Duration = " + durationLabelNo + "sec";
        // Covers 0 to 9 seconds and also negative input: -15 % 10 is -5, so -15 becomes -10, which
        // is below 10 and gets this label.
        if (durationLabelNo < 10){
            durationStr = "Duration = under 10sec";
        }
        return durationStr;
    }

    /**
     * Helper method to post the task to tracking thread pool.
     *
     * @param runnable The task.
     */
    public static void postTaskExecutor(Runnable runnable) {
        // Runs the task on AsyncTask's shared pool, off the caller's thread. Tasks may run
        // concurrently, so hits posted here are not guaranteed to reach GaGtmUtils in posting
        // order, or before a following direct send.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    /**
     * Determine corresponded label by notification life time.
     *
     * @param dateNotified  The date of earliest notified status.
     * @param currentTime   The current time.
     */
    static String selectNotificationLifeTimeLabel(long dateNotified, long currentTime) {
        // Determine notification life time.
        String durationLabel = null;
        // Accepts only a real timestamp, meaning not the -1 sentinel, that is not in the future.
        // Any other input returns null, and callers treat null as "send nothing".
        if (dateNotified > -1 && dateNotified <= currentTime) {
            // Check which range is the notified time.
            long duration = currentTime - dateNotified;
            // The bounds are inclusive milliseconds: 12, 24, 72 and 168 hours. A notification
            // exactly 12 hours old still counts as "within a half day".
            if (duration <= 43200000L) {
                durationLabel = "within a half day";
            } else if (duration <= 86400000L) {
                durationLabel = "within a day";
            } else if (duration <= 259200000L) {
                // For example, a notification 2 days old has an age of 172800000 ms. That is above
                // the one-day bound and at most 259200000, so it falls here as "within three
                // days".
                durationLabel = "within three days";
            } else if (duration <= 604800000L) {
                durationLabel = "within a week";
            } else {
                // Anything older than 604800000 ms, that is more than seven days, lands in this
                // open-ended bucket.
                durationLabel = "over a week";
            }
        }

        // The label is null when the timestamp was rejected, otherwise exactly one of the five
        // bucket strings.
        return durationLabel;
    }

    /**
     * Utility class for the Facebook.
     */
    public static class FacebookGA {
        /**
         * To record the missing permissions only card.
         *
         * @param noPermissionGroups The groups that without permission.
         */
        public static void sendNoPermission(Set<String> noPermissionGroups) {
            // Joins the group names with ", " into one string, in the Set's own iteration order; a
            // HashSet may give a different order each run.
            StringBuilder groups = new StringBuilder();
            for (String group: noPermissionGroups) {
                // The separator goes before every name except the first, so {a, b} gives "a, b"
                // with no trailing comma.
                if (groups.length() > 0) {
                    groups.append(", ");
                }
                groups.append(group);
            }

            // The joined groups go in the action field with no label. An empty set sends an empty
            // action, which is non-null and so not dropped, while a null set throws at the
            // for-each.
            sendEvent(TrackingUtil.EVENT_CAT_FACEBOOK_NO_PERMISSION,
                    groups.toString(), null, 0);
        }
    }

    /**
     * Utility class for edit related GA.
     */
    public static class EditGA{
        /**
         * Record an action performed, as well as source, if it is for Facebook Event.
         *
         * @param type The type of action, eg. Change Title.
         * @param action The action performed, eg. Done, Cancel.
         */
        public static void sendEditTitle(String type, String action) {
            // Only the exact, case-sensitive type "facebook_event" selects the Facebook category;
            // null or any other value falls back to the plain one.
            boolean isForFb = type != null && "facebook_event".equals(type);
            // The hit is sent synchronously on the caller's thread, unlike sendEditReorder.
            sendEvent(isForFb ? EVENT_CAT_FACEBOOK_CHANGE_TITLE : EVENT_CAT_CHANGE_TITLE, action, null, 0);
        }

        /**
         * Record an action performed, as well as source, if it is for Facebook Event.
         *
         * @param type The type of action, eg. Scene Editor.
         * @param category The category of the scene edit, eg. Overlay Text.
         * @param action The action performed, eg. Done, Cancel.
         */
        public static void sendEditScene(String type,  String category, String action) {
            // Same type test as the other edit helpers.
            boolean isForFb = type != null && "facebook_event".equals(type);
            // The arguments shift one place: category becomes the GA action and action becomes the
            // GA label. A null category drops the hit, but a null action does not.
            sendEvent(isForFb ? EVENT_CAT_FACEBOOK_SCENE_EDITOR : EVENT_CAT_SCENE_EDITOR, category, action, 0);
        }

        /**
         * Record an action performed, as well as source, if it is for Facebook Event.
         *
         * @param type The type of action, eg. Change Audio.
         * @param action The action performed, eg. Done, Cancel.
         */
        public static void sendEditAudio(String type, String action) {
            boolean isForFb = type != null && "facebook_event".equals(type);
            // A null action is dropped by sendEvent, so only completed choices such as Done or
            // Cancel reach GA.
            sendEvent(isForFb ? EVENT_CAT_FACEBOOK_CHG_AUDIO : EVENT_CAT_CHG_AUDIO, action, null, 0);
        }

        /**
         * Record an action performed, as well as source, if it is for Facebook Event.
         *
         * @param type The type of action, eg. Reorder.
         * @param action The action performed, eg. Done, Cancel.
         */
        public static void sendEditReorder(String type, String action) {
            // Values are captured in finals because the anonymous Runnable can read only final
            // locals.
            final boolean isForFb = type != null && "facebook_event".equals(type);
            final String finType = isForFb ? EVENT_CAT_FACEBOOK_REORDER : EVENT_CAT_REORDER;
            final String finAction = action;
            // The send, including its enabled check, runs later on the thread pool. The hit can
            // therefore arrive after hits the caller sends directly afterwards.
            postTaskExecutor(new Runnable() {
                @Override
                public void run() {
                    sendEvent(finType, finAction, null, 0);
                }
            });
        }

        /**
         * Record an action performed, as well as source, if it is for Facebook Event.
         *
         * @param type The type of action, eg. Change Title Design.
         * @param action The action performed, eg. Done.
         */
        public static void sendEditTitleDesign(String type, String action) {
            // The category swaps to the Facebook variant under the same "facebook_event" test;
            // otherwise this matches sendEditTitle.
            boolean isForFb = type != null && "facebook_event".equals(type);
            sendEvent(isForFb ? TrackingUtil.EVENT_CAT_FACEBOOK_CHANGE_TITLE_DESIGN :
                            TrackingUtil.EVENT_CAT_CHANGE_TITLE_DESIGN,
                    action, null, 0);
        }
    }

    /**
     * Record an action performed, as well as source, if it is for Facebook Event.
     */
    public static class StoryGA{
        /**
         * Record an action performed, as well as source, if it is for Facebook Event.
         *
         * @param type The type of action, eg. Story.
         * @param action The ui element triggered the action, eg. Closed.
         */
        public static void sendStoryGA(String type, String action){
            // Same "facebook_event" test as EditGA; the category is resolved on the caller's
            // thread before posting.
            final boolean isForFb = type != null && "facebook_event".equals(type);
            final String finType = isForFb ? EVENT_CAT_FACEBOOK_STORY : EVENT_CAT_STORY;
            final String finAction = action;
            // As with sendEditReorder, the hit is sent asynchronously on AsyncTask's pool, so its
            // ordering relative to other hits is not fixed.
            postTaskExecutor(new Runnable() {
                @Override
                public void run() {
                    // A null action is dropped inside sendEvent on the pool thread, with no error
                    // reaching the caller.
                    sendEvent(finType, finAction, null, 0);
                }
            });
        }
    }
}
