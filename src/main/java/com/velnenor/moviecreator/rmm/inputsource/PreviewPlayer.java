/*
 * Plays a preview of a source video on a Surface through MediaCodec, with the video's own audio
 * track and an optional background audio file when present. The outer class creates the
 * extractors, decoders and a set of single-thread executors in its constructor and frees them in
 * release. startPreview and showFrameAt first stop earlier tasks, then build a PreviewTask and run
 * it on mThreadPool. A PreviewTask flushes the decoders and seeks, then submits render,
 * audio-output and input-filling tasks to the other executors. It then waits on three latches in
 * turn: one for starting, one for output, and one for input after cancelling the input tasks.
 * Listener callbacks from the worker tasks pass through PreviewListenerHandler, which filters them
 * by lifecycle state and tracks the PreviewState that getPreviewState reports.
 */
package com.velnenor.moviecreator.rmm.inputsource;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.codec.FillDecoderInputBufferTask;
import com.velnenor.moviecreator.rmm.codec.MediaExtractorUtil;
import com.velnenor.moviecreator.rmm.codec.PullAudioOutputTask;
import com.velnenor.moviecreator.rmm.codec.SimplePcmExtender;
import com.velnenor.moviecreator.rmm.interval.IInterval;
import com.velnenor.moviecreator.rmm.interval.Interval;
import com.velnenor.moviecreator.rmm.interval.IntervalBoundary;
import com.velnenor.moviecreator.rmm.interval.IntervalContainer;
import com.velnenor.moviecreator.rmm.interval.impl.TrimInterval;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.util.MediaTrackInfoUtil;
import com.velnenor.moviecreator.rmm.util.WorkerThreadFactory;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * PreviewPlayer.
 *
 */
class PreviewPlayer {


    /**
     * Represents state of playing.
     */
    public static enum PreviewState {
        /** in stopped. */
        STOPPED,
        /** in playing. */
        PLAYING,
        /** in paused. */
        PAUSED,
    }

    /**
     * Listener for preview event.
     *
     * @see {@link #startPreview(List, PreviewListener, long)}
     */
    public interface PreviewListener {
        /**
         * Called when playback begins; through PreviewListenerHandler the client sees this at most
         * once per PreviewTask.
         */
        void onPreviewStarted();

        /**
         * Reports the current playback position in microseconds; forwarded to the client only
         * between start and finish.
         */
        void onPreviewProgress(long positionUs);

        /** Callback method for preview pausing. */
        void onPreviewPaused();

        /** Callback method for preview resuming. */
        void onPreviewResumed();

        /**
         * Called when playback ends; forwarded to the client only if the start had been forwarded
         * before.
         */
        void onPreviewFinished();
    }

    /**
     * One playback run or single-frame display over a shared set of extractors and decoders; run
     * once on the player's mThreadPool, and controlled from other threads through pause, resume
     * and stopAndWaitUntilStopped, which synchronize on this task.
     */
    private static class PreviewTask implements Runnable {

        /**
         * Wraps the client listener so that progress, pause, resume and finish reach the client
         * only after a start, and records the PreviewState for getPreviewState.
         */
        private static class PreviewListenerHandler implements PreviewListener {

            /**
             * Lifecycle that only moves forward: INITIALIZED to STARTED on the first start, and to
             * FINISHED from either earlier state on finish.
             */
            private enum State {
                INITIALIZED,
                STARTED,
                FINISHED
            }

            /**
             * Tracks the reported PreviewState apart from mState; pause and resume change it even
             * before a start, so getPreviewState can show PAUSED before playback starts.
             */
            private PreviewState mPreviewState = PreviewState.STOPPED;

            /**
             * Written under the handler's monitor but read without it in onPreviewProgress,
             * onPreviewPaused and onPreviewResumed; volatile makes those writes visible to the
             * reading threads.
             */
            private volatile State mState = State.INITIALIZED;

            private final PreviewListener mListener;

            public PreviewListenerHandler(PreviewListener listener) {
                mPreviewState = PreviewState.STOPPED;
                mListener = listener;
            }

            private PreviewState getPreviewState() {
                return mPreviewState;
            }

            @Override
            public void onPreviewStarted() {
                Dog.d(TAG).pet();
                // The client is called only after the lock is released, so client code never runs
                // while this handler's monitor is held.
                synchronized (this) {
                    // A second start, or a start after finish, is dropped here; this also removes
                    // duplicate starts when more than one worker holds this handler.
                    if (mState != State.INITIALIZED) {
                        return;
                    }
                    mState = State.STARTED;
                    mPreviewState = PreviewState.PLAYING;
                }
                mListener.onPreviewStarted();
            }

