/*
 * Hosts a video player fragment and a playback-controller fragment for one project and wires them
 * together. onCreate reads the project ID from the arguments and loads the project for its
 * orientation and main-track intervals. It then either adds both child fragments or, when a saved
 * state exists, finds the existing player by tag, and in both cases registers three listeners on
 * the player. PlayerControllerListener mirrors player events onto the controller on the UI thread
 * and forwards controller input back to the player. PlayerEventHandler handles auto-play, the
 * keep-screen-on flag and outward state notifications, while the fragment itself records the last
 * state and error code. While started, a content observer debounces changes to the project's rows
 * and reloads the player, remapping the seek position when the interval count changes.
 */
package com.velnenor.moviecreator.rmm;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.velnenor.moviecreator.rmm.PlayerUiFragment.PlayerStatesChangeListener.PlayerState;
import com.velnenor.moviecreator.rmm.codec.util.CodecCapabilitiesManager;
import com.velnenor.moviecreator.rmm.project.MinimumInfoProjectDbReader;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ProjectProvider;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.ui.widget.PlayPauseButtonBase;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Display Player UI with PlayerController UI.
 */
public class PlayerUiFragment extends Fragment implements PlayerFragment.OnPlayerListener {

    private static final String TAG = PlayerUiFragment.class.getSimpleName();
    /**
     * Tags under which the two child fragments are added and later looked up; every
     * getPlayerFragment and getControllerFragment call depends on these.
     */
    private static final String PLAYER = PlayerFragment.class.getSimpleName();
    private static final String CONTROLLER = PlayerControllerFragment.class.getSimpleName();
    private static final String KEY_PROJECT_ID = "project_id";
    /**
     * Debounce delay in milliseconds between the last project change notification and the reload
     * it triggers.
     */
    private static final int HANDLE_CONTENT_OBSERVER_DELAY = 100;
    /**
     * Sentinel returned when the arguments lack a project ID; onCreate throws on it.
     */
    private static final long INVALID_PROJECT_ID = -999;

    private long mProjectId;

    private PlayerStatesChangeListener mListener;
    private PlayerControllerListener mPlayerControllerListener;
    private PlayerEventHandler mPlayerEventHandler = new PlayerEventHandler();

    /**
     * Last state reported to this fragment's own OnPlayerListener methods; volatile so
     * getPlayerState reads the latest write whichever thread set it.
     */
    private volatile PlayerStatesChangeListener.PlayerState mPlayerState;
    private PlayerPrepareFinishListener mPlayerPrepareFinishListener;
    private Orientation mOrientation = Orientation.LANDSCAPE;
    private Handler mHandler = new Handler();
    /**
     * Snapshot of the project's main-track intervals from the last load, used by updateProgress as
     * the before-change baseline.
     */
    private List<VisualIntervalBase> mMainTrackIntervals = null;
    /**
     * Error code from the last onPlayerStoppedByError; it is not reset by later successful states.
     */
    private volatile int mErrorInfo;

    // true while player is preparing
    private volatile boolean mIsPreparing;

    /**
     * Get PlayerUiFragment instance.
     *
     * @param projectId The project ID.
     * @return new PlayerUiFragment instance.
     */
    static PlayerUiFragment createInstance(long projectId) {
        PlayerUiFragment self = new PlayerUiFragment();

        Bundle args = new Bundle();
        // The ID travels in the fragment arguments, which the framework keeps across recreation,
        // rather than in a field.
        args.putLong(KEY_PROJECT_ID, projectId);
        self.setArguments(args);

        return self;
    }

