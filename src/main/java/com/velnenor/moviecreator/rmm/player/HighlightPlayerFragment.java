/*
 * Hosts a movie player screen that builds the controller, screen and end-action views and drives a
 * HighlightPlayerEngine through initialize, prepare, start, pause and stop. onStart creates the
 * engine and posts creation of the surface texture. When the texture becomes available, the engine
 * is initialized with its Surface, the injected input source creator and the orientation, and is
 * then prepared once the texture has a size. Engine callbacks arrive on a main-looper handler and
 * update the play/pause label, the progress bar and the screen-on flag; completion rewinds to zero
 * and shows the end-action panel. Controller visibility changes through two runnables posted on
 * mHandler, with an auto-hide after 3000 ms that is armed only while the engine is STARTED.
 */
package com.velnenor.moviecreator.rmm.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.ui.widget.PlayPauseButtonBase;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.moviecreator.rmm.util.SystemUiVisibilitySetter;

/**
 * Shows controllers and a surface texture. Users can interact with movie through this UI.
 */

public class HighlightPlayerFragment extends Fragment {

    /**
     * Controllers should be invisible when engine is playing movie for this time period
     */
    private static final int HIDE_PLAYER_CONTROLLER_DELAY = 3000;

    /**
     * An interface to listen controller's visibility.
     * When controller's visibility change,
     * onControllerVisibilityChanged() will be called to inform the event to Activity.
     */
    public interface IListener {

        /**
         * Callback method for informing visibility change of controllers to main activity.
         * @param isVisible controller's visibility status. "true" means it's visible.
         */
        void onControllerVisibilityChanged(boolean isVisible);


        /**
         * Called when playback caused an error.
         *
         * @param what the type of error that has occurred
         */
        void onError(int what);
    }

    /**
     * Interface for the end action click listener
     */
    public interface OnEndActionListener {
        /**
         * Called when the share with other apps button is clicked
         */
        void onShareOtherAppsClick();
    }

    /**
     * The actual entity that will deal with media related operation
     */
    private HighlightPlayerEngine mHighlightPlayerEngine;

    /**
     * True whenever this fragment has not asked the engine to prepare; prepareAsync proceeds only
     * while it is true and clears it, while stop() and texture destruction set it back, so the two
     * prepareAsync callers (texture available, onResume) cannot prepare twice.
     */
    private boolean mPlayerStopped = true;

    /**
     * A controller UI for main screen View
     */
    private HighlightPlayerControllers mControllerView;

    /**
     * Mostly about setting surface texture
     */
    private HighlightPlayerScreen mScreenView;

    /**
     * Inject input source
     */
    private PlayerEngine.ISequencerInputCreator mInputSourceCreator;

    /**
     * Width last reported by the texture; it is zero before the texture exists and after it is
     * destroyed, and prepareAsync returns early while it or the height is below 1.
     */
    private int mTextureWidth = 0;

    private int mTextureHeight = 0;

    /**
     * Specify that surface view is portrait or landscape
     */
    private Orientation mMovieView = Orientation.LANDSCAPE;

    /**
     * Keep display rotation for checking whether display is rotate from portrait to landscape
     * or not.
     */
    private int mRotation = 0;

    /**
     * Source uri of the project
     */
    private String mSource;

    /**
     * Title of the project
     */
    private String mTitle;

    /**
     * Story button area and screen dim wrapper, shown and hidden together with the controllers.
     */
    private HighlightPlayerUi mPlayerUi;

    /**
     * Bottom dimmer strip placed by setNavigationBarStyle; it is set VISIBLE with the controllers
     * and INVISIBLE, which keeps its layout space, when they hide.
     */
    private LinearLayout mPlayerUiDimmer;

    /**
     * When true, onCreateView hides the controls at once and onPrepared starts playback, then
     * clears the flag so later prepares leave the movie paused.
     */
    private boolean mAutoPlay;

