/*
 * Builds an audio timeline from background-music (BGM) inputs and content inputs, moves each
 * input's source through STOPPED, PREPARED, ACTIVE and back to STOPPED as decoding time advances,
 * and feeds the decoded PCM into an AudioMixer whose output goes to the PCM handler. Callers
 * register inputs first, then call prepare(startTimeUs), and then start(). A single shared BGM
 * listener drives the sequencer state: PREPARING, then PREPARED on the active source's format
 * change, then READY when its output starts (which fires notifyReady). Decode callbacks block on
 * this object's monitor until start() sets RUNNING. The input lists, the active BGM input, the
 * state and the mixer are shared with the listener classes and are guarded by this object's lock.
 */
package com.velnenor.moviecreator.rmm.sequencer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.velnenor.moviecreator.rmm.codec.PullAudioOutputTask;
import com.velnenor.moviecreator.rmm.effects.AudioEffect;
import com.velnenor.moviecreator.rmm.inputsource.AudioInputSource;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogDump;

import java.util.ArrayList;
import java.util.List;

/**
 * This class gets PCM data from {@link AudioInputSource} and gives the data to mixer.
 */
public class AudioSequencer extends Sequencer {

    /**
     * Lead time of 3,000,000 us (3 s) before an input's start time from which prepareInputSources
     * may prepare it. For example, an input starting at 5 s becomes preparable from 2 s, and one
     * starting at 1 s is clamped to 0.
     */
    private static final int DECODE_PREPARATION_TIME = 3000000;

    /**
     * Content inputs may be started up to 10 ms before their start time. BGM inputs get no such
     * cue.
     */
    private static final long FORWARD_CUE_TIME_US = 10000;

    /**
     * Length of the fade-out placed over the last second of the BGM timeline by addFadeOutEffect.
     */
    private static final int FADE_DURATION_US = 1000000;

    /**
     * Receives the mixer's output, plus the format and output-start notifications sent by the BGM
     * listener.
     */
    private final PullAudioOutputTask.PcmHandler mPcmHandlerToOutput;

    /**
     * Changed through setState after construction so that threads waiting in onDecodeProgress are
     * woken.
     */
    private SequencerState mState;

    /**
     * BGM inputs in the order given. prepareNextInputSources relies on this order, because it
     * prepares the element after the active one.
     */
    private List<AudioSequencerInput> mAudioSequencerInputList = new ArrayList<AudioSequencerInput>();

    /**
     * Content inputs. Each one gets its own listener and mixer channel whenever it is prepared.
     */
    private List<AudioSequencerInput> mAudioSequencerInputListForContents = new ArrayList<AudioSequencerInput>();

    /**
     * One listener shared by every BGM source, so a single master mixer channel carries all BGM
     * tracks in turn.
     */
    private DecodeProgressListenerImpl mDecodeProgressListenerForBgm;

    private AudioMixer mMixer;

    /**
     * BGM input started most recently. Only this input's source gets its PCM forwarded;
     * checkAndGetActiveInputSource filters out all others.
     */
    private AudioSequencerInput mActiveAudioSequencerInput;

    /**
     * Largest BGM end time. Content end times are not counted, and buffers stamped at or past this
     * value are not sent to the mixer.
     */
    private long mTotalTimeUs;

    /**
     * Weight passed to the mixer channels of content inputs, against 3.0 for BGM.
     */
    static final float VOLUME_WEIGHT_CONTENTS = 2.0f;

    static final float VOLUME_WEIGHT_BGM = 3.0f;

    /**
     * Sets the PCM output handler.
     *
     * @param pcmHandler {@link PullAudioOutputTask.PcmHandler} to receive raw PCM audio data.
     */
    public AudioSequencer(PullAudioOutputTask.PcmHandler pcmHandler) {
        mState = SequencerState.IDLE;
        // Created once here so that the master channel it holds survives across BGM track changes.
        mDecodeProgressListenerForBgm = new DecodeProgressListenerImpl(this, VOLUME_WEIGHT_BGM);
        mMixer = new AudioMixer();

        mPcmHandlerToOutput = pcmHandler;
    }

