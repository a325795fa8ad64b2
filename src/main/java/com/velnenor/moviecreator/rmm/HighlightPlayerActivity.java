/*
 * Plays one project's digest video in a full-screen player that hides its controls after a few
 * seconds of playback and brings them back on touch, key input or pause. The activity hosts a
 * headless PlayerUiFragment found by tag and listens to its prepare and state callbacks. Those
 * callbacks drive a shared flag, mIsFullScreenEnabled, and a delayed-hide runnable on mHandler, so
 * every path that shows controls goes through setFullScreenEnabled and restartFullScreenTicker.
 * Toolbar actions pause playback, then open a save/share activity or a delete confirmation.
 * Results come back through onActivityResult and onDialogResult, which also re-enable the toolbar
 * listeners that were switched off while the action ran.
 */
package com.velnenor.moviecreator.rmm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.velnenor.moviecreator.rmm.PlayerUiFragment.PlayerPrepareFinishListener;
import com.velnenor.moviecreator.rmm.PlayerUiFragment.PlayerStatesChangeListener;
import com.velnenor.moviecreator.rmm.PlayerUiFragment.PlayerStatesChangeListener.PlayerState;
import com.velnenor.moviecreator.rmm.codec.digest.service.SaveActivity;
import com.velnenor.moviecreator.rmm.gatracking.TrackedActivity;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.ui.DeleteProjectTask;
import com.velnenor.moviecreator.rmm.ui.DialogHelper;
import com.velnenor.moviecreator.rmm.ui.dialog.OnDialogResultListener;
import com.velnenor.moviecreator.rmm.ui.util.Animators;
import com.velnenor.moviecreator.rmm.util.ActionViewUtil;
import com.velnenor.moviecreator.rmm.util.SystemUiVisibilitySetter;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.util.LogUtil;

/**
 * Player Activity to play a Digest.
 */