    /**
     * Panel shown after playback completes; while it is VISIBLE the auto-hide runnable leaves the
     * controllers up and the play/pause button is GONE.
     */
    private LinearLayout mEndActionView;

    /**
     * Created in onCreate on the lifecycle thread; every visibility runnable and the display
     * listener run on it, so it must exist before onCreateView.
     */
    private Handler mHandler;

    /**
     * Optional; a share click is ignored while this is null.
     */
    private OnEndActionListener mEndActionListener;

    private HighlightPlayerControllers.OnControlListener mPlayerControllerListener
            = new HighlightPlayerControllers.OnControlListener() {
        @Override
        public void onSeekOnProgressBar(long progress) {
            if (mHighlightPlayerEngine != null) {
                mHighlightPlayerEngine.seek(progress);
            }
            // Change visibility in case start play when the end action view is visible.
            switchEndActionVisibility(false);
        }

        @Override
        public void onStopTrackingTouch() {
            // Ends the seek and re-arms auto-hide, which only takes effect if the engine is
            // STARTED.
            if (mHighlightPlayerEngine != null) {
                mHighlightPlayerEngine.stopSeek();
            }
            restartControllerInvisibleTicker(true);
        }

        @Override
        public void onStartTrackingTouch() {
            if (mHighlightPlayerEngine != null) {
                mHighlightPlayerEngine.startSeek();
            }
            mHandler.removeCallbacks(mInvisibleControllerEnabler);
        }

        @Override
        public void onPlayPauseButtonClick(boolean isPlaying) {
            Dog.d("PLYR").arg("isPlaying", isPlaying).pet();
            if (mHighlightPlayerEngine == null) {
                Dog.d("PLYR").msg("Called before engine is ready").pet();
                return;
            }
            if (mHighlightPlayerEngine.getState().equals(HighlightPlayerEngine.State.PREPARING)) {
                Dog.d("PLYR").msg("Called while engine is preparing").pet();
                return;
            }
            if (isPlaying) {
                mHighlightPlayerEngine.pause();
                mHandler.removeCallbacks(mInvisibleControllerEnabler);
            } else {
                mHighlightPlayerEngine.start();
            }
        }

        // Hiding goes through the posted runnable, so the end-action check and the activity's
        // okToHideUiParts still apply.
        @Override
        public void onPlayToPauseAnimationFinished() {
            // Hide controllers right after playToPauseButton animation is finished.
            invisibleControllers();
        }

        @Override
        public void onPlayToPauseAnimationTouched(boolean isTouchDown) {
            if (isTouchDown) {
                mHandler.removeCallbacks(mInvisibleControllerEnabler);
            } else {
                restartControllerInvisibleTicker(true);
            }
        }
    };

    /**
     * The story button has the same effect as the end panel's edit button: the activity finishes
     * with the VIEW_STORY result.
     */
    private HighlightPlayerUi.IListener mPlayerUiListener = new HighlightPlayerUi.IListener() {
        @Override
        public void onViewStoryButtonClicked() {
            onEditMovieButtonClicked();
        }
    };

