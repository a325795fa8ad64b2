/*
 * Plays a video file into the source's SurfaceTexture so its frames can serve as a visual input. A
 * loader task reads rotation and size metadata, picks the first video track, and starts a decoder
 * that renders to a Surface over that texture. It then runs an input-filling task and a
 * frame-rendering task on a two-thread pool. The loader thread itself drains a queue of runnables,
 * so posted time updates, frame-ready notices and quit requests change state on that one thread in
 * order. Texture frame callbacks, render callbacks and an optional FrameAvailableSync gate decide
 * when a frame is reported ready and when the up-to-date flag flips.
 */
package com.velnenor.moviecreator.rmm.inputsource;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.codec.FillDecoderInputBufferTask;
import com.velnenor.moviecreator.rmm.codec.util.MediaCodecException;
import com.velnenor.moviecreator.rmm.interval.impl.TrimInterval;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.renderer.ErrorInfo;
import com.velnenor.moviecreator.rmm.util.MediaMetadataRetrieverUtil;
import com.velnenor.moviecreator.rmm.util.WorkerThreadFactory;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A VideoInputSource is a {@link VisualInputSource} that
 * uses a video file as a source
 *
 */
public class VideoInputSource extends VisualInputSource {

    /**
     * Cleared by each queued time update and set again when a queued frame-ready notice runs on
     * the loader thread; volatile because other threads read it through isUpToDate.
     */
    private volatile boolean mIsUpToDate = false;

    public final Uri mVideoUrl;

    /**
     * Configured cut: its in-boundary is the seek target and its presentation duration is the
     * reported duration; the loader works on a shifted copy and leaves this one unchanged.
     */
    public TrimInterval mTrimInterval;

    protected Focus mFocus;

    /**
     * Width, height and rotation are filled from media metadata on the loader thread and stay zero
     * until then.
     */
    private int mVideoWidth;

    private int mVideoHeight;

    private int mOrientation;

    /**
     * Read only when a loader task is constructed, so it must be set before newLoaderTask runs to
     * take effect; it takes precedence over mFirstFrameSync.
     */
    private boolean mStrictFrameSync;

    /**
     * Used only when strict sync is off; then only the first wait for a frame can block.
     */
    private boolean mFirstFrameSync;

    /**
     * Set by the SurfaceTexture frame callback, possibly on another thread, and cleared by
     * updateFrameTexture.
     */
    private volatile boolean mIsFrameUpdated = false;

    /**
     * Constructor
     *
     * @param context Context
     * @param videoUrl Uri that points to the video
     * @param trimInterval TrimInterval
     * @param heightPixels int
     * @param focus Focus
     */
    public VideoInputSource(Context context, Uri videoUrl, TrimInterval trimInterval,
            int heightPixels,
            Focus focus) {
        super(context, heightPixels);
        mVideoUrl = videoUrl;
        mTrimInterval = trimInterval;
        mFocus = focus;
    }

    @Override
    protected CreateTextureTask newLoaderTask() {
        // Each call builds a fresh task, which captures the sync mode flags and installs its own
        // frame listener on the shared SurfaceTexture.
        return new VideoCreateTextureTask(mContext, mVideoUrl);
    }

    @Override
    public boolean isUpdatedFrame() {
        return mIsFrameUpdated;
    }

    @Override
    public void updateFrameTexture() {
        // The flag is cleared before the update so a frame arriving during it sets the flag again
        // and is picked up on the next call; without a new frame the texture is left untouched.
        if (isUpdatedFrame()) {
            mIsFrameUpdated = false;
            super.updateFrameTexture();
        }
    }

    /**
     * Controls the playback of the decoder. True means that VideoInputSource will only
     * decode a frame and wait until image is fully rendered on the UI before continuing
     * decoding the next frame.
     *
     * @param isStrict true if strict frame sync mode is wanted
     */
    @Override
    public void setStrictFrameSync(boolean isStrict) {
        mStrictFrameSync = isStrict;
    }

