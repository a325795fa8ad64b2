/*
 * Stores a vignetting strength as a string under key "str" in ExtraValues and reads it back
 * unparsed.
 */
package com.velnenor.moviecreator.rmm.effects;

import com.velnenor.moviecreator.rmm.util.ExtraValues;

class VignettingExtraConverter {

    static final String KEY_STRENGTH = "str";

    static void fillExtraValuesWriter(ExtraValues.Writer writer, float strength) {
        writer.put(KEY_STRENGTH, String.valueOf(strength));
    }

    static String getValue(ExtraValues.Reader reader, String key) {
        return reader.get(key);
    }

}