    private HighlightPlayerEngine.IHighlightPlayerListener mPlayerEngineListener
            = new HighlightPlayerEngine.IHighlightPlayerListener() {
        @Override
        public void onPrepared() {
            Dog.d("PLYR").pet();
            if (mAutoPlay) {
                mAutoPlay = false;
                if (mHighlightPlayerEngine != null) {
                    mHighlightPlayerEngine.start();
                }
            } else if (mControllerView != null) {
                setPlayButtonLabel(PlayPauseButtonBase.LabelImage.PLAY);
            }
        }

        @Override
        public void onStarted() {
            Dog.d("PLYR").pet();
            setWakelock(true);

            restartControllerInvisibleTicker(true);

            runOnUiThreadWhenActivityIsLive(new Runnable() {
                @Override
                public void run() {
                    setPlayButtonLabel(PlayPauseButtonBase.LabelImage.PAUSE);
                }
            });
        }

        @Override
        public void onPaused() {
            Dog.d("PLYR").pet();
            setWakelock(false);
            visibleControllers();

            runOnUiThreadWhenActivityIsLive(new Runnable() {
                @Override
                public void run() {
                    setPlayButtonLabel(PlayPauseButtonBase.LabelImage.PLAY);
                }
            });
        }

        @Override
        public void onPlaybackCompleted() {
            Dog.d("PLYR").pet();
            // reset engine's progress
            if (mHighlightPlayerEngine != null) {
                mHighlightPlayerEngine.startSeek();
                mHighlightPlayerEngine.seek(0L);
                mHighlightPlayerEngine.stopSeek();
            }

            setWakelock(false);
            visibleControllers();
            runOnUiThreadWhenActivityIsLive(new Runnable() {
                @Override
                public void run() {
                    if (mControllerView != null) {
                        mControllerView.setProgress(0L);
                        setPlayButtonLabel(PlayPauseButtonBase.LabelImage.PLAY);
                    }
                }
            });
            switchEndActionVisibility(true);
        }

        @Override
        public void onProgress(final long durationUs, final long progressUs) {
            Dog.v("PLYR").arg("durationUs", durationUs).arg("progressUs", progressUs).pet();

            runOnUiThreadWhenActivityIsLive(new Runnable() {
                @Override
                public void run() {
                    if (mControllerView != null) {
                        mControllerView.setProgress(progressUs);
                    }
                }
            });
        }

        @Override
        public void onError(int errorInfo) {
            Dog.i("PLYR").arg("errorInfo", errorInfo).pet();
            setWakelock(false);
            // Inform the activity about the error.
            if (getActivity() instanceof IListener) {
                ((IListener) getActivity()).onError(errorInfo);
            }
            runOnUiThreadWhenActivityIsLive(new Runnable() {
                @Override
                public void run() {
                    setPlayButtonLabel(PlayPauseButtonBase.LabelImage.PLAY);
                }
            });
        }

        /**
         * Run Runnable on the UI thread if the activity is live.
         */
        private void runOnUiThreadWhenActivityIsLive(Runnable runnable) {
            // getActivity() returns null once the fragment is detached, so late engine events are
            // dropped instead of posted.
            if (getActivity() != null) {
                getActivity().runOnUiThread(runnable);
            }
        }
    };

    private TextureView.SurfaceTextureListener mScreenSurfaceTextureListener
            = new TextureView.SurfaceTextureListener() {

        // Surface wrapping the texture, kept so the same object handed to the engine can be
        // released when the texture is destroyed.
        private Surface mSurface;

        // Initialization happens only when an input creator was given through createInstance and
        // onStart created an engine (storage permission granted). initialize returns the movie
        // duration for the progress bar, and prepareAsync now passes its size check.
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Dog.d("PLYR").arg("width", width).arg("height", height).pet();
            mTextureWidth = width;
            mTextureHeight = height;

            if (mInputSourceCreator != null && mHighlightPlayerEngine != null) {
                mSurface = new Surface(surface);
                long duration = mHighlightPlayerEngine.initialize(mSurface,
                        mInputSourceCreator,
                        mMovieView,
                        getActivity());
                if (mControllerView != null) {
                    mControllerView.setDuration(duration);
                }
                prepareAsync();
            }
        }

        // The stored size feeds prepareAsync's check, and the engine receives it for rendering.
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Dog.d("PLYR").arg("width", width).arg("height", height).pet();
            mTextureWidth = width;
            mTextureHeight = height;

