package com.velnenor.moviecreator.rmm.util;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * Utils for string manipulation
 */
public class StringUtil {
    /**
     * Replaces the place holders in the given string resource with other string resources.
     * <p>
     * For example, when {@code stringResId} is an integer representing "Hello %s",
     * and when {@code replaceStringResId} is an integer representing "worlds",
     * the result would be "Hello worlds".
     * <p>
     * If multiple replacement areas are specified, they are to be
     * placed on each place holder in the given string.
     *
     * @param res             Resources from which the strings are looked up
     * @param stringResId     Base string resource
     * @param replaceStringId String resources that are to be placed on the place holders
     * @return Processed string
     */
    @NonNull
    public static String format(
            @NonNull Resources res,
            @StringRes int stringResId,
            @StringRes int... replaceStringId) {
        // Each replacement id is resolved to text first, so the placeholders receive strings
        // rather than ints.
        String[] replacedStrings = new String[replaceStringId.length];
        for (int i = 0, len = replaceStringId.length; i < len; i++) {
            replacedStrings[i] = res.getString(replaceStringId[i]);
        }
        // The cast spreads the array as separate format arguments. With no replacement ids the
        // base string is still formatted, so it must then hold no placeholders.
        return res.getString(stringResId, (Object[]) replacedStrings);
    }
}
