/*
 * Persists small flags, counters, timestamps and version markers in SharedPreferences through
 * static get/set pairs, each pair sharing one key constant. Most values live in the default shared
 * preferences. Only the welcome and instruction card flags use the separate private "cardview"
 * file. Every setter writes with apply(), which updates the in-memory map at once and writes to
 * disk in the background, so a following getter already sees the new value. Getters return a fixed
 * default when nothing was stored, and only the permission, weekly-event and Monday-time accessors
 * are synchronized on the class.
 */
package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Class to set or retrieve generic data to/from Shared Preferences.
 */

public class PreferenceDataUtil {

    /**
     * These strings are the names stored on the device, so changing one orphans existing values
     * and the getters fall back to their defaults. Each key must always be read with the same type
     * it was written with, because SharedPreferences throws ClassCastException on a mismatched
     * read.
     */
    private static final String
            PREF_KEY_BOOT_COUNT                                   = "boot_count";
    /**
     * This is a preference file name, not a key; the card methods open it with MODE_PRIVATE.
     */
    private static final String
            PREF_NAME_WELCOME_CARD_STAT                           = "cardview";
    /**
     * Stored in the "cardview" file, not in the default preferences.
     */
    private static final String
            PREFS_KEY_INSTRUCTION_CARD_DISMISSED                  = "create_now";
    private static final String
            PREFS_KEY_WELCOME_CARD_DISMISSED                      = "welcome_instruction";
    /**
     * Backs the isRemoveFacebookCardDismissed and setRemoveFacebookCardDismissed pair.
     */
    private static final String
            PREFS_KEY_FB_REMOVED                                  = "facebook_removed";
    private static final String
            PREFS_KEY_FB_LOGIN                                    = "facebook_login";
    private static final String
            PREF_KEY_IS_INSERT_TIPS_SHOWN                         = "pref_is_insert_tips_shown";
    /**
     * This is only a prefix; the permission string is appended to it, giving one boolean per
     * permission. For example,
     * "pref_permission_granted_from_mcs:android.permission.WRITE_EXTERNAL_STORAGE".
     */
    private static final String
            PREF_KEY_PERMISSION_GRANTED_FROM_MC                   = "pref_permission_granted_from_mcs:";
    /** Preference key for whether a notification has been shown by the weekly event */
    private static final String
            PREF_KEY_NOTIFICATION_SHOWN_BY_WEEKLY_EVENT           = "pref_notification_shown_by_weekly_event";
    /** Preference key for the creation time of the Monday event highlight. */
    private static final String
            PREF_EVENT_HIGHLIGHT_MONDAY_CREATION_TIME             = "event_hl_monday_creation_time";
    /** Preference key for add file size and hash to all events completed. */
    private static final String
            PREF_KEY_ADD_HASH_AND_SIZE_COMPLETED                  = "pref_add_hash_and_size_completed";
    /** If user has agreed to allow share Facebook movies. */
    private static final String
            PREF_KEY_FACEBOOK_MOVIE_SHARE_AGREEMENT_CONFIRMED     = "pref_add_facebook_movie_share_agreement_confirmed";
    private static final String
            PREF_KEY_IS_FB_DELETED                                = "pref_key_is_facebook_deleted";
    /** Preference key for crop tips */
    private static final String
            PREF_KEY_IS_CROP_TIPS_SHOWN                           = "pref_key_is_crop_tips_shown";
    /**
     * The video counterpart of the crop tips key, kept separate so photo and video tips are
     * tracked independently.
     */
    private static final String
            PREF_KEY_IS_VIDEO_CROP_TIPS_SHOWN                     = "pref_key_is_video_crop_tips_shown";
    /**
     * Preference key for indicating if facebook movie edit restriction dialog has been shown
     * Default value is false (not shown)
     */
    private static final String
            PREF_KEY_IS_FB_MOVIE_EDIT_RESTRICTION_SHOWN           = "pref_is_facebook_movie_edit_restriction_shown";

    private static final String
            PREF_KEY_NEEDS_FB_PICKER_TIPS                         = "pref_needs_fb_picker_tips";

