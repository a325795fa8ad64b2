/*
 * Stores the reverse flag in ExtraValues as the text "true" or "false" under the key "reverse",
 * and returns the raw string stored for any key.
 */
package com.velnenor.moviecreator.rmm.effects;

import com.velnenor.moviecreator.rmm.util.ExtraValues;

/**
 * Conversion tool of ExtraValues for the reverse flag.
 */
public class ColorInExtraConverter {
    public static final String REVERSE = "reverse";

    static void fillExtraValuesWriter(ExtraValues.Writer extra, boolean reverse) {
        extra.put(REVERSE, String.valueOf(reverse));
    }

    public static String getValue(ExtraValues.Reader extra, String key) {
        return extra.get(key);
    }
}
