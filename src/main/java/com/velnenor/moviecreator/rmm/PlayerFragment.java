/*
 * Plays a movie project in a centered preview. The project is loaded off the UI thread and the
 * container is sized to the project's aspect ratio. A TextureView with a dim overlay is added, and
 * a PlayerEngine draws into the view's surface. Control runs from createPlayer through the project
 * load, updateOrientation and createTextureView; when the surface becomes available the engine is
 * built and prepareAsync is called, and the prepared callback completes setup, after which play,
 * pause, stop and seek go to the engine. Engine callbacks are re-posted to the handler and passed
 * on to registered OnPlayerListener objects, while onResume, onPause and onStop prepare, stop and
 * tear down the engine.
 */
package com.velnenor.moviecreator.rmm;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.player.PlayerEngine;
import com.velnenor.moviecreator.rmm.player.PlayerFragmentSetupTaskLoader;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.project.WritableProjectDbReader;
import com.velnenor.moviecreator.rmm.renderer.project.RendererDbReader;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Player fragment.
 */
public class PlayerFragment extends Fragment {

    private static final String TAG = "PlayerFragment";

    /**
     * Every engine callback class here follows one pattern: it posts to mHandler so listeners run
     * on the handler's thread, and it acts only if its own instance is still the one stored in the
     * matching field. createPlayer replaces all those fields, so callbacks still arriving for an
     * engine built before the last createPlayer call are dropped.
     */
    private class OnCompletionListener implements PlayerEngine.OnCompletionListener {
        @Override
        public void onEOS() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (OnCompletionListener.this == mOnCompletionListener) {
                        notifyFinished();
                    }
                }
            });
        }
    }

    private class OnProgressListener implements PlayerEngine.OnProgressListener {
        @Override
        public void onProgress(final long progress, final long duration) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (OnProgressListener.this == mOnProgressListener) {
                        notifyProgress(duration, progress);
                    }
                }
            });
        }
    }

    private class OnPauseListener implements PlayerEngine.OnPauseListener {
        @Override
        public void onPaused() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (OnPauseListener.this == mOnPauseListener) {
                        notifyPaused();
                    }
                }
            });
        }
    }

    private class OnStopListener implements PlayerEngine.OnStopListener {
        @Override
        public void onStopped() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A stop is reported to listeners as a pause, because OnPlayerListener has no
                    // separate stop callback.
                    if (OnStopListener.this == mOnStopListener) {
                        notifyPaused();
                    }
                }
            });
        }
    }

    private class OnStartListener implements PlayerEngine.OnStartListener {
        @Override
        public void onStarted() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (OnStartListener.this == mOnStartListener) {
                        notifyStarted();
                    }
                }
            });
        }
    }

    private class OnPreparedListener implements PlayerEngine.OnPreparedListener {

        @Override
        public void onPrepared() {
            // The log reads the texture size on the callback's thread; the size actually applied
            // is read again inside the posted runnable.
            LogUtil.logD(TAG, "onPrepared, width=" + mTextureWidth + ", height=" +
                    mTextureHeight);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (OnPreparedListener.this == mOnPreparedListener) {
                        // Sizes that changed while a prepare was pending were only stored by
                        // onSurfaceTextureSizeChanged and are pushed to the engine here; clearing
                        // the flag afterwards lets later size changes go straight through.
                        setSurfaceDimension(mTextureWidth, mTextureHeight);
                        mIsWaitingForPrepared = false;
                        notifyPrepared();
                    }
                }
            });
        }
    }

    private class OnErrorListener implements PlayerEngine.OnErrorListener {
        @Override
        public void onError(final int errorInfo) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (OnErrorListener.this == mOnErrorListener) {
                        notifyError(errorInfo);
                    }
                }
            });
        }
    }

    private class OnSeekCompletedListener implements PlayerEngine.OnSeekCompletedListener {

        @Override
        public void onSeekCompleted() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Completes an orientation change that arrived mid-seek:
                    // onConfigurationChanged set the flag instead of resizing, and the resize is
                    // done once a seek reports completion.
                    if (OnSeekCompletedListener.this == mOnSeekCompletedListener &&
                            mProject != null && mIsSurfaceDimensionChanged) {
                        mIsSurfaceDimensionChanged = false;
                        updateOrientation(mProject.orientation());
                    }
                }
            });
        }
    }

    private static final String KEY_PROJECT_ID = "project_id";
    private static final String KEY_IS_LOW_SPEC_CODEC = "is_low_spec_codec";
    /**
     * Sentinel kept when the arguments carry no project id.
     */
    private static final long INVALID_PROJECT_ID = -999;
    private static final String KEY_DIM_SHOWN = "dim_shown";

    /**
     * Engine for the current surface. It is null until the surface is available and again after
     * the surface is destroyed, so every public control method checks it.
     */
    private PlayerEngine mPlayer;
    private Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> mProject;

    /**
     * True between startSeek and stopSeek; seek() is ignored outside that window, and a
     * configuration change inside it postpones the resize.
     */
    private boolean mIsSeeking;
    /**
     * Latest surface size reported by the TextureView, kept so it can be applied once prepare
     * completes.
     */
    private int mTextureWidth;
    private int mTextureHeight;
    private boolean mIsSurfaceDimensionChanged;
    private Surface mSurface;
    /**
     * Passed to RendererDbReader when the project is loaded.
     */
    private Boolean mIsLowSpecCodec = false;
    /**
     * Start position in microseconds handed to prepareAsync on every prepare, including
     * re-prepares after a stop.
     */
    private long mPrepareSeekTimeUs = 0;
    /**
     * Starts true so that the first playerPrepareAndStart after the engine is built passes its
     * guard.
     */
    private boolean mPlayerStopped = true;
    /**
     * Set while a prepare is pending; surface size changes in that time are stored but not
     * forwarded to the engine.
     */
    private boolean mIsWaitingForPrepared = false;
    /**
     * Dim overlay state, saved with the instance state and re-applied on each prepare.
     */
    private boolean mIsDimShown = false;

    /**
     * Last rect computed by createPlayerRect, in display pixels; createPlayer clears it.
     */
    private Rect mMaxPlayerRect;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so every engine
     * callback is replayed on that thread.
     */
    private Handler mHandler = new Handler();

    private FrameLayout mScreenDim;

    // Listener that receives audio focus changes.
    // When pause is needed, will call pause().
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {

                @Override
                public void onAudioFocusChange(int focusChange) {
                    LogUtil.logD(TAG, "Audio focus changed:" + focusChange);
                    // Only the two loss cases pause playback. Gains, ducking and other changes are
                    // ignored, and playback does not resume on its own when focus returns.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // Pause
                            pause();
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
    * Callbacks for player states.
    */
    public interface OnPlayerListener {

        /**
        * Called after player prepared.
        */
        public void onPlayerPrepared();

        /**
        * Called after player prepare started.
        */
        public void onPlayerPrepareStarted();

        /**
        * Called after play started.
        */
        public void onPlayerStarted();

        /**
        * Called after play paused.
        */
        public void onPlayerPaused();

        /**
        * Called after play finished.
        */
        public void onPlayerFinished();

        /**
        * Called when duration changed.
        * @param duration movie duration
        */
        public void onDurationChanged(long duration);

        /**
        * Called from player progress.
        * @param duration movie duration
        * @param progress confirmed progress
        */
        public void onPlayerProgress(long duration, long progress);

        /**
        * Called if player stopped by error.
        * @param errorInfo error code
        */
        public void onPlayerStoppedByError(int errorInfo);
    }

    /**
     * Listener instances currently handed to the engine; createPlayer replaces each one, and the
     * callback classes compare against them by identity.
     */
    private OnStartListener mOnStartListener;
    private OnPauseListener mOnPauseListener;
    private OnStopListener mOnStopListener;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnProgressListener mOnProgressListener;
    private OnSeekCompletedListener mOnSeekCompletedListener;
    private long mProjectId = INVALID_PROJECT_ID;

    /**
     * Packs the id and codec flag into the arguments bundle, which onCreate reads back.
     */
    static PlayerFragment getInstance(long projectId, boolean isLowSpecCodec) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_PROJECT_ID, projectId);
        args.putBoolean(KEY_IS_LOW_SPEC_CODEC, isLowSpecCodec);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the id stays INVALID_PROJECT_ID and the codec flag stays false.
            mProjectId = args.getLong(KEY_PROJECT_ID, INVALID_PROJECT_ID);
            mIsLowSpecCodec = args.getBoolean(KEY_IS_LOW_SPEC_CODEC);
        }
        // Counts a play when the fragment instance is created; the database read and write run on
        // the calling thread.
        incrementPlayCount();
        // Retaining the instance keeps the engine, project and listeners across configuration
        // changes, and a retained fragment does not get onCreate again, so rotation does not bump
        // the play count.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreateView");

        // Return container view that contains the actual player view.
        FrameLayout layout = new FrameLayout(getActivity());
        // The container fills its parent only until updateOrientation replaces these params with
        // the exact player size.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(p);

        if (savedInstanceState != null) {
            // Restored here but applied later by notifyPrepared, because the dim overlay does not
            // exist until createTextureView runs.
            mIsDimShown = savedInstanceState.getBoolean(KEY_DIM_SHOWN);
        }

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.logD(TAG, "onSaveInstanceState() called.");
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_DIM_SHOWN, mIsDimShown);
    }

    /**
     * Fits a 16:9 box (LANDSCAPE), a 9:16 box (PORTRAIT) or a square into the real display size
     * and centers it; integer division truncates. For example, on a 1080x1920 display LANDSCAPE
     * gives height 1080*9/16 = 607 and top (1920-607)/2 = 656, so the rect is (0, 656, 1080,
     * 1263).
     */
    private Rect createPlayerRect(Orientation orientation) {
        Rect rect;

        // The right and bottom of the returned rect serve as the display width and height.
        Rect realSize = SystemUtil.getDisplayRealSize(getActivity());
        int displayWidth = realSize.right;
        int displayHeight = realSize.bottom;

        if (orientation == Orientation.LANDSCAPE) {
            int playerWidth = displayWidth;
            int playerHeight = playerWidth * 9 / 16;
            // Fitting by width overflows when the display is wider than 16:9. For example, at
            // 2400x1080 the height would be 1350, so it becomes 1080 with width 1920 and left 240.
            if (playerHeight > displayHeight) {
                playerHeight = displayHeight;
                playerWidth = playerHeight * 16 / 9;
            }

            int left = (displayWidth - playerWidth) / 2;
            int top = (displayHeight - playerHeight) / 2;
            int right = left + playerWidth;
            int bottom = top + playerHeight;

            rect = new Rect(left, top, right, bottom);
        } else if (orientation == Orientation.PORTRAIT) {
            int playerHeight = displayHeight;
            int playerWidth = playerHeight * 9 / 16;
            // Fitting by height overflows when the display is narrower than 9:16. For example, at
            // 1080x2400 the width would be 1350, so it becomes 1080 with height 1920 and top 240.
            if (playerWidth > displayWidth) {
                playerWidth = displayWidth;
                playerHeight = playerWidth * 16 / 9;
            }

            int left = (displayWidth - playerWidth) / 2;
            int top = (displayHeight - playerHeight) / 2;
            int right = left + playerWidth;
            int bottom = top + playerHeight;

            rect = new Rect(left, top, right, bottom);
        } else {
            // Otherwise use a centered square player that fits the display.
            int playerHeight =  Math.min(displayWidth, displayHeight);
            int playerWidth = playerHeight;

            int left = (displayWidth - playerWidth) / 2;
            int top = (displayHeight - playerHeight) / 2;
            int right = left + playerWidth;
            int bottom = top + playerHeight;

            rect = new Rect(left, top, right, bottom);
        }

        return rect;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        LogUtil.logD(TAG, "onPause");
        // Stopping marks the engine stopped, so the next onResume prepares it again from
        // mPrepareSeekTimeUs.
        stop();
        super.onPause();

        AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(mAudioFocusListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logD(TAG, "onResume");

        AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Once focus is held, a later loss of it calls pause() through mAudioFocusListener.
        am.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Does nothing while no engine has been built; in that case createPlayerAndStart prepares
        // it once the surface is available.
        playerPrepareAndStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removing the TextureView leads to onSurfaceTextureDestroyed, which stops and releases
        // the engine and its Surface.
        FrameLayout container = getContainerView();
        // Remove the player views so the TextureView is released.
        container.removeAllViews();
    }

    @Override
    public View getView() {
        // Returns the container's first child, which createTextureView makes the TextureView,
        // rather than the container itself; getChildAt gives null when the container has no
        // children, e.g. after onStop. Code that needs the container uses getContainerView.
        return ((ViewGroup) super.getView()).getChildAt(0);
    }

    /**
     * Add listener for player.
     * @param l listener
     */
    public void addListener(OnPlayerListener l) {
        // The set ignores a listener that is already registered.
        mListeners.add(l);
    }

    /**
     * Remove player listener.
     * @param l listener
     */
    public void removeListener(OnPlayerListener l) {
        mListeners.remove(l);
    }

    /**
     * Set seek time for the next prepare.
     * @param timeus Time in micro seconds
     */
    public void setPrepareSeekTime(long timeus) {
        // Read only by the next prepareAsync; it does not move a player that is already running.
        mPrepareSeekTimeUs = timeus;
    }

    public void play() {
        LogUtil.logD(TAG, "play");
        if (mPlayer != null) {
            // Focus is requested on every play, so playing again after a focus-loss pause asks for
            // focus again.
            mPlayer.start(mOnStartListener);

            AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void pause() {
        LogUtil.logD(TAG, "pause");
        if (mPlayer != null) {
            mPlayer.pause(mOnPauseListener);
        }
    }

    public void stop() {
        LogUtil.logD(TAG, "stop");
        if (mPlayer != null) {
            mPlayer.stop(mOnStopListener);
            // Set as soon as the stop is requested, without waiting for the engine to confirm it.
            mPlayerStopped = true;
        }
    }

    public void seek(long timeus) {
        LogUtil.logV(TAG, "seek:" + timeus);
        // Seeks are forwarded only between startSeek and stopSeek; other calls are dropped.
        if (mPlayer != null && mIsSeeking) {
            mPlayer.seekTo(timeus, mOnSeekCompletedListener);
        }
    }

    public void startSeek() {
        LogUtil.logD(TAG, "startSeek");
        if (mPlayer != null && !mIsSeeking) {
            mIsSeeking = true;
            mPlayer.startSeek();
        }
    }

    public void stopSeek() {
        LogUtil.logD(TAG, "stopSeek");
        if (mPlayer != null && mIsSeeking) {
            mPlayer.stopSeek();
            mIsSeeking = false;
        }
    }

    private void setSurfaceDimension(int width, int height) {
        // Non-positive sizes and a missing engine are skipped.
        if (width > 0 && height > 0 && mPlayer != null) {
            mPlayer.setSurfaceDimension(width, height);
        }
    }

    private void notifyDuration(long duration) {
        LogUtil.logD(TAG, "notifyDuration");

        // Called from the loader thread in createPlayer rather than through mHandler, so listeners
        // get onDurationChanged off the UI thread.
        for (OnPlayerListener listener : mListeners) {
            listener.onDurationChanged(duration);
        }
    }

    private void notifyPrepareStarted() {
        LogUtil.logD(TAG, "notifyPrepareStarted");

        for (OnPlayerListener listener : mListeners) {
            listener.onPlayerPrepareStarted();
        }
    }

    private void notifyPrepared() {
        LogUtil.logD(TAG, "notifyPrepared");

        for (OnPlayerListener listener : mListeners) {
            listener.onPlayerPrepared();
        }

        // Re-applies the dim state restored in onCreateView, now that the overlay exists.
        setDimScreen(mIsDimShown);
    }

    private void notifyStarted() {
        LogUtil.logD(TAG, "notifyStarted");

        for (OnPlayerListener listener : mListeners) {
            listener.onPlayerStarted();
        }
    }

    private void notifyPaused() {
        LogUtil.logD(TAG, "notifyPaused");

        for (OnPlayerListener listener : mListeners) {
            listener.onPlayerPaused();
        }
    }

    private void notifyFinished() {
        LogUtil.logD(TAG, "notifyFinished");

        for (OnPlayerListener listener : mListeners) {
            listener.onPlayerFinished();
        }
    }

    private void notifyProgress(long duration, long progress) {
        LogUtil.logV(TAG, "notifyProgress duration:" + duration + " progress:" + progress);

        for (OnPlayerListener listener : mListeners) {
            listener.onPlayerProgress(duration, progress);
        }
    }

    private void notifyError(int errorInfo) {
        LogUtil.logD(TAG, "notifyError");

        for (OnPlayerListener listener : mListeners) {
            listener.onPlayerStoppedByError(errorInfo);
        }
    }

    /**
     * Copy-on-write iteration lets listeners add or remove themselves from inside a callback. It
     * also lets notifyDuration iterate on the loader thread while the UI thread changes the set.
     */
    private final Set<OnPlayerListener> mListeners =
            new CopyOnWriteArraySet<OnPlayerListener>();

    /**
     * Must run after onCreateView, because the loaded project is laid out into the container. The
     * fresh listener instances make callbacks from any earlier engine be ignored before loading
     * even starts.
     */
    public void createPlayer() {
        LogUtil.logD(TAG, "createPlayer");

        mProject = null;
        mMaxPlayerRect = null;

        mOnCompletionListener = new OnCompletionListener();
        mOnProgressListener = new OnProgressListener();
        mOnErrorListener = new OnErrorListener();
        mOnPauseListener = new OnPauseListener();
        mOnStopListener = new OnStopListener();
        mOnStartListener = new OnStartListener();
        mOnPreparedListener = new OnPreparedListener();
        mOnSeekCompletedListener = new OnSeekCompletedListener();

        Runnable task = new Runnable() {

            @Override
            public void run() {
                // The project read runs here to keep the database work off the UI thread;
                // getActivity is called from this worker thread.
                final Context context = getActivity().getApplicationContext();
                RendererDbReader reader = new RendererDbReader(mIsLowSpecCodec);
                final Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project =
                        reader.getProject(mProjectId, context, true);
                // If the project cannot be read, nothing further happens: no duration is sent and
                // no views or engine are created.
                if (project != null) {
                    // Converts milliseconds to microseconds, the unit used for seek and prepare
                    // times; for example, 12500 ms becomes 12,500,000.
                    long duration = ProjectHelper.getDurationMs(project) * 1000L;
                    notifyDuration(duration);
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Update player screen rect according to project
                            // orientation
                            mProject = project;
                            // Layout changes and view creation must happen on the UI thread, which
                            // is why this part runs through runOnUiThread.
                            updateOrientation(mProject.orientation());
                            // Create texture view
                            TextureView textureView = createTextureView();
                            // Set parameters and listeners.
                            preparePlayer(textureView);
                        }
                    });
                }
            }

        };

        // A one-off single thread; shutdown lets it finish the submitted task and then end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(task);
        executor.shutdown();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // During a seek the resize is postponed, and OnSeekCompletedListener picks up the flag.
        if (mIsSeeking) {
            mIsSurfaceDimensionChanged = true;
            // Stop seek at change orientation
            stopSeek();
        } else if (mProject != null) {
            updateOrientation(mProject.orientation());
        }
    }

    public void updateOrientation(Orientation orientation) {
        // Sets the container, centered in its parent, to the exact pixel size of the fitted rect.
        // The TextureView and the overlay fill the container through MATCH_PARENT, so their size
        // follows it.
        mMaxPlayerRect = createPlayerRect(orientation);

        // Resize the container view to the player rect.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                mMaxPlayerRect.width(), mMaxPlayerRect.height());
        param.gravity = Gravity.CENTER;
        FrameLayout container = getContainerView();
        container.setLayoutParams(param);
    }

    private TextureView createTextureView() {
        FrameLayout container = getContainerView();
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        param.gravity = Gravity.CENTER;
        // Added first, so it sits at index 0, which getView returns.
        TextureView textureView = new TextureView(getActivity());
        container.addView(textureView, param);

        // Create dim screen view
        mScreenDim = new FrameLayout(getActivity());
        mScreenDim.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dim));
        // Added after the TextureView, so it draws on top of the video.
        container.addView(mScreenDim, param);
        mScreenDim.setVisibility(View.INVISIBLE);

        return textureView;
    }

    private FrameLayout getContainerView() {
        // super.getView is the FrameLayout built in onCreateView; getView is overridden to return
        // that layout's child instead.
        return (FrameLayout) super.getView();
    }

    private void preparePlayer(TextureView textureView) {
        // Raised before the surface listener is set, so size changes arriving before prepare
        // completes are held back.
        mIsWaitingForPrepared = true;

        // Set listener.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                LogUtil.logD(TAG, "onSurfaceTextureSizeChanged, width=" +
                        width + ", height=" + height);
                mTextureWidth = width;
                mTextureHeight = height;
                // While a prepare is pending, only the size is stored; OnPreparedListener applies
                // it once prepare completes.
                if (!mIsWaitingForPrepared) {
                    setSurfaceDimension(width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                LogUtil.logD(TAG, "onSurfaceTextureDestroyed");
                if (mPlayer != null) {
                    // The engine reference is copied because mPlayer is cleared right after; the
                    // engine is released only once it reports the stop.
                    final PlayerEngine player = mPlayer;
                    mPlayer.stop(new PlayerEngine.OnStopListener() {

                        @Override
                        public void onStopped() {
                            player.release();
                        }
                    });
                    mPlayerStopped = true;
                }
                mPlayer = null;
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                LogUtil.logD(TAG, "onSurfaceTextureAvailable, width=" + width + ", height=" +
                        height);
                mTextureWidth = width;
                mTextureHeight = height;
                mSurface = new Surface(surface);
                // No engine is built without a loaded project; the Surface is still kept.
                if (mProject != null) {
                    createPlayerAndStart();
                }
            }
        });
    }

    private void createPlayerAndStart() {
        // Stops an engine left from a previous surface, if there is one; with an engine present
        // this also sets mPlayerStopped, so the prepare below passes its guard.
        stop();

        // The new engine draws into mSurface at the size the TextureView last reported.
        mPlayer = new PlayerEngine(getActivity().getApplicationContext(), mSurface,
                PlayerFragmentSetupTaskLoader.getSequencerInputCreator(
                        getActivity().getApplicationContext(), mProject),
                mTextureWidth, mTextureHeight,
                mOnCompletionListener, mOnProgressListener, mOnErrorListener);

        // Start player
        playerPrepareAndStart();
    }

    private void playerPrepareAndStart() {
        LogUtil.logD(TAG, "playerPrepareAndStart mPlayerStopped="+mPlayerStopped);
        // The mPlayerStopped guard keeps onResume from re-preparing a player that is already
        // running. After stop() it prepares again from mPrepareSeekTimeUs.
        if (mPlayer != null && mPlayerStopped) {
            mPlayerStopped = false;
            // Completion arrives through mOnPreparedListener; listeners are told now that the
            // prepare has begun.
            mPlayer.prepareAsync(mPrepareSeekTimeUs, mOnPreparedListener);
            notifyPrepareStarted();
        }
    }

    /**
     * Show/hide dim screen for player.
     * @param isDim True to show. False for hide.
     */
    public void setDimScreen(boolean isDim) {
        // Before createTextureView has run there is no overlay, so the call is ignored and
        // mIsDimShown keeps its old value.
        if (mScreenDim != null) {
            if (isDim) {
                mScreenDim.setVisibility(View.VISIBLE);
                // Registering a click listener makes the overlay clickable, so taps on it are
                // consumed instead of reaching views beneath it.
                mScreenDim.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Consume clicks while dimmed.
                    }
                });
            } else {
                mScreenDim.setVisibility(View.INVISIBLE);
                mScreenDim.setOnClickListener(null);
            }
            mIsDimShown = isDim;
        }
    }

    private void incrementPlayCount() {
        // Relies on mProjectId having been read from the arguments just before in onCreate; if the
        // reader returns null, neither the count nor the event changes.
        Context context = getActivity().getApplicationContext();
        WritableProject project = (WritableProject) new WritableProjectDbReader().getProject(mProjectId,
                context, false);
        if (project != null) {
            project.incrementPlayCount(context);
            // The event label is the count read back from the project object after
            // incrementPlayCount.
            TrackingUtil.sendEvent("Play Count", String.valueOf(project.playCount()), null, 0);
        }
    }
}
