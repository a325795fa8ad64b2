/*
 * Encodes a digest movie to an MP4 file by connecting sequencer clients to MediaCodec encoders,
 * with a controller task that drives the muxer on a cached thread pool. The builder-style setters
 * set size, bit rate, frame rate, orientation, BGM format, listener and the two input creators
 * before run is called. run holds a partial wake lock around doRun. doRun starts the encoders and
 * clients, polls the video client for progress, ends the video input stream and waits until the
 * controller task reports onFinished. Afterwards run releases any encoders still held, stops the
 * clients and shuts the executor down. It then either scans or deletes the output file and reports
 * a mapped result code to the listener.
 */
package com.velnenor.moviecreator.rmm.saver;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.PowerManager;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.codec.EncoderControllerTask;
import com.velnenor.moviecreator.rmm.codec.FillAudioEncoderInputBufferTask;
import com.velnenor.moviecreator.rmm.codec.SimplePcmExtender;
import com.velnenor.moviecreator.rmm.codec.digest.AudioSequencerClient;
import com.velnenor.moviecreator.rmm.codec.digest.SequencerClientListener;
import com.velnenor.moviecreator.rmm.codec.digest.VideoSequencerClient;
import com.velnenor.moviecreator.rmm.codec.digest.config.DigestOutputAudioFormat;
import com.velnenor.moviecreator.rmm.codec.digest.config.DigestOutputVideoFormat;
import com.velnenor.moviecreator.rmm.codec.util.CodecUtil;
import com.velnenor.moviecreator.rmm.codec.util.MediaCodecException;
import com.velnenor.moviecreator.rmm.interval.IInterval;
import com.velnenor.moviecreator.rmm.interval.Interval;
import com.velnenor.moviecreator.rmm.interval.IntervalBoundary;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.renderer.ErrorInfo;
import com.velnenor.moviecreator.rmm.sequencer.AudioSequencer;
import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.rmm.util.WorkerThreadFactory;
import com.velnenor.mp4metadatamanager.Mp4MetadataManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/**
 * DigestVideoSaver saves the Digest video to file.
 */
