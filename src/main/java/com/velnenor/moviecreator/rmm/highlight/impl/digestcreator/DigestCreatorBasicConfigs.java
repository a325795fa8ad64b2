package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import android.util.SparseIntArray;

/**
 * Basic digest creator configs.
 */
class DigestCreatorBasicConfigs {

    static final int MIN_TOTAL_DURATION = 1_000;

    static final int CUT_START_MARGIN = 1_000;


    /**
     * Builds the settings handed one by one to DigestCreator.setConfig. Keys and values are the
     * creator's own and are kept exactly as given.
     */
    static SparseIntArray config(
            boolean useScoreAdjustedDuration,
            int cutLength
    ) {

        SparseIntArray configs = new SparseIntArray();

        // Clamped to at least MIN_TOTAL_DURATION: cutLength 500 gives 1000, and 3000 stays 3000.
        configs.append(0,
                cutLength > MIN_TOTAL_DURATION ? cutLength : MIN_TOTAL_DURATION);

        configs.append(1, 0);

        configs.append(257, CUT_START_MARGIN);

        configs.append(512, 1);
        // Key 258 is present only for score-adjusted durations. Otherwise it is left out rather
        // than set to 0.
        if (useScoreAdjustedDuration) {
            configs.append(258, 1);
        }

        configs.append(768, 2000);
        configs.append(769, 2000);
        configs.append(770, 2000);
        configs.append(771, 2000);
        configs.append(772, 1000);
        configs.append(773, 1000);
        configs.append(774, 2000);
        configs.append(1024, 2000);
        configs.append(1025, 8000);
        configs.append(1026, 2000);
        configs.append(1027, 1000);
        configs.append(1280, 2000);
        configs.append(1281, 5000);
        configs.append(1282, 7000);
        configs.append(1283, 8000);
        configs.append(1284, 1000);

        return configs;
    }
}
