/*
 * Feeds per-video SVMF metadata to a DigestCreator in batches capped by byte size, and collects at
 * most one DigestInfo per batch. Each batch follows the cycle initialize, add metadata, configure
 * from DigestCreatorConfig, then createDigest. createDigest also uninitializes, so invoke
 * re-initializes before the next batch. Parsing of the XML output is handed to the
 * DigestCreatorResultParser given at construction.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import android.content.Context;
import android.util.SparseIntArray;

import com.draratro.livecomic.DigestCreator;
import com.draratro.livecomic.SdcOutputXML;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogDump;

import java.util.HashSet;
import java.util.Set;

/**
 * A class for invoke DigestCreator.
 */
class DigestCreatorInvoker {

    private static final String TAG = " HLC";

    /**
     * Per-batch byte cap; a single buffer above it is skipped outright.
     */
    private static final int SCORE_GENERATED_BYTE = 10_000_000;

    private final DigestCreator mDigestCreator;
    private final DigestCreatorResultParser mResultParser;

    DigestCreatorInvoker(DigestCreator digestCreator, DigestCreatorResultParser resultParser) {
        mDigestCreator = digestCreator;
        mResultParser = resultParser;
    }

    /**
     * Example: buffers of 6,000,000 then 5,000,000 bytes make two batches, because their sum
     * exceeds 10,000,000. A lone 10,000,000-byte buffer fits, because neither check is strictly
     * exceeded. If the first initialize fails, the returned set is empty.
     */
    Set<DigestInfo> invoke(
            Set<VideoData> source,
            IHighlightPicker.HighlightType highlightType,
            boolean useScoreAdjustedDuration,
            int totalDuration,
            Context context
    ) {
        Dog.d(TAG).arg("videos", new DogDump(source, false)).pet();

        Set<DigestInfo> results = new HashSet<>();

        if (mDigestCreator.initialize() != 0) {
            Dog.e(TAG).msg("Failed to initialize the digest creator.").pet();
            return results;
        }

        int svmfBytes = 0;  // Byte of SVMF data currently feeded
        for (VideoData data : source) {
            byte[] buffer = data.metaFetcher.fetchSvmf();

            if (buffer == null || buffer.length > SCORE_GENERATED_BYTE) {
                continue;
            }

            // Flushes the pending batch first, so the current buffer starts a new one.
            // Configuration is applied only now, after all of that batch's metadata was added.
            if (svmfBytes + buffer.length > SCORE_GENERATED_BYTE) {
                if (configure(highlightType, useScoreAdjustedDuration, totalDuration)
                        != 0) {
                    mDigestCreator.uninitialize();
                    return results;
                }

                DigestInfo info = createDigest();
                if (info != null) {
                    results.add(info);
                }

                if (mDigestCreator.initialize() != 0) {
                    Dog.e(TAG).msg("Failed to re-initialize the digest creator.").pet();
                    return results;
                }
                svmfBytes = 0;
            }

            int code = mDigestCreator.addVideoMetaFromMemory(
                    buffer,
                    buffer.length,
                    data.uri,
                    data.takenDate
            );
            if (code != 0) {
                Dog.e(TAG).msg("Failed to add %s (code=%d).", data, code).pet();
            } else {
                Dog.d(TAG).msg("Add %s successfully (code=%d).", data, code).pet();
            }

            // Counted even when the add failed, so a rejected buffer still takes space in the
            // batch and still triggers the final digest.
            svmfBytes += buffer.length;
        }

        // Pending metadata gets its own digest. With nothing pending the creator is still
        // initialized, so it is uninitialized here instead.
        if (svmfBytes > 0) {

            if (configure(highlightType, useScoreAdjustedDuration, totalDuration)
                    != 0) {
                mDigestCreator.uninitialize();
                return results;
            }

            DigestInfo info = createDigest();
            if (info != null) {
                results.add(info);
            }

        } else {
            Dog.d(TAG).msg("All SVMF meta configured. un-initialize the digest creator.").pet();
            mDigestCreator.uninitialize();
        }

        return results;
    }

    /**
     * Sets entries in ascending key order and returns the first non-zero code, leaving later keys
     * unset; 0 means all succeeded.
     */
    private int configure(
            IHighlightPicker.HighlightType highlightType,
            boolean useScoreAdjustedDuration,
            int totalDuration
    ) {

        SparseIntArray params = DigestCreatorConfig.config(
                highlightType,
                useScoreAdjustedDuration,
                totalDuration
        );
        for (int i = 0; i < params.size(); i++) {
            int code = mDigestCreator.setConfig(params.keyAt(i), params.valueAt(i));
            if (code != 0) {
                Dog.e(TAG).msg(
                        "Failed to set config to #%d (code=%d).",
                        params.keyAt(i),
                        code
                ).pet();
                return code;
            }
        }

        return 0;
    }

    /**
     * Uninitializes on success and failure alike, hence the re-initialize in invoke. Returns null
     * if creation fails or the parser rejects the output.
     */
    private DigestInfo createDigest() {
        int code;
        SdcOutputXML outputXml = new SdcOutputXML();

        code = mDigestCreator.createDigest(outputXml);
        if (code != 0) {
            mDigestCreator.uninitialize();
            Dog.e(TAG).msg("Failed to create digest (code=%d).", code).pet();
            return null;
        }
        mDigestCreator.uninitialize();

        return mResultParser.parseResult(outputXml);
    }

}
