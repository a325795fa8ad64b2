/*
 * Shows saved movie projects as pages of a ViewPager with a page indicator, a sliding timeline
 * drawer and a floating play or create button, and refuses to do anything beyond asking for
 * storage permission until that permission is granted. Launch intents are routed in onCreate and
 * onNewIntent into album creation, scratch creation, a jump to the movie page or a jump to a
 * notified project. Work that needs a ready adapter and controller is queued in mPendingTasks and
 * run once by readyToRun at the end of onResume. Before playing or saving, a project's intervals
 * are checked; if they are invalid, a confirmation dialog and then an IntervalValidator with a
 * progress dialog run first, and the chosen action is carried through mActionAfterValidation and
 * mValidationValues. Content observers on background HandlerThreads post a debounced reload to the
 * main handler, and most flags survive recreation through the saved-instance Bundle.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.codec.util.CodecCapabilitiesManager;
import com.velnenor.moviecreator.rmm.highlight.CreationFinishReceiver;
import com.velnenor.moviecreator.rmm.highlight.RequestPermissionNotification;
import com.velnenor.moviecreator.rmm.highlight.TriggerIntent;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCreatorServiceImpl;
import com.velnenor.moviecreator.rmm.idd.IddManager;
import com.velnenor.moviecreator.rmm.idd.events.DeleteEvent;
import com.velnenor.moviecreator.rmm.idd.events.LaunchEvent;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.player.HighlightPlayerActivity;
import com.velnenor.moviecreator.rmm.project.AbstractTextInterval;
import com.velnenor.moviecreator.rmm.project.IntervalValidator;
import com.velnenor.moviecreator.rmm.project.MigrationService;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.ProjectProvider;
import com.velnenor.moviecreator.rmm.project.StatusDbAccessor;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummary;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummaryReader;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.saver.SaveActivity;
import com.velnenor.moviecreator.rmm.settings.SettingsActivity;
import com.velnenor.moviecreator.rmm.timeline.SceneListFragment;
import com.velnenor.moviecreator.rmm.ui.widget.MovieCreatorViewPager;
import com.velnenor.moviecreator.rmm.ui.widget.PageIndicatorView;
import com.velnenor.moviecreator.rmm.util.ActionApplicationDetailsSettingsUtil;
import com.velnenor.moviecreator.rmm.util.ActionViewUtil;
import com.velnenor.moviecreator.rmm.util.BadgeManager;
import com.velnenor.moviecreator.rmm.util.ContextUtils;
import com.velnenor.moviecreator.rmm.util.DeleteProjectTask;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.moviecreator.rmm.util.SystemUiVisibilitySetter;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.rmm.util.UserUtil;
import com.velnenor.utility.app.dialog.AlertDialogFragment;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.app.dialog.OnDialogResultListener;
import com.velnenor.utility.util.LockProvider;
import com.velnenor.utility.view.ClickTicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * HighlightListActivity The activity for project list view.
 */
public class HighlightListActivity extends BaseActivity implements OnDialogResultListener {

    /**
     * moveToNewProjectPage clamps any page index above this value to it, so a project whose index
     * is, say, 14 is shown by moving to position 10 instead.
     */
    public static final int OLDER_STORY_PAGE_INDEX = 10;

    public static final String EXTRA_CALLING_PACKAGE_NAME =
            "com.velnenor.moviecreator.rmm.intent.extra.CALLING_PACKAGE_NAME";

    /**
     * Long extra read by getNotificationProjectId; any value above -1 counts as a launch from a
     * notification, and readyToRun writes -1 back after jumping to that page so the jump happens
     * only once.
     */
    public static final String EXTRA_PROJECT_ID =
        "com.velnenor.moviecreator.rmm.intent.extra.EXTRA_PROJECT_ID";

    public static final String EXTRA_NOTIFICATION_TITLE_FOR_GA =
            "com.velnenor.moviecreator.rmm.intent.extra.NOTIFICATION_TITLE_FOR_GA";

    /**
     * Keys that onSaveInstanceState writes and onRestoreInstanceState reads back; a key must stay
     * the same in both methods, or the restored field silently falls back to its default.
     */
    private static final String KEY_EXPORTED_URI = "exporteduri";

    private static final String KEY_IS_OPTION_OPENED = "is_option_opened";

    private static final String KEY_REQUEST_PERMISSION_SHOWN = "request_permission_shown";

    private static final String KEY_REQUEST_PERMISSION_CONTINUE_SHOWN =
            "request_permission_continue_shown";

    private static final String KEY_IS_START_ALBUM_CREATION =
            "is_start_album_creation_after_permission_arrowed";

    private static final String KEY_IS_START_SCRATCH_CREATION =
            "is_start_scratch_creation_after_permission_arrowed";

    private static final String KEY_ACTION_AFTER_VALIDATION = "action_after_validation";

    private static final String KEY_UPDATE_DIALOG_SHOWN = "update_dialog_shown";

    private static final String KEY_SHARE_FLAG = "share_flag";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; other
     * codes fall through to the default branch there.
     */
    private static final int REQUEST_PERMISSION = 1;

    /**
     * Message what handled by ProgressHandler; the message's arg1 carries the progress percentage
     * computed in onProgress.
     */
    private static final int HANDLER_MSG_SET_PROGRESS = 1;

    /**
     * Request codes for startActivityForResult, each handled by its own branch of
     * onActivityResult; any other code goes to the superclass.
     */
    private static final int REQUEST_EXPORT_HIGHLIGHT_MOVIE = 102;

    private static final int REQUEST_VIEW_HIGHLIGHT_MOVIE = 103;

    private static final int REQUEST_REQUEST_PERMISSION_APPINFO = 605;

    /**
     * Dialog tags given to DialogManager and switched on in onDialogResult, so each tag string
     * must match its case label exactly.
     */
    private static final String REQUEST_CONFIRM_PROJECT_DELETION = "CONFIRM_PROJECT_DELETION";

    private static final String REQUEST_CONFIRM_OPEN_SAVED_PROJECT = "CONFIRM_OPEN_SAVED_PROJECT";

    /**
     * Also dismissed by tag in onResume once the permission is found to be granted, so the prompt
     * does not linger after the user grants it in settings.
     */
    private static final String REQUEST_REQUEST_PERMISSION_CONTINUE =
            "REQUEST_PERMISSION_CONTINUE";

    private static final String REQUEST_CONFIRM_PROJECT_VALIDATION =
            "CONFIRM_PROJECT_VALIDATION";

    private static final String REQUEST_CONFIRM_AUTO_CREATE_RESTRICTION =
            "CONFIRM_AUTO_CREATE_RESTRICTION";

    /**
     * The single permission requested at runtime by requestPermissions; its results are checked
     * one by one in onRequestPermissionsResult.
     */
    private static final String[] REQUESTED_PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** The exported uri */
    private String mExportedUri = "";

    /** The HighlightListUiController for UI. */
    private HighlightListUiController mUiController;

    /** The flag of showing request permission dialog */
    private boolean mRequestPermissionShown = false;

    /** The flag of showing request permission continue dialog */
    private boolean mRequestPermissionContinueShown = false;

    /** The flag of resetting the trigger after the permission is allowed */
    private boolean mResetTriggerAfterPermissionAllowed = false;

    /** The flag of showing project validation dialog */
    private boolean mUpdateDialogShown = false;

    /** The flag of having to share after project validation */
    private boolean mShare = false;

    /**
     * Created on the first init call only; later init calls just replace its items through
     * mUiController, and onDestroy detaches it from the pager and sets it to null.
     */
    private HighlightListAdapter mHighlightListAdapter = null;

    /**
     * Rebuilt on each init from the current adapter; the previous instance is removed from the
     * slider first, so repeated reloads never leave stale controllers listening.
     */
    private HighlightListParallaxController mParallaxController;

    private ViewPager mViewPager = null;

    private DialogManager mDialogManager;

    /**
     * Set in onCreate when an album or send-multiple intent arrives before permission is granted,
     * consumed in onResume, cleared by startAlbumCreation, and saved across recreation.
     */
    private boolean mStartAlbumCreationAfterPermissionAllowed = false;

    /**
     * Same deferral as the album flag, but for the content-picker shortcut; cleared by
     * startScratchCreation.
     */
    private boolean mStartScratchCreationAfterPermissionAllowed = false;

    /**
     * Created in the validator's onStarted callback and dismissed by dismissUpdateProgressDialog.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Non-null only while a repair validation is running; playMovieLocked and the validation
     * dialog result both refuse to start new work while it is set, and onCompleted, onDeleted and
     * cancelValidation reset it to null.
     */
    private IntervalValidator mValidator;

    private ProgressHandler mProgressHandler;

    /**
     * Which action to run once the project passes validation: ACTION_AFTER_VALIDATION_PLAY,
     * ACTION_AFTER_VALIDATION_SAVE, or -1 for none; it is always set together with
     * mValidationValues.
     */
    private int mActionAfterValidation = -1;

