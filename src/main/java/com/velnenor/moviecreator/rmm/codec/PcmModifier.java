package com.velnenor.moviecreator.rmm.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.velnenor.moviecreator.rmm.interval.IInterval;

/**
 * Turns decoded PCM of the original timeline into the PCM to be presented for an interval.
 */
public interface PcmModifier {

    /**
     * Modifies one block of PCM.
     *
     * @param pcm 16-bit PCM of the block
     * @param format the format of the PCM (sample rate and channel count)
     * @param bufferInfo the block's info; presentationTimeUs is its original time
     * @param interval the interval to present; its interpolations take times relative to its in
     *        boundary
     * @return the PCM to present, which may be empty, or null once the block starts at or after
     *         the out boundary of the interval, which ends the stream
     */
    byte[] modifyPcm(byte[] pcm, MediaFormat format, MediaCodec.BufferInfo bufferInfo,
            IInterval interval);
}
