/*
 * Decodes the audio track of a content URI or a packaged asset into 16-bit PCM chunks and hands
 * them to a registered listener. Each chunk's timestamp is measured from the actual decode start
 * and shifted by the seek offset. prepare() submits one decoder task to a single-thread parent
 * executor. That task opens the extractor and decoder, runs an input-filling task and an
 * output-pulling task on two more executors, and waits for both through a shared latch. Output is
 * held back until start() or stop() releases the start latch. The PCM handler widens mono to
 * stereo, applies effects whose window covers a chunk, can pad with silence up to the trim end,
 * and ends the stream once past the trimmed length.
 */
package com.velnenor.moviecreator.rmm.inputsource;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.codec.FillDecoderInputBufferTask;
import com.velnenor.moviecreator.rmm.codec.PullAudioOutputTask;
import com.velnenor.moviecreator.rmm.effects.AudioEffect;
import com.velnenor.moviecreator.rmm.interval.impl.TrimInterval;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.renderer.ErrorInfo;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;
import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.rmm.util.WorkerThreadFactory;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * An extractor for extracting source audio information.
 */
public class AudioInputSource extends InputSource {

    /**
     * Static, so creating, configuring, stopping and releasing decoders is serialized across every
     * instance of this class.
     */
    private static final Object sLockObj = new Object();

    /**
     * A buffer of silent PCM data used to fill up the remaining range.
     */
    private static final byte[] SILENCE_PCM = new byte[4096];
    static {
        Arrays.fill(SILENCE_PCM, (byte) 0);
    }

    /**
     * Interface definition for decoding audio.
     */
    public static interface OnDecodeProgressListener {

        /**
         * For mono sources the format passed here is a new two-channel format with the same MIME
         * type and sample rate, because the PCM delivered later is widened to stereo.
         */
        void onOutputFormatChanged(AudioInputSource audioInputSource, MediaFormat outFormat);

        /**
         * Callback when data output started.
         * @param presentationTimeUs
         */
        void onOutputStarted(AudioInputSource audioInputSource, long presentationTimeUs);

        /**
         * pcm has already been through stereo widening and effects, and info's time is relative to
         * the actual start plus the seek offset. Silence padding also arrives here, as fresh
         * copies of a zero buffer.
         */
        void onDecodeProgress(AudioInputSource audioInputSource, byte[] pcm, BufferInfo info);

        /**
         * Called at most once per decode run: either when the reported time passes the trimmed
         * length, or when the decoder signals end of stream.
         */
        void onEos(AudioInputSource audioInputSource, BufferInfo info);

        /**
         * Called when an error occurred.
         * @param errorCode can be any of:<ul>
         * <li>-4: When the opened file was missing.</li>
         * <li>-3: In case of unexpected fatal error caused.</li>
         * <li>-1: When I/O error is caused, but the file is not found missing.</li>
         * </ul>
         */
        void onError(int errorCode);

        /**
         * Called from the decoder task's cleanup only when its wait for the workers was
         * interrupted and no end of stream had been delivered.
         */
        void onCanceled(AudioInputSource audioInputSource);
    }

    /**
     * Effect window start and length in microseconds, measured from the trim in-boundary and
     * matched against each chunk's eventTime.
     */
    private static class AudioEffectContainer {
        public final long startTimeUs;
        public final long durationUs;
        public final AudioEffect audioEffect;
        private AudioEffectContainer(long startTimeUs2, long durationUs2, AudioEffect mAudioEffect) {
            startTimeUs = startTimeUs2;
            durationUs = durationUs2;
            audioEffect = mAudioEffect;
        }
    }

    /**
     * Runs the decoder task created by prepare(). The task shuts this executor down when it
     * finishes, so a later prepare() makes submit throw RejectedExecutionException, which
     * prepare() rethrows wrapped.
     */
    private final ExecutorService mParentExecutor = Executors
            .newSingleThreadExecutor(new WorkerThreadFactory(this));
    private final Context mContext;
    private final Uri mUri;
    private final TrimInterval mTrimInterval;

    private OnDecodeProgressListener mDecodeProgressListener;

    /**
     * Replaced by each prepare(). The output thread blocks on it in onOutputStarted until start()
     * or stop() counts it down.
     */
    private CountDownLatch mStartSignal;
    private Future<?> mParentTaskFuture;

