/*
 * Drives the playback position from the wall clock when there is no audio to follow. A thread runs
 * run(), which signals that it has started and then, every few milliseconds, turns elapsed time
 * minus paused time into a presentation time. It pushes that time into the shared AVSyncInfo and
 * reports the matching original time to the listener. It stops at the interval's out boundary or
 * on interrupt. pause() and resume() are called from other threads and share the pause state with
 * the loop through this object's monitor.
 */
package com.velnenor.moviecreator.rmm.inputsource;

import com.velnenor.moviecreator.rmm.interval.IInterval;
import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.concurrent.CountDownLatch;

/**
 * A clock generator which drives the playback position from the system time
 * instead of an audio track.
 */
class DummyAudioClockGenerator implements Runnable {

    private IInterval mInterval;

    private AVSyncInfo mSyncInfo;

    private PreviewPlayer.PreviewListener mPreviewListener;

    private long mStartTimeUs;

    private boolean mIsPaused;

    /**
     * Wall-clock milliseconds at the latest pause; resume() subtracts it from the current time to
     * grow mPausedDuration.
     */
    private long mPauseStartTime;

    /**
     * Running total of paused time, in milliseconds rather than microseconds; it is changed under
     * the monitor and copied by the loop.
     */
    private long mPausedDuration;

    private CountDownLatch mStartedSignal;

    private CountDownLatch mRenderedSignal;

    DummyAudioClockGenerator(CountDownLatch startedSignal, CountDownLatch renderedSignal,
            AVSyncInfo syncInfo, IInterval interval, long startTimeUs,
            PreviewPlayer.PreviewListener previewListener) {
        mStartedSignal = startedSignal;
        mRenderedSignal = renderedSignal;
        mSyncInfo = syncInfo;
        mInterval = interval;
        mStartTimeUs = startTimeUs;
        mPreviewListener = previewListener;
    }

    synchronized void pause() {
        mIsPaused = true;

        mPauseStartTime = System.currentTimeMillis();

        if (mPreviewListener != null) {
            mPreviewListener.onPreviewPaused();
        }
    }

    synchronized void resume() {
        mPausedDuration += System.currentTimeMillis() - mPauseStartTime;
        mIsPaused = false;

        notifyAll();

        if (mPreviewListener != null) {
            mPreviewListener.onPreviewResumed();
        }
    }

    @Override
    public void run() {
        try {
            try {
                if (mStartedSignal != null) {
                    mStartedSignal.countDown();
                }
                doRun();
            } catch (Throwable e) {
                Dog.e("PLYR", "Unexpected fatal error.", e);
            }
        } finally {
            // Counted down in finally, so a thread waiting on the rendered signal is released even
            // when doRun() throws.
            if (mRenderedSignal != null) {
                mRenderedSignal.countDown();
            }
        }
    }

    private void doRun() {
        long sysTime = System.currentTimeMillis();
        long presentationTimeUs;

        if (mPreviewListener != null) {
            mPreviewListener.onPreviewStarted();
        }

        long pausedDuration = 0;
        while (!Thread.currentThread().isInterrupted()) {
            // Example: start 1,000,000 us, 2,500 ms elapsed and 500 ms paused gives 1,000,000 +
            // 2,000 * 1000 = 3,000,000 us.
            presentationTimeUs = mStartTimeUs + (System.currentTimeMillis() - sysTime
                    - pausedDuration) * 1000;

            mSyncInfo.updatePosition(presentationTimeUs);

            long originalTimeUs = mInterval.getOriginalTimeInterpolation(presentationTimeUs)
                    + mInterval.getInBoundary().timeUs;
            if (mPreviewListener != null) {
                mPreviewListener.onPreviewProgress(originalTimeUs);
            }
            if (originalTimeUs >= mInterval.getOutBoundary().timeUs) {
                break;
            }

            try {
                Thread.sleep(5);
                // The loop blocks here while paused and only refreshes its local copy of the
                // paused total after resume, so time spent paused is never counted as played.
                synchronized (this) {
                    while (mIsPaused) {
                        wait();
                    }
                    pausedDuration = mPausedDuration;
                }
            } catch (InterruptedException e) {
                Dog.d("PLYR").msg("Got interruption.").pet();
                break;
            }
        }

        if (mPreviewListener != null) {
            mPreviewListener.onPreviewFinished();
        }
    }

}
