/*
 * Finds the audio sample rate of a media source by briefly running a decoder on it.
 * getAudioMediaFormat builds an extractor and audio decoder, runs an input-filling task and an
 * output-pulling task on a two-thread pool, and blocks until the output side reports a format
 * change or ends. The reported sample rate is copied into a format that starts at 48000 Hz and 2
 * channels, so those defaults come back whenever the extractor, the decoder or the format report
 * is missing. Afterwards it stops the workers, waits for both tasks to finish, and only then stops
 * and releases the decoder and extractor.
 */
package com.velnenor.moviecreator.rmm.codec.util;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.velnenor.moviecreator.rmm.codec.FillDecoderInputBufferTask;
import com.velnenor.moviecreator.rmm.codec.PullAudioOutputTask;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.util.WorkerThreadFactory;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The helper class to extract {@link MediaFormat} from uri.
 */
public class MediaFormatGetter {

    /**
     * Gets mediaFormat with key format info from uri.
     * @param context the Context
     * @param path Uri ex. content://media/external/video/media/13
     * @return mediaFormat with key info
     * */
    public static MediaFormat getAudioMediaFormat(Context context, String path) {
        // Two threads, one for each task, so input feeding and output pulling run at the same time
        // and neither can starve the other.
        final ExecutorService executorService = Executors.newFixedThreadPool(2,
                new WorkerThreadFactory(MediaFormatGetter.class));
        final MediaFormat mediaFormat = new MediaFormat();
        // Defaults returned as they are when nothing can be decoded; only the sample rate is
        // replaced later, so the channel count always stays 2.
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 48000);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        final MediaExtractor extractor = CodecUtil.createMediaExtractor(context, path);
        boolean interrupted = false;
        // With no extractor the method returns the defaults without starting any thread.
        if (extractor != null) {
            MediaCodec decoder = null;
            try {
                decoder = CodecUtil.createAudioDecoder(extractor);
            } catch (IOException | MediaCodecException e) {
                Dog.e("PLYR", "Can not create audio decoder.", e);
            }
            // If the decoder cannot be created, the extractor is still released below and the
            // defaults are returned.
            if (decoder != null) {
                //Wait until we get the format info.
                final CountDownLatch formatChangedSignal = new CountDownLatch(1);
                // Sized for the two tasks it is handed to; the second wait below relies on it so
                // the decoder is not released while a task may still use it.
                final CountDownLatch countDownLatch = new CountDownLatch(2);
                final FillDecoderInputBufferTask fillInputTask = new FillDecoderInputBufferTask(
                        MediaFormatGetter.class.getSimpleName(), extractor, decoder,
                        null, countDownLatch);
                final PullAudioOutputTask pullAudioOutputTask = new PullAudioOutputTask(
                        MediaFormatGetter.class.getSimpleName(),
                        null,
                        countDownLatch,
                        decoder,
                        new PullAudioOutputTask.PcmHandler() {
                            @Override
                            public void formatChanged(MediaFormat newFormat) {
                                // Only the sample rate is copied; for example a reported 44100 Hz
                                // gives a result of 44100 Hz with 2 channels.
                                mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE,
                                        newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                                formatChangedSignal.countDown();
                            }

                            @Override
                            public void onOutputStarted(long timeUs) {
                                //No need.
                            }

                            @Override
                            public void handlePcm(byte[] mSamples, MediaCodec.BufferInfo mNextBufferInfo) {
                                //No need.
                            }

                            @Override
                            public void onEos(MediaCodec.BufferInfo info) {
                                //No need.
                            }
                        });
                executorService.submit(fillInputTask);
                // The wrapper counts the format latch down when the output task returns, so the
                // wait below cannot hang on a stream that never reports a format.
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        pullAudioOutputTask.run();
                        // No format change can come once the output task has ended.
                        formatChangedSignal.countDown();
                    }
                });
                try {
                    // There is no timeout, so this returns only after formatChanged runs, the
                    // output task ends (the defaults are then kept) or the thread is interrupted.
                    formatChangedSignal.await();
                } catch (InterruptedException e) {
                    interrupted = true;
                } finally {
                    // Interrupts both workers once the format is known, since the remaining
                    // decoded audio is not needed.
                    executorService.shutdownNow();
                }
                try {
                    // Waits for the tasks to finish before the decoder is stopped and released.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    interrupted = true;
                    // An interrupt during the first wait must not skip cleanup, so it waits once
                    // more and only logs a second interruption.
                    try {
                        countDownLatch.await();
                    } catch (InterruptedException e1) {
                        Dog.a("PLYR", "Unexpected interruption.", e1);
                    }
                }
                decoder.stop();
                decoder.release();
            }
            extractor.release();
            if (interrupted) {
                // Restores the interrupt status that was swallowed while waiting, so callers can
                // still see it.
                Thread.currentThread().interrupt();
            }
        }
        return mediaFormat;
    }
}