            @Override
            public void onPreviewFinished() {
                Dog.d(TAG).pet();
                synchronized (this) {
                    // The state becomes FINISHED unconditionally, so later progress calls are
                    // dropped. A finish that arrives before any start is swallowed, and a start
                    // after it is ignored too.
                    State oldState = mState;
                    mState = State.FINISHED;
                    mPreviewState = PreviewState.STOPPED;
                    if (oldState != State.STARTED) {
                        return;
                    }
                }
                mListener.onPreviewFinished();
            }

            @Override
            public void onPreviewProgress(long positionUs) {
                // Progress arriving before start or after finish is discarded.
                if (mState == State.STARTED) {
                    mListener.onPreviewProgress(positionUs);
                }
            }

            @Override
            public void onPreviewPaused() {
                Dog.d(TAG).pet();
                // mPreviewState is set without the lock, and before the state check, so the
                // reported state follows pause requests even when the client is not notified.
                mPreviewState = PreviewState.PAUSED;
                if (mState == State.STARTED) {
                    mListener.onPreviewPaused();
                }
            }

            @Override
            public void onPreviewResumed() {
                Dog.d(TAG).pet();
                mPreviewState = PreviewState.PLAYING;
                if (mState == State.STARTED) {
                    mListener.onPreviewResumed();
                }
            }
        }

        /**
         * Executors supplied by PreviewPlayer, one per stream role; each is a single-thread pool,
         * so work of the same role from successive tasks runs one at a time.
         */
        private final ExecutorService mThreadPoolForVideoRenderer;
        private final ExecutorService mThreadPoolForVideoInput;
        private final ExecutorService mThreadPoolForAudioInput;
        private final ExecutorService mThreadPoolForAudioBGMInput;
        private final ExecutorService mThreadPoolForAudioPlayer;
        private final ExecutorService mThreadPoolForAudioBGMPlayer;

        /**
         * Owned and released by PreviewPlayer; a show-frame task gets null for every audio
         * extractor and decoder.
         */
        private MediaExtractor mVideoExtractor;
        private MediaExtractor mAudioExtractor;
        private MediaExtractor mAudioBGMExtractor;

        private MediaCodec mVideoDecoder;
        private MediaCodec mAudioDecoder;
        private MediaCodec mAudioBGMDecoder;

        /**
         * At most one of these is created in doRun: the PCM player when audio exists, the clock
         * generator when there is no audio but the interval has duration. A show-frame task may
         * create neither.
         */
        private PcmPlayer mPcmPlayer;
        private DummyAudioClockGenerator mDummyAudioClockGenerator;

        /**
         * Counted down by the output-side and input-side tasks. Both are null until doRun creates
         * them, so stopAndWaitUntilStopped returns at once for a task that never got that far.
         */
        private CountDownLatch mSignalForOutput;
        private CountDownLatch mSignalForInput;

        /**
         * Output-side futures that stop cancels with interruption; input-side futures stay local
         * to doRun.
         */
        private Future mFutureRender;
        private Future mFutureAudio;
        private Future mFutureAudioBGM;

        /**
         * doRun may replace this with a zero-length TrimInterval when a rough seek lands off a
         * single-frame boundary.
         */
        private IInterval mInterval;

        private PreviewListenerHandler mPreviewListener = null;

        /**
         * A negative value means starting at the interval's in-boundary; doRun resolves it.
         */
        private long mStartPositionUs = 0;
        /**
         * Both flags are guarded by this task's monitor. mIsPaused is kept so that a pause
         * requested before doRun creates the audio clock source is applied when it is created.
         */
        private boolean mIsCanceled = false;
        private boolean mIsPaused = false;

        /**
         * True selects a video-only seek to the previous sync sample; false selects the rough
         * audio and video seek that uses currentStart and currentEnd.
         */
        private boolean mStrictMode;
        private long mCurrentStart;
        private long mCurrentEnd;