    /**
     * A container field of actual audio start time.
     * This should be accessed after onOutputStarted() event is called.
     */
    private long mActualStartTimeUs;
    // flag for whether filling silent data or not when the input source is not long enough.
    private boolean mIsFilledSilence;

    /**
     * Effects are kept in registration order; when several cover the same chunk, each one receives
     * the previous one's output.
     */
    private List<AudioEffectContainer> mEffects = new ArrayList<AudioEffectContainer>();

    public AudioInputSource(Context context, Uri uri, TrimInterval trimInterval) {
        mContext = context;
        mUri = uri;
        mTrimInterval = trimInterval;
    }

    public void setFilledSilenceData(boolean isFilledSilence) {
        mIsFilledSilence = isFilledSilence;
    }

    /**
     * Must run before start(), which counts down the latch created here. seekPositionUs is added
     * to the extractor seek target and to every reported timestamp.
     */
    public void prepare(long seekPositionUs) {
        mStartSignal = new CountDownLatch(1);

        try {
            mParentTaskFuture = mParentExecutor.submit(new AudioDecoderTask(seekPositionUs));
        } catch (RejectedExecutionException e) {
            throw new RuntimeException(this.toString(), e);
        }
    }

    /**
     * Registers listener which should be called when decoding audio with given
     * data URI is event occurred.
     * @param listener
     */
    public void setOnDecoderProgressListener(OnDecodeProgressListener listener) {
        mDecodeProgressListener = listener;
    }

    public void start() {
        mStartSignal.countDown();
    }

    public void stop() {
        // Counting down first frees an output thread waiting for a start() that may never come.
        // cancel(true) then interrupts the decoder task's wait for its workers.
        if (mStartSignal != null) {
            mStartSignal.countDown();
        }
        if (mParentTaskFuture != null) {
            mParentTaskFuture.cancel(true);
        }
    }

    /**
     * timeUs and durationUs are relative to the trim in-boundary; the window check includes both
     * ends.
     */
    public void addEffector(long timeUs, long durationUs, AudioEffect audioEffect) {
        mEffects.add(new AudioEffectContainer(timeUs, durationUs, audioEffect));
    }

    /**
     * Retrieves the actual duration time which contains after mixing and deleting
     * some specified frames of audio data.
     */
    @Override
    public long getDurationUs() {
        return mTrimInterval.getPresentationDurationUs();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + '@'
                + Integer.toHexString(hashCode()) + '{' + "duration="
                + String.format(Locale.US, "%,dus", getDurationUs())
                + ", cut-start="
                + String.format(Locale.US, "%,dus", mTrimInterval.getInBoundary().timeUs)
                + ", cut-end="
                + String.format(Locale.US, "%,dus", mTrimInterval.getOutBoundary().timeUs)
                + ", uri=" + mUri
                + '}';
    }

    /**
     * Owns one extractor/decoder pair and two worker executors for a single decode run; run()
     * releases all of them however the run ends.
     */
    private class AudioDecoderTask implements Runnable {
        private final long mSeekTimeUs;

        /**
         * Compressed input and PCM output run on separate threads so feeding and draining proceed
         * concurrently. Both tasks receive mDoneSignal, which is created with a count of two.
         */
        private final ExecutorService mExecutorForInput = Executors.newSingleThreadExecutor(new WorkerThreadFactory(AudioInputSource.this, "(Input)"));
        private final ExecutorService mExecutorForOutput = Executors.newSingleThreadExecutor(new WorkerThreadFactory(AudioInputSource.this, "(Output)"));

