/*
 * Shared key names for the seven Ken Burns parameters stored as strings in ExtraValues:
 * fillExtraValuesWriter writes them, and KenBurnsEffector.apply reads them back through getValue
 * and parses them.
 */
package com.velnenor.moviecreator.rmm.effects;

import com.velnenor.moviecreator.rmm.util.ExtraValues;

/**
 * A class used by {@link KenBurnsEffector}.
 * The class converts values of String from {@link ExtraValues.Reader}.
 * {@link KenBurnsEffector} requires by casting values to target type.
 *
 *
 */
class KenBurnsExtraConverter {

    /**
     * Writer and reader look values up by these exact strings, so both sides must use the same
     * constants.
     */
    static final String KEY_ZOOM_IN = "zoom_in";
    static final String KEY_LARGE_RECT_SIZE = "large_size";
    static final String KEY_LARGE_RECT_HORIZONTAL_POS = "large_horizontal";
    static final String KEY_LARGE_RECT_VERTICAL_POS = "large_vertical";
    static final String KEY_SMALL_RECT_SIZE = "small_size";
    static final String KEY_SMALL_RECT_HORIZONTAL_POS = "small_horizontal";
    static final String KEY_SMALL_RECT_VERTICAL_POS = "small_vertical";

    /**
     * Values are stored with String.valueOf so that Boolean.parseBoolean and Float.parseFloat in
     * KenBurnsEffector read them back unchanged. Positions are stored as given; KenBurnsEffector
     * remaps them for the source orientation when it applies them.
     */
    static void fillExtraValuesWriter(ExtraValues.Writer writer,
                                      boolean zoomIn,
                                      float largeRectSize,
                                      float largeRectHorizontalPos,
                                      float largeRectVerticalPos,
                                      float smallRectSize,
                                      float smallRectHorizontalPos,
                                      float smallRectVerticalPos) {
        writer.put(KEY_ZOOM_IN, String.valueOf(zoomIn));
        writer.put(KEY_LARGE_RECT_SIZE, String.valueOf(largeRectSize));
        writer.put(KEY_LARGE_RECT_HORIZONTAL_POS, String.valueOf(largeRectHorizontalPos));
        writer.put(KEY_LARGE_RECT_VERTICAL_POS, String.valueOf(largeRectVerticalPos));
        writer.put(KEY_SMALL_RECT_SIZE, String.valueOf(smallRectSize));
        writer.put(KEY_SMALL_RECT_HORIZONTAL_POS, String.valueOf(smallRectHorizontalPos));
        writer.put(KEY_SMALL_RECT_VERTICAL_POS, String.valueOf(smallRectVerticalPos));
    }

    /**
     * Returns whatever the reader holds for the key without parsing it; callers convert the
     * string.
     */
    static String getValue(ExtraValues.Reader reader, String key) {
        return reader.get(key);
    }
}
