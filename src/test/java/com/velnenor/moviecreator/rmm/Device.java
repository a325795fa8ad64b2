package com.velnenor.moviecreator.rmm;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.IBinder;

import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCreatorServiceImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * What a phone has and Robolectric's device lacks, for the screens that use it: media codecs (an
 * AVC encoder and decoder and an AAC decoder, which the list screen probes when it starts), and
 * binding to the app's own creator service (Robolectric hands a bound connection no binder).
 */
public final class Device {

    private Device() {
    }

    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, HighlightCreatorServiceImpl.class);
        IBinder binder = Robolectric.buildService(HighlightCreatorServiceImpl.class, bind)
                .create().get().onBind(bind);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HighlightCreatorServiceImpl.class), binder);

        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        add("hw.avc.encoder", avc, true);
        add("hw.avc.decoder", avc, false);
        add("hw.aac.decoder",
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2), false);
    }

    private static void add(String name, MediaFormat format, boolean encoder) {
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities =
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(encoder);
        if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
            capabilities.setColorFormats(
                    new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setIsEncoder(encoder)
                .setCapabilities(capabilities.build())
                .build());
    }
}
