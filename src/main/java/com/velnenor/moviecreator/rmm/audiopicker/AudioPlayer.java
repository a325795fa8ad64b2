package com.velnenor.moviecreator.rmm.audiopicker;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.inputsource.AudioInputSource;
import com.velnenor.moviecreator.rmm.interval.IntervalBoundary;
import com.velnenor.moviecreator.rmm.interval.impl.TrimInterval;
import com.velnenor.moviecreator.rmm.player.PlayerEngine;
import com.velnenor.moviecreator.rmm.sequencer.AudioSequencer;
import com.velnenor.moviecreator.rmm.sequencer.VideoSequencer;

import java.util.ArrayList;
import java.util.List;

/**
 * A minimal player used to preview audio. Not suitable for general usage.
 */
public class AudioPlayer {

    /**
     * Audio source.
     */
    public static class Source {
        /**
         * All times are in milliseconds. They are converted to microseconds only when sequencer
         * inputs are built.
         */
        final Uri uri;
        final int durationMs;
        final int cutStartMs;
        final int startTimeMs;

        /**
         * @param uri Uri of the audio source.
         * @param durationMs Duration in milliseconds.
         * @param cutStartMs Define the beginning of this audio track. In milliseconds.
         * @param startTimeMs Define the start time of this entry in relation to where in the timeline
         *            it should be inserted.
         */
        public Source(
                final Uri uri,
                final int durationMs,
                final int cutStartMs,
                final int startTimeMs) {
            this.uri = uri;
            this.durationMs = durationMs;
            this.cutStartMs = cutStartMs;
            this.startTimeMs = startTimeMs;
        }
    }

    /**
     * Audio player callback interface for notifying about playback events.
     */
    public interface Listener {
        /**
         * Called when the media file is ready for playback.
         * @param player the AudioPlayer that is ready for playback
         */
        void onPrepared(final AudioPlayer player);

        /**
         * Called when end of media source is reached during playback.
         * @param player the AudioPlayer that reached the end of the file
         */
        void onCompletion(final AudioPlayer player);

        /**
         * Called when there has been an error during playback.
         * @param player the AudioPlayer that sent the error
         */
        void onError(final AudioPlayer player);
    }

    private final Context mContext;
    private final Listener mListener;
    private PlayerEngine mPlayerEngine;
    /**
     * Guarded by this object's monitor. Engine end-of-stream and error callbacks reset it to
     * false.
     */
    private boolean mIsPlaying = false;

