/*
 * Writes and reads the "from" and "to" tone preset names kept in an effect's ExtraValues.
 */
package com.velnenor.moviecreator.rmm.effects;

import com.velnenor.moviecreator.rmm.util.ExtraValues;

/**
 * Class to hold the Tone transition.
 */
public class ToneTransitionExtraConverter {

    public static final String FROM = "from";

    public static final String TO = "to";

    /**
     * Both keys are always written, whatever the two names are.
     */
    static void fillExtraValuesWriter(ExtraValues.Writer writer, final String from, final String to) {
        writer.put(FROM, from);
        writer.put(TO, to);
    }

    public static String getValue(ExtraValues.Reader reader, String key) {
        return reader.get(key);
    }
}
