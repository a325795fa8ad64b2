/*
 * Plays one project's movie in a HighlightPlayerFragment, adds a toolbar for saving, sharing and
 * deleting, and toggles between full screen and toolbar-visible modes. On a fresh start a loader
 * built from the intent's project id produces the fragment, and onLoadFinished adds it under a
 * fixed tag. After recreation the fragment manager restores it, and only the listener and auto
 * play are reset. Every helper finds the fragment by that tag and does nothing while it is absent.
 * mIsFullScreenEnabled records the current mode so animated switches run only on a real change.
 * Save and share results come back through onActivityResult, and dialog choices come back through
 * onDialogResult.
 */
package com.velnenor.moviecreator.rmm.player;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.idd.IddManager;
import com.velnenor.moviecreator.rmm.idd.events.DeleteEvent;
import com.velnenor.moviecreator.rmm.idd.events.PlayEvent;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.project.WritableProjectDbReader;
import com.velnenor.moviecreator.rmm.saver.SaveActivity;
import com.velnenor.moviecreator.rmm.ui.DialogFactory;
import com.velnenor.moviecreator.rmm.util.ActionViewUtil;
import com.velnenor.moviecreator.rmm.util.DeleteProjectTask;
import com.velnenor.moviecreator.rmm.util.SystemUiVisibilitySetter;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.app.dialog.OnDialogResultListener;
import com.velnenor.utility.view.Animators;
import com.velnenor.utility.view.ClickTicker;

/**
 * Activity to play Highlight video. It also provides a button of export and sharing of a completed
 * Highlight.
 */
