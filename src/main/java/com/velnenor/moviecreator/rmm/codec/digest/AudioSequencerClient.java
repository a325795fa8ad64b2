package com.velnenor.moviecreator.rmm.codec.digest;

import com.velnenor.moviecreator.rmm.codec.PullAudioOutputTask;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.sequencer.AudioSequencer;
import com.velnenor.moviecreator.rmm.sequencer.Sequencer;

import java.util.List;

/**
 * Runs an AudioSequencer for a save: the music and the contents' sound are mixed from time 0 as
 * fast as they decode, into the given PCM handler (the audio encoder's filler).
 */
public class AudioSequencerClient {

    /**
     * Creates the sequencer inputs of the movie to save.
     */
    public interface IAudioSequencerInputCreator {
        List<AudioSequencer.AudioSequencerInput> createForBgm();

        List<AudioSequencer.AudioSequencerInput> createForContents();
    }

    private final IAudioSequencerInputCreator mInputCreator;
    private final PullAudioOutputTask.PcmHandler mOutput;
    private final SequencerClientListener mListener;
    private AudioSequencer mSequencer;

    public AudioSequencerClient(IAudioSequencerInputCreator inputCreator,
            PullAudioOutputTask.PcmHandler output, SequencerClientListener listener) {
        mInputCreator = inputCreator;
        mOutput = output;
        mListener = listener;
    }

    /**
     * Prepares the sequencer from time 0; it starts mixing as soon as the music's output starts.
     */
    public synchronized void start() {
        mSequencer = new AudioSequencer(mOutput);
        mSequencer.setBgmAudioSequencerInputs(mInputCreator.createForBgm());
        mSequencer.setInputSourceCreatorsForContent(mInputCreator.createForContents());
        mSequencer.setOnReadyListener(new Sequencer.OnReadyListener() {
            @Override
            public void onSequencerReady(Sequencer sequencer) {
                Dog.d("PLYR").msg("Audio sequencer is ready; start mixing.").pet();
                ((AudioSequencer) sequencer).start();
            }

            @Override
            public void onError(Sequencer sequencer, int errorCode) {
                if (mListener != null) {
                    mListener.onError(errorCode);
                }
            }
        });
        mSequencer.prepare(0);
    }

    /**
     * Stops the sequencer and its sources.
     */
    public synchronized void stop() {
        if (mSequencer != null) {
            mSequencer.stop();
            mSequencer = null;
        }
    }
}
