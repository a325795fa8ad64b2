package com.velnenor.moviecreator.rmm.codec.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.io.IOException;

public class CodecUtil {

    /**
     * Create MediaExtractor instance.
     *
     * @param context Context.
     * @param path Source path or uri; asset files are opened through the asset manager.
     * @return MediaExtractor. The value may be null due to {@link IOException}
     */
    public static MediaExtractor createMediaExtractor(Context context, String path) {
        MediaExtractor mediaExtractor = null;
        AssetFileDescriptor descriptor = null;
        try {
            mediaExtractor = new MediaExtractor();
            if (path.startsWith("file:///android_asset/")) {
                String filePath = path.substring("file:///android_asset/".length());
                descriptor = context.getAssets().openFd(filePath);
                mediaExtractor.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength());
            } else {
                mediaExtractor.setDataSource(context, Uri.parse(path), null);
            }
        } catch (IOException e) {
            // On an open failure, the extractor is released and null is returned.
            Dog.e(" COM", "Failed to open the data source.", e);
            if (mediaExtractor != null) {
                mediaExtractor.release();
                mediaExtractor = null;
            }
        } finally {
            // The descriptor is closed whether or not setDataSource succeeded.
            try {
                if (descriptor != null) {
                    descriptor.close();
                }
            } catch (IOException e) {
                Dog.e(" COM", "Failed to close the asset file descriptor.", e);
            }
        }
        return mediaExtractor;
    }

    /**
     * Create a video encoder instance.
     *
     * @param codecInfo Target {@link MediaCodecInfo}. It also holds the
     * codec name.
     * @param videoFormat Target video format.
     * @return MediaCodec instance. It must be released after processing.
     * @throws MediaCodecException The error between from
     * {@link MediaCodec#createByCodecName(String)} and
     * {@link MediaCodec#configure(MediaFormat, Surface, MediaCrypto, int)} API's are handled as the
     * same type
     * @throws IOException The error from {@link MediaCodec#createByCodecName(String)} API.
     */
    public static MediaCodec createVideoEncoder(MediaCodecInfo codecInfo,
                                                MediaFormat videoFormat)
            throws MediaCodecException, IOException {
        MediaCodec encoder = null;
        try {
            // Runtime errors from creating or configuring the codec are rethrown as the checked
            // MediaCodecException. The codec is returned configured but not started.
            encoder = MediaCodec.createByCodecName(codecInfo.getName());
            encoder.configure(videoFormat,
                    null,
                    null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (RuntimeException e) {
            if (encoder != null) {
                encoder.release();
            }
            throw new MediaCodecException(e);
        }
        return encoder;
    }

    /**
     * Create a video decoder instance.
     *
     * @param mime Mime type of the video.
     * @param videoWidth Target video's width.
     * @param videoHeight Target video's height.
     * @return MediaCodec instance. It must be released after processing.
     * @throws MediaCodecException The error between from
     * {@link MediaCodec#createByCodecName(String)} and
     * {@link MediaCodec#configure(MediaFormat, Surface, MediaCrypto, int)} API's are handled as the
     * same type
     * @throws IOException The error from
     * {@link MediaCodec#createDecoderByType(String)} API
     */
    public static MediaCodec createVideoDecoder(String mime, int videoWidth, int videoHeight)
            throws MediaCodecException, IOException {

        MediaCodec decoder = null;
        try {
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(mime, videoWidth, videoHeight);
            // Picks a decoder by type rather than by name. The codec is returned configured but
            // not started.
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(mediaFormat, null, null, 0);
        } catch (RuntimeException e) {
            if (decoder != null) {
                decoder.release();
            }
            throw new MediaCodecException(e);
        }
        return decoder;
    }

    /**
     * Create a audio encoder instance.
     *
     * @param codecInfo Target {@link MediaCodecInfo}. It also holds the
     * Codec name.
     * @param audioFormat Target audio format.
     * @return MediaCodec instance. It must be released after processing.
     * @throws IOException The error from {@link MediaCodec#createByCodecName(String)} API.
     * @throws MediaCodecException The error between from
     * {@link MediaCodec#createByCodecName(String)} and
     * {@link MediaCodec#configure(MediaFormat, Surface, MediaCrypto, int)} API's are handled as the
     * same type
     */
    public static MediaCodec createAudioEncoder(MediaCodecInfo codecInfo,
                                                MediaFormat audioFormat)
            throws MediaCodecException, IOException {
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createByCodecName(codecInfo.getName());
            codec.configure(audioFormat,
                    null,
                    null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (RuntimeException e) {
            // The partly created codec is released before the error is rethrown.
            if (codec != null) {
                codec.release();
            }
            throw new MediaCodecException(e);
        }
        return codec;
    }

    /**
     * Create a audio decoder instance.
     *
     * @param mediaExtractor The target audio's MediaExtractor instance.
     * @return MediaCodec instance. It must be released after processing.
     * @throws IOException The error from
     * {@link MediaCodec#createDecoderByType(String)} API
     * @throws MediaCodecException The error from
     * {@link MediaCodec#createDecoderByType(String)} API
     */
    public static MediaCodec createAudioDecoder(MediaExtractor mediaExtractor)
            throws IOException, MediaCodecException {
        MediaCodec audioDecoder = null;
        try {
            // As a side effect, this selects the first audio track on the extractor. Returns null
            // when there is no audio track.
            int inputAudioTrack = getAndSelectAudioTrackIndex(mediaExtractor);
            if (inputAudioTrack >= 0) {
                MediaFormat inputFormat = mediaExtractor.getTrackFormat(inputAudioTrack);
                audioDecoder = createAudioDecoder(inputFormat);
            }
        } catch (RuntimeException e) {
            throw new MediaCodecException(e);
        }
        return audioDecoder;
    }

    /**
     * Create a audio decoder instance.
     *
     * @param inputFormat Target audio's input format.
     * @return MediaCodec instance. It must be released after processing.
     * @throws IOException The error from
     * {@link MediaCodec#createDecoderByType(String)} API
     * @throws MediaCodecException The error from
     * {@link MediaCodec#createDecoderByType(String)} API
     */
    public static MediaCodec createAudioDecoder(MediaFormat inputFormat)
            throws IOException, MediaCodecException {
        MediaCodec audioDecoder = null;
        try {
            String inputMime = getMimeTypeFor(inputFormat);
            audioDecoder = MediaCodec.createDecoderByType(inputMime);
            audioDecoder.configure(inputFormat, null, null, 0);
            // Unlike the other factory methods, this decoder is returned already started.
            audioDecoder.start();
        } catch (RuntimeException e) {
            if (audioDecoder != null) {
                audioDecoder.release();
            }
            throw new MediaCodecException(e);
        }
        return audioDecoder;
    }

    /**
     * Create a MediaMuxer instance.
     *
     * @param outputPath Output file path.
     * @param orientationHint Orientation hint of the output video.
     * @return MediaMuxer instance. It may be null if the construction failed.
     */
    public static MediaMuxer createMediaMuxer(String outputPath, int orientationHint) {
        MediaMuxer mediaMuxer = null;
        try {
            mediaMuxer = new MediaMuxer(outputPath,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // MediaMuxer accepts the orientation hint only before start, so it is set right after
            // construction.
            mediaMuxer.setOrientationHint(orientationHint);
        } catch (IOException e) {
            Dog.e(" COM", "Failed to construct the MediaMuxer.", e);
        }
        // Null when construction throws IOException.
        return mediaMuxer;
    }

    /**
     * To get the MediaCodecInfo suitable for the specified MimeType.
     *
     * @param mimeType The Mime type.
     * @return MediaCodecInfo instance. It has null value if no codec supports the Mime type.
     */
    @Nullable
    public static MediaCodecInfo selectCodec(String mimeType) {
        // Skips decoders and returns the first encoder in list order that lists the type, ignoring
        // case.
        MediaCodecInfo[] mediaCodecInfos = getMediaCodecInfos();
        for (MediaCodecInfo codecInfo : mediaCodecInfos) {
            if (!codecInfo.isEncoder()) {
                continue;
            }

            for (String type : codecInfo.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        Dog.e(" COM")
                .arg("mimeType", mimeType)
                .msg("codec not found")
                .pet();
        return null;
    }

    public static MediaCodecInfo[] getMediaCodecInfos() {
        // A new list of all codecs is built on every call.
        return new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
    }

    private static int getAndSelectAudioTrackIndex(MediaExtractor mediaExtractor) {
        // Stays -1 when no track is audio or the track query throws. Only the first audio track is
        // selected, and it stays selected.
        int result = -1;
        try {
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; ++i) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                if (isAudioFormat(format)) {
                    mediaExtractor.selectTrack(i);
                    result = i;
                    break;
                }
            }
        } catch (RuntimeException e) {
            Dog.e(" COM", "Failed to get track count.", e);
        }
        return result;
    }

    /**
     * Also selects the audio track, so later sample reads on this extractor come from it.
     */
    public static MediaFormat getAudioMediaFormat(MediaExtractor mediaExtractor) {
        MediaFormat result = null;
        try {
            int audioTrackIndex = getAndSelectAudioTrackIndex(mediaExtractor);
            if (audioTrackIndex >= 0) {
                result = mediaExtractor.getTrackFormat(audioTrackIndex);
            }
            Dog.d(" COM")
                    .arg("index", audioTrackIndex)
                    .res(result)
                    .pet();
        } catch (RuntimeException e) {
            Dog.e(" COM", "Failed to get track count.", e);
        }
        return result;
    }

    private static boolean isAudioFormat(MediaFormat format) {
        String mime = getMimeTypeFor(format);
        return mime.startsWith("audio/");
    }

    public static String getMimeTypeFor(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }

    public static void startMediaCodec(MediaCodec mediaCodec) throws MediaCodecException {
        try {
            mediaCodec.start();
        } catch (MediaCodec.CodecException e) {
            // The codec is released on failure, so callers must not use or release it after this
            // throws.
            mediaCodec.release();
            throw new MediaCodecException(e);
        } catch (RuntimeException e) {
            mediaCodec.release();
            throw new MediaCodecException(e);
        }
    }

    /**
     * Adjusts the audio start time to the sample time found by seeking the first audio track.
     *
     * @param context Context value.
     * @param startTimeMs Preferred start time.
     * @param uri Audio file uri.
     * @return Actual audio start time to be mixed.
     */
    public static int getAdjustedAudioStartTimeMs(Context context, int startTimeMs, Uri uri) {
        // Times are in ms here, while the extractor works in us.
        MediaExtractor mediaExtractor = new MediaExtractor();
        int adjustedStartTime = startTimeMs;
        try {
            mediaExtractor.setDataSource(context, uri, null);
        } catch (IOException e) {
            mediaExtractor.release();
            return startTimeMs;
        }
        for (int trackItr = 0; trackItr < mediaExtractor.getTrackCount(); ++trackItr) {
            MediaFormat format = mediaExtractor.getTrackFormat(trackItr);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                mediaExtractor.selectTrack(trackItr);
                // Example: 2500 ms seeks to 2,500,000 us. If the sync sample before that is at
                // 2,320,000 us, the result is 2320 ms.
                mediaExtractor.seekTo(startTimeMs * 1000L,
                        MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                // A sample time of zero or below keeps the requested start time.
                if (mediaExtractor.getSampleTime() > 0) {
                    adjustedStartTime = (int)(mediaExtractor.getSampleTime() / 1000);
                }
                // Only the first audio track is used.
                break;
            }
        }
        mediaExtractor.release();
        return adjustedStartTime;
    }
}
