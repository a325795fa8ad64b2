/*
 * Hides the difference in MediaCodec buffer access across API levels. Before Lollipop, callers
 * fetch the input and output buffer arrays once and index into them. From Lollipop on, the array
 * getters here return null and each buffer is requested from the codec by index. Callers keep the
 * arrays from getInputBuffers and getOutputBuffers, pass them back to the per-index getters, and
 * refetch the output array whenever isOutputBuffersChanged reports true.
 */
package com.velnenor.moviecreator.rmm.codec;

import android.media.MediaCodec;
import android.os.Build;

import java.nio.ByteBuffer;

/**
 * A MediaCodec API wrapper.
 */
public class MediaCodecUtils {

    /**
     * Checks the dequeued output buffer index.
     *
     * @return true if output buffers have changed (only reported before Lollipop).
     */
    public static boolean isOutputBuffersChanged(int index) {
        // On Lollipop and later this is always false, so callers never refetch arrays that are
        // null there anyway.
        return isLessThanLollipop() && (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED);
    }

    /**
     * getInputBuffer wrapper.
     */
    public static ByteBuffer getInputBuffer(MediaCodec codec, ByteBuffer[] inputBuffers,
            int index) {
        ByteBuffer inputBuffer;
        if (isLessThanLollipop()) {
            // A null array on these releases means the result of getInputBuffers was not kept and
            // passed in before dequeuing.
            if (inputBuffers == null) {
                throw new NullPointerException("inputBuffers is null.");
            }
            inputBuffer = inputBuffers[index];
        } else {
            inputBuffer = codec.getInputBuffer(index);
        }
        return inputBuffer;
    }

    /**
     * getOutputBuffer() wrapper.
     */
    public static ByteBuffer getOutputBuffer(MediaCodec codec, ByteBuffer[] outputBuffers,
            int index) {
        ByteBuffer outbuffer;
        if (isLessThanLollipop()) {
            if (outputBuffers == null) {
                throw new NullPointerException("outputBuffers is null.");
            }
            outbuffer = outputBuffers[index];
        } else {
            outbuffer = codec.getOutputBuffer(index);
        }

        return outbuffer;
    }

    /**
     * getInputBuffers() wrapper.
     */
    public static ByteBuffer[] getInputBuffers(MediaCodec codec) {
        // Returns null from Lollipop on; that null can be passed to getInputBuffer, which then
        // ignores the array.
        ByteBuffer[] inputBuffers = null;
        if (isLessThanLollipop()) {
            inputBuffers = codec.getInputBuffers();
        }
        return inputBuffers;
    }

    /**
     * getOutputBuffers() wrapper.
     */
    public static ByteBuffer[] getOutputBuffers(MediaCodec codec) {
        ByteBuffer[] outputBuffers = null;
        if (isLessThanLollipop()) {
            outputBuffers = codec.getOutputBuffers();
        }
        return outputBuffers;
    }

    /**
     * @return true if less than lollipop
     */
    private static boolean isLessThanLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