    /**
     * Sets the list of {@link AudioInputSource}
     *
     * @param sequencerInputs List of {@link AudioSequencerInput} to be hold by this object.
     */
    public void setBgmAudioSequencerInputs(List<AudioSequencerInput> sequencerInputs) {
        // Gathers the sources for the fade-out and finds the input that ends last.
        List<AudioInputSource> inputSources = new ArrayList<AudioInputSource>();
        long currentDurationUs = 0;
        AudioInputSource source = null;
        for (AudioSequencerInput sequencerInput : sequencerInputs) {
            inputSources.add(sequencerInput.getSource());
            // Strict comparison, so on equal end times the earlier input is kept. If no end time
            // exceeds 0, no source is chosen and the total time stays 0.
            if (sequencerInput.getEndTimeUs() > currentDurationUs) {
                currentDurationUs = sequencerInput.getEndTimeUs();
                source = sequencerInput.getSource();
            }
            // Appends rather than replaces, so repeated calls accumulate inputs.
            mAudioSequencerInputList.add(sequencerInput);
        }
        // The fade is laid backwards from the last list element, so the list order has to match
        // the timeline order.
        addFadeOutEffect(inputSources);

        // Only the input ending last gets setFilledSilenceData(true).
        if (source != null) {
            source.setFilledSilenceData(true);
        }

        mTotalTimeUs = currentDurationUs;

        Dog.v("PLYR").arg("sequencerInputs", sequencerInputs.size())
                .msg("Holding %d Input Source(s).", mAudioSequencerInputList.size())
                .msg("Dump sequencer inputs.")
                .msg(new DogDump(mAudioSequencerInputList, true))
                .pet();
    }

    /**
     * Sets the list of {@link AudioInputSource}
     *
     * @param sequencerInputs List of {@link AudioSequencerInput} to be hold by this object.
     */
    public void setInputSourceCreatorsForContent(List<AudioSequencerInput> sequencerInputs) {
        // Appends, and leaves mTotalTimeUs unchanged.
        mAudioSequencerInputListForContents.addAll(sequencerInputs);

        Dog.v("PLYR").arg("sequencerInputs", sequencerInputs.size())
                .msg("Holding %d Input Source(s).", mAudioSequencerInputListForContents.size())
                .msg("Dump sequencer inputs.")
                .msg(new DogDump(mAudioSequencerInputListForContents, true))
                .pet();
    }