        public PreviewTask(ExecutorService videoInputExecutor,
                ExecutorService videoRenderExecutor,
                ExecutorService audioInputExecutor,
                ExecutorService audioBGMInputExecutor,
                ExecutorService audioPlayExecutor,
                ExecutorService audioBGMPlayExecutor,
                MediaExtractor videoExtractor,
                MediaExtractor audioExtractor,
                MediaExtractor audioBGMExtractor,
                MediaCodec videoDecoder,
                MediaCodec audioDecoder,
                MediaCodec audioBGMDecoder,
                IInterval interval,
                PreviewListener previewListener,
                long startPositionUs,
                boolean strictMode,
                long currentStart,
                long currentEnd) {
            mThreadPoolForVideoInput = videoInputExecutor;
            mThreadPoolForVideoRenderer = videoRenderExecutor;
            mThreadPoolForAudioInput = audioInputExecutor;
            mThreadPoolForAudioBGMInput = audioBGMInputExecutor;
            mThreadPoolForAudioPlayer = audioPlayExecutor;
            mThreadPoolForAudioBGMPlayer = audioBGMPlayExecutor;
            mVideoExtractor = videoExtractor;
            mAudioExtractor = audioExtractor;
            mAudioBGMExtractor = audioBGMExtractor;
            mVideoDecoder = videoDecoder;
            mAudioDecoder = audioDecoder;
            mAudioBGMDecoder = audioBGMDecoder;
            mInterval = interval;
            // With a null listener the handler stays null, and getPreviewState then returns
            // STOPPED for this task.
            if(previewListener != null){
                mPreviewListener = new PreviewListenerHandler(previewListener);
            }
            mStartPositionUs = startPositionUs;
            mStrictMode = strictMode;
            mCurrentStart = currentStart;
            mCurrentEnd = currentEnd;
        }

        /** Pauses this preview. */
        public void pause() {
            Dog.d(TAG).pet();
            // Holding the monitor keeps this call from interleaving with doRun's creation of the
            // clock source; if neither exists yet, only the flag is set and doRun applies it
            // later.
            synchronized (this) {
                mIsPaused = true;
                if (mPcmPlayer != null) {
                    mPcmPlayer.pause();
                } else if(mDummyAudioClockGenerator != null){
                    mDummyAudioClockGenerator.pause();
                }
            }
        }

        /** Resumes this preview. */
        public void resume() {
            Dog.d(TAG).pet();
            synchronized (this) {
                mIsPaused = false;
                if (mPcmPlayer != null) {
                    mPcmPlayer.resume();
                } else if(mDummyAudioClockGenerator != null) {
                    mDummyAudioClockGenerator.resume();
                }
            }
        }

        /**
         * Sets the cancel flag first, so a doRun that has not yet reached its check returns
         * without submitting work. Output-side futures are then cancelled with interruption, and
         * the PCM player is released at once.
         */
        private void stop() {
            Dog.d(TAG).pet();
            synchronized (this) {
                mIsCanceled = true;
                if (mFutureRender != null) {
                    mFutureRender.cancel(true);
                }
                if (mFutureAudio != null) {
                    mFutureAudio.cancel(true);
                }
                if (mFutureAudioBGM != null) {
                    mFutureAudioBGM.cancel(true);
                }
                if (mPcmPlayer != null) {
                    mPcmPlayer.stopAndReleaseImmediately();
                }
            }
        }

        /** Stops this preview and waits until stopped. */
        public void stopAndWaitUntilStopped() {
            Dog.d(TAG).pet();
            // Waits on the output latch and then the input latch. The fields are cleared in
            // finally, so a repeated call does not wait again, and an interruption only ends the
            // wait early.
            stop();
            try {
                if (mSignalForOutput != null) {
                    mSignalForOutput.await();
                }
                if (mSignalForInput != null) {
                    mSignalForInput.await();
                }
            } catch (InterruptedException e) {
                Dog.e(TAG, "Got unexpected interruption.", e);
            } finally {
                mSignalForOutput = null;
                mSignalForInput = null;
            }
        }

        @Override
        public void run() {
            // Any failure in doRun, including Errors, is logged here rather than escaping to the
            // executor.
            try {
                doRun();
            } catch (Throwable t) {
                Dog.a(TAG, "Unexpected fatal error.", t);
            }
        }

