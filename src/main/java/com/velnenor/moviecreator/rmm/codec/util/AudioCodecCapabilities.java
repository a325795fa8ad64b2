package com.velnenor.moviecreator.rmm.codec.util;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.support.annotation.VisibleForTesting;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogDump;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * This is utility class to judge the device capabilities regarding the audio codec.
 */
public class AudioCodecCapabilities {
    /**
     * Built once when the class loads, from the device codec list; every later check reuses this
     * array.
     */
    private static final String[] SUPPORTED_MIMES = getSupportedAudioTypes();

    /**
     * Checks codec capabilities.
     *
     * @param context Context.
     * @param path Target file path.
     * @return whether the codec is capable to digest. <code>true</code>: capable to digest.
     * <code>false</code>: unable to digest
     */
    public static boolean checkCodecCapabilities(Context context, String path) {
        boolean result = false;
        // Null when the source cannot be opened, which makes the result false.
        MediaExtractor extractor = CodecUtil.createMediaExtractor(context, path);
        if (extractor != null) {
            // The format lookup also selects the first audio track, and the seek check reads
            // samples from that selected track, so this order matters.
            if (isSupportFormat(CodecUtil.getAudioMediaFormat(extractor))
                    && isSupportSeekTo(extractor)) {
                result = true;
            }
            // Released whether or not the checks passed.
            extractor.release();
        }
        return result;
    }

    /**
     * Judges whether the audio file format is supported or not.
     *
     * @param mediaFormat Media format.
     * @return whether the audio file format is supported or not.
     */
    @VisibleForTesting
    static boolean isSupportFormat(MediaFormat mediaFormat) {
        return mediaFormat != null
                && isSupportChannelCount(mediaFormat)
                && isSupportMimeType(CodecUtil.getMimeTypeFor(mediaFormat));
    }

    /**
     * Seeks to 1,000,000 us (1 s). A source counts as seekable only if the sample time after the
     * seek is above zero.
     */
    private static boolean isSupportSeekTo(MediaExtractor extractor) {
        extractor.seekTo(1000000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        boolean result = extractor.getSampleTime() > 0;
        Dog.d("PLYR").res(result).pet();
        return result;
    }

    /**
     * Judges whether channel count is supported or not.
     *
     * @param mediaFormat Media Format.
     * @return whether channel count is supported or not.
     */
    @VisibleForTesting
    static boolean isSupportChannelCount(MediaFormat mediaFormat) {
        // Stays 0 in the log when the format has no channel count.
        int channelCount = 0;
        boolean result = false;
        if (mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Only mono and stereo are accepted.
            if (channelCount == 1 || channelCount == 2) {
                result = true;
            }
        }
        Dog.d("PLYR").arg("channelCount", channelCount).res(result).pet();
        return result;
    }

    /**
     * Judges whether mimeType is supported or not.
     *
     * @param mimeType Mime type.
     * @return whether mime Type is supported or not.
     */
    @VisibleForTesting
    static boolean isSupportMimeType(String mimeType) {
        boolean result = false;
        // The comparison ignores case. A null mime type never matches, and an empty list rejects
        // every type.
        for (String type : SUPPORTED_MIMES) {
            if (type.equalsIgnoreCase(mimeType)) {
                result = true;
                break;
            }
        }
        Dog.d("PLYR").arg("mimeType", mimeType).res(result).pet();
        return result;
    }

    /**
     * Collects decoder types only. The lower-case copy is used just for the comparison, and the
     * original spelling is stored. The set drops types that several codecs list. "audio/dsd" is
     * left out.
     */
    private static String[] getSupportedAudioTypes() {
        Set<String> mimeSet = new HashSet<>();
        for (MediaCodecInfo info : CodecUtil.getMediaCodecInfos()) {
            if (!info.isEncoder()) {
                String[] types = info.getSupportedTypes();
                for (String type : types) {
                    String mime = type.toLowerCase(Locale.ENGLISH);
                    if (mime.startsWith("audio/") && !mime.equals("audio/dsd")) {
                        mimeSet.add(type);
                    }
                }
            }
        }
        Dog.d("PLYR").res(new DogDump(mimeSet, true)).pet();
        return mimeSet.toArray(new String[mimeSet.size()]);
    }
}