    /**
     * Use newInstance to create a player.
     */
    protected AudioPlayer(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Create new instance of audio player.
     *
     * @param context context used to create this instance
     * @param listener a listener for getting playback callbacks
     * @return a ready to use audio player
     */
    public static AudioPlayer newInstance(Context context, Listener listener) {
        return new AudioPlayer(context, listener);
    }

    /**
     * Only the BGM track gets inputs. The video and content audio tracks are always empty, so the
     * engine plays audio only.
     */
    private PlayerEngine.ISequencerInputCreator getSequencerInputCreator(final List<Source> sources) {
        return new PlayerEngine.ISequencerInputCreator() {
            @Override
            public List<VideoSequencer.VideoSequencerInput> createMainTrackVideoSequencerInputs() {
                return new ArrayList<VideoSequencer.VideoSequencerInput>();
            }

            @Override
            public List<VideoSequencer.VideoSequencerInput> createOverlayTrackVideoSequencerInputs() {
                return new ArrayList<VideoSequencer.VideoSequencerInput>();
            }

            @Override
            public List<AudioSequencer.AudioSequencerInput> createBgmAudioSequencerInputs() {
                return createAudioSequencerInputs(sources);
            }

            @Override
            public List<AudioSequencer.AudioSequencerInput> createContentAudioSequencerInput() {
                return new ArrayList<AudioSequencer.AudioSequencerInput>();
            }
        };
    }

    private PlayerEngine.OnCompletionListener getOnCompletionListener() {
        return new PlayerEngine.OnCompletionListener() {
            @Override
            public void onEOS() {
                // The listener runs while this lock is held. Since the lock is reentrant it may
                // call the player's synchronized methods on the same thread, but it must not block
                // on another thread that needs this lock.
                synchronized (AudioPlayer.this) {
                    mIsPlaying = false;
                    mListener.onCompletion(AudioPlayer.this);
                }
            }
        };
    }

    private PlayerEngine.OnProgressListener getOnProgressListener() {
        return new PlayerEngine.OnProgressListener() {
            @Override
            public void onProgress(long currentTime, long durationUs) {
                // nothing to do
            }
        };
    }

    private PlayerEngine.OnErrorListener getOnErrorListener() {
        return new PlayerEngine.OnErrorListener() {
            @Override
            public void onError(int what) {
                synchronized (AudioPlayer.this) {
                    mIsPlaying = false;
                    mListener.onError(AudioPlayer.this);
                }
            }
        };
    }

    /**
     * Sets the audio sources to play and prepares the player.
     *
     * @param sources audio source to be set.
     */
    public synchronized void setSources(final List<Source> sources) {
        PlayerEngine.ISequencerInputCreator sequencerInputCreator = getSequencerInputCreator(sources);
        PlayerEngine.OnCompletionListener onCompletionListener = getOnCompletionListener();
        PlayerEngine.OnProgressListener onProgressListener = getOnProgressListener();
        PlayerEngine.OnErrorListener onErrorListener = getOnErrorListener();

        // Each call builds a new engine and replaces the reference to the previous one without
        // releasing it. Call release() before setting new sources.
        mPlayerEngine = new PlayerEngine(
                mContext,
                null,
                sequencerInputCreator,
                0,
                0,
                onCompletionListener,
                onProgressListener,
                onErrorListener
        );

        long startPositionUs = 0;
        // Preparation always starts at position 0. Unlike the completion and error callbacks,
        // onPrepared is delivered without taking this object's lock.
        mPlayerEngine.prepareAsync(startPositionUs, new PlayerEngine.OnPreparedListener() {
            @Override
            public void onPrepared() {
                mListener.onPrepared(AudioPlayer.this);
            }
        });
    }

    /**
     * Starts playback.
     */
    public synchronized void start() {
        // Requires setSources to have been called first, since mPlayerEngine is only created
        // there.
        mPlayerEngine.start(null);
        mIsPlaying = true;
    }

    /**
     * Stops playback.
     */
    public synchronized void stop() {
        mPlayerEngine.stop(null);
        mIsPlaying = false;
    }

    /**
     * Stops playback and releases resources used by this AudioPlayer object.
     */
    public synchronized void release() {
        // The engine reference is kept after release, so reuse needs a new setSources call.
        stop();
        mPlayerEngine.release();
    }

    /**
     * Check the playing status of this AudioPlayer object.
     *
     * @return <code>true</code> while this AudioPlayer is playing, otherwise <code>false</code>.
     */
    public synchronized boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * Create a list of {@link com.velnenor.moviecreator.rmm.sequencer.AudioSequencer.AudioSequencerInput} from
     * the given list of {@link com.velnenor.moviecreator.rmm.audiopicker.AudioPlayer.Source}.
     *
     * @param sources the given list of sources to be converted.
     * @return the converted list
     */
    private List<AudioSequencer.AudioSequencerInput> createAudioSequencerInputs(List<Source> sources) {
        List<AudioSequencer.AudioSequencerInput> inputs = new ArrayList<AudioSequencer.AudioSequencerInput>();
        for (Source s : sources) {
            // Multiplying by 1000L widens to long before multiplying, so large millisecond values
            // cannot overflow int.
            final long startTimeUs = s.startTimeMs * 1000L;
            final long durationUs = s.durationMs * 1000L;
            final long cutStartTimeUs = s.cutStartMs * 1000L;
            // The trim end is the cut start plus the duration. Example: cutStart 5000 ms, duration
            // 30000 ms and startTime 0 trim the source to 5,000,000–35,000,000 us and place it at
            // 0–30,000,000 us on the timeline.
            final long durationTimeUs = cutStartTimeUs + s.durationMs * 1000L;
            TrimInterval interval = new TrimInterval(cutStartTimeUs, IntervalBoundary.Type.AUDIO_TIME,
                    durationTimeUs, IntervalBoundary.Type.AUDIO_TIME);
            final AudioInputSource inputSource = new AudioInputSource(mContext, s.uri, interval);

            final AudioSequencer.AudioSequencerInput input = new AudioSequencer.AudioSequencerInput(inputSource,
                                                                                                    startTimeUs,
                                                                                                    startTimeUs + durationUs);
            inputs.add(input);
        }
        return inputs;
    }
}
