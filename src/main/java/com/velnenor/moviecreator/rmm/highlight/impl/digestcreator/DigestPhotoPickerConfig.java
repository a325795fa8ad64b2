/*
 * Chooses the photo parameter map for a highlight type. Every type, BASIC included, receives the
 * same single-entry map from DigestPhotoBasicConfig.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import android.util.SparseIntArray;

import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;

class DigestPhotoPickerConfig {

    static SparseIntArray config( IHighlightPicker.HighlightType hlType) {

        SparseIntArray configs;
        // A null hlType throws NullPointerException here.
        switch (hlType) {
            case BASIC:
                configs = DigestPhotoBasicConfig.config();
                break;
            default:
                configs = DigestPhotoBasicConfig.config();
        }

        return configs;
    }
}
