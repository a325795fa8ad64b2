/*
 * Builds a new photo-scoring parameter map keyed by SdpConfigKey, holding one entry set to 0.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import android.util.SparseIntArray;
import com.draratro.livecomic.SdpConfigKey;

class DigestPhotoBasicConfig {

    static SparseIntArray config() {
        SparseIntArray configs = new SparseIntArray();
        configs.append(SdpConfigKey.SDC_CFG_PHOTO_SCORING_MODE, 0);
        return configs;
    }
}
