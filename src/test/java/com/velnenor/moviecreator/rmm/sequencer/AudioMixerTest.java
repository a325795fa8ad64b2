/*
 * Drives an AudioMixer through its input channels and captures everything it emits. setUp installs
 * a PcmHandler that appends each mixed chunk to mOutput and reports each end of stream to both a
 * one-shot latch and a counting semaphore, then starts the mixer; tearDown stops it. Each test
 * feeds chunks of 16-bit samples built by samples(), releases each channel before sending its end
 * of stream, and reads the output only after waiting for an end or for an expected byte count.
 * Samples are read back with PcmUtils and compared with the weighted sums worked out beside the
 * assertions.
 */
package com.velnenor.moviecreator.rmm.sequencer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.velnenor.moviecreator.rmm.codec.PcmUtils;
import com.velnenor.moviecreator.rmm.codec.PullAudioOutputTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The mixing rules of the audio sequencer: the music (master channel, weight 3) and each
 * content's sound (weight 2) are summed by weight; music alone plays at 60 %; the output ends
 * once the released music channel is drained.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMixerTest {

    /**
     * Holds every byte passed to handlePcm, in arrival order; tests read it only through output().
     */
    private final ByteArrayOutputStream mOutput = new ByteArrayOutputStream();
    /**
     * Opens on the first end of stream only, so just the first test, which has a single end, waits
     * on it.
     */
    private final CountDownLatch mEos = new CountDownLatch(1);
    /**
     * Gains one permit for each onEos, so a test with two successive music channels can wait for
     * each end in turn, which the one-count latch cannot do after its first countdown.
     */
    private final Semaphore mEnds = new Semaphore(0);
    private final AudioMixer mMixer = new AudioMixer();
    /**
     * Raw audio at 48000 Hz with 2 channels, used for every channel in both tests.
     */
    private final MediaFormat mFormat = MediaFormat.createAudioFormat("audio/raw", 48000, 2);

    @Before
    public void setUp() {
        mMixer.setOutputChannel(new PullAudioOutputTask.PcmHandler() {
            @Override
            public void formatChanged(MediaFormat mediaFormat) {
            }

            @Override
            public void onOutputStarted(long originalStartTimeUs) {
            }

            @Override
            public synchronized void handlePcm(byte[] pcm, MediaCodec.BufferInfo bufferInfo) {
                // Writes the whole array and ignores the offset and size in bufferInfo, so each
                // chunk counts fully toward the asserted byte totals.
                mOutput.write(pcm, 0, pcm.length);
            }

            @Override
            public void onEos(MediaCodec.BufferInfo bufferInfo) {
                mEos.countDown();
                mEnds.release();
            }
        });
        mMixer.start();
    }

    @After
    public void tearDown() {
        mMixer.stop();
    }

    @Test
    public void musicAndContentSoundAreMixedByWeightAndMusicAloneIsTurnedDown() throws Exception {
        // The content channel exists before the music wakes the mixer up.
        AudioMixer.InputChannel content = mMixer.createInputChannel(mFormat,
                AudioSequencer.VOLUME_WEIGHT_CONTENTS);
        // Music is the master channel; the mixer's output ends when this channel is drained.
        AudioMixer.InputChannel music = mMixer.createMasterInputChannel(mFormat,
                AudioSequencer.VOLUME_WEIGHT_BGM);

        music.handlePcm(samples(4, 1000), info(0));
        content.handlePcm(samples(4, 2000), info(0));
        // Content is released and ended before the second music chunk arrives, so that chunk has
        // nothing to mix with.
        mMixer.releaseInputChannel(content);
        content.onEos(info(0));
        music.handlePcm(samples(4, 1000), info(0));
        mMixer.releaseInputChannel(music);
        music.onEos(info(0));

        // Gives the mixer up to 5 seconds to drain the released music channel.
        assertTrue(mEos.await(5, TimeUnit.SECONDS));
        byte[] out = output();
        // 16 bytes are two 4-sample chunks of 2 bytes each: the mixed chunk and the music-only
        // chunk; the content adds no bytes of its own because it overlaps the first music chunk.
        assertEquals(16, out.length);
        // 1000 * 3/5 + 2000 * 2/5
        assertEquals(1400, PcmUtils.convertOneSampleToInt(out[0], out[1]));
        // Bytes 6 and 7 are the fourth sample, so the whole first chunk is mixed.
        assertEquals(1400, PcmUtils.convertOneSampleToInt(out[6], out[7]));
        // the music alone, at 60 %
        assertEquals(600, PcmUtils.convertOneSampleToInt(out[8], out[9]));
        // Bytes 8 to 15 are the second chunk: 1000 * 3/5 = 600.
        assertEquals(600, PcmUtils.convertOneSampleToInt(out[14], out[15]));
    }

    @Test
    public void theMusicOfTheNextClipPlaysWholeAfterTheFirstHasEnded() throws Exception {
        AudioMixer.InputChannel first = mMixer.createMasterInputChannel(mFormat,
                AudioSequencer.VOLUME_WEIGHT_BGM);
        // The first clip's music is sent alone, released and ended; the semaphore then confirms
        // that its end was reported before the next channel exists.
        first.handlePcm(samples(4, 1000), info(0));
        mMixer.releaseInputChannel(first);
        first.onEos(info(0));
        assertTrue(mEnds.tryAcquire(5, TimeUnit.SECONDS));

        AudioMixer.InputChannel next = mMixer.createMasterInputChannel(mFormat,
                AudioSequencer.VOLUME_WEIGHT_BGM);
        next.handlePcm(samples(4, 2000), info(0));
        // The first chunk is mixed and drained before the second one comes.
        awaitOutputLength(16);
        next.handlePcm(samples(4, 2000), info(0));
        mMixer.releaseInputChannel(next);
        next.onEos(info(0));

        assertTrue(mEnds.tryAcquire(5, TimeUnit.SECONDS));
        byte[] out = output();
        // 8 bytes from the first clip plus two 8-byte chunks from the next.
        assertEquals(24, out.length);
        // The last sample of the next clip, alone: 2000 * 3/5 = 1200.
        assertEquals(1200, PcmUtils.convertOneSampleToInt(out[22], out[23]));
    }

    private void awaitOutputLength(int length) throws InterruptedException {
        // Polls every 10 ms for at most 500 rounds, about 5 seconds.
        for (int i = 0; i < 500 && output().length < length; i++) {
            Thread.sleep(10);
        }
        // Asserts the exact length, so a surplus chunk fails as well as a missing one.
        assertEquals(length, output().length);
    }

    private synchronized byte[] output() {
        return mOutput.toByteArray();
    }

    private static byte[] samples(int count, int value) {
        // Two bytes per sample; samples(4, 1000) gives 8 bytes holding four samples of 1000.
        byte[] pcm = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            PcmUtils.convertIntToOneSample(value, pcm, i * 2);
        }
        return pcm;
    }

    private static MediaCodec.BufferInfo info(long timeUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Offset 0, size 0, presentation time timeUs and no flags; every call in these tests
        // passes 0.
        info.set(0, 0, timeUs, 0);
        return info;
    }
}