public class DigestVideoSaver implements Runnable,
        EncoderControllerTask.EncoderControllerListener {

    /**
     * onProgress is called from the polling loop in doRun and onError from the sequencer client
     * listener. onFinished is called once from the finally block of run, after the output file has
     * been scanned or deleted.
     */
    public interface DigestVideoSaverListener {
        /**
         * Called continuously while saving digest video to file.
         *
         * @param totalTimeUs total time in us
         * @param playTimeUs current play time in us
         */
        void onProgress(long totalTimeUs, long playTimeUs);

        /**
         * Called when an error occurred while saving digest video to file.
         */
        void onError();

        /**
         * Called when finished saving digest video.
         *
         * @param result Finish result
         * @param url The url of generated digest video
         */
        void onFinished(int result, String url);
    }

    /**
     * Set only to true, in the constructor, so audio is encoded whenever a BGM MediaFormat has
     * been supplied.
     */
    private boolean mSaveBgm;
    private Orientation mMovieOrientation;
    private final Context mContext;
    private final String mOutputFilePath;
    private DigestVideoSaverListener mListener;
    /**
     * Kept, together with mAudioFillerFuture, so doCancel can interrupt the two background tasks;
     * both are null until submitted and are cleared again on cancel.
     */
    private Future<?> mEncodingControllerFuture;
    private Future<?> mAudioFillerFuture;
    private ExecutorService mExecutor;
    private AudioSequencerClient mAudioSequencerClient;
    private VideoSequencerClient mVideoSequencerClient;
    /**
     * Last error code: overwritten by sequencer onError and by run's exception handlers, then
     * mapped to a finish result in callOnFinished.
     */
    private int mErrorInfo;
    private MediaCodec mVideoEncoder;
    private MediaCodec mAudioEncoder;
    private MediaFormat mBgmMediaFormat;
    private int mVideoLongSide;
    private int mVideoShortSide;
    private int mBitRate;
    private int mFps;
    private AudioSequencerClient.IAudioSequencerInputCreator mAudioSequencerInputCreator;
    private VideoSequencerClient.IVideoSequencerInputCreator mVideoSequencerInputCreator;
    /**
     * Records the client's error code and tells the listener, but does not stop the save; the
     * polling loop keeps running until the video client's play time passes its total.
     */
    private SequencerClientListener mSequencerClientListener = new SequencerClientListener() {
        @Override
        public void onError(int errorCode) {
            mErrorInfo = errorCode;
            if (mListener != null) {
                mListener.onError();
            }
        }
    };
    /**
     * Counted down by onFinished from the encoder controller task; doRun blocks on it after ending
     * the input stream. The latch is never recreated and run shuts the executor down, so one
     * instance supports a single save.
     */
    private CountDownLatch mSaveFinishSignal;

    /**
     * Creates a new DigestVideoSaver.
     *
     * @param context the application context
     * @param outputFilePath the path for the output file for the digest video
     */
    public DigestVideoSaver(Context context, String outputFilePath) {
        // Defaults are portrait 1920x1080 at 18,000,000 bit/s and 30 fps until the setters
        // override them.
        mSaveBgm = true;
        mMovieOrientation = Orientation.PORTRAIT;
        mEncodingControllerFuture = null;
        mAudioFillerFuture = null;
        // A cached pool, so the encoder controller task and the audio filler task each get their
        // own worker thread.
        mExecutor = Executors.newCachedThreadPool(new WorkerThreadFactory(this));
        mErrorInfo = ErrorInfo.NO_ERROR;
        mVideoEncoder = null;
        mAudioEncoder = null;
        mVideoLongSide = 1920;
        mVideoShortSide = 1080;
        mBitRate = 18000000;
        mFps = 30;
        mSaveFinishSignal = new CountDownLatch(1);

        mContext = context;
        mOutputFilePath = outputFilePath;
    }

    /**
     * Sets the video size.
     *
     * @param longSide size of long side
     * @param shortSide size of short side
     * @param renderBitRate Video bit rate.
     * @return this DigestVideoSaver.
     */
    public DigestVideoSaver setVideoSize(int longSide, int shortSide, int renderBitRate) {
        // The long side is ignored for SQUARE orientation, where doRun uses the short side for
        // both dimensions; e.g. 1920/1080 yields a 1080x1080 encoder.
        mVideoLongSide = longSide;
        mVideoShortSide = shortSide;
        mBitRate = renderBitRate;
        return this;
    }

    /**
     * Sets the video fps.
     * @param renderFps Video fps.
     * @return this DigestVideoSaver.
     */
    public DigestVideoSaver setVideoFps(int renderFps) {
        mFps = renderFps;
        return this;
    }

    /**
     * Sets the DigestVideoSaverListener.
     *
     * @param digestVideoSaverListener The DigestVideoSaverListener to use.
     * @return this DigestVideoSaver.
     */
    public DigestVideoSaver setDigestVideoSaverListener(
            DigestVideoSaverListener digestVideoSaverListener) {
        mListener = digestVideoSaverListener;
        return this;
    }

    /**
     * Sets the BGM MediaFormat for the saved digest video.
     *
     * @param bgmMediaFormat the BGM MediaFormat.
     * @return this DigestVideoSaver.
     */
    public DigestVideoSaver setBgmMediaFormat(MediaFormat bgmMediaFormat) {
        // A null format skips the audio encoder and filler task entirely, so only the video
        // encoder is handed to the muxer.
        mBgmMediaFormat = bgmMediaFormat;
        return this;
    }

    /**
     * Sets the Orientation for the saved digest video.
     *
     * @param movieOrientation the movie orientation.
     * @return this DigestVideoSaver.
     */
    public DigestVideoSaver setMovieOrientation(Orientation movieOrientation) {
        // PORTRAIT and ULTRA_WIDE_PORT give a 90 degree muxer rotation and SQUARE a 1:1 frame;
        // other values are encoded with rotation 0.
        mMovieOrientation = movieOrientation;
        return this;
    }

    /**
     * sets AudioSequencerInputCreator.
     *
     * @param audioSeqInputCreator AudioSequencerInputCreator
     * @return this DigestVideoSaver.
     */
    public DigestVideoSaver setAudioSequencerInputCreator(
            AudioSequencerClient.IAudioSequencerInputCreator audioSeqInputCreator) {
        // Required: doRun throws IllegalStateException if this or the video creator is unset. Its
        // createForBgm is also used to compute the audio duration.
        mAudioSequencerInputCreator = audioSeqInputCreator;
        return this;
    }

    /**
     * sets VideoSequencerInputCreator.
     *
     * @param videoSeqInputCreator VideoSequencerInputCreator
     * @return this DigestVideoSaver.
     */
    public DigestVideoSaver setVideoSequencerInputCreator(
            VideoSequencerClient.IVideoSequencerInputCreator videoSeqInputCreator) {
        mVideoSequencerInputCreator = videoSeqInputCreator;
        return this;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        Dog.d("PLYR").msg("Start.").pet();
        PowerManager powerManager =
            (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running for the whole save, tagged with the package
        // name.
        PowerManager.WakeLock wakeLock =
            powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, mContext.getPackageName());
        // Starts as true so an exception out of doRun leaves the file treated as failed and
        // deleted in the finally block.
        boolean isError = true;
        try {
            wakeLock.acquire();
            isError = doRun();
        } catch (MediaCodecException e) {
            Dog.e("PLYR", e);
            mErrorInfo = ErrorInfo.MEDIA_CODEC_EXCEPTION;
        } catch (IOException e) {
            Dog.e("PLYR", e);
            mErrorInfo = -3;
        } catch (Throwable e) {
            Dog.a("PLYR", "Unexpected fatal error.", e);
        } finally {
            Dog.d("PLYR").msg("Task complete; shutting down...").pet();
            // doRun clears both encoder fields before returning normally, so this stops and
            // releases encoders only when doRun exited by an exception.
            releaseEncoders();
            // Must come before callOnFinished, whose success code depends on the URI returned
            // here.
            Uri uri = scanOrDeleteFile(mContext, isError, mOutputFilePath);
            if (mVideoSequencerClient != null) {
                mVideoSequencerClient.stop();
                mVideoSequencerClient = null;
            }
            if (mAudioSequencerClient != null) {
                mAudioSequencerClient.stop();
                mAudioSequencerClient = null;
            }
            if (mExecutor != null) {
                mExecutor.shutdown();
            }
            Dog.d("PLYR").msg("Finish.").pet();
            // Reported before the wake lock is released, so listener work still runs under it.
            callOnFinished(mErrorInfo, uri);
            wakeLock.release();
        }
    }

    /**
     * Saves digest video to file.
     *
     * @return true if cancelled or failed, false if saved.
     * @throws MediaCodecException Fail muxing or encoding
     * @throws IOException failed to open file for muxer
     * @throws IllegalStateException not setup AudioSequencerInputCreator or VideoSequencerInputCreator
     */
    protected boolean doRun() throws MediaCodecException, IOException, IllegalStateException {
        // Stays true if the output directory cannot be created, which makes run delete the file;
        // once the video encoder has started it takes the thread's interrupt status.
        boolean isCancel = true;
        long audioDurationUs = 0;
        if (mAudioSequencerInputCreator == null || mVideoSequencerInputCreator == null) {
            throw new IllegalStateException(
                    "Both Audio/Video SequencerInputCreator must be set");
        }
        // Parent of the output path; e.g. "/a/b/out.mp4" gives "/a/b", which is created if absent.
        File outputDirectory = new File(new File(mOutputFilePath).getParent());
        if (outputDirectory.exists() || outputDirectory.mkdirs()) {
            // One latch with a count of one, shared by the audio filler task and the encoder
            // controller task.
            CountDownLatch latch = new CountDownLatch(1);
            try {
                List<MediaCodec> encoders = new ArrayList<>();
                AtomicReference<Surface> encoderInputSurface = new AtomicReference<Surface>();
                if (mMovieOrientation != Orientation.SQUARE) {
                    mVideoEncoder =
                            createVideoEncoder(mVideoLongSide, mVideoShortSide, mBitRate, mFps);
                } else { // SQ, 1:1
                    mVideoEncoder =
                            createVideoEncoder(mVideoShortSide, mVideoShortSide, mBitRate, mFps);
                }
                // The input surface is created after configuration and before the codec starts, as
                // MediaCodec requires. The AtomicReference carries it to the controller task and
                // to the video sequencer client.
                encoderInputSurface.set(mVideoEncoder.createInputSurface());
                CodecUtil.startMediaCodec(mVideoEncoder);
                encoders.add(mVideoEncoder);
                // Thread.interrupted() also clears the interrupt flag, so a cancel requested
                // before this point is remembered here and acted on only after the clients start.
                isCancel = Thread.interrupted();
                if (mSaveBgm && mBgmMediaFormat != null) {
                    mAudioEncoder = createAudioEncoder(mBgmMediaFormat);
                    CodecUtil.startMediaCodec(mAudioEncoder);
                    encoders.add(mAudioEncoder);
                    // Audio length is the sum of the BGM source durations; e.g. sources of
                    // 10,000,000 and 5,000,000 us give a 15,000,000 us interval for the filler.
                    audioDurationUs = calculateVideoDuration();
                    FillAudioEncoderInputBufferTask fillerTask =
                            new FillAudioEncoderInputBufferTask(mAudioEncoder,
                                    createIInterval(audioDurationUs), new SimplePcmExtender(),
                                    mBgmMediaFormat, null, latch);
                    mAudioSequencerClient = new AudioSequencerClient(
                            mAudioSequencerInputCreator, fillerTask, mSequencerClientListener);
                    // The filler is submitted only after the audio client that feeds it has been
                    // built.
                    mAudioFillerFuture = mExecutor.submit(fillerTask);
                }
                // Muxer rotation hint: 90 for the portrait-style orientations, otherwise 0.
                int videoRotate = 0;
                if (mMovieOrientation == Orientation.PORTRAIT
                        || mMovieOrientation == Orientation.ULTRA_WIDE_PORT) {
                    videoRotate = 90;
                }
                // The controller task gets the muxer, every started encoder, the shared latch and
                // the surface. Registering this object as its listener is what lets onFinished
                // release mSaveFinishSignal.
                EncoderControllerTask encoderControllerTask =
                        new EncoderControllerTask(
                                CodecUtil.createMediaMuxer(mOutputFilePath, videoRotate),
                                encoders,
                                latch,
                                encoderInputSurface);
                encoderControllerTask.setEncoderControllerListener(this);
                mEncodingControllerFuture = mExecutor.submit(encoderControllerTask);
                // The client renders at the encoder's size with rotation 360 - videoRotate, giving
                // 270 for portrait and 360 otherwise; SQUARE uses 0 and the short side for both
                // dimensions.
                if (mMovieOrientation != Orientation.SQUARE) {
                    mVideoSequencerClient = new VideoSequencerClient(mContext,
                            encoderInputSurface.get(),
                            mVideoSequencerInputCreator,
                            mSequencerClientListener,
                            mVideoLongSide, mVideoShortSide, mFps, 360 - videoRotate);
                } else { // SQ, 1:1
                    mVideoSequencerClient = new VideoSequencerClient(mContext,
                            encoderInputSurface.get(), mVideoSequencerInputCreator,
                            mSequencerClientListener, mVideoShortSide, mVideoShortSide, mFps, 0);
                }
                mVideoSequencerClient.start();
                if (mAudioSequencerClient != null) {
                    mAudioSequencerClient.start();
                }
                // Throwing here reuses the catch below, which cancels both futures and marks the
                // save as cancelled.
                if (isCancel) {
                    throw new InterruptedException("InterruptedException");
                }
                // Polls until play time passes total time and reports progress on each pass; e.g.
                // with a 10,000,000 us total, the loop exits after the first update that reports
                // more than 10,000,000.
                while (!(mVideoSequencerClient.getPlayTimeUs() > mVideoSequencerClient
                        .getTotalTimeUs())) {
                    mVideoSequencerClient.doUpdateTime();
                    if (mListener != null) {
                        mListener.onProgress(
                                mVideoSequencerClient.getTotalTimeUs(),
                                mVideoSequencerClient.getPlayTimeUs());
                    }
                }
            } catch (InterruptedException e) {
                Dog.d("PLYR").msg("Got interruption.").pet();
                doCancel();
                isCancel = true;
            }
            // Success path only: ending the input stream lets the encoder emit its final output.
            // The field is then cleared so releaseEncoders in run leaves this codec alone.
            if (!isCancel && mVideoEncoder != null) {
                mVideoEncoder.signalEndOfInputStream();
                mVideoEncoder = null;
            }
            // Waits for the controller's onFinished; an interrupt here turns the result into a
            // cancel.
            try {
                mSaveFinishSignal.await();
            } catch (InterruptedException e) {
                Dog.d("PLYR").msg("Got interruption.").pet();
                isCancel = true;
            }
            // Clearing both fields means releaseEncoders in run skips them whenever doRun returns
            // normally, whether cancelled or not.
            mVideoEncoder = null;
            mAudioEncoder = null;
            // Thumbnail metadata is written at time 0, and only into a save that was not
            // cancelled.
            if (!isCancel) {
                setSvmfMetaThumbnailTimeStamp(mOutputFilePath, 0);
            }
        }
        return isCancel;
    }

    /**
     * Sums the durations over the list createForBgm returns; an empty list gives 0.
     */
    private long calculateVideoDuration() {
        long duration = 0;

        for (AudioSequencer.AudioSequencerInput audioSequencerInput :
                        mAudioSequencerInputCreator.createForBgm()) {
            duration += audioSequencerInput.getSource().getDurationUs();
        }

        return duration;
    }

    /* (non-Javadoc)
     * @see com.velnenor.moviecreator.rmm.codec.EncoderControllerTask.EncoderControllerListener#onFinished()
     */
    @Override
    public void onFinished() {
        // Called by the EncoderControllerTask through the listener interface; it releases doRun's
        // wait on mSaveFinishSignal.
        mSaveFinishSignal.countDown();
    }

    /**
     * Stops each codec before releasing it, then nulls the field so a second call does nothing.
     */
    private void releaseEncoders() {
        if (mVideoEncoder != null) {
            mVideoEncoder.stop();
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
    }

    /**
     * cancel(true) interrupts the running tasks; each future is nulled so repeated calls are
     * no-ops.
     */
    private void doCancel() {
        if (mEncodingControllerFuture != null) {
            mEncodingControllerFuture.cancel(true);
            mEncodingControllerFuture = null;
        }
        if (mAudioFillerFuture != null) {
            mAudioFillerFuture.cancel(true);
            mAudioFillerFuture = null;
        }
    }

    /**
     * Maps the internal error code to a DigestVideoSaveErrorCode; nothing is reported when no
     * listener is set.
     */
    private void callOnFinished(int status, Uri uri) {
        if (mListener != null) {
            int finishResult = 0;
            switch (status) {
                case ErrorInfo.MEDIA_CODEC_EXCEPTION:
                    finishResult = DigestVideoSaveErrorCode.MEDIA_CODEC_CONFIGURE_EXCEPTION;
                    break;
                case ErrorInfo.FILE_NOT_FOUND:
                    finishResult = DigestVideoSaveErrorCode.SAVE_FILE_NOT_FOUND;
                    break;
                default:
                    // Any other code, including NO_ERROR and sequencer error codes, is judged by
                    // the URI alone: a scanned file gives SAVE_SUCCESS and a null URI gives
                    // SAVE_FILE_SYSTEM_BUSY.
                    if (uri != null) {
                        finishResult = DigestVideoSaveErrorCode.SAVE_SUCCESS;
                    } else {
                        finishResult = DigestVideoSaveErrorCode.SAVE_FILE_SYSTEM_BUSY;
                    }
                    break;
            }
            mListener.onFinished(finishResult,
                    uri == null ? null : uri.toString());
        }
    }

    /**
     * The parameter shadows the field of the same name. Failed saves are deleted; otherwise a
     * synchronous media scan supplies the URI.
     */
    private Uri scanOrDeleteFile(Context context, boolean isError, String mOutputFilePath) {
        Uri uri = null;
        if (isError) {
            FileUtil.deleteFile(mOutputFilePath);
        } else {
            uri = FileUtil.startMediaScanner(context, mOutputFilePath);
            // When the scan yields no URI, the file is deleted and an asynchronous scan of the
            // same path is started, and null is returned.
            if (uri == null) {
                FileUtil.deleteFile(mOutputFilePath);
                FileUtil.startMediaScannerAsync(context, mOutputFilePath);
            }
        }
        return uri;
    }
    /**
     * Throws MediaCodecException when no "audio/mp4a-latm" encoder is found; the output format is
     * built from the BGM format.
     */
    private MediaCodec createAudioEncoder(MediaFormat mediaFormat) throws MediaCodecException, IOException {
        MediaCodecInfo codecInfo = CodecUtil.selectCodec("audio/mp4a-latm");
        if (codecInfo == null) {
            throw new MediaCodecException();
        }
        MediaFormat format = DigestOutputAudioFormat.build(mediaFormat);
        return CodecUtil.createAudioEncoder(codecInfo, format);
    }

    /**
     * Selects a "video/avc" encoder, throwing if none is found, and builds its format from the
     * given sides, bit rate and fps.
     */
    private MediaCodec createVideoEncoder(int outputLongSide, int outputShortSide, int bitRate,
            int outputFps) throws MediaCodecException, IOException {
        MediaCodecInfo codecInfo = CodecUtil.selectCodec("video/avc");
        if (codecInfo == null) {
            throw new MediaCodecException();
        }
        MediaFormat format = DigestOutputVideoFormat.build(outputLongSide, outputShortSide,
                bitRate, outputFps);

        return CodecUtil.createVideoEncoder(codecInfo, format);
    }

    /**
     * Builds an interval from 0 to usec in audio time with identity time mapping; e.g. usec =
     * 15,000,000 gives a presentation duration of 15,000,000 and maps 3,000,000 to 3,000,000.
     */
    private IInterval createIInterval(long usec) {
        final IntervalBoundary inIntervalBoundary = new IntervalBoundary(0, IntervalBoundary.Type.AUDIO_TIME);
        final IntervalBoundary outIntervalBoundary = new IntervalBoundary(usec, IntervalBoundary.Type.AUDIO_TIME);
        return new Interval(inIntervalBoundary, outIntervalBoundary) {
            @Override
            public long getPresentationDurationUs() {
                return getOutBoundary().timeUs;
            }

            @Override
            public long getOriginalTimeInterpolation(long usec) {
                return usec;
            }

            @Override
            public long getPresentationTimeInterpolation(long usec) {
                return usec;
            }
        };
    }

    /**
     * Writes a single SomcThumbnail entry carrying periodMs and commits it. Failures are only
     * logged, and the manager is released whether or not commit succeeded.
     */
    private void setSvmfMetaThumbnailTimeStamp(String filePath, long periodMs){
        Mp4MetadataManager mp4MetadataManager = null;
        try {
            mp4MetadataManager = Mp4MetadataManager.create(filePath);
            Mp4MetadataManager.SomcThumbnail thumbnail = new Mp4MetadataManager.SomcThumbnail(periodMs);
            ArrayList<Mp4MetadataManager.SomcMetadata> thumbList = new ArrayList<Mp4MetadataManager.SomcMetadata>();
            thumbList.add(thumbnail);
            mp4MetadataManager.setSomcMetadata(thumbList);
            mp4MetadataManager.commit();
        } catch (Exception e) {
            Dog.e("PLYR", e);
        } finally {
            if (null != mp4MetadataManager) {
                mp4MetadataManager.release();
            }
        }
    }

}
