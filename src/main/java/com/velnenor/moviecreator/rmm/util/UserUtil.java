package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class UserUtil {
    public static final String PREF_KEY_AUTO_CREATE = "auto_create";
    public static final String PREF_KEY_NOTIFY = "notify";

    private static final String PREF_KEY_PLAY_COUNT = "play_count";

    /**
     * Check if the user is an existing user. An existing user is defined as
     * having the auto creation preference enabled, the notification preference
     * enabled and playing at least one movie.
     *
     * @param context Application env
     * @return true if existing user otherwise false
     */
    public static boolean isExistingUser(Context context) {
        boolean autoCreationStatus = isAutoCreationEnabled(context);
        boolean notificationStatus = isNotificationEnabled(context);
        int playCount = getPlayCount(context);
        // Unset preferences default to enabled, so a new user only becomes existing after the play
        // count goes above 0. A user with both preferences enabled and no plays is neither
        // existing nor passive.
        return autoCreationStatus && notificationStatus && playCount > 0;
    }

    /**
     * Check if the user is a passive user. A passive user is defined as having
     * disabled either the auto creation or the notification.
     *
     * @param context Application env
     * @return true if passive user otherwise false
     */
    public static boolean isPassiveUser(Context context) {
        boolean autoCreationStatus = isAutoCreationEnabled(context);
        boolean notificationStatus = isNotificationEnabled(context);
        // Both preferences default to true, so a user who has never changed either setting is not
        // passive.
        return !autoCreationStatus || !notificationStatus;
    }

    public static boolean isAutoCreationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_AUTO_CREATE, true);
    }

    public static boolean isNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_NOTIFY, true);
    }

    private static int getPlayCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_KEY_PLAY_COUNT, 0);
    }
}