    /**
     * Enables the synchronisation to render until the first frame.
     *
     * @param isSync true if first frame sync mode is wanted
     */
    @Override
    public void setFirstFrameSync(boolean isSync) {
        mFirstFrameSync = isSync;
    }

    /**
     * Check if the input source has been loaded with the correct frame
     *
     * @return True if the frame up to date
     */
    @Override
    public boolean isUpToDate() {
        return mIsUpToDate;
    }

    @Override
    public long getDurationUs() {
        // Reports the presentation duration of the configured cut, not the length of the whole
        // file.
        return mTrimInterval.getPresentationDurationUs();
    }

    @Override
    protected int getOrientation() {
        return mOrientation;
    }

    @Override
    protected Focus getFocus() {
        return mFocus;
    }

    @Override
    protected int getWidth() {
        return mVideoWidth;
    }

    @Override
    protected int getHeight() {
        return mVideoHeight;
    }

    @Override
    public String toString() {
        // Numbers use US grouping, e.g. 1500000 prints as 1,500,000us.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) +
                "{duration="
                + String.format(Locale.US, "%,dus", getDurationUs())
                + ", cut-start=" + String.format(Locale.US, "%,dus",
                        mTrimInterval.getInBoundary().timeUs)
                + ", cut-end=" + String.format(Locale.US, "%,dus",
                        mTrimInterval.getOutBoundary().timeUs)
                + ", update=" + mIsUpToDate
                + ", " + "uri=" + mVideoUrl + "}";
    }

    //
    // Expert: Video specific helpers
    //

    /**
     * This class is responsible to synchronize the available frames of a
     * MediaCodec.
     *
     */
    private static class FrameAvailableSync {

        private boolean mFrameAvailable = false;

        /**
         * Set once a decoded frame was rendered to the surface; a wait only blocks after this and
         * before the texture callback sets mFrameAvailable.
         */
        private boolean mFrameRendered = false;

        public FrameAvailableSync() {
            super();
        }

        /**
         * Wait for a frame to be available.
         *
         * @throws InterruptedException if the thread is interrupted
         */
        public synchronized void waitFrameAvailable() throws InterruptedException {
            try {
                // Waits only while a rendered frame has not yet arrived, and for at most one
                // second; a timeout returns normally. Both flags are cleared on exit, so each call
                // consumes one render/available pair.
                if (mFrameRendered && !mFrameAvailable) {
                    // Wait for max one second so we don't block the thread
                    // for ever.
                    wait(1000L);
                }
            } finally {
                mFrameRendered = false;
                mFrameAvailable = false;
            }

        }

        /**
         * Signal that a frame has been rendered to the UI.
         */
        public synchronized void renderFrame() {
            mFrameRendered = true;
        }

        /**
         * Signal that there is a frame available.
         */
        public synchronized void availableRenderedFrame() {
            mFrameAvailable = true;
            // Wakes a thread blocked in waitFrameAvailable before its one second timeout.
            notifyAll();
        }

    }

    /**
     * VideoCreateTextureTask loads a frame from a video file
     *
     */
    private class VideoCreateTextureTask extends CreateTextureTask {

        private final Uri mVideoUrl;

        private final Context mContext;

        /**
         * Width over height of the selected video track, e.g. 1920/1080 gives about 1.78; stays 0
         * if no video track is found.
         */
        private float mAspectRatio;

        private AVSyncInfo mSyncInfo;

        /**
         * Loop condition for the loader thread; only quit clears it.
         */
        private boolean mIsRunning = true;

        /**
         * State changes posted by updateTime, frameReady and quit are run in order by the loader
         * loop; put blocks once 1000 items are waiting.
         */
        private ArrayBlockingQueue<Runnable> mQueue = new ArrayBlockingQueue<Runnable>(1000);

