package com.velnenor.moviecreator.rmm.highlight;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The phone's avc encoder and decoder, which the theme asks CodecCapabilities about while it lays
 * out a highlight.
 */
public final class TestCodecs {
    public static void install() {
        ShadowMediaCodec.CodecConfig passThrough =
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
        MediaFormat video =
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        ShadowMediaCodecList.addCodec(codec("vendor.avc.encoder", video, true));
        ShadowMediaCodecList.addCodec(codec("vendor.avc.decoder", video, false));
    }

    private static MediaCodecInfo codec(String name, MediaFormat format, boolean encoder) {
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(encoder)
                        .setColorFormats(new int[] {
                                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build();
    }
}
