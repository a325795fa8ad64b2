/*
 * Renders a stored project into an MP4 file. doRun() creates an H.264 encoder whose input surface
 * is drawn on by a VideoSequencerClient and, while mSaveBgm is true, an AAC encoder fed by a
 * FillAudioEncoderInputBufferTask driven by an AudioSequencerClient. An EncoderControllerTask on
 * the executor muxes both encoder outputs. run() holds a partial wake lock around doRun(), which
 * pumps the video sequencer to the end, signals end of video input, then blocks until onFinished()
 * releases mSaveFinishSignal. The finally block scans or deletes the file and reports a result
 * code built from mErrorInfo, which the sequencer error callback and run()'s catch blocks both
 * write.
 */
package com.velnenor.moviecreator.rmm.codec.digest;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.PowerManager;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.codec.FillAudioEncoderInputBufferTask;
import com.velnenor.moviecreator.rmm.codec.SimplePcmExtender;
import com.velnenor.moviecreator.rmm.interval.IInterval;
import com.velnenor.moviecreator.rmm.interval.Interval;
import com.velnenor.moviecreator.rmm.interval.IntervalBoundary;
import com.velnenor.moviecreator.rmm.codec.EncoderControllerTask;
import com.velnenor.moviecreator.rmm.codec.digest.config.DigestOutputAudioFormat;
import com.velnenor.moviecreator.rmm.codec.digest.config.DigestOutputVideoFormat;
import com.velnenor.moviecreator.rmm.codec.util.CodecUtil;
import com.velnenor.moviecreator.rmm.codec.util.MediaFormatGetter;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProjectDbReader;
import com.velnenor.moviecreator.rmm.renderer.project.RendererDbReader;
import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.rmm.util.exception.MediaCodecException;
import com.velnenor.moviecreator.util.LogUtil;
import com.velnenor.mp4metadatamanager.Mp4MetadataManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public class DigestVideoSaver implements Runnable, EncoderControllerTask.EncoderControllerListener {

    private static final String TAG = DigestVideoSaver.class.getSimpleName();

    /**
     * onProgress receives the sequencer's total and current play time. onFinished receives the
     * code from callOnFinished together with the scanned content URI, or null.
     */
    public interface DigestVideoSaverListener {
        void onFinished(int resultCode, String uri);
        void onError();
        void onProgress(long totalTimeUs, long playtimeUs);
    }

    private final Context mContext;
    private final String mOutputFilePath;
    private final long mProjectId;
    /**
     * Only the initializer assigns this, so in the shown code doRun always takes the audio branch.
     */
    private boolean mSaveBgm = true;

    private Future<?> encodingControllerFuture = null;
    private DigestVideoSaverListener mListener;
    private VideoSequencerClient mVideoSequencerClient;
    private AudioSequencerClient mAudioSequencerClient;
    private Future<?> mAudioFillerFuture = null;
    private ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * 0 means no error. It is set to -2 for MediaCodecException and -3 for IOException in run(),
     * or to a sequencer's infoId through mSequencerClientListener.
     */
    private int mErrorInfo = 0;


    /**
     * Created in doRun. doRun clears both fields once the finish signal arrives, so
     * releaseEncoders() in run()'s finally only acts on them when doRun exits early by exception.
     */
    private MediaCodec mVideoEncoder = null, mAudioEncoder = null;
    /**
     * The defaults give 1920x1080 at 18 Mbps and 30 fps. setVideoSize and setVideoFps must be
     * called before run() to take effect.
     */
    private int mVideoLongSide = 1920;
    private int mVideoShortSide = 1080;
    private int mBitRate = 18 * 1000 * 1000;
    private int mFps = 30;
    /**
     * Records the error and forwards it to the listener. It neither cancels the tasks nor stops
     * the encoding loop.
     */
    private SequencerClientListener mSequencerClientListener = new SequencerClientListener() {
        @Override
        public void onError(int infoId) {
            mErrorInfo = infoId;
            if (mListener != null) {
                mListener.onError();
            }
        }
    };
    /**
     * A single-count latch. onFinished() from the encoder controller releases it, and doRun waits
     * on it before returning.
     */
    private CountDownLatch mSaveFinishSignal = new CountDownLatch(1);

    public DigestVideoSaver(Context context, long id, String outPath) {
        mContext = context;
        mOutputFilePath = outPath;
        mProjectId = id;

    }

    /**
     * For SQUARE projects only shortSide is used, for both width and height.
     */
    public void setVideoSize(int longSide, int shortSide, int bitrate) {
        mVideoLongSide = longSide;
        mVideoShortSide = shortSide;
        mBitRate = bitrate;
    }

    public void setVideoFps(int fps) {
        mFps = fps;
    }

    public void setDigestVideoSaverListener(DigestVideoSaverListener listener) {
        mListener = listener;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Starts true so that any exception escaping doRun leads scanOrDeleteFile to delete the
        // output.
        boolean cancelled = true;
        PowerManager powerMan = (PowerManager)
                mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerMan.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                mContext.getPackageName());
        try {
            wakeLock.acquire();
            cancelled = doRun();
        } catch (MediaCodecException e) {
            LogUtil.printStackTrace(e);
            cancelled = true;
            // callOnFinished maps -2 to result code 5.
            mErrorInfo = -2;
            return;
        } catch (IOException e) {
            LogUtil.printStackTrace(e);
            cancelled = true;
            // -3 has no case of its own, and the file is deleted, so the listener gets result 1.
            mErrorInfo = -3;
            return;
        } catch (Throwable e) {
            // mErrorInfo is left unchanged here, so the result code depends on any earlier
            // sequencer error and on the null URI.
            LogUtil.logFatal(TAG, "Unexpected fatal error", e);
            cancelled = true;
            return;
        } finally {
            wakeLock.release();
            releaseEncoders();
            // The catch blocks return, but this still runs: file handling and the listener
            // callback happen before the sequencer clients are stopped and the executor shut down.
            Uri uri = scanOrDeleteFile(mContext, cancelled, mOutputFilePath);
            callOnFinished(mErrorInfo, uri);
            if (mVideoSequencerClient != null) {
                mVideoSequencerClient.stop();
                mVideoSequencerClient = null;
            }
            if (mAudioSequencerClient != null) {
                mAudioSequencerClient.stop();
                mAudioSequencerClient = null;
            }
            if (mExecutor != null) {
                // shutdown() refuses new tasks but lets tasks already running continue.
                mExecutor.shutdown();
            }
        }
    }
    /**
     * Returns true when the output should be discarded. It returns early without creating any
     * encoder when the project can't be read or the output directory can't be created.
     */
    private boolean doRun() throws MediaCodecException, IOException {
        boolean cancelled = true;
        Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project =
                readProject(mContext, mProjectId);
        if (project == null) {
            return cancelled;
        }

        File outFile = new File(mOutputFilePath);
        File outFileDirectory = new File(outFile.getParent());
        if (!outFileDirectory.exists()) {
            if (!outFileDirectory.mkdirs()) {
                return cancelled;
            }
        }
        // From here on, cancellation only comes from a thread interrupt or an
        // InterruptedException.
        cancelled = false;

        // Handed to both the audio fill task and the encoder controller, so the two tasks share
        // this latch.
        CountDownLatch encodeFillerSignal = new CountDownLatch(1);

        try {
            List<MediaCodec> encoders = new ArrayList<MediaCodec>();
            // CodecUtil.createVideoEncoder fills this with the encoder's input surface. The
            // encoder must therefore exist before the VideoSequencerClient is built with
            // surfaceRef.get().
            AtomicReference<Surface> surfaceRef = new AtomicReference<Surface>();

            /*     Create Video Encoder     */
            if (project.orientation() != Orientation.SQUARE) {
                mVideoEncoder = createVideoEncoder(
                        surfaceRef, mVideoLongSide, mVideoShortSide, mBitRate, mFps);
            } else {
                // A square project gets a shortSide x shortSide encoder, for example 1080x1080
                // with the defaults.
                mVideoEncoder = createVideoEncoder(
                        surfaceRef, mVideoShortSide, mVideoShortSide, mBitRate, mFps);
            }
            encoders.add(mVideoEncoder);
            /*     Create Audio Encoder     */
            if (mSaveBgm) {
                String bgmUri = getBgmUri(mContext, mProjectId);
                MediaFormat audioFormat = MediaFormatGetter
                        .getAudioMediaFormat(mContext, bgmUri);
                // Thread.interrupted() also clears the interrupt flag. The recorded cancellation
                // only takes effect at the check after both sequencers have started.
                if (Thread.interrupted()) cancelled = true;
                mAudioEncoder = createAudioEncoder(audioFormat);
                encoders.add(mAudioEncoder);

                List<BgmInterval> bgmList = project.bgmIntervals();
                // The interval runs from 0 to the project duration scaled by 1000, in the
                // microsecond units createIInterval's boundaries use.
                FillAudioEncoderInputBufferTask encodeFiller =
                        new FillAudioEncoderInputBufferTask(
                                mAudioEncoder,
                                createIInterval(ProjectHelper.getDuration(project) * 1000L),
                                new SimplePcmExtender(),
                                audioFormat,
                                null,
                                encodeFillerSignal);
                mAudioSequencerClient = new AudioSequencerClient(mContext, bgmList, encodeFiller,
                        mSequencerClientListener);
                // The audio fill task starts on the executor before the controller task is
                // submitted.
                mAudioFillerFuture = mExecutor.submit(encodeFiller);
            }

            // Portrait output gets a 90-degree rotation in the muxer. The sequencer then draws
            // with 360 - rotation: 270 for portrait and 360 for other non-square orientations.
            int rotation = (project.orientation() == Orientation.PORTRAIT) ? 90 : 0;
            EncoderControllerTask encodingTask = new EncoderControllerTask(
                    CodecUtil.createMediaMuxer(mOutputFilePath, rotation),
                    encoders,
                    encodeFillerSignal,
                    surfaceRef);

            encodingTask.setEncoderControllerListener(this);
            // The controller runs on the executor and reports completion through onFinished(),
            // which releases mSaveFinishSignal.
            encodingControllerFuture = mExecutor.submit(encodingTask);

            if (project.orientation() != Orientation.SQUARE) {
                mVideoSequencerClient = new VideoSequencerClient(mContext,
                        surfaceRef.get(),
                        project.mainTrackIntervals(),
                        project.overlayTrackIntervals(),
                        mSequencerClientListener,
                        mVideoLongSide, mVideoShortSide,
                        mFps,
                        360 - rotation);
            } else {
                mVideoSequencerClient = new VideoSequencerClient(mContext,
                        surfaceRef.get(),
                        project.mainTrackIntervals(),
                        project.overlayTrackIntervals(),
                        mSequencerClientListener,
                        mVideoShortSide, mVideoShortSide,
                        mFps,
                        0);
            }
            mVideoSequencerClient.start();
            if (mAudioSequencerClient != null) {
                mAudioSequencerClient.start(mContext);
            }
            if (cancelled) {
                // Routes a cancellation found earlier into the same catch path as an interrupted
                // update.
                throw new InterruptedException("InterruptedException");
            }
            // The comparison is inclusive, so updating continues until play time passes the total.
            // The loop has no exit of its own beyond that; it ends either when doUpdateTime
            // advances play time past the total or when an InterruptedException jumps to the
            // catch.
            while (mVideoSequencerClient.getPlayTimeUs()
                    <= mVideoSequencerClient.getTotalTimeUs()) {
                mVideoSequencerClient.doUpdateTime();
                if (mListener != null) {
                    mListener.onProgress(mVideoSequencerClient.getTotalTimeUs(),
                            mVideoSequencerClient.getPlayTimeUs());
                }
            }
        } catch (InterruptedException e) {
            cancelled = true;
            // cancel(true) interrupts the controller and audio filler threads.
            doCancel();
            LogUtil.logE(TAG, "do update time failed.", e);
        }
        if (!cancelled && mVideoEncoder != null) {
            // Tells the surface-fed encoder that no more frames follow, so the controller can
            // drain it and finish.
            mVideoEncoder.signalEndOfInputStream();
            mVideoEncoder = null;
        }
        try {
            // Waits even on the cancel path, until onFinished() counts the latch down.
            mSaveFinishSignal.await();
        } catch (InterruptedException e) {
            cancelled = true;
            LogUtil.logE(TAG, "save finish singal await failed.", e);
        }
        // Clearing both fields makes releaseEncoders() in run() skip them.
        mVideoEncoder = null;
        mAudioEncoder = null;

        if (!cancelled) {
            // A thumbnail timestamp of 0 is written only to a completed file.
            setSvmfMetaThumbnailTimeStamp(mOutputFilePath, 0);
        }
        return cancelled;
    }

    @Override
    public void onFinished() {
        mSaveFinishSignal.countDown();
    }
    /**
     * Reads the project again through another reader and returns the first BGM interval's URI. A
     * found project needs at least one BGM interval, and a missing project yields null.
     */
    private String getBgmUri(Context context, long id) {
        WritableProjectDbReader projectDbReader = new WritableProjectDbReader();
        Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project
                = projectDbReader.getProject(id, context, false, false, true);
        String bgmUri = null;
        if (project != null) {
            List<BgmInterval> intervals = project.bgmIntervals();
            bgmUri = intervals.get(0).getUri();
        }
        return bgmUri;
    }

    private void releaseEncoders() {
        if (mVideoEncoder != null) {
            // stop() precedes release(), and each field is nulled so a repeated call does nothing.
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

    private void doCancel() {
        if (encodingControllerFuture != null) {
            // Each future is nulled after cancelling, so a second doCancel() is a no-op.
            encodingControllerFuture.cancel(true);
            encodingControllerFuture = null;
        }

        if (mAudioFillerFuture != null) {
            mAudioFillerFuture.cancel(true);
            mAudioFillerFuture = null;
        }
    }

    private Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> readProject(
            Context context,
            long projectId) {

        RendererDbReader projectDbReader = new RendererDbReader(context, false);
        Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project
                = projectDbReader.getProject(projectId, context, true);
        return project;
    }


    private void callOnFinished(int error, Uri uri) {
        if (mListener != null) {
            int result = 0;
            // For example, error -1 gives 4 and -2 gives 5. Error 0 gives 0 when a URI exists and
            // 1 when it doesn't. -3 also gives 1, because its file was deleted.
            switch (error) {
            case -1 :
                result = 4;
                break;
            case -2:
                result = 5;
                break;
            default:
                result = (uri == null) ? 1 : 0;
            break;
            }
            // The listener receives the URI as a string, or null when the file was deleted or not
            // scanned.
            mListener.onFinished(result, (uri == null) ? null : uri.toString());
        }
    }

    /**
     * When cancelled, the file is deleted. Otherwise a synchronous scan must return a URI, or the
     * file is deleted and an asynchronous scan is started for that path.
     */
    private Uri scanOrDeleteFile(Context context, boolean cancelled, String filePath) {
        Uri uri = null;
        if (cancelled) {
            FileUtil.deleteFile(filePath);
        } else {
            uri = FileUtil.startMediaScanner(context, filePath);
            if (uri == null) {
                FileUtil.deleteFile(filePath);
                FileUtil.startMediaScannerAsync(context, filePath);
            }
        }
        return uri;
    }

    private MediaCodec createAudioEncoder(MediaFormat audioFormat)
            throws MediaCodecException, IOException {
        // The AAC output format is derived from the BGM's own input format.
        MediaCodecInfo codecInfo = CodecUtil.selectCodec("audio/mp4a-latm");
        MediaFormat outputMediaFormat = DigestOutputAudioFormat.build(audioFormat);
        MediaCodec encoder = CodecUtil.createAudioEncoder(codecInfo, outputMediaFormat);
        return encoder;
    }

    private MediaCodec createVideoEncoder(AtomicReference<Surface> inputSurfaceReference,
            int longSide, int shortSide, int videoBitrate, int fps)
            throws MediaCodecException, IOException {
        // H.264 encoder sized and rated from the given values; its input surface is published
        // through inputSurfaceReference.
        MediaCodecInfo codecInfo = CodecUtil.selectCodec("video/avc");

        MediaFormat outputMediaFormat = DigestOutputVideoFormat.build(
                longSide, shortSide,
                videoBitrate,
                fps);

        MediaCodec encoder = CodecUtil.createVideoEncoder(codecInfo, outputMediaFormat,
                inputSurfaceReference);
        return encoder;
    }

    /**
     * Identity mapping over [0, projectDuration]: presentation and original times are equal, and
     * the presentation duration is the out boundary's time.
     */
    private IInterval createIInterval(long projectDuration) {
        IntervalBoundary in = new IntervalBoundary(0, IntervalBoundary.Type.AUDIO_TIME);
        IntervalBoundary out = new IntervalBoundary(projectDuration, IntervalBoundary.Type.AUDIO_TIME);
        IInterval interval = new Interval(in, out) {

            @Override
            public long getPresentationTimeInterpolation(long originalTime) {
                return originalTime;
            }

            @Override
            public long getPresentationDuration() {
                return getOutBoundary().timeUs;
            }

            @Override
            public long getOriginalTimeInterpolation(long presentationTime) {
                return presentationTime;
            }

        };
        return interval;
    }
    /**
     * Writes one thumbnail metadata entry at timeStampUs and commits it. Every exception is only
     * logged at debug level, so a metadata failure does not fail the save, and the manager is
     * always released in finally.
     */
    private void setSvmfMetaThumbnailTimeStamp(String path, long timeStampUs) {
        Mp4MetadataManager mgr = null;
        try {
            mgr = Mp4MetadataManager.create(path);
            Mp4MetadataManager.SomcThumbnail thumbnail =
                    new Mp4MetadataManager.SomcThumbnail(timeStampUs);
            ArrayList<Mp4MetadataManager.SomcMetadata> metaList =
                    new ArrayList<Mp4MetadataManager.SomcMetadata>();
            metaList.add(thumbnail);
            mgr.setSomcMetadata(metaList);
            mgr.commit();
        } catch (IllegalArgumentException e) {
            LogUtil.logD(TAG, e.toString());
        } catch (FileNotFoundException e) {
            LogUtil.logD(TAG, e.toString());
        } catch (IOException e) {
            LogUtil.logD(TAG, e.toString());
        } catch (Exception e) {
            LogUtil.logD(TAG, e.toString());
        } finally {
            if (mgr != null) {
                mgr.release();
                mgr = null;
            }
        }
    }
}
