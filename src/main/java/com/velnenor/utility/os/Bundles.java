package com.velnenor.utility.os;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Provides a null-safe way to get values from Bundles
 */
public class Bundles {

    /**
     * Gets a boolean value from a Bundle.
     * @param bundle The Bundle containing the boolean value
     * @param key The key for the value
     * @return The boolean value, or false if not found
     */
    public static boolean getBoolean(Bundle bundle, String key) {
        return getBoolean(bundle, key, false);
    }

    /**
     * Gets a boolean value from a Bundle.
     * @param bundle The Bundle containing the boolean value
     * @param key The key for the value
     * @param defaultValue The value to use if key not found in the bundle
     * @return The boolean value, or defaultValue if not found
     */
    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (bundle != null) {
            // Bundle.getBoolean also returns defaultValue when the key maps to a value of another
            // type.
            return bundle.getBoolean(key, defaultValue);
        }

        // A null bundle is treated like a missing key, so callers can pass extras they have not
        // checked.
        return defaultValue;
    }

    /**
     * Gets an int value from a Bundle.
     * @param bundle The Bundle containing the int value
     * @param key The key for the value
     * @return The int value, or 0 if not found
     */
    public static int getInt(Bundle bundle, String key) {
        return getInt(bundle, key, 0);
    }

    /**
     * Gets an int value from a Bundle.
     * @param bundle The Bundle containing the int value
     * @param key The key for the value
     * @param defaultValue The value to use if key not found in the bundle
     * @return The int value, or defaultValue if not found
     */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        if (bundle != null) {
            return bundle.getInt(key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * Gets a String value from a Bundle.
     * @param bundle The Bundle containing the String value
     * @param key The key for the value
     * @return The String value, or null if not found
     */
    public static String getString(Bundle bundle, String key) {
        return getString(bundle, key, null);
    }

    /**
     * Gets a String value from a Bundle.
     * @param bundle The Bundle containing the String value
     * @param key The key for the value
     * @param defaultValue The value to use if key not found in the bundle
     * @return The String value, or defaultValue if not found
     */
    public static String getString(Bundle bundle, String key, String defaultValue) {
        if (bundle != null) {
            // Bundle.getString(key, default) gives defaultValue both when the key is absent and
            // when it maps to null.
            return bundle.getString(key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * Gets an int[] value from a Bundle.
     * @param bundle The Bundle containing the int array value
     * @param key The key for the value
     * @return The int array, or empty int[] if not found
     */
    public static int[] getIntArray(Bundle bundle, String key) {
        // A new empty array is created per call, so writing into the result never affects another
        // caller.
        return getIntArray(bundle, key, new int[]{});
    }

    /**
     * Gets an int[] value from a Bundle.
     * @param bundle The Bundle containing the int array value
     * @param key The key for the value
     * @param defaultValue The value to use if key not found in the bundle
     * @return The int array, or defaultValue if not found
     */
    public static int[] getIntArray(Bundle bundle, String key, int[] defaultValue) {
        // The array is looked up twice. A key mapped to null yields defaultValue, never null.
        if (bundle != null && bundle.getIntArray(key) != null) {
            return bundle.getIntArray(key);
        }

        return defaultValue;
    }

    /**
     * Gets an ArrayList&lt;String&gt; value from a Bundle.
     * @param bundle The Bundle containing the string list value
     * @param key The key for the value
     * @return The string list, or empty ArrayList&lt;String&gt; if not found
     */
    public static ArrayList<String> getStringArrayList(Bundle bundle, String key) {
        if (bundle != null && bundle.getStringArrayList(key) != null) {
            return bundle.getStringArrayList(key);
        }

        // Never returns null: a missing, null or mistyped entry gives a fresh empty list the
        // caller may modify.
        return new ArrayList<>();
    }

    /**
     * Gets a Parcelable value from a Bundle.
     * @param bundle The Bundle containing the parcelable value
     * @param key The key for the value
     * @param returnDefault The default return value
     * @return The parcelable, or the default value if not found
     */
    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key, T returnDefault) {
        if (bundle != null && bundle.getParcelable(key) != null) {
            // The result is cast to T unchecked, so a stored Parcelable of another type surfaces
            // as ClassCastException at the caller's assignment, not here.
            return bundle.getParcelable(key);
        }
        return returnDefault;

    }

    /**
     * Gets an ArrayList&lt;Parcelable&gt; value from a Bundle.
     * @param bundle The Bundle containing the parcelable list value
     * @param key The key for the value
     * @return The parcelable list, or empty ArrayList&lt;Parcelable&gt; if not found
     */
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayList(Bundle bundle, String key) {
        // The list elements are not checked against T; a list of another Parcelable type is
        // returned as is.
        if (bundle != null && (ArrayList<T>) bundle.getParcelableArrayList(key) != null) {
            return bundle.getParcelableArrayList(key);
        }

        return new ArrayList<>();
    }
}
