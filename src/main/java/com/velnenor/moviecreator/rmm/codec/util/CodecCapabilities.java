/*
 * Probes the device's codecs by actually creating and configuring them, then releasing them, to
 * decide whether export, playback and audio mixing can run on hardware codecs or must fall back to
 * a low spec mode. Each public check builds codecs through the private create helpers, which wrap
 * CodecUtil and return null instead of throwing, keeps every created codec in a list, and releases
 * that list in a finally block. A codec whose name starts with "OMX.google" is treated as software
 * and ends a video check early. The public methods are synchronized on the instance, and the
 * ultra-wide and mixing checks call hasExportCapability under the same monitor, which works
 * because Java locks are reentrant.
 */
package com.velnenor.moviecreator.rmm.codec.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.velnenor.moviecreator.rmm.codec.digest.config.DigestOutputAudioFormat;
import com.velnenor.moviecreator.rmm.codec.digest.config.DigestOutputVideoFormat;
import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CodecCapabilities {
    /**
     * Package-private, so code outside this package obtains the instance through
     * CodecCapabilitiesManager.getCodecCapabilities.
     */
    CodecCapabilities() {
    }

    /**
     * Indicates whether this device can support export at specific resolutions.
     *
     * @param videoWidth Video width.
     * @param videoHeight Video height.
     * @return to judge HW performance. <code>true</code>: capable of HW operation.
     * <code>false</code>: must work for SW operation
     */
    public synchronized boolean hasExportCapability(int videoWidth, int videoHeight) {
        // Each codec is added here before its name is checked, so the finally block releases it
        // even when the method returns early.
        List<MediaCodec> codecList = new ArrayList<>();
        try {
            MediaCodec encoder = createVideoEncoder(videoWidth, videoHeight);
            if (encoder != null) {
                codecList.add(encoder);
                if (encoder.getCodecInfo().getName().startsWith("OMX.google")) {
                    Dog.d("PLYR").msg("Using SW encoder.").res(false).pet();
                    return false;
                }
            }

            // The decoder is created while the encoder is still held, so the check needs both to
            // exist at once at the given size.
            MediaCodec decoder = createVideoDecoder(videoWidth, videoHeight);
            if (decoder != null) {
                codecList.add(decoder);
                if (decoder.getCodecInfo().getName().startsWith("OMX.google")) {
                    Dog.d("PLYR").msg("Using SW decoder.").res(false).pet();
                    return false;
                }
            }
            // True only when both codecs were created; a null from either helper leaves the size
            // at 1 or 0.
            boolean result = codecList.size() == 2;
            Dog.d("PLYR")
                    .msg("%d codec(s) available.", codecList.size())
                    .msg("Saver will use a low spec codec mode if no multiple codecs available.")
                    .res(result)
                    .pet();
            return result;
        } finally {
            // Runs on every exit path, including the early returns for software codecs.
            for (MediaCodec codec : codecList) {
                codec.release();
            }
        }
    }

    /**
     * Indicates whether playback has to use the low spec codec mode.
     *
     * @return <code>true</code>: a SW decoder is used or two HW decoders are not available.
     * <code>false</code>: two HW decoders are available.
     * @see #createVideoDecoder
     * @see #isLowSpecCodecForAudioMixing()
     */
    public synchronized boolean isLowSpecCodecForPlay() {
        // Playback is probed at 1920x1080, or at 2520x1080 when ultra-wide export is available;
        // isUltraWideAvailable releases its own probe codecs before returning, so none of them are
        // alive when the decoders below are created.
        int videoWidth = 1920;
        if (isUltraWideAvailable()) {
            videoWidth = 2520;
        }

        List<MediaCodec> codecList = new ArrayList<>();
        try {
            MediaCodec decoder = createVideoDecoder(videoWidth, 1080);
            if (decoder != null) {
                codecList.add(decoder);
                if (decoder.getCodecInfo().getName().startsWith("OMX.google")) {
                    Dog.d("PLYR").msg("Using SW decoder.").res(true).pet();
                    return true;
                }
            }

            // A second decoder of the same size is created while the first is still held, testing
            // whether two can exist at the same time.
            decoder = createVideoDecoder(videoWidth, 1080);
            if (decoder != null) {
                codecList.add(decoder);
                if (decoder.getCodecInfo().getName().startsWith("OMX.google")) {
                    Dog.d("PLYR").msg("Using SW decoder.").res(true).pet();
                    return true;
                }
            }

            // Example: the first decoder is created, the second comes back null, the size is 1, so
            // low spec mode is reported.
            boolean result = codecList.size() != 2;
            Dog.d("PLYR")
                    .msg("%d codec(s) available.", codecList.size())
                    .msg("Player will use a low spec codec mode if no multiple codecs available.")
                    .res(result)
                    .pet();
            return result;
        } finally {
            for (MediaCodec codec : codecList) {
                codec.release();
            }
        }
    }

    /**
     * Indicates whether audio mixing has to use the low spec codec mode.
     *
     * @return <code>true</code>: a SW video codec is used or not all of the needed codecs
     * are available. <code>false</code>: all of the needed HW codecs are available.
     * @see #createVideoDecoder
     * @see #createVideoEncoder
     * @see #isLowSpecCodecForPlay()
     */
    public synchronized boolean isLowSpecCodecForAudioMixing() {
        int videoWidth = 1920;
        if (isUltraWideAvailable()) {
            videoWidth = 2520;
        }
        // Video and audio codecs are counted separately because the result needs exactly 3 video
        // and 5 audio instances.
        List<MediaCodec> videoCodecList = new ArrayList<>();
        List<MediaCodec> audioCodecList = new ArrayList<>();
        try {
            try {
                // hasExportCapability runs before any codec of this method exists and releases its
                // own; if export fails at the chosen width, the encoder is probed at 1280x720
                // instead.
                MediaCodec encoder
                        = hasExportCapability(videoWidth, 1080) ?
                        createVideoEncoder(videoWidth, 1080)
                        : createVideoEncoder(1280, 720);
                if (encoder != null) {
                    videoCodecList.add(encoder);
                    if (encoder.getCodecInfo().getName().startsWith("OMX.google")) {
                        Dog.d("PLYR").msg("Using SW video encoder.").res(true).pet();
                        return true;
                    }
                }
                MediaCodec decoder = createVideoDecoder(videoWidth, 1080);
                if (decoder != null) {
                    videoCodecList.add(decoder);
                    if (decoder.getCodecInfo().getName().startsWith("OMX.google")) {
                        Dog.d("PLYR").msg("Using SW video decoder.").res(true).pet();
                        return true;
                    }
                }

                decoder = createVideoDecoder(videoWidth, 1080);
                if (decoder != null) {
                    videoCodecList.add(decoder);
                    if (decoder.getCodecInfo().getName().startsWith("OMX.google")) {
                        Dog.d("PLYR").msg("Using SW video decoder.").res(true).pet();
                        return true;
                    }
                }

                // Audio codecs are counted but their names are not checked; one AAC encoder and
                // four AAC decoders are requested, all held at the same time.
                MediaCodec audioEncoder = createAudioEncoder(MediaFormat.MIMETYPE_AUDIO_AAC);
                if (audioEncoder != null) {
                    audioCodecList.add(audioEncoder);
                }

                // CodecUtil.createAudioDecoder also starts the decoder, so these stay running
                // instances until the finally block releases them.
                MediaCodec audioDecoder = createAudioDecoder(MediaFormat.MIMETYPE_AUDIO_AAC);
                if (audioDecoder != null) {
                    audioCodecList.add(audioDecoder);
                }

                audioDecoder = createAudioDecoder(MediaFormat.MIMETYPE_AUDIO_AAC);
                if (audioDecoder != null) {
                    audioCodecList.add(audioDecoder);
                }

                audioDecoder = createAudioDecoder(MediaFormat.MIMETYPE_AUDIO_AAC);
                if (audioDecoder != null) {
                    audioCodecList.add(audioDecoder);
                }

                audioDecoder = createAudioDecoder(MediaFormat.MIMETYPE_AUDIO_AAC);
                if (audioDecoder != null) {
                    audioCodecList.add(audioDecoder);
                }
            } catch (RuntimeException e) {
                // A runtime failure stops the creation of further codecs; the result is then
                // computed from whatever codecs were created before it, and those are still
                // released.
                Dog.e("PLYR", "Failed to check the codec capability.", e);
            }

            // Example: an encoder and two video decoders (3) plus one encoder and four decoders
            // for audio (5) give false; any missing instance gives true.
            boolean result = videoCodecList.size() != 3 || audioCodecList.size() != 5;
            Dog.d("PLYR")
                    .msg("video %d codec(s), audio %d codec(s) available.",
                            videoCodecList.size(),
                            audioCodecList.size())
                    .msg("Player will use a low spec codec mode if no multiple codecs available.")
                    .res(result)
                    .pet();
            return result;
        } finally {
            for (MediaCodec codec : videoCodecList) {
                codec.release();
            }
            for (MediaCodec codec : audioCodecList) {
                codec.release();
            }
        }
    }

    /**
     * Indicates whether this device can support ultra-wide resolution.
     *
     * @return <code>true</code>: ultra-wide export is supported by a HW encoder.
     * <code>false</code>: ultra-wide export is not supported.
     */
    public synchronized boolean isUltraWideAvailable() {
        // A hardware encoder and decoder pair at 2520x1080 must be creatable first; only then is
        // the encoder's AVC capability asked whether that exact size is supported.
        if (hasExportCapability(2520, 1080)) {
            MediaCodec encoder = null;
            try {
                encoder = createVideoEncoder(2520, 1080);
                if (encoder != null) {
                    MediaCodecInfo.CodecCapabilities cc
                            = encoder.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    // cc is null when the selected encoder does not list AVC; that case and an
                    // unsupported size both fall through to false.
                    if (cc != null && cc.getVideoCapabilities().isSizeSupported(2520, 1080)) {
                        return true;
                    }
                }
            } finally {
                if (encoder != null) {
                    encoder.release();
                }
            }
        }
        return false;
    }

    /**
     * Creates a video decoder instance.
     *
     * @param videoWidth Video width.
     * @param videoHeight Video height.
     * @return mediacodec instance. It may be null if the creation failed.
     * @see #isLowSpecCodecForPlay()
     * @see #isLowSpecCodecForAudioMixing()
     * @see #hasExportCapability(int, int)
     */
    private MediaCodec createVideoDecoder(int videoWidth, int videoHeight) {
        // Wraps CodecUtil.createVideoDecoder, which picks a decoder by the AVC type and configures
        // it without a surface; failures are logged and turned into null so callers only count
        // instances.
        MediaCodec decoder = null;
        try {
            decoder = CodecUtil.createVideoDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                    videoWidth,
                    videoHeight);
        } catch (IOException | MediaCodecException e) {
            Dog.e("PLYR", "Failed to create a video decoder.", e);
        }
        Dog.d("PLYR")
                .res(decoder)
                .pet();
        return decoder;
    }

    /**
     * Creates a video encoder instance.
     *
     * @param videoWidth Video width.
     * @param videoHeight Video height.
     * @return mediacodec instance. It may be null if the creation failed.
     * @see #isLowSpecCodecForAudioMixing()
     * @see #hasExportCapability(int, int)
     * @see #isUltraWideAvailable()
     */
    private MediaCodec createVideoEncoder(int videoWidth, int videoHeight) {
        // The encoder is the first one CodecUtil.selectCodec finds that lists AVC, so the
        // software-name checks apply to that codec; null is returned when none exists.
        MediaCodecInfo codecInfo = CodecUtil.selectCodec(MediaFormat.MIMETYPE_VIDEO_AVC);
        if (codecInfo == null) {
            return null;
        }

        MediaCodec encoder = null;
        try {
            // The format is built by DigestOutputVideoFormat from the given size plus fixed
            // values, so the probe configures the encoder as that builder defines.
            MediaFormat videoFormat = DigestOutputVideoFormat
                    .build(videoWidth,
                            videoHeight,
                            18000000,
                            30);
            encoder = CodecUtil.createVideoEncoder(codecInfo, videoFormat);
        } catch (IOException | MediaCodecException e) {
            Dog.e("PLYR", "Failed to create a video encoder.", e);
        }
        Dog.d("PLYR")
                .res(encoder)
                .pet();
        return encoder;
    }

    /**
     * Builds a 48000 Hz, two-channel format for the given MIME type; CodecUtil chooses the decoder
     * by type, configures and starts it, and failures become null.
     */
    private MediaCodec createAudioDecoder(String mimeType) {
        MediaCodec audioDecoder = null;
        try {
            MediaFormat aacFormat = MediaFormat
                    .createAudioFormat(mimeType,
                            48000,
                            2);
            audioDecoder = CodecUtil.createAudioDecoder(aacFormat);
        } catch (IOException | MediaCodecException e) {
            Dog.e("PLYR", "Can not create audio decoder.", e);
        }
        return audioDecoder;
    }

    /**
     * Uses the first encoder listing the MIME type, configured with a 44100 Hz stereo format
     * passed through DigestOutputAudioFormat.build; returns null when no encoder lists the type or
     * creation fails.
     */
    private MediaCodec createAudioEncoder(String mimeType) {
        MediaCodecInfo codecInfo = CodecUtil.selectCodec(mimeType);
        if (codecInfo == null) {
            return null;
        }

        MediaCodec encoder = null;
        try {
            MediaFormat audioFormat = DigestOutputAudioFormat.
                    build(MediaFormat.createAudioFormat(mimeType, 44100, 2));
            encoder = CodecUtil.createAudioEncoder(codecInfo, audioFormat);
        } catch (IOException | MediaCodecException e) {
            Dog.e("PLYR", "Can not create audio encoder.", e);
        }
        return encoder;
    }
}
