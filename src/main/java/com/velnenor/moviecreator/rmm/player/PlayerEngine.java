/*
 * Plays a project's video and audio together, using the audio output as the clock. Public calls
 * only post Runnables or send Messages to one HandlerThread, so mState, the sequencers and the PCM
 * player are changed in order on that thread. AudioTrack and PcmHandler callbacks arrive on other
 * threads and either post back to that thread or touch the sequencers and PCM player directly.
 * Periodic AudioTrack notifications turn the play head into microseconds, push it into both
 * sequencers and report progress, and the AudioTrack marker ends playback. prepareAsync() must run
 * before start, pause or seek act, each seek tears down and rebuilds every sequencer and the PCM
 * player, and release() quits the thread only from INITIALIZED or STOPPED.
 */
package com.velnenor.moviecreator.rmm.player;

import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.codec.PullAudioOutputTask;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.sequencer.AudioSequencer;
import com.velnenor.moviecreator.rmm.sequencer.Sequencer;
import com.velnenor.moviecreator.rmm.sequencer.VideoSequencer;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Plays a project by driving a video sequencer and an audio sequencer.
 * Decoded video is rendered to the Surface and decoded audio is played through an AudioTrack.
 *
 * Public methods post work or send messages to a handler thread, where a state machine
 * decides which actual process method to run. Sequencer status is received via
 * {@link Sequencer.OnReadyListener} (onSequencerReady, onError) and notified to the client.
 */
public class PlayerEngine {
    /**
     * The two operations sent as Messages rather than posted Runnables, so that stop() can drop
     * pending ones with removeMessages().
     */
    private static final int MSG_PREPARE_ASYNC = 0;
    private static final int MSG_SEEK_TO = 1;

    private final Surface mSurface;
    private final int mHighlightWidth;
    private final int mHighlightHeight;
    /**
     * Asked for fresh input lists on every prepareInner() call, so each seek rebuilds the
     * sequencers from what the creator returns at that moment.
     */
    private final ISequencerInputCreator mSequencerInputCreator;

    private final Context mContext;

    /**
     * Replaced on every prepare and seek; a NullVideoSequencer when no surface was given.
     * updateTime() is called on it from the AudioTrack callback thread, everything else from the
     * player thread.
     */
    private VideoSequencer mVideoSequencer;
    private AudioSequencer mAudioSequencer;
    /**
     * Owns the audio output; created at the end of prepareInner(), and released and set to null by
     * stop() and doSeek().
     */
    private PcmPlayerCore mPcmPlayerCore;

    /**
     * Time of the latest seekTo() request that is still pending or being prepared, or -1 when
     * there is none. It is written on the caller's thread by seekTo() and stop() and on the player
     * thread when a seek completes or a seek message is dropped.
     */
    private long mLastSeekTimeUs = -1;

    /**
     * The SEEK_ states pair where a seek stands with the state to settle in afterwards: TOUCHING
     * spans startSeek() to stopSeek(), INITIALIZED means no seek message has run yet, PREPARING
     * means doSeek() is rebuilding the sequencers, and PREPARED means that rebuild finished while
     * still touching. The suffix (STARTED, PAUSED or EOS) is where playback goes when the seek or
     * touch ends.
     */
    private enum PlayerState {
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        SEEK_TOUCHING_INITIALIZED_TO_STARTED,
        SEEK_TOUCHING_PREPARING_TO_STARTED,
        SEEK_TOUCHING_PREPARED_TO_STARTED,
        SEEK_PREPARING_TO_STARTED,
        SEEK_TOUCHING_INITIALIZED_TO_EOS,
        SEEK_TOUCHING_INITIALIZED_TO_PAUSED,
        SEEK_TOUCHING_PREPARING_TO_PAUSED,
        SEEK_TOUCHING_PREPARED_TO_PAUSED,
        SEEK_PREPARING_TO_PAUSED,
        EOS
    }

    /**
     * Read and changed only inside code that runs on mHandler's thread.
     */
    private PlayerState mState = PlayerState.INITIALIZED;

    /**
     * Last size given to setSurfaceDimension(); stays 0 until then and is reapplied to each
     * rebuilt video sequencer once both values are positive.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Taken from the MSG_PREPARE_ASYNC message and replaced on each prepare.
     */
    private OnPreparedListener mPreparedListener;
    private final OnCompletionListener mCompletionListener;
    private final OnProgressListener mProgressListener;
    private final OnErrorListener mErrorListener;

    /**
     * Set by the PCM handler's onEos() when the decoder delivers its last buffer and cleared by
     * play(). With it set, onMarkerReached() accepts the marker as end of stream even when the
     * computed position is still short of the total time.
     */
    private boolean mOnEosReceived = false;

