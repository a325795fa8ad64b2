package com.velnenor.moviecreator.rmm.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.content.ContentUris;
import android.graphics.SurfaceTexture;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The phone's media hardware for the playback and save tests, on top of Robolectric's shadows:
 * an avc and an aac codec that hand their input on as their output, music tracks for the
 * extractor, an audio output that plays what is written at once, and the two things the shadows
 * leave out (a surface texture's buffer size gives the size of the canvas locked on it, a
 * surface-fed video encoder ends its stream on signalEndOfInputStream, and the media scanner
 * answers each scanned file with its media store uri).
 */
public final class PlaybackDevice {

    public static final int SAMPLE_RATE = 48000;
    public static final int CHANNELS = 2;

    private static final int NATIVE_EVENT_MARKER = 3;
    private static final int NATIVE_EVENT_NEW_POS = 4;

    private static final ShadowAudioTrack.OnAudioDataWrittenListener INSTANT_PLAYBACK =
            (track, data, format) -> {
                postAudioTrackEvent(track, NATIVE_EVENT_NEW_POS);
                postAudioTrackEvent(track, NATIVE_EVENT_MARKER);
            };

    private PlaybackDevice() {
    }

    /**
     * Records the default buffer size that a SurfaceTexture's consumer would allocate.
     */
    @Implements(SurfaceTexture.class)
    public static class ShadowSizedSurfaceTexture extends ShadowSurfaceTexture {
        int mWidth;
        int mHeight;

        @Implementation
        protected void setDefaultBufferSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }
    }

    /**
     * Gives the canvas locked on a SurfaceTexture's Surface that texture's buffer size.
     */
    @Implements(Surface.class)
    public static class ShadowSizedSurface extends ShadowSurface {
        @Override
        @Implementation
        protected Canvas lockCanvas(Rect inOutDirty) {
            Canvas canvas = super.lockCanvas(inOutDirty);
            SurfaceTexture texture = getSurfaceTexture();
            if (texture != null) {
                ShadowSizedSurfaceTexture size = Shadow.extract(texture);
                ShadowLegacyCanvas shadowCanvas = Shadow.extract(canvas);
                shadowCanvas.setWidth(size.mWidth);
                shadowCanvas.setHeight(size.mHeight);
            }
            return canvas;
        }
    }

    /**
     * An encoder fed through an input surface: the surface is a real one, and the end of the
     * input stream reaches the output as an empty end-of-stream buffer.
     */
    @Implements(MediaCodec.class)
    public static class ShadowSurfaceInputCodec extends ShadowMediaCodec {
        @RealObject
        private MediaCodec mCodec;

        @Implementation
        protected Surface createInputSurface() {
            return new Surface(new SurfaceTexture(0));
        }

        @Implementation
        protected void signalEndOfInputStream() {
            int index = mCodec.dequeueInputBuffer(-1);
            mCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    /**
     * The media scanner: each scanned file gets the next content uri of the video media store.
     */
    @Implements(MediaScannerConnection.class)
    public static class ShadowScanningMediaScannerConnection {
        private static final AtomicLong sNextId = new AtomicLong(1);

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        sNextId.getAndIncrement());
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }
    }

    /**
     * Grants the storage permissions the app asks for and installs the codecs.
     */
    public static void install(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installCodecs();
    }

    /**
     * Lists and creates an avc and an aac encoder and decoder whose output is their input.
     */
    public static void installCodecs() {
        ShadowMediaCodec.CodecConfig passThrough =
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in));
        for (String mime : new String[] {MediaFormat.MIMETYPE_VIDEO_AVC,
                MediaFormat.MIMETYPE_AUDIO_AAC}) {
            ShadowMediaCodec.addDecoder(mime, passThrough);
            ShadowMediaCodec.addEncoder(mime, passThrough);
        }
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                SAMPLE_RATE, CHANNELS);
        ShadowMediaCodecList.addCodec(codec("vendor.avc.encoder", video, true));
        ShadowMediaCodecList.addCodec(codec("vendor.avc.decoder", video, false));
        ShadowMediaCodecList.addCodec(codec("vendor.aac.encoder", audio, true));
        ShadowMediaCodecList.addCodec(codec("vendor.aac.decoder", audio, false));
    }

    private static MediaCodecInfo codec(String name, MediaFormat format, boolean encoder) {
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities =
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(encoder);
        if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
            capabilities.setColorFormats(new int[] {
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
        }
        return MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setIsEncoder(encoder)
                .setCapabilities(capabilities.build())
                .build();
    }

    /**
     * Makes uri an aac music track of the given length for the extractor; the pass-through decoder
     * turns it into that much 16-bit stereo PCM (a quiet square wave).
     */
    public static void addMusic(Context context, Uri uri, int durationMs) {
        byte[] pcm = new byte[SAMPLE_RATE * CHANNELS * 2 / 1000 * durationMs];
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            pcm[i + 1] = (byte) ((i / 400) % 2 == 0 ? 0x10 : -0x10);
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                SAMPLE_RATE, CHANNELS);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri, null), format, pcm);
    }

    /**
     * From now on, every AudioTrack plays what is written to it at once: its position and marker
     * events follow each write. Undone by stopInstantPlayback.
     */
    public static void playAudioInstantly() {
        ShadowAudioTrack.addAudioDataListener(INSTANT_PLAYBACK);
    }

    public static void stopInstantPlayback() {
        ShadowAudioTrack.removeAudioDataListener(INSTANT_PLAYBACK);
    }

    private static void postAudioTrackEvent(AudioTrack track, int event) {
        ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(track)),
                ClassParameter.from(int.class, event),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, null));
    }

    /**
     * Runs the main looper until condition holds, while the app's worker threads run.
     *
     * @throws AssertionError after timeoutMs
     */
    public static void runUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