    /** Last confirmed app version key */
    private static final String
            PREF_KEY_CHECKED_VERSION                              = "checkbox_checked_version";

    /** Save whether a device is Low Spec or not into the Shared Preference.*/
    private static final String
            PREF_KEY_IS_LOW_SPEC                                  = "pref_key_is_low_spec";

    /** Previous app version key */
    private static final String
            PREF_KEY_PREVIOUS_APP_VERSION                         = "previous_version";

    /** If user has confirmed the restriction for auto create for first time. */
    private static final String
            PREF_KEY_AUTO_CREATE_RESTRICTION_CONFIRMED            = "pref_key_auto_create_restriction_confirmed";

    /**
     * Backs isUltraWideAvailable and setUltraWideAvailable; an absent value reads as false.
     */
    private static final String
            PREF_KEY_IS_ULTRA_WIDE_AVAILABLE                      = "pref_key_is_ultra_wide_available";

    /**
     * Stops at Integer.MAX_VALUE so the counter never wraps to a negative number; at the cap
     * nothing is written. For example, a stored 4 becomes 5, and with no stored value the default
     * 0 becomes 1.
     */
    public static void incrementBootCount(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int count = preferences.getInt(PREF_KEY_BOOT_COUNT, 0);
        if (count < Integer.MAX_VALUE) {
            count++;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(PREF_KEY_BOOT_COUNT, count);
            editor.apply();
        }
    }

