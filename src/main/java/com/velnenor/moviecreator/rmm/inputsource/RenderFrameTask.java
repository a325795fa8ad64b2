/*
 * Pulls decoded video buffers from a MediaCodec on its own thread and decides, per buffer, whether
 * to render it to the codec's output surface or drop it. Each buffer's decoder timestamp is
 * shifted by the interval's in-boundary and mapped through getPresentationTimeInterpolation to a
 * presentation time, which is checked against the interval's presentation duration. For a start
 * time above zero, advanceTo first drops buffers before that time and renders the first one at or
 * past it; doRun then renders in-window buffers paced by AVSyncInfo.waitUntil. Output stops at end
 * of stream, at the presentation duration or on interruption.
 */
package com.velnenor.moviecreator.rmm.inputsource;

import android.media.MediaCodec;

import com.velnenor.moviecreator.rmm.interval.IInterval;
import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.concurrent.CountDownLatch;

/**
 * Tasks for rendering input source.
 */
class RenderFrameTask implements Runnable {
    private final String mTag;
    private IInterval mInterval;
    private CountDownLatch mStartedSignal;
    private RenderFrameTaskListener mListener;
    private MediaCodec mVideoDecoder;
    private AVSyncInfo mSyncInfo;
    private PreviewPlayer.PreviewListener mPreviewListener = null;
    /**
     * Presentation time to begin at; the shorter constructor passes 0, which skips advanceTo.
     */
    private long mStartTimeUs;

    public RenderFrameTask(String tag, IInterval interval, CountDownLatch startedSignal,
            RenderFrameTaskListener listener, AVSyncInfo syncInfo, MediaCodec videoDecoder,
            PreviewPlayer.PreviewListener previewListener) {
        this(tag, interval, 0, startedSignal, listener, syncInfo, videoDecoder, previewListener);
    }

    public RenderFrameTask(String tag, IInterval interval, long startTimeUs,
            CountDownLatch startedSignal, RenderFrameTaskListener listener,
            AVSyncInfo syncInfo, MediaCodec videoDecoder,
            PreviewPlayer.PreviewListener previewListener) {
        mTag = tag;
        mInterval = interval;
        mStartedSignal = startedSignal;
        mListener = listener;
        mVideoDecoder = videoDecoder;
        mSyncInfo = syncInfo;
        mPreviewListener = previewListener;
        mStartTimeUs = startTimeUs;
    }

    @Override
    public void run() {
        try {
            if (mStartedSignal != null) {
                // Counted down before any decoding, so a waiter learns the task has begun, not
                // that a frame exists.
                mStartedSignal.countDown();
            }
            // Start playback.
            doRun();
        } catch (Throwable t) {
            Dog.a("PLYR").msg("Unexpected fatal error.").msg(mTag).exc(t).pet();
        } finally {
            if (mListener != null) {
                // Runs after normal end, interruption or any Throwable, once per run.
                mListener.onFinished();
            }
        }
    }

    private boolean advanceTo(final long startTimeUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!Thread.currentThread().isInterrupted()) {
            // Waits up to 250 ms (250000 us) for a buffer; timeouts and negative INFO_* codes just
            // loop and recheck interruption.
            int decoderStatus = mVideoDecoder.dequeueOutputBuffer(info, 250000L);
            if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // No output available yet.
                // So, just continue render loop.
            } else if (decoderStatus < 0) {
                // Uncaptured INFO_* is detected.
                // So, just continue render loop.
            } else {
                long syncTimeUs = mInterval.getPresentationTimeInterpolation(
                        info.presentationTimeUs - mInterval.getInBoundary().timeUs);
                // Example: startTimeUs 2,000,000 and duration 5,000,000; a buffer mapped to
                // 1,500,000 is dropped, while one at 2,100,000 is rendered at once, without
                // waiting on AVSyncInfo, and ends the seek with true.
                if (syncTimeUs >= startTimeUs
                    && syncTimeUs <= mInterval.getPresentationDurationUs()) {
                    if (mListener != null) {
                        mListener.onRender(true);
                    }
                    mVideoDecoder.releaseOutputBuffer(decoderStatus, true);
                    return true;
                }

                boolean render = false;
                // While seeking, only buffers already past the duration are shown; the check below
                // then ends the seek with false.
                if (syncTimeUs > mInterval.getPresentationDurationUs()) {
                    render = true;
                } else {
                    render = false;
                }

                if (mListener != null) {
                    mListener.onRender(render);
                }
                mVideoDecoder.releaseOutputBuffer(decoderStatus, render);

                boolean doLoop = true;
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    doLoop = false;
                }