    /**
     * Last position pushed to the sequencers; a notification with the same position is skipped.
     */
    private long mPreviousUpdateTimeUs = 0;
    /**
     * Media time in microseconds of the audio output's first frame; set by onOutputStarted() and
     * added to the play-head time.
     */
    private long mOutputStartTime;

    private final AudioTrack.OnPlaybackPositionUpdateListener mOnPlaybackPositionUpdateListener =
            new AudioTrack.OnPlaybackPositionUpdateListener() {

                @Override
                public void onPeriodicNotification(AudioTrack audioTrack) {
                    // Sequencer times are updated directly; only the progress notification
                    // is posted to mHandler, so the state may have changed by then.
                    try {
                        // Converts played frames to microseconds and offsets by the output start:
                        // 22050 frames at 44100 Hz with a 2,000,000 us start gives 500,000 +
                        // 2,000,000 = 2,500,000 us. The 1000000L literal makes the product a long,
                        // so it cannot overflow int.
                        long timeUs = audioTrack.getPlaybackHeadPosition() * 1000000L / audioTrack.getSampleRate() +
                                mOutputStartTime;
                        // Avoid sending duplicate time.
                        if (mPreviousUpdateTimeUs == timeUs) {
                            return;
                        }
                        mPreviousUpdateTimeUs = timeUs;

                        // The sequencers are updated on the AudioTrack callback thread, not on the
                        // player thread.
                        mVideoSequencer.updateTime(timeUs);
                        mAudioSequencer.updateTime(timeUs);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                switch (mState) {
                                case INITIALIZED:
                                case PREPARING:
                                case PREPARED:
                                    Dog.w("PLYR")
                                            .msg("Can't handle this event in current state:")
                                            .msg("Event %s; State %s", "onPeriodicNotification",
                                                    mState).pet();
                                    break;

                                // No progress while paused, stopped, at the end, or while a seek
                                // is touching or rebuilding the sequencers.
                                case PAUSED:
                                case STOPPED:
                                case EOS:
                                case SEEK_TOUCHING_PREPARING_TO_STARTED:
                                case SEEK_TOUCHING_PREPARED_TO_STARTED:
                                case SEEK_PREPARING_TO_STARTED:
                                case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                                case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                                case SEEK_PREPARING_TO_PAUSED:
                                    break;

                                // Reached only in STARTED and the three SEEK_TOUCHING_INITIALIZED
                                // states, where no seek message has rebuilt the sequencers yet.
                                default:
                                    if (mProgressListener != null) {
                                        mProgressListener.onProgress(timeUs, mAudioSequencer.getTotalTimeUs());
                                    }
                                    break;
                                }
                            }
                        });

                    } catch (IllegalStateException e) {
                        // The AudioTrack is no longer usable; skip this notification.
                    }
                }

                @Override
                public void onMarkerReached(AudioTrack audioTrack) {
                    // While playing, the marker is treated as EOS only after the last PCM buffer
                    // was received or the play position has reached the total time.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            switch (mState) {
                            case INITIALIZED:
                            case PREPARING:
                            case PREPARED:
                            case PAUSED:
                            case STOPPED:
                            case EOS:
                            case SEEK_TOUCHING_PREPARING_TO_STARTED:
                            case SEEK_TOUCHING_PREPARED_TO_STARTED:
                            case SEEK_PREPARING_TO_STARTED:
                            case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                            case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                            case SEEK_PREPARING_TO_PAUSED:
                                Dog.w("PLYR")
                                        .msg("Can't handle this event in current state:")
                                        .msg("Event %s; State %s", "onMarkerReached",
                                                mState).pet();
                                break;

                            // Reached only in STARTED and the three SEEK_TOUCHING_INITIALIZED
                            // states.
                            default:
                                // Only in STARTED can the marker be ignored. For example, with a
                                // total of 10,000,000 us, a head position worth 9,500,000 us and
                                // no decoder EOS yet, the marker is ignored. In the
                                // SEEK_TOUCHING_INITIALIZED states the marker always counts as end
                                // of stream.
                                if (!mOnEosReceived && mState == PlayerState.STARTED &&
                                        1000000L * audioTrack.getPlaybackHeadPosition() /
                                        audioTrack.getSampleRate() + mOutputStartTime
                                        < mAudioSequencer.getTotalTimeUs()) {
                                    return;
                                }
                                // From EOS, start() marks the player started and seeks back to 0.
                                mState = PlayerState.EOS;
                                if (mCompletionListener != null) {
                                    mCompletionListener.onEOS();
                                }
                                break;
                            }
                        }
                    });
                }
            };

    private final PullAudioOutputTask.PcmHandler mPcmHandler =
            new PullAudioOutputTask.PcmHandler() {
                @Override
                public void formatChanged(final MediaFormat audioFormat) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The format is handed to the PCM player in the listed states and
                            // dropped in INITIALIZED, STOPPED, EOS and STARTED; in STOPPED
                            // mPcmPlayerCore has already been set to null.
                            switch (mState) {
                            case INITIALIZED:
                            case STOPPED:
                            case EOS:
                            case STARTED:
                                break;
                            case PREPARING:
                            case PREPARED:
                            case PAUSED:
                            case SEEK_TOUCHING_PREPARING_TO_STARTED:
                            case SEEK_TOUCHING_PREPARED_TO_STARTED:
                            case SEEK_PREPARING_TO_STARTED:
                            case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                            case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                            case SEEK_PREPARING_TO_PAUSED:
                            case SEEK_TOUCHING_INITIALIZED_TO_STARTED:
                            case SEEK_TOUCHING_INITIALIZED_TO_EOS:
                            case SEEK_TOUCHING_INITIALIZED_TO_PAUSED:
                                mPcmPlayerCore.formatChanged(audioFormat);
                                break;
                            }
                        }
                    });
                }

                @Override
                public void onOutputStarted(long outputStartTime) {
                    // Called directly, not posted to mHandler.
                    Dog.d("PLYR").arg("timeUs", outputStartTime).pet();
                    // mOutputStartTime is written here on the calling thread and read by the
                    // AudioTrack callbacks.
                    mPcmPlayerCore.onOutputStarted(outputStartTime);
                    mOutputStartTime = outputStartTime;
                }

                @Override
                public void handlePcm(byte[] buf, MediaCodec.BufferInfo info) {
                    // Called directly, not posted to mHandler.
                    mPcmPlayerCore.handlePcm(buf, info);
                }

                @Override
                public void onEos(MediaCodec.BufferInfo info) {
                    // Read by onMarkerReached() on the player thread.
                    mOnEosReceived = true;
                    mPcmPlayerCore.onEos(info);
                }
            };

    private Handler mHandler;

    /**
     * Used for the first prepare and reinstalled after each completed seek. Each sequencer calls
     * it on its own, and a call posts the PREPARED transition only when it finds both sequencers
     * ready.
     */
    private Sequencer.OnReadyListener mOnReadyListener = new Sequencer.OnReadyListener() {
        @Override
        public void onSequencerReady(Sequencer sequencer) {
            if (mAudioSequencer.isReady() && mVideoSequencer.isReady()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If a stop already ran on the player thread, the player stays STOPPED and
                        // no onPrepared() is sent.
                        if (mState != PlayerState.STOPPED) {
                            mState = PlayerState.PREPARED;
                            if (mPreparedListener != null) {
                                mPreparedListener.onPrepared();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onError(Sequencer sequencer, final int errorInfo) {
            // stop() is called from the sequencer's callback thread: it drops pending prepare and
            // seek messages and posts the teardown. The error Runnable is posted after it on the
            // same handler, so the client hears the error after the teardown has run.
            stop(null);
            if (mErrorListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mErrorListener.onError(errorInfo);
                    }
                });
            }
        }
    };

    /**
     * Called on the player thread at every prepare and at every seek.
     */
    public interface ISequencerInputCreator {

        List<VideoSequencer.VideoSequencerInput> createMainTrackVideoSequencerInputs();

        List<VideoSequencer.VideoSequencerInput> createOverlayTrackVideoSequencerInputs();

        List<AudioSequencer.AudioSequencerInput> createBgmAudioSequencerInputs();

        List<AudioSequencer.AudioSequencerInput> createContentAudioSequencerInput();
    }

    /**
     * Invoked from a Runnable on the player thread, not on the thread that called prepareAsync().
     */
    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnStartListener {
        void onStarted();
    }

    public interface OnPauseListener {
        void onPaused();
    }

    public interface OnStopListener {
        void onStopped();
    }

    public interface OnSeekCompletedListener {
        void onSeekCompleted();
    }

    public interface OnCompletionListener {
        void onEOS();
    }

    /**
     * durationUs is the audio sequencer's total time.
     */
    public interface OnProgressListener {
        void onProgress(long timeUs, long durationUs);
    }

    /**
     * errorInfo is -1 when setting the sequencer inputs throws and 1 for any error the PCM player
     * reports; other values come from the sequencers.
     */
    public interface OnErrorListener {
        void onError(int errorInfo);
    }

    /**
     * Starts one HandlerThread per engine; it runs until release() quits its looper.
     */
    public PlayerEngine(Context context, Surface surface, ISequencerInputCreator sequencerInputCreator, int highlightWidth,
            int highlightHeight, OnCompletionListener completionListener,
            OnProgressListener progressListener, OnErrorListener errorListener) {
        mContext = context;

        mSurface = surface;
        mSequencerInputCreator = sequencerInputCreator;

        mHighlightWidth = highlightWidth;
        mHighlightHeight = highlightHeight;

        mCompletionListener = completionListener;
        mProgressListener = progressListener;
        mErrorListener = errorListener;

        HandlerThread thread = new HandlerThread("project_player_thread");
        thread.start();
        // The handler only holds the engine weakly; see ProjectPlayerHandler.
        mHandler = new ProjectPlayerHandler(this, thread.getLooper());
    }

    public void setSurfaceDimension(final int width, final int height) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ignored before any prepare has run and after a stop. In every other state
                // mVideoSequencer exists, and the size is kept so that doSeek() can apply it to
                // the rebuilt video sequencer.
                switch (mState) {
                case INITIALIZED:
                case STOPPED:
                    Dog.w("PLYR").msg("Can't handle this operation in current state:")
                            .msg("Operation %s; State %s", "setSurfaceDimension", mState).pet();
                    break;

                default:
                    mWidth = width;
                    mHeight = height;

                    mVideoSequencer.setSurfaceDimension(width, height);
                    break;
                }
            }
        });
    }

    public void prepareAsync(long timeUs, OnPreparedListener listener) {
        // timeUs is boxed into the message; the handler reads it back with toString() and
        // Long.parseLong().
        Message message = new Message();
        message.what = MSG_PREPARE_ASYNC;
        message.obj = new Object[] {timeUs, listener};
        mHandler.sendMessage(message);
    }

    /**
     * Actual method to call Sequencer's prepare() method.
     *
     * @param timeUs
     *            initial time
     * @param listener
     *            onReadyListener.
     */
    private void prepareInner(long timeUs, Sequencer.OnReadyListener listener) {
        if (mSurface != null) {
            mVideoSequencer = new VideoSequencer(mSurface, mHighlightWidth, mHighlightHeight, 0);
        } else {
            // If surface is null, its only used as an audio player.
            mVideoSequencer = new NullVideoSequencer();
        }
        // Decoded PCM from the audio sequencer goes to mPcmHandler, which forwards it to
        // mPcmPlayerCore.
        mAudioSequencer = new AudioSequencer(mPcmHandler);

        List<VideoSequencer.VideoSequencerInput> mainVideoSequencerInputs =
                mSequencerInputCreator.createMainTrackVideoSequencerInputs();
        List<VideoSequencer.VideoSequencerInput> overlayVideoSequencerInputs =
                mSequencerInputCreator.createOverlayTrackVideoSequencerInputs();
        List<AudioSequencer.AudioSequencerInput> bgmAudioSequencerInputs =
                mSequencerInputCreator.createBgmAudioSequencerInputs();
        List<AudioSequencer.AudioSequencerInput> contentAudioSequencerInputs =
                mSequencerInputCreator.createContentAudioSequencerInput();

        // If any setter throws, the error is reported and execution continues, so the listeners
        // below are still installed and prepare() is still called.
        try {
            mVideoSequencer.setMainTrackVideoSequencerInputs(mContext, mainVideoSequencerInputs);
            mVideoSequencer.setOverlayTrackVideoSequencerInputs(mContext, overlayVideoSequencerInputs);
            mAudioSequencer.setBgmAudioSequencerInputs(bgmAudioSequencerInputs);
            mAudioSequencer.setInputSourceCreatorsForContent(contentAudioSequencerInputs);
        } catch (Exception e) {
            // Sequencer is in undefined state; report it to the listener.
            listener.onError(null, -1);
        }
        // The listeners are installed before prepare() is called, so a ready callback raised
        // during prepare reaches them.
        mVideoSequencer.setOnReadyListener(listener);
        mAudioSequencer.setOnReadyListener(listener);

        // In case the time is greater than total time.
        if (mAudioSequencer.getTotalTimeUs() <= timeUs) {
            timeUs = mAudioSequencer.getTotalTimeUs() - 1;
        }
        mVideoSequencer.prepare(timeUs);
        mAudioSequencer.prepare(timeUs);

        // The core gets the position listener above, which drives the sequencer clock. Any error
        // the core reports reaches the client as error code 1.
        mPcmPlayerCore = new PcmPlayerCore(mOnPlaybackPositionUpdateListener,
                new PcmPlayerCore.OnErrorListener() {
            @Override
            public void onError(int errorInfo) {
                if (mErrorListener != null) {
                    mErrorListener.onError(1);
                }
            }
        });
        mPcmPlayerCore.start();
    }

    public void start(final OnStartListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // In STARTED the call does nothing; in PREPARED or PAUSED it plays now. In the
                // SEEK states only the target suffix is switched to STARTED, and playback begins
                // when the seek or touch ends.
                switch (mState) {
                case INITIALIZED:
                case PREPARING:
                case STOPPED:
                    Dog.w("PLYR").msg("Can't handle this operation in current state:")
                            .msg("Operation %s; State %s", "start", mState).pet();
                    break;

                case STARTED:
                    break;

                // seekTo() is called on the player thread. Its message runs after this Runnable,
                // finds STARTED and moves to SEEK_PREPARING_TO_STARTED, so play() runs once the
                // sequencers rebuilt at 0 are ready.
                case EOS:
                    mState = PlayerState.STARTED;
                    if (listener != null) {
                        listener.onStarted();
                    }
                    seekTo(0, null);
                    break;

                case PAUSED:
                    play();
                    if (listener != null) {
                        listener.onStarted();
                    }
                    break;

                case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                    mState = PlayerState.SEEK_TOUCHING_PREPARING_TO_STARTED;
                    if (listener != null) {
                        listener.onStarted();
                    }
                    break;

                case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                    mState = PlayerState.SEEK_TOUCHING_PREPARED_TO_STARTED;
                    if (listener != null) {
                        listener.onStarted();
                    }
                    break;

                case SEEK_TOUCHING_INITIALIZED_TO_PAUSED:
                    mState = PlayerState.SEEK_TOUCHING_INITIALIZED_TO_STARTED;
                    if (listener != null) {
                        listener.onStarted();
                    }
                    break;

                case SEEK_PREPARING_TO_PAUSED:
                    mState = PlayerState.SEEK_PREPARING_TO_STARTED;
                    if (listener != null) {
                        listener.onStarted();
                    }
                    break;

                // The EOS target becomes STARTED, and the seek to 0 that follows moves the state
                // to SEEK_TOUCHING_PREPARING_TO_STARTED.
                case SEEK_TOUCHING_INITIALIZED_TO_EOS:
                    mState = PlayerState.SEEK_TOUCHING_INITIALIZED_TO_STARTED;
                    if (listener != null) {
                        listener.onStarted();
                    }
                    seekTo(0, null);
                    break;

                case SEEK_PREPARING_TO_STARTED:
                case SEEK_TOUCHING_PREPARING_TO_STARTED:
                case SEEK_TOUCHING_PREPARED_TO_STARTED:
                case SEEK_TOUCHING_INITIALIZED_TO_STARTED:
                    if (listener != null) {
                        listener.onStarted();
                    }
                    break;

                // Only PREPARED reaches here.
                default:
                    play();
                    if (listener != null) {
                        listener.onStarted();
                    }
                    break;
                }
            }
        });
    }

    public void pause(final OnPauseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (mState) {
                case INITIALIZED:
                case PREPARING:
                case PREPARED:
                case STOPPED:
                case EOS:
                    Dog.w("PLYR").msg("Can't handle this operation in current state:")
                            .msg("Operation %s; State %s", "pause", mState).pet();
                    break;

                case PAUSED:
                    if (listener != null) {
                        listener.onPaused();
                    }
                    break;

                case SEEK_TOUCHING_PREPARING_TO_STARTED:
                    mState = PlayerState.SEEK_TOUCHING_PREPARING_TO_PAUSED;
                    if (listener != null) {
                        listener.onPaused();
                    }
                    break;

                case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                case SEEK_PREPARING_TO_PAUSED:
                // The EOS target is kept, since pausing at the end changes nothing.
                case SEEK_TOUCHING_INITIALIZED_TO_EOS:
                case SEEK_TOUCHING_INITIALIZED_TO_PAUSED:
                    if (listener != null) {
                        listener.onPaused();
                    }
                    break;

                case SEEK_TOUCHING_INITIALIZED_TO_STARTED:
                    mState = PlayerState.SEEK_TOUCHING_INITIALIZED_TO_PAUSED;
                    if (listener != null) {
                        listener.onPaused();
                    }
                    break;

                case SEEK_PREPARING_TO_STARTED:
                    mState = PlayerState.SEEK_PREPARING_TO_PAUSED;
                    if (listener != null) {
                        listener.onPaused();
                    }
                    break;

                case SEEK_TOUCHING_PREPARED_TO_STARTED:
                    mState = PlayerState.SEEK_TOUCHING_PREPARED_TO_PAUSED;
                    if (listener != null) {
                        listener.onPaused();
                    }
                    break;

                default:
                    // Only STARTED reaches here. The video sequencer gets no pause call; in this
                    // class it is driven through updateTime() from the AudioTrack callback.
                    mPcmPlayerCore.pause();
                    mAudioSequencer.pause();

                    mState = PlayerState.PAUSED;
                    if (listener != null) {
                        listener.onPaused();
                    }
                    break;
                }
            }
        });
    }

    public void stop(final OnStopListener listener) {
        // Only prepare and seek are sent as messages, so pending ones can be dropped here.
        // Runnables already posted by start(), pause() and the others still run before the stop.
        // A dropped or running seek no longer counts as pending, so a later seekTo() to the same
        // time is not ignored as a repeat.
        mHandler.removeMessages(MSG_PREPARE_ASYNC);
        mHandler.removeMessages(MSG_SEEK_TO);
        mLastSeekTimeUs = -1;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (mState) {
                case INITIALIZED:
                case STOPPED:
                    if (listener != null) {
                        listener.onStopped();
                    }
                    break;

                default:
                    // Every state that reaches here was entered through prepareInner(), so both
                    // sequencers and the PCM player exist. mPcmPlayerCore becomes null until the
                    // next prepare.
                    mAudioSequencer.stop();
                    mVideoSequencer.stop();

                    mPcmPlayerCore.stopAndReleaseImmediately();
                    mPcmPlayerCore = null;

                    mState = PlayerState.STOPPED;
                    if (listener != null) {
                        listener.onStopped();
                    }
                    break;
                }
            }
        });
    }

    public void release() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (mState) {
                case INITIALIZED:
                case STOPPED:
                    // Only INITIALIZED or STOPPED quits the looper; in any other state the call is
                    // logged and the thread keeps running, so stop() has to run first.
                    mHandler.getLooper().quit();
                    break;

                default:
                    Dog.w("PLYR").msg("Can't handle this operation in current state:")
                            .msg("Operation %s; State %s", "release", mState).pet();
                    break;
                }
            }
        });
    }

    public void seekTo(long timeUs, OnSeekCompletedListener listener) {
        // A repeat of the last requested time is dropped. mLastSeekTimeUs is reset to -1 when a
        // seek completes or is dropped, so the same time can be sought again later.
        if (timeUs == mLastSeekTimeUs) {
            Dog.d("PLYR").arg("timeUs", timeUs).msg("Ignoring this operation.").pet();
            return;
        }
        Dog.v("PLYR").arg("timeUs", timeUs).pet();
        // Set on the caller's thread before the message is queued, so a seek being prepared sees
        // the newer time when it completes.
        mLastSeekTimeUs = timeUs;

        Message message = new Message();
        message.what = MSG_SEEK_TO;
        message.obj = new Object[] {timeUs, listener};
        mHandler.sendMessage(message);
    }

    public void startSeek() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only enters a touching state; no seek is done here. PREPARED and PAUSED both aim
                // at PAUSED, EOS keeps EOS, STARTED keeps playing, and a seek already preparing is
                // marked as touched.
                switch (mState) {
                case INITIALIZED:
                case PREPARING:
                case SEEK_TOUCHING_INITIALIZED_TO_EOS:
                case SEEK_TOUCHING_INITIALIZED_TO_PAUSED:
                case SEEK_TOUCHING_INITIALIZED_TO_STARTED:
                case SEEK_TOUCHING_PREPARING_TO_STARTED:
                case SEEK_TOUCHING_PREPARED_TO_STARTED:
                case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                case STOPPED:
                    Dog.w("PLYR").msg("Can't handle this operation in current state:")
                            .msg("Operation %s; State %s", "startSeek", mState).pet();
                    break;

                case PREPARED:
                case PAUSED:
                    mState = PlayerState.SEEK_TOUCHING_INITIALIZED_TO_PAUSED;
                    break;

                case EOS:
                    mState = PlayerState.SEEK_TOUCHING_INITIALIZED_TO_EOS;
                    break;

                case SEEK_PREPARING_TO_STARTED:
                    mState = PlayerState.SEEK_TOUCHING_PREPARING_TO_STARTED;
                    break;

                case SEEK_PREPARING_TO_PAUSED:
                    mState = PlayerState.SEEK_TOUCHING_PREPARING_TO_PAUSED;
                    break;

                case STARTED:
                    mState = PlayerState.SEEK_TOUCHING_INITIALIZED_TO_STARTED;
                    break;
                }
            }
        });
    }

    public void stopSeek() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Leaves the touching state. A seek still preparing only loses its touch mark and
                // doSeek() settles the final state; a seek already finished with a STARTED target
                // plays now; if no seek message ran, the earlier state is restored.
                switch (mState) {
                case INITIALIZED:
                case PREPARING:
                case PREPARED:
                case PAUSED:
                case EOS:
                case SEEK_PREPARING_TO_PAUSED:
                case SEEK_PREPARING_TO_STARTED:
                case STARTED:
                case STOPPED:
                    Dog.w("PLYR").msg("Can't handle this operation in current state:")
                            .msg("Operation %s; State %s", "stopSeek", mState).pet();
                    break;

                case SEEK_TOUCHING_PREPARED_TO_STARTED:
                    play();
                    break;

                case SEEK_TOUCHING_PREPARING_TO_STARTED:
                    mState = PlayerState.SEEK_PREPARING_TO_STARTED;
                    break;

                case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                    mState = PlayerState.SEEK_PREPARING_TO_PAUSED;
                    break;

                case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                    mState = PlayerState.PAUSED;
                    break;

                case SEEK_TOUCHING_INITIALIZED_TO_STARTED:
                    mState = PlayerState.STARTED;
                    break;

                case SEEK_TOUCHING_INITIALIZED_TO_PAUSED:
                    mState = PlayerState.PAUSED;
                    break;

                case SEEK_TOUCHING_INITIALIZED_TO_EOS:
                    mState = PlayerState.EOS;
                    break;
                }
            }
        });
    }

    /**
     * Actual method to call mPcmPlayerCore's play() method.
     */
    private void play() {
        Dog.d("PLYR").pet();
        // Clearing the flag makes onMarkerReached() compare the position with the total time again
        // after a restart or seek.
        mOnEosReceived = false;

        mPcmPlayerCore.play();

        // Video Sequencer follows time updated by AudioTrack.
        mAudioSequencer.start();

        // Every path into STARTED from a prepared, paused or completed seek goes through here.
        mState = PlayerState.STARTED;
    }

    /**
     * Stops all the Sequencers and prepares them again at the given time.
     *
     * @param timeUs
     *            time to seek to
     * @param listener
     *            notified when the seek has completed.
     */
    private void doSeek(final long timeUs, final OnSeekCompletedListener listener) {
        // Runs on the player thread. Both sequencers and the PCM player are torn down and rebuilt
        // by prepareInner(), with a one-off ready listener in place of mOnReadyListener until the
        // new sequencers are ready.
        mAudioSequencer.stop();
        mVideoSequencer.stop();

        mPcmPlayerCore.stopAndReleaseImmediately();
        mPcmPlayerCore = null;

        prepareInner(timeUs, new Sequencer.OnReadyListener() {
            @Override
            public void onSequencerReady(Sequencer sequencer) {
                // Handle on the player thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stop that ran while the seek was preparing ends the seek silently.
                        switch (mState) {
                        case STOPPED:
                            break;

                        default:
                            if (mAudioSequencer.isReady() && mVideoSequencer.isReady()) {
                                // Apply the known surface dimension to the new video sequencer.
                                if (mWidth > 0 && mHeight > 0) {
                                    mVideoSequencer.setSurfaceDimension(mWidth, mHeight);
                                }

                                // The regular listener is reinstalled, so later ready and error
                                // callbacks from these sequencers follow the normal path.
                                mAudioSequencer.setOnReadyListener(mOnReadyListener);
                                mVideoSequencer.setOnReadyListener(mOnReadyListener);

                                // If any seek access occurs while seeking, make it start again
                                // depending on the last seek access.
                                if (mLastSeekTimeUs == timeUs) {
                                    mLastSeekTimeUs = -1;

                                    // Change state and finalize.
                                    switch (mState) {
                                    case SEEK_PREPARING_TO_PAUSED:
                                        mState = PlayerState.PAUSED;
                                        break;

                                    case SEEK_TOUCHING_PREPARING_TO_STARTED:
                                        mState = PlayerState.SEEK_TOUCHING_PREPARED_TO_STARTED;
                                        break;

                                    case SEEK_PREPARING_TO_STARTED:
                                        play();
                                        break;

                                    case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                                        mState = PlayerState.SEEK_TOUCHING_PREPARED_TO_PAUSED;
                                        break;
                                    }

                                    // The listener is notified only by the seek that matches the
                                    // latest requested time.
                                    if (listener != null) {
                                        listener.onSeekCompleted();
                                    }
                                } else if (mLastSeekTimeUs != -1) {
                                    doSeek(mLastSeekTimeUs, listener);
                                }
                            }
                            break;
                        }
                    }
                });
            }

            @Override
            public void onError(Sequencer sequencer, final int errorInfo) {
                // This listener only reports the error; unlike mOnReadyListener it does not call
                // stop().
                if (mErrorListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mErrorListener.onError(errorInfo);
                        }
                    });
                }
            }
        });
    }

    /**
     * Handler for {@link PlayerEngine} class. Processes the messages sequentially on the
     * player thread.
     */
    private static class ProjectPlayerHandler extends Handler {
        /**
         * A weak reference, so the handler thread does not keep the engine reachable; messages
         * that arrive after the engine is collected are dropped.
         */
        private final WeakReference<PlayerEngine> mRef;

        ProjectPlayerHandler(final PlayerEngine pp, final Looper looper) {
            super(looper);
            mRef = new WeakReference<PlayerEngine>(pp);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Possibly PlayerEngine is already released and lost its
            // reference.
            PlayerEngine pp = mRef.get();
            if (pp == null) {
                return;
            }
            switch (msg.what) {
            case MSG_PREPARE_ASYNC: {
                // A prepare is accepted only in INITIALIZED, STOPPED and the three
                // SEEK_TOUCHING_INITIALIZED states; in any other state the message is dropped.
                switch (pp.mState) {
                case INITIALIZED:
                case STOPPED:
                case SEEK_TOUCHING_INITIALIZED_TO_STARTED:
                case SEEK_TOUCHING_INITIALIZED_TO_EOS:
                case SEEK_TOUCHING_INITIALIZED_TO_PAUSED:
                    // Valid state
                    break;

                default:
                    Dog.w("PLYR").msg("Can't handle this message in current state:")
                            .msg("Message %s; State %s", "MSG_PREPARE_ASYNC", pp.mState).pet();
                    return;
                }
                Object[] objects = (Object[]) msg.obj;
                pp.mPreparedListener = (OnPreparedListener) objects[1];
                // prepareInner() runs before the state becomes PREPARING, and mOnReadyListener
                // posts its transition, so PREPARED is always set after this assignment.
                pp.prepareInner(Long.parseLong(objects[0].toString()), pp.mOnReadyListener);
                pp.mState = PlayerState.PREPARING;
                break;
            }

            case MSG_SEEK_TO: {
                // Before a prepare has run, or after a stop, the seek is dropped.
                switch (pp.mState) {
                case INITIALIZED:
                case PREPARING:
                case STOPPED:
                    Dog.w("PLYR").msg("Can't handle this message in current state:")
                            .msg("Message %s; State %s", "MSG_SEEK_TO", pp.mState).pet();
                    // The dropped time no longer counts as pending, so a later seekTo() to the
                    // same time is not ignored as a repeat.
                    if (pp.mLastSeekTimeUs == Long.parseLong(((Object[]) msg.obj)[0].toString())) {
                        pp.mLastSeekTimeUs = -1;
                    }
                    return;

                case SEEK_TOUCHING_PREPARING_TO_STARTED:
                case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                case SEEK_PREPARING_TO_STARTED:
                case SEEK_PREPARING_TO_PAUSED:
                    // A seek is already in progress. When it completes, doSeek() seeks again
                    // to mLastSeekTimeUs if that differs from the completed time.
                    return;

                // A non-playing state seeks toward PAUSED. EOS also ends PAUSED, so a later
                // start() plays from the new position instead of seeking to 0.
                case PREPARED:
                case PAUSED:
                case EOS:
                    pp.mState = PlayerState.SEEK_PREPARING_TO_PAUSED;
                    break;

                case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                case SEEK_TOUCHING_INITIALIZED_TO_PAUSED:
                case SEEK_TOUCHING_INITIALIZED_TO_EOS:
                    pp.mState = PlayerState.SEEK_TOUCHING_PREPARING_TO_PAUSED;
                    break;

                case SEEK_TOUCHING_PREPARED_TO_STARTED:
                case SEEK_TOUCHING_INITIALIZED_TO_STARTED:
                    pp.mState = PlayerState.SEEK_TOUCHING_PREPARING_TO_STARTED;
                    break;

                case STARTED:
                    pp.mState = PlayerState.SEEK_PREPARING_TO_STARTED;
                    break;
                }
                Object[] objects = (Object[]) msg.obj;
                // doSeek() runs after the state change, so its completion sees the SEEK_ state set
                // here.
                pp.doSeek(Long.parseLong(objects[0].toString()), (OnSeekCompletedListener) objects[1]);
                break;
            }
            }
        }
    }
}
