/*
 * Plays a project's audio and video in sync by driving a video sequencer and an audio sequencer
 * whose decoded PCM goes to a PcmPlayerCore. Each public call posts a message or Runnable to one
 * worker HandlerThread, so the PlayerState and the sequencers change in one serialized order;
 * seekTo and stop also read or reset the pending-seek time directly on the caller's thread.
 * AudioTrack head notifications give the playback position, which advances the video sequencer and
 * drives the progress and end-of-stream callbacks. Seeking tears down both sequencers and the PCM
 * core and rebuilds them through the same prepare routine. Touch start and stop calls add
 * "touching" states, so a drag can issue many seeks before playback resumes.
 */
package com.velnenor.moviecreator.rmm.player;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.codec.PullAudioOutputTask;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.renderer.AudioInputSource;
import com.velnenor.moviecreator.rmm.renderer.InputSourceCreator;
import com.velnenor.moviecreator.rmm.sequencer.AudioSequencer;
import com.velnenor.moviecreator.rmm.sequencer.Sequencer;
import com.velnenor.moviecreator.rmm.sequencer.VideoSequencer;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.lang.ref.WeakReference;

/**
 * A player class for a project.
 */
public class ProjectPlayer {

    private static final String TAG = ProjectPlayer.class.getSimpleName();

    /**
     * Message code for a prepare request; obj is an Object[] holding the boxed Long start time and
     * the OnPreparedListener, read back by index in handleMessage.
     */
    private static final int MSG_PREPAREASYNC = 0;

    /**
     * Message code for a seek request; obj holds the boxed Long time and the
     * OnSeekCompletedListener. Unlike posted Runnables, both message codes can be dropped by stop
     * through removeMessages.
     */
    private static final int MSG_SEEKTO = 1;

    /**
     * Project for the player.
     */
    private final Project<VisualIntervalBase, VisualIntervalBase,
            ? extends InputSourceCreator<AudioInputSource>> mProject;

    /**
     * When null, prepareInner uses a NullVideoSequencer so the audio path still runs.
     */
    private final Surface mSurface;

    /**
     * Bound to the worker looper created in the constructor; every state change runs there, and
     * release quits that looper.
     */
    private Handler mHandler;

    /**
     * Replaced by each prepareInner and set to null by stop and doSeek after it is released.
     * play() is called on it separately, from start, stopSeek or a completed seek.
     */
    private PcmPlayerCore mPcmPlayerCore;

    /**
     * Rebuilt on every prepare and seek; its total duration bounds the start time and is the total
     * passed to progress callbacks.
     */
    private AudioSequencer mAudioSequencer;

    /**
     * Time of the seek requested but not yet completed, or -1 when there is none. A finishing seek
     * compares its own time with this value to learn whether a newer seek arrived meanwhile.
     */
    private long mLastSeekTimeus = -1L;

    private VideoSequencer mVideoSequencer;

    /**
     * Taken from the latest accepted prepare message, then called once both sequencers report
     * ready.
     */
    private OnPreparedListener mPreparedListener;

    private final OnCompletionListener mCompletionListener;

    /**
     * Media time in us at which the current PCM output begins, set by mPcmHandler; it is added to
     * the AudioTrack head position to give project time.
     */
    private long mOutputStartTime;

    private final OnProgressListener mProgressListener;

    /**
     * Read and written only in code that runs on the handler thread, including the Runnables that
     * the AudioTrack and sequencer callbacks post.
     */
    private PlayerState mState = PlayerState.INITIALIZED;

