package com.velnenor.moviecreator.rmm.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.velnenor.moviecreator.rmm.interval.IInterval;
import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Feeds an audio encoder with PCM handed to it as a PcmHandler (by the audio sequencer's mixer).
 * The blocks are taken as one continuous stream that starts at the interval's in boundary; each
 * block goes through the PcmModifier, and the stream ends at the handler's end of stream or when
 * the modifier reports the end of the interval. Encoder timestamps count the PCM written.
 */
public class FillAudioEncoderInputBufferTask implements Runnable, PullAudioOutputTask.PcmHandler {

    private static final long TIMEOUT_US = 10000L;

    /**
     * At most 8 blocks wait for the encoder; a faster producer blocks in handlePcm.
     */
    private static final int MAX_PENDING_BLOCKS = 8;

    private static final long US_PER_SECOND = 1000000L;

    private static final byte[] END_OF_STREAM = new byte[0];

    private final MediaCodec mEncoder;
    private final IInterval mInterval;
    private final PcmModifier mPcmModifier;
    private final CountDownLatch mStartedSignal;
    private final CountDownLatch mFinishedSignal;
    private final BlockingQueue<byte[]> mBlocks = new LinkedBlockingQueue<>(MAX_PENDING_BLOCKS);
    private volatile MediaFormat mFormat;
    private long mReceivedFrames;
    private long mWrittenFrames;

    /**
     * Instantiates the task.
     *
     * @param encoder the started audio encoder
     * @param interval the part of the stream to encode
     * @param pcmModifier turns each block into the PCM to encode
     * @param format the format of the PCM (sample rate, channel count) until formatChanged
     * @param startedSignal counted down when the task starts; may be null
     * @param finishedSignal counted down when the task ends, in every case; may be null
     */
    public FillAudioEncoderInputBufferTask(MediaCodec encoder, IInterval interval,
            PcmModifier pcmModifier, MediaFormat format, CountDownLatch startedSignal,
            CountDownLatch finishedSignal) {
        mEncoder = encoder;
        mInterval = interval;
        mPcmModifier = pcmModifier;
        mFormat = format;
        mStartedSignal = startedSignal;
        mFinishedSignal = finishedSignal;
    }

    @Override
    public void formatChanged(MediaFormat mediaFormat) {
        mFormat = mediaFormat;
    }

    @Override
    public void onOutputStarted(long originalStartTimeUs) {
        // The stream is timed by the PCM it carries.
    }

    @Override
    public void handlePcm(byte[] pcm, MediaCodec.BufferInfo bufferInfo) {
        enqueue(pcm);
    }

    @Override
    public void onEos(MediaCodec.BufferInfo bufferInfo) {
        enqueue(END_OF_STREAM);
    }

    private void enqueue(byte[] block) {
        try {
            mBlocks.put(block);
        } catch (InterruptedException e) {
            Dog.d("PLYR").msg("Got interruption.").pet();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        try {
            if (mStartedSignal != null) {
                mStartedSignal.countDown();
            }
            doRun();
        } catch (InterruptedException e) {
            Dog.d("PLYR").msg("Got interruption.").pet();
        } catch (Throwable t) {
            Dog.a("PLYR", "Unexpected fatal error.", t);
        } finally {
            if (mFinishedSignal != null) {
                mFinishedSignal.countDown();
            }
        }
    }

    private void doRun() throws InterruptedException {
        ByteBuffer[] inputBuffers = MediaCodecUtils.getInputBuffers(mEncoder);
        while (true) {
            byte[] block = mBlocks.take();
            byte[] pcm = block == END_OF_STREAM ? null : modify(block);
            if (pcm == null) {
                int index = dequeueInputBuffer();
                mEncoder.queueInputBuffer(index, 0, 0, writtenTimeUs(),
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                Dog.d("PLYR").msg("End of stream queued at %,dus.", writtenTimeUs()).pet();
                return;
            }
            int offset = 0;
            while (offset < pcm.length) {
                int index = dequeueInputBuffer();
                ByteBuffer buffer = MediaCodecUtils.getInputBuffer(mEncoder, inputBuffers, index);
                buffer.clear();
                int length = Math.min(buffer.remaining(), pcm.length - offset);
                buffer.put(pcm, offset, length);
                mEncoder.queueInputBuffer(index, 0, length, writtenTimeUs(), 0);
                offset += length;
                mWrittenFrames += length / frameSize();
            }
        }
    }

    private byte[] modify(byte[] block) {
        MediaFormat format = mFormat;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long blockTimeUs = mInterval.getInBoundary().timeUs
                + mReceivedFrames * US_PER_SECOND / sampleRate();
        info.set(0, block.length, blockTimeUs, 0);
        mReceivedFrames += block.length / frameSize();
        return mPcmModifier.modifyPcm(block, format, info, mInterval);
    }

    private int dequeueInputBuffer() throws InterruptedException {
        while (true) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            int index = mEncoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                return index;
            }
        }
    }

    private long writtenTimeUs() {
        return mWrittenFrames * US_PER_SECOND / sampleRate();
    }

    private int sampleRate() {
        return mFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    private int frameSize() {
        return 2 * mFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }
}
