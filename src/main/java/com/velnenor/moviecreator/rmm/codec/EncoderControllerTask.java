/*
 * Drives a set of MediaCodec encoders that feed one MediaMuxer, running one EncodedDataWriteTask
 * per encoder on a fixed-size thread pool. Latches created in doRun order the work. Each write
 * task counts down the format latch and then blocks until the muxer start latch opens, and the
 * controller starts the muxer once all formats have arrived. It then waits for every encoder to
 * report finished and for the caller's filler latch. Teardown stops the encoders, stops the muxer
 * only if it started, releases encoders, muxer and surface, shuts the pool down, and finally
 * notifies the listener.
 */
package com.velnenor.moviecreator.rmm.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.util.WorkerThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class EncoderControllerTask implements Runnable, EncodedDataWriteTask.EncodedDataWriteListener {
    public interface EncoderControllerListener {
        /**
         * Notifies that an encoder controller has finished.
         */
        public void onFinished();
    }

    private List<MediaCodec> mEncoders = new ArrayList<MediaCodec>();

    private ExecutorService mEncodedThreadPool;

    private CountDownLatch mEncoderFormatChangedSignal;
    private CountDownLatch mMuxerStartedSignal;
    private CountDownLatch mEncoderFinishSignal;

    /**
     * Counted down by the caller; teardown waits on it even after an interrupted or failed muxer
     * start.
     */
    private final CountDownLatch mEncodeFillerSignal;
    /**
     * Holds the surface that this task releases at the end of doRun.
     */
    private AtomicReference<Surface> mSurfaceRef;
    private final MediaMuxer mMuxer;

    private EncoderControllerListener mListener;

    public EncoderControllerTask(
            final MediaMuxer muxer,
            final List<MediaCodec> encoder,
            final CountDownLatch countDownLatch,
            final AtomicReference<Surface> surface) {

        mMuxer = muxer;
        mEncodeFillerSignal = countDownLatch;
        mEncoders.addAll(encoder);
        mSurfaceRef = surface;
    }

    public void setEncoderControllerListener (EncoderControllerListener listener) {
        mListener = listener;
    }

    /**
     * The finally block notifies the listener whether doRun returned or threw, so a caller hears
     * of the end in both cases.
     */
    @Override
    public void run() {
        Dog.d("PLYR").msg("Started.").pet();
        try {
            doRun();
        } catch(final Throwable tr) {
            Dog.a("PLYR", "Unexpected fatal error.", tr);
        } finally {
            Dog.d("PLYR").msg("Finish.").pet();
            if (mListener != null) {
                mListener.onFinished();
            }
        }
    }

    private void doRun() {
        // The latches must exist before the write tasks start, because their callbacks count them
        // down; with n encoders, n format changes and n finish reports are expected.
        mEncoderFormatChangedSignal = new CountDownLatch(mEncoders.size());
        mMuxerStartedSignal = new CountDownLatch(1);
        mEncoderFinishSignal = new CountDownLatch(mEncoders.size());

        startEncodedDataWriteTasks();

        try {
            startMediaMuxerAfterEncodedFormatIsFixed();
            mEncoderFinishSignal.await();
        } catch (final InterruptedException e) {
            Dog.d("PLYR").msg("Got interruption when await Encoder#1.").pet();
            executorServiceShutdownNow();
        } catch (final RuntimeException e) {
            Dog.a("PLYR", "Failed to start the muxer.", e);
            executorServiceShutdownNow();
        }

        try {
            mEncodeFillerSignal.await();
        } catch (final InterruptedException e) {
            Dog.d("PLYR").msg("Got interruption when await Filler.").pet();
        }

        try {
            // Returns at once when the first wait already completed; it matters on the paths where
            // that wait was skipped or interrupted.
            mEncoderFinishSignal.await();
        } catch (final InterruptedException e) {
            Dog.d("PLYR").msg("Got interruption when await Encoder#2.").pet();
        }

        stopEncoders();

        // A count of zero means mMuxer.start succeeded, and MediaMuxer.stop throws if the muxer
        // never started.
        if (0 == mMuxerStartedSignal.getCount()) {
            stopMuxer();
        }

        releaseEncoders();
        releaseMuxer();

        mSurfaceRef.get().release();

        executorServiceShutdownNow();
    }

    private void stopEncoders() {
        Dog.d("PLYR").msg("Signaling to encoders...").pet();
        for (final MediaCodec encoder : mEncoders) {
            encoder.stop();
        }
        Dog.d("PLYR").msg("All encoders has been stopped.").pet();
    }

    private void releaseEncoders() {
        Dog.d("PLYR").msg("Signaling to encoders...").pet();
        // Walks the list from the end and removes each encoder before releasing it, so the list is
        // empty afterwards and a second call releases nothing.
        final ListIterator<MediaCodec> iterator = mEncoders.listIterator(mEncoders.size());
        while (iterator.hasPrevious()) {
            final MediaCodec encoder = iterator.previous();
            iterator.remove();
            encoder.release();
        }
        Dog.d("PLYR").msg("All encoders has been released.").pet();
    }

    private void stopMuxer() {
        Dog.d("PLYR").msg("Signaling to the muxer...").pet();
        mMuxer.stop();
        Dog.d("PLYR").msg("The muxer has been stopped.").pet();
    }

    void releaseMuxer() {
        Dog.d("PLYR").msg("Signaling to the muxer...").pet();
        mMuxer.release();
        Dog.d("PLYR").msg("The muxer has been released.").pet();
    }

    void executorServiceShutdownNow() {
        mEncodedThreadPool.shutdownNow();
    }

    void startEncodedDataWriteTasks() {
        // One thread per encoder lets every write task block in onEncoderFormatChanged at the same
        // time. With fewer threads, a task left queued could never report its format, and the
        // format latch would never reach zero.
        mEncodedThreadPool
                = Executors.newFixedThreadPool(
                        mEncoders.size(),
                        new WorkerThreadFactory(this));

        for (final MediaCodec encoder : mEncoders) {
            final EncodedDataWriteTask writeTask = createEncodedDataWriteTask(encoder);
            mEncodedThreadPool.submit(writeTask);
        }
    }

    /**
     * Runs on a write task thread. It counts down the format latch, then holds that thread until
     * the muxer has started. If interrupted, it restores the thread's interrupt flag and returns
     * early.
     */
    @Override
    public void onEncoderFormatChanged(final MediaFormat mediaFormat) {
        mEncoderFormatChangedSignal.countDown();
        try {
            mMuxerStartedSignal.await();
        } catch (InterruptedException e) {
            Dog.d("PLYR").msg("Got interruption.").pet();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onEncoderFinished() {
        Dog.d("PLYR").pet();
        mEncoderFinishSignal.countDown();
    }

    @Override
    public void onEncodedDataWritten(final long writtenSize) {
    }

    private EncodedDataWriteTask createEncodedDataWriteTask(final MediaCodec encoder) {
        final EncodedDataWriteTask task = new EncodedDataWriteTask(mMuxer, encoder);
        task.setEncodedDataWriteListener(this);
        return task;
    }

    /**
     * Passes an InterruptedException from the wait up to doRun. A RuntimeException from
     * mMuxer.start leaves the start latch closed, which makes doRun skip stopMuxer.
     */
    private void startMediaMuxerAfterEncodedFormatIsFixed() throws InterruptedException {
        Dog.d("PLYR").msg("Await encoder gets ready.").pet();
        mEncoderFormatChangedSignal.await();

        Dog.d("PLYR").msg("Start the muxer.").pet();
        mMuxer.start();

        Dog.d("PLYR").msg("The muxer started; Signaling...").pet();
        mMuxerStartedSignal.countDown();
    }
}