        /**
         * Presentation start time given to setup; zero or less means no extra seek past the trim
         * start.
         */
        private long mStartTimeUs;

        /**
         * Counted down when the render task finishes; until then time updates go to the sync info,
         * afterwards they just report the frame ready.
         */
        private CountDownLatch mSignalForOutput = new CountDownLatch(1);

        private final FrameAvailableSync mFrameSync;

        public VideoCreateTextureTask(Context context, Uri videoUrl) {
            super();

            mContext = context;
            mVideoUrl = videoUrl;
            // Override the AVSyncInfo to support strict frame sync.
            mSyncInfo = new AVSyncInfo() {

                @Override
                protected synchronized void runBeforeWait() throws InterruptedException {
                    if (mFrameSync != null) {
                        mFrameSync.waitFrameAvailable();
                    }
                    frameReady();
                };

            };

            // Strict mode gates every frame; first-frame mode gates only the first wait, after
            // which the override returns at once; otherwise no gate is used.
            if (mStrictFrameSync) {
                mFrameSync = new FrameAvailableSync();
            } else if (mFirstFrameSync) {
                mFrameSync = new FrameAvailableSync() {
                    private boolean mIsFirst = true;

                    @Override
                    public synchronized void waitFrameAvailable() throws InterruptedException {
                        if (mIsFirst) {
                            super.waitFrameAvailable();
                            mIsFirst = false;
                        }
                    }
                };
            } else {
                mFrameSync = null;
            }

            // Setting the listener replaces any earlier one on this SurfaceTexture, so the newest
            // task receives the callbacks.
            VideoInputSource.this.mSurfaceTexture.setOnFrameAvailableListener(
                    new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    mIsFrameUpdated = true;
                    if (mFrameSync != null) {
                        mFrameSync.availableRenderedFrame();
                    }
                }
            });
        }

        @Override
        public void run() {
            try {
                // Codec errors and any other throwable report -2, media and argument errors -1.
                // The release notice is always sent.
                doRun();
            } catch (IllegalArgumentException e) {
                Dog.e("PLYR", e);
                reportError(-1);
            } catch (IOException e) {
                // Might be a problem with media or some other node...
                Dog.e("PLYR", e);
                reportError(-1);
            } catch (MediaCodecException e) {
                Dog.e("PLYR", e);
                reportError(ErrorInfo.MEDIA_CODEC_EXCEPTION);
            } catch (Throwable cause) {
                // Tries to catch every exception
                Dog.a("PLYR").msg("Unexpected fatal error.").msg(VideoInputSource.this.toString())
                        .exc(cause).pet();
                reportError(-2);
            } finally {
                // Sent in every outcome, including a missing video track, after doRun has released
                // its decoder, extractor and surface.
                notifyRelease(true);
            }
        }

        private void doRun() throws IOException, MediaCodecException,
                IllegalArgumentException {

            MediaExtractor extractor = createMediaExtractor(mContext, mVideoUrl);
            MediaCodec decoder = null;
            SurfaceTexture surfaceTexture = VideoInputSource.this.mSurfaceTexture;
            Surface surface = new Surface(surfaceTexture);
            ExecutorService executor = null;

            try {
                // Integer.parseInt throws NumberFormatException on missing or non-numeric
                // metadata; being an IllegalArgumentException, it ends in reportError(-1).
                mOrientation =
                        Integer.parseInt(MediaMetadataRetrieverUtil.extractMetadata(mContext,
                                mVideoUrl, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                mVideoWidth = Integer.parseInt(MediaMetadataRetrieverUtil.extractMetadata(mContext,
                        mVideoUrl, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                mVideoHeight =
                        Integer.parseInt(MediaMetadataRetrieverUtil.extractMetadata(mContext,
                                mVideoUrl, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

                // A null decoder means no video track: the method returns without reporting an
                // error and the finally block releases the extractor and surface.
                decoder = createMediaCodec(extractor, surface);
                if (decoder == null) {
                    return;
                }

                decoder.start();

                TrimInterval trimInterval;
                long usInterpolation;

                long startUs = mTrimInterval.getInBoundary().timeUs;
                // The extractor lands on the sync frame at or before the in point, so decoding
                // begins from a key frame.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                long actualSeekUs = extractor.getSampleTime();
                Dog.d("PLYR")
                        .msg("Seek extractor to %,dus; actual seek time is %,dus.", startUs,
                                actualSeekUs)
                        .pet();

                // Rebuilds the cut from the actual seek time with the original length, e.g. in
                // point 3,000,000us, key frame 2,800,000us and length 5,000,000us give 2,800,000us
                // to 7,800,000us.
                trimInterval = new TrimInterval(actualSeekUs, mTrimInterval.getInBoundary().type,
                        actualSeekUs + mTrimInterval.getOriginalDurationUs(),
                        mTrimInterval.getOutBoundary().type);
                trimInterval.copyIntervalsFrom(mTrimInterval);

                // For a later start, the offset from getOriginalTimeInterpolation is added to the
                // seek base, e.g. base 2,000,000us plus 500,000us seeks to the sync frame at or
                // before 2,500,000us; a base of 0 is first moved to the next sample's time.
                if (mStartTimeUs > 0) {
                    if (actualSeekUs == 0) {
                        extractor.advance();
                        actualSeekUs = extractor.getSampleTime();
                    }
                    usInterpolation = trimInterval.getOriginalTimeInterpolation(mStartTimeUs);
                    extractor.seekTo(actualSeekUs + usInterpolation,
                            MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }

                // One thread feeds samples into the decoder and the other renders its output; the
                // two latches let the loader wait for both to end.
                executor = Executors.newFixedThreadPool(2, new WorkerThreadFactory(
                        VideoInputSource.this));
                CountDownLatch signalForInput = new CountDownLatch(1);

                executor.submit(new FillDecoderInputBufferTask(VideoInputSource.this.toString(),
                        extractor, decoder, null, signalForInput));

                RenderFrameTask.RenderFrameTaskListener taskListener =
                        new RenderFrameTask.RenderFrameTaskListener() {

                    // Releases waiters on mSignalForOutput and posts a last frame-ready notice so
                    // the source is marked up to date when output ends.
                    @Override
                    public void onFinished() {
                        mSignalForOutput.countDown();
                        frameReady();
                    }

                    @Override
                    public void onRender(boolean isRendered) {
                        // Only frames that really reach the surface arm the gate, so a frame that
                        // is not rendered causes no wait.
                        if (mFrameSync != null && isRendered) {
                            mFrameSync.renderFrame();
                        }
                    }
                };

                // Same offset as the seek above, passed to the render task as its delay.
                long usDelay = trimInterval.getOriginalTimeInterpolation(mStartTimeUs);
                executor.submit(new RenderFrameTask(VideoInputSource.this.toString(), trimInterval,
                        usDelay, null, taskListener, mSyncInfo, decoder, null));

                try {
                    // Runs queued state changes on this thread until quit clears mIsRunning;
                    // quit's empty runnable wakes take so the flag is rechecked.
                    while (mIsRunning) {
                        Runnable r = mQueue.take();
                        r.run();
                    }
                    executor.shutdownNow();
                    mSignalForOutput.await();
                    signalForInput.await();
                } catch (InterruptedException e) {
                    Dog.d("PLYR").ins(VideoInputSource.this).msg("Got interruption.")
                            .pet();
                    // Clears the interrupt flag so the awaits below can block until both tasks
                    // end.
                    Thread.interrupted();
                }

                // Reached after a normal exit too; there the latches are already at zero and the
                // awaits return at once.
                executor.shutdownNow();
                try {
                    signalForInput.await();
                    mSignalForOutput.await();
                } catch (InterruptedException e) {
                    Dog.d("PLYR").ins(VideoInputSource.this).msg("Got interruption.")
                            .pet();
                }

            } finally {
                // The decoder is stopped and released only after the waits above end; the
                // extractor and surface are released on every path out of the try.
                if (decoder != null) {
                    decoder.stop();
                    decoder.release();
                }
                extractor.release();
                surface.release();
            }
        }

        @Override
        void setup(long usStartTime) {
            // doRun reads this only while seeking, so a value set after that point has no effect
            // on the running task.
            mStartTimeUs = usStartTime;
        }

        @Override
        synchronized void quit() {
            // offer does not block, unlike put, so quit returns even when the queue is full.
            mIsRunning = false;
            // Make sure we run at least one step so we can interrupt the thread.
            mQueue.offer(new Runnable() {
                @Override
                public void run() {
                }
            });
            mSyncInfo.quit();
        }

        /**
         * Update play-back time
         *
         * @param usPresentationTime Current time in actual presentation time
         * @return True always, Video will always render
         */
        @Override
        boolean updateTime(final long usPresentationTime) {
            try {
                // The flag is cleared on the loader thread when the runnable runs, not here; once
                // output has finished, a frame-ready notice replaces the position update.
                mQueue.put(new Runnable() {
                    @Override
                    public void run() {
                        mIsUpToDate = false;
                        if (mSignalForOutput.getCount() == 0L) {
                            frameReady();
                        } else {
                            mSyncInfo.updatePosition(usPresentationTime);
                        }
                    }
                });
            } catch (InterruptedException e) {
                Dog.d("PLYR").ins(VideoInputSource.this).msg("Got interruption.").pet();
                // Restores the interrupt status for the caller; this time update is dropped.
                Thread.currentThread().interrupt();
            }

            return true;
        }

        private void frameReady() {
            try {
                // Posts rather than notifying directly so the flag change and notice happen on the
                // loader thread in queue order.
                mQueue.put(new Runnable() {
                    @Override
                    public void run() {
                        mIsUpToDate = true;
                        notifyFrameReady();
                    }
                });
            } catch (InterruptedException e) {
                Dog.d("PLYR").ins(VideoInputSource.this).msg("Got interruption.").pet();
                Thread.currentThread().interrupt();
            }

        }

        private MediaExtractor createMediaExtractor(Context context, Uri videoUrl)
                throws IOException {
            MediaExtractor extractor = new MediaExtractor();

            try {
                extractor.setDataSource(context, videoUrl, null);
            } catch (IOException e) {
                // Releases the extractor before rethrowing so a failed open does not keep it.
                extractor.release();
                throw e;
            }

            return extractor;
        }

        private MediaCodec createMediaCodec(MediaExtractor extractor, Surface surface)
                throws MediaCodecException, IOException {
            MediaCodec decoder;
            int numTracks = extractor.getTrackCount();

            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);

                // Only the first track whose MIME type starts with video/ is used; other tracks
                // are never selected.
                if (mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    decoder = MediaCodec.createDecoderByType(mime);
                    try {
                        // Either configure failure releases the decoder first; an
                        // IllegalStateException is wrapped as MediaCodecException, while an
                        // IllegalArgumentException passes through to run's -1 report.
                        decoder.configure(format, surface, null, 0);
                    } catch (IllegalStateException e) {
                        decoder.release();
                        throw new MediaCodecException(e);
                    } catch (IllegalArgumentException e) {
                        decoder.release();
                        throw e;
                    }

                    mAspectRatio = (float) format.getInteger(MediaFormat.KEY_WIDTH)
                            / format.getInteger(MediaFormat.KEY_HEIGHT);
                    return decoder;
                }
            }

            return null;
        }

        @Override
        float getAspectRatio() {
            return mAspectRatio;
        }
    }

    @Override
    public boolean isDynamic() {
        // Video frames change over time, so the source always reports itself as dynamic.
        return true;
    }
}
