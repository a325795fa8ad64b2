/*
 * Tracks which launcher-icon badges are active and shows the count of the most important one.
 * Active badge tags are kept as a string set in a private preferences file, next to one stored
 * count per tag. Each public method first rewrites that file, then resolveDisplayBadge picks the
 * active badge with the highest priority. updateBadgeCount then sends that badge's count, with
 * this app's package and launcher activity, to the home badge content provider on a background
 * serial executor. One instance is shared, built from the application context.
 */
package com.velnenor.moviecreator.rmm.util;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.velnenor.home.resourceprovider.BadgeProviderContract;
import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * Controller to show the launcher icon badge of this app.
 */
public class BadgeManager {

    private static final String KEY_MANAGED_BADGES = "managed_badges";

    private static final String PREFERENCE = "badge_status";

    /**
     * Created lazily in getInstance; synchronization makes concurrent first calls build a single
     * instance.
     */
    private static BadgeManager sInstance;

    private final Context mContext;

    private final SharedPreferences mPreference;

    private final String mPackageName;

    private final String mClassName;

    public static synchronized BadgeManager getInstance(Context context) {
        if (sInstance == null) {
            // Holding the application context keeps the long-lived singleton from holding on to an
            // activity.
            sInstance = new BadgeManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private BadgeManager(Context context) {
        mContext = context;
        mPreference = mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        mPackageName = mContext.getPackageName();
        // The activity name sent with each badge update is the component of the package's launch
        // intent.
        ComponentName component = mContext.getPackageManager()
                .getLaunchIntentForPackage(mPackageName).getComponent();
        mClassName = component.getClassName();
    }

    /**
     * Remove badge icon.
     */
    public void clearBadge() {
        SharedPreferences.Editor editor = mPreference.edit();
        // Clears both the tag set and every stored count, then sets the badge to 0.
        editor.clear();
        editor.apply();

        updateBadgeCount(null);
    }

    /**
     * Remove badge icon.
     *
     * @param badge Remove badge type.
     */
    public void removeBadge(@NonNull Badge badge) {
        // Get icon set registered in Preference
        Set<String> set = new HashSet<>(mPreference.getStringSet(KEY_MANAGED_BADGES, new HashSet<String>()));
        // The set returned by getStringSet must not be modified, hence the copy. Removing a tag
        // that is not in the set changes nothing but still refreshes the badge.
        set.remove(badge.tag);
        // Example: with both badges active, removing NO_PERMISSION makes NEW_HIGHLIGHTS the shown
        // badge with its stored count. Removing the last tag gives null and a count of 0.
        Badge next = resolveDisplayBadge(set);

        SharedPreferences.Editor editor = mPreference.edit();
        editor.putStringSet(KEY_MANAGED_BADGES, set);
        // The stored count for the removed tag is dropped along with it.
        editor.remove(badge.tag);
        editor.apply();

        updateBadgeCount(next);
    }

    /**
     * Show badge icon.
     *
     * @param badge Show badge type.
     * @param count Number shown on the badge
     */
    public void setBadge(@NonNull Badge badge, int count) {
        Set<String> set = new HashSet<>(mPreference.getStringSet(KEY_MANAGED_BADGES, new HashSet<String>()));
        set.add(badge.tag);
        // The shown badge is not always the one just set. Setting NEW_HIGHLIGHTS while
        // NO_PERMISSION is active still shows NO_PERMISSION's stored count, because priority 1
        // beats 0.
        Badge next = resolveDisplayBadge(set);

        SharedPreferences.Editor editor = mPreference.edit();
        editor.putStringSet(KEY_MANAGED_BADGES, set);
        // Counts are stored per tag, so a lower-priority count is kept and is shown once the
        // higher-priority badges are removed.
        editor.putInt(badge.tag, count);
        editor.apply();

        updateBadgeCount(next);
    }

    /**
     * The type of an app icon badge.
     */
    public enum Badge {
        /**
         * New highlights are available.
         */
        NEW_HIGHLIGHTS("new_highlights", 0),

        /**
         * Some app permissions are not granted.
         */
        NO_PERMISSION("no_permission_granted", 1);

        /**
         * Maps each stored tag string back to its constant; it is filled in the static block once
         * all constants exist.
         */
        static final Map<String, Badge> DICTIONARY = new HashMap<>();

        final String tag;

        /**
         * The higher value wins in resolveDisplayBadge.
         */
        final int priority;

        static {
            for (Badge value : values()) {
                DICTIONARY.put(value.tag, value);
            }
        }

        private Badge(String tag, int priority) {
            this.tag = tag;
            this.priority = priority;
        }
    }

    /**
     * A linear scan for the highest priority; an empty set returns null, which means no badge.
     */
    private Badge resolveDisplayBadge(Set<String> set) {
        int priority = Integer.MIN_VALUE;
        Badge result = null;
        for (String tag : set) {
            Badge badge = Badge.DICTIONARY.get(tag);
            // The strict comparison keeps the first badge seen when priorities are equal.
            if (priority < badge.priority) {
                priority = badge.priority;
                result = badge;
            }
        }
        return result;
    }

    private void updateBadgeCount(Badge next) {
        final int count;
        if (next != null) {
            // A missing count defaults to 0.
            count = mPreference.getInt(next.tag, 0);
        } else {
            count = 0;
        }
        Dog.d("MISC").arg("badge", next).msg("Update badge count to %d.", count).pet();
        final ContentValues values = new ContentValues();
        // Keys of the row the badge provider receives: the count, this package and its launcher
        // activity.
        values.put("badge_count", count);
        values.put("package_name", mPackageName);
        values.put("activity_name", mClassName);

        try {
            // The provider inserts run one at a time, in order, in the background. Insert errors
            // and a rejected submission are both logged and dropped, leaving the previous badge.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mContext.getContentResolver().insert(BadgeProviderContract.CONTENT_URI, values);
                    } catch (Exception e) {
                        Dog.d("MISC", "Badge insert failed.", e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            Dog.d("MISC", e);
        }
    }
}