    /**
     * Writes 0 explicitly rather than removing the key, so the key is present afterwards.
     */
    public static void resetBootCount(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_BOOT_COUNT, 0);
        editor.apply();
    }

    /**
     * Stored as an int; getCheckedVersionCode returns -1 until this has been called once.
     */
    public static void setCheckedVersionCode(Context context, int versionCode) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_CHECKED_VERSION, versionCode);
        editor.apply();
    }

    public static int getCheckedVersionCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                PREF_KEY_CHECKED_VERSION, -1);
    }

    /**
     * Reads false until setInsertTipsShown has stored true.
     */
    public static boolean isInsertTipsShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_KEY_IS_INSERT_TIPS_SHOWN, false);
    }

    public static void setInsertTipsShown(Context context, boolean isInsertTipsShown) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_IS_INSERT_TIPS_SHOWN, isInsertTipsShown);
        editor.apply();
    }

    /**
     * Synchronized on PreferenceDataUtil.class, the same lock as the other synchronized accessors
     * here, so these calls run one at a time. Returns false for any permission string never
     * stored.
     */
    public static synchronized boolean isPermissionGrantedFromMC(Context context,
                                                    String permissionString) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREF_KEY_PERMISSION_GRANTED_FROM_MC + permissionString, false);
    }

    /**
     * Each distinct permission string gets its own key. Storing false keeps the key rather than
     * removing it.
     */
    public static synchronized void setPermissionGrantedFromMC(Context context,
                                                  String permissionString,
                                                  boolean isGranted) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_PERMISSION_GRANTED_FROM_MC + permissionString, isGranted);
        editor.apply();
    }

    /**
     * Reads false until a value has been stored.
     */
    public static synchronized boolean isNotificationShownByWeeklyEvent(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREF_KEY_NOTIFICATION_SHOWN_BY_WEEKLY_EVENT, false);
    }

    public static synchronized void setNotificationShownByWeeklyEvent(Context context, boolean showed) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_NOTIFICATION_SHOWN_BY_WEEKLY_EVENT, showed);
        editor.apply();
    }

    /**
     * Returns 0 when no time has been stored. The value is whatever long the caller passed to the
     * setter, with no unit applied here.
     */
    public static synchronized long getEventHighlightMondayCreationTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(PREF_EVENT_HIGHLIGHT_MONDAY_CREATION_TIME, 0);
    }

    public static synchronized void setEventHighlightMondayCreationTime(Context context, long time) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PREF_EVENT_HIGHLIGHT_MONDAY_CREATION_TIME, time);
        editor.apply();
    }

    /**
     * Despite the get prefix this returns a boolean flag, false until it is set.
     */
    public static boolean getAddHashAndSizeCompleted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_KEY_ADD_HASH_AND_SIZE_COMPLETED, false);
    }

    public static void setAddHashAndSizeCompleted(Context context, boolean added) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_ADD_HASH_AND_SIZE_COMPLETED, added);
        editor.apply();
    }

    /**
     * Reads false until setShownPhotoCropTips stores true.
     */
    public static boolean isShownPhotoCropTips(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_IS_CROP_TIPS_SHOWN, false);
    }

    public static void setShownPhotoCropTips(Context context, boolean isShown) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_KEY_IS_CROP_TIPS_SHOWN, isShown).apply();
    }

    /**
     * Independent of the photo flag; reads false until setShownVideoCropTips stores true.
     */
    public static boolean isShownVideoCropTips(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_IS_VIDEO_CROP_TIPS_SHOWN, false);
    }

    public static void setShownVideoCropTips(Context context, boolean isShown) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_KEY_IS_VIDEO_CROP_TIPS_SHOWN, isShown).apply();
    }

    /**
     * Reads from the "cardview" file, so a value stored under the same key in the default
     * preferences is not seen here.
     */
    public static boolean isWelcomeCardDismissed (Context c) {
        SharedPreferences sharedPreferences =
                c.getSharedPreferences(PREF_NAME_WELCOME_CARD_STAT, Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(PREFS_KEY_WELCOME_CARD_DISMISSED, false);
    }

    /**
     * Writes to the same "cardview" file that isWelcomeCardDismissed reads.
     */
    public static void setWelcomeCardDismissed(Context c, boolean isWelcomeCardDismissed) {
        SharedPreferences
                sharedPreferences =
                c.getSharedPreferences(PREF_NAME_WELCOME_CARD_STAT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFS_KEY_WELCOME_CARD_DISMISSED, isWelcomeCardDismissed);
        editor.apply();
    }

    /**
     * Uses the same "cardview" file as the welcome card, under its own key "create_now".
     */
    public static boolean isInstructionCardDismissed(Context c) {
        SharedPreferences sharedPreferences =
                c.getSharedPreferences(PREF_NAME_WELCOME_CARD_STAT, Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(PREFS_KEY_INSTRUCTION_CARD_DISMISSED, false);
    }

    /**
     * Must write to the "cardview" file, because isInstructionCardDismissed reads only from there.
     */
    public static void setInstructionCardDismissed(Context c, boolean isInstructionCardDismissed) {
        SharedPreferences
                sharedPreferences =
                c.getSharedPreferences(PREF_NAME_WELCOME_CARD_STAT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFS_KEY_INSTRUCTION_CARD_DISMISSED, isInstructionCardDismissed);
        editor.apply();
    }

    /**
     * Reads false until setRemoveFacebookCardDismissed stores true.
     */
    public static boolean isRemoveFacebookCardDismissed (Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREFS_KEY_FB_REMOVED, false);
    }

    /**
     * The isFacebookRemoved value is stored as-is and read back by isRemoveFacebookCardDismissed.
     */
    public static void setRemoveFacebookCardDismissed(Context context, boolean isFacebookRemoved) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFS_KEY_FB_REMOVED, isFacebookRemoved);
        editor.apply();
    }

    /**
     * Reads false until agreement has been stored.
     */
    public static boolean isFacebookMovieShareAgreementConfirmed(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isFacebookMovieShareAgreementConfirmed =
                preferences.getBoolean(PREF_KEY_FACEBOOK_MOVIE_SHARE_AGREEMENT_CONFIRMED, false);
        return isFacebookMovieShareAgreementConfirmed;
    }

    public static void setFacebookMovieShareAgreementConfirmed(Context context, boolean agreed) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_FACEBOOK_MOVIE_SHARE_AGREEMENT_CONFIRMED, agreed);
        editor.apply();
    }

    /**
     * True once the Facebook contents were deleted (FacebookDeleteContentsTask). False when never
     * stored.
     */
    public static boolean isFacebookDeleted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_KEY_IS_FB_DELETED, false);
    }

    /**
     * Counterpart of isFacebookDeleted; storing false keeps the key present.
     */
    public static void setFacebookDeleted(Context context, boolean isDeleted) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_IS_FB_DELETED, isDeleted);
        editor.apply();
    }

    /**
     * Reads false until setFacebookMovieEditRestrictionShown stores true.
     */
    public static boolean isFacebookMovieEditRestrictionShown(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREF_KEY_IS_FB_MOVIE_EDIT_RESTRICTION_SHOWN, false);
    }

    public static void setFacebookMovieEditRestrictionShown(Context context, boolean isShown) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_IS_FB_MOVIE_EDIT_RESTRICTION_SHOWN, isShown);
        editor.apply();
    }

    /**
     * Reads the "facebook_login" key, false when never stored.
     */
    public static boolean isFacebookLoginCardDismissed (Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREFS_KEY_FB_LOGIN, false);
    }

    /**
     * The isFacebookLoggedIn value is stored as-is and read back by isFacebookLoginCardDismissed.
     */
    public static void setFacebookLoginCardDismissed(Context context, boolean isFacebookLoggedIn) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFS_KEY_FB_LOGIN, isFacebookLoggedIn);
        editor.apply();
    }

    /**
     * Gets if the device is Low Spec device or not.
     *
     * @return if the device is Low Spec device or not.
     **/
    public static boolean isLowSpec(Context context) {
        // Returns false both when false was stored and when nothing was stored; hasLowSpecFlag
        // tells these two cases apart.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_KEY_IS_LOW_SPEC, false);
    }

    /**
     * Updates whether a device is Low Spec or not into the Shared Preference.
     *
     * @param isLowSpec updated result.
     **/
    public static void updateLowSpecFlag(Context context, boolean isLowSpec) {
        // After this call hasLowSpecFlag returns true, whichever value was written.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_KEY_IS_LOW_SPEC, isLowSpec).apply();
    }

    /**
     * Returns whether a Low Spec flag exists in the Shared Preference or not.
     *
     * @return {@code true} if Low Spec flag exists in the Shared Preference,
     * {@code false} otherwise.
     **/
    public static boolean hasLowSpecFlag(Context context) {
        // contains() checks only that the key is present, not its value.
        return PreferenceManager.getDefaultSharedPreferences(context).contains(PREF_KEY_IS_LOW_SPEC);
    }

    /**
     * Stored as a float, so a version saved as 2.5f reads back as 2.5f, and 0.0f means none was
     * stored.
     */
    public static float getPreviousAppVersion(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getFloat(PREF_KEY_PREVIOUS_APP_VERSION, 0.0f);
    }

    /**
     * Must stay a float write, because getPreviousAppVersion reads this key with getFloat.
     */
    public static void setPreviousAppVersion(Context context, float version) {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(PREF_KEY_PREVIOUS_APP_VERSION, version);
        editor.apply();
    }

    /**
     * Reads false until the confirmation has been stored.
     */
    public static boolean isAutoCreateRestrictionConfirmed(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAutoCreateRestrictionConfirmed =
                preferences.getBoolean(PREF_KEY_AUTO_CREATE_RESTRICTION_CONFIRMED, false);
        return isAutoCreateRestrictionConfirmed;
    }

    /**
     * Storing false keeps the key present, and the getter then reads false as before.
     */
    public static void setAutoCreateRestrictionConfirmed(Context context, boolean isConfirmed) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_AUTO_CREATE_RESTRICTION_CONFIRMED, isConfirmed);
        editor.apply();
    }

    /**
     * Gets if the Ultra Wide is available or not.
     *
     * @param context context
     * @return {@code true} if the Ultra Wide is available, {@code false} otherwise.
     */
    public static boolean isUltraWideAvailable(Context context) {
        // Reads false when never stored, so "not available" and "unknown" look the same to
        // callers.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_KEY_IS_ULTRA_WIDE_AVAILABLE, false);
    }

    /**
     * Updates whether the Ultra Wide is available or not.
     *
     * @param context context
     * @param isAvailable {@code true} if the Ultra Wide is available, {@code false} otherwise.
     */
    public static void setUltraWideAvailable(Context context, boolean isAvailable) {
        // Same apply() semantics as the other setters, written as a single chained call.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_KEY_IS_ULTRA_WIDE_AVAILABLE, isAvailable).apply();
    }
}
