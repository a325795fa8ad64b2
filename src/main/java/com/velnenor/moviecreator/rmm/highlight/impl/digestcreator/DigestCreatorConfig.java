/*
 * Picks the digest creator parameter map for a highlight type. Every type, BASIC included, gets
 * the basic map built from the same flag and cut length.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import android.util.SparseIntArray;

import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;

/**
 * Configuration used by the digest creator.
 */
class DigestCreatorConfig {

    static SparseIntArray config(
            IHighlightPicker.HighlightType highlightType,
            boolean useScoreAdjustedDuration,
            int cutLength
    ) {
        SparseIntArray configs;
        // Switching on a null highlightType throws NullPointerException, so callers must pass a
        // value.
        switch (highlightType) {
            case BASIC:
                configs = DigestCreatorBasicConfigs.config(useScoreAdjustedDuration, cutLength);
                break;
            default:
                configs = DigestCreatorBasicConfigs.config(useScoreAdjustedDuration, cutLength);
        }
        return configs;
    }
}
