package com.velnenor.moviecreator.rmm.effects;

import com.velnenor.moviecreator.rmm.util.ExtraValues;

/**
 * Conversion tool of ExtraValues for the start and end values of a fade.
 */
class CinematicFadeExtraConverter {
    static final String KEY_START = "start";
    static final String KEY_END = "end";

    /**
     * Both values are stored as decimal strings, so readers must parse them back to float.
     */
    static void fillExtraValuesWriter(ExtraValues.Writer extra, float start, float end) {
        extra.put(KEY_START, String.valueOf(start));
        extra.put(KEY_END, String.valueOf(end));
    }

    /**
     * Returns the raw stored string, with no parsing.
     */
    static String getValue(ExtraValues.Reader extra, String key) {
        return extra.get(key);
    }
}
