/*
 * Decodes the audio track of one clip into PCM for a project timeline and hands it to an
 * OnDecodeProgressListener. prepare(seekTimeUs) submits an AudioDecoderTask to a single-thread
 * executor. That task opens a MediaExtractor, configures a MediaCodec, seeks into the trim range,
 * and runs an input job and an output job on two further executors. Decoded buffers pass through
 * the task's PcmHandler, which waits for start(), rebuilds timestamps from buffer sizes, applies
 * the effects, maps times onto the project timeline, and ends at the trim out-point. The listener
 * must be set and prepare called before start; stop releases and cancels the run.
 */
package com.velnenor.moviecreator.rmm.renderer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.codec.FillDecoderInputBufferTask;
import com.velnenor.moviecreator.rmm.codec.PullAudioOutputTask;
import com.velnenor.moviecreator.rmm.interval.impl.TrimInterval;
import com.velnenor.moviecreator.rmm.effects.AudioEffect;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;
import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AudioInputSource extends InputSource {

    /**
     * Shared by every instance, so decoder creation, configure, stop and release never run
     * concurrently across sources.
     */
    private static final Object sLockObj = new Object();

    /**
     * Runs the AudioDecoderTask and is shut down when that run ends. A prepare() after a run has
     * finished therefore makes submit throw RejectedExecutionException.
     */
    private final ExecutorService mParentExecutor = Executors.newSingleThreadExecutor();

    private final Context mContext;

    private final Uri mUri;

    private final long mStartTimeUs;

    private final TrimInterval mTrimInterval;

    private OnDecodeProgressListener mDecodeProgressListener;

    private Future<?> mParentTaskFuture;

    /**
     * Created fresh by each prepare(). The output thread waits on it in onOutputStarted until
     * start() or stop() counts it down.
     */
    private CountDownLatch mStartSignal;

    /**
     * The media time where decoding actually begins after the seek. It is written during decoder
     * setup, before the output job is submitted, and is the origin for every rebuilt timestamp.
     */
    private long mActualStartTimeUs;

    /**
     * 4096 bytes of zero samples, emitted repeatedly by onEos to pad with silence up to the trim
     * out-point.
     */
    private static final byte[] SILENCE_PCM = new byte[4096];

    private boolean mIsFilledSilence;

    /**
     * Effects are applied in list order to each buffer whose cut-range time falls inside the
     * effect's window; addEffector and addEffectors only append to this list.
     */
    private List<Effect<AudioEffect>> mEffects = new ArrayList<Effect<AudioEffect>>();

    static {
        Arrays.fill(SILENCE_PCM, (byte) 0);
    }

    /**
     * @param audioUri The URI of the audio contents to decode.
     * @param startTimeUs Start time in the project.
     */
    public AudioInputSource(Context context, Uri audioUri, long startTimeUs,
            TrimInterval trimInterval) {
        mContext = context;
        mUri = audioUri;
        mStartTimeUs = startTimeUs;
        mTrimInterval = trimInterval;
    }

    public interface OnDecodeProgressListener {
        /**
         * This method will be called when the audio output format changed.
         *
         * @param source The source instance that issued the call.
         * @param format the format of the changed audio output.
         */
        void onOutputFormatChanged(AudioInputSource source, MediaFormat format);

        /**
         * This method will be called when the decoder output starts,
         * before waiting for start().
         *
         * @param source The source instance that issued the call.
         * @param startTimeUs The time of PTS when audio data is actually extracted.
         */
        void onOutputStarted(AudioInputSource source, long startTimeUs);

        /**
         * This method will be called when decoding progresses.
         *
         * @param source The source instance that issued the call.
         * @param buffer The decoded data.
         * @param info The metadata of the decoded data, e.g. the flag and the PTS value.
         */
        void onDecodeProgress(AudioInputSource source, byte[] buffer, BufferInfo info);

        /**
         * This method will be called when reached the end of stream or
         * after mTrimInterval outPoint.
         *
         * @param source The source instance that issued the call.
         * @param info of the audio: flags, offset, size, presentationTimeUs
         */
        void onEos(AudioInputSource source, BufferInfo info);

        /**
         * This method will be called when a fatal error occurred.
         *
         * @param errorCode -1 for an unknown error, -3 for other fatal errors,
         *            -4 when the file does not exist
         */
        void onError(int errorCode);
    }

    /**
     * Set whether to fill silence data if decoded audiodata may not be full.
     *
     * @param isFilled if set to true.
     */
    public void setFilledSilenceData(boolean isFilled) {
        // Read by the output thread in onEos to decide whether to pad with silence before
        // reporting the end of stream.
        mIsFilledSilence = isFilled;
    }

    /**
     * Starts preparing the decoder at the given position.
     */
    public void prepare(long seekTimeUs) {
        // The latch is created before the task is submitted, so it exists by the time the output
        // thread reaches onOutputStarted and waits on it.
        mStartSignal = new CountDownLatch(1);
        mParentTaskFuture = mParentExecutor.submit(new AudioDecoderTask(seekTimeUs));
    }

    /**
     * Sets the listener notified of format changes, decoded data, end of stream
     * and errors. It is called on worker threads.
     */
    public void setOnDecoderProgressListener(OnDecodeProgressListener listener) {
        // Set this before prepare(), because the decoder task calls the listener directly from its
        // worker threads.
        mDecodeProgressListener = listener;
    }

    /**
     * prepare() must have run first, because mStartSignal is null until then.
     */
    public void start() {
        mStartSignal.countDown();
    }

    public void stop() {
        // Release thread waiting when stop.
        if (mStartSignal != null) {
            // Counting down first frees an output thread that is blocked in onOutputStarted, so
            // the cancelled run can wind down instead of waiting forever for start().
            mStartSignal.countDown();
        }
        if (mParentTaskFuture != null) {
            // cancel(true) interrupts the decoder task thread, which ends its wait in doRun and
            // moves on to the cleanup in run(). handlePcm also calls stop() once the trim
            // out-point is passed. Before prepare(), both fields are null and stop() does nothing.
            mParentTaskFuture.cancel(true);
        }
    }

    public void addEffectors(List<Effect<AudioEffect>> effects) {
        mEffects.addAll(effects);
    }

    public void addEffector(Effect<AudioEffect> effect) {
        mEffects.add(effect);
    }

    /**
     * @return end PTS in micro-second.
     */
    public long getEndTimeUs() {
        // The end on the project timeline is the start offset plus the trimmed duration; for
        // example, 10,000,000 + 3,000,000 gives 13,000,000 us. notifyEos reports this value as the
        // timestamp of the end of stream.
        return getStartTimeUs() + getDuration();
    }

    /**
     * @return start PTS in microsecond.
     */
    public long getStartTimeUs() {
        return mStartTimeUs;
    }

    /**
     * @return duration in microsecond.
     */
    @Override
    public long getDuration() {
        // The length of the trimmed range as the TrimInterval gives it, not the full length of the
        // file.
        return mTrimInterval.getPresentationDuration();
    }

    @Override
    public String toString() {
        String url = ",mUrl=" + mUri.toString();
        String duration = ",duration=" + format(getDuration());
        String projectStartTime = ",project start time=" + format(mStartTimeUs);
        String projectEndTime = ",project end time=" + format(getEndTimeUs());
        String cutStartTime = ",cut start time=" + format(mTrimInterval.getInBoundary().timeUs);
        String cutEndTime = ",cut end time=" + format(mTrimInterval.getOutBoundary().timeUs);
        return url + duration + projectStartTime + projectEndTime + cutStartTime + cutEndTime;
    }

    private String format(long time) {
        StringBuilder formatedTime = new StringBuilder();
        // Splits microseconds into whole units, so 1234567 becomes 1s234ms567us. The parts are not
        // zero-padded, so 1005000 gives 1s5ms0us.
        formatedTime.append(time / 1000000).append("s");
        formatedTime.append(time % 1000000 / 1000).append("ms");
        formatedTime.append(time % 1000000 % 1000).append("us");
        return formatedTime.toString();
    }

    private class AudioDecoderTask implements Runnable {

        private static final String TAG = "AudioDecoderTask";

        private MediaCodec mDecoder;

        private MediaExtractor mExtractor;

        private final ExecutorService mExecutorForInput = Executors.newSingleThreadExecutor();

        private final ExecutorService mExecutorForOutput = Executors.newSingleThreadExecutor();

        // Outer thread will wait for all inner thread done, then release.
        private CountDownLatch mDoneSignal;

        private final long mSeekTimeUs;

        public AudioDecoderTask(long seekTiemUs) {
            mSeekTimeUs = seekTiemUs;
        }

        @Override
        public void run() {
            try {
                doRun();
            } catch (IOException e) {
                // An IOException maps to -1, unless the URI is a legacy background-music entry
                // that exists neither in assets nor as a file, which gives -4.
                int errorCode = -1;
                String uri = mUri.toString();
                Map<String, String> legacyBgmsMaps = ContentsCheckUtil.getLegacyBgmsMap(mContext);
                if (legacyBgmsMaps.containsKey(uri)) {
                    if (!FileUtil.isFileExistsInAssets(mContext, uri)
                            && !FileUtil.checkFileExists(uri)) {
                        errorCode = -4;
                    }
                }
                mDecodeProgressListener.onError(errorCode);
            } catch (Throwable e) {
                LogUtil.logFatal(TAG, "Unexpected fatal error", e);
                // Any other failure reports -3. For example, a file with no audio/ track leaves
                // mDecoder null, so mDecoder.start() in doRun throws.
                mDecodeProgressListener.onError(-3);
            } finally {
                // shutdownNow interrupts the input and output jobs. Waiting on mDoneSignal
                // afterwards keeps the decoder and extractor alive until both jobs have counted
                // down. mDoneSignal is null when setup failed before doRun created it.
                mExecutorForInput.shutdownNow();
                mExecutorForOutput.shutdownNow();
                try {
                    if (mDoneSignal != null) {
                        mDoneSignal.await();
                    }
                } catch (InterruptedException e) {
                    LogUtil.logE(TAG, "InterruptedException", e);
                }
                // Stopped and released under sLockObj, the same lock used when the decoder was
                // created.
                if (mDecoder != null) {
                    synchronized (sLockObj) {
                        mDecoder.stop();
                        mDecoder.release();
                    }
                }
                if (mExtractor != null) {
                    mExtractor.release();
                }
                // shutdown() lets this running task finish but accepts no further tasks.
                mParentExecutor.shutdown();
            }
        }

        private void doRun() throws IOException {
            prepareExtractorAndDecoder();
            mDecoder.start();

            // Latch count is two since there are two jobs order below.
            mDoneSignal = new CountDownLatch(2);

            // The input job is given the extractor, the decoder and the latch. The output job is
            // given the latch, the decoder and mAudioOutputHandler, whose callbacks below receive
            // its PCM.
            Runnable decoderInputTask = new FillDecoderInputBufferTask(mExtractor, mDecoder,
                    null, mDoneSignal);
            mExecutorForInput.submit(decoderInputTask);

            Runnable audioOutputTask = new PullAudioOutputTask(null, mDoneSignal, mDecoder,
                    mAudioOutputHandler);
            mExecutorForOutput.submit(audioOutputTask);

            // Blocks until the latch reaches zero; an interrupt from stop()'s cancel(true) also
            // ends the wait. Thread.interrupted() clears the flag so that the await in run()'s
            // finally block does not throw at once.
            try {
                mDoneSignal.await();
            } catch (InterruptedException e) {
                // Clear interrupted flag and finish this thread's work.
                Thread.interrupted();
            }
        }

        private void prepareExtractorAndDecoder() throws IOException {
            mExtractor = new MediaExtractor();
            AssetFileDescriptor afd = null;
            try {
                if (mUri.toString().startsWith("file:///android_asset/")) {
                    afd = mContext.getAssets().openFd(
                            mUri.toString().substring("file:///android_asset/".length()));
                    FileDescriptor fd = afd.getFileDescriptor();
                    mExtractor.setDataSource(fd, afd.getStartOffset(), afd.getLength());
                } else {
                    mExtractor.setDataSource(mContext, mUri, null);
                }
            } finally {
                // The descriptor is closed whether or not setDataSource succeeded, and a failure
                // to close is only logged.
                if (afd != null) {
                    try {
                        afd.close();
                    } catch (IOException e) {
                        LogUtil.logE(TAG, "Failded to close asset fd", e);
                    }
                }
            }

            // Prepare Audio decoder.
            final int numTracks = mExtractor.getTrackCount();
            // Picks the first track whose MIME type starts with audio/ and stops there. Other
            // tracks stay unselected, and with no audio track mDecoder stays null.
            for (int nextTrackIndex = 0; nextTrackIndex < numTracks; nextTrackIndex++) {
                final MediaFormat format = mExtractor.getTrackFormat(nextTrackIndex);
                final String mime = format.getString(MediaFormat.KEY_MIME);
                if (!mime.startsWith("audio/")) {
                    continue;
                }
                mExtractor.selectTrack(nextTrackIndex);

                // Codec creation is serialized across all instances.
                synchronized (sLockObj) {
                    mDecoder = MediaCodec.createDecoderByType(mime);
                    mDecoder.configure(format, null, null, 0);
                }
                break;
            }

            // Seek to start position of cut range.
            final long pts = mSeekTimeUs - mStartTimeUs;
            // pts is the seek position's offset into this clip on the project timeline, and cutPts
            // is the matching media time. For example, a clip at 10,000,000 us with in-point
            // 2,000,000 and seek 12,500,000 gives pts 2,500,000 and cutPts 4,500,000.
            final long cutPts = mTrimInterval.getInBoundary().timeUs + pts;
            // SEEK_TO_PREVIOUS_SYNC lands on a sync sample at or before cutPts, so decoding may
            // begin slightly earlier, for example at 4,480,000.
            mExtractor.seekTo(cutPts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long actualStartTimeUs = mExtractor.getSampleTime();
            // getSampleTime() returns -1 when no sample is available, in which case cutPts becomes
            // the origin instead.
            if (actualStartTimeUs < 0) {
                mActualStartTimeUs = cutPts;
            } else {
                mActualStartTimeUs = actualStartTimeUs;
            }
        }

        /**
         * Receives the output job's callbacks and keeps the running time and audio format needed
         * to time each PCM buffer.
         */
        private PullAudioOutputTask.PcmHandler mAudioOutputHandler = new PullAudioOutputTask.PcmHandler() {

            private volatile boolean mEos = false;

            // The running media time of the next buffer. A value of 0 means nothing has been timed
            // yet, and both handlePcm and onEos then seed it with mActualStartTimeUs.
            private long mPresentationTime = 0;

            private int mChannel = 0;

            private int mSampleRate = 0;

            @Override
            public void formatChanged(MediaFormat format) {
                // getPresentationTime divides by these two values, so this must run before any
                // buffer is timed.
                mChannel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                mDecodeProgressListener.onOutputFormatChanged(AudioInputSource.this, format);
            }

            @Override
            public void onOutputStarted(long startTimeUs) {

                // Tells the listener the project time of the first output, then blocks the output
                // thread until start() or stop() counts down mStartSignal. An interrupt restores
                // the thread's interrupt flag and returns without waiting further.
                mDecodeProgressListener.onOutputStarted(AudioInputSource.this,
                        convertPresentationTimeUs(startTimeUs));
                try {
                    mStartSignal.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void handlePcm(final byte[] audioBuf, final BufferInfo bufferInfo) {
                if (mEos) {
                    return;
                }

                // The decoder's own timestamps are replaced: each buffer is stamped with the
                // running time, and the running time then advances by the buffer's length. For
                // example, a start of 4,480,000 with 4096-byte stereo 44.1 kHz buffers gives
                // 4,480,000, then 4,503,219, then 4,526,438.
                if (mPresentationTime == 0) {
                    mPresentationTime += mActualStartTimeUs;
                }
                bufferInfo.presentationTimeUs = mPresentationTime;
                mPresentationTime += getPresentationTime(audioBuf);

                // A buffer that starts past the trim out-point is emptied, flagged as end of
                // stream, and reported as EOS; stop() then ends the run. mEos makes any later
                // calls return at once.
                if (bufferInfo.presentationTimeUs > mTrimInterval.getOutBoundary().timeUs) {
                    bufferInfo.size = 0;
                    bufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    notifyEos(bufferInfo);
                    stop();
                    return;
                }

                byte[] buffer = audioBuf;
                // Effect start and duration are in milliseconds and are compared in microseconds
                // from the in-point, inclusive at both ends. For example, startTime 1000 with
                // duration 500 covers 1,000,000 to 1,500,000 us into the cut.
                final long presentationTimeInCutRange = bufferInfo.presentationTimeUs
                        - mTrimInterval.getInBoundary().timeUs;
                for (Effect<AudioEffect> effect : mEffects) {
                    if ((effect.startTime * 1000L <= presentationTimeInCutRange)
                            && (presentationTimeInCutRange <= ((effect.startTime + effect.duration)
                            * 1000L))) {
                        // The effect's own time uses mPresentationTime, which has already been
                        // advanced past this buffer, so it is the buffer's end measured from the
                        // effect's start. Effects chain: each one receives the previous effect's
                        // output.
                        final long currentPresentationTime = mPresentationTime
                                - mTrimInterval.getInBoundary().timeUs;
                        final long startTimeUs = 1000L * effect.startTime;
                        final long currentEffectTimeUs = currentPresentationTime - startTimeUs;
                        final long effectLengthUs = 1000L * effect.duration;
                        buffer = effect.effectType.apply(buffer, currentEffectTimeUs,
                                effectLengthUs);
                    }
                }

                // The media time is mapped to project time, and the listener gets a copied array
                // and a new BufferInfo.
                long presentationTime = convertPresentationTimeUs(bufferInfo.presentationTimeUs);
                BufferInfo decodeBufferInfo = new BufferInfo();
                decodeBufferInfo.set(bufferInfo.offset, bufferInfo.size,
                        presentationTime, bufferInfo.flags);
                mDecodeProgressListener.onDecodeProgress(AudioInputSource.this,
                        Arrays.copyOf(buffer, buffer.length), decodeBufferInfo);
            }

            @Override
            public void onEos(final BufferInfo bufferInfo) {
                // Without silence filling, the end of stream is passed straight on.
                if (!mIsFilledSilence) {
                    notifyEos(bufferInfo);
                    return;
                }

                // If no PCM was ever timed, the start notification and the wait for start() happen
                // here, and the running time is seeded as in handlePcm.
                if (mPresentationTime == 0) {
                    // No PCM data has been output yet.
                    onOutputStarted(mActualStartTimeUs);
                    mPresentationTime += mActualStartTimeUs;
                }
                bufferInfo.presentationTimeUs = mPresentationTime;

                // Fill silence data to meet trim range.
                long maxPresentationTime = mTrimInterval.getOutBoundary().timeUs;
                long currentTime = bufferInfo.presentationTimeUs;
                long fillDataTime = getPresentationTime(SILENCE_PCM);
                // Each silence buffer is stamped after advancing, so its timestamp is its own end
                // time. For example, being 50,000 us short with 23,219 us per buffer reaches
                // 23,219, then 46,438, then 69,657: three buffers, the last one overshooting the
                // out-point.
                while (maxPresentationTime - currentTime > 0) {
                    currentTime += fillDataTime;
                    long pts = convertPresentationTimeUs(currentTime);
                    BufferInfo decodeBufferInfo = new BufferInfo();
                    decodeBufferInfo.set(0, SILENCE_PCM.length, pts,
                            MediaCodec.BUFFER_FLAG_KEY_FRAME);
                    mDecodeProgressListener.onDecodeProgress(AudioInputSource.this,
                            Arrays.copyOf(SILENCE_PCM, SILENCE_PCM.length), decodeBufferInfo);
                }
                notifyEos(bufferInfo);
            }

            private void notifyEos(final BufferInfo bufferInfo) {
                BufferInfo decodeBufferInfo = new BufferInfo();
                decodeBufferInfo.set(bufferInfo.offset, bufferInfo.size,
                        getEndTimeUs(), bufferInfo.flags);
                mDecodeProgressListener.onEos(AudioInputSource.this, decodeBufferInfo);
                mEos = true;
            }

            private long convertPresentationTimeUs(final long currentTimeUs) {
                // Maps media time to project time so that mActualStartTimeUs lands on mSeekTimeUs.
                // For example, 4,503,219 - 4,480,000 + 12,500,000 = 12,523,219.
                return currentTimeUs - mActualStartTimeUs + mSeekTimeUs;
            }

            private long getPresentationTime(final byte[] buffer) {
                // The duration in microseconds of 16-bit PCM: bytes divided by channels divided by
                // 2 gives frames, then frames times 1,000,000 divided by the sample rate. For
                // example, 4096 bytes with 2 channels at 44100 Hz is 1024 frames, or 23,219 us.
                return (((buffer.length / mChannel) / 2) * 1000L * 1000L) / mSampleRate;
            }
        };
    }
}
