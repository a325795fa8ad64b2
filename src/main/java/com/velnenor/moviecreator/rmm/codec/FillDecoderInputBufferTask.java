package com.velnenor.moviecreator.rmm.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Feeds a decoder with the samples of the extractor's selected track, from the extractor's
 * current position to the end of the track, and then queues the end of stream. Stops early when
 * the thread is interrupted.
 */
public class FillDecoderInputBufferTask implements Runnable {

    /**
     * Waits at most 10,000 us for a free input buffer, so an interrupt is noticed soon.
     */
    private static final long TIMEOUT_US = 10000L;

    private final String mName;
    private final MediaExtractor mExtractor;
    private final MediaCodec mDecoder;
    private final CountDownLatch mStartedSignal;
    private final CountDownLatch mFinishedSignal;

    /**
     * Instantiates the task.
     *
     * @param name the name of the owner, for logs
     * @param extractor the extractor, with the track to decode selected and positioned
     * @param decoder the started decoder
     * @param startedSignal counted down when the task starts; may be null
     * @param finishedSignal counted down when the task ends, in every case; may be null
     */
    public FillDecoderInputBufferTask(String name, MediaExtractor extractor, MediaCodec decoder,
            CountDownLatch startedSignal, CountDownLatch finishedSignal) {
        mName = name;
        mExtractor = extractor;
        mDecoder = decoder;
        mStartedSignal = startedSignal;
        mFinishedSignal = finishedSignal;
    }

    @Override
    public void run() {
        try {
            if (mStartedSignal != null) {
                mStartedSignal.countDown();
            }
            doRun();
        } catch (Throwable t) {
            // A decoder stopped or released by its owner ends the task here.
            Dog.w("PLYR", mName + ": stopped feeding the decoder.", t);
        } finally {
            if (mFinishedSignal != null) {
                mFinishedSignal.countDown();
            }
        }
    }

    private void doRun() {
        ByteBuffer[] inputBuffers = MediaCodecUtils.getInputBuffers(mDecoder);
        while (!Thread.currentThread().isInterrupted()) {
            int index = mDecoder.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                continue;
            }
            ByteBuffer buffer = MediaCodecUtils.getInputBuffer(mDecoder, inputBuffers, index);
            buffer.clear();
            int size = mExtractor.readSampleData(buffer, 0);
            if (size < 0) {
                mDecoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                Dog.d("PLYR").msg("%s: end of the track queued.", mName).pet();
                return;
            }
            mDecoder.queueInputBuffer(index, 0, size, mExtractor.getSampleTime(), 0);
            mExtractor.advance();
        }
    }
}
