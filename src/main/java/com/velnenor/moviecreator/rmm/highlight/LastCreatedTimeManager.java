package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Manage the last created time in {@code android.preference.Preference}.
 */
public class LastCreatedTimeManager {
    /**
     * Update the last created time.
     *
     * @param context Context that uses preference data.
     * @param time the last created time.
     * @param key the key to use the preference.
     */
    static void update(Context context, long time, String key) {
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // get sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, time).apply();
    }

    /**
     * Get the last created time form <code>context</code>.
     *
     * @param context Context that uses preference data.
     * @param key the key to use the preference.
     * @return The last created time, or {@value HighlightCreator#NO_LAST_QUERIED_TIME} if not created yet.
     */
    public static long get(Context context, String key) {
        // A missing key returns NO_LAST_QUERIED_TIME (-1).
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getLong(key, HighlightCreator.NO_LAST_QUERIED_TIME);
    }
}
