/*
 * Checks that MediaFormatGetter.getAudioMediaFormat falls back to a 48000 Hz, two-channel format
 * when the decoder never reports an output format change. The shadow codec registered through
 * Config makes that happen. The test decodes a stored music file on its own thread, with a time
 * limit.
 */
package com.velnenor.moviecreator.rmm.codec.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.moviecreator.rmm.player.StoredProjects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaFormatGetterTest.ShadowFormatlessCodec.class)
public class MediaFormatGetterTest {

    /**
     * A decoder that reaches the end of its stream without reporting an output format change.
     */
    @Implements(MediaCodec.class)
    public static class ShadowFormatlessCodec extends ShadowMediaCodec {
        @Implementation
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            // Clearing the pending format before each dequeue means the shadow only hands out
            // buffers until end of stream and never a format change.
            ReflectionHelpers.setField(this, "pendingOutputFormat", null);
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        }
    }

    @Test
    public void returnsTheDefaultsWhenDecodingEndsBeforeAFormatChange() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PlaybackDevice.installCodecs();
        Uri music = StoredProjects.musicUri(context);
        PlaybackDevice.addMusic(context, music, 100);

        // The call runs on a daemon thread and task.get waits at most ten seconds. A decode loop
        // that never ends fails with a TimeoutException instead of hanging the run, and the daemon
        // flag keeps the stuck thread from holding the JVM open.
        FutureTask<MediaFormat> task = new FutureTask<>(
                () -> MediaFormatGetter.getAudioMediaFormat(context, music.toString()));
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        MediaFormat format = task.get(10, TimeUnit.SECONDS);
        assertEquals(48000, format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(2, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
    }
}