public class HighlightPlayerActivity extends TrackedActivity
        implements Toolbar.OnMenuItemClickListener, OnDialogResultListener {

    private static final String TAG = HighlightPlayerActivity.class.getSimpleName();

    /**
     * Fragment tag used both to add the player fragment and to look it up again in getUiFragment.
     */
    private static final String PLAYER = PlayerUiFragment.class.getSimpleName();

    /**
     * Request codes keep the save activity result apart from the three dialog results handled in
     * onDialogResult.
     */
    private static final int REQCODE_DIGEST_VIDEO_SAVE = 2;
    private static final int REQUEST_CONFIRM_PLAYER_ERROR = 101;
    private static final int REQUEST_OPEN_EXPORTED_PROJECT = 102;
    private static final int REQUEST_CONFIRM_PROJECT_DELETION = 103;

    /** Key name of boolean extra that means 'view story'. */
    public static final String EXTRA_VIEW_STORY = "view_story";

    /**
     * Delay in milliseconds between the last interaction during playback and the controls hiding.
     */
    private static final int HIDE_PLAYER_CONTROLLER_DELAY = 3000; // 3sec

    private DialogHelper mDialogHelper;
    /**
     * True only between onPostResume and onPause; dispatchTouchEvent drops all touches while
     * false.
     */
    private boolean mIsResumed;
    private View mRootView;

    /**
     * Replaced in onCreate by the intent's project id, which falls back to -999 when the extra is
     * missing.
     */
    private long mProjectId = -1;
    /**
     * Bound to the looper of the thread that creates the activity; all hide and show runnables are
     * posted here.
     */
    private Handler mHandler = new Handler();

    private boolean mIsFullScreenEnabled;

    /**
     * Last state delivered to mPlayerStatesChangeListener; null until the first callback, so
     * adjustPlayerStateIfNeeded always forwards the fragment's state the first time.
     */
    private PlayerStatesChangeListener.PlayerState mPlayerState = null;
    /**
     * While true, onBackPressed is ignored.
     */
    private boolean mIsPlayerPreparing = false;
    private AudioManager mAudioManager = null;
    /**
     * Upper bound for the manual volume stepping in dispatchKeyEvent, read once in onCreate.
     */
    private int mMaxVolume = 0;
    /**
     * Location of the last exported video, kept across recreation so the snackbar's view action
     * can still open it.
     */
    private String mExportedUrl = "";

    /**
     * Registered in onResume for ACTION_AUDIO_BECOMING_NOISY; when the intent has no "state" extra
     * the default 0 applies, so the player pauses.
     */
    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("state", 0);
            if (state == 0) {
                // Headset unplugged.
                pausePlayer();
            }
        }
    };

    /**
     * Hides the controls once the delay runs out, but only while playback is STARTED; if the
     * toolbar overflow menu is open it schedules another full delay instead.
     */
    private Runnable mFullScreenEnabler = new Runnable() {
        @Override
        public void run() {
            if (getToolbar().isOverflowMenuShowing()) {
                // Do nothing, but re-try for next time.
                restartFullScreenTicker();
            } else if (mPlayerState == PlayerStatesChangeListener.PlayerState.STARTED) {
                setFullScreenEnabled(true);
            }
        }
    };

    private Runnable mFullScreenDisabler = new Runnable() {
        @Override
        public void run() {
            setFullScreenEnabled(false);
        }
    };

    /**
     * Attached to the toolbar and the view-story button: a press cancels the pending hide and a
     * release or cancel restarts it. Returning false lets the view still handle the event.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mHandler.removeCallbacks(mFullScreenEnabler);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    restartFullScreenTicker();
                    break;
                default:
                    // do nothing
            }
            return false;
        }
    };

    /**
     * Maps player states to UI: STARTED schedules the hide, PAUSED and FINISHED show the controls,
     * and any other state is treated as an error.
     */
    private PlayerStatesChangeListener mPlayerStatesChangeListener =
            new PlayerStatesChangeListener() {
                @Override
                public void onPlayerStatesChanged(PlayerState playerState, int errorInfo) {
                    mPlayerState = playerState;
                    if (playerState == PlayerState.STARTED) {
                        restartFullScreenTicker();
                    } else if (playerState != PlayerState.PAUSED &&
                            playerState != PlayerState.FINISHED) {
                        // Confirming this dialog finishes the activity through onDialogResult.
                        mDialogHelper.showProjectPlayerErrorDialog(REQUEST_CONFIRM_PLAYER_ERROR,
                                errorInfo);
                    } else {
                        setFullScreenEnabled(false);
                    }
                }

                // Hides the controls straight away, without waiting for the delay.
                @Override
                public void onPlayToPauseAnimationFinished() {
                    setFullScreenEnabled(true);
                }

                @Override
                public void onSeekStatesChanged(boolean isSeeking) {
                    if (isSeeking) {
                        mHandler.removeCallbacks(mFullScreenEnabler);
                    } else {
                        restartFullScreenTicker();
                    }
                }

                @Override
                public void onTouchStatusChanged(boolean isTouch) {
                    if (isTouch) {
                        mHandler.removeCallbacks(mFullScreenEnabler);
                    } else {
                        restartFullScreenTicker();
                    }
                }
            };

    private PlayerPrepareFinishListener mPlayerPrepareFinishListener =
            new PlayerPrepareFinishListener() {
                @Override
                public void onPlayerPrepareStarted() {
                    LogUtil.logD(TAG, "onPlayerPrepareStarted");
                    mIsPlayerPreparing = true;
                }

                @Override
                public void onPlayerPrepareFinished(boolean autoPlay) {
                    LogUtil.logD(TAG, "onPlayerPrepareFinished");
                    mIsPlayerPreparing = false;
                    // The root toggle listener is only installed after preparation, so touches on
                    // the background do nothing while the video loads.
                    mRootView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            LogUtil.logD(TAG, "onTouch() called.");
                            toggleFullScreen();
                            view.performClick();
                            return false;
                        }
                    });
                    // Without auto play the video stays stopped, so the controls are shown for the
                    // user to start it.
                    if (!autoPlay) {
                        setFullScreenEnabled(false);
                    }
                }
            };

    private View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    /**
     * Builds the UI in one of two starting modes. A fresh start adds the player fragment with auto
     * play and begins immersive with controls hidden. A recreation reuses the fragment the
     * FragmentManager restored, turns auto play off and starts with controls visible.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        mDialogHelper = new DialogHelper(getApplicationContext(), getFragmentManager(), TAG);
        mDialogHelper.setOnDialogResultListener(this);

        setContentView(R.layout.highlight_player);
        mRootView = findViewById(android.R.id.content);
        // When the system bars come back, for example after a user swipe, the player controls are
        // shown too and the hide timer restarts.
        mRootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    setFullScreenEnabled(false);
                    restartFullScreenTicker();
                }
            }
        });

        Intent hostIntent = getIntent();
        mProjectId = hostIntent.getLongExtra("com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", -999);

        Toolbar toolBar = getToolbar();

        toolBar.inflateMenu(R.menu.highlight_player_menu);
        toolBar.setOnTouchListener(mTouchListener);
        // Turns on both the menu and navigation listeners; they are switched off again during
        // delete, save and back.
        setEnableMenuListener(true);

        Button viewStoryButton = (Button) findViewById(R.id.player_view_story_button);
        viewStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the caller to open the story view instead of just returning from the
                // player.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_VIEW_STORY, true);
                setResult(RESULT_OK, intent);
                finish();

                TrackingUtil.sendEvent("Story", "ViewStory from Player", null, 0);
                TrackingUtil.sendView("/MC/Story");
            }
        });
        viewStoryButton.setOnTouchListener(mTouchListener);

        View toolbar = getToolbar();
        View bottom = findViewById(R.id.player_bottom_contents);
        View dimmer = findViewById(R.id.dimmer);
        View button = findViewById(R.id.player_controller_play_pause_button_container);

        setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));

        // The fragment is only created on a fresh start; after recreation the FragmentManager has
        // restored it under the same tag.
        if (savedInstanceState == null) {
            PlayerUiFragment playerUi = PlayerUiFragment.createInstance(mProjectId);
            playerUi.setAutoPlay(true);
            getFragmentManager().beginTransaction().add(playerUi, PLAYER).commit();
            mRootView.setBackgroundColor(ContextCompat.getColor(this,
                                R.color.background_immersive));
            toolbar.setVisibility(View.INVISIBLE);
            bottom.setVisibility(View.INVISIBLE);
            dimmer.setVisibility(View.INVISIBLE);
            button.setVisibility(View.INVISIBLE);
            SystemUiVisibilitySetter.setNavibarVisibility(getWindow(), mRootView, false, true);
            mIsFullScreenEnabled = true;

        } else {
            // getUiFragment relies on the restored fragment here, so the tag must stay the one
            // used when it was added.
            getUiFragment().setAutoPlay(false);
            mExportedUrl = savedInstanceState.getString("mExportedUrl");

            toolbar.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
            dimmer.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            SystemUiVisibilitySetter.setNavibarVisibility(getWindow(), mRootView, true, true);
            mIsFullScreenEnabled = false;
        }

        // Volume keys are handled manually in dispatchKeyEvent using this manager and the stream
        // maximum.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Listeners are attached on every start because onStop detaches them; state changes in between
     * are caught up by adjustPlayerStateIfNeeded in onResume.
     */
    @Override
    public void onStart() {
        LogUtil.logD(TAG, "onStart");
        super.onStart();
        PlayerUiFragment playerUi = getUiFragment();
        playerUi.setPlayerStatesChangeListener(mPlayerStatesChangeListener);
        playerUi.setPlayerPrepareFinishListener(mPlayerPrepareFinishListener);
    }

    @Override
    public void onStop() {
        LogUtil.logD(TAG, "onStop");
        PlayerUiFragment playerUi = getUiFragment();
        if (null != playerUi) {
            playerUi.setPlayerStatesChangeListener(null);
            playerUi.setPlayerPrepareFinishListener(null);
            // Auto play is cleared so the video does not start by itself when the activity comes
            // back.
            playerUi.setAutoPlay(false);
        }

        // Pending show and hide runnables are dropped so none of them touch the views while the
        // activity is stopped.
        mHandler.removeCallbacks(mFullScreenEnabler);
        mHandler.removeCallbacks(mFullScreenDisabler);

        super.onStop();
    }

    @Override
    public void onResume() {
        LogUtil.logD(TAG, "onResume");
        super.onResume();
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mHeadsetReceiver, filter);
        // Replays any player state change missed while listeners were detached, such as a pause or
        // an error.
        adjustPlayerStateIfNeeded();
        TrackingUtil.sendView("/MC/Player");

        // Without read access to external storage the player cannot continue, so the activity
        // closes.
        if (!isReadExternalStoragePermissionGranted()) {
            finish();
        }
    }

    /**
     * The resumed flag is set here instead of in onResume so that touches are only accepted once
     * resuming has fully finished.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        mIsResumed = true;
    }

    @Override
    public void onPause() {
        LogUtil.logD(TAG, "onPause");
        mIsResumed = false;
        super.onPause();
        // Paired with the registration in onResume.
        unregisterReceiver(mHeadsetReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mExportedUrl", mExportedUrl);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Short-circuit: while not resumed the event is never dispatched and is reported as
        // unhandled.
        return mIsResumed && super.dispatchTouchEvent(ev);
    }

    /**
     * Every toolbar item click pauses playback first, even for items not handled here, so the
     * video is never playing behind a dialog or the save screen.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean handled = true;
        pausePlayer();
        switch (menuItem.getItemId()) {
            case R.id.action_delete:
                // Further menu clicks are blocked until the deletion dialog reports back and
                // onDialogResult re-enables them.
                setEnableMenuListener(false);
                mDialogHelper.showProjectDeletionDialog(REQUEST_CONFIRM_PROJECT_DELETION);
                break;
            case R.id.action_share:
                startSaveActivity(mProjectId, true);
                break;
            case R.id.action_save:
                startSaveActivity(mProjectId, false);
                break;
            default:
                handled = false;
        }
        return handled;
    }

    /**
     * Only the save activity result is handled. The menu listener is re-enabled whatever the
     * result, because startSaveActivity disabled it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logD(TAG, "onActivityResult request:" + requestCode +
                        "  result:" + resultCode);
        switch (requestCode) {
            case REQCODE_DIGEST_VIDEO_SAVE:
                setEnableMenuListener(true);
                if (resultCode == RESULT_OK && null != data) {
                    boolean share = data.getBooleanExtra("com.velnenor.moviecreator.intent.extra.share", false);
                    // A share flow finishes in the share target, so no export snackbar is shown.
                    if (share) {
                        return;
                    }
                    mExportedUrl = data.getStringExtra("exported_url");
                    // The snackbar's view action is enabled only when some activity can display
                    // the exported URL.
                    final boolean enableViewVideo =
                            ActionViewUtil.getViewVideoIntent(this, mExportedUrl) != null;
                    mDialogHelper.showProjectExportedSnackbar(REQUEST_OPEN_EXPORTED_PROJECT,
                            enableViewVideo);
                }
                break;
            default:
        }
    }

    /**
     * Dispatches dialog and snackbar results by their request code; codes not listed here are
     * ignored.
     */
    @Override
    public void onDialogResult(int type, int which, Intent data) {
        switch (type) {
            // Any answer to the error dialog, positive or not, closes the player.
            case REQUEST_CONFIRM_PLAYER_ERROR:
                finish();
                break;
            case REQUEST_OPEN_EXPORTED_PROJECT:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = ActionViewUtil.getViewVideoIntent(this, mExportedUrl);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case REQUEST_CONFIRM_PROJECT_DELETION:
                // The menu comes back even when the user cancels; on confirm the project is
                // deleted by a background task and the player closes at once.
                setEnableMenuListener(true);
                TrackingUtil.sendView("/MC/Player");
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    new DeleteProjectTask(getApplicationContext(), mProjectId).execute();
                    finish();
                }
                break;
            default:

        }
    }

    /**
     * Back is ignored while the video is still preparing. Otherwise the menu listeners are removed
     * first so a toolbar tap during the exit cannot start a new action.
     */
    @Override
    public void onBackPressed() {
        if (mIsPlayerPreparing) {
            return;
        }
        setEnableMenuListener(false);
        super.onBackPressed();
    }

    /**
     * Compares the fragment's current state with the last one seen. If they differ, the change is
     * fed through the normal listener, so error dialogs and control visibility match the real
     * state.
     */
    private void adjustPlayerStateIfNeeded() {
        PlayerUiFragment playerUi = getUiFragment();
        PlayerState currentState = playerUi.getPlayerState();
        if (mPlayerState != currentState) {
            int errorInfo = playerUi.getErrorInfo();
            mPlayerStatesChangeListener.onPlayerStatesChanged(currentState, errorInfo);
        }
    }

    /**
     * Finds the player fragment by tag; onStop and the pause/resume helpers check the result for
     * null.
     */
    private PlayerUiFragment getUiFragment() {
        return (PlayerUiFragment) getFragmentManager().findFragmentByTag(PLAYER);
    }

    /**
     * Cancels any pending hide and schedules a new one only while playing. For example, when
     * paused nothing is posted, so the controls stay visible.
     */
    private void restartFullScreenTicker() {
        mHandler.removeCallbacks(mFullScreenEnabler);
        if (mPlayerState == PlayerStatesChangeListener.PlayerState.STARTED) {
            mHandler.postDelayed(mFullScreenEnabler, HIDE_PLAYER_CONTROLLER_DELAY);
        }
    }

    private boolean isFullScreenEnabled() {
        return mIsFullScreenEnabled;
    }

    /**
     * Showing the controls also restarts the hide timer, so while playing they disappear again
     * after 3 seconds.
     */
    private void toggleFullScreen() {
        if (mIsFullScreenEnabled) {
            setFullScreenEnabled(false);
            restartFullScreenTicker();
        } else {
            setFullScreenEnabled(true);
        }
    }

    /**
     * Switches between immersive mode (enabled) and visible controls. It animates the root
     * background, the system bars and the four control views, and does nothing if the requested
     * mode is already active.
     */
    private void setFullScreenEnabled(final boolean enabled) {
        // Calls from other threads are posted to mHandler. An enable request then goes through
        // mFullScreenEnabler, so it only takes effect while playing and no overflow menu is open.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            if (enabled) {
                mHandler.post(mFullScreenEnabler);
            } else {
                mHandler.post(mFullScreenDisabler);
            }
            return;
        }

        // The early return keeps repeated requests from restarting the animations.
        if (mIsFullScreenEnabled == enabled) {
            return;
        }
        mIsFullScreenEnabled = enabled;

        int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        final int disableBackgroundColor = ContextCompat.getColor(this,
                R.color.background_inverse);
        final int enableBackgroundColor = ContextCompat.getColor(this,
                R.color.background_immersive);
        // Enabling fades the background from background_inverse to background_immersive and
        // disabling runs the reverse; ArgbEvaluator blends the channels instead of interpolating
        // the packed int.
        ObjectAnimator a = ObjectAnimator.ofInt(mRootView, "backgroundColor",
                enabled ? disableBackgroundColor : enableBackgroundColor,
                enabled ? enableBackgroundColor : disableBackgroundColor);
        a.setDuration(animTime);
        a.setEvaluator(new ArgbEvaluator());
        final HighlightPlayerActivity activity = this;
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // System bars are hidden for immersive mode and shown otherwise, only after the
                // colour animation ends. The black navigation bar colour is posted to run on a
                // later pass of the main loop.
                SystemUiVisibilitySetter.setNavibarVisibility(getWindow(), mRootView, !enabled, true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setNavigationBarColor(ContextCompat.getColor(activity, android.R.color
                                .black));
                    }
                });
            }
        });
        a.start();

        View toolbar = getToolbar();
        View button = findViewById(R.id.player_controller_play_pause_button_container);
        View bottom = findViewById(R.id.player_bottom_contents);
        View dimmer = findViewById(R.id.dimmer);

        // Toolbar slides and the other three views fade, in the direction of the mode change.
        if (enabled) {
            Animators.createSlideOutAnimator(toolbar, 1).start();
            Animators.createFadeOutAnimator(bottom).start();
            Animators.createFadeOutAnimator(dimmer).start();
            Animators.createFadeOutAnimator(button).start();
        } else {
            Animators.createSlideInAnimator(toolbar, 2).start();
            Animators.createFadeInAnimator(bottom).start();
            Animators.createFadeInAnimator(dimmer).start();
            Animators.createFadeInAnimator(button).start();
        }
    }

    /**
     * Pauses if the fragment exists and always shows the controls.
     */
    private void pausePlayer() {
        final PlayerUiFragment fragment = getUiFragment();
        if (fragment != null) {
            fragment.pause();
        }
        setFullScreenEnabled(false);
    }

    /**
     * Also shows the controls; the STARTED callback that follows then schedules the hide.
     */
    private void resumePlayer() {
        final PlayerUiFragment fragment = getUiFragment();
        if (fragment != null) {
            fragment.play();
        }
        setFullScreenEnabled(false);
    }

    /**
     * Disables the toolbar listeners until onActivityResult re-enables them. The share flag,
     * project id and the fragment's orientation go to the save screen as extras.
     */
    private void startSaveActivity(final long projectId, final boolean share) {
        setEnableMenuListener(false);
        Intent intent = new Intent(HighlightPlayerActivity.this, SaveActivity.class);
        intent.putExtra("com.velnenor.moviecreator.intent.extra.share", share);
        intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", projectId);
        intent.putExtra("com.velnenor.moviecreator.intent.extra.orientation",
                (Parcelable) getUiFragment().getOrientation());
        startActivityForResult(intent, REQCODE_DIGEST_VIDEO_SAVE);
    }

    /**
     * Volume keys are stepped manually on key down and consumed on key up. Media keys act on key
     * up and are consumed on key down. Other keys, and any other action, go to normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // do nothing
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    // Enter toggles the controls only when no view has focus; the event is
                    // dispatched normally in both cases.
                    if (null == getCurrentFocus()) {
                        toggleFullScreen();
                    }
                    handled = super.dispatchKeyEvent(event);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // D-pad input while the controls are visible restarts the auto-hide timer
                    // before normal dispatch.
                    if (!isFullScreenEnabled()) {
                        restartFullScreenTicker();
                    }
                    handled = super.dispatchKeyEvent(event);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    resumePlayer();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    pausePlayer();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Play/pause pauses while STARTED; in any other state, including null before
                    // the first callback, it starts playback.
                    if (mPlayerState == PlayerStatesChangeListener.PlayerState.STARTED) {
                        pausePlayer();
                    } else {
                        resumePlayer();
                    }
                    break;
                default:
                    handled = super.dispatchKeyEvent(event);
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Key down for volume adjusts the music stream itself instead of the default handling.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Steps by one within 0..mMaxVolume. For example, at 15 of 15 the value stays
                    // 15, yet setStreamVolume still runs with FLAG_SHOW_UI so the volume panel
                    // appears.
                    int music_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (music_volume < mMaxVolume) {
                        music_volume++;
                    }
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, music_volume,
                            AudioManager.FLAG_SHOW_UI);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    music_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (music_volume > 0) {
                        music_volume--;
                    }
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, music_volume,
                            AudioManager.FLAG_SHOW_UI);
                    break;
                // Media keys are consumed on key down so the action happens only once, on key up.
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    // do nothing
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // do nothing
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // do nothing
                    break;
                default:
                    handled = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            // Actions other than up and down, such as multiple-key events, use default handling.
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    /**
     * Looks the toolbar up on each call rather than caching it.
     */
    private Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.player_tool_bar);
    }

    private void setStatusBarColor(int color) {
        SystemUtil.setStatusBarColor(this.getWindow(), color);
    }

    private void setNavigationBarColor(int color) {
        SystemUtil.setNavigationBarColor(this.getWindow(), color);
    }

    /**
     * Menu and navigation clicks are always switched together, so back-arrow taps are blocked
     * exactly when menu actions are.
     */
    private void setEnableMenuListener(boolean enable) {
        if (enable) {
            getToolbar().setOnMenuItemClickListener(this);
            getToolbar().setNavigationOnClickListener(mNavigationOnClickListener);
        } else {
            getToolbar().setOnMenuItemClickListener(null);
            getToolbar().setNavigationOnClickListener(null);
        }
    }
}