    /**
     * Reload PlayerFragment to reflect external project changes.
     */
    public void reloadProject() {
        PlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment != null) {
            // Rebuilds the player first, then hands it the remapped position; updateProgress also
            // rereads the project and replaces the interval baseline.
            playerFragment.createPlayer();
            playerFragment.setPrepareSeekTime(updateProgress());
        }
    }

    public void setAutoPlay(boolean playAuto) {
        // Consumed by the next onPlayerPrepared, which clears it after starting playback once.
        mPlayerEventHandler.setAutoPlay(playAuto);
    }

    /**
     * Set listener which listens status of Player and User Interaction
     * See details at PlayerStateChangeListener interface
     * @param listener PlayerStateChangeListener
     */
    public void setPlayerStatesChangeListener(PlayerStatesChangeListener listener) {
        mListener = listener;
    }

    /**
     * Set listener which listens start and finish of player preparation
     * See details at PlayerPrepareFinishListener interface
     * @param listener PlayerPrepareFinishListener
     */
    public void setPlayerPrepareFinishListener(PlayerPrepareFinishListener listener) {
        mPlayerPrepareFinishListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set retain to true in order to keep player instance
        setRetainInstance(true);

        Bundle args = getArguments();
        // Both missing arguments and a missing key collapse to INVALID_PROJECT_ID, so either case
        // throws below.
        long projectId = (args != null) ? args.getLong(KEY_PROJECT_ID, INVALID_PROJECT_ID) : INVALID_PROJECT_ID;
        if (projectId == INVALID_PROJECT_ID) {
            throw new RuntimeException("invalid project");
        } else {
            mProjectId = projectId;
        }

        // Check if the low spec codec is available
        final boolean isLowSpec =
                CodecCapabilitiesManager.getCodecCapabilities().isLowSpecCodecForPlay();

        // fragment controller
        mPlayerControllerListener = new PlayerControllerListener();
        // read the project to get its orientation
        Project<VisualIntervalBase, ?, ?> project =
                new MinimumInfoProjectDbReader().getProject(mProjectId, getActivity().getApplicationContext(), true);
        if (project != null) {
            mOrientation = project.orientation();
        }

        // Activity was created.
        if (null == savedInstanceState) {
            PlayerControllerFragment controllerFragment
                    = PlayerControllerFragment.createInstance();

            PlayerFragment playerFragment
                    = PlayerFragment.getInstance(mProjectId, isLowSpec);
            // Three listeners share the player's events: controller UI updates, internal handling
            // such as auto-play and wake lock, and state recording in this fragment.
            playerFragment.addListener(mPlayerControllerListener);
            playerFragment.addListener(mPlayerEventHandler);
            playerFragment.addListener(this);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The player is placed in the screen container, while the controller is added with a
            // tag only and no container view.
            transaction.add(R.id.player_screen_container, playerFragment, PLAYER);
            transaction.add(controllerFragment, CONTROLLER);
            transaction.commit();
        } else {
            // Activity was recreated.
            FragmentManager fragmentManager = getFragmentManager();
            // With a saved state the player fragment already exists under the PLAYER tag, so only
            // the listeners are attached and no duplicate fragments are added.
            PlayerFragment playerFragment
                    = (PlayerFragment) fragmentManager.findFragmentByTag(PLAYER);
            playerFragment.addListener(mPlayerControllerListener);
            playerFragment.addListener(mPlayerEventHandler);
            playerFragment.addListener(this);
        }
        // Stores the baseline that the first updateProgress compares against.
        mMainTrackIntervals = getMainTrackIntervals(project);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate only tests whether the saved bundle is null; this key is not read anywhere
        // here.
        outState.putBoolean("re-created", true);
    }

    @Override
    public void onDestroy() {
        LogUtil.logD(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        LogUtil.logD(TAG, "onStart");
        super.onStart();
        // The observer and the reload only happen with read-storage permission; without it the
        // player keeps whatever it last prepared.
        if (isReadExternalStoragePermissionGranted()) {
            Uri projectUri = ContentUris.withAppendedId(ProjectProvider.URI_PROJECTS, mProjectId);
            // notifyForDescendants is true, so changes to child URIs under this project's URI also
            // trigger onChange.
            getActivity().getContentResolver().registerContentObserver(projectUri, true, mProjectDbObserver);
            reloadProject();
        }
    }

    @Override
    public void onStop() {
        LogUtil.logD(TAG, "onStop");
        super.onStop();
        // Unregisters unconditionally and cancels any pending debounced reload, so no reload runs
        // after the fragment stops.
        getActivity().getContentResolver().unregisterContentObserver(mProjectDbObserver);
        mHandler.removeCallbacks(mContentObserverRunnable);
    }

    @Override
    public void onPause() {
        LogUtil.logD(TAG, "onPause");

        PlayerControllerFragment controllerFragment = getControllerFragment();
        if (controllerFragment != null) {
            // clear callback since this fragment and it's parent activity is going to destroy
            controllerFragment.setListener(null);
        }

        super.onPause();
    }

    /**
     * Debounced reload; skipped when the fragment is detached or the activity is finishing,
     * because reloadProject reads the project through getActivity.
     */
    private Runnable mContentObserverRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                reloadProject();
            }
        }
    };

    /**
     * The handler passed here is bound to the looper of the thread that constructs the fragment,
     * which is where onChange is delivered.
     */
    private ContentObserver mProjectDbObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Uri projectsUri = ContentUris.withAppendedId(ProjectProvider.URI_PROJECTS, mProjectId);
            // Only URIs under this project's URI are handled, and any pending run is dropped
            // before reposting. For example, three changes 30 ms apart cause one reload 100 ms
            // after the last.
            if (uri.toString().startsWith(projectsUri.toString())) {
                mHandler.removeCallbacks(mContentObserverRunnable);
                mHandler.postDelayed(mContentObserverRunnable, HANDLE_CONTENT_OBSERVER_DELAY);
            }
        }
    };

    @Override
    public void onResume() {
        LogUtil.logD(TAG, "onResume");
        super.onResume();

        PlayerControllerFragment controllerFragment = getControllerFragment();
        if (controllerFragment != null) {
            // registering again in case of this fragment is re-created
            // onCreate() is only invoke once even if re-created
            controllerFragment.setListener(mPlayerControllerListener);
            PlayerFragment playerFragment = getPlayerFragment();
            if (playerFragment != null) {
                playerFragment.setPrepareSeekTime(controllerFragment.getProgress());
            }
        }
    }

    /**
     * @return projects orientation (Landscape or Portrait)
     */
    public Orientation getOrientation() {
        return mOrientation;
    }

    public PlayerState getPlayerState() {
        return mPlayerState;
    }

    public int getErrorInfo() {
        return mErrorInfo;
    }

    /**
     * @return PlayerFragment instance, or null if there is no fragment manager.
     */
    public PlayerFragment getPlayerFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        // Lookup by the PLAYER tag used in onCreate; returns null once the fragment is detached
        // from its manager.
        return fragmentManager != null ? (PlayerFragment) fragmentManager.findFragmentByTag(PLAYER) : null;
    }

    private PlayerControllerFragment getControllerFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        return fragmentManager != null ? (PlayerControllerFragment) fragmentManager.findFragmentByTag(CONTROLLER) : null;
    }

    /*
     * If project is changed after a user has adjusted the progress, this function
     * adjusts the progress to refer to the same interval.
     */
    private long updateProgress() {
        // Stays 0 when there is no controller or its bar is at 0, so no project read happens in
        // that case.
        long progress = 0;
        PlayerControllerFragment controller = getControllerFragment();
        if (controller != null && controller.getProgress() > 0) {
            Project<VisualIntervalBase, ?, ?> project =
                    new MinimumInfoProjectDbReader().getProject(mProjectId, getActivity().getApplicationContext(), true);
            progress = controller.getProgress();
            List<VisualIntervalBase> mainTrackIntervals = getMainTrackIntervals(project);

            // Remaps only when the interval count changed; the old position is located in the old
            // baseline and shifted to the same interval's start in the new list.
            if (needAdjustProgress(mMainTrackIntervals, mainTrackIntervals)) {
                progress = getNewPosition(mMainTrackIntervals, progress, mainTrackIntervals);
                controller.setProgress(progress);
            }
            // The new list becomes the baseline even when no adjustment was needed, so the next
            // change is compared against this load.
            mMainTrackIntervals = mainTrackIntervals;
            // Reads back from the controller so the returned value matches what the bar shows
            // after any setProgress.
            progress = controller.getProgress();
        }
        return progress;
    }

    /**
     * Only the sizes are compared: reordering or retiming intervals with the same count gives
     * false and leaves the position unchanged.
     */
    private static boolean needAdjustProgress(List<VisualIntervalBase> prevIntervals,
                                              List<VisualIntervalBase> currentIntervals) {
        boolean ret = false;

        // prevIntervals are the intervals before changing projects, and currentIntervals are
        // the intervals after changing projects. If the number of intervals is not the same,
        // it can be assumed that some intervals are added or deleted.
        if (prevIntervals.size() != currentIntervals.size()) {
            ret = true;
        }
        return ret;
    }

    /*
     * Get the progress corresponding to recreated project
     */
    private static long getNewPosition(List<VisualIntervalBase> baseIntervals,
                                       long progress, List<VisualIntervalBase> compareIntervals) {
        // Keeps the offset inside the interval. Example: old intervals A(2000 ms), B(3000 ms) with
        // progress 4,000,000 µs lie in B starting at 2,000,000; after A is removed B starts at 0,
        // so the result is 4,000,000 + 0 − 2,000,000 = 2,000,000. It is 0 when the position is
        // past the end or the interval no longer exists.
        long ret = 0;
        VisualIntervalBase baseInterval = getMainTrackInterval(baseIntervals, progress);
        if (baseInterval != null) {
            VisualIntervalBase compareInterval =
                    getMainTrackIntervalById(compareIntervals, baseInterval.id());
            if (compareInterval != null) {
                ret = progress + getStartTimeUs(compareIntervals, compareInterval.id())
                        - getStartTimeUs(baseIntervals, baseInterval.id());
            }
        }

        return ret;
    }

    /*
     * Get the interval which is same ID
     */
    private static VisualIntervalBase getMainTrackIntervalById(List<VisualIntervalBase> intervals, long id) {
        // Linear search returning the first interval whose id matches, or null for an empty list
        // or no match.
        VisualIntervalBase ret = null;
        if (intervals.size() > 0) {
            for (VisualIntervalBase interval : intervals) {
                if (interval.id() == id) {
                    ret = interval;
                    break;
                }
            }
        }
        return ret;
    }

    /*
     * Get interval from progress of the project
     */
    private static VisualIntervalBase getMainTrackInterval(List<VisualIntervalBase> intervals, long progress) {
        // Durations are summed in microseconds and the first interval whose end is at or past
        // progress wins. With A(2000 ms), B(3000 ms), progress 2,000,000 gives A because the
        // boundary counts as A's end, progress 0 gives A, and a progress beyond 5,000,000 gives
        // null.
        VisualIntervalBase ret = null;
        long intervalEnd = 0;
        if (intervals.size() > 0) {
            for (VisualIntervalBase interval : intervals) {
                intervalEnd += interval.getDurationMs() * 1000;
                if (intervalEnd >= progress) {
                    ret = interval;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Sums the durations in milliseconds of the intervals before the matching id and converts to
     * microseconds at the end. If the id is absent, the result is the total length of the list.
     */
    private static long getStartTimeUs(List<VisualIntervalBase> intervals, long id) {
        long startTime = 0;
        if (intervals.size() > 0) {
            for (VisualIntervalBase interval : intervals) {
                if (id == interval.id()) {
                    break;
                } else {
                    startTime += interval.getDurationMs();
                }
            }
        }

        return startTime * 1000;
    }

    /**
     * Returns an empty list for a null project so the size comparisons in needAdjustProgress never
     * see null.
     */
    private List<VisualIntervalBase> getMainTrackIntervals(Project<VisualIntervalBase, ?, ?> project) {
        List<VisualIntervalBase> mainTrackIntervals;
        if (project == null) {
            mainTrackIntervals = new ArrayList<>();
        } else {
            mainTrackIntervals = project.mainTrackIntervals();
        }
        return mainTrackIntervals;
    }

    public void pause() {
        // Does nothing when the fragment is detached from its fragment manager; play below behaves
        // the same way.
        PlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment != null) {
            playerFragment.pause();
        }
    }

    public void play() {
        PlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment != null) {
            playerFragment.play();
        }
    }

    /**
     * Keep screen wake lock (screen awake) when isWakeLockOn == true
     * Release screen wake lock when isWakeLockOn == false
     * @param isWakeLockOn if true, wake lock is kept during playing, vice versa
     */
    private void setWakelock(boolean isWakeLockOn) {
        // isAdded guards the getActivity calls below; when the fragment is not attached, the flag
        // is left as it was.
        if (isAdded()) {
            LogUtil.logD(TAG, "getActivity().hasWindowFocus(): " + getActivity().hasWindowFocus());
            Window window = getActivity().getWindow();
            if (window != null) {
                if (isWakeLockOn) {
                    // FLAG_KEEP_SCREEN_ON keeps the display on only while this window is visible,
                    // and clearing it returns to the normal timeout.
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    @Override
    public void onDurationChanged(long timeus) {
        LogUtil.logD(TAG, "onDurationChanged() timeus=" + timeus);
    }

    @Override
    public void onPlayerPrepared() {
        LogUtil.logD(TAG, "onPlayerPrepared() called.");
    }

    @Override
    public void onPlayerPrepareStarted() {
        LogUtil.logD(TAG, "onPlayerPrepareStarted() called.");
    }

    @Override
    public void onPlayerStarted() {
        LogUtil.logD(TAG, "onPlayerStarted() called.");
        // These records feed getPlayerState; prepare callbacks here only log and leave the state
        // unchanged.
        mPlayerState = PlayerState.STARTED;
    }

    @Override
    public void onPlayerPaused() {
        LogUtil.logD(TAG, "onPlayerPaused() called.");
        mPlayerState = PlayerState.PAUSED;
    }

    @Override
    public void onPlayerFinished() {
        LogUtil.logD(TAG, "onPlayerFinished() called.");
        mPlayerState = PlayerState.FINISHED;
    }

    @Override
    public void onPlayerProgress(long duration, long currentTime) {
    }

    @Override
    public void onPlayerStoppedByError(int errorInfo) {
        LogUtil.logD(TAG, "onPlayerStoppedByError() called.");
        mPlayerState = PlayerState.ERROR;
        // The code is stored alongside the ERROR state so getErrorInfo can report why playback
        // stopped.
        mErrorInfo = errorInfo;
    }

    /**
     * Listener invokes when Playing status, seeking status or User Interaction changed.
     * OnTouchStatusChanged invokes when user touch or leave from PlayerControllUI
     * PlayToPauseAnimationFinished invokes every time when the animation between PlayButton and PauseButton
     *  finished.
     */
    public interface PlayerStatesChangeListener {

        /**
         * Status of the Player.
         */
        enum PlayerState {
            /**
             * Started
             */
            STARTED,
            /**
             * Paused
             */
            PAUSED,
            /**
             * Finished
             */
            FINISHED,
            /**
             * Error occurred
             */
            ERROR
        }

        /**
         * Notified when user starts or stops seeking (i.e., draging bar).
         *
         * @param isSeeking true iff user starts seeking.
         */
        void onSeekStatesChanged(boolean isSeeking);

        /**
         * Notified when user touches or leaves a control view.
         *
         * @param isTouch true iff user touches a control view.
         */
        void onTouchStatusChanged(boolean isTouch);

        /**
         * Notified when playState is changed.
         * @param playerState the new state of the player
         * @param errorInfo error information on error, pass <tt>0</tt> otherwise.
         */
        void onPlayerStatesChanged(PlayerState playerState, int errorInfo);

        /**
         * notified when animation is finished
         * passed through from PlayerControllerFragment
         */
        void onPlayToPauseAnimationFinished();
    }

    /**
     * Listen events to finish preparation of player passed from PlayerFragment to PlayerUiFragment
     */
    public interface PlayerPrepareFinishListener {
        void onPlayerPrepareStarted();
        /**
         * autoPlay is true when this preparation consumed the auto-play flag and started playback.
         */
        void onPlayerPrepareFinished(boolean autoPlay);
    }

    /**
     * Bridges the controller and the player: controller input becomes player calls, and player
     * events become controller updates posted to the UI thread.
     */
    private class PlayerControllerListener implements PlayerControllerFragment.OnControlListener,
            PlayerFragment.OnPlayerListener {
        /**
         * Receive from PlayerControllerUI.
         */
        @Override
        public void onProgressChanged(long timeus) {
            PlayerFragment playerFragment = getPlayerFragment();
            if (playerFragment != null) {
                // Called as the user drags; each change seeks the player directly, between the
                // startSeek and stopSeek issued by the touch callbacks.
                playerFragment.seek(timeus);
            }
        }

        @Override
        public void onStopTrackingTouch() {
            PlayerFragment playerFragment = getPlayerFragment();
            if (playerFragment != null) {
                // Ends the seek on the player, then tells the outside listener that seeking
                // stopped.
                playerFragment.stopSeek();
            }
            if (mListener != null) {
                mListener.onSeekStatesChanged(false);
            }
        }

        @Override
        public void onStartTrackingTouch() {
            PlayerFragment playerFragment = getPlayerFragment();
            if (playerFragment != null) {
                playerFragment.startSeek();
            }
            if (mListener != null) {
                mListener.onSeekStatesChanged(true);
            }
        }

        @Override
        public void onPlayToPauseAnimationTouched(boolean isTouch) {
            if (mListener != null) {
                mListener.onTouchStatusChanged(isTouch);
            }
        }

        @Override
        public void onPlayPauseButtonClick(PlayPauseButtonBase.LabelImage playPauseButtonLabelImage) {
            LogUtil.logD(TAG, "onPlayPauseButtonClick : " + playPauseButtonLabelImage);
            // Clicks arriving between prepare start and prepared or error are dropped, so play or
            // pause is never issued to a player that is still preparing.
            if (!mIsPreparing) {
                PlayerFragment playerFragment = getPlayerFragment();
                if (playerFragment != null) {
                    // The label names the action the button performs; other labels fall through
                    // and do nothing.
                    switch (playPauseButtonLabelImage) {
                        case PLAY:
                            playerFragment.play();
                            break;
                        case PAUSE:
                            playerFragment.pause();
                            break;
                    }
                }
            }
        }

        @Override
        public void onPlayToPauseAnimationFinished() {
            if (mListener != null) {
                mListener.onPlayToPauseAnimationFinished();
            }
        }

        @Override
        public void onPlayerStarted() {
            Activity activity = getActivity();
            if (activity != null) {
                // Posted with runOnUiThread so the controller is updated on the UI thread whatever
                // thread delivers the callback; with no activity the update is dropped.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayerControllerFragment controllerFragment =
                                getControllerFragment();
                        if (controllerFragment != null) {
                            controllerFragment.setLabelImage(PlayPauseButtonBase.LabelImage.PAUSE);
                        }
                    }
                });
            }
        }

        @Override
        public void onPlayerPaused() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayerControllerFragment controllerFragment =
                                getControllerFragment();
                        if (controllerFragment != null) {
                            controllerFragment.setLabelImage(PlayPauseButtonBase.LabelImage.PLAY);
                        }
                    }
                });
            }
        }

        @Override
        public void onPlayerFinished() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayerControllerFragment controllerFragment =
                                getControllerFragment();
                        if (controllerFragment != null) {
                            // The bar returns to 0 to match the seek to 0 done by
                            // PlayerEventHandler.onPlayerFinished, and the button offers play
                            // again.
                            controllerFragment.setProgress(0);
                            controllerFragment.setLabelImage(PlayPauseButtonBase.LabelImage.PLAY);
                        }
                    }
                });
            }
        }

        @Override
        public void onPlayerProgress(long duration, long currentTime) {
            Activity activity = getActivity();
            if (activity != null) {
                // Copied to a final local so the anonymous Runnable can capture it.
                final long progress = currentTime;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayerControllerFragment controllerFragment =
                                getControllerFragment();
                        if (controllerFragment != null) {
                            controllerFragment.setProgress(progress);
                        }
                    }
                });
            }
        }

        @Override
        public void onDurationChanged(long timeus) {
            Activity activity = getActivity();
            if (activity != null) {
                final long duration = timeus;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayerControllerFragment controllerFragment =
                                getControllerFragment();
                        if (controllerFragment != null) {
                            controllerFragment.setDuration(duration);
                        }
                    }
                });
            }
        }

        @Override
        public void onPlayerPrepareStarted() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayerControllerFragment controllerFragment =
                                getControllerFragment();
                        if (controllerFragment != null) {
                            // During preparation the button shows PLAY, matching a player that is
                            // not yet playing.
                            controllerFragment.setLabelImage(PlayPauseButtonBase.LabelImage.PLAY);
                        }
                    }
                });
            }
        }

        @Override
        public void onPlayerPrepared() {
        }

        @Override
        public void onPlayerStoppedByError(int errorInfo) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayerControllerFragment controllerFragment = getControllerFragment();
                        if (controllerFragment != null) {
                            // After an error the button offers play again; the error itself is
                            // reported by PlayerEventHandler.
                            controllerFragment.setLabelImage(PlayPauseButtonBase.LabelImage.PLAY);
                        }
                    }
                });
            }
        }
    }

    /**
     * Handle Player events that should not be notified to outside.
     */
    private class PlayerEventHandler implements PlayerFragment.OnPlayerListener {

        /**
         * One-shot auto-play request set through setAutoPlay; it only takes effect at the next
         * completed preparation.
         */
        private boolean mAutoPlay;

        public void setAutoPlay(boolean autoPlay) {
            mAutoPlay = autoPlay;
        }

        @Override
        public void onDurationChanged(long timeus) {
        }

        @Override
        public void onPlayerPrepareStarted() {
            // Blocks play/pause clicks until onPlayerPrepared or onPlayerStoppedByError clears it.
            mIsPreparing = true;
            if (mPlayerPrepareFinishListener != null) {
                mPlayerPrepareFinishListener.onPlayerPrepareStarted();
            }
        }

        @Override
        public void onPlayerPrepared() {
            // The original value is kept for the finish notification, and the field is cleared so
            // later re-preparations, such as those from reloadProject, do not start playback
            // again.
            boolean isAutoPlay = mAutoPlay;
            if (mAutoPlay) {
                mAutoPlay = false;
                PlayerFragment playerFragment = getPlayerFragment();
                if (playerFragment != null) {
                    playerFragment.play();
                }
            }
            // Cleared before notifying, so a listener that reacts to the finish can already use
            // the play/pause button.
            mIsPreparing = false;
            if (mPlayerPrepareFinishListener != null) {
                mPlayerPrepareFinishListener.onPlayerPrepareFinished(isAutoPlay);
            }
        }

        @Override
        public void onPlayerStarted() {
            // Keeps the screen on only while playing; pause, finish and error all clear the flag.
            setWakelock(true);
            if (mListener != null) {
                mListener.onPlayerStatesChanged(PlayerState.STARTED, 0);
            }
        }

        @Override
        public void onPlayerPaused() {
            setWakelock(false);
            if (mListener != null) {
                mListener.onPlayerStatesChanged(PlayerState.PAUSED, 0);
            }
        }

        /**
         * Called when playback reaches the end; seeks the player back to the start.
         */
        @Override
        public void onPlayerFinished() {
            PlayerFragment playerFragment = getPlayerFragment();
            if (playerFragment != null) {
                // The seek to 0 is wrapped in startSeek/stopSeek, the same sequence the
                // controller's touch callbacks use.
                playerFragment.startSeek();
                playerFragment.seek(0);
                playerFragment.stopSeek();
            }
            setWakelock(false);
            if (mListener != null) {
                mListener.onPlayerStatesChanged(PlayerState.FINISHED, 0);
            }
        }

        @Override
        public void onPlayerProgress(long duration, long currentTime) {
        }

        @Override
        public void onPlayerStoppedByError(int errorInfo) {
            // An error also ends any preparation, so play/pause clicks are accepted again
            // afterwards.
            mIsPreparing = false;
            PlayerUiFragment.this.setWakelock(false);
            if (mListener != null) {
                mListener.onPlayerStatesChanged(PlayerState.ERROR, errorInfo);
            }
        }
    }

    /**
     * Check permission.
     *
     * @return true if permission is granted.
     */
    private boolean isReadExternalStoragePermissionGranted() {
        // Uses the activity, so this is only meaningful while the fragment is attached, as it is
        // in onStart.
        return PermissionChecker.isReadExternalStoragePermissionGranted(getActivity());
    }
}
