package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import android.util.SparseIntArray;

class DigestPhotoBasicConfig {

    /**
     * A single setting that must be passed to the creator exactly as given.
     */
    static SparseIntArray config() {
        SparseIntArray configs = new SparseIntArray();
        configs.append(268435731, 0);
        return configs;
    }
}