                if (syncTimeUs >= mInterval.getPresentationDurationUs()) {
                    doLoop = false;
                }

                if (!doLoop) {
                    // Last operation of RenderFrameTask. Notify the preview listener of the end.
                    if (mPreviewListener != null) {
                        mPreviewListener.onPreviewProgress(mInterval.getOutBoundary().timeUs);
                    }
                    return false;
                }
            }
        }
        return false;
    }

    private void doRun() {
        if (mStartTimeUs > 0) {
            // advanceTo returns false on end of stream or on reaching the duration, both after
            // notifying the preview listener, or on interruption; in each case nothing more is
            // rendered.
            if (!advanceTo(mStartTimeUs)) {
                mVideoDecoder = null;
                return;
            }
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // First presentation time at or past mStartTimeUs, -1 until seen; after a seek it comes
        // from the buffer following the one advanceTo rendered.
        long startSyncTimeUs = -1;
        while (!Thread.currentThread().isInterrupted()) {
            int decoderStatus = mVideoDecoder.dequeueOutputBuffer(info, 250000L);
            if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // No output available yet.
                // So, just continue render loop.
            } else if (decoderStatus < 0) {
                // Uncaptured INFO_* is detected.
                // So, just continue render loop.
            } else {
                long syncTimeUs = mInterval.getPresentationTimeInterpolation(
                        info.presentationTimeUs - mInterval.getInBoundary().timeUs);
                if (startSyncTimeUs < 0 && syncTimeUs >= mStartTimeUs) {
                    startSyncTimeUs = syncTimeUs;
                }

                boolean render = false;
                if (mStartTimeUs > 0) {
                    // With a start time the upper bound is relative: start 2,000,000, first
                    // in-window buffer at 2,100,000 and duration 5,000,000 give a window of
                    // 2,000,000 to 7,100,000.
                    if (syncTimeUs >= mStartTimeUs && syncTimeUs
                            <= startSyncTimeUs + mInterval.getPresentationDurationUs()) {
                        render = true;
                    } else {
                        render = false;
                    }
                } else {
                    if (syncTimeUs >= mStartTimeUs
                            && syncTimeUs <= mInterval.getPresentationDurationUs()) {
                        render = true;
                    } else {
                        render = false;
                    }
                }
                // Only in-window frames with a positive duration wait on the sync clock; an
                // interrupt during the wait restores the flag and drops this frame, and the loop
                // then exits.
                if (mInterval.getPresentationDurationUs() > 0 && render) {
                    try {
                        mSyncInfo.waitUntil(syncTimeUs);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        // Do not render the buffer here.
                        render = false;
                    }
                } else if (syncTimeUs > 0
                        && info.presentationTimeUs > mInterval.getInBoundary().timeUs) {
                    render = true;
                }
                if (mListener != null) {
                    mListener.onRender(render);
                }

                mVideoDecoder.releaseOutputBuffer(decoderStatus, render);

                boolean doLoop = true;
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    doLoop = false;
                }

                // Whichever window applied, reaching the presentation duration ends the loop after
                // this buffer.
                if (syncTimeUs >= mInterval.getPresentationDurationUs()) {
                    doLoop = false;
                }

                if (!doLoop) {
                    // Last operation of RenderFrameTask. Notify the preview listener of the end.
                    if (mPreviewListener != null) {
                        mPreviewListener.onPreviewProgress(mInterval.getOutBoundary().timeUs);
                    }
                    break;
                }
            }
        }
        // Only the reference is dropped; the codec is neither stopped nor released here.
        mVideoDecoder = null;
    }

    public interface RenderFrameTaskListener {
        void onRender(boolean render);

        void onFinished();
    }
}
