/*
 * Wraps a PlayerEngine with a player state machine and forwards its results to registered
 * IHighlightPlayerListener objects. Callers run initialize, then prepareAsync, then start, pause,
 * stop and seek sessions, and finally release. Each call checks mState and then either throws,
 * logs and returns, or proceeds. State is updated at once, either on the calling thread or in the
 * engine callback. Every listener notification is posted to the Handler given at construction and
 * is dropped if the engine has been released by the time it runs.
 */
package com.velnenor.moviecreator.rmm.player;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Pair;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.sequencer.AudioSequencer;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

import java.util.Collections;
import java.util.Comparator;

public class HighlightPlayerEngine implements PlayerEngine.OnCompletionListener,
        PlayerEngine.OnProgressListener, PlayerEngine.OnErrorListener {

    /**
     * Null before initialize and after release; most methods return early when it is null, and
     * posted notifications check it.
     */
    private PlayerEngine mPlayerEngine;
    private Surface mSurface;
    private Orientation mMovieView;
    private boolean mIsSeeking = false;
    /**
     * Start position in microseconds passed to the next prepareAsync; zero unless setInitialPoint
     * was called.
     */
    private long mPrepareSeekTimeUs = 0;

    private final Handler mHandler;
    private final HighlightPlayerListenerManager mListenerManager;
    /**
     * volatile so that a write made in an engine callback is seen by other threads reading
     * getState.
     */
    private volatile State mState;

    public enum State {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR, END
    }

    public HighlightPlayerEngine(Handler handler) {
        mHandler = handler;
        mListenerManager = new HighlightPlayerListenerManager();
        setState(State.IDLE);
    }

    public interface IHighlightPlayerListener {
        void onPrepared();
        void onStarted();
        void onPaused();
        void onPlaybackCompleted();
        void onError(int error);
        void onProgress(long durationUs, long progressUs);
    }

    public void addListener(IHighlightPlayerListener listener) {
        mListenerManager.add(listener);
    }

    public void removeListener(IHighlightPlayerListener listener) {
        mListenerManager.remove(listener);
    }

    /**
     * Returns the largest end time in microseconds among the BGM inputs, e.g. inputs ending at
     * 10,000,000 and 25,000,000 give 25,000,000.
     */
    public long initialize(Surface surface, PlayerEngine.ISequencerInputCreator inputCreator,
            Orientation orientation, Context context) throws IllegalArgumentException {
        Dog.d("PLYR").msg("Current state is %s.", mState).pet();
        // The range of input must be set when creating the player

        if (inputCreator == null
                || inputCreator.createBgmAudioSequencerInputs() == null
                || inputCreator.createBgmAudioSequencerInputs().size() == 0) {
            // createBgmAudioSequencerInputs is called again for each check and for the maximum
            // below, so every call has to yield a non-empty collection.
            throw new IllegalArgumentException(
                    "inputCreator must return BgmAudioSequencerInputs, otherwise it cannot play");
        }

        // A state other than IDLE is only logged; initialization still goes ahead.
        if (!mState.equals(State.IDLE)) {
            Dog.w("PLYR").msg("Can't handle this operation in current state(%s).",
                    mState).pet();
        }

        mSurface = surface;
        mMovieView = orientation;
        // Relies on mMovieView, assigned just above, because the size is chosen by orientation.
        Pair<Integer, Integer> playerSize =
                getPlayerSizeByHighlightOrientation(context.getApplicationContext());
        // This object is passed once for each of the three engine listener interfaces it
        // implements.
        mPlayerEngine = new PlayerEngine(context,
                mSurface, inputCreator, playerSize.first, playerSize.second,
                this, this, this);

        setState(State.INITIALIZED);
        AudioSequencer.AudioSequencerInput greatestInput = Collections.max(
                inputCreator.createBgmAudioSequencerInputs(),
                new Comparator<AudioSequencer.AudioSequencerInput>() {
                    @Override
                    public int compare(AudioSequencer.AudioSequencerInput input1,
                            AudioSequencer.AudioSequencerInput input2) {
                        // Three-way comparison of the long end times with no subtraction, so no
                        // overflow or int cast is involved.
                        return input1.getEndTimeUs() < input2.getEndTimeUs() ? -1
                                : (input1.getEndTimeUs() == input2.getEndTimeUs() ? 0 : 1);
                    }
                });
        return greatestInput.getEndTimeUs();
    }

    public void prepareAsync() throws IllegalStateException {
        Dog.d("PLYR").msg("Current state is %s.", mState).pet();

        // Only a freshly initialized or a stopped player may be prepared; other states throw.
        if ((!mState.equals(State.INITIALIZED) && !mState.equals(State.STOPPED))) {
            throw new IllegalStateException(
                    "prepareAsync() is called though the state is " + mState.toString());
        }

        setState(State.PREPARING);
        // Preparation starts playback at the point set by setInitialPoint.
        mPlayerEngine.prepareAsync(mPrepareSeekTimeUs, new PlayerEngine.OnPreparedListener() {

            @Override
            public void onPrepared() {
                // State becomes PREPARED inside the engine's callback, while the listener call is
                // posted to mHandler.
                setState(State.PREPARED);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Skips the notification if release ran in the meantime.
                        if (mPlayerEngine != null) {
                            mListenerManager.notifyPrepared();
                        }
                    }
                });
            }
        });
    }

    /**
     * Moves to the end state, stops the underlying engine and releases it once stopped.
     */
    public synchronized void release() {
        Dog.d("PLYR").msg("Current state is %s.", mState).pet();
        // END is set first, even when no engine exists.
        setState(State.END);
        if (mPlayerEngine != null) {
            // Captured locally because the field is nulled right after stop is requested, before
            // onStopped may arrive.
            final PlayerEngine player = mPlayerEngine;
            mPlayerEngine.stop(new PlayerEngine.OnStopListener() {
                @Override
                public void onStopped() {
                    player.release();
                }
            });
            // Nulling here silences every notification still queued on mHandler.
            mPlayerEngine = null;
        }
        mSurface = null;
    }

    /*
     * Sets the position in us that the next prepareAsync() starts from.
     */
    public void setInitialPoint(long timeUs) {
        mPrepareSeekTimeUs = timeUs;
    }

    public void start() {
        Dog.d("PLYR").msg("Current state is %s.", mState).pet();
        // Starting is allowed from PREPARED, STARTED, PAUSED and PLAYBACK_COMPLETED; other states
        // log and return instead of throwing.
        if (!(mState.equals(State.PREPARED)) && !(mState.equals(State.STARTED)) && !(mState.equals(State.PAUSED))
                && !(mState.equals(State.PLAYBACK_COMPLETED))) {
            Dog.w("PLYR").msg("Can't handle this operation in current state(%s).",
                    mState).pet();
            return;
        }
        if (mPlayerEngine == null) {
            Dog.w("PLYR").msg("PlayerEngine has not been initialized (state=%s).", mState).pet();
            return;
        }
        // State changes before the engine confirms; listeners hear onStarted only once the
        // engine's callback has been posted.
        setState(State.STARTED);
        mPlayerEngine.start(new PlayerEngine.OnStartListener() {

            @Override
            public void onStarted() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerEngine != null) {
                            mListenerManager.notifyStarted();
                        }
                    }
                });
            }
        });
    }

    public void pause() {
        Dog.d("PLYR").msg("Current state is %s.", mState).pet();

        // Unlike start, an invalid state throws here; PAUSED and PLAYBACK_COMPLETED are accepted
        // as well as STARTED.
        if (!(mState.equals(State.STARTED)) && !(mState.equals(State.PAUSED))
                && !(mState.equals(State.PLAYBACK_COMPLETED))) {
            throw new IllegalStateException(
                    "pause() is called during invalid state : " + mState.toString());
        }
        if (mPlayerEngine == null) {
            Dog.w("PLYR").msg("PlayerEngine has not been initialized (state=%s).", mState).pet();
            return;
        }
        setState(State.PAUSED);
        mPlayerEngine.pause(new PlayerEngine.OnPauseListener() {

            @Override
            public void onPaused() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerEngine != null) {
                            mListenerManager.notifyPaused();
                        }
                    }
                });
            }
        });

    }

    public void stop() {
        Dog.d("PLYR").msg("Current state is %s.", mState).pet();
        // There is no state check; stop only needs an engine.
        if (mPlayerEngine == null) {
            Dog.w("PLYR").msg("PlayerEngine has not been initialized (state=%s).", mState).pet();
            return;
        }
        // prepareAsync accepts STOPPED, so a stopped player can be prepared again.
        setState(State.STOPPED);
        mPlayerEngine.stop(new PlayerEngine.OnStopListener() {

            @Override
            public void onStopped() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerEngine != null) {
                            // The listener interface has no stop callback, so listeners hear
                            // onPaused.
                            mListenerManager.notifyPaused();
                        }
                    }
                });
            }
        });
    }

    /**
     * seek to the specified timeUs.
     *
     * @param timeUs The position in us to seek to.
     */
    public void seek(long timeUs) {
        Dog.v("PLYR").arg("timeUs", timeUs).msg("Current state is %s.", mState).pet();
        if (mPlayerEngine == null) {
            Dog.w("PLYR").msg("PlayerEngine has not been initialized (state=%s).", mState).pet();
            return;
        }
        // Seeks are forwarded only between startSeek and stopSeek; mState is left unchanged by
        // seeking.
        if (!mIsSeeking) {
            Dog.w("PLYR").msg("Ignore this operation; seek have not been started.").pet();
            return;
        }

        // Seek completion needs no handling here.
        mPlayerEngine.seekTo(timeUs, new PlayerEngine.OnSeekCompletedListener() {
            @Override
            public void onSeekCompleted() {
            }
        });
    }

    /**
     * Begins a seek session; seek() is ignored outside of one.
     */
    public void startSeek() {
        Dog.d("PLYR").msg("Current state is %s.", mState).pet();
        if (mPlayerEngine == null) {
            Dog.w("PLYR").msg("PlayerEngine has not been initialized (state=%s).", mState).pet();
            return;
        }
        // A second startSeek before stopSeek is ignored, so the engine sees each session start
        // once.
        if (mIsSeeking) {
            Dog.w("PLYR").msg("Ignore this operation; seek have already been started.").pet();
            return;
        }
        mIsSeeking = true;
        mPlayerEngine.startSeek();
    }

    /**
     * Ends the current seek session.
     */
    public void stopSeek() {
        Dog.d("PLYR").msg("Current state is %s.", mState).pet();
        if (mPlayerEngine == null) {
            Dog.w("PLYR").msg("PlayerEngine has not been initialized (state=%s).", mState).pet();
            return;
        }
        if (!mIsSeeking) {
            Dog.w("PLYR").msg("Ignore this operation; seek have not been started.").pet();
            return;
        }
        // The flag is cleared only after the engine has been told.
        mPlayerEngine.stopSeek();
        mIsSeeking = false;
    }

    public void setSurfaceDimension(final int width, final int height) {
        // Zero or negative sizes, or a missing engine, are ignored.
        if (mPlayerEngine != null && width > 0 && height > 0) {
            mPlayerEngine.setSurfaceDimension(width, height);
        }
    }

    @Override
    public void onEOS() {
        Dog.d("PLYR").msg("Current state is %s.", mState).pet();
        setState(State.PLAYBACK_COMPLETED);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerEngine != null) {
                    mListenerManager.notifyFinished();
                }
            }
        });
    }

    @Override
    public void onProgress(final long progressUs, final long durationUs) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerEngine != null) {
                    // Argument order flips here: the engine gives progress then duration, while
                    // listeners take duration then progress.
                    mListenerManager.notifyProgress(durationUs, progressUs);
                }
            }
        });
    }

    @Override
    public void onError(final int error) {
        Dog.i("PLYR").msg("An error occurred; error code is %d", error).pet();
        // ERROR is recorded at once; from it, start logs and returns, while pause and prepareAsync
        // throw.
        setState(State.ERROR);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerEngine != null) {
                    mListenerManager.notifyError(error);
                }
            }
        });
    }

    public State getState() {
        return mState;
    }

    private Pair<Integer, Integer> getPlayerSizeByHighlightOrientation(Context context) {
        Rect rect = SystemUtil.getDisplayRealSize(context);
        int longEdge = Math.min(Math.max(rect.right, rect.bottom), 1920); // long edge is capped at 1920 px
        int shortEdge;

        // mMovieView must be set first; initialize assigns it before calling this.
        switch (mMovieView) {
        case LANDSCAPE:
            // Landscape keeps the long edge as the width; portrait below swaps the pair.
            shortEdge = (int) (longEdge * Orientation.ASPECT_RATIO);
            return new Pair<Integer, Integer>(longEdge, shortEdge);
        case PORTRAIT:
            shortEdge = (int) (longEdge * Orientation.ASPECT_RATIO);
            return new Pair<Integer, Integer>(shortEdge, longEdge);
        case SQUARE:
            // Square output is the long edge capped at 1080: a 720 x 1280 display gives 1080 x
            // 1080, and a 540 x 960 display gives 960 x 960.
            shortEdge = Math.min(longEdge, 1080);
            return new Pair<Integer, Integer>(shortEdge, shortEdge);
        case ULTRA_WIDE_LAND:
            // Ultra-wide uses its own ratio with the same width and height swap as the standard
            // cases.
            shortEdge = (int) (longEdge * Orientation.ASPECT_RATIO_ULTRA_WIDE);
            return new Pair<Integer, Integer>(longEdge, shortEdge);
        case ULTRA_WIDE_PORT:
            shortEdge = (int) (longEdge * Orientation.ASPECT_RATIO_ULTRA_WIDE);
            return new Pair<Integer, Integer>(shortEdge, longEdge);
        default:
            throw new IllegalArgumentException("illegal orientation");
        }
    }

    private void setState(State newState) {
        // Every transition is logged with its old and new values, including a move to the same
        // state.
        Dog.d("PLYR").msg("Move state from %s to %s", mState, newState).pet();
        mState = newState;
    }

}