    private static final int ACTION_AFTER_VALIDATION_PLAY = 301;

    private static final int ACTION_AFTER_VALIDATION_SAVE = 302;

    private static final int ACTION_AFTER_VALIDATION_INVALID = -1;

    /**
     * Project id and share flag held while the validation dialog or the validator is pending;
     * onPause copies its share flag into mShare and drops it, and onResume rebuilds it if the
     * dialog has to be shown again.
     */
    private ValidationValues mValidationValues;

    private BadgeManager mBadgeManager;

    /**
     * The project content observer.
     */
    private ContentObserver mProjectsObserver;

    /**
     * The status content observer.
     */
    private ContentObserver mStatusObserver;

    /**
     * Non-null exactly while the popup menu is open; openOptionsMenu uses it to avoid opening a
     * second menu, and its presence is saved so the menu can be reopened after recreation.
     */
    private PopupMenu mPopupMenu;

    private SlidingVerticalLayout.SliderStateChangedListener mSliderStateChangedListener =
            new SlidingVerticalLayout.SliderStateChangedListener() {

                @Override
                public void onStartStateChange(final SlidingVerticalLayout.SliderState state) {
                    // Opening the drawer locks page swiping and indicator clicks; they are
                    // unlocked again in onSliderClosed, onActivityResult, init and a few dialog
                    // paths.
                    if (state == SlidingVerticalLayout.SliderState.OPENED) {
                        setViewPagerAndIndicatorTouchEnable(false);
                    }
                }

                @Override
                public void onSliderClosed() {
                    // Closing the drawer clears the cancel flag and drops any save check still
                    // posted to mValidatorHandler by startSaveActivity, so that check cannot show
                    // its dialog after the drawer is gone.
                    mValidationCanceled = false;
                    mValidatorHandler.removeCallbacksAndMessages(null);
                    setEnabledToMenuIconAndIndicator(true);
                    setViewPagerAndIndicatorTouchEnable(true);
                    ProjectHelper.getProjectSource(getApplicationContext(),
                            mUiController.getCurrentPageProjectId());
                }

                @Override
                public void onSliderSliding(final float slideOffset) {
                    setEnabledToMenuIconAndIndicator(false);
                }

                @Override
                public void onSliderOpened() {
                    // A project page has an id of zero or more; on other pages the menu icon and
                    // indicator are left as they are.
                    if (mUiController.getCurrentPageProjectId() > -1) {
                        setEnabledToMenuIconAndIndicator(false);
                    }
                    // If the scene list cancelled validation while the drawer was still opening,
                    // the close is repeated once opening completes, so the drawer does not stay
                    // open.
                    if (mValidationCanceled) {
                        mUiController.closeTimelineDrawer();
                    }
                }
            };

    /**
     * Callbacks from the timeline scene list inside the drawer, used to sync the floating button,
     * the drawer and dialogs with its state.
     */
    private SceneListFragment.Listener mStoryListener =
            new SceneListFragment.Listener() {

                @Override
                public void onStartActionMode() {
                    mUiController.setFloatingPlayButtonVisible(
                            false,
                            true);
                }

                @Override
                public void onFinishActionMode() {
                    mUiController.setFloatingPlayButtonVisible(
                            true,
                            true);
                }

                @Override
                public void onClickNavigationIcon() {
                    mUiController.toggleTimelineDrawer();
                }

                @Override
                public void onError() {
                    // The tag "project_deleted" has no case in onDialogResult, so the dialog's
                    // result falls to the default branch and is ignored.
                    mDialogManager.showDialog(
                            DialogFactory.contentsNotFound(HighlightListActivity.this),
                            "project_deleted");
                }

                @Override
                public void onFinish() {
                    // DO NOTHING.
                }

                @Override
                public void onInsertTipsDenied() {
                    mUiController.closeTimelineDrawer();
                }

                @Override
                public void onValidationCanceled() {
                    mValidationCanceled = true;
                    mUiController.closeTimelineDrawer();
                }

                @Override
                public void onLoadStarted() {
                    // While scenes are loading, the floating button has no listener and cannot be
                    // clicked; onLoadFinished restores both, so a tap cannot act on a half-loaded
                    // project.
                    mUiController.setOnFloatingActionButtonClickListener(null);
                    mUiController.setFloatingActionButtonClickable(false);
                    // A validation dialog left open from before the load is closed;
                    // mUpdateDialogShown itself is not changed here.
                    if (mUpdateDialogShown) {
                        mDialogManager.dismissAllDialogs();
                    }
                }

                @Override
                public void onLoadFinished() {
                    mUiController.setOnFloatingActionButtonClickListener(
                            mOnFloatingActionButtonClickListener);
                    mUiController.setFloatingActionButtonClickable(true);
                }
            };

    private ViewPager.OnPageChangeListener mOnPageChangeListener =
            new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(final int position, final float positionOffset,
                        final int positionOffsetPixels) {
                    // do nothing
                }

                @Override
                public void onPageSelected(final int position) {
                    // On the welcome page hardware volume keys use the default stream; on any
                    // other page they adjust STREAM_MUSIC, the stream playback uses.
                    if (mUiController.getCurrentPageType() == PageTypeSelector.PageType
                            .WelcomePage) {
                        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                    } else {
                        setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    }
                }

