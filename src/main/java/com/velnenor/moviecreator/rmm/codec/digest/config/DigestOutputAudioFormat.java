package com.velnenor.moviecreator.rmm.codec.digest.config;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * The format of the audio track of a saved digest video: AAC-LC, stereo, at the sample rate of
 * the music it is made from.
 */
public class DigestOutputAudioFormat {

    public static final String MIME_TYPE = "audio/mp4a-latm";

    /**
     * The audio input sources hand on every track as stereo, mono ones included.
     */
    private static final int CHANNEL_COUNT = 2;

    private static final int BIT_RATE = 128000;

    private DigestOutputAudioFormat() {
    }

    /**
     * Builds the encoder format.
     *
     * @param sourceFormat the decoded format of the music (its sample rate is kept)
     * @return the format to configure the audio encoder with
     */
    public static MediaFormat build(MediaFormat sourceFormat) {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE,
                sourceFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE), CHANNEL_COUNT);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        return format;
    }
}