        private PullAudioOutputTask.PcmHandler mAudioOutputHandler = new PullAudioOutputTask.PcmHandler() {
            private long mByteCount;
            // Set by notifyEos; afterwards, further chunks and a second end-of-stream are dropped.
            private volatile boolean mEos = false;
            // Absolute time in microseconds reached by the data delivered so far. Zero means
            // nothing has been delivered yet; the first chunk seeds it with mActualStartTimeUs.
            private long mPresentationTime = 0;
            private int mChannel = 0;
            private int mSampleRate = 0;

            @Override
            public void formatChanged(MediaFormat format) {
                // These two values drive both the mono widening and getPresentationTime's
                // conversion from bytes to duration.
                mChannel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                MediaFormat outFormat = format;
                if (mChannel == 1) {
                    // mono input is converted to two channels
                    outFormat = MediaFormat.createAudioFormat(format.getString(MediaFormat.KEY_MIME), format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            2);
                }

                mDecodeProgressListener.onOutputFormatChanged(AudioInputSource.this, outFormat);
            }

            @Override
            public void onOutputStarted(long presentationTimeUs) {
                // Holds the output thread until start() or stop(). On interrupt the flag is
                // restored and the start is still reported.
                try {
                    // wait until start() is invoked.
                    mStartSignal.await();
                } catch (InterruptedException e) {
                    Dog.d("PLYR").ins(AudioInputSource.this).msg("Got interruption.").pet();
                    Thread.currentThread().interrupt();
                }
                mDecodeProgressListener.onOutputStarted(AudioInputSource.this, convertPresentationTimeUs(presentationTimeUs));
            }

            @Override
            public void handlePcm(byte[] pcm, BufferInfo info) {
                if (mEos) {
                    return;
                }

                mByteCount += pcm.length;
                // On the first chunk the running time is based on the actual start, so it follows
                // source time as the decoder timestamps do.
                if (mPresentationTime == 0) {
                    mPresentationTime += mActualStartTimeUs;
                }
                // For example, 4096 bytes of stereo at 44100 Hz is 1024 frames, so 1024 *
                // 1,000,000 / 44100 adds 23219 us after integer division.
                mPresentationTime += getPresentationTime(pcm);
                long presentationTimeUs = convertPresentationTimeUs(info.presentationTimeUs);

                BufferInfo outInfo = new BufferInfo();
                outInfo.set(info.offset, info.size, presentationTimeUs, info.flags);

                byte[] outPcm = pcm;
                // Each 2-byte mono sample is written twice as an L/R pair: input bytes a b c d
                // become a b a b c d c d. Offset and size are doubled to index the widened buffer.
                if (mChannel == 1) {
                    outPcm = new byte[pcm.length * 2];
                    for (int i = 0, j = 0; i < pcm.length;) {
                        outPcm[j++] = pcm[i++];
                        outPcm[j++] = pcm[i++];
                        outPcm[j++] = pcm[i - 2];
                        outPcm[j++] = pcm[i - 1];
                    }
                    outInfo.offset *= 2;
                    outInfo.size *= 2;
                }

                // Source time relative to the trim in-boundary; it selects which effect windows
                // include this chunk.
                long eventTime = ( info.presentationTimeUs - mTrimInterval.getInBoundary().timeUs);
                for (AudioEffectContainer audioEffectContainer: mEffects) {
                    if (audioEffectContainer.startTimeUs <= eventTime
                            && eventTime <= audioEffectContainer.startTimeUs + audioEffectContainer.durationUs) {
                        // Position inside the effect window, taken from the running time rather
                        // than the decoder timestamp and clamped at zero before apply.
                        long s = mPresentationTime - mTrimInterval.getInBoundary().timeUs - audioEffectContainer.startTimeUs;
                        outPcm = audioEffectContainer.audioEffect.apply(outPcm, Math.max(0, s), audioEffectContainer.durationUs);
                    }
                }

                mDecodeProgressListener.onDecodeProgress(AudioInputSource.this,
                        outPcm, outInfo);

                // presentationTimeUs is already relative to the start of the trimmed range.
                if (presentationTimeUs > (mTrimInterval.getOutBoundary().timeUs - mTrimInterval.getInBoundary().timeUs)) {
                    info.size = 0;
                    info.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    info.presentationTimeUs = presentationTimeUs;
                    notifyEos(info);
                    AudioInputSource.this.stop();
                }
            }

            @Override
            public void onEos(BufferInfo info) {
                if (mEos) {
                    return;
                }
                if (mIsFilledSilence) {
                    // fill the rest of the trimmed range with silence
                    if (mPresentationTime == 0) {
                        onOutputStarted(mActualStartTimeUs);
                        mPresentationTime += mActualStartTimeUs;
                    }
                    info.presentationTimeUs = mPresentationTime;

                    long baseTimeUs = info.presentationTimeUs;
                    long pt = getPresentationTime(SILENCE_PCM);
                    // Emits 4096-byte zero chunks until baseTimeUs reaches the absolute
                    // out-boundary. baseTimeUs is advanced before converting, so each chunk
                    // carries its end time; at 23219 us per chunk, a 100,000 us gap takes 5
                    // chunks.
                    while (mTrimInterval.getOutBoundary().timeUs
                            - baseTimeUs > 0) {
                        baseTimeUs += pt;
                        long presentationTimeUs = convertPresentationTimeUs(baseTimeUs);
                        BufferInfo infoSilence = new BufferInfo();
                        infoSilence.set(0, SILENCE_PCM.length, presentationTimeUs,
                                MediaCodec.BUFFER_FLAG_SYNC_FRAME);
                        mDecodeProgressListener.onDecodeProgress(AudioInputSource.this,
                                Arrays.copyOf(SILENCE_PCM, SILENCE_PCM.length), infoSilence);
                    }
                    // The end-of-stream time is the converted end of the last silence chunk, or of
                    // the delivered data if no padding was needed.
                    info.presentationTimeUs = convertPresentationTimeUs(baseTimeUs);
                }
                notifyEos(info);
                // Called on the output thread; cancelling the parent task interrupts the decoder
                // task's wait so that its cleanup runs.
                AudioInputSource.this.stop();
            }

            private void notifyEos(BufferInfo info) {
                BufferInfo outInfo = new BufferInfo();
                outInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
                mDecodeProgressListener.onEos(AudioInputSource.this, outInfo);
                mEos = true;
                // Lets run() tell an interrupt caused by this end-of-stream stop apart from a
                // cancellation.
                mEosNotified = true;
            }

            /**
             * Presentation time must only depend on the beginning of the time of this input.
             * Also have to skip decoding time spent to make the output-source relative to the seeked position.
             */
            private long convertPresentationTimeUs(long presentationTimeUs) {
                // For example, actual start 2,000,000, seek offset 500,000 and decoder time
                // 2,100,000 give 600,000.
                return (presentationTimeUs - mActualStartTimeUs) + mSeekTimeUs;
            }

            private long getPresentationTime(byte[] pcm) {
                // Bytes divided by channels and by 2 bytes per sample give frames; frames *
                // 1,000,000 / sampleRate gives microseconds.
                return ((pcm.length / mChannel) / 2) * 1000L * 1000L / mSampleRate;
            }
        };