                @Override
                public void onPageScrollStateChanged(final int state) {
                    // do nothing
                }
            };

    /** The Indicator clicked listener */
    private PageIndicatorView.OnIndicatorClickListener mOnIndicatorClickListener =
            new PageIndicatorView.OnIndicatorClickListener() {
                @Override
                public void onIndicatorClicked(final int position) {
                    Dog.d("  UI", DogFood.arg("position", position));
                    // Dialogs are dismissed only when the click moves to a different page;
                    // clicking the current page's dot keeps them open.
                    if (mViewPager.getCurrentItem() != position) {
                        mDialogManager.dismissAllDialogs();
                    }
                    mUiController.moveToPagePosition(position, true);
                }
            };

    /**
     * Both handlers are created with the looper of the thread that builds the activity; mHandler
     * carries the debounced reload, the permission request and the reopening of the menu, and
     * onDestroy clears both.
     */
    private Handler mHandler = new Handler();
    /**
     * Used only by startSaveActivity, so clearing it cancels exactly the pending save check.
     */
    private Handler mValidatorHandler = new Handler();

    /**
     * True from onPostResume until onPause; it gates touch dispatch, opening the options menu and
     * whether a finished creation jumps to its page at once.
     */
    private boolean mIsResumed;

    /**
     * Forwards progress to the dialog on the looper it was created on; onStarted constructs it,
     * and onProgress sends messages to it instead of touching the dialog directly.
     */
    private static class ProgressHandler extends Handler {
        private ProgressDialog mProgressDialog;

        public ProgressHandler(final ProgressDialog progDialog) {
            mProgressDialog = progDialog;
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_MSG_SET_PROGRESS:
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True until the first readyToRun finishes, so the first resume skips init, which onCreate
     * already ran; an early return for missing permission also clears it, so the next resume
     * rebuilds the list.
     */
    private boolean mIsInitialize = true;

    /**
     * A project id reported finished while the activity was not resumed; init consumes it by
     * moving to its page and resetting it to -1.
     */
    private long mNewProjectId = -1L;

    /**
     * Each observer thread is started on register and its looper is quit on unregister, so one
     * thread exists per registration.
     */
    private HandlerThread mStatusContentObserverThread;

    private HandlerThread mProjectContentObserverThread;

    private HighlightListUiController.OnFloatingActionButtonClickListener
            mOnFloatingActionButtonClickListener =
            new HighlightListUiController.OnFloatingActionButtonClickListener() {
                @Override
                public void onPlayButtonClick(final View view) {
                    Dog.d("  UI", DogFood.trc());

                    // Goes through the same lock and validation path as the media play keys.
                    playMovieLocked(mUiController.getCurrentPageProjectId());
                }

                @Override
                public void onCreateButtonClick(final View view) {
                    Dog.d("  UI", DogFood.trc());
                    startScratchCreation("Scratch Creation From Welcome Page");
                }
            };

    /**
     * Posted to mHandler by the project observer; it rebuilds the pager, adapter items and
     * indicator through init.
     */
    private Runnable mReloadProjectTask = new Runnable() {
        @Override
        public void run() {
            init();
        }
    };

    /**
     * Set when the scene list reports a cancelled validation and read by onSliderOpened;
     * onSliderClosed clears it.
     */
    private boolean mValidationCanceled;

    /**
     * Runnables that need the adapter, observers and controller to be ready; readyToRun runs each
     * one once and then empties the list, so work queued in onActivityResult runs on the following
     * resume.
     */
    private List<Runnable> mPendingTasks;

    /**
     * Registered in onStart and unregistered in onStop, so creation-finished events are received
     * only while the activity is visible.
     */
    private CreationFinishReceiver mCreationFinishReceiver;

    /**
     * Both public factories build their intent through createEventSummaryIntent and differ only in
     * the action string.
     */
    public static Intent createViewEventCardIntent(Context context, Uri eventSummaryUri) {
        return createEventSummaryIntent(context,
                "com.velnenor.moviecreator.rmm.intent.action.VIEW_FACEBOOK_EVENT", eventSummaryUri);
    }

    public static Intent createCreateFacebookMovieIntent(Context context, Uri eventSummaryUri) {
        return createEventSummaryIntent(context,
                "com.velnenor.moviecreator.rmm.intent.action.ACTION_CREATE_FACEBOOK_HIGHLIGHT_MOVIE",
                eventSummaryUri);
    }

    private static Intent createEventSummaryIntent(Context context, String action,
            Uri eventSummaryUri) {
        Intent intent = new Intent(context, HighlightListActivity.class);
        intent.setAction(action);
        intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.EVENT_SUMMARY_URI", eventSummaryUri);
        // setFlags replaces all flags with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance in the
        // task receives the intent after any activities above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Dog.d("  UI", DogFood.trc());

        // The trigger reset service is started on every creation; readyToRun starts it again later
        // if storage permission was missing at this point.
        ContextUtils.startForegroundService(
                this, TriggerIntent.resetTriggerIntent(this));

        startMigrationIfNecessary();

        // Records whether the reset above ran without permission so that readyToRun can repeat it
        // once permission is granted.
        mResetTriggerAfterPermissionAllowed = !isReadExternalStoragePermissionGranted();

        // Set main content view
        setContentView(R.layout.highlight_list_main);
        // API 26 and above gets light navigation and status bars; older versions only get the
        // light status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SystemUiVisibilitySetter.setNavigationStatusLayoutToLight(this);
        } else {
            SystemUiVisibilitySetter.setLightStatusBarEnabled(getWindow(), true);
        }
        SystemUtil.setStatusBarColor(
                getWindow(),
                getResources().getColor(R.color.primary_dark),
                getResources().getColor(R.color.status_bar_scrim));

        // Counted only on a fresh start, not on recreation after a configuration change.
        if (savedInstanceState == null) {
            PreferenceDataUtil.incrementBootCount(getApplicationContext());
        }

        // Instantiate the HighlightListUiController for UI.
        mUiController = new HighlightListUiController(this);
        mUiController.onCreate(savedInstanceState);

        // Every dialog shown through this manager reports back to onDialogResult of this activity.
        mDialogManager = DialogManager.from(getSupportFragmentManager());
        mDialogManager.setOnDialogResultListener(this);

        mBadgeManager = BadgeManager.getInstance(this);

        mPendingTasks = new ArrayList<>();

        // Set project content Observer
        registerProjectContentObserver();

        // Set status content Observer
        registerStatusContentObserver();

        // Must come after the controller, dialog manager and mPendingTasks exist; mNewProjectId is
        // still -1 here, so no page jump happens.
        init();

        // Intent routing runs only on a fresh start; after recreation the saved deferral flags
        // take its place, so a creation request is not started twice.
        if (savedInstanceState == null) {
            updateLowSpecFlag();
            updateUltraWideAvailable();
            // Position 1 is a first approximation; readyToRun later calls moveToNewProjectPage
            // with the notified id to reach the exact page.
            if (isLaunchedFromNotification()) {
                // Task: Open the latest project
                mViewPager.setCurrentItem(1);
            }

            // must be executed after Adapter created.
            mPendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    sendLaunchedFrom();
                }
            });

            // Album and send-multiple intents start creation now, or defer it until permission is
            // granted; a movie-page intent queues a page move; a content-picker intent starts
            // scratch creation now or defers it.
            if (isAlbumCreationIntent() || isSendMultipleIntent()) {
                if (isReadExternalStoragePermissionGranted()) {
                    startAlbumCreation();
                } else {
                    mStartAlbumCreationAfterPermissionAllowed = true;
                }
            } else if (isShowMoviePageIntent()) {
                showMoviePage();
            } else if (isShowContentPickerIntent()) {
                if (isReadExternalStoragePermissionGranted()) {
                    startScratchCreation("Scratch Creation From App Shortcuts");
                } else {
                    mStartScratchCreationAfterPermissionAllowed = true;
                }
            }

            // Checked only on a fresh start and again after every requested permission is granted.
            showBackgroundRestrictDialogIfNeeded();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        Dog.d("  UI", DogFood.arg("intent", intent));
        // The new intent must replace the stored one first, because all the isXxxIntent checks
        // read getIntent.
        setIntent(intent);

        if (isAlbumCreationIntent() || isSendMultipleIntent()) {
            mUiController.removeFragmentAndCloseTimelineDrawer();
            sendLaunchedFrom();
            startAlbumCreation();
        } else if (isLaunchedFromNotification()) {
            sendLaunchedFrom();
        } else if (isShowMoviePageIntent()) {
            mUiController.removeFragmentAndCloseTimelineDrawer();
            showMoviePage();
        }
    }

    @Override
    protected void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {

        Dog.d("  UI",
                DogFood.arg("requestCode", requestCode)
                        .arg("resultCode", resultCode));

        // Undoes the lock that playMovieLocked applied before playback, whichever request code is
        // returned.
        setViewPagerAndIndicatorTouchEnable(true);

        switch (requestCode) {
            case REQUEST_EXPORT_HIGHLIGHT_MOVIE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Only a plain save offers to open the saved movie; a share export returns
                    // with the extra set to true and shows nothing. The URI is kept in
                    // mExportedUri, which is also saved, for the open-saved-project result.
                    if (!data.getBooleanExtra(
                            "com.velnenor.moviecreator.rmm.intent.extra.SHARE", false)) {
                        mExportedUri = data.getStringExtra(
                                "com.velnenor.moviecreator.rmm.intent.extra.EXPORTED_URL");
                        // Tells the dialog whether some app can view the exported video, so it can
                        // offer the matching choice.
                        boolean hasViewApp =
                                (ActionViewUtil.getViewVideoIntent(
                                        this, mExportedUri) != null);
                        mDialogManager.showTransientDialogForResult(
                                DialogFactory.projectExported(this, hasViewApp),
                                REQUEST_CONFIRM_OPEN_SAVED_PROJECT);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    // When the extra is absent, the reason defaults to 0 and no dialog is shown.
                    int exportCancelReason =
                            data.getIntExtra(
                                    "com.velnenor.moviecreator.rmm.intent.extra.EXPORT_CANCEL_REASON",
                                    0);
                    // 1: the saver is already running
                    if (exportCancelReason == 1) {
                        mDialogManager.showDialog(DialogFactory.saverBusy(this), "saver_busy");
                    }
                }
                break;
            case REQUEST_VIEW_HIGHLIGHT_MOVIE:
                if (resultCode == Activity.RESULT_OK
                        && data != null) {
                    boolean isViewStory = data.getBooleanExtra(
                            "com.velnenor.moviecreator.rmm.intent.extra.VIEW_STORY", false);
                    // onActivityResult runs before onResume, so the drawer opening is queued and
                    // done by readyToRun once the UI is ready.
                    if (isViewStory) {
                        mPendingTasks.add(new Runnable() {
                            @Override
                            public void run() {
                                mUiController.openTimelineDrawer(false);
                            }
                        });
                    }
                }
                break;
            case REQUEST_REQUEST_PERMISSION_APPINFO:
                // Returning from the app settings screen still without permission leads to the
                // permission explanation screen.
                if (resultCode == Activity.RESULT_CANCELED
                        && !isReadExternalStoragePermissionGranted()) {
                    startActivity(DescriptionPermissionActivity.createIntent(this));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Safe to call repeatedly: it looks up the pager again, clears its page listeners and re-adds
     * the parallax controller, the UI controller and this activity's listener in that order.
     * setSaveEnabled(false) stops the pager from restoring its own saved state, which is left to
     * the UI controller.
     */
    private void init() {
        Dog.d("  UI", DogFood.trc());

        // Initialize an adapter
        mViewPager = (ViewPager) findViewById(R.id.highlight_list_viewpager);
        mViewPager.clearOnPageChangeListeners();
        mViewPager.setSaveEnabled(false);
        mViewPager.setPageMargin(
                getResources().getDimensionPixelOffset(R.dimen.highlight_list_page_margin));
        // The adapter is built once; later calls refresh it with a new item list read from the
        // database.
        if (mHighlightListAdapter == null) {
            mHighlightListAdapter = new HighlightListAdapter(this);
            mHighlightListAdapter.setHighlightItems(getHighlightListItems(this));
            mUiController.setHighlightListAdapter(mHighlightListAdapter);

        } else {
            mUiController.setHighlightListItems(getHighlightListItems(this));
        }
        mUiController.setSceneListFragmentListener(mStoryListener);

        PageIndicatorView indicator = (PageIndicatorView) findViewById(
                R.id.highlight_list_page_indicator);
        // Keeps the dot count equal to the number of pages; readyToRun sets it again on every
        // resume.
        indicator.setCount(mHighlightListAdapter.getCount());
        indicator.attachToViewPager(mViewPager);
        setViewPagerAndIndicatorTouchEnable(true);

        // Attach the parallax controller to the slider layout
        SlidingVerticalLayout slider = (SlidingVerticalLayout) findViewById(
                R.id.highlight_list_sliding_vertical_layout_container);

        // The old controller is removed before it is replaced; on tablets it is never added, and
        // the removal then has no effect.
        slider.removeSliderStateChangedListeners(mParallaxController);
        mParallaxController = new HighlightListParallaxController(mHighlightListAdapter);

        mViewPager.addOnPageChangeListener(mParallaxController);
        mViewPager.addOnPageChangeListener(mUiController.onPageChangeListener);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // The parallax controller follows the slider only on phones; on tablets it only receives
        // page changes.
        if (!SystemUtil.isTablet(this)) {
            slider.addSliderStateChangedListeners(mParallaxController);
        }
        // Removing before adding keeps exactly one copy of the listener however many times init
        // runs.
        slider.removeSliderStateChangedListeners(mSliderStateChangedListener);
        slider.addSliderStateChangedListeners(mSliderStateChangedListener);

        findViewById(R.id.highlight_list_menu_icon).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // When ClickTicker.tick() reports true, the click is ignored; the menu
                        // items use the same guard.
                        if (ClickTicker.tick()) {
                            return;
                        }
                        openOptionsMenu();
                    }
                });

        mUiController.setOnFloatingActionButtonClickListener(
                mOnFloatingActionButtonClickListener);

        // Applies a creation that finished while the activity was paused; readyToRun calls init on
        // later resumes, so the jump happens there.
        if (mNewProjectId != -1) {
            moveToNewProjectPage(mNewProjectId, true);
            mNewProjectId = -1L;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Dog.d("  UI", DogFood.trc());
        // Once the screen is visible, the permission notification is cleared.
        RequestPermissionNotification.clearNotification(this);

        mCreationFinishReceiver = CreationFinishReceiver.register(this,
                new CreationFinishReceiver.CreationFinishListener() {
                    @Override
                    public void onCreationFinished(final long projectId) {
                        // The id is always stored first; when resumed, the jump happens at once
                        // and the id is reset, otherwise the next init performs the jump.
                        mNewProjectId = projectId;
                        if (mIsResumed) {
                            moveToNewProjectPage(mNewProjectId, true);
                            mNewProjectId = -1L;
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Dog.d("  UI", DogFood.trc());

        // The badge cleared here is set again in onPause as long as permission is still missing.
        mBadgeManager.clearBadge();

        // Without permission, nothing else happens on this resume, not even pending tasks;
        // mIsInitialize is cleared so that the resume after permission is granted rebuilds the
        // list through init.
        if (!isReadExternalStoragePermissionGranted()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions();
            }
            mIsInitialize = false;
            return;
        }

        mDialogManager.dismissDialog(REQUEST_REQUEST_PERMISSION_CONTINUE);

        // A deferred creation starts only if the current intent still asks for it, so an intent
        // replaced in onNewIntent does not trigger it.
        if ((isAlbumCreationIntent() || isSendMultipleIntent())
                && mStartAlbumCreationAfterPermissionAllowed) {
            startAlbumCreation();
        }
        if (isShowContentPickerIntent() && mStartScratchCreationAfterPermissionAllowed) {
            startScratchCreation("Scratch Creation From App Shortcuts");
        }

        // A validation dialog was showing when the activity paused (onPause dismissed it and kept
        // the share flag). The check is run again: if the project is now valid, the deferred play
        // or save runs with the saved share flag and the state is reset; otherwise the dialog is
        // shown again and mValidationValues is rebuilt.
        if (mValidator == null && mUpdateDialogShown) {
            long currentProjectId = mUiController.getCurrentPageProjectId();
            mUpdateDialogShown = showProjectValidationDialogIfNeeded(currentProjectId);
            if (!mUpdateDialogShown) {
                if (mActionAfterValidation == ACTION_AFTER_VALIDATION_PLAY) {
                    play(currentProjectId);
                } else if (mActionAfterValidation == ACTION_AFTER_VALIDATION_SAVE) {
                    SaveActivity.startActivityForResult(this, currentProjectId, mShare,
                            REQUEST_EXPORT_HIGHLIGHT_MOVIE, SaveActivity.WhereFrom.NORMAL_PAGE);
                }
                mActionAfterValidation = ACTION_AFTER_VALIDATION_INVALID;
                mShare = false;
            } else {
                mValidationValues = new ValidationValues(currentProjectId, mShare);
            }
        }

        readyToRun();
    }

    /**
     * The shared tail of onResume once permission is held: it re-registers observers, rebuilds the
     * list when needed, clears notifications and status, runs pending tasks and handles a
     * notification jump, in that order.
     */
    private void readyToRun() {
        // Completes the trigger reset that onCreate could not do effectively without permission;
        // the flag is cleared so it runs once.
        if (mResetTriggerAfterPermissionAllowed) {
            ContextUtils.startForegroundService(
                    this, TriggerIntent.resetTriggerIntent(this));
            mResetTriggerAfterPermissionAllowed = false;
        }

        // Set project content Observer
        registerProjectContentObserver();

        // Set status content Observer
        registerStatusContentObserver();

        // Skipped only on the first resume after onCreate, whose init already built the list;
        // every later resume rebuilds it, picking up changes missed while the observers were
        // unregistered.
        if (!mIsInitialize) {
            init();
        }

        // Update the page count came from database.
        PageIndicatorView indicator = (PageIndicatorView) findViewById(
                R.id.highlight_list_page_indicator);
        indicator.setCount(mHighlightListAdapter.getCount());

        // Send the clear notification action.
        Intent clearNotificationIntent =
                new Intent(this, HighlightCreatorServiceImpl.class);
        clearNotificationIntent.setAction(
                "com.velnenor.moviecreator.highlightcreator.CLEAR_NOTIFICATION");
        ContextUtils.startForegroundService(this, clearNotificationIntent);

        // Status rows are also deleted by the status observer whenever they change while resumed.
        StatusDbAccessor.deleteStatus(this);

        mUiController.onResume();

        // Tasks run exactly once, after the adapter, observers and controller are ready, and then
        // the list is cleared. They run before the notification's extra below is overwritten.
        for (Runnable r : mPendingTasks) {
            r.run();
        }
        mPendingTasks.clear();

        long projectId = getNotificationProjectId();
        if (projectId > -1L) {
            moveToNewProjectPage(projectId, false);
            // Avoid reopening with a new ViewPager.
            Intent notificationIntent = getIntent();
            notificationIntent.putExtra(
                HighlightListActivity.EXTRA_PROJECT_ID, -1L);
            setIntent(notificationIntent);
        }

        mIsInitialize = false;
    }
    /**
     * This method should be called on API level 23 or higher.
     */
    @RequiresApi(api = 23)
    private void requestPermissions() {
        if (!mRequestPermissionShown && !mRequestPermissionContinueShown) {
            mDialogManager.dismissAllDialogs();
            mUiController.removeFragmentAndCloseTimelineDrawer();
            mHandler.post(new Runnable() {
                @Override
                @RequiresApi(api = 23)
                public void run() {
                    mUiController.moveToPagePosition(0, false);
                    mRequestPermissionShown = true;
                    requestPermissions(REQUESTED_PERMISSIONS, REQUEST_PERMISSION);
                }
            });
        }
        // The permission notification is cleared even when no new request is made.
        RequestPermissionNotification.clearNotification(this);
    }

    /**
     * Looks the project up only when the adapter has normal pages; otherwise -1 goes to the
     * controller unchanged. An index above OLDER_STORY_PAGE_INDEX is clamped to it, so 12 moves to
     * page 10 and 4 moves to page 4.
     */
    private void moveToNewProjectPage(long projectId, final boolean smoothScroll) {
        int pageIndex = -1;
        if (mHighlightListAdapter.isNormalPageExist()) {
            pageIndex = mHighlightListAdapter.getIndexByProjectId(projectId);
        }

        // Move to the given page of ViewPager even if mViewPager.getCurrentItem() not change.
        if (pageIndex > OLDER_STORY_PAGE_INDEX) {
            mUiController.moveToPagePosition(OLDER_STORY_PAGE_INDEX, smoothScroll);
        } else {
            mUiController.moveToPagePosition(pageIndex, smoothScroll);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set after onResume has fully finished, so touches and menu opening are refused until
        // then.
        mIsResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Dog.d("  UI", DogFood.trc());

        mIsResumed = false;

        if (!isReadExternalStoragePermissionGranted()) {
            // Shows the missing-permission badge while the app is in the background.
            mBadgeManager.setBadge(BadgeManager.Badge.NO_PERMISSION, 1);
        }

        // Observers stop while paused; readyToRun registers them again and calls init to catch up.
        unregisterStatusContentObserver();
        unregisterProjectContentObserver();

        // A pending validation dialog is closed, and only its share flag is kept in mShare;
        // mUpdateDialogShown stays set so onResume checks again.
        if (mValidationValues != null) {
            mDialogManager.dismissAllDialogs();
            mShare = mValidationValues.getShare();
            mValidationValues = null;
        }

        // A running repair is cancelled, which also shows the cancel toast.
        cancelValidation();

        mUiController.onPause();
        // init on the next resume sets the listener again.
        mUiController.setOnFloatingActionButtonClickListener(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCreationFinishReceiver.unregister();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Dog.d("  UI", DogFood.trc());

        outState.putString(KEY_EXPORTED_URI, mExportedUri);
        // Only whether the menu was open is saved; it is rebuilt for the current page after
        // restore.
        outState.putBoolean(KEY_IS_OPTION_OPENED, mPopupMenu != null);

        outState.putBoolean(KEY_REQUEST_PERMISSION_SHOWN, mRequestPermissionShown);
        outState.putBoolean(KEY_REQUEST_PERMISSION_CONTINUE_SHOWN, mRequestPermissionContinueShown);
        outState.putBoolean(KEY_IS_START_ALBUM_CREATION, mStartAlbumCreationAfterPermissionAllowed);
        outState.putBoolean(KEY_IS_START_SCRATCH_CREATION,
                mStartScratchCreationAfterPermissionAllowed);
        outState.putBoolean(KEY_UPDATE_DIALOG_SHOWN, mUpdateDialogShown);
        outState.putInt(KEY_ACTION_AFTER_VALIDATION, mActionAfterValidation);
        outState.putBoolean(KEY_SHARE_FLAG, mShare);

        mUiController.onSaveInstanceState(outState);
    }

    @Override protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Dog.d("  UI", DogFood.trc());

        // The controller is restored first, then this activity's own fields.
        mUiController.onRestoreInstanceState(savedInstanceState);
        mExportedUri = savedInstanceState.getString(KEY_EXPORTED_URI, mExportedUri);

        if (savedInstanceState.getBoolean(KEY_IS_OPTION_OPENED)) {
            // Opening is deferred through mHandler; if mIsResumed is still false when the runnable
            // runs, openOptionsMenu returns without opening.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    openOptionsMenu();
                }
            });
        }

        mRequestPermissionShown = savedInstanceState.getBoolean(KEY_REQUEST_PERMISSION_SHOWN);
        mRequestPermissionContinueShown =
                savedInstanceState.getBoolean(KEY_REQUEST_PERMISSION_CONTINUE_SHOWN);
        mStartAlbumCreationAfterPermissionAllowed =
                savedInstanceState.getBoolean(KEY_IS_START_ALBUM_CREATION, false);
        mStartScratchCreationAfterPermissionAllowed =
                savedInstanceState.getBoolean(KEY_IS_START_SCRATCH_CREATION, false);
        mUpdateDialogShown = savedInstanceState.getBoolean(KEY_UPDATE_DIALOG_SHOWN);
        mActionAfterValidation = savedInstanceState.getInt(KEY_ACTION_AFTER_VALIDATION);
        mShare = savedInstanceState.getBoolean(KEY_SHARE_FLAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Dog.d("  UI", DogFood.trc());

        // Closes the menu, detaches the adapter and drops every pending post, so no reload or
        // permission request runs after destruction.
        closeOptionsMenu();

        // clear OnPageChangeListeners and adapter.
        mViewPager.clearOnPageChangeListeners();
        if (mHighlightListAdapter != null) {
            mViewPager.setAdapter(null);
            mHighlightListAdapter = null;
        }

        mValidatorHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // While not resumed, every touch event is swallowed by returning false without passing it
        // on.
        if (mIsResumed) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void openOptionsMenu() {
        // Returns early when a menu is already open or the activity is not resumed.
        if (mPopupMenu != null) {
            return;
        }

        if (!mIsResumed) {
            return;
        }

        // The menu is built by the current page's item, so which actions appear depends on the
        // page.
        mPopupMenu = mHighlightListAdapter
                .getItem(mViewPager.getCurrentItem())
                .createPopupMenu(this, findViewById(R.id.highlight_list_menu_icon));
        mPopupMenu.show();
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                if (ClickTicker.tick()) {
                    return true;
                }

                switch (menuItem.getItemId()) {
                    case R.id.action_show_settings:
                        Intent intent = new Intent(HighlightListActivity.this,
                                SettingsActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.action_create:
                        startScratchCreation("Scratch Creation From Menu");
                        break;
                    // Deletion only asks for confirmation here; the project is deleted from
                    // onDialogResult when the user confirms.
                    case R.id.action_show_delete:
                        mDialogManager.showDialogForResult(
                                DialogFactory.projectDeletion(HighlightListActivity.this),
                                REQUEST_CONFIRM_PROJECT_DELETION);
                        break;
                    // Save and share take the same path and differ only in the share flag passed
                    // to SaveActivity.
                    case R.id.action_show_save:
                        startSaveActivity(
                                mUiController.getCurrentPageProjectId(), false);
                        break;
                    case R.id.action_show_share:
                        startSaveActivity(
                                mUiController.getCurrentPageProjectId(), true);
                        break;
                    default:
                        Toast.makeText(HighlightListActivity.this,
                                "Not supported", Toast.LENGTH_SHORT).show();
                        break;
                }
                return true;
            }
        });
        // Dismissing the menu by any means clears mPopupMenu, so the next open is allowed.
        mPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(final PopupMenu popupMenu) {
                closeOptionsMenu();
            }
        });
    }

    @Override
    public void closeOptionsMenu() {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            @NonNull final String[] permissions,
            @NonNull final int[] grantResults) {
        Dog.d("  UI", DogFood.arg("requestCode", requestCode));

        switch (requestCode) {
            case REQUEST_PERMISSION:
                // Results are checked in order, and each permission is recorded through
                // PermissionChecker before its own check. The first denial shows the continue
                // dialog and returns; only when every result is granted, or the array is empty, is
                // the restriction dialog considered.
                mRequestPermissionShown = false;
                for (int i = 0, len = grantResults.length; i < len; ++i) {
                    PermissionChecker.setPermissionGrantedFromMC(
                            this, permissions[i], true);
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        mRequestPermissionContinueShown = true;
                        mDialogManager.showDialogForResult(
                                DialogFactory.permissionRequirement(getApplicationContext(), permissions),
                                REQUEST_REQUEST_PERMISSION_CONTINUE);
                        return;
                    }
                }
                showBackgroundRestrictDialogIfNeeded();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogResult(
            final String requestTag,
            final int resultCode,
            final Intent resultData) {
        Dog.d("  UI",
                DogFood.arg("requestTag", requestTag)
                        .arg("resultCode", resultCode));

        switch (requestTag) {
            case REQUEST_CONFIRM_PROJECT_DELETION:
                if (resultCode == Activity.RESULT_OK) {
                    // Deletes whatever project is on the current page at the moment of
                    // confirmation.
                    deleteCurrentProject();
                }
                break;

            case REQUEST_CONFIRM_OPEN_SAVED_PROJECT:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent =
                            ActionViewUtil.getViewVideoIntent(
                                    this, mExportedUri);
                    if (intent != null) {
                        // Any failure to start the viewer is turned into an error toast instead of
                        // a crash.
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(this, R.string.movie_creator_strings_error_fatal_txt,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            case REQUEST_REQUEST_PERMISSION_CONTINUE:
                // OK opens the app settings screen for a result, handled under
                // REQUEST_REQUEST_PERMISSION_APPINFO; any other result opens the permission
                // explanation.
                mRequestPermissionContinueShown = false;
                if (resultCode == Activity.RESULT_OK) {
                    startApplicationDetailsSettings();
                } else {
                    startActivity(DescriptionPermissionActivity.createIntent(this));
                }
                break;

            case REQUEST_CONFIRM_PROJECT_VALIDATION:
                // Confirming starts the repair for the stored project unless a validator is
                // already running; declining only restores touch, which playMovieLocked had
                // disabled. In both cases the dialog is now counted as closed.
                if (resultCode == Activity.RESULT_OK) {
                    if (mValidationValues != null) {
                        if (mValidator != null) {
                            return;
                        }
                        mValidator = new IntervalValidator(
                                getApplicationContext(), mValidationValues.getProjectId());
                        mValidator.validate(mIntervalValidatorListener);
                    }
                } else {
                    setViewPagerAndIndicatorTouchEnable(true);
                }
                mUpdateDialogShown = false;
                break;
            case REQUEST_CONFIRM_AUTO_CREATE_RESTRICTION:
                // The optional checkbox is saved even when the dialog is declined, so the
                // confirmation is not shown again.
                if (resultData.getBooleanExtra(AlertDialogFragment.EXTRA_OPTIONAL_ACTION, false)) {
                    PreferenceDataUtil.setAutoCreateRestrictionConfirmed(this, true);
                }
                if (resultCode == Activity.RESULT_OK) {
                    startApplicationDetailsSettings();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The page is invalidated before the delete task runs, so the UI stops showing the project
     * while its data is removed.
     */
    private void deleteCurrentProject() {
        long currentProjectId = mUiController.getCurrentPageProjectId();
        Dog.d("  UI", DogFood.arg("projectId", currentProjectId));

        mUiController.invalidateProject(currentProjectId, true);

        IddManager.getInstance().sendEvent(
                new DeleteEvent()
                        .projectId(currentProjectId));

        new DeleteProjectTask(
            getApplicationContext(),
            currentProjectId
        ).execute();
    }

    @Override
    public void onBackPressed() {
        // The controller may consume back, for example to close the drawer; only otherwise does
        // the activity handle it.
        if (!mUiController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Tries to enter a read section of the shared projects lock for this id without waiting; if it
     * cannot, the press is ignored. The finally block releases the section on every early return
     * as well. Play is refused while a validation runs, or while the drawer is open or sliding and
     * the insert tips have not been shown yet.
     */
    private void playMovieLocked(long projectId) {
        LockProvider lockProvider = LockProvider.get("projects_lock");
        if (!lockProvider.beginReadSectionImmediately(projectId)) {
            return;
        }

        try {
            if (mValidator != null) {
                Dog.d("  UI", DogFood.msg("Now validating."));
                return;
            }

            if ((mUiController.getSliderState() == SlidingVerticalLayout.SliderState.OPENED
                    || mUiController.getSliderState() == SlidingVerticalLayout.SliderState.SLIDING)
                                    && !PreferenceDataUtil
                                    .isInsertTipsShown(getApplicationContext())) {
                Dog.d("  UI", DogFood.msg("Insert Tips Shown."));
                return;
            }

            mDialogManager.dismissAllDialogs();
            // Touch stays locked until onActivityResult or a declined validation dialog unlocks
            // it.
            setViewPagerAndIndicatorTouchEnable(false);
            // On a valid project, play starts at once; otherwise the play action and project are
            // stored for after validation.
            mUpdateDialogShown = showProjectValidationDialogIfNeeded(projectId);
            if (!mUpdateDialogShown) {
                play(projectId);
            } else {
                mActionAfterValidation = ACTION_AFTER_VALIDATION_PLAY;
                mValidationValues = new ValidationValues(projectId, false);
            }

        } finally {
            lockProvider.endReadSection(projectId);
        }
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Play keys act on key up; their key down is consumed, so the default handling never sees
        // half a press.
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_UP) {

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    long currentProjectId = mUiController.getCurrentPageProjectId();
                    // Media play does nothing on pages without a project, whose id is below zero.
                    if (currentProjectId > -1L) {
                        playMovieLocked(currentProjectId);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    mUiController.moveToNextPage();
                    mViewPager.requestFocus();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    mUiController.moveToPrevPage();
                    mViewPager.requestFocus();
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    View currentFocus = getCurrentFocus();
                    // Enter opens the drawer only when focus sits on a direct child of a Toolbar.
                    if (currentFocus != null && currentFocus.getParent() instanceof Toolbar) {
                        mUiController.openTimelineDrawer(true);
                    }
                    break;
                default:
                    break;
            }

        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // On any page other than the older-highlights page, D-pad up and down are
                    // consumed to move focus between the menu icon and the pager; on that page the
                    // default focus search handles them.
                    if (mHighlightListAdapter.getPageType(mViewPager.getCurrentItem())
                                    != PageTypeSelector.PageType.OlderHighlightsPage) {
                        result = true;
                        findViewById(R.id.highlight_list_menu_icon).requestFocus();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (mHighlightListAdapter.getPageType(mViewPager.getCurrentItem())
                            != PageTypeSelector.PageType.OlderHighlightsPage) {
                        result = true;
                        mViewPager.requestFocus();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    result = true;
                    break;
                default:
                    break;
            }

        }
        if (result) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Check whether the intent is ACTION_SHOW_MOVIE_PAGE when the activity just created at first
     * time.
     * @return true if the intent is ACTION_SHOW_MOVIE_PAGE
     */
    private boolean isShowMoviePageIntent() {
        final String action = getIntent().getAction();

        // Like the other intent checks, this one returns false for intents relaunched from recent
        // apps, so an old action is not repeated.
        return "com.velnenor.moviecreator.rmm.intent.action.ACTION_SHOW_MOVIE_PAGE".equals(action)
                && !isCalledFromHistory();
    }

    private boolean isShowContentPickerIntent() {
        final String action = getIntent().getAction();

        return Objects.equals(
                "com.velnenor.moviecreator.rmm.intent.action.ACTION_SHOW_CONTENT_PICKER", action)
                && !isCalledFromHistory();
    }

    /**
     * Check whether the intent is ACTION_CREATE_HIGHLIGHT_MOVIE when the activity just created at
     * first time.
     *
     * @return true if the intent is ACTION_CREATE_HIGHLIGHT_MOVIE
     */
    private boolean isAlbumCreationIntent() {
        final String action = getIntent().getAction();

        return "com.velnenor.moviecreator.rmm.intent.action.ACTION_CREATE_HIGHLIGHT_MOVIE"
                .equals(action)
                && !isCalledFromHistory();
    }

    /**
     * Check whether the intent is ACTION_SEND_MULTIPLE when the activity just created at
     * first time.
     * @return true if the intent is ACTION_SEND_MULTIPLE
     */
    private boolean isSendMultipleIntent() {
        final String action = getIntent().getAction();

        return Intent.ACTION_SEND_MULTIPLE.equals(action)
                && !isCalledFromHistory();
    }

    /**
     * Obtain project id from notification.
     *
     * @return the project id
     */
    private long getNotificationProjectId() {
        // Returns -1 when the extra is absent, which makes isLaunchedFromNotification false.
        return getIntent().getLongExtra(
                EXTRA_PROJECT_ID, -1L);
    }

    /**
     * Obtain NOTIFICATION TITLE FOR GA From notification.
     * @return the NOTIFICATION TITLE FOR GA
     */
    @SuppressWarnings("unused")
    private String getExtraNotificationTitleNameGa() {
        return getIntent().getStringExtra(
                EXTRA_NOTIFICATION_TITLE_FOR_GA);
    }

    /**
     * Judge if launched through notification.
     *
     * @return true if launched through notification
     */
    private boolean isLaunchedFromNotification() {
        return getNotificationProjectId() > -1;
    }

    /**
     * Judge if called from the app history.
     */
    private boolean isCalledFromHistory() {
        // Tests only the launched-from-history bit of the intent flags.
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

    /**
     * Jump to HighlightCreationActivity for creating highlight.
     */
    private void startAlbumCreation() {
        mStartAlbumCreationAfterPermissionAllowed = false;

        // Copying the incoming intent keeps its action, data and extras for the creation screen;
        // setFlags(0) drops the caller's flags, such as FLAG_ACTIVITY_CLEAR_TOP, before it is
        // started.
        Intent intent = new Intent(getIntent());
        intent.setComponent(new ComponentName(this, HighlightCreationActivity.class));
        intent.setFlags(0);
        startActivity(intent);
    }

    private void startScratchCreation(String launchFromGa) {
        // Clears the deferral flag so a later resume does not start creation again.
        mStartScratchCreationAfterPermissionAllowed = false;
        Intent i = new Intent(this, HighlightCreationActivity.class);
        i.putExtra("com.velnenor.moviecreator.rmm.intent.extra.LAUNCH_FROM_GA", launchFromGa);
        startActivity(i);
    }

    /**
     * Send Launched From
     */
    private void sendLaunchedFrom() {
        // Checks run in priority order: a notification project id wins, the PR notification flag
        // sends nothing, an album intent builds no event, then send-multiple, content picker with
        // a shortcut id, and finally the launcher. A content-picker intent without a shortcut id
        // also builds no event.
        final Intent intent = getIntent();
        final boolean isFromPrNotification =
                intent.getBooleanExtra(
                        "com.velnenor.moviecreator.rmm.intent.extra.FROM_PR_NOTIFICATION", false);

        LaunchEvent event = null;

        if (isLaunchedFromNotification()) {
            event = new LaunchEvent().from("NOTIFICATION");
        } else if (isFromPrNotification) {
            return;
        } else if (!isAlbumCreationIntent()) {
            if (isSendMultipleIntent()) {
                event = new LaunchEvent().from("SEND_MULTI");
            } else if (isShowContentPickerIntent()) {
                String appShortCutsId = intent
                    .getStringExtra("com.velnenor.moviecreator.rmm.intent.extra.APP_SHORTCUTS_ID");
                if (appShortCutsId != null) {
                    event = new LaunchEvent().from("APP_SHORTCUTS");
                }
            } else {
                event = new LaunchEvent().from("APP_LAUNCHER");
            }
        }

        IddManager.getInstance().sendEvent(event);
    }

    /**
     * Start the save activity for the given project id.
     * @param projectId the project id of the project to save
     * @param share true if share after saving is requested
     */
    private void startSaveActivity(final long projectId, final boolean share) {
        // Only the latest save request is kept; posting defers the validity check until after the
        // menu click returns, and onSliderClosed also drops it.
        mValidatorHandler.removeCallbacksAndMessages(null);
        mValidatorHandler.post(new Runnable() {
            @Override
            public void run() {
                mUpdateDialogShown = showProjectValidationDialogIfNeeded(projectId);
                if (!mUpdateDialogShown) {
                    SaveActivity.startActivityForResult(
                            HighlightListActivity.this, projectId, share,
                            REQUEST_EXPORT_HIGHLIGHT_MOVIE, SaveActivity.WhereFrom.NORMAL_PAGE);
                } else {
                    mActionAfterValidation = ACTION_AFTER_VALIDATION_SAVE;
                    mValidationValues = new ValidationValues(projectId, share);
                }
            }
        });
    }

    private void showMoviePage() {
        // Position 1 when any project exists, else 0; the value is computed now and applied later
        // by readyToRun.
        final int position = ProjectHelper.hasProject(this) ? 1 : 0;
        mPendingTasks.add(new Runnable() {
            @Override
            public void run() {
                mUiController.moveToPagePosition(position, false);
            }
        });
    }

    /**
     * To get HighlightListItems contains detail information of project
     */
    private List<HighlightListItem> getHighlightListItems(Context context) {

        // New projects come first and older ones after them, and that order becomes the page
        // order.
        List<ProjectSummary> newProjects = new ArrayList<>();
        List<ProjectSummary> oldProjects = new ArrayList<>();
        createProjectList(context, newProjects, oldProjects);
        List<HighlightListItem> highlightItems = new ArrayList<>();
        highlightItems.addAll(getNewlyHighlightListItems(newProjects));
        highlightItems.addAll(getOlderHighlightListItems(oldProjects));
        return highlightItems;
    }

    /**
     * To get number of HighlightListItems which is also the pages number
     */
    public int getHighlightListItemsNumber() {
        // Builds the whole item list again from the database on every call just to count it.
        return getHighlightListItems(this).size();
    }

    /**
     * To get project list for creating HighlightListItems
     */
    private void createProjectList(Context context,
            List<ProjectSummary> newProjects, List<ProjectSummary> olderProjects) {
        // The first call passes 0 and 9 and its projects get landing text; the second passes 9 and
        // Integer.MAX_VALUE and feeds the older items.
        ProjectSummaryReader reader = new ProjectSummaryReader();
        newProjects.addAll(reader.getProjectList(context, false, true, false,
                0, 9));

        olderProjects.addAll(reader.getProjectList(context, false, false, false,
                9, Integer.MAX_VALUE));
    }

    /**
     * To get HighlightListItems for new projects
     */
    private List<HighlightListItem> getNewlyHighlightListItems(
            List<ProjectSummary> newProjects) {
        Dog.d("  UI", DogFood.arg("newProjects", newProjects.size()));

        DogFood.I tracer = DogFood.nu();

        List<HighlightListItem> highlightItems = new ArrayList<>();
        for (ProjectSummary ps : newProjects) {
            HighlightListItem.LandingInfo landingTitle = null;
            HighlightListItem.LandingInfo landingSubTitle = null;

            // Each overlay interval whose text type is TITLE or SUB_TITLE replaces the earlier
            // one, so the last matching interval of each type wins; with none, the landing info
            // stays null.
            for (AbstractTextInterval ti : ps.overlayTrackIntervals()) {
                if (((TextRendererInfo) ti.getTextRenderInfo()).getTextType().getType()
                        == TextType.Type.TITLE) {
                    landingTitle = new HighlightListItem.LandingInfo(
                            (TextRendererInfo) ti.getTextRenderInfo(),
                            ti.decoLayout,
                            ti.textLayout);
                }
                if (((TextRendererInfo) ti.getTextRenderInfo()).getTextType().getType()
                        == TextType.Type.SUB_TITLE) {
                    landingSubTitle = new HighlightListItem.LandingInfo(
                            (TextRendererInfo) ti.getTextRenderInfo(),
                            ti.decoLayout,
                            ti.textLayout);
                }
            }
            highlightItems.add(new HighlightListItem(
                    ps.id(),
                    ps.thumbnailPath(),
                    ps.title(),
                    ps.subTitle(),
                    landingTitle,
                    landingSubTitle,
                    ps.creationTime,
                    ps.source()));

            // Details of every project are collected into one tracer and written as a single
            // verbose log entry after the loop.
            tracer.msg("------");
            tracer.msg("id=%d", ps.id());
            tracer.msg("title=%s", ps.title());
            tracer.msg("subtitle=%s", ps.subTitle());
            tracer.msg("thumbnail path=%s", ps.thumbnailPath());
            tracer.msg("creation time=%d", ps.creationTime);
        }

        Dog.v("  UI", tracer.trc());

        return highlightItems;
    }

    /**
     * To get HighlightListItems for old projects
     */
    private List<HighlightListItem> getOlderHighlightListItems(
            List<ProjectSummary> olderStories) {
        Dog.d("  UI", DogFood.arg("oldProjects", olderStories.size()));

        List<HighlightListItem> highlightItems = new ArrayList<>();
        // Older items never get landing title or subtitle info.
        for (ProjectSummary ps : olderStories) {
            highlightItems.add(new HighlightListItem(
                    ps.id(),
                    ps.thumbnailPath(),
                    ps.title(),
                    ps.subTitle(),
                    null,
                    null,
                    ps.creationTime,
                    ps.source()));
        }
        return highlightItems;
    }

    /**
     * Set true to enable touch ViewPager and Indicator, otherwise set false.
     *
     * @param enable enable flag
     */
    private void setViewPagerAndIndicatorTouchEnable(final boolean enable) {
        // Set true to enable ViewPager and Indicator view touch
        if (mViewPager instanceof MovieCreatorViewPager) {
            ((MovieCreatorViewPager) mViewPager).setTouchEnable(enable);
        }
        // Touch locking covers both views: the pager only when it is a MovieCreatorViewPager, and
        // the indicator by removing its click listener.
        PageIndicatorView indicator = (PageIndicatorView) findViewById(
                R.id.highlight_list_page_indicator);
        if (enable) {
            indicator.setOnIndicatorClickListener(mOnIndicatorClickListener);
        } else {
            indicator.setOnIndicatorClickListener(null);
        }
    }

    /**
     * Changes only the enabled state of the two views, unlike the touch lock above.
     */
    private void setEnabledToMenuIconAndIndicator(final boolean enable) {
        findViewById(R.id.highlight_list_menu_icon).setEnabled(enable);
        findViewById(R.id.highlight_list_page_indicator).setEnabled(enable);
    }

    /**
     * Does nothing when already registered. onChange runs on the observer's own thread and only
     * reposts the reload to the main handler with a 50 ms delay, so a burst of changes, say five
     * within 30 ms, yields one init about 50 ms after the last.
     */
    private void registerProjectContentObserver() {
        if (mProjectsObserver != null) {
            return;
        }
        // Set Project Change Observer
        mProjectContentObserverThread = new HandlerThread("project_content_observer_thread");
        mProjectContentObserverThread.start();

        // A Project's status has been changed, refresh HighlightListAdapter by new Projects list
        mProjectsObserver = new ContentObserver(
                new Handler(mProjectContentObserverThread.getLooper())) {
            @Override
            public void onChange(final boolean selfChange, final Uri uri) {
                Dog.v("  UI", DogFood.arg("uri", uri));
                // avoid to call ContentProvider so many times.
                mHandler.removeCallbacks(mReloadProjectTask);
                mHandler.postDelayed(mReloadProjectTask, 50);
            }
        };

        // Observe the Project contents
        getContentResolver().registerContentObserver(
                ProjectProvider.URI_PROJECTS,
                true,
                mProjectsObserver);
    }

    private void unregisterProjectContentObserver() {
        if (mProjectsObserver == null) {
            return;
        }
        // Un-Observe the Project contents
        getContentResolver().unregisterContentObserver(mProjectsObserver);
        mProjectsObserver = null;
        // Quitting the looper ends the observer thread.
        if (mProjectContentObserverThread != null) {
            mProjectContentObserverThread.getLooper().quit();
            mProjectContentObserverThread = null;
        }
    }

    private void registerStatusContentObserver() {
        if (mStatusObserver != null) {
            return;
        }
        mStatusContentObserverThread = new HandlerThread("status_content_observer_thread");
        mStatusContentObserverThread.start();

        // called when the status contents change.
        mStatusObserver = new ContentObserver(
                new Handler(mStatusContentObserverThread.getLooper())) {
            // The status rows are deleted on the observer thread whenever the status content
            // changes.
            @Override
            public void onChange(final boolean selfChange, final Uri uri) {
                Dog.d("  UI", DogFood.arg("uri", uri));
                // Delete the status
                StatusDbAccessor.deleteStatus(HighlightListActivity.this);
            }
        };

        // Observe the Status contents
        getContentResolver().registerContentObserver(
                ProjectProvider.URI_STATUS,
                true,
                mStatusObserver);
    }

    private void unregisterStatusContentObserver() {
        if (mStatusObserver == null) {
            return;
        }
        // Un-Observe the Status contents
        getContentResolver().unregisterContentObserver(mStatusObserver);
        mStatusObserver = null;
        if (mStatusContentObserverThread != null) {
            mStatusContentObserverThread.getLooper().quit();
            mStatusContentObserverThread = null;
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void startApplicationDetailsSettings() {
        startActivityForResult(
                ActionApplicationDetailsSettingsUtil.createAppInfoViewIntent(
                        getPackageName()), REQUEST_REQUEST_PERMISSION_APPINFO);
    }

    /**
     * A separate validator is used only to check the intervals. A true result means the
     * invalid-project dialog is now showing, and the caller must store the action and values for
     * when it is answered.
     */
    private boolean showProjectValidationDialogIfNeeded(final long projectId) {
        IntervalValidator validator =
                new IntervalValidator(getApplicationContext(), projectId);
        IntervalValidator.UpdateInterval updateInterval = validator.checkIntervals();
        if (!updateInterval.isValid()) {
            mDialogManager.showDialogForResult(
                    DialogFactory.invalidProject(this, updateInterval.isUpdatedTheme),
                    REQUEST_CONFIRM_PROJECT_VALIDATION);
            return true;
        }
        return false;
    }

    private void play(final long projectId) {
        Intent intent = new Intent(this, HighlightPlayerActivity.class);
        intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", projectId);
        // Started for a result so REQUEST_VIEW_HIGHLIGHT_MOVIE can unlock touch and maybe open the
        // drawer.
        startActivityForResult(intent, REQUEST_VIEW_HIGHLIGHT_MOVIE);
    }

    /**
     * Callbacks for the repair started from the validation dialog; completion runs the stored
     * action, deletion reports the missing project, and both reset the shared validation state.
     */
    private final IntervalValidator.OnRemoveProgressListener mIntervalValidatorListener =
            new IntervalValidator.OnRemoveProgressListener() {
                @Override
                public void onStarted() {
                    Dog.d("  UI", DogFood.trc());
                    mProgressDialog =
                            DialogFactory.createProgressDialog(HighlightListActivity.this,
                                    mCancelListener, mProgressKeyListener);
                    mProgressHandler = new ProgressHandler(mProgressDialog);
                    // While the progress dialog is up, it counts as a shown update dialog.
                    mUpdateDialogShown = true;
                }

                @Override
                public void onCompleted(final boolean updateInterval, final boolean updateTheme) {

                    Dog.d("  UI",
                            DogFood.arg("updated", updateInterval));

                    // Cleared first so playback and new validations are allowed again.
                    mValidator = null;
                    if (mValidationValues != null) {
                        long projectId = mValidationValues.getProjectId();
                        boolean share = mValidationValues.getShare();
                        if (updateInterval) {
                            // The page is refreshed only when intervals were actually changed.
                            mUiController.invalidateProject(projectId, false);
                        }
                        if (mActionAfterValidation == ACTION_AFTER_VALIDATION_PLAY) {
                            play(projectId);
                        } else if (mActionAfterValidation == ACTION_AFTER_VALIDATION_SAVE) {
                            SaveActivity.startActivityForResult(
                                    HighlightListActivity.this, projectId, share,
                                    REQUEST_EXPORT_HIGHLIGHT_MOVIE,
                                    SaveActivity.WhereFrom.NORMAL_PAGE);
                        }
                        mValidationValues = null;
                    }
                    mActionAfterValidation = ACTION_AFTER_VALIDATION_INVALID;
                    dismissUpdateProgressDialog();
                }

                @Override
                public void onDeleted() {
                    Dog.d("  UI", DogFood.trc());

                    mDialogManager.showDialog(
                            DialogFactory.contentsNotFound(HighlightListActivity.this),
                            "project_deleted");
                    mValidator = null;
                    setViewPagerAndIndicatorTouchEnable(true);
                    if (mValidationValues != null) {
                        // Only a play request invalidates the page of the deleted project; a save
                        // request just resets.
                        if (mActionAfterValidation == ACTION_AFTER_VALIDATION_PLAY) {
                            mUiController.invalidateProject(
                                    mValidationValues.getProjectId(), true);
                        }
                        mValidationValues = null;
                    }
                    mActionAfterValidation = ACTION_AFTER_VALIDATION_INVALID;
                    dismissUpdateProgressDialog();
                }

                @Override
                public void onCanceled() {
                    Dog.d("  UI", DogFood.trc());

                    dismissUpdateProgressDialog();
                }

                @Override
                public void onProgress(final int completedNum, final int totalNum) {

                    Dog.d("  UI", DogFood.arg("completedNum", completedNum)
                            .arg("totalNum", totalNum));

                    // Integer percentage, truncated: 3 of 8 gives 300 / 8 = 37.
                    int rate = completedNum * 100 / totalNum;
                    if (mProgressHandler != null) {
                        mProgressHandler
                                .obtainMessage(HANDLER_MSG_SET_PROGRESS, rate, 0)
                                .sendToTarget();
                    }
                }
            };

    private void dismissUpdateProgressDialog() {
        Dog.d("  UI", DogFood.trc());
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mUpdateDialogShown = false;
    }

    /**
     * Does nothing unless a validator is running, so the toast appears only when a real repair is
     * stopped.
     */
    private void cancelValidation() {
        if (mValidator != null) {
            mValidator.cancel();
            mValidator = null;
            dismissUpdateProgressDialog();
            Toast.makeText(this, getString(
                    R.string.movie_creator2_strings_dialog_body_restore_cancel_txt),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private DialogInterface.OnClickListener mCancelListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Only the negative button cancels; other buttons leave the repair running.
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            cancelValidation();
                            break;
                        default:
                            break;
                    }
                }
            };

    private DialogInterface.OnKeyListener mProgressKeyListener =
            new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface dialog, final int keyCode,
                        final KeyEvent event) {
                    Dog.d("  UI",
                            DogFood.arg("keyCode", keyCode)
                                    .arg("action", event.getAction()));

                    boolean handled = false;
                    // Back is handled on key up only; key down falls through unhandled.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        cancelValidation();
                        dismissUpdateProgressDialog();
                        handled = true;
                    }
                    return handled;
                }
            };

    /**
     * Immutable pair of the project id and share flag held while validation is pending.
     */
    private static class ValidationValues {
        private final long mProjectId;
        private final boolean mShare;

        ValidationValues(final long projectId, final boolean share) {
            mProjectId = projectId;
            mShare = share;
        }

        public long getProjectId() {
            return mProjectId;
        }

        public boolean getShare() {
            return mShare;
        }
    }

    private void startMigrationIfNecessary() {
        // The migration service is started on every creation until the preference records that it
        // is done.
        if (!PreferenceDataUtil.getAddHashAndSizeCompleted(this)) {
            Intent intent = new Intent(this, MigrationService.class);
            intent.setAction("action_add_hash_and_size_to_interval_table");
            startService(intent);
        }
    }

    /**
     * Stored on each fresh start from the codec capabilities reported for audio mixing.
     */
    private void updateLowSpecFlag() {
        boolean isLowSpec = CodecCapabilitiesManager.getCodecCapabilities()
                .isLowSpecCodecForAudioMixing();

        PreferenceDataUtil.updateLowSpecFlag(this, isLowSpec);
    }

    private void showBackgroundRestrictDialogIfNeeded() {
        // All four conditions must hold: auto creation on, not confirmed before, permission
        // granted, and the app under background restriction.
        if (UserUtil.isAutoCreationEnabled(this)
                && !PreferenceDataUtil.isAutoCreateRestrictionConfirmed(this)
                && isReadExternalStoragePermissionGranted()
                && SystemUtil.isBackgroundRestricted(this)) {
            mDialogManager.showDialogForResult(
                    DialogFactory.pauseAutoCreatingDialog(this, true),
                    REQUEST_CONFIRM_AUTO_CREATE_RESTRICTION);
        }
    }

    /**
     * Stored on each fresh start from the reported codec capabilities.
     */
    private void updateUltraWideAvailable() {
        boolean isUltraWideAvailable = CodecCapabilitiesManager.getCodecCapabilities()
                .isUltraWideAvailable();

        PreferenceDataUtil.setUltraWideAvailable(this, isUltraWideAvailable);
    }
}