        private void doRun() {
            // Flushing discards buffers left in the decoders by an earlier task, so decoding
            // resumes from the new seek position.
            synchronized (this) {
                mVideoDecoder.flush();
            }
            if (mAudioDecoder != null) {
                mAudioDecoder.flush();
            }
            if (mAudioBGMDecoder != null) {
                mAudioBGMDecoder.flush();
            }
            // showFrameAt passes -1, which resolves to the in-boundary of its single-point
            // interval.
            if(mStartPositionUs < 0){
                mStartPositionUs = mInterval.getInBoundary().timeUs;
            }
            if (!mStrictMode) {
                // The rough seek lands on a sync sample, so the start position is reread from
                // where the extractor actually landed. The audio extractor is used when audio
                // exists, otherwise the video extractor.
                MediaExtractorUtil.seekAudioAndVideoRoughlyToClosest(mInterval, mAudioExtractor, mAudioBGMExtractor, mVideoExtractor,
                        mStartPositionUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC, mCurrentStart, mCurrentEnd);
                mStartPositionUs = mAudioDecoder != null ? mAudioExtractor.getSampleTime(): mVideoExtractor.getSampleTime();
                // For a zero-duration interval whose boundary differs from the landed position,
                // the interval is rebuilt as a single point at the landed time. Example: boundary
                // 5,000,000 µs, landed at 4,000,000 µs, giving in and out both at 4,000,000 µs.
                if(mInterval.getOriginalDurationUs() == 0 && mStartPositionUs != mInterval.getInBoundary().timeUs){
                    mInterval = new TrimInterval(mStartPositionUs, IntervalBoundary.Type.VIDEO_TIME, mStartPositionUs, IntervalBoundary.Type.VIDEO_TIME);
                }
            }else{
                // Only the video extractor is moved, to the sync sample at or before the target,
                // so decoding starts no later than the requested frame.
                mVideoExtractor.seekTo(mStartPositionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            // The output count is 1, the renderer alone, when there is no audio and the interval
            // has no positive duration. Otherwise it is 2: the renderer plus either the audio
            // output task or the dummy clock.
            final int outputCount = (mAudioDecoder == null || mAudioExtractor == null) && mInterval.getOriginalDurationUs() <= 0 ? 1 : 2;
            // This adds the BGM output task, which is submitted only when both the source audio
            // and BGM are present, matching the branch below.
            final int outputBGMCount = mAudioBGMDecoder != null && mAudioDecoder != null && mAudioExtractor != null ? outputCount + 1: outputCount;
            // One input fill task for video, plus one for source audio and one for BGM when their
            // decoders exist. Example: video, audio and BGM give 3 outputs, 3 inputs and a start
            // latch of 6; a single-frame show gives 1, 1 and 2.
            final int inputCount = mAudioDecoder == null ? 1: 2;
            final int inputBGMCount = mAudioBGMDecoder != null ? inputCount + 1 : inputCount;
            final Future futureInputVideo;
            final Future futureInputAudio;
            final Future futureInputAudioBGM;
            final CountDownLatch signalForOutput;
            final CountDownLatch signalForInput;
            synchronized (this) {

                // Checked under the same monitor that stop uses to set the flag, so either stop
                // sees the futures created below or doRun sees the cancellation and submits
                // nothing.
                if (mIsCanceled) {
                    Dog.d(TAG).msg("Has already been stopped").pet();
                    return;
                }

                // The latches are published to fields for stopAndWaitUntilStopped, and also kept
                // in locals because that method nulls the fields while doRun still waits on them.
                signalForOutput = new CountDownLatch(outputBGMCount);
                signalForInput = new CountDownLatch(inputBGMCount);
                mSignalForOutput = signalForOutput;
                mSignalForInput = signalForInput;
                CountDownLatch signalForStarting = new CountDownLatch(outputBGMCount + inputBGMCount);

                // The same sync object is handed to the renderer and to whichever audio clock
                // source is created.
                AVSyncInfo avSyncInfo = new AVSyncInfo();

                // The renderer receives the listener only when there is no audio decoder. In the
                // dummy-clock case both the renderer and the clock generator hold it, and the
                // handler drops the repeated start.
                mFutureRender = mThreadPoolForVideoRenderer.submit(new RenderFrameTask(toString(),
                        mInterval,
                        signalForStarting,
                        new RenderFrameTask.RenderFrameTaskListener() {

                            @Override
                            public void onRender(boolean isFirstFrame) {
                            }

                            @Override
                            public void onFinished() {
                                // Counts down the output latch once the renderer has finished.
                                mSignalForOutput.countDown();
                            }
                        },
                        avSyncInfo,
                        mVideoDecoder,
                        mAudioDecoder == null ? mPreviewListener: null));

                if (mAudioDecoder != null && mAudioExtractor != null) {
                    // Reads the format of the audio track selected on the extractor, found through
                    // the index of the current sample.
                    final int trackIndex = mAudioExtractor.getSampleTrackIndex();
                    final MediaFormat format = mAudioExtractor.getTrackFormat(trackIndex);
                    mPcmPlayer = new PcmPlayer(format, avSyncInfo, mInterval, new SimplePcmExtender(), mPreviewListener);
                    // Applies a pause that arrived before the player existed.
                    if (mIsPaused) {
                        mPcmPlayer.pause();
                    }
                    mFutureAudio = mThreadPoolForAudioPlayer.submit(new PullAudioOutputTask(toString(),
                            signalForStarting,
                            mSignalForOutput,
                            mAudioDecoder,
                            mPcmPlayer));
                    // BGM output is fed into a handler obtained from the same PCM player, so the
                    // BGM stream needs the source audio player to exist.
                    if (mAudioBGMDecoder != null){
                        mFutureAudioBGM = mThreadPoolForAudioBGMPlayer.submit(new PullAudioOutputTask(toString(),
                                signalForStarting,
                                mSignalForOutput,
                                mAudioBGMDecoder,
                                mPcmPlayer.createPcmHandlerForBGM()));
                    }
                } else if(mInterval.getOriginalDurationUs() > 0) {
                    // The start offset from the in-boundary is mapped through the interval.
                    // Example: in-boundary 2,000,000 µs and start 3,000,000 µs pass 1,000,000 µs
                    // to getPresentationTimeInterpolation.
                    long presentationTimeUs = mInterval.getPresentationTimeInterpolation(mStartPositionUs - mInterval.getInBoundary().timeUs);
                    // When the source has no audio, this task runs on the audio player executor in
                    // place of PullAudioOutputTask, with the same start latch, output latch, sync
                    // info and listener.
                    mDummyAudioClockGenerator = new DummyAudioClockGenerator(
                            signalForStarting,
                            mSignalForOutput,
                            avSyncInfo,
                            mInterval,
                            presentationTimeUs,
                            mPreviewListener);
                    if(mIsPaused){
                        mDummyAudioClockGenerator.pause();
                    }
                    // Its future is stored in mFutureAudio, so stop cancels it like an audio
                    // output task.
                    mFutureAudio = mThreadPoolForAudioPlayer.submit(mDummyAudioClockGenerator);
                }

                // Input fill tasks run until cancelled; their futures are cancelled only by doRun
                // below, after the output side has finished.
                futureInputVideo = mThreadPoolForVideoInput.submit(new FillDecoderInputBufferTask(
                        toString(), mVideoExtractor, mVideoDecoder, signalForStarting, mSignalForInput));
                futureInputAudio = mAudioDecoder == null ? null : mThreadPoolForAudioInput.submit(new FillDecoderInputBufferTask(
                        toString(), mAudioExtractor, mAudioDecoder, signalForStarting, mSignalForInput));
                futureInputAudioBGM = mAudioBGMDecoder == null ? null : mThreadPoolForAudioBGMInput.submit(new FillDecoderInputBufferTask(
                        toString(), mAudioBGMExtractor, mAudioBGMDecoder, signalForStarting, mSignalForInput));
                try {
                    // This task's monitor is still held here, so pause, resume and stop block
                    // until every submitted task has counted down the start latch. An interruption
                    // is logged and doRun carries on.
                    signalForStarting.await();
                } catch (InterruptedException e) {
                    Dog.e(TAG, "Got unexpected interruption.", e);
                }
            }

            //Cancel reading.
            try {
                // Order matters: wait for all outputs to finish, then interrupt the input feeders,
                // then wait for them to count down the input latch. doRun returns only after all
                // of them are done with the shared decoders.
                signalForOutput.await();
                futureInputVideo.cancel(true);
                if(futureInputAudio != null){
                    futureInputAudio.cancel(true);
                }
                if(futureInputAudioBGM != null) {
                    futureInputAudioBGM.cancel(true);
                }
            } catch (InterruptedException e) {
                Dog.e(TAG, "Got unexpected interruption.", e);
            }
            // notify after stopping reading.
            try {
                signalForInput.await();
            } catch (InterruptedException e) {
                Dog.e(TAG, "Got unexpected interruption.", e);
            }
        }

        /**
         * A task without a listener, such as a show-frame task, always reports STOPPED.
         */
        private PreviewState getPreviewState(){
            if(mPreviewListener == null){
                return PreviewState.STOPPED;
            }
            return mPreviewListener.getPreviewState();
        }
    }

    private static final String TAG = "PLYR"; //Preview Player

    /**
     * Created once in the constructor, shared by every PreviewTask, and released in release.
     */
    private MediaExtractor mVideoExtractor;
    private MediaExtractor mAudioExtractor;
    private MediaExtractor mAudioBGMExtractor;
    private MediaCodec mVideoDecoder;
    private MediaCodec mAudioDecoder;
    private MediaCodec mAudioBGMDecoder;

    /**
     * mPreviewTask is the current playback; mShowFrameTask is the latest single-frame task.
     * mPrevShowFrameTask holds the show-frame task replaced by the latest showFrameAt call until
     * startPreview or release stops it.
     */
    private PreviewTask mShowFrameTask;
    private PreviewTask mPrevShowFrameTask;
    private PreviewTask mPreviewTask;

    private Future mFuturePreview;
    private Future mFutureShowFrame;

    /**
     * Runs PreviewTask.run itself; with one thread, a newly submitted task starts only after the
     * previous task's doRun returns.
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(1, new WorkerThreadFactory(this));
    private ExecutorService mThreadPoolForVideoRenderer = Executors.newFixedThreadPool(1, new WorkerThreadFactory(this));
    private ExecutorService mThreadPoolForVideoInput = Executors.newFixedThreadPool(1, new WorkerThreadFactory(this));
    private ExecutorService mThreadPoolForAudioPlayer = Executors.newFixedThreadPool(1, new WorkerThreadFactory(this));
    private ExecutorService mThreadPoolForAudioBGMPlayer = Executors.newFixedThreadPool(1, new WorkerThreadFactory(this));
    private ExecutorService mThreadPoolForAudioInput = Executors.newFixedThreadPool(1, new WorkerThreadFactory(this));
    private ExecutorService mThreadPoolForAudioBGMInput = Executors.newFixedThreadPool(1, new WorkerThreadFactory(this));
    private PreviewListener mPreviewListener = null;
    private Uri mBGMUri;

    /**
     * Create {@link PreviewPlayer} .
     *
     * @param context  The Context of this player.
     * @param srcVideoUri Source video to play.
     * @param bgmUri  Source audio to play as BGM.
     * @param outputSurface  The output surface to render video on.
     * @throws IOException Occurs if the input file does not exist or the data
     *     sources cannot be identified.
     */
    public PreviewPlayer(
            final Context context,
            final Uri srcVideoUri,
            final Uri bgmUri,
            final Surface outputSurface) throws IOException {

        // The video and its audio are opened first, then the BGM. If the BGM fails, the resources
        // already created are released before the exception is rethrown.
        mBGMUri  = bgmUri;
        createExtractorAndCodec(context, srcVideoUri, outputSurface);
        try {
            createBGMExtractorAndCodec(context, mBGMUri);
        } catch (IOException e) {
            mVideoExtractor.release();
            mVideoDecoder.release();
            if (mAudioExtractor != null) {
                mAudioExtractor.release();
            }
            if (mAudioDecoder != null) {
                mAudioDecoder.release();
            }
            throw e;
        }

        // Decoders are started once here; each PreviewTask only flushes them before use.
        mVideoDecoder.start();

        if (mAudioDecoder != null) {
            mAudioDecoder.start();
        }
        if (mAudioBGMDecoder != null) {
            mAudioBGMDecoder.start();
        }
    }

    public PreviewPlayer(
            final Context context,
            final Uri srcVideoUri,
            final Surface outputSurface) throws IOException {

        // Builds a player with no background audio.
        this(context, srcVideoUri, null, outputSurface);
    }

    /**
     * Stops the current and the previous show-frame tasks and waits for each, then cancels the
     * pending future without interruption so a task that has not started never runs.
     */
    private void stopShowFrameAndWaitUntilStopped() {
        if (mShowFrameTask != null) {
            mShowFrameTask.stopAndWaitUntilStopped();
            mShowFrameTask = null;
        }
        if (mPrevShowFrameTask != null) {
            mPrevShowFrameTask.stopAndWaitUntilStopped();
            mPrevShowFrameTask = null;
        }
        if (mFutureShowFrame != null) {
            mFutureShowFrame.cancel(false);
            mFutureShowFrame = null;
        }
    }

    public void release(){
        // Tasks are stopped and awaited before the decoders are stopped, so no worker is still
        // using them. Decoder stop errors are logged, and release still proceeds; the executors
        // are shut down with interruption last. The player cannot be used again, because the
        // decoders and extractors are nulled.
        stopPreviewAndWaitUntilStopped();
        stopShowFrameAndWaitUntilStopped();
        try {
            mVideoDecoder.stop();
        } catch (Exception e) {
            Dog.e(TAG, e);
        }
        mVideoDecoder.release();
        mVideoDecoder = null;
        if (mAudioDecoder != null) {
            try {
                mAudioDecoder.stop();
            } catch (Exception e) {
                Dog.e(TAG, e);
            }
            mAudioDecoder.release();
            mAudioDecoder = null;
        }
        if (mAudioBGMDecoder != null) {
            try {
                mAudioBGMDecoder.stop();
            } catch (Exception e) {
                Dog.e(TAG, e);
            }
            mAudioBGMDecoder.release();
            mAudioBGMDecoder = null;
        }
        mVideoExtractor.release();
        mVideoExtractor = null;
        if (mAudioExtractor != null) {
            mAudioExtractor.release();
            mAudioExtractor = null;
        }
        if (mAudioBGMExtractor != null) {
            mAudioBGMExtractor.release();
            mAudioBGMExtractor = null;
        }

        mThreadPoolForVideoRenderer.shutdownNow();
        mThreadPoolForVideoInput.shutdownNow();
        mThreadPoolForAudioPlayer.shutdownNow();
        mThreadPoolForAudioBGMPlayer.shutdownNow();
        mThreadPoolForAudioInput.shutdownNow();
        mThreadPoolForAudioBGMInput.shutdownNow();
        mThreadPool.shutdownNow();
    }

    /**
     * Returns {@link PreviewState} which represents the state of this.
     * @return the {@link PreviewState}.
     */
    public PreviewState getPreviewState() {
        // Reflects only the playback task; show-frame tasks do not affect the reported state.
        if(mPreviewTask == null){
            return PreviewState.STOPPED;
        }
        return mPreviewTask.getPreviewState();
    }

    /**
     * Shows a frame at the specified position.
     *
     * @param boundary The position to show the frame. This method treats IntervalBoundary.timeUs
     *     as source video time.
     */
    public void showFrameAt(IntervalBoundary boundary, boolean strictMode, long currentStart, long currentEnd) {
        // Stops and waits for any playback, but only moves the current show-frame task to
        // mPrevShowFrameTask. The new task queues on the single-thread pool behind it.
        Dog.d(TAG).pet();
        if (mPreviewTask != null) {
            mPreviewTask.stopAndWaitUntilStopped();
            mPreviewTask = null;
        }
        if (mFutureShowFrame != null) {
            // Cancelling without interruption keeps a queued show-frame task from running while
            // letting a running one finish.
            mFutureShowFrame.cancel(false);
            mFutureShowFrame = null;
        }
        if (mFuturePreview != null) {
            mFuturePreview.cancel(false);
            mFuturePreview = null;
        }
        mPrevShowFrameTask = mShowFrameTask;
        // A single-point interval at the requested boundary, with zero presentation duration and
        // an identity mapping between original and presentation time.
        IInterval interval = new Interval(boundary, boundary){

            @Override
            public long getPresentationDurationUs() {
                return 0;
            }

            @Override
            public long getPresentationTimeInterpolation(long originalTimeUs) {
                return originalTimeUs;
            }

            @Override
            public long getOriginalTimeInterpolation(long presentationTimeUs) {
                return presentationTimeUs;
            }
        };
        // Uses only the video extractor and decoder, with no listener and a start of -1, which
        // doRun resolves to the boundary's time.
        mShowFrameTask = new PreviewTask(
                mThreadPoolForVideoInput,
                mThreadPoolForVideoRenderer,
                mThreadPoolForAudioInput,
                mThreadPoolForAudioBGMInput,
                mThreadPoolForAudioPlayer,
                mThreadPoolForAudioBGMPlayer,
                mVideoExtractor,
                null,
                null,
                mVideoDecoder,
                null,
                null,
                interval,
                null,
                -1,
                strictMode,
                currentStart,
                currentEnd);
        mFutureShowFrame = mThreadPool.submit(mShowFrameTask);
    }

    /**
     * Starts preview.
     *
     * @param position list of interval refers to original video does not
     *     include audio.
     * @param positionUs current position of the progress
     * @param listener The listener to the preview state.
     */
    public void startPreview(
            List<IntervalContainer> position,
            PreviewListener listener,
            long positionUs) {
        // Only the first IntervalContainer is used, and List.get(0) throws on an empty list. Every
        // earlier task is stopped and awaited before the new one is built, so the shared decoders
        // have exactly one user.
        Dog.d(TAG).pet();

        mPreviewListener = listener;

        if (mShowFrameTask != null) {
            mShowFrameTask.stopAndWaitUntilStopped();
            mShowFrameTask = null;
        }
        if (mPrevShowFrameTask != null) {
            mPrevShowFrameTask.stopAndWaitUntilStopped();
            mPrevShowFrameTask = null;
        }
        if (mPreviewTask != null) {
            mPreviewTask.stopAndWaitUntilStopped();
            mPreviewTask = null;
        }
        if (mFutureShowFrame != null) {
            mFutureShowFrame.cancel(false);
            mFutureShowFrame = null;
        }
        if (mFuturePreview != null) {
            mFuturePreview.cancel(false);
            mFuturePreview = null;
        }

        // Playback uses the rough seek, with the first interval's in and out boundary times as
        // currentStart and currentEnd.
        mPreviewTask = new PreviewTask(
                mThreadPoolForVideoInput,
                mThreadPoolForVideoRenderer,
                mThreadPoolForAudioInput,
                mThreadPoolForAudioBGMInput,
                mThreadPoolForAudioPlayer,
                mThreadPoolForAudioBGMPlayer,
                mVideoExtractor,
                mAudioExtractor,
                mAudioBGMExtractor,
                mVideoDecoder,
                mAudioDecoder,
                mAudioBGMDecoder,
                position.get(0),
                mPreviewListener,
                positionUs,
                false,
                position.get(0).getInBoundary().timeUs,
                position.get(0).getOutBoundary().timeUs);

        // The future is kept so a later stop or startPreview can cancel the task if it is still
        // queued.
        mFuturePreview = mThreadPool.submit(mPreviewTask);
    }

    /** Pauses the preview progress while playing. */
    public void pausePreview() {
        // Does nothing when no preview has been started.
        if (mPreviewTask != null) {
            mPreviewTask.pause();
        }
    }

    /** Resume the paused preview. */
    public void resumePreview() {
        if (mPreviewTask != null) {
            mPreviewTask.resume();
        }
    }

    /** Stops the preview and wait to be stopped. */
    public void stopPreviewAndWaitUntilStopped() {
        // Waits for the task's latches, then cancels its future without interruption in case it is
        // still queued.
        if (mPreviewTask != null) {
            mPreviewTask.stopAndWaitUntilStopped();
            mPreviewTask = null;
        }
        if (mFuturePreview != null) {
            mFuturePreview.cancel(false);
            mFuturePreview = null;
        }
    }

    private void createExtractorAndCodec(
            final Context context,
            final Uri srcVideoUri,
            final Surface outputSurface) throws IOException, IllegalStateException {

        // Video and audio use separate extractors on the same URI, each with one selected track,
        // so they can be positioned and read independently.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, srcVideoUri, null);
        } catch (IOException e) {
            extractor.release();
            throw e;
        }
        mVideoExtractor = extractor;
        final int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            final MediaFormat format = extractor.getTrackFormat(i);
            final String mime = format.getString(MediaFormat.KEY_MIME);

            // Only the first video track is used; if there is none, mVideoDecoder stays null.
            if (mime.startsWith("video/")) {
                extractor.selectTrack(i);
                mVideoDecoder = MediaCodec.createDecoderByType(mime);
                try {
                    // When configure throws, the extractor and decoder are released before
                    // rethrowing.
                    mVideoDecoder.configure(format, outputSurface, null, 0);
                } catch (IllegalStateException e) {
                    extractor.release();
                    mVideoDecoder.release();
                    throw e;
                }
                break; //Exists only one video track.
            }
        }

