package com.velnenor.moviecreator.rmm.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.nio.ByteBuffer;

/**
 * Drains one encoder into a muxer shared with other encoders. When the encoder reports its
 * output format the task adds its track and tells the listener, which holds it until the muxer
 * has started; it then writes every encoded buffer until the end of stream or an interruption.
 */
public class EncodedDataWriteTask implements Runnable {

    /**
     * Events of the task. They are called on the task's thread.
     */
    public interface EncodedDataWriteListener {
        /**
         * The encoder's track has been added to the muxer. Must not return before the muxer has
         * started.
         *
         * @param mediaFormat the encoder's output format
         */
        void onEncoderFormatChanged(MediaFormat mediaFormat);

        /**
         * The task has ended, after the end of stream, an interruption or an error.
         */
        void onEncoderFinished();

        /**
         * One encoded buffer has been written to the muxer.
         *
         * @param writtenSize the size of the buffer in bytes
         */
        void onEncodedDataWritten(long writtenSize);
    }

    /**
     * Waits at most 250,000 us (0.25 s) for an output buffer, so an interrupt is noticed soon.
     */
    private static final long TIMEOUT_US = 250000L;

    private final MediaMuxer mMuxer;
    private final MediaCodec mEncoder;
    private EncodedDataWriteListener mListener;

    public EncodedDataWriteTask(MediaMuxer muxer, MediaCodec encoder) {
        mMuxer = muxer;
        mEncoder = encoder;
    }

    public void setEncodedDataWriteListener(EncodedDataWriteListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        try {
            doRun();
        } catch (Throwable t) {
            Dog.a("PLYR", "Unexpected fatal error.", t);
        } finally {
            if (mListener != null) {
                mListener.onEncoderFinished();
            }
        }
    }

    private void doRun() {
        ByteBuffer[] outputBuffers = MediaCodecUtils.getOutputBuffers(mEncoder);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int trackIndex = -1;
        while (!Thread.currentThread().isInterrupted()) {
            int index = mEncoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = mEncoder.getOutputFormat();
                synchronized (mMuxer) {
                    trackIndex = mMuxer.addTrack(format);
                }
                if (mListener != null) {
                    mListener.onEncoderFormatChanged(format);
                }
                continue;
            }
            if (MediaCodecUtils.isOutputBuffersChanged(index)) {
                outputBuffers = MediaCodecUtils.getOutputBuffers(mEncoder);
                continue;
            }
            if (index < 0) {
                continue;
            }
            // Codec config data already went to the muxer with the output format.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0
                    && trackIndex >= 0) {
                ByteBuffer data = MediaCodecUtils.getOutputBuffer(mEncoder, outputBuffers, index);
                data.position(info.offset);
                data.limit(info.offset + info.size);
                synchronized (mMuxer) {
                    mMuxer.writeSampleData(trackIndex, data, info);
                }
                if (mListener != null) {
                    mListener.onEncodedDataWritten(info.size);
                }
            }
            mEncoder.releaseOutputBuffer(index, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Dog.d("PLYR").msg("The encoder reached the end of stream.").pet();
                return;
            }
        }
    }
}