    /**
     * Last time pushed to the video sequencer, so that a notification with an unchanged head
     * position does no work.
     */
    private long mPreviousUpdateTimeUs = 0;
    /**
     * Given to each PcmPlayerCore in prepareInner; turns head positions into project time and
     * detects the end of playback.
     */
    private final AudioTrack.OnPlaybackPositionUpdateListener mOnPlaybackPositionUpdateListener =
            new AudioTrack.OnPlaybackPositionUpdateListener() {
        @Override
        public void onPeriodicNotification(AudioTrack track) {
            try {
                // Head frames become microseconds in long arithmetic. At 48000 Hz a head of 24000
                // frames gives 1000000L*24000/48000 = 500000 us, and with mOutputStartTime 2000000
                // the result is 2500000 us. The long literal keeps the product out of int range
                // overflow.
                final long timeUs = ((1000000L * track.getPlaybackHeadPosition())
                        / track.getSampleRate()) + mOutputStartTime;
                if (mPreviousUpdateTimeUs != timeUs) {
                    mPreviousUpdateTimeUs = timeUs;
                    // The video sequencer advances here on the callback's thread, before any state
                    // check; only the progress report is moved to the handler.
                    mVideoSequencer.updateTime(timeUs);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is reported only in STARTED and the three
                            // SEEK_TOUCHING_INITIALIZED states, since all other states are listed
                            // here. timeUs is the value captured when the notification fired, not
                            // when this Runnable runs.
                            switch (mState) {
                                case STOPPED:
                                case INITIALIZED:
                                case PREPARING:
                                case PREPARED:
                                case PAUSED:
                                case EOS:
                                case SEEK_PREPARING_TO_PAUSED:
                                case SEEK_PREPARING_TO_STARTED:
                                case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                                case SEEK_TOUCHING_PREPARING_TO_STARTED:
                                case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                                case SEEK_TOUCHING_PREPARED_TO_STARTED:
                                    break;
                                default:
                                    if (mProgressListener != null) {
                                        mProgressListener.onProgress(timeUs,
                                                mAudioSequencer.getTotalTimeUs());
                                    }
                                    break;
                            }
                        }
                    });
                }
            } catch (IllegalStateException e) {
                // The track is in a wrong state; skip this update.
            }
        }

        @Override
        public void onMarkerReached(AudioTrack track) {
            // The marker callback also moves to the handler, so the EOS transition is ordered with
            // the other state changes.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The same filter applies here: EOS is entered only from STARTED or a
                    // SEEK_TOUCHING_INITIALIZED state. From a touching state, EOS replaces it, so
                    // a later stopSeek finds EOS and leaves it as it is.
                    switch (mState) {
                        case STOPPED:
                        case INITIALIZED:
                        case PREPARING:
                        case PREPARED:
                        case PAUSED:
                        case EOS:
                        case SEEK_PREPARING_TO_PAUSED:
                        case SEEK_PREPARING_TO_STARTED:
                        case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                        case SEEK_TOUCHING_PREPARING_TO_STARTED:
                        case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                        case SEEK_TOUCHING_PREPARED_TO_STARTED:
                            break;
                        default:
                            // Playback reached EOS.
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

    private final Context mContext;

    /**
     * Codes it receives are -1 when setting the input source creators throws, 1 for any PCM core
     * error whatever its own code, and otherwise the sequencer's code.
     */
    private final OnErrorListener mErrorListener;

    /**
     * A constructor.
     *
     * @param context Context instance.
     * @param surface Surface for rendering.
     * @param project Project.
     * @param completionListener OnCompletionListener.
     * @param progressListener OnProgressListener.
     * @param errorListener OnErrorListener.
     */
    public ProjectPlayer(Context context, Surface surface,
            Project<VisualIntervalBase, VisualIntervalBase,
                    ? extends InputSourceCreator<AudioInputSource>> project,
            OnCompletionListener completionListener,
            OnProgressListener progressListener,
            OnErrorListener errorListener) {

        mContext = context;
        mProject = project;
        mSurface = surface;

        mCompletionListener = completionListener;
        mProgressListener = progressListener;
        mErrorListener = errorListener;
        // The worker thread starts here and keeps running until release quits its looper; each
        // later call depends on mHandler being set at the end of this constructor.
        HandlerThread workerThread = new HandlerThread("project_player_thread");
        workerThread.start();
        ProjectPlayerHandler handler = new ProjectPlayerHandler(this, workerThread.getLooper());
        mHandler = handler;
    }

    /**
     * Turns prepare and seek messages into state changes on the worker looper. It holds the player
     * through a WeakReference and drops messages once the player has been collected.
     */
    static class ProjectPlayerHandler extends Handler {
        private final WeakReference<ProjectPlayer> mRef;

        public ProjectPlayerHandler(ProjectPlayer player, Looper looper) {
            super(looper);
            mRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ProjectPlayer player = mRef.get();
            if (player == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PREPAREASYNC:
                    // Prepare runs only from INITIALIZED, STOPPED or one of the three
                    // SEEK_TOUCHING_INITIALIZED states. Every other state is listed and ignores
                    // the request, so a second prepareAsync while prepared does nothing and gives
                    // no callback.
                    switch (player.mState) {
                        case PREPARING:
                        case PREPARED:
                        case STARTED:
                        case PAUSED:
                        case EOS:
                        case SEEK_PREPARING_TO_STARTED:
                        case SEEK_TOUCHING_PREPARING_TO_STARTED:
                        case SEEK_TOUCHING_PREPARED_TO_STARTED:
                        case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                        case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                        case SEEK_PREPARING_TO_PAUSED:
                            break;
                        default:
                            // objList[0] is the boxed Long from prepareAsync, read back through
                            // its string form.
                            final Object[] objList = (Object[]) msg.obj;
                            // Set before prepareInner so that the ready callback, which is posted
                            // and runs after this message, finds the new listener.
                            player.mPreparedListener = (OnPreparedListener) objList[1];
                            player.prepareInner(Long.parseLong(objList[0].toString()),
                                    player.mOnReadyListener);
                            // PREPARING is set after prepareInner returns, but the PREPARED
                            // transition is posted to this same looper, so it runs later and is
                            // not overwritten here.
                            player.mState = PlayerState.PREPARING;
                            break;
                    }
                    break;
                case MSG_SEEKTO:
                    // Every state is listed here, so the default branch is never reached. The
                    // early return skips doSeek; in the seek-preparing states it keeps
                    // mLastSeekTimeus set, so a seek already preparing re-seeks to it when it
                    // finishes.
                    switch (player.mState) {
                        case INITIALIZED:
                        case PREPARING:
                        case STOPPED:
                            // A seek dropped in these states clears the pending time if it still
                            // belongs to this seek. For example, seekTo(3000000) during PREPARING
                            // sets the pending time to 3000000, and this branch resets it to -1 so
                            // that the same time can be requested again.
                            if (player.mLastSeekTimeus
                                    == Long.parseLong(((Object[]) msg.obj)[0].toString())) {
                                player.mLastSeekTimeus = -1L;
                            }
                            return;
                        case SEEK_PREPARING_TO_PAUSED:
                        case SEEK_PREPARING_TO_STARTED:
                        case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                        case SEEK_TOUCHING_PREPARING_TO_STARTED:
                            // No seek now; a running seek picks up the latest time itself.
                            return;
                        // From a resting state the seek ends in PAUSED, so PREPARED and EOS also
                        // come out paused.
                        case PREPARED:
                        case EOS:
                        case PAUSED:
                            player.mState = PlayerState.SEEK_PREPARING_TO_PAUSED;
                            break;
                        // During a touch the target is kept and the phase moves to PREPARING; a
                        // touch that began at EOS resolves as paused.
                        case SEEK_TOUCHING_INITIALIZED_TO_PAUSED:
                        case SEEK_TOUCHING_INITIALIZED_TO_EOS:
                        case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                            player.mState = PlayerState.SEEK_TOUCHING_PREPARING_TO_PAUSED;
                            break;
                        case STARTED:
                            player.mState = PlayerState.SEEK_PREPARING_TO_STARTED;
                            break;
                        case SEEK_TOUCHING_INITIALIZED_TO_STARTED:
                        case SEEK_TOUCHING_PREPARED_TO_STARTED:
                            player.mState = PlayerState.SEEK_TOUCHING_PREPARING_TO_STARTED;
                            break;
                        default:
                            break;
                    }
                    // Reached only after one of the transitions above; the listener may be null.
                    final Object[] obj = (Object[]) msg.obj;
                    final long time = Long.parseLong(obj[0].toString());
                    player.doSeek(time, (OnSeekCompletedListener) obj[1]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Touching states encode a drag: the middle word is the seek phase (INITIALIZED means no seek
     * issued yet, PREPARING means a seek is running, PREPARED means the seek finished with the
     * touch still held), and the suffix is where stopSeek or the seek's end leaves the player.
     * startSeek enters INITIALIZED, a seek message moves it to PREPARING, doSeek's completion
     * moves it to PREPARED, and stopSeek returns to a resting state.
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
        EOS,
    }

    /**
     * Set surface dimension to the player.
     * @param width Width of the surface.
     * @param height Height of the surface.
     */
    public void setSurfaceDimension(final int width, final int height) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The size is applied and remembered in every state except INITIALIZED and
                // STOPPED; calls in those states are dropped. In INITIALIZED no video sequencer
                // exists yet.
                switch (mState) {
                    case INITIALIZED:
                    case STOPPED:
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
    /**
     * Zero until setSurfaceDimension applies a size; read and written only on the handler thread,
     * so doSeek can hand the size to a rebuilt video sequencer.
     */
    private int mWidth;
    private int mHeight;

    /**
     * An interface which should be implemented by an user class to get a prepared state.
     */
    public interface OnPreparedListener {
        /**
         * Called when the player is prepared.
         */
        void onPrepared();
    }

    /**
     * An interface which should be implemented by an user class to get a end-of-stream.
     */
    public interface OnCompletionListener {
        /**
         * Called when the player reached end-of-stream.
         */
        void onEOS();
    }

    /**
     * An interface which should be implemented by an user class
     * to get current progress during the playback.
     */
    public interface OnProgressListener {
        /**
         * Called when the player notified current time.
         *
         * @param currentTimeUs Current time in us.
         * @param totalTimeUs Total time in us.
         */
        void onProgress(long currentTimeUs, long totalTimeUs);
    }

    /**
     * An interface which should be implemented by an user class
     * to get notified that the project is stopped.
     */
    public interface onStopListener {
        /**
         * Called when the project stopped.
         */
        void onStopped();
    }

    /**
     * An interface which should be implemented by an user class
     * to get notified that the project is paused.
     */
    public interface OnPauseListener {
        /**
         * Called when the project paused.
         */
        void onPaused();
    }

    /**
     * An interface which should be implemented by an user class to get notify that
     * the project is started.
     */
    public interface OnStartListener {
        /**
         * Called when the project started.
         */
        void onStarted();
    }


    /**
     * An interface which should be implemented by an user class
     * to get end-of-seek.
     */
    public interface OnSeekCompletedListener {
        /**
         * Called when the seek has been completed.
         */
        void onSeekCompleted();
    }

    /**
     * An interface which should be implemented by an user class
     * to get error notification.
     */
    public interface OnErrorListener {

        /**
         * An error callback for this player.
         *
         * @param errorInfo Error code.
         */
        void onError(int errorInfo);
    }

    /**
     * Prepare this player.
     *
     * @param timeUs Time to prepare in us.
     * @param listener OnPreparedListener.
     */
    public void prepareAsync(long timeUs, OnPreparedListener listener) {
        // Only queues the request; the state check happens on the worker thread, and a request
        // that stop removes while it is still queued never runs.
        Message msg = new Message();
        msg.what = MSG_PREPAREASYNC;
        Object[] objectList = { timeUs, listener };
        msg.obj = objectList;
        mHandler.sendMessage(msg);
    }

    /**
     * Shared by prepare and doSeek: it builds new sequencers and a new PCM core, and the listener
     * it is given decides who handles readiness and errors.
     */
    private void prepareInner(final long timeUs, Sequencer.OnReadyListener onReadyListener) {
        mAudioSequencer = new AudioSequencer(mPcmHandler);
        final Rect size = SystemUtil.getDisplayRealSize(mContext);
        // The longer display side is capped at 1920. A 2400x1080 display gives 1920, so portrait
        // is 1080x1920, landscape 1920x1080 and square min(1920,1080) = 1080x1080; a 1280x720
        // display gives 720x1280 in portrait.
        final int longerSide = Math.max(size.right, size.bottom);
        // limit the size to 1080p
        final int surfaceWidth = Math.min(longerSide, 1920);
        if (mSurface != null) {
            if (mProject.orientation() == Orientation.PORTRAIT) {
                mVideoSequencer = new VideoSequencer(mContext, mSurface,
                        surfaceWidth * 9 / 16, surfaceWidth, 0);
            } else if (mProject.orientation() == Orientation.SQUARE) {
                final int width = Math.min(surfaceWidth, 1080);
                mVideoSequencer = new VideoSequencer(mContext, mSurface,
                        width, width, 0);
            } else {
                mVideoSequencer = new VideoSequencer(mContext, mSurface,
                        surfaceWidth, surfaceWidth * 9 / 16, 0);
            }
        } else {
            mVideoSequencer = new NullVideoSequencer();
        }
        // A failure while setting the creators is reported through the listener with code -1, and
        // the method still goes on to prepare both sequencers and create the PCM core.
        try {
            mAudioSequencer.setInputSourceCreatorsForBgm(mContext, mProject.bgmIntervals());
            mVideoSequencer.setMainTrackInputSourceCreators(mContext,
                    mProject.mainTrackIntervals());
            mVideoSequencer.setOverlayTrackInputSourceCreators(mContext,
                    mProject.overlayTrackIntervals());
        } catch (Exception e) {
            onReadyListener.onError(null, -1);
        }
        // Listeners are attached before prepare below, so readiness reported during prepare
        // reaches them.
        mVideoSequencer.setOnReadyListener(onReadyListener);
        mAudioSequencer.setOnReadyListener(onReadyListener);
        // Worked clamp: with a total of 10000000 us, a request of 12000000 (or exactly 10000000)
        // becomes 9999999.
        long seekTimeUs = timeUs;
        // Keep the start time inside the total duration.
        if (mAudioSequencer.getTotalTimeUs() <= seekTimeUs) {
            seekTimeUs = mAudioSequencer.getTotalTimeUs() - 1;
        }
        mVideoSequencer.prepare(seekTimeUs);
        mAudioSequencer.prepare(seekTimeUs);
        // The core's own error code is dropped and 1 is reported instead; the error listener is
        // called on whatever thread the core uses.
        mPcmPlayerCore = new PcmPlayerCore(mOnPlaybackPositionUpdateListener,
                new PcmPlayerCore.OnErrorListener() {
                    @Override
                    public void onError(int error) {
                        if (mErrorListener != null) {
                            mErrorListener.onError(1);
                        }
                    }
                });
        mPcmPlayerCore.start();
    }

    /**
     * Handles the normal prepare path and is reinstalled on the sequencers after every completed
     * seek.
     */
    private Sequencer.OnReadyListener mOnReadyListener = new Sequencer.OnReadyListener() {
        @Override
        public void onSequencerReady(Sequencer baseSequencer) {
            // Each sequencer calls this when it becomes ready; only a call that finds both ready
            // posts the transition.
            if (mAudioSequencer.isReady() && mVideoSequencer.isReady()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // PREPARED is set from any state except STOPPED, so a stop queued before
                        // this Runnable wins.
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
        public void onError(Sequencer baseSequencer, final int errorInfo) {
            // stop runs on the sequencer's callback thread: its removals happen at once and its
            // teardown is queued. The error is posted after that, so the listener hears it after
            // teardown.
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
     * Start the playback.
     * @param startListener OnStartListener.
     */
    public void start(final OnStartListener startListener) {
        // Only PREPARED and PAUSED reach the default branch that plays audio. Seek and touch
        // states only change their target or report, and EOS restarts through a seek.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (mState) {
                    case INITIALIZED:
                    case PREPARING:
                    case STOPPED:
                    case STARTED:
                        break;
                    // Trace: the state becomes STARTED, and seekTo(0) queues a seek message that
                    // finds STARTED, moves to SEEK_PREPARING_TO_STARTED and runs doSeek(0); play
                    // begins when that seek completes.
                    case EOS:
                        // Restart playback from the beginning when the playback reaches the end.
                        mState = PlayerState.STARTED;
                        if (startListener != null) {
                            startListener.onStarted();
                        }
                        seekTo(0, null);
                        break;
                    // Already aimed at STARTED, so only the callback is made.
                    case SEEK_TOUCHING_PREPARING_TO_STARTED:
                    case SEEK_TOUCHING_PREPARED_TO_STARTED:
                    case SEEK_PREPARING_TO_STARTED:
                    case SEEK_TOUCHING_INITIALIZED_TO_STARTED:
                        if (startListener != null) {
                            startListener.onStarted();
                        }
                        break;
                    // The running or held seek now ends in STARTED; the play call comes from
                    // doSeek's completion or from stopSeek.
                    case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                        mState = PlayerState.SEEK_TOUCHING_PREPARING_TO_STARTED;
                        if (startListener != null) {
                            startListener.onStarted();
                        }
                        break;
                    case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                        mState = PlayerState.SEEK_TOUCHING_PREPARED_TO_STARTED;
                        if (startListener != null) {
                            startListener.onStarted();
                        }
                        break;
                    case SEEK_PREPARING_TO_PAUSED:
                        mState = PlayerState.SEEK_PREPARING_TO_STARTED;
                        if (startListener != null) {
                            startListener.onStarted();
                        }
                        break;
                    // Trace: the seek message finds SEEK_TOUCHING_INITIALIZED_TO_STARTED and moves
                    // it to SEEK_TOUCHING_PREPARING_TO_STARTED. When the seek completes, the state
                    // is SEEK_TOUCHING_PREPARED_TO_STARTED, and stopSeek then plays.
                    case SEEK_TOUCHING_INITIALIZED_TO_EOS:
                        mState = PlayerState.SEEK_TOUCHING_INITIALIZED_TO_STARTED;
                        if (startListener != null) {
                            startListener.onStarted();
                        }
                        seekTo(0, null);
                        break;
                    // No seek is issued here; only the target that stopSeek applies changes.
                    case SEEK_TOUCHING_INITIALIZED_TO_PAUSED:
                        mState = PlayerState.SEEK_TOUCHING_INITIALIZED_TO_STARTED;
                        if (startListener != null) {
                            startListener.onStarted();
                        }
                        break;
                    // Reached from PREPARED and PAUSED only.
                    default:
                        mPcmPlayerCore.play();
                        mAudioSequencer.start();
                        mState = PlayerState.STARTED;
                        if (startListener != null) {
                            startListener.onStarted();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Pause the playback.
     * @param pauseListener OnPauseListener.
     */
    public void pause(final OnPauseListener pauseListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only STARTED reaches the default branch that pauses audio. The first group gives
                // no callback at all, while seek and touch states only change their target to
                // paused.
                switch (mState) {
                    case INITIALIZED:
                    case PREPARING:
                    case PREPARED:
                    case STOPPED:
                    case EOS:
                        break;
                    case SEEK_PREPARING_TO_PAUSED:
                    case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                    case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                    case SEEK_TOUCHING_INITIALIZED_TO_PAUSED:
                        if (pauseListener != null) {
                            pauseListener.onPaused();
                        }
                        break;
                    // The pending seek or touch now ends paused instead of playing, so doSeek or
                    // stopSeek will not call play.
                    case SEEK_TOUCHING_PREPARING_TO_STARTED:
                        mState = PlayerState.SEEK_TOUCHING_PREPARING_TO_PAUSED;
                        if (pauseListener != null) {
                            pauseListener.onPaused();
                        }
                        break;
                    case SEEK_TOUCHING_PREPARED_TO_STARTED:
                        mState = PlayerState.SEEK_TOUCHING_PREPARED_TO_PAUSED;
                        if (pauseListener != null) {
                            pauseListener.onPaused();
                        }
                        break;
                    case SEEK_PREPARING_TO_STARTED:
                        mState = PlayerState.SEEK_PREPARING_TO_PAUSED;
                        if (pauseListener != null) {
                            pauseListener.onPaused();
                        }
                        break;
                    case SEEK_TOUCHING_INITIALIZED_TO_STARTED:
                        mState = PlayerState.SEEK_TOUCHING_INITIALIZED_TO_PAUSED;
                        if (pauseListener != null) {
                            pauseListener.onPaused();
                        }
                        break;
                    case SEEK_TOUCHING_INITIALIZED_TO_EOS:
                        if (pauseListener != null) {
                            pauseListener.onPaused();
                        }
                        break;
                    case PAUSED:
                        if (pauseListener != null) {
                            pauseListener.onPaused();
                        }
                        break;
                    default:
                        mPcmPlayerCore.pause();
                        mAudioSequencer.pause();
                        mState = PlayerState.PAUSED;
                        if (pauseListener != null) {
                            pauseListener.onPaused();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Stop the playback.
     * @param stopListener onStopListener.
     */
    public void stop(final onStopListener stopListener) {
        // These removals run on the caller's thread at once, so a prepare or seek still queued is
        // dropped. Runnables posted earlier, such as start or pause, still run before the stop
        // below. A dropped or running seek no longer counts as pending, so a later seekTo to the
        // same time is not ignored.
        mHandler.removeMessages(MSG_PREPAREASYNC);
        // Stopping also clears the pending seek that the removed message carried.
        mHandler.removeMessages(MSG_SEEKTO);
        mLastSeekTimeus = -1L;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every state other than these is reached only after prepareInner has run, so the
                // default branch finds the sequencers and the PCM core in place.
                switch (mState) {
                    case INITIALIZED:
                    case STOPPED:
                        if (stopListener != null) {
                            stopListener.onStopped();
                        }
                        break;
                    default:
                        mAudioSequencer.stop();
                        mVideoSequencer.stop();
                        mPcmPlayerCore.stopAndReleaseImmediately();
                        // The core is rebuilt only by a later prepare; until then no method that
                        // plays or pauses can reach it, because STOPPED is filtered out.
                        mPcmPlayerCore = null;
                        mState = PlayerState.STOPPED;
                        if (stopListener != null) {
                            stopListener.onStopped();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Release the player.
     */
    public void release() {
        // Quits the looper only from INITIALIZED or STOPPED. Calling stop and then release works
        // because stop's Runnable is queued first and leaves STOPPED. After the quit, messages and
        // Runnables posted to the handler are not delivered.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (mState) {
                    case INITIALIZED:
                    case STOPPED:
                        mHandler.getLooper().quit();
                        break;
                    default:
                        LogUtil.logE(TAG, "release called with wrong state: " + mState);
                }
            }
        });
    }

    /**
     * Seek the playback.
     * @param timeUs Time to seek in us.
     * @param listener onSeekCompletedListener.
     */
    public void seekTo(final long timeUs, final OnSeekCompletedListener listener) {
        // Drops a request for the same time as the last one still pending. -1 means none is
        // pending; doSeek resets it to -1 when a seek completes, and stop when it drops one.
        if (timeUs == mLastSeekTimeus) {
            // Example: seekTo(5000000) twice before the first completes sends one message only;
            // seekTo(6000000) then replaces the pending time and sends a second message.
            LogUtil.logD(TAG, "seekTo ignored timeUs=" + timeUs
                    + ", mLastSeekTimeus=" + mLastSeekTimeus);
            return;
        }
        mLastSeekTimeus = timeUs;
        LogUtil.logD(TAG, "seekTo timeUs=" + timeUs);
        // The state filter and transitions for this request run in handleMessage on the worker
        // thread.
        final Message msg = new Message();
        msg.what = MSG_SEEKTO;
        Object[] objectList = { timeUs, listener };
        msg.obj = objectList;
        mHandler.sendMessage(msg);
    }

    /**
     * Notify touching starting to the player.
     */
    public void startSeek() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Resting states become SEEK_TOUCHING_INITIALIZED states that remember their
                // target, and a running seek becomes its touching form. PREPARING and the states
                // already touching are left unchanged.
                switch (mState) {
                    case SEEK_PREPARING_TO_STARTED:
                        mState = PlayerState.SEEK_TOUCHING_PREPARING_TO_STARTED;
                        break;
                    case SEEK_PREPARING_TO_PAUSED:
                        mState = PlayerState.SEEK_TOUCHING_PREPARING_TO_PAUSED;
                        break;
                    case PREPARED:
                    case PAUSED:
                        mState = PlayerState.SEEK_TOUCHING_INITIALIZED_TO_PAUSED;
                        break;
                    case EOS:
                        mState = PlayerState.SEEK_TOUCHING_INITIALIZED_TO_EOS;
                        break;
                    case STARTED:
                        mState = PlayerState.SEEK_TOUCHING_INITIALIZED_TO_STARTED;
                        break;
                    case SEEK_TOUCHING_INITIALIZED_TO_STARTED:
                    case SEEK_TOUCHING_INITIALIZED_TO_EOS:
                    case SEEK_TOUCHING_PREPARING_TO_STARTED:
                    case SEEK_TOUCHING_PREPARED_TO_STARTED:
                    case SEEK_TOUCHING_INITIALIZED_TO_PAUSED:
                    case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                    case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                    case STOPPED:
                    case INITIALIZED:
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Notify touching ending to the player.
     */
    public void stopSeek() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every PlayerState value is listed, so each state has a defined outcome.
                switch (mState) {
                    case STOPPED:
                    case INITIALIZED:
                    case PREPARING:
                    case PREPARED:
                    case SEEK_PREPARING_TO_STARTED:
                    case SEEK_PREPARING_TO_PAUSED:
                    case PAUSED:
                    case STARTED:
                    case EOS:
                        break;
                    // The seek is still running; when it completes it now goes straight to
                    // STARTED.
                    case SEEK_TOUCHING_PREPARING_TO_STARTED:
                        mState = PlayerState.SEEK_PREPARING_TO_STARTED;
                        break;
                    // The seek finished while the touch was held, so playback resumes here.
                    case SEEK_TOUCHING_PREPARED_TO_STARTED:
                        mPcmPlayerCore.play();
                        mAudioSequencer.start();
                        mState = PlayerState.STARTED;
                        break;
                    // No seek was issued during the touch; the state is restored without calling
                    // the PCM core.
                    case SEEK_TOUCHING_INITIALIZED_TO_STARTED:
                        mState = PlayerState.STARTED;
                        break;
                    case SEEK_TOUCHING_INITIALIZED_TO_EOS:
                        mState = PlayerState.EOS;
                        break;
                    case SEEK_TOUCHING_INITIALIZED_TO_PAUSED:
                        mState = PlayerState.PAUSED;
                        break;
                    case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                        mState = PlayerState.SEEK_PREPARING_TO_PAUSED;
                        break;
                    case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                        mState = PlayerState.PAUSED;
                        break;
                }
            }
        });
    }

    /**
     * Called from handleMessage and again from its own completion when a newer time is pending.
     * Teardown comes first so that prepareInner can replace the sequencers and the core; the
     * listener handed to prepareInner handles this seek only.
     */
    private void doSeek(final long timeUs, final OnSeekCompletedListener listener) {
        mAudioSequencer.stop();
        mVideoSequencer.stop();
        mPcmPlayerCore.stopAndReleaseImmediately();
        mPcmPlayerCore = null;
        prepareInner(timeUs, new Sequencer.OnReadyListener() {
            // Set once the ready handling below has run for this seek.
            private boolean mHandled;

            @Override
            public void onSequencerReady(Sequencer baseSequencer) {
                // Posted so that the state checks run on the handler thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (mState) {
                            case STOPPED:
                                break;
                            default:
                                // Both sequencers report in; mHandled makes sure that only the
                                // first run finding both ready acts for this seek.
                                if (mAudioSequencer.isReady() && mVideoSequencer.isReady()
                                        && !mHandled) {
                                    mHandled = true;
                                    // Surface size is remembered whenever it is applied, so the
                                    // rebuilt video sequencer gets it again here. Zero means it
                                    // was never set.
                                    if (mWidth > 0 && mHeight > 0) {
                                        mVideoSequencer.setSurfaceDimension(mWidth, mHeight);
                                    }
                                    // Later readiness and error reports go back to the normal
                                    // listener.
                                    mAudioSequencer.setOnReadyListener(mOnReadyListener);
                                    mVideoSequencer.setOnReadyListener(mOnReadyListener);
                                    // Example: seekTo(2000000) then seekTo(5000000) while the
                                    // first seek is preparing. The second message returns early
                                    // and leaves the pending time at 5000000, so this check fails
                                    // and doSeek(5000000) runs with this seek's listener; when
                                    // that seek finishes, the times match.
                                    if (mLastSeekTimeus == timeUs) {
                                        mLastSeekTimeus = -1;
                                        switch (mState) {
                                            case SEEK_PREPARING_TO_STARTED:
                                                mPcmPlayerCore.play();
                                                mAudioSequencer.start();
                                                mState = PlayerState.STARTED;
                                                break;
                                            case SEEK_PREPARING_TO_PAUSED:
                                                mState = PlayerState.PAUSED;
                                                break;
                                            case SEEK_TOUCHING_PREPARING_TO_STARTED:
                                                mState = PlayerState.SEEK_TOUCHING_PREPARED_TO_STARTED;
                                                break;
                                            case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                                                mState = PlayerState.SEEK_TOUCHING_PREPARED_TO_PAUSED;
                                                break;
                                            default:
                                                break;
                                        }
                                        if (listener != null) {
                                            listener.onSeekCompleted();
                                        }
                                    } else {
                                        // A newer seek was requested meanwhile.
                                        doSeek(mLastSeekTimeus, listener);
                                    }
                                }
                                break;
                        }
                    }
                });
            }
            @Override
            public void onError(Sequencer baseSequencer, final int errorInfo) {
                // On the seek path an error is only reported; nothing is stopped here.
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
     * Receives the output of the audio decoding task and forwards PCM to the current core on the
     * task's thread, without going through the handler.
     */
    private final PullAudioOutputTask.PcmHandler mPcmHandler = new PullAudioOutputTask.PcmHandler() {

        @Override
        public void onOutputStarted(long timeUs) {
            mPcmPlayerCore.onOutputStarted(timeUs);
            // Recorded for the head-position callback, which adds it to the AudioTrack position.
            mOutputStartTime = timeUs;
        }

        @Override
        public void onEos(MediaCodec.BufferInfo bufferInfo) {
            mPcmPlayerCore.onEos(bufferInfo);
        }

        @Override
        public void handlePcm(byte[] data, MediaCodec.BufferInfo bufferInfo) {
            mPcmPlayerCore.handlePcm(data, bufferInfo);
        }

        @Override
        public void formatChanged(final MediaFormat mediaFormat) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The new format is applied in all states except INITIALIZED, STARTED, STOPPED
                    // and EOS, which fall to the default branch and ignore it.
                    switch (mState) {
                        case PREPARING:
                        case PREPARED:
                        case PAUSED:
                        case SEEK_PREPARING_TO_PAUSED:
                        case SEEK_PREPARING_TO_STARTED:
                        case SEEK_TOUCHING_PREPARING_TO_PAUSED:
                        case SEEK_TOUCHING_PREPARING_TO_STARTED:
                        case SEEK_TOUCHING_PREPARED_TO_PAUSED:
                        case SEEK_TOUCHING_PREPARED_TO_STARTED:
                        case SEEK_TOUCHING_INITIALIZED_TO_STARTED:
                        case SEEK_TOUCHING_INITIALIZED_TO_EOS:
                        case SEEK_TOUCHING_INITIALIZED_TO_PAUSED:
                            mPcmPlayerCore.formatChanged(mediaFormat);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };
}
