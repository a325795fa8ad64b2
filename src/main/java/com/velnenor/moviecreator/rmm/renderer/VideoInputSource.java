/*
 * Plays a trimmed video clip into the inherited SurfaceTexture so the renderer can sample its
 * frames as a texture. The loader task opens a MediaExtractor and a Surface-backed MediaCodec,
 * seeks to the trim start, then runs two pool tasks: one feeds decoder input and one renders
 * output against a shared AVSyncInfo. The loader thread itself only drains mQueue, a queue of
 * Runnables. updateTime, quit and frame-ready events are all posted to it, so mIsUpToDate changes
 * and notifyFrameReady calls happen on that one thread. The frame-available callback sets
 * mIsFrameUpdated, and updateFrameTexture consumes it.
 */
package com.velnenor.moviecreator.rmm.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.codec.FillDecoderInputBufferTask;
import com.velnenor.moviecreator.rmm.interval.impl.TrimInterval;
import com.velnenor.moviecreator.rmm.inputsource.AVSyncInfo;
import com.velnenor.moviecreator.rmm.inputsource.RenderFrameTask;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.util.MediaMetadataRetrieverUtil;
import com.velnenor.moviecreator.rmm.util.exception.MediaCodecException;
import com.velnenor.moviecreator.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoInputSource extends VisualInputSource {

    private static final String TAG = VideoInputSource.class.getSimpleName();

    /**
     * Written by the loader thread and the SurfaceTexture callback but read by renderer callers,
     * hence volatile.
     */
    private volatile boolean mIsUpToDate = false;
    private volatile boolean mIsFrameUpdated = false;

    /**
     * These flags are read only when VideoCreateTextureTask is constructed, so they take effect
     * only if set before newLoaderTask runs.
     */
    private boolean mStrictFrameSync;
    private boolean mFirstFrameSync;

    private final Uri mVideoUrl;
    private final long mStartTime;
    private TrimInterval mTrimInterval;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mOrientation;
    private ContentInterval.Focus mFocus;

    public VideoInputSource(Context context, Uri videoUrl, long startTime, TrimInterval trimInterval, int id,
            ContentInterval.Focus focus) {
        super(context, id);
        mVideoUrl = videoUrl;
        mStartTime = startTime;
        mTrimInterval = trimInterval;
        mFocus = focus;
    }

    @Override
    protected CreateTextureTask newLoaderTask() {
        return new VideoCreateTextureTask(mContext, mVideoUrl);
    }

    @Override
    public boolean isUpdatedFrame() {
        return mIsFrameUpdated;
    }

    /**
     * The flag is cleared before updateTexImage, so a frame that arrives during the call sets it
     * again and is picked up on the next call rather than lost.
     */
    @Override
    public void updateFrameTexture() {
        if (mIsFrameUpdated) {
            mIsFrameUpdated = false;
            mSurfaceTexture.updateTexImage();
        }
    }

    @Override
    public void setStrictFrameSync(boolean flag) {
        mStrictFrameSync = flag;
    }

    @Override
    public void setFirstFrameSync(boolean flag) {
        mFirstFrameSync = flag;
    }

    @Override
    public boolean isUpToDate() {
        return mIsUpToDate;
    }

    @Override
    public long getDuration() {
        return mTrimInterval.getPresentationDuration();
    }

    /**
     * The end is the inherited start time plus the presented trim length, e.g. 5,000,000 +
     * 3,000,000 = 8,000,000 us.
     */
    @Override
    public long getEndTimeUs() {
        return mDigestVideoStartTimeUs + getDuration();
    }

    @Override
    public boolean isDynamic() {
        return true;
    }

    /**
     * Links the decoder's render step with the SurfaceTexture frame-available callback.
     * renderFrame records that a frame was released to the surface, and availableRenderedFrame
     * records that it arrived. waitFrameAvailable blocks for at most one second in between.
     */
    private static class FrameAvilableSync {
        private boolean mFrameAvailable = false;
        private boolean mFrameRendered = false;

        public synchronized void waitFrameAvailable() throws InterruptedException {
            try {
                // Wait only while a rendered frame has not yet arrived on the surface texture
                if (!mFrameRendered || mFrameAvailable) {
                    return;
                }
                // On a timeout or a spurious wakeup, the finally block still clears both flags, so
                // a missed frame never carries over into the next wait.
                wait(1000L);
            } finally {
                mFrameRendered = false;
                mFrameAvailable = false;
            }
        }

        public synchronized void renderFrame() {
            mFrameRendered = true;
        }

        public synchronized void availableRenderedFrame() {
            mFrameAvailable = true;
            notifyAll();
        }
    }

    private class VideoCreateTextureTask extends CreateTextureTask {

        private final Uri mVideoUrl;
        private final Context mContext;
        /**
         * Capacity 1000: put in updateTime and frameReady blocks the caller if the loader thread
         * falls this far behind.
         */
        private ArrayBlockingQueue<Runnable> mQueue = new ArrayBlockingQueue<Runnable>(1000);
        /**
         * Counted down by the render task's onFinished. Once it reaches zero, updateTime skips
         * seeking and reports the frame ready straight away.
         */
        private CountDownLatch mSignalForOutput = new CountDownLatch(1);
        private boolean mIsRunning = true;
        private AVSyncInfo mSyncInfo;
        /**
         * Set by setup and shadows the outer mStartTime, so doRun uses the value passed to setup,
         * not the constructor's.
         */
        private long mStartTime;
        private float mAspectRatio;
        private final FrameAvilableSync mFrameSync;

        public VideoCreateTextureTask(Context context, Uri videoUrl) {
            mContext = context;
            mVideoUrl = videoUrl;
            mSyncInfo = new AVSyncInfo() {
                @Override
                protected synchronized void runBeforeWait() throws InterruptedException {
                    if (mFrameSync != null) {
                        mFrameSync.waitFrameAvailable();
                    }
                    frameReady();
                }
            };
            // Strict mode waits on every frame. First-frame mode waits only on the first call, and
            // its override skips all later waits. Otherwise there is no waiting at all.
            if (mStrictFrameSync) {
                mFrameSync = new FrameAvilableSync();
            } else if (mFirstFrameSync) {
                mFrameSync = new FrameAvilableSync() {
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
            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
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
                doRun();
            } catch (IllegalArgumentException e) {
                reportError(-1);
            } catch (IOException e) {
                reportError(-1);
            } catch (MediaCodecException e) {
                LogUtil.printStackTrace(e);
                reportError(-2);
            } catch (Throwable e) {
                LogUtil.logFatal(TAG, "Unexpected fatal error", e);
                reportError(-2);
            } finally {
                // Runs on every path, including after an error has been reported.
                notifyRelease(true);
            }
        }

        private void doRun() throws IOException, MediaCodecException, IllegalArgumentException {
            MediaExtractor extractor = createMediaExtractor(mContext, mVideoUrl);
            MediaCodec codec = null;
            // The decoder renders straight into this Surface, which wraps the inherited
            // SurfaceTexture.
            Surface surface = new Surface(mSurfaceTexture);
            try {
                // Get video info
                mOrientation = Integer.parseInt(MediaMetadataRetrieverUtil.extractMetadata(
                        mContext, mVideoUrl, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                mVideoWidth = Integer.parseInt(MediaMetadataRetrieverUtil.extractMetadata(
                        mContext, mVideoUrl, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                mVideoHeight = Integer.parseInt(MediaMetadataRetrieverUtil.extractMetadata(
                        mContext, mVideoUrl, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

                codec = createMediaCodec(extractor, surface);
                // If no track has a video/ MIME type, createMediaCodec returns null and the method
                // only releases its resources.
                if (null != codec) {
                    codec.start();
                    // Seeking to the previous sync frame may land before the requested in-point,
                    // e.g. a 2,000,000 us in-point with key frames every 1,500,000 us yields
                    // 1,500,000.
                    extractor.seekTo(mTrimInterval.getInBoundary().timeUs,
                            MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    LogUtil.logD(TAG, "SampleTime After SeekTo : " + extractor.getSampleTime());

                    long actualCutStartUs = extractor.getSampleTime();

                    // The trim is rebuilt from the actual key-frame position while keeping the
                    // original length, e.g. 1,500,000 to 1,500,000 plus the duration, so later
                    // time mapping starts from a frame that can be decoded.
                    TrimInterval newTrimInterval = new TrimInterval(actualCutStartUs,
                            mTrimInterval.getInBoundary().type,
                            actualCutStartUs + mTrimInterval.getOriginalDuration(),
                            mTrimInterval.getOutBoundary().type);
                    newTrimInterval.copyIntervalsFrom(mTrimInterval);
                    // For a non-zero start, the source time is the cut base plus the start mapped
                    // through the trim interval, followed by a second sync-frame seek.
                    if (mStartTime > 0) {
                        // A zero base is replaced by the time of the next sample after advancing
                        // one sample.
                        if (actualCutStartUs == 0) {
                            extractor.advance();
                            actualCutStartUs = extractor.getSampleTime();
                        }
                        long actualStartTimeUs =
                                actualCutStartUs
                                + newTrimInterval.getOriginalTimeInterpolation(mStartTime);
                        extractor.seekTo(actualStartTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    }

                    // One thread feeds decoder input and the other drains output, and they share
                    // the codec.
                    ExecutorService es = Executors.newFixedThreadPool(2);
                    CountDownLatch signalForInput = new CountDownLatch(1);

                    es.submit(new FillDecoderInputBufferTask(
                            extractor,
                            codec,
                            null,
                            signalForInput));

                    RenderFrameTask renderFrameTask = new RenderFrameTask(
                            newTrimInterval,
                            newTrimInterval.getOriginalTimeInterpolation(mStartTime),
                            null,
                            new RenderFrameTask.RenderFrameTaskListener() {
                                @Override
                                public void onFinished() {
                                    mSignalForOutput.countDown();
                                    frameReady();
                                }

                                @Override
                                public void onRender(boolean hasRendered) {
                                    if (mFrameSync != null && hasRendered) {
                                        mFrameSync.renderFrame();
                                    }
                                }

                            },
                            mSyncInfo,
                            codec,
                            null);

                    es.submit(renderFrameTask);

                    try {
                        // All state changes from updateTime, frameReady and quit run here, one at
                        // a time, in queue order.
                        while (mIsRunning) {
                            Runnable r = mQueue.take();
                            r.run();
                        }
                        // Interrupting both workers lets them stop. The loader then waits on the
                        // output latch and on the latch given to the input task before releasing
                        // the codec.
                        es.shutdownNow();
                        mSignalForOutput.await();
                        signalForInput.await();
                    } catch (InterruptedException e) {
                        LogUtil.logV(TAG, e.getMessage());
                        // Clears the interrupt flag so the awaits that follow can block instead of
                        // failing at once.
                        Thread.interrupted();
                    }

                    // No need anymore
                    es.shutdownNow();

                    // Wait for both tasks to finish after shutdown
                    try {
                        signalForInput.await();
                        mSignalForOutput.await();
                    } catch (InterruptedException e) {
                        LogUtil.logW(TAG, e.getMessage());
                    }
                }
            } finally {
                // Stop and release happen only after both workers have been waited on, so neither
                // one touches a released codec on the normal path.
                if (codec != null) {
                    codec.stop();
                    codec.release();
                }
                extractor.release();
                surface.release();
            }
        }

        @Override
        void setup(long startTime) {
            mStartTime = startTime;
        }

        @Override
        synchronized void quit() {
            // The empty Runnable wakes the blocked take so the loop can see the cleared flag, and
            // the AVSyncInfo is also told to quit.
            mIsRunning = false;
            mQueue.offer(new Runnable() {
                @Override
                public void run() {
                }
            });
            mSyncInfo.quit();
        }

        /**
         * Queued rather than run directly, so the position change is ordered with pending
         * frame-ready notices. It always returns true.
         */
        @Override
        boolean updateTime(final long timeUs) {
            try {
                mQueue.put(new Runnable() {
                    @Override
                    public void run() {
                        mIsUpToDate = false;
                        if (mSignalForOutput.getCount() == 0) {
                            frameReady();
                        } else {
                            mSyncInfo.updatePosition(timeUs);
                        }
                    }
                });
            } catch (InterruptedException e) {
                LogUtil.logW(TAG, e.getMessage());
                Thread.currentThread().interrupt();
            }
            return true;
        }

        /**
         * Posts the ready notice to the loader thread, which sets mIsUpToDate and calls
         * notifyFrameReady.
         */
        private void frameReady() {
            try {
                mQueue.put(new Runnable() {
                    @Override
                    public void run() {
                        mIsUpToDate = true;
                        notifyFrameReady();
                    }
                });
            } catch (InterruptedException e) {
                LogUtil.logW(TAG, e.getMessage());
                Thread.currentThread().interrupt();
            }
        }

        private MediaExtractor createMediaExtractor(Context context, Uri videoUrl)
                throws IOException {
            MediaExtractor result = new MediaExtractor();
            // On a failed setDataSource the extractor is released before the exception is
            // rethrown, so no native extractor is left open.
            try {
                result.setDataSource(context, videoUrl, null);
            } catch (IOException e) {
                result.release();
                throw e;
            }
            return result;
        }

        private MediaCodec createMediaCodec(MediaExtractor extractor, Surface surface)
                throws MediaCodecException, IOException {
            MediaCodec result = null;
            int count = extractor.getTrackCount();
            // Only the first video track is selected and decoded, and the loop stops there.
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    result = MediaCodec.createDecoderByType(mime);
                    try {
                        // A configure failure releases the fresh codec and turns into
                        // MediaCodecException, which run reports as -2.
                        result.configure(format, surface, null, 0);
                    } catch (IllegalStateException e) {
                        result.release();
                        throw new MediaCodecException();
                    }
                    // Uses the track's stored size, e.g. 1920 / 1080 ≈ 1.78, without applying
                    // rotation.
                    mAspectRatio = ((float) format.getInteger(MediaFormat.KEY_WIDTH)
                            / format.getInteger(MediaFormat.KEY_HEIGHT));
                    break;
                }
            }
            return result;
        }

        @Override
        float getAspectRatio() {
            return mAspectRatio;
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("hashCode=" + this.hashCode() + ",");
        sb.append("mVideoUrl=" + mVideoUrl.toString() + ",");
        sb.append("mIsUpToDate=" + mIsUpToDate + ",");
        sb.append("actual cut startUs=" + mTrimInterval.getInBoundary().timeUs + ",");
        sb.append("actual cut endUs=" + mTrimInterval.getOutBoundary().timeUs + ",");
        sb.append("getDuration=" + this.getDuration() + ",");
        sb.append("mStartTimeUs=" + mDigestVideoStartTimeUs + ",");
        sb.append("getEndTimeUs()=" + this.getEndTimeUs() + ",");
        return sb.toString();
    }

    @Override
    protected int getOrientation() {
        return mOrientation;
    }

    @Override
    protected ContentInterval.Focus getFocus() {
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
}
