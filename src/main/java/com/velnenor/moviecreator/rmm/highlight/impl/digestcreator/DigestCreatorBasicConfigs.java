/*
 * Builds the parameter map handed to the digest creator for the basic highlight type, keyed by the
 * library's SdcConfigKey constants. The caller's cut length becomes the total-duration entry, with
 * MIN_TOTAL_DURATION as its floor. One cut-related flag is added only on request, and every other
 * entry is a fixed value passed through unchanged.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import android.util.SparseIntArray;
import com.draratro.livecomic.SdcConfigKey;

/**
 * Basic digest creator configs.
 */
class DigestCreatorBasicConfigs {

    /**
     * Floor for the total-duration entry: a cutLength of 500 becomes 1000, while 3000 stays 3000.
     */
    static final int MIN_TOTAL_DURATION = 1_000;

    static final int CUT_START_MARGIN = 1_000;


    /**
     * Returns a new map on each call. Callers read it back by index, and SparseIntArray keeps its
     * keys sorted, so that order follows the key values rather than the order of these append
     * calls.
     */
    static SparseIntArray config(
            boolean useScoreAdjustedDuration,
            int cutLength
    ) {

        SparseIntArray configs = new SparseIntArray();

        configs.append(SdcConfigKey.SDC_CFG_MAIN_TOTAL_DURATION,
                cutLength > MIN_TOTAL_DURATION ? cutLength : MIN_TOTAL_DURATION);

        configs.append(SdcConfigKey.SDC_CFG_MAIN_DIGEST_MODE, 0);

        configs.append(SdcConfigKey.SDC_CFG_CUT_START_MARGIN, CUT_START_MARGIN);

        configs.append(SdcConfigKey.SDC_CFG_CLUSTERING_TEC, 1);
        // When false, the key is left out of the map altogether rather than set to 0.
        if (useScoreAdjustedDuration) {
            configs.append(SdcConfigKey.SDC_CFG_CUT_ALL_USE, 1);
        }

        configs.append(SdcConfigKey.SDC_CFG_CUT_MIN_DURATION_SPEECH, 2000);
        configs.append(SdcConfigKey.SDC_CFG_CUT_MIN_DURATION_LAUGHTER, 2000);
        configs.append(SdcConfigKey.SDC_CFG_CUT_MIN_DURATION_CHEERING, 2000);
        configs.append(SdcConfigKey.SDC_CFG_CUT_MIN_DURATION_APPLAUSE, 2000);
        configs.append(SdcConfigKey.SDC_CFG_CUT_MIN_DURATION_MUSIC, 1000);
        configs.append(SdcConfigKey.SDC_CFG_CUT_MIN_DURATION_LANDSCAPE, 1000);
        configs.append(SdcConfigKey.SDC_CFG_CUT_MIN_DURATION_FACE, 2000);
        configs.append(SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_Audio, 2000);
        configs.append(SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_LANDSCAPE, 8000);
        configs.append(SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_FACE, 2000);
        configs.append(SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_IMAGE, 1000);
        configs.append(SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_Audio_SPEECH, 2000);
        configs.append(SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_Audio_LAUGHTER, 5000);
        configs.append(SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_Audio_CHEERING, 7000);
        configs.append(SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_Audio_APPLAUSE, 8000);
        configs.append(SdcConfigKey.SDC_CFG_DIGEST_SCORE_WEIGHT_Audio_MUSIC, 1000);

        return configs;
    }
}