        // A second extractor is opened only when the helper reports an audio track, meaning an
        // index other than -1.
        if (MediaTrackInfoUtil.getAudioTrackIndex(context, srcVideoUri) != -1) {
            extractor = new MediaExtractor();
            try {
                extractor.setDataSource(context, srcVideoUri, null);
            } catch (IOException e) {
                extractor.release();
                mVideoExtractor.release();
                mVideoDecoder.release();
                throw e;
            }
            mAudioExtractor = extractor;
            // numTracks was read from the first extractor, which opened the same URI.
            for (int i = 0; i < numTracks; i++) {
                final MediaFormat format = extractor.getTrackFormat(i);
                final String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    mAudioDecoder = MediaCodec.createDecoderByType(mime);
                    // Configured with no Surface, so decoded audio is returned through output
                    // buffers.
                    mAudioDecoder.configure(format, null, null, 0);
                    break; //Exists only one audio track.
                }
            }
        }
    }

    private void createBGMExtractorAndCodec(
            final Context context,
            final Uri bgmUri) throws IOException {

        // A null URI leaves every BGM field null, and no BGM tasks are submitted.
        if (bgmUri == null) {
            return;
        }

        // The BGM file is opened only when the helper reports an audio track in it.
        if (MediaTrackInfoUtil.getAudioTrackIndex(context, bgmUri) != -1) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(context, bgmUri, null);
            } catch (IOException e) {
                extractor.release();
                throw e;
            }
            final int numTracks = extractor.getTrackCount();
            for (int i = 0; i < numTracks; i++) {
                final MediaFormat format = extractor.getTrackFormat(i);
                Dog.v(TAG).msg("format=%s", format).pet();
                final String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    // Uses the first audio track of the BGM file.
                    mAudioBGMDecoder = MediaCodec.createDecoderByType(mime);
                    mAudioBGMDecoder.configure(format, null, null, 0);
                    break; //Exists only one audio track.
                }
            }
            mAudioBGMExtractor = extractor;
        }
    }

}