        private MediaExtractor mExtractor;
        private MediaCodec mDecoder;
        private CountDownLatch mDoneSignal;
        /**
         * Volatile because the output thread writes it and the decoder task thread reads it.
         */
        private volatile boolean mEosNotified;

        public AudioDecoderTask(final long seekTimeUs) {
            mSeekTimeUs = seekTimeUs;
        }

        @Override
        public void run() {
            boolean isInterrupted = false;
            try {
                isInterrupted = doRun();
            } catch (IOException e) {
                int event;
                String uriStr = mUri.toString();
                // An I/O failure is reported as NEED_TO_UPDATE only when the URI is a key of the
                // legacy map and exists neither in assets nor as a file. Otherwise it is reported
                // as FILE_NOT_FOUND.
                if (ContentsCheckUtil.getLegacyBgmsMap(mContext).containsKey(uriStr)
                        && !FileUtil.isFileExistsInAssets(mContext, uriStr)
                        && !FileUtil.checkFileExists(uriStr)) {
                    event = ErrorInfo.NEED_TO_UPDATE;
                } else {
                    event = ErrorInfo.FILE_NOT_FOUND;
                }
                mDecodeProgressListener.onError(event);
            } catch (Throwable th) {
                Dog.a("PLYR").msg("Unexpected fatal error.").msg(AudioInputSource.this.toString()).exc(th).pet();
                mDecodeProgressListener.onError(ErrorInfo.UNKNOWN_ERROR);
            } finally {
                // shutdownNow interrupts the workers. Waiting on mDoneSignal afterwards means the
                // decoder is stopped and released only once both workers have counted down.
                mExecutorForInput.shutdownNow();
                mExecutorForOutput.shutdownNow();
                try {
                    if (mDoneSignal != null) {
                        mDoneSignal.await();
                    }
                } catch (InterruptedException e) {
                    Dog.a("PLYR", "Got unexpected interruption.", e);
                }
                if (mDecoder != null) {
                    synchronized (sLockObj) {
                        mDecoder.stop();
                        mDecoder.release();
                    }
                }
                if (mExtractor != null) {
                    mExtractor.release();
                }
                // An interrupt that followed an end-of-stream notification is not reported as a
                // cancel.
                if (isInterrupted && !mEosNotified) {
                    mDecodeProgressListener.onCanceled(AudioInputSource.this);
                }
                // Shuts down the parent executor, so this instance cannot be prepared again.
                mParentExecutor.shutdown();
            }
        }

