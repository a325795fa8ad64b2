package com.velnenor.moviecreator.rmm.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.velnenor.moviecreator.util.LogUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Sequentially pull decoded PCM data.
 */
public class PullAudioOutputTask implements Runnable {
    /**
     * Audio output event listener class.
     */
    public interface PcmHandler {
        /**
         * Called when output format changed.
         *
         * @param mediaFormat new output format of the decoder
         */
        void formatChanged(MediaFormat mediaFormat);

        /**
         * Called when output started. Will be called before the first handlePcm.
         *
         * @param originalStartTimeUs presentation time of the first PCM data
         */
        void onOutputStarted(long originalStartTimeUs);
        /**
         * Will be called when one or more PCM data was ready.
         *
         * @param pcm decoded PCM data
         * @param bufferInfo buffer info of the PCM data
         */
        void handlePcm(byte[] pcm, MediaCodec.BufferInfo bufferInfo);
        /**
         * Will be finally called when output reached eos.
         *
         * @param bufferInfo buffer info of the last output
         */
        void onEos(MediaCodec.BufferInfo bufferInfo);
    }

    private CountDownLatch mStartedSignal;
    private CountDownLatch mRenderedSignal;
    /**
     * Negative means no PCM has been delivered yet. It is set from the first non-empty chunk, so
     * onOutputStarted fires before the first handlePcm.
     */
    private long mOriginalStartTime = -1;
    private MediaCodec mAudioDecoder;
    private final PcmHandler mPcmHandler;
    /**
     * Names the task in the log, e.g. the caller's name; may be null.
     */
    private final String mName;

    /**
     * Instantiate task object.
     *
     * @param startedSignal Counted down when the task starts. Can be omitted
     * @param renderedSignal If provided, this will be counted down when the task finishes.
     * @param audioDecoder Decoder to pull output from.
     * @param handler Audio output event listener.
     */
    public PullAudioOutputTask(CountDownLatch startedSignal, CountDownLatch renderedSignal,
                               MediaCodec audioDecoder, PcmHandler handler) {
        this(null, startedSignal, renderedSignal, audioDecoder, handler);
    }

    /**
     * Instantiate task object.
     *
     * @param name Names the task in the log.
     * @see #PullAudioOutputTask(CountDownLatch, CountDownLatch, MediaCodec, PcmHandler)
     */
    public PullAudioOutputTask(String name, CountDownLatch startedSignal,
                               CountDownLatch renderedSignal, MediaCodec audioDecoder,
                               PcmHandler handler) {
        mName = name;
        mStartedSignal = startedSignal;
        mAudioDecoder = audioDecoder;
        mRenderedSignal = renderedSignal;
        mPcmHandler = handler;
    }

    @Override
    public void run() {
        try {
            // Counted down before any output is pulled, so a thread waiting on it can start
            // feeding the decoder.
            if (mStartedSignal != null) {
                mStartedSignal.countDown();
            }
            doRun();
        } catch (Throwable t) {
            LogUtil.logE(mName, "stopped pulling the decoder output.", t);
            LogUtil.printStackTrace(t);
        } finally {
            // This is in finally so a waiter is released even if decoding throws; the exception
            // itself is only logged.
            if (mRenderedSignal != null) {
                mRenderedSignal.countDown();
            }
        }
    }

    private void doRun() {
        // Pull decoded PCM data until end of stream or interruption.
        ByteBuffer[] outputBuffers = MediaCodecUtils.getOutputBuffers(mAudioDecoder);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        while (!Thread.currentThread().isInterrupted()) {
            // Waits at most 250000 us (0.25 s), so an interrupt is noticed within about a quarter
            // second even when the decoder produces nothing.
            int outputChunkIndex = mAudioDecoder.dequeueOutputBuffer(bufferInfo,
                    250000L);
            // Negative values are status codes, not buffer indices; after handling them the loop
            // polls again.
            if (outputChunkIndex < 0)  {
                if (MediaCodecUtils.isOutputBuffersChanged(outputChunkIndex)) {
                    outputBuffers = MediaCodecUtils.getOutputBuffers(mAudioDecoder);
                } else if (outputChunkIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (mPcmHandler != null) {
                        mPcmHandler.formatChanged(mAudioDecoder.getOutputFormat());
                    }
                }
                continue;
            }

            ByteBuffer pcmBuffer = MediaCodecUtils.getOutputBuffer(
                    mAudioDecoder, outputBuffers, outputChunkIndex);
            // The data is copied out because the buffer goes back to the decoder below, so the
            // handler keeps a valid array.
            byte[] pcmChunk = new byte[bufferInfo.size];

            pcmBuffer.position(bufferInfo.offset);
            pcmBuffer.get(pcmChunk, 0, bufferInfo.size);

            // Empty chunks, such as an end-of-stream marker without data, are skipped but are
            // still released and checked for end of stream.
            if (mPcmHandler != null && bufferInfo.size > 0 && !Thread.currentThread().isInterrupted()) {
                if (mOriginalStartTime < 0) {
                    mOriginalStartTime = bufferInfo.presentationTimeUs;
                    mPcmHandler.onOutputStarted(mOriginalStartTime);
                }
                mPcmHandler.handlePcm(pcmChunk, bufferInfo);
            }
            // Every dequeued buffer must be returned, or the decoder runs out of output buffers
            // and stalls.
            mAudioDecoder.releaseOutputBuffer(outputChunkIndex, false);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;      // out of while
            }
            pcmBuffer.clear();
        }
        // Not called when interrupted. It receives the info of the last dequeued buffer.
        if (mPcmHandler != null && !Thread.currentThread().isInterrupted()) {
            mPcmHandler.onEos(bufferInfo);
        }
        mAudioDecoder = null;
    }
}