public class HighlightPlayerActivity extends BaseActivity
        implements Toolbar.OnMenuItemClickListener, OnDialogResultListener,
        LoaderManager.LoaderCallbacks<HighlightPlayerFragment>, HighlightPlayerFragment.IListener {

    /** Bundle extra key for the project id. */
    public static final String EXTRA_PROJECT_ID = "com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID";
    /** Extra key for determine if only story should be viewed. */
    public static final String EXTRA_VIEW_STORY = "com.velnenor.moviecreator.rmm.intent.extra.VIEW_STORY";

    /**
     * Created in onCreate before anything can show a dialog; every dialog result it collects is
     * routed to onDialogResult by tag.
     */
    private DialogManager mDialogManager;
    /**
     * Stays -1 when the intent has no EXTRA_PROJECT_ID; the same value then goes to the loader,
     * SaveActivity, the play count and deletion.
     */
    private long mProjectId = -1;

    /** save the url of the exported file for future viewing */
    private String mExportedUrl = "";

    /** A flag whether controllers should be hidden or not. */
    private boolean mIsFullScreenEnabled;

    /**
     * SAVE_MOVIE is the activity request code matched in onActivityResult, while the strings are
     * dialog tags matched in onDialogResult.
     */
    private static class Request {
        private static final int SAVE_MOVIE = 2;

        private static final String CONFIRM_PLAYER_ERROR = "CONFIRM_PLAYER_ERROR";
        private static final String OPEN_EXPORTED_PROJECT = "OPEN_EXPORTED_PROJECT";
        private static final String CONFIRM_PROJECT_DELETION = "CONFIRM_PROJECT_DELETION";
    }

    private static class FragmentTags {
        /**
         * Used both when the fragment is added and in every lookup, so changing it here keeps them
         * in step.
         */
        private static final String PLAYER = HighlightPlayerFragment.class.getSimpleName();
    }

    /**
     * PROJECT_ID keys the loader arguments; EXPORT_URI keys the saved instance state.
     */
    private static class BundleKeys {
        private static final String PROJECT_ID = "project_id";
        private static final String EXPORT_URI = "export_uri";
    }

    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the activity is
     * in the foreground.
     */
    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "state" extra reads as the default 0, so an intent without it also pauses
            // playback.
            if (intent.getIntExtra("state", 0) == 0) {
                pausePlayer();
            }
        }
    };

    /**
     * The end-of-movie share button starts SaveActivity in share mode with END_VIEW as origin; its
     * result arrives in onActivityResult under SAVE_MOVIE.
     */
    private HighlightPlayerFragment.OnEndActionListener mEndActionListener = new HighlightPlayerFragment.OnEndActionListener() {

        @Override
        public void onShareOtherAppsClick() {
            SaveActivity.startActivityForResult(HighlightPlayerActivity.this, mProjectId, true,
                    Request.SAVE_MOVIE, SaveActivity.WhereFrom.END_VIEW);
            switchEndActionVisibility(false);
        }
    };

    /**
     * Visible controllers mean leaving full screen and hidden controllers mean entering it;
     * repeated calls with the same state are ignored by switchFullScreenWithAnimation.
     */
    @Override
    public void onControllerVisibilityChanged(boolean visible) {
        switchFullScreenWithAnimation(!visible);
    }

    /**
     * The dialog's result, whatever the choice, ends the activity through the CONFIRM_PLAYER_ERROR
     * case.
     */
    @Override
    public void onError(int reason) {
        mDialogManager.showDialogForResult(PlayerDialogFactory.engineError(this, reason),
                Request.CONFIRM_PLAYER_ERROR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("PLYR").pet();

        mDialogManager = DialogManager.from(getSupportFragmentManager());
        mDialogManager.setOnDialogResultListener(this);

        setContentView(R.layout.player_activity_layout);

        // Root touch and system UI listeners are set before the toolbar is configured; both rely
        // on views from the layout set just above.
        setupRootView();
        setupSystemUi();

        final Intent intent = getIntent();
        mProjectId = intent.getLongExtra(EXTRA_PROJECT_ID, -1);

        // Fresh start: load the fragment, hide the navigation bar and count one play. Recreation
        // skips all three, so a rotation does not count another play.
        if (savedInstanceState == null) {
            final Bundle loaderArgs = new Bundle();
            loaderArgs.putLong(BundleKeys.PROJECT_ID, mProjectId);

            // Loader id 0 is destroyed again in onLoadFinished, so it runs once per fresh start.
            getLoaderManager().initLoader(0, loaderArgs, this);
            SystemUiVisibilitySetter.setNavibarVisibility(getWindow(),
                    findViewById(android.R.id.content), false, true);
            incrementPlayCount();

            // Matches the hidden navigation bar, so a later switchFullScreenWithAnimation(false)
            // is not skipped by its equality check.
            mIsFullScreenEnabled = true;
        } else {
            final HighlightPlayerFragment fragment = getPlayerFragment();
            if (fragment != null) {
                // The restored fragment must not start playing on its own and needs this
                // instance's end-action listener.
                fragment.setAutoPlay(false);
                fragment.setOnEndActionListener(mEndActionListener);
            }

            mExportedUrl = savedInstanceState.getString(BundleKeys.EXPORT_URI);
            // The toolbar is shown without animation and the flag is set to match it, keeping
            // visibility and mIsFullScreenEnabled consistent.
            switchFullScreen(false);

            mIsFullScreenEnabled = false;
        }

        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void setupRootView() {
        final View contentView = findViewById(android.R.id.content);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press itself toggles the controllers; move and up events return false
                // and are not consumed.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }

                final HighlightPlayerFragment fragment = (HighlightPlayerFragment) getSupportFragmentManager()
                        .findFragmentByTag(FragmentTags.PLAYER);
                if (fragment != null) {
                    fragment.toggleControllerVisibility();
                    fragment.restartControllerInvisibleTicker(true);
                }

                return true;
            }
        });

        // Reacts only when the system bars become fully visible (flags equal
        // SYSTEM_UI_FLAG_VISIBLE); it then leaves full screen, shows the controllers and restarts
        // their hide timer.
        contentView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility != View.SYSTEM_UI_FLAG_VISIBLE) {
                    return;
                }

                switchFullScreenWithAnimation(false);

                HighlightPlayerFragment fragment = (HighlightPlayerFragment) getSupportFragmentManager()
                        .findFragmentByTag(FragmentTags.PLAYER);
                if (fragment != null) {
                    fragment.visibleControllers();
                    fragment.restartControllerInvisibleTicker(true);
                }
            }
        });

        // The content is laid out behind the status and navigation bars, so showing or hiding them
        // does not resize the player.
        final int systemUi = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        contentView.setSystemUiVisibility(systemUi);
    }

    /**
     * Setup System UI.
     */
    private void setupSystemUi() {
        final Toolbar toolBar = getToolbar();
        toolBar.inflateMenu(R.menu.highlight_player_menu);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolBar.setOnMenuItemClickListener(this);

        // Forces a black status bar behind the toolbar.
        SystemUtil.setStatusBarColor(getWindow(), ContextCompat.getColor(this, android.R.color.black));
    }

    @Override
    public Loader<HighlightPlayerFragment> onCreateLoader(int id, Bundle args) {
        // Only the initLoader call in onCreate passes arguments; with null arguments no loader is
        // created.
        if (args != null) {
            long projectId = args.getLong(BundleKeys.PROJECT_ID);
            return new PlayerFragmentSetupTaskLoader(this, projectId);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<HighlightPlayerFragment> loader, final HighlightPlayerFragment playerFragment) {
        // Destroy the loader.
        getLoaderManager().destroyLoader(loader.getId());

        // A null fragment means loading failed, so the error is logged and the activity finishes
        // instead of showing an empty screen.
        if (playerFragment != null) {
            // Commits the fragment transaction later on the main thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The transaction runs in a posted Runnable, after this callback returns.
                    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (transaction != null) {
                        try {
                            transaction.add(R.id.highlightplayer_container, playerFragment,
                                    FragmentTags.PLAYER);
                            // The end-action listener is attached only after a successful commit.
                            transaction.commit();
                            playerFragment.setOnEndActionListener(mEndActionListener);
                        } catch (IllegalStateException e) {
                            Dog.e("PLYR", e);
                            finish();
                        }
                    }
                }
            });
        } else {
            Dog.e("PLYR").msg("Failed to load #%d project.", mProjectId).pet();
            finish();
        }
    }

    @Override
    public void onLoaderReset(Loader<HighlightPlayerFragment> loader) {
        // Do nothing here...
    }


    @Override
    public void onStart() {
        super.onStart();
        Dog.d("PLYR").pet();
    }

    @Override
    protected void onDestroy() {
        Dog.d("PLYR").pet();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Dog.d("PLYR").pet();

        // After onStop the fragment will not start playing by itself when it returns.
        final HighlightPlayerFragment fragment = getPlayerFragment();
        if (fragment != null) {
            fragment.setAutoPlay(false);
        }

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Dog.d("PLYR").pet();

        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Paired with the unregisterReceiver call in onPause.
        registerReceiver(mHeadsetReceiver, intentFilter);

        // Checked on every resume, so revoking the permission while away closes the player on
        // return.
        if (isReadExternalStoragePermissionGranted() == false) {
            finish();
        }
    }

    @Override
    public void onPause() {
        Dog.d("PLYR").pet();
        unregisterReceiver(mHeadsetReceiver);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the export URL is saved; the project id is read from the intent again on
        // recreation.
        outState.putString(BundleKeys.EXPORT_URI, mExportedUrl);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // When ClickTicker.tick() returns true, the click is ignored before any pause or dialog.
        if (ClickTicker.tick()) {
            return false;
        }

        // Pauses always, so that the player does not run behind a dialog.
        pausePlayer();
        cancelInvisibleTicker();
        // Hides the end actions so they do not remain over a dialog or the save screen.
        switchEndActionVisibility(false);

        switch (item.getItemId()) {
            case R.id.action_share:
            case R.id.action_save:
                // Save and share both open SaveActivity; the boolean is true only for the share
                // item, and both use the PLAYER origin.
                SaveActivity.startActivityForResult(this, mProjectId, (item.getItemId() == R.id.action_share),
                        Request.SAVE_MOVIE, SaveActivity.WhereFrom.PLAYER);
                return true;
            case R.id.action_delete:
                mDialogManager.showDialogForResult(DialogFactory.projectDeletion(this),
                        Request.CONFIRM_PROJECT_DELETION);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Dog.d("PLYR").arg("requestCode", requestCode).arg("resultCode", resultCode)
                .msg(new DogIntent("data", data)).pet();

        // Other request codes go to the base class unchanged.
        if (requestCode != Request.SAVE_MOVIE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (resultCode == Activity.RESULT_OK && null != data) {
            // Set to null if SaveActivity returns without the exported URL extra.
            mExportedUrl = data.getStringExtra("com.velnenor.moviecreator.rmm.intent.extra.EXPORTED_URL");

            // Are we sharing?
            if (!data.getBooleanExtra("com.velnenor.moviecreator.rmm.intent.extra.SHARE", false)) {
                // The dialog is built knowing whether any app can view the exported video; with no
                // viewer it is built with false.
                boolean hasViewVideoActivity = true;
                if (ActionViewUtil.getViewVideoIntent(this, mExportedUrl) == null) {
                    hasViewVideoActivity = false;
                }

                // The export dialog appears only after a plain save; after sharing nothing is
                // shown.
                mDialogManager.showTransientDialogForResult(
                        DialogFactory.projectExported(this, hasViewVideoActivity),
                        Request.OPEN_EXPORTED_PROJECT);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Stays 0 when data is null, so a cancel without data shows no dialog.
            int resultInt = 0;
            if (data != null) {
                resultInt = data.getIntExtra("com.velnenor.moviecreator.rmm.intent.extra.EXPORT_CANCEL_REASON", 0);
            }

            // Cancel reason 1: the saver is busy.
            if (resultInt == 1) {
                mDialogManager.showDialog(DialogFactory.saverBusy(this), "saver_busy");
            }
        }
    }

    @Override
    public void onDialogResult(String requestTag, int resultCode, Intent data) {
        Dog.d("PLYR").arg("requestTag", requestTag).arg("resultCode", resultCode).pet();

        switch (requestTag) {
            case Request.CONFIRM_PLAYER_ERROR:
                finish();
                break;
            case Request.OPEN_EXPORTED_PROJECT:
                if (resultCode == Activity.RESULT_OK) {
                    // The viewer intent is looked up again here; null means nothing is started.
                    final Intent videoIntent = ActionViewUtil.getViewVideoIntent(this, mExportedUrl);
                    if (videoIntent != null) {
                        try {
                            // Any failure to start the viewer is caught and shown as a short error
                            // toast instead of ending the activity.
                            startActivity(videoIntent);
                        } catch (Exception e) {
                            Toast.makeText(this, R.string.movie_creator_strings_error_fatal_txt, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
                break;
            case Request.CONFIRM_PROJECT_DELETION:
                // The delete event is sent and the project is deleted only on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    // The delete event is sent, deletion is started, and the activity finishes
                    // without waiting for deletion to complete.
                    IddManager.getInstance().sendEvent(new DeleteEvent().projectId(mProjectId));
                    new DeleteProjectTask(getApplicationContext(), mProjectId).execute();
                    finish();
                }
                break;
            default:
                // No action.
        }
    }

    /**
     * Returns null until the posted transaction commits, and also after a failed load; every
     * caller checks for null.
     */
    private HighlightPlayerFragment getPlayerFragment() {
        return (HighlightPlayerFragment) getSupportFragmentManager().findFragmentByTag(FragmentTags.PLAYER);
    }

    private Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.player_tool_bar);
    }

    private void cancelInvisibleTicker() {
        final HighlightPlayerFragment fragment = getPlayerFragment();
        if (fragment != null) {
            fragment.cancelInvisibleTicker();
        }
    }

    /**
     * Decides from the toolbar's real visibility rather than mIsFullScreenEnabled, then animates
     * to the opposite state.
     */
    private void toggleFullScreen() {
        if (getToolbar().getVisibility() == View.VISIBLE) {
            switchFullScreenWithAnimation(true);
        } else {
            switchFullScreenWithAnimation(false);
        }
    }

    /**
     * Sets visibility without animation and without touching the flag or system bars; onCreate
     * sets the flag right after calling it.
     */
    private void switchFullScreen(boolean fullscreen) {
        int visibility = fullscreen ? View.INVISIBLE : View.VISIBLE;
        getToolbar().setVisibility(visibility);
    }

    /**
     * Example: with the flag true, passing false sets it to false, shows the navigation bar and
     * slides the toolbar in; a second false returns at once.
     */
    private void switchFullScreenWithAnimation(boolean fullScreen) {
        if (mIsFullScreenEnabled == fullScreen) {
            return;
        }
        mIsFullScreenEnabled = fullScreen;

        // The navigation bar is shown exactly when leaving full screen, so it stays in step with
        // the toolbar animation.
        SystemUiVisibilitySetter.setNavibarVisibility(getWindow(),
                findViewById(android.R.id.content), !fullScreen, true);

        if (fullScreen) {
            Animators.createSlideOutAnimator(getToolbar(), 1).start();
        } else {
            Animators.createSlideInAnimator(getToolbar(), 2).start();
        }
    }

    private void switchEndActionVisibility(boolean visible) {
        final HighlightPlayerFragment fragment = getPlayerFragment();
        if (fragment != null) {
            fragment.switchEndActionVisibility(visible);
        }
    }

    /**
     * Pausing always leaves full screen so the toolbar and bars show while stopped.
     */
    private void pausePlayer() {
        final HighlightPlayerFragment fragment = getPlayerFragment();
        if (fragment != null) {
            fragment.pause();
        }
        switchFullScreenWithAnimation(false);
    }

    /**
     * Resuming also leaves full screen, the same as pausing.
     */
    private void resumePlayer() {
        final HighlightPlayerFragment fragment = getPlayerFragment();
        if (fragment != null) {
            fragment.play();
        }
        switchFullScreenWithAnimation(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Actions run on key release; the media keys' press events are consumed below, so each of
        // those keys acts once per press and release.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:

                    // Arrow keys restart the hide timer only while the toolbar is shown, and
                    // still fall through to super for normal focus handling.
                    if (getToolbar().getVisibility() == View.VISIBLE) {
                        final HighlightPlayerFragment fragment = (HighlightPlayerFragment) getSupportFragmentManager()
                                .findFragmentByTag(FragmentTags.PLAYER);
                        if (fragment != null) {
                            fragment.restartControllerInvisibleTicker(true);
                        }
                    }

                    break;
                case KeyEvent.KEYCODE_ENTER:
                    // Enter toggles full screen only when no view has focus, and the event still
                    // reaches super.
                    if (getCurrentFocus() == null) {
                        toggleFullScreen();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // Media keys return true and never reach super.
                    pausePlayer();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    resumePlayer();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Play/pause toggles via the fragment and, like pause and play, leaves full
                    // screen.
                    final HighlightPlayerFragment fragment = getPlayerFragment();
                    if (fragment != null) {
                        fragment.togglePlayPause();
                    }
                    switchFullScreenWithAnimation(false);
                    return true;
                default:
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Consuming these presses keeps them from reaching super and being handled
                    // twice.
                    return true;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * True when there is no toolbar or its overflow menu is closed, so an open menu blocks hiding
     * the UI.
     */
    boolean okToHideUiParts() {
        final Toolbar toolBar = getToolbar();
        return toolBar == null || !toolBar.isOverflowMenuShowing();
    }

    private void incrementPlayCount() {
        final WritableProjectDbReader projectDbReader = new WritableProjectDbReader();
        // Read with the application context; a project that cannot be read is neither counted nor
        // reported.
        final WritableProject project = (WritableProject) projectDbReader.getProject(mProjectId,
                getApplicationContext(), false);
        if (project == null) {
            return;
        }

        project.incrementPlayCount(getApplicationContext());
        // The play event is sent only after the count has been incremented for an existing
        // project.
        IddManager.getInstance().sendEvent(new PlayEvent().projectId(mProjectId));
    }

}