        /**
         * Returns true only when its own wait was interrupted. It returns false without decoding
         * when no audio track was found, since mDecoder stays null.
         */
        private boolean doRun() throws IOException {
            prepareExtractorAndDecoder();
            if (mDecoder == null) {
                return false;
            }
            mDecoder.start();
            // The latch is created after the decoder starts and before either worker is submitted,
            // with one count per worker.
            mDoneSignal = new CountDownLatch(2);

            FillDecoderInputBufferTask inputTask = new FillDecoderInputBufferTask(AudioInputSource.this.toString(), mExtractor, mDecoder, null, mDoneSignal);
            mExecutorForInput.submit(inputTask);

            PullAudioOutputTask pcmTask = new PullAudioOutputTask(AudioInputSource.this.toString(), null, mDoneSignal, mDecoder, mAudioOutputHandler);
            mExecutorForOutput.submit(pcmTask);

            try {
                mDoneSignal.await();
            } catch (InterruptedException ie) {
                Dog.d("PLYR").ins(AudioInputSource.this).msg("Got interruption.").pet();
                // Clears the flag so the await on mDoneSignal in run()'s cleanup blocks until the
                // workers finish, instead of throwing at once.
                Thread.interrupted(); // clear the interrupted flag.
                return true;
            }
            return false;
        }

        private void prepareExtractorAndDecoder() throws IOException {
            mExtractor = new MediaExtractor();
            {
                AssetFileDescriptor afd = null;
                try {
                    // Asset URIs are opened through an asset file descriptor with its start offset
                    // and length; other URIs go to setDataSource with the context. The descriptor
                    // is closed right after setDataSource.
                    if (mUri.toString().startsWith("file:///android_asset/")) {
                        afd = mContext.getAssets().openFd(
                                mUri.toString().substring("file:///android_asset/".length()));
                        FileDescriptor fd = afd.getFileDescriptor();
                        mExtractor.setDataSource(fd, afd.getStartOffset(), afd.getLength());
                    } else {
                        mExtractor.setDataSource(mContext, mUri, null);
                    }
                } finally {
                    if (afd != null) {
                        try {
                            afd.close();
                        } catch (IOException e) {
                            Dog.e("PLYR", "Failed to close the asset file descriptor.", e);
                        }
                    }
                }
            }

            int trackCount = mExtractor.getTrackCount();
            int audioTrackIndex = -1;
            int videoTrackIndex = -1;
            // If several audio tracks exist, the last one wins: each earlier decoder is released
            // and replaced. A video track is selected only so the sync seek below can use it.
            for (int index = 0; index < trackCount; index++) {
                MediaFormat fmt = mExtractor.getTrackFormat(index);
                String mime = fmt.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    audioTrackIndex = index;
                    synchronized (sLockObj) {
                        if (mDecoder != null) {
                            mDecoder.release();
                        }
                        mDecoder = MediaCodec.createDecoderByType(mime);
                        mDecoder.configure(fmt, null, null, 0);
                    }
                } else if (mime.startsWith("video/")){
                    videoTrackIndex = index;
                    mExtractor.selectTrack(index);
                }
            }

            // adjust timestamp to the previous sync frame of the video track, if any.
            long absoluteSeekTimeUs = mTrimInterval.getInBoundary().timeUs;
            // With a video track, the in-boundary snaps back to the preceding video sync sample so
            // audio starts where video decoding starts; for example, in-boundary 3,200,000 with a
            // sync sample at 3,000,000 gives 3,000,000.
            if (videoTrackIndex >= 0) {
                mExtractor.seekTo(mTrimInterval.getInBoundary().timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                absoluteSeekTimeUs = mExtractor.getSampleTime();
                mExtractor.unselectTrack(videoTrackIndex);
            }

            if (audioTrackIndex >= 0) {
                mExtractor.selectTrack(audioTrackIndex);
            }

            // The seek offset is added to the snapped in-boundary, then the audio track is seeked
            // to its own preceding sync sample.
            long finalSeekTimeUs = absoluteSeekTimeUs + mSeekTimeUs;
            mExtractor.seekTo(finalSeekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            long resultUS = mExtractor.getSampleTime();
            if (resultUS < 0L) {
                // no sample is available at the seek position, so the sample time is negative.
                mActualStartTimeUs = finalSeekTimeUs;
            } else {
                // Every reported timestamp is later measured from this value.
                mActualStartTimeUs = resultUS;
            }
            if (videoTrackIndex >= 0) {
                mExtractor.unselectTrack(videoTrackIndex);
            }
        }
    }
}