    /**
     * Walks the sources from last to first, adding up their durations until one fade length is
     * covered. Each fade window is placed in that source's own time. Example: a last source of 0.6
     * s gets a fade at -0.4 s lasting 1 s, and the previous 2 s source gets one at 2.0 - (1.0 -
     * 0.6) = 1.6 s, after which the total reaches 2.6 s and the loop stops. An empty list adds
     * nothing.
     */
    private void addFadeOutEffect(List<AudioInputSource> audioInputSources) {
        long currentDuration = 0;
        for (int i = audioInputSources.size() - 1; i >= 0; i--) {
            AudioInputSource source = audioInputSources.get(i);
            long sourceDurationUs = source.getDurationUs();
            source.addEffector(sourceDurationUs - (FADE_DURATION_US - currentDuration), FADE_DURATION_US,
                    AudioEffect.FADE_OUT);
            currentDuration += sourceDurationUs;
            if (currentDuration >= FADE_DURATION_US) {
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void prepare(long startTimeUs) {
        Dog.d("PLYR").arg("startTimeUs", startTimeUs).pet();
        // PREPARING has to be set before any source is prepared, because the BGM listener's format
        // callback only acts in that state.
        setState(SequencerState.PREPARING);
        // Prepares the inputs whose window covers the start time, starts those already due, and
        // then prepares the following BGM input ahead of time.
        prepareInputSources(startTimeUs, true);
        startInputSources(startTimeUs, true);
        prepareNextInputSources();
    }

    /**
     * Stops every input in both lists whose end time is at or before timeUs and that is not yet
     * STOPPED. It is called from the BGM EOS callback with the timeline end of the finished track.
     */
    private synchronized void cleanInputSources(long timeUs) {
        for (AudioSequencerInput sequencerInput : mAudioSequencerInputList) {
            if (timeUs >= sequencerInput.getEndTimeUs() && sequencerInput.getState() != SequencerInput.State.STOPPED) {
                Dog.d("PLYR").arg("timeUs", timeUs).msg("STOP -> %s", sequencerInput).pet();
                sequencerInput.getSource().stop();
                sequencerInput.setState(SequencerInput.State.STOPPED);
            } else {
                Dog.v("PLYR").arg("timeUs", timeUs).msg("NOOP -> %s", sequencerInput).pet();
            }
        }

        for (AudioSequencerInput sequencerInput : mAudioSequencerInputListForContents) {
            if (timeUs >= sequencerInput.getEndTimeUs() && sequencerInput.getState() != SequencerInput.State.STOPPED) {
                Dog.d("PLYR").arg("timeUs", timeUs).msg("STOP -> %s", sequencerInput).pet();
                sequencerInput.getSource().stop();
                sequencerInput.setState(SequencerInput.State.STOPPED);
            } else {
                Dog.v("PLYR").arg("timeUs", timeUs).msg("NOOP -> %s", sequencerInput).pet();
            }
        }
    }

    private synchronized void prepareInputSources(long timeUs, boolean isBgm) {
        // With no BGM inputs, an error is reported and content inputs are not prepared either.
        if (mAudioSequencerInputList.size() <= 0) {
            notifyError(-3);
            return;
        }

        for (AudioSequencerInput sequencerInput : mAudioSequencerInputListForContents) {
            // The preparation window is [max(0, start - 3 s), end). The seek position below is the
            // time into the input, clamped at 0. For an input spanning 10-20 s, time 12 s seeks to
            // 2 s, and time 8 s seeks to 0.
            long startTimeForPreparation = Math.max(0, sequencerInput.getStartTimeUs() - DECODE_PREPARATION_TIME);
            if (sequencerInput.getState() == SequencerInput.State.STOPPED
                    && startTimeForPreparation <= timeUs && timeUs < sequencerInput.getEndTimeUs()) {
                Dog.d("PLYR").arg("timeUs", timeUs).msg("PREPARE -> %s", sequencerInput).pet();
                AudioInputSource source = sequencerInput.getSource();
                // A new listener is bound to this input on each preparation, so its mixer channel
                // belongs to this run of the source.
                source.setOnDecoderProgressListener(new DecodeProgressListenerImplForContents(this,
                        VOLUME_WEIGHT_CONTENTS, sequencerInput));
                source.prepare(Math.max(0, timeUs - sequencerInput.getStartTimeUs()));
                sequencerInput.setState(SequencerInput.State.PREPARED);
            }
        }

        // Decode progress passes false here, so during decoding only content inputs are prepared.
        // BGM successors are handled by prepareNextInputSources and onEos.
        if (isBgm) {
            for (AudioSequencerInput sequencerInput : mAudioSequencerInputList) {
                long startTimeForPreparation = Math.max(0, sequencerInput.getStartTimeUs() - DECODE_PREPARATION_TIME);
                if (sequencerInput.getState() == SequencerInput.State.STOPPED
                        && startTimeForPreparation <= timeUs && timeUs < sequencerInput.getEndTimeUs()) {
                    Dog.d("PLYR").arg("timeUs", timeUs).msg("PREPARE -> %s", sequencerInput).pet();
                    AudioInputSource source = sequencerInput.getSource();
                    source.setOnDecoderProgressListener(mDecodeProgressListenerForBgm);
                    source.prepare(Math.max(0, timeUs - sequencerInput.getStartTimeUs()));
                    sequencerInput.setState(SequencerInput.State.PREPARED);
                }
            }
        }
    }

    /**
     * Prepares the BGM input after the active one from position 0 so that it is ready when the
     * active track reaches EOS.
     */
    private synchronized void prepareNextInputSources() {
        if (mAudioSequencerInputList.size() <= 0) {
            return;
        }

        int currentIndex = mAudioSequencerInputList.indexOf(mActiveAudioSequencerInput);
        // With no active input, index 0 is assumed, so the second BGM input is the one prepared.
        // The last input has no successor and is skipped.
        if (currentIndex < 0) {
            currentIndex = 0;
        }

        if (currentIndex < mAudioSequencerInputList.size() - 1) {
            AudioSequencerInput nextSequencerInput = mAudioSequencerInputList.get(currentIndex + 1);
            if (nextSequencerInput.getState() == SequencerInput.State.STOPPED) {
                AudioInputSource source = nextSequencerInput.getSource();
                source.setOnDecoderProgressListener(mDecodeProgressListenerForBgm);
                source.prepare(0);
                nextSequencerInput.setState(SequencerInput.State.PREPARED);
            }
        }
    }

    private synchronized void startInputSources(long timeUs, boolean isBgm) {
        for (AudioSequencerInput sequencerInput : mAudioSequencerInputListForContents) {
            if (sequencerInput.getState() == SequencerInput.State.PREPARED
                    && sequencerInput.getStartTimeUs() - FORWARD_CUE_TIME_US <= timeUs && timeUs < sequencerInput.getEndTimeUs()) {
                long diff = timeUs - sequencerInput.getStartTimeUs();
                Dog.d("PLYR").arg("timeUs", timeUs).msg("ACTIVATE (Diff %+,dus) -> %s", diff, sequencerInput).pet();
                sequencerInput.getSource().start();
                sequencerInput.setState(SequencerInput.State.ACTIVE);
            }
        }

        if (isBgm) {
            // A BGM input starts only once the time reaches its exact start. If several qualify,
            // the last one in the list becomes the active input.
            for (AudioSequencerInput sequencerInput : mAudioSequencerInputList) {
                if (sequencerInput.getState() == SequencerInput.State.PREPARED
                        && sequencerInput.getStartTimeUs() <= timeUs && timeUs < sequencerInput.getEndTimeUs()) {
                    Dog.d("PLYR").arg("timeUs", timeUs).msg("ACTIVATE -> %s", sequencerInput).pet();
                    sequencerInput.getSource().start();
                    sequencerInput.setState(SequencerInput.State.ACTIVE);
                    mActiveAudioSequencerInput = sequencerInput;
                }
            }
        }
    }

    private synchronized AudioSequencerInput checkAndGetActiveInputSource(AudioInputSource audioInputSource) {
        // Matches by identity. Any source other than the active BGM one yields null, and callers
        // then ignore its callbacks.
        if (mActiveAudioSequencerInput == null || audioInputSource != mActiveAudioSequencerInput.getSource()) {
            return null;
        }
        return mActiveAudioSequencerInput;
    }

    /**
     * Starts the mixer if needed and sets this sequencer running.
     */
    public synchronized void start() {
        Dog.d("PLYR").pet();

        // The mixer is started only once. Its output channel is set before it starts.
        if (!mMixer.isStarted()) {
            mMixer.setOutputChannel(mPcmHandlerToOutput);
            mMixer.start();
        }

        // RUNNING releases the decode threads waiting in onDecodeProgress.
        setState(SequencerState.RUNNING);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void stop() {
        Dog.d("PLYR").pet();

        // Stops every source not marked STOPPED in both lists, then the mixer. The input states
        // themselves are not changed here.
        for (AudioSequencerInput sequencerInput : mAudioSequencerInputList) {
            if (sequencerInput.getState() != SequencerInput.State.STOPPED) {
                Dog.d("PLYR").msg("STOP -> %s", sequencerInput).pet();
                sequencerInput.getSource().stop();
            } else {
                Dog.v("PLYR").msg("NOOP -> %s", sequencerInput).pet();
            }
        }

        for (AudioSequencerInput sequencerInput : mAudioSequencerInputListForContents) {
            if (sequencerInput.getState() != SequencerInput.State.STOPPED) {
                Dog.d("PLYR").msg("STOP -> %s", sequencerInput).pet();
                sequencerInput.getSource().stop();
            } else {
                Dog.v("PLYR").msg("NOOP -> %s", sequencerInput).pet();
            }
        }

        mMixer.stop();
        setState(SequencerState.STOPPED);
    }

    /**
     * Pauses this sequencer.
     */
    public synchronized void pause() {
        Dog.d("PLYR").pet();
        // Decode callbacks wait while the state is not RUNNING, so BGM decoding is held. Content
        // callbacks also keep going if their input is ACTIVE.
        setState(SequencerState.PAUSED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean isReady() {
        // PREPARED alone does not count. Readiness begins at READY, which the BGM listener sets
        // when output starts.
        return mState == SequencerState.READY
                || mState == SequencerState.RUNNING
                || mState == SequencerState.PAUSED;
    }

    public void updateTime(long timeUs) {
        // No need
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getTotalTimeUs() {
        return mTotalTimeUs;
    }

    private synchronized void setState(SequencerState state) {
        // notifyAll requires the monitor, which this synchronized method holds. It wakes waiters
        // in onDecodeProgress so they can check the new state.
        mState = state;
        notifyAll();
    }

    /**
     * Shared by all BGM sources. It creates one master mixer channel on the first format change or
     * output start, reuses it for every later track, and releases it only at an EOS that reaches
     * the total time.
     */
    private static class DecodeProgressListenerImpl implements AudioInputSource.OnDecodeProgressListener {

        private float mChannelWeight;

        private PullAudioOutputTask.PcmHandler mInputChannel;

        private final AudioSequencer mSequencer;

        private DecodeProgressListenerImpl(AudioSequencer sequencer, float channelWeight) {
            mSequencer = sequencer;
            mChannelWeight = channelWeight;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onOutputFormatChanged(AudioInputSource source, MediaFormat format) {
            Dog.d("PLYR").arg("source", source).arg("format", format)
                    .msg("Current sequencer state is %s.", mSequencer.mState)
                    .pet();

            // Acts only for the active source while the sequencer is PREPARING, that is, for the
            // first format of the track at the prepare position. Later format changes are only
            // logged.
            if (mSequencer.checkAndGetActiveInputSource(source) != null
                    && mSequencer.mState == SequencerState.PREPARING) {

                if (mInputChannel != null) {
                    mInputChannel.formatChanged(format);
                } else {
                    Dog.d("PLYR").arg("source", source)
                            .msg("Connect to the mixer.").pet();
                    mInputChannel = mSequencer.mMixer.createMasterInputChannel(format, mChannelWeight);
                }
                // The format goes to the output handler as well as to the mixer channel, and only
                // then is PREPARED set, which onOutputStarted requires.
                mSequencer.mPcmHandlerToOutput.formatChanged(format);
                mSequencer.setState(SequencerState.PREPARED);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onEos(AudioInputSource source, MediaCodec.BufferInfo bufferInfo) {
            MediaCodec.BufferInfo bufferInfoToSend = new MediaCodec.BufferInfo();
            // The decoder's EOS time is replaced by the timeline end of the matching BGM input. If
            // no input matches, the decoder time is kept.
            long presentationTimeUs = bufferInfo.presentationTimeUs;
            for (AudioSequencerInput sequencerInput : mSequencer.mAudioSequencerInputList) {
                if (sequencerInput.getSource() == source) {
                    presentationTimeUs = sequencerInput.getEndTimeUs();
                }
            }
            bufferInfoToSend.set(bufferInfo.offset, bufferInfo.size, presentationTimeUs, bufferInfo.flags);
            Dog.d("PLYR").arg("source", source)
                    .msg("EOS presentation time is %,dus", bufferInfoToSend.presentationTimeUs)
                    .pet();

            // At or past the total time the BGM timeline is over: the channel is released from the
            // mixer before its EOS is passed on. Otherwise the next track takes over. Example:
            // with tracks at 0-30 s and 30-60 s, the first EOS at 30 s stops track one, starts the
            // already prepared track two as active, and prepares any third track.
            if (bufferInfoToSend.presentationTimeUs >= mSequencer.mTotalTimeUs) {
                if (mInputChannel != null) {
                    Dog.d("PLYR").arg("source", source)
                            .msg("Disconnect from the mixer.").pet();
                    mSequencer.mMixer.releaseInputChannel(mInputChannel);
                    mInputChannel.onEos(bufferInfoToSend);
                    mInputChannel = null;
                }
                mSequencer.cleanInputSources(bufferInfoToSend.presentationTimeUs);
            } else {
                mSequencer.cleanInputSources(bufferInfoToSend.presentationTimeUs);
                mSequencer.prepareInputSources(bufferInfoToSend.presentationTimeUs, true);
                mSequencer.startInputSources(bufferInfoToSend.presentationTimeUs, true);
                mSequencer.prepareNextInputSources();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onDecodeProgress(AudioInputSource source, byte[] output, MediaCodec.BufferInfo info) {
            // Holds the decoder's callback thread until the sequencer is RUNNING. On interruption
            // the interrupt flag is restored and the buffer is dropped.
            synchronized (mSequencer) {
                try {
                    while (mSequencer.mState != SequencerState.RUNNING) {
                        mSequencer.wait();
                    }
                } catch (InterruptedException e) {
                    Dog.d("PLYR").msg("%s got interruption.", source).pet();
                    Thread.currentThread().interrupt();
                    return;
                }
            }

            // Buffers from any BGM source other than the active one are discarded.
            AudioSequencerInput sequencerInput = mSequencer.checkAndGetActiveInputSource(source);
            if (sequencerInput == null) {
                return;
            }

            MediaCodec.BufferInfo bufferInfoToSend = new MediaCodec.BufferInfo();
            long presentationTimeUs = info.presentationTimeUs;
            // Converts decoder time to timeline time by adding the input's start. For example, 1.5
            // s into a track starting at 30 s becomes 31.5 s.
            bufferInfoToSend.set(info.offset, info.size, sequencerInput.getStartTimeUs() + presentationTimeUs, info.flags);

            // Buffers at or beyond the total time are dropped.
            if (bufferInfoToSend.presentationTimeUs < mSequencer.getTotalTimeUs()) {
                // A track's end-of-stream flag is swapped for the sync-frame flag, so the mixer
                // channel is not ended before the timeline is. The channel's EOS is sent from
                // onEos.
                if ((bufferInfoToSend.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    bufferInfoToSend.flags &= ~MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    bufferInfoToSend.flags |= MediaCodec.BUFFER_FLAG_SYNC_FRAME;
                }
                if (mInputChannel != null) {
                    mInputChannel.handlePcm(output, bufferInfoToSend);
                }
            }

            // Each BGM buffer's timeline time drives content scheduling: content inputs whose
            // window includes this time are prepared and started.
            mSequencer.prepareInputSources(bufferInfoToSend.presentationTimeUs, false);
            mSequencer.startInputSources(bufferInfoToSend.presentationTimeUs, false);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onOutputStarted(AudioInputSource source, long startPositionUs) {
            Dog.d("PLYR").arg("source", source).arg("timeUs", startPositionUs).pet();

            long startPositionUsToSend = startPositionUs;
            // Acts only for the active source after the format callback has set PREPARED. If no
            // channel exists yet, one is created with a null format.
            if (mSequencer.checkAndGetActiveInputSource(source) != null
                    && mSequencer.mState == SequencerState.PREPARED) {

                if (mInputChannel == null) {
                    Dog.d("PLYR").arg("source", source)
                            .msg("Connect to the mixer.").pet();
                    mInputChannel = mSequencer.mMixer.createMasterInputChannel(null, mChannelWeight);
                }

                for (AudioSequencerInput sequencerInput : mSequencer.mAudioSequencerInputList) {
                    if (sequencerInput.getSource() == source) {
                        // Shifts the source's start position onto the timeline. For example, 2 s
                        // into an input starting at 10 s is reported as 12 s.
                        startPositionUsToSend += sequencerInput.getStartTimeUs();
                    }
                }

                // READY is set before the handlers are told, so isReady already returns true when
                // listeners react.
                mSequencer.setState(SequencerState.READY);
                mSequencer.mPcmHandlerToOutput.onOutputStarted(startPositionUsToSend);

                mSequencer.notifyReady();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onError(int errorCode) {
            mSequencer.notifyError(errorCode);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCanceled(AudioInputSource source) {
            Dog.d("PLYR").arg("source", source).pet();
        }

    }

    /**
     * One instance per content input per preparation. It owns a normal mixer channel that is
     * created when output starts and released on EOS or cancellation. It never changes the
     * sequencer state.
     */
    private static class DecodeProgressListenerImplForContents implements AudioInputSource.OnDecodeProgressListener {

        private float mChannelWeight;

        private AudioMixer.InputChannel mInputChannel;

        private final AudioSequencer mSequencer;

        /**
         * The input this listener was created for. Its ACTIVE state lets decoding go on while the
         * sequencer is not RUNNING.
         */
        private AudioSequencerInput mAudioSequencerInput;

        private DecodeProgressListenerImplForContents(AudioSequencer sequencer, float channelWeight,
                AudioSequencerInput audioSequencerInput) {
            mSequencer = sequencer;
            mChannelWeight = channelWeight;
            mAudioSequencerInput = audioSequencerInput;
        }

        /**
         * Looks up the source's timeline start in the content list by identity, returning 0 if it
         * is absent.
         */
        private long findOffset(AudioInputSource source) {
            for (AudioSequencerInput sequencerInput : mSequencer.mAudioSequencerInputListForContents) {
                if (sequencerInput.getSource() == source) {
                    return sequencerInput.getStartTimeUs();
                }
            }
            return 0;
        }

        /**
         * Same lookup for the timeline end. Also 0 if the source is not found.
         */
        private long findOffsetEnd(AudioInputSource source) {
            for (AudioSequencerInput sequencerInput : mSequencer.mAudioSequencerInputListForContents) {
                if (sequencerInput.getSource() == source) {
                    return sequencerInput.getEndTimeUs();
                }
            }
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onOutputFormatChanged(AudioInputSource source, MediaFormat format) {
            // Only logged. The content channel is created with a null format instead.
            Dog.d("PLYR").arg("source", source).arg("format", format)
                    .msg("Current sequencer state is %s.", mSequencer.mState)
                    .pet();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onEos(AudioInputSource source, MediaCodec.BufferInfo bufferInfo) {
            MediaCodec.BufferInfo bufferInfoToSend = new MediaCodec.BufferInfo();
            // EOS is stamped with the input's timeline end, not with the decoder's time.
            long presentationTimeUs = findOffsetEnd(source);
            bufferInfoToSend.set(bufferInfo.offset, bufferInfo.size, presentationTimeUs, bufferInfo.flags);
            Dog.d("PLYR").arg("source", source)
                    .msg("EOS presentation time is %,dus", bufferInfoToSend.presentationTimeUs)
                    .pet();

            // Unlike the BGM channel, a content channel is released at every EOS of its source.
            if (mInputChannel != null) {
                Dog.d("PLYR").arg("source", source)
                        .msg("Disconnect from the mixer.").pet();
                mSequencer.mMixer.releaseInputChannel(mInputChannel);
                mInputChannel.onEos(bufferInfoToSend);
                mInputChannel = null;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onDecodeProgress(AudioInputSource source, byte[] output, MediaCodec.BufferInfo info) {
            synchronized (mSequencer) {
                try {
                    // Waits only while the sequencer is not RUNNING and the input is also not
                    // ACTIVE. Either condition alone lets decoding continue.
                    while (mSequencer.mState != SequencerState.RUNNING
                            && mAudioSequencerInput.getState() != SequencerInput.State.ACTIVE) {
                        mSequencer.wait();
                    }
                } catch (InterruptedException e) {
                    Dog.d("PLYR").msg("%s got interruption.", source).pet();
                    Thread.currentThread().interrupt();
                    return;
                }
            }

            MediaCodec.BufferInfo bufferInfoToSend = new MediaCodec.BufferInfo();
            long presentationTimeUs = info.presentationTimeUs;
            // Timeline time is the decoder time plus the input's start found by findOffset.
            bufferInfoToSend.set(info.offset, info.size, findOffset(source) + presentationTimeUs, info.flags);

            // Same total-time cut-off and flag swap as for BGM, but no other inputs are scheduled
            // from here.
            if (bufferInfoToSend.presentationTimeUs < mSequencer.getTotalTimeUs()) {
                if ((bufferInfoToSend.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    bufferInfoToSend.flags &= ~MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    bufferInfoToSend.flags |= MediaCodec.BUFFER_FLAG_SYNC_FRAME;
                }
                if (mInputChannel != null) {
                    mInputChannel.handlePcm(output, bufferInfoToSend);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onOutputStarted(AudioInputSource source, long startPositionUs) {
            Dog.d("PLYR").arg("source", source).arg("timeUs", startPositionUs).pet();

            // Creates the channel once per listener. Unlike the BGM listener, there is no state
            // change and no ready notification.
            if (mInputChannel == null) {
                Dog.d("PLYR").arg("source", source)
                        .msg("Connect to the mixer.").pet();
                mInputChannel = mSequencer.mMixer.createInputChannel(null, mChannelWeight);
            }

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onError(int errorCode) {
            mSequencer.notifyError(errorCode);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCanceled(AudioInputSource source) {
            Dog.d("PLYR").arg("source", source).pet();

            if (mInputChannel != null) {
                Dog.d("PLYR").arg("source", source)
                        .msg("Disconnect from the mixer.").pet();
                mSequencer.mMixer.releaseInputChannel(mInputChannel);
                // On cancellation the channel is closed instead of receiving EOS.
                mInputChannel.close();
                mInputChannel = null;
            }
        }

    }

    /**
     * The holder of {@link AudioInputSource}.
     * This object holds information between {@link SequencerInput}. (ex. timeline information)
     *
     * @see SequencerInput
     */
    public static class AudioSequencerInput extends SequencerInput<AudioInputSource> {

        /**
         * Constructor.
         *
         * @param source      the source of {@link AudioInputSource}
         * @param startTimeUs start time of the {@link AudioInputSource} associated with the movie.
         * @param endTimeUs   end time of the {@link AudioInputSource} on the timeline.
         */
        public AudioSequencerInput(AudioInputSource source, long startTimeUs, long endTimeUs) {
            super(source, startTimeUs, endTimeUs);
        }

    }

    /**
     * Sequencer lifecycle: IDLE, then PREPARING from prepare, PREPARED and READY from the BGM
     * listener, RUNNING from start, PAUSED from pause, and STOPPED from stop.
     */
    private enum SequencerState {

        IDLE,

        PREPARING,

        PREPARED,

        READY,

        RUNNING,

        PAUSED,

        STOPPED

    }

}