            if (mHighlightPlayerEngine != null) {
                mHighlightPlayerEngine.setSurfaceDimension(width, height);
            }
        }

        // Releases the engine, detaches the listener and drops the reference so the next onStart
        // builds a fresh one; resetting the stopped flag and size makes prepareAsync wait for the
        // next texture. Returning true lets TextureView release the SurfaceTexture.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Dog.d("PLYR").pet();
            if (mHighlightPlayerEngine != null) {
                mHighlightPlayerEngine.release();
                mHighlightPlayerEngine.removeListener(mPlayerEngineListener);
                mHighlightPlayerEngine = null;
                if (mSurface != null) {
                    mSurface.release();
                }
            }
            mPlayerStopped = true;
            mTextureWidth = 0;
            mTextureHeight = 0;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            //Do nothing
        }
    };

    /**
     * Passed when audio focus is requested in onResume and abandoned in onPause; focus changes are
     * only logged here.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener
            = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Dog.d("PLYR").arg("focusChange", focusChange).pet();
            switch (focusChange) {
                default: break;
            }
        }
    };

    private DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            // Do nothing
        }

        @Override
        public void onDisplayChanged(int displayId) {
            // The fragment may already be detached from its activity when this is called.
            if (isDetached() || getActivity() == null) {
                return;
            }
            // Rotation values run 0 to 3 for 0 to 270 degrees; e.g. going from 1 to 3 gives a
            // difference of 2 and re-lays out both areas, while going from 0 to 1 gives 1 and does
            // nothing here.
            int currentRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            /*
             * A difference of 2 means the display turned by 180 degrees, e.g. from
             * landscape to reverse landscape.
             */
            if (Math.abs(currentRotation - mRotation) == 2) {
                overwriteProgressAreaLayout(getView());
                overwriteViewStoryAreaLayout(getView());
            }
            // Updated on every display change so the next comparison uses the latest rotation.
            mRotation = currentRotation;
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            // Do nothing
        }
    };

    /**
     * Shows the controllers, story UI and dimmer, then notifies an IListener activity; it runs
     * only through visibleControllers.
     */
    private Runnable mVisibleControllerEnabler = new Runnable() {
        @Override
        public void run() {
            if (mControllerView != null) {
                mControllerView.makeVisible(true);
            }
            if (mPlayerUi != null) {
                mPlayerUi.changeUiVisibility(true);
            }
            if (mPlayerUiDimmer != null){
                mPlayerUiDimmer.setVisibility(View.VISIBLE);
            }
            if (getActivity() instanceof IListener) {
                ((IListener) getActivity()).onControllerVisibilityChanged(true);
            }
        }
    };

    /**
     * Does nothing while the end-action panel is showing, so controllers stay up after completion.
     */
    private Runnable mInvisibleControllerEnabler = new Runnable() {
        @Override
        public void run() {
            if (mEndActionView.getVisibility() != View.VISIBLE) {
                doInvisibleControllers();
            }
        }
    };


    /**
     * Make controllers visible
     */
    public void visibleControllers() {
        // Removing before posting leaves at most one pending copy, and posting defers the work to
        // mHandler's thread after the current event.
        mHandler.removeCallbacks(mVisibleControllerEnabler);
        mHandler.post(mVisibleControllerEnabler);
    }

    /**
     * Make controllers invisible
     */
    public void invisibleControllers() {
        mHandler.removeCallbacks(mInvisibleControllerEnabler);
        mHandler.post(mInvisibleControllerEnabler);
    }

    /**
     * Toggle the controller visibility.
     */
    public void toggleControllerVisibility() {
        // Requires onCreateView to have run, since the controller view is read without a null
        // check.
        if (mControllerView.isVisible()) {
            invisibleControllers();
        } else {
            visibleControllers();
        }
    }

    /**
     * Restart invisible controller ticker.
     */
    public void restartControllerInvisibleTicker(boolean isEngineOnlyMover) {
        // With isEngineOnlyMover true the timer is armed only while the engine is STARTED; false
        // arms it regardless. E.g. paused with true does nothing, while playing with true hides
        // after 3000 ms unless cancelled.
        boolean isEngineStarted = false;
        if ((mHighlightPlayerEngine != null)
                && mHighlightPlayerEngine.getState().equals(HighlightPlayerEngine.State.STARTED)) {
            isEngineStarted = true;
        }
        if (!isEngineOnlyMover || isEngineStarted) {
            mHandler.removeCallbacks(mInvisibleControllerEnabler);
            mHandler.postDelayed(mInvisibleControllerEnabler, HIDE_PLAYER_CONTROLLER_DELAY);
        }
    }

    /**
     * Cancel invisible controller ticker.
     */
    public void cancelInvisibleTicker() {
        mHandler.removeCallbacks(mInvisibleControllerEnabler);
    }

    /**
     * Should be called when edit this project button has clicked
     */
    private void onEditMovieButtonClicked() {
        // Returns RESULT_OK with the VIEW_STORY extra set to true and finishes the host; this
        // needs the fragment to be attached.
        Intent intent = new Intent();
        intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.VIEW_STORY", true);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Create fragment for showing movie.
     * @param inputSourceCreator An instance of the
     *                           {@link com.velnenor.moviecreator.rmm.player.PlayerEngine.ISequencerInputCreator}
     *                           interface for creating input sources to the player.
     * @param movieOrientation The orientation of the movie and view.
     * @param source The uri of the project
     * @param projectName The name of the project
     * @return {HighlightPlayerFragment instance}
     */
    static HighlightPlayerFragment createInstance(
            PlayerEngine.ISequencerInputCreator inputSourceCreator,
            Orientation movieOrientation,
            String source,
            String projectName)
        throws IllegalArgumentException {
        // Throws before construction if either required value is null; source and project name are
        // stored without checks.
        if (inputSourceCreator == null || movieOrientation == null) {
            throw new IllegalArgumentException(
                    "Must not pass null to create HighlightPlayerFragment");
        }
        HighlightPlayerFragment fragment = new HighlightPlayerFragment();

        fragment.mInputSourceCreator = inputSourceCreator;
        fragment.mMovieView = movieOrientation;
        fragment.mSource = source;
        fragment.mTitle = projectName;

        return fragment;
    }

    /**
     * Set if player should start once prepared.
     * @param play Whether or not to start when prepared.
     */
    public void setAutoPlay(boolean play) {
        mAutoPlay = play;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The controllers, story UI, dimmer and end panel all come from this one layout, and later
        // methods look up their areas by id in it.
        View rootView = inflater.inflate(R.layout.player_controller_layout, container, false);

        mControllerView = new HighlightPlayerControllers((RelativeLayout) rootView.findViewById(
                R.id.highlight_player_controllers_container), mPlayerControllerListener, getActivity());

        mPlayerUi = new HighlightPlayerUi(getActivity(),
                rootView.findViewById(R.id.player_ui_story_button_area),
                rootView.findViewById(R.id.highlight_player_screen_dim),
                mPlayerUiListener);

        // Register dummy dimmer(Please refer to player_controller_layout.xml)
        mPlayerUiDimmer = (LinearLayout) rootView.findViewById(R.id.player_ui_dimmer);
        // Move dimmer to navigation
        setNavigationBarStyle(getResources().getConfiguration());

        // With autoplay, the controls are hidden directly instead of posted, so they are not shown
        // before playback starts.
        if (mAutoPlay) {
            mControllerView.makeInvisible(false);
            doInvisibleControllers();
        }

        FrameLayout screenLayout = (FrameLayout) rootView.findViewById(R.id.highlight_player_screen_container);
        FrameLayout screenDim = (FrameLayout) rootView.findViewById(R.id.highlight_player_screen_dim);
        mEndActionView = (LinearLayout) rootView.findViewById(R.id.highlight_player_end_action);
        ((TextView) mEndActionView.findViewById(R.id.share_other_apps_text)).setText(
                R.string.movie_creator_strings_share_txt);

        mScreenView = new HighlightPlayerScreen(screenLayout);

        // A press on the screen or dim layer toggles the controllers and consumes ACTION_DOWN;
        // other actions return false.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mControllerView.isVisible()) {
                        invisibleControllers();
                    } else {
                        visibleControllers();
                    }
                    return true;
                }
                return false;
            }
        };
        screenLayout.setOnTouchListener(touchListener);
        screenDim.setOnTouchListener(touchListener);

        adjustEndActionLayout();

        rootView.findViewById(R.id.share_other_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEndActionListener != null) {
                    mEndActionListener.onShareOtherAppsClick();
                }
            }
        });
        // Hides the panel and starts from the position that completion rewound to zero.
        rootView.findViewById(R.id.replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchEndActionVisibility(false);
                play();
            }
        });
        rootView.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditMovieButtonClicked();
            }
        });

        // The starting rotation is stored before the listener is registered so the first change
        // compares against it; callbacks arrive on mHandler and are unregistered in onDestroyView.
        mRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        DisplayManager displayManager = (DisplayManager) (getActivity().getSystemService(Context.DISPLAY_SERVICE));
        displayManager.registerDisplayListener(mDisplayListener, mHandler);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("PLYR").pet();
        // Retaining the instance keeps these fields, including the input creator and orientation,
        // across activity re-creation, and onCreate is not called again for a retained fragment.
        setRetainInstance(true);

        if (mHighlightPlayerEngine != null) {
            mHighlightPlayerEngine.release();
        }

        // Bound to the looper of the calling thread, which is the main thread for lifecycle calls.
        mHandler = new Handler();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("re-created", true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dog.d("PLYR").pet();

        // Without read-storage permission no engine is made, so the texture callbacks and
        // prepareAsync do nothing until a later onStart.
        if (!PermissionChecker.isReadExternalStoragePermissionGranted(getActivity())) {
            return;
        }

        // Use a main looper handler to ensure that engine events are being processed
        // on the main thread.
        mHighlightPlayerEngine = new HighlightPlayerEngine(new Handler(Looper.getMainLooper()));
        mHighlightPlayerEngine.addListener(mPlayerEngineListener);

        // Texture creation is deferred by posting, and both fields are checked again because they
        // may be cleared first; the initial point comes from the bar so playback resumes where it
        // stands.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // firstly create the surface texture so that it initializes.
                if (mScreenView != null && mHighlightPlayerEngine != null) {
                    mScreenView.createSurfaceTexture(mMovieView,
                            getActivity(),
                            new Handler(),
                            mScreenSurfaceTextureListener);
                    mHighlightPlayerEngine.setInitialPoint(
                            mControllerView.getProgress());
                }
            }
        });
    }

    @Override
    public void onStop() {
        // The screen's views are removed on stop, and the next onStart creates a new surface
        // texture.
        Dog.d("PLYR").pet();
        // free player states
        if (mScreenView != null) {
            mScreenView.removeViews();
        }

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Dog.d("PLYR").pet();

        // Reattaches the listener detached in onPause; the engine is prepared here only if the
        // texture already has a size, otherwise the first prepare comes from
        // onSurfaceTextureAvailable. With autoplay pending the controls stay hidden.
        if (mControllerView != null) {
            mControllerView.setListener(mPlayerControllerListener);
            mControllerView.startObserveControllers();
            if (!mAutoPlay) {
                visibleControllers();
            }
            if (mHighlightPlayerEngine != null) {
                mHighlightPlayerEngine.setInitialPoint(mControllerView.getProgress());
                prepareAsync();
            }
        }
         // Request an audio focus to interwork with other applications
        AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // STREAM_MUSIC with AUDIOFOCUS_GAIN requests long-term focus for playback.
        audio.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Re-applies both area layouts for the current window, since the display may have changed
        // while paused.
        overwriteProgressAreaLayout(getView());
        overwriteViewStoryAreaLayout(getView());
    }

    @Override
    public void onPause() {
        // stop() sets the stopped flag, so the prepareAsync in the next onResume can run again.
        Dog.d("PLYR").pet();
        // stop the player
        stop();
        // Both pending visibility runnables are dropped so none fire on a paused fragment.
        mHandler.removeCallbacks(mVisibleControllerEnabler);
        mHandler.removeCallbacks(mInvisibleControllerEnabler);

        // The controller listener stays detached until onResume.
        mControllerView.setListener(null);
        mControllerView.stopObserveControllers();

        super.onPause();
        AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        audio.abandonAudioFocus(mAudioFocusListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the controller views and unregisters the display listener registered in
        // onCreateView.
        mControllerView.releaseViews();
        DisplayManager displayManager = (DisplayManager) (getActivity().getSystemService(Context.DISPLAY_SERVICE));
        displayManager.unregisterDisplayListener(mDisplayListener);
    }

    @Override
    public void onDestroy() {
        Dog.d("PLYR").pet();

        // Views are dropped here; the callbacks and runnables check them for null before use.
        mControllerView.destroy();

        mControllerView = null;
        mScreenView = null;

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-lays out the progress and story areas, the navigation styling, screen orientation and
        // end panel padding for the new configuration.
        overwriteProgressAreaLayout(getView());
        overwriteViewStoryAreaLayout(getView());
        setNavigationBarStyle(newConfig);
        mScreenView.updateOrientation(mMovieView, getActivity());
        adjustEndActionLayout();
    }

    public void pause() {
        Dog.d("PLYR").pet();

        // Pauses only from STARTED; calls in any other state are ignored.
        if ((mHighlightPlayerEngine != null) && mHighlightPlayerEngine.getState().equals(HighlightPlayerEngine.State.STARTED)) {
            mHighlightPlayerEngine.pause();
        }
    }

    public void play() {
        Dog.d("PLYR").pet();

        // Starts without a state check whenever an engine exists.
        if (mHighlightPlayerEngine != null) {
            mHighlightPlayerEngine.start();
        }
    }

    public void stop() {
        Dog.d("PLYR").pet();

        // The engine is stopped only if prepareAsync had cleared the flag; the flag is set to true
        // in every case so the next prepareAsync proceeds.
        if (mHighlightPlayerEngine != null) {
            if (!mPlayerStopped) {
                mHighlightPlayerEngine.stop();
            }
        }
        mPlayerStopped = true;
    }

    public void prepareAsync() {
        Dog.d("PLYR").pet();

        // E.g. onResume before the texture exists sees size 0 and returns with the flag still
        // true; a later texture of 1080x1920 passes, clears the flag and prepares only from
        // INITIALIZED or STOPPED. Other states clear the flag without preparing.
        if (mTextureWidth < 1 || mTextureHeight < 1) {
            return;
        }

        if (mHighlightPlayerEngine != null) {
            if (mPlayerStopped) {
                mPlayerStopped = false;
                HighlightPlayerEngine.State engineState = mHighlightPlayerEngine.getState();
                if (engineState.equals(HighlightPlayerEngine.State.INITIALIZED)
                        || engineState.equals(HighlightPlayerEngine.State.STOPPED)) {
                    mHighlightPlayerEngine.prepareAsync();
                }
            }
        }
    }

    public void togglePlayPause() {
        // Starts from any state other than STARTED, including PREPARING, unlike the button
        // handler.
        if (mHighlightPlayerEngine != null) {
            if (mHighlightPlayerEngine.getState().equals(HighlightPlayerEngine.State.STARTED)) {
                mHighlightPlayerEngine.pause();
            } else {
                mHighlightPlayerEngine.start();
            }
        }
    }

    /**
     * Set OnEndActionListener
     * @param listener
     */
    public void setOnEndActionListener(OnEndActionListener listener) {
        mEndActionListener = listener;
    }

    public void switchEndActionVisibility(boolean isVisible) {
        // The end panel and the play/pause button are mutually exclusive: one is VISIBLE while the
        // other is GONE.
        if (isVisible) {
            mEndActionView.setVisibility(View.VISIBLE);
            mControllerView.switchPlayPauseButtonVisible(View.GONE);
        } else {
            mEndActionView.setVisibility(View.GONE);
            mControllerView.switchPlayPauseButtonVisible(View.VISIBLE);
        }
    }

    private void overwriteProgressAreaLayout(View view) {
        // view must be non-null, so this runs only after onCreateView has returned.
        RelativeLayout progressArea = (RelativeLayout)view.findViewById(R.id.highlight_player_seek_bar_area);
        ProgressAreaLayouter.layout(progressArea, getActivity(), getActivity().getWindowManager());
    }

    private void overwriteViewStoryAreaLayout(View view) {
        RelativeLayout viewStoryArea = (RelativeLayout)view.findViewById(R.id.player_ui_story_button_area);
        ViewStoryAreaLayouter.layout(viewStoryArea, getActivity(), getActivity().getWindowManager());
    }

    private void adjustEndActionLayout() {
        // Re-read after configuration changes so the current resource value applies to the left
        // and right padding.
        int padding = getResources().getDimensionPixelOffset(R.dimen.player_end_action_padding);
        mEndActionView.setPadding(padding, 0, padding, 0);
    }

    /**
     * Place the dimmer at the bottom and style the navigation bar for the given configuration.
     */
    private void setNavigationBarStyle(Configuration configuration) {
        // Pins the dimmer to the bottom at the controller dim height and sizes its inner
        // navigation dimmer to the navigation bar margin; landscape gets a dark navigation bar,
        // every other orientation a transparent one.
        View navigationDimmer = mPlayerUiDimmer.findViewById(R.id.player_ui_navigation_dimmer);
        RelativeLayout.LayoutParams dimmerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.highlight_player_controller_dim_height));
        dimmerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPlayerUiDimmer.setLayoutParams(dimmerParams);

        ViewGroup.LayoutParams navigationParams = navigationDimmer.getLayoutParams();
        navigationParams.height = getResources().getDimensionPixelSize(R.dimen.navigation_bar_margin_bottom);
        navigationDimmer.setLayoutParams(navigationParams);

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SystemUiVisibilitySetter.setNavigationLayoutToDark(getActivity());
        } else {
            SystemUiVisibilitySetter.setNavigationLayoutToTransparent(getActivity());
        }
    }

    private void doInvisibleControllers() {
        // The host must be a HighlightPlayerActivity because of the cast; if it refuses hiding,
        // the timer is re-armed (only while playing) and nothing is hidden.
        if ((getActivity() != null) && !((HighlightPlayerActivity)getActivity()).okToHideUiParts()) {
            restartControllerInvisibleTicker(true);
            return;
        }

        if (mControllerView != null && mControllerView.isVisible()) {
            mControllerView.makeInvisible(true);
        }
        if (mPlayerUi != null) {
            mPlayerUi.changeUiVisibility(false);
        }
        if (mPlayerUiDimmer != null){
            mPlayerUiDimmer.setVisibility(View.INVISIBLE);
        }
        if (getActivity() instanceof IListener) {
            ((IListener) getActivity()).onControllerVisibilityChanged(false);
        }
    }

    private void setWakelock(boolean wakelock) {
        // Works only while attached; FLAG_KEEP_SCREEN_ON keeps the display awake during playback
        // and is cleared on pause, completion and error.
        if (isAdded()) {
            Dog.d("PLYR").arg("wakeLockOn", wakelock).msg("Window focus = %s", getActivity().hasWindowFocus()).pet();
            Window window = getActivity().getWindow();

            if (window != null) {
                if (wakelock) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    private void setPlayButtonLabel(PlayPauseButtonBase.LabelImage labelImage) {
        // Passes the controllers' current visibility along with the label image.
        if (mControllerView != null) {
            mControllerView.setLabelImage(labelImage, mControllerView.isVisible());
        }
    }
}
