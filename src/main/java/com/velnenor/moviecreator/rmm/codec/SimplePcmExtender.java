package com.velnenor.moviecreator.rmm.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.velnenor.moviecreator.rmm.interval.IInterval;

/**
 * A PcmModifier that keeps the part of each block inside the interval and stretches it to the
 * interval's presentation time by repeating or skipping whole frames (nearest frame, no
 * filtering). With an identity interval the kept part is copied as it is.
 */
public class SimplePcmExtender implements PcmModifier {

    private static final long US_PER_SECOND = 1000000L;

    @Override
    public byte[] modifyPcm(byte[] pcm, MediaFormat format, MediaCodec.BufferInfo bufferInfo,
            IInterval interval) {
        final long inUs = interval.getInBoundary().timeUs;
        final long outUs = interval.getOutBoundary().timeUs;
        final long blockStartUs = bufferInfo.presentationTimeUs;
        if (blockStartUs >= outUs) {
            return null;
        }
        final int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        final int frameSize = 2 * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        final int frames = pcm.length / frameSize;

        // Frames [first, last) of the block lie inside [in, out).
        int first = (int) Math.max(0, ceilDiv((inUs - blockStartUs) * sampleRate, US_PER_SECOND));
        int last = (int) Math.min(frames, ceilDiv((outUs - blockStartUs) * sampleRate, US_PER_SECOND));
        if (last <= first) {
            return new byte[0];
        }
        long keptStartUs = blockStartUs + first * US_PER_SECOND / sampleRate - inUs;
        long keptEndUs = blockStartUs + last * US_PER_SECOND / sampleRate - inUs;
        long presentedStartUs = interval.getPresentationTimeInterpolation(keptStartUs);
        long presentedEndUs = interval.getPresentationTimeInterpolation(keptEndUs);
        if (presentedEndUs - presentedStartUs == keptEndUs - keptStartUs) {
            byte[] kept = new byte[(last - first) * frameSize];
            System.arraycopy(pcm, first * frameSize, kept, 0, kept.length);
            return kept;
        }

        int outFrames = (int) Math.max(0,
                (presentedEndUs - presentedStartUs) * sampleRate / US_PER_SECOND);
        byte[] result = new byte[outFrames * frameSize];
        for (int i = 0; i < outFrames; i++) {
            long presentedUs = presentedStartUs + i * US_PER_SECOND / sampleRate;
            long originalUs = interval.getOriginalTimeInterpolation(presentedUs) + inUs;
            int source = (int) ((originalUs - blockStartUs) * sampleRate / US_PER_SECOND);
            source = Math.max(first, Math.min(last - 1, source));
            System.arraycopy(pcm, source * frameSize, result, i * frameSize, frameSize);
        }
        return result;
    }

    private static long ceilDiv(long x, long y) {
        return -Math.floorDiv(-x, y);
    }
}
