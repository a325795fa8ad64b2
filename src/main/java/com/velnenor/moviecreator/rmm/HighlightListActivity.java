/*
 * Hosts the list of created movie projects as pages of a view pager, with a sliding timeline
 * drawer for the current story, and routes launches from album, multi-share, notification and
 * Facebook event intents into creation or navigation. The storage read permission gates most work:
 * onResume either requests it or calls readyToRun, which registers content observers, rebuilds the
 * list when needed and drains mPendingTasks. Playing or saving a project first checks its
 * intervals; if they are invalid, a confirmation dialog and then an IntervalValidator run, and
 * mActionAfterValidation with mValidationValues carries the deferred action until the validator
 * listener completes it. Two background HandlerThreads receive content changes; project changes
 * are debounced onto the main handler and rebuild the pager through init.
 */
package com.velnenor.moviecreator.rmm;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.facebook.FacebookDataSyncService;
import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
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
import com.velnenor.moviecreator.rmm.ui.CardViewListFragment;
import com.velnenor.moviecreator.rmm.ui.DeleteProjectTask;
import com.velnenor.moviecreator.rmm.ui.DescriptionPermissionActivity;
import com.velnenor.moviecreator.rmm.ui.DialogHelper;
import com.velnenor.moviecreator.rmm.ui.HighlightCreationActivity;
import com.velnenor.moviecreator.rmm.ui.HighlightListAdapter;
import com.velnenor.moviecreator.rmm.ui.HighlightListItem;
import com.velnenor.moviecreator.rmm.ui.HighlightListParallaxController;
import com.velnenor.moviecreator.rmm.ui.HighlightListUiController;
import com.velnenor.moviecreator.rmm.ui.PageProvider;
import com.velnenor.moviecreator.rmm.ui.PageTypeSelector;
import com.velnenor.moviecreator.rmm.ui.SlidingVerticalLayout;
import com.velnenor.moviecreator.rmm.ui.dialog.OnDialogResultListener;
import com.velnenor.moviecreator.rmm.ui.util.ClickTicker;
import com.velnenor.moviecreator.rmm.ui.util.LockProvider;
import com.velnenor.moviecreator.rmm.ui.widget.MovieCreatorViewPager;
import com.velnenor.moviecreator.rmm.ui.widget.PageIndicatorView;
import com.velnenor.moviecreator.rmm.updatechecker.UpdateChecker;
import com.velnenor.moviecreator.rmm.updatechecker.UpdateCheckerDialogFragment;
import com.velnenor.moviecreator.rmm.util.ActionViewUtil;
import com.velnenor.moviecreator.rmm.util.BadgeManager;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Highlight list activity which shows the stories in a horizontal view pager
 * and lets the user choose an item to play.
 */
public class HighlightListActivity extends BaseActivity implements OnDialogResultListener {
    private static final String TAG = HighlightListActivity.class.getSimpleName();
    /**
     * URI string of the last saved movie, taken from the export result; it is kept in saved state
     * so the "open saved project" snackbar action can still build a view intent after recreation.
     */
    private String mExportedUri = "";
    private static final String KEY_EXPORTED_URI = "exporteduri";
    /**
     * True from just before the system permission request until onRequestPermissionsResult.
     * Together with mRequestPermissionContinueShown it stops requestPermissions from stacking a
     * second request while one is already visible.
     */
    private boolean mRequestPermissionShown = false;
    private boolean mRequestPermissionContinueShown = false;
    /**
     * Set in onCreate when storage access is missing, so readyToRun resets the trigger service a
     * second time once the permission is granted.
     */
    private boolean mResetTriggerAfterPermissionAllowed = false;
    /**
     * True when onCreate sees a different orientation from the saved one; it suppresses the
     * Facebook sync in onStart and is cleared again in onPostResume.
     */
    private boolean mIsChangingOrientation = false;
    /**
     * True while a project validation confirmation or progress dialog is pending. It is saved
     * across recreation, so onResume can show the confirmation again.
     */
    private boolean mUpdateDialogShown = false;
    /**
     * Share flag of a deferred save, copied out of mValidationValues in onPause so the deferred
     * save still knows whether to share after recreation.
     */
    private boolean mShare = false;

    /**
     * Created once in init and reused on later reloads; onDestroy detaches it from the pager and
     * sets it to null.
     */
    private HighlightListAdapter mHighlightListAdapter = null;
    private ViewPager mViewPager = null;
    private BadgeManager mBadgeManager;
    /**
     * Remembers that an album or multi-share intent arrived without storage permission; onResume
     * starts the creation once the permission is present, and startAlbumCreation clears the flag.
     */
    private boolean mStartAlbumCreationAfterPermissionAllowed = false;
    private HighlightListUiController mUiController;

    /**
     * One of the ACTION_AFTER_VALIDATION_* values, naming what to do with the project once
     * validation succeeds or is no longer needed.
     */
    private int mActionAfterValidation = -1;
    private static final int ACTION_AFTER_VALIDATION_INVALID = -1;
    private static final int ACTION_AFTER_VALIDATION_PLAY = 301;
    private static final int ACTION_AFTER_VALIDATION_SAVE = 302;

    /**
     * Non-null only while a validation for play or save is pending; it holds the project and share
     * flag that the validator listener acts on.
     */
    private ValidationValues mValidationValues;
    /**
     * Immutable pair of the project being validated and whether the deferred save should share it.
     */
    private static class ValidationValues {
        private final long mProjectId;
        private final boolean mShare;
        ValidationValues(long projectId, boolean share) {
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
    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate and
     * onRestoreInstanceState.
     */
    private static final String KEY_PREVIOUS_ORIENTATION = "prev_orientation";
    private static final String KEY_IS_OPTION_OPENED = "is_option_opened";
    private static final String KEY_REQUEST_PERMISSION_SHOWN = "request_permission_shown";
    private static final String KEY_REQUEST_PERMISSION_CONTINUE_SHOWN
            = "request_permission_continue_shown";
    private static final String KEY_IS_START_ALBUM_CREATION
            = "is_start_album_creation_after_permission_arrowed";
    private static final String KEY_UPDATE_DIALOG_SHOWN = "update_dialog_shown";
    private static final String KEY_ACTION_AFTER_VALIDATION = "action_after_validation";
    private static final String KEY_SHARE_FLAG = "share_flag";

    /**
     * The single runtime permission this screen needs before it can read projects and media.
     */
    private static final String[] REQUESTED_PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Codes 10x are activity results handled in onActivityResult, codes 20x and 60x are dialog
     * results handled in onDialogResult, and REQUEST_PERMISSION comes back through
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_EXPORT_HIGHLIGHT_MOVIE = 102;
    private static final int REQUEST_VIEW_HIGHLIGHT_MOVIE = 103;
    private static final int REQUEST_CONFIRM_PROJECT_VALIDATION = 201;
    private static final int REQUEST_CONFIRM_FB_MOVIE_AGREEMENT = 202;
    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_CONFIRM_PROJECT_DELETION = 601;
    private static final int REQUEST_CONFIRM_OPEN_SAVED_PROJECT = 603;
    private static final int REQUEST_REQUEST_PERMISSION_CONTINUE = 604;
    private static final int REQUEST_REQUEST_PERMISSION_APPINFO = 605;

    /**
     * Registered in onStart and unregistered in onStop, so creation-finished callbacks only arrive
     * while the activity is started.
     */
    private CreationFinishReceiver mCreationFinishReceiver;
    private DialogHelper mDialogHelper;
    private boolean mIsResumed;
    /**
     * Work queued from onCreate, onNewIntent and onActivityResult that must wait until readyToRun
     * has a built list and granted permission; readyToRun runs every task once and then clears the
     * list.
     */
    private List<Runnable> mPendingTasks;
    /**
     * Written to the saved state, so the next onCreate can tell whether it is being recreated
     * because of a rotation.
     */
    private int mCurrentOrientation;
    /**
     * Non-null exactly while the popup is showing; onSaveInstanceState stores that fact so the
     * menu can be reopened after recreation.
     */
    private PopupMenu mPopupMenu;

    // ContentObserver that reloads the list when projects change
    private ContentObserver mProjectsObserver;
    /**
     * Each observer receives onChange on its own HandlerThread, and this field lets
     * unregisterProjectContentObserver quit that thread.
     */
    private HandlerThread mProjectContentObserverThread;

    private ContentObserver mStatusObserver;
    private HandlerThread mStatusContentObserverThread;

    /**
     * Rebuilt on every init around the current adapter; the previous instance is removed from the
     * slider first so only one controller receives slider callbacks.
     */
    private HighlightListParallaxController mParallaxController;

    /**
     * Highest page a newly created project is scrolled to; moveToNewProjectPage clamps any larger
     * index to this page.
     */
    public static final int OLDER_STORY_PAGE_INDEX = 10;

    /**
     * Keeps pager swiping, the indicator and the menu icon in step with the timeline drawer, and
     * sends tracking events when the drawer opens or closes.
     */
    private SlidingVerticalLayout.SliderStateChangedListener mSliderStateChangedListener
            = new SlidingVerticalLayout.SliderStateChangedListener() {
        @Override
        public void onStartStateChange(SlidingVerticalLayout.SliderState destState) {
            // Paging is locked as soon as an opening animation starts, so a swipe cannot change
            // the project under the opening drawer.
            if (destState == SlidingVerticalLayout.SliderState.OPENED) {
                setViewPagerAndIndicatorTouchEnable(false);
            }
        }

        @Override
        public void onSliderOpened() {
            // A project id of -1 marks a page with no project; on such pages the menu icon and
            // indicator stay enabled even with the drawer open.
            if (mUiController.getCurrentPageProjectId() != -1L) {
                setEnabledToMenuIconAndIndicator(false);
            }
            // If the story list reported a cancelled validation, the drawer is closed again right
            // after it opens.
            if (mValidationCanceled) {
                mUiController.closeTimelineDrawer();
            }
            // The open event is tracked only for an animated open.
            if (mUiController.getSliderAnimate()) {
                TrackingUtil.StoryGA.sendStoryGA(ProjectHelper.getProjectSource(
                                getApplicationContext(),
                                mUiController.getCurrentPageProjectId()),
                                "Open from normal page");
            }
        }

        @Override
        public void onSliderSliding(float openRate) {
            setEnabledToMenuIconAndIndicator(false);
        }

        @Override
        public void onSliderClosed() {
            // Closing the drawer clears the cancel flag and drops any queued save or validation
            // work on mValidatorHandler before re-enabling the controls.
            mValidationCanceled = false;
            mValidatorHandler.removeCallbacksAndMessages(null);
            setEnabledToMenuIconAndIndicator(true);
            setViewPagerAndIndicatorTouchEnable(true);
            TrackingUtil.StoryGA.sendStoryGA(ProjectHelper.getProjectSource(
                            getApplicationContext(),
                            mUiController.getCurrentPageProjectId()),
                            "Close");

            // A drawer opened from an event card intent returns the pager to the first page when
            // it closes.
            if (isViewEventCardIntent()) {
                mUiController.moveToPagePosition(0, false);
            }
        }
    };

    /**
     * Both views are looked up each time, so this works whether or not init has run again.
     */
    private void setEnabledToMenuIconAndIndicator(boolean enable) {
        findViewById(R.id.highlight_list_menu_icon).setEnabled(enable);
        findViewById(R.id.highlight_list_page_indicator).setEnabled(enable);
    }

    /**
     * Callbacks from the story (scene list) fragment inside the drawer.
     */
    private SceneListFragment.Listener mStoryListener = new SceneListFragment.Listener() {
        @Override
        public void onError() {
            // Request code -1 matches no case in onDialogResult, so dismissing this dialog
            // triggers nothing here.
            mDialogHelper.showAllContentsDeletedDialog(-1);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onLoadFinished() {
            // The floating button is wired and clickable only after the story has finished
            // loading; onLoadStarted below detaches it again.
            mUiController.setOnFloatingActionButtonClickListener(mOnFloatingActionButtonClickListener);
            mUiController.setFloatingActionButtonClickable(true);
        }

        @Override
        public void onLoadStarted() {
            mUiController.setOnFloatingActionButtonClickListener(null);
            mUiController.setFloatingActionButtonClickable(false);
            // A pending validation dialog is dropped when a story starts loading, since it belongs
            // to the previous load.
            if (mUpdateDialogShown) {
                mDialogHelper.dismissAllDialogs();
            }
        }

        @Override
        public void onClickNavigationIcon() {
            mUiController.toggleTimelineDrawer();
        }

        @Override
        public void onStartActionMode() {
            mUiController.setFloatingPlayButtonVisible(false, true);
        }

        @Override
        public void onFinishActionMode() {
            mUiController.setFloatingPlayButtonVisible(true, true);
        }

        @Override
        public void onInsertTipsDenied() {
            mUiController.closeTimelineDrawer();
        }

        // Recorded so that onSliderOpened can close a drawer that opens after the cancellation,
        // and cleared again in onSliderClosed.
        @Override
        public void onValidationCanceled() {
            mValidationCanceled = true;
            mUiController.closeTimelineDrawer();
        }
    };

    private boolean mValidationCanceled;

    /**
     * Result of the update check started in onCreate; a failed check is ignored.
     */
    private UpdateChecker.UpdateCheckFinishListener mUpdateCheckListener
            = new UpdateChecker.UpdateCheckFinishListener() {
        @Override
        public void onUpdateCheckFinish(int newVersionCode, String newVersionName) {
            // A null or empty version name selects the dialog text that shows only the version
            // code.
            if (newVersionName == null || newVersionName.isEmpty()) {
                UpdateCheckerDialogFragment.showWithoutVersionName(getFragmentManager(),
                        R.string.movie_creator2_strings_new_version_available_dialog_message_txt,
                        newVersionCode);
            } else {
                UpdateCheckerDialogFragment.showWithVersionName(getFragmentManager(),
                        R.string.movie_creator2_strings_dialog_body_new_version_available_txt,
                        getApplicationContext(), newVersionCode, newVersionName);
            }
        }
        @Override
        public void onUpdateCheckFailed() {

        }
    };

    private PageIndicatorView.OnIndicatorClickListener mOnIndicatorClickListener
            = new PageIndicatorView.OnIndicatorClickListener() {
        // Open dialogs are dismissed only when the tap leads to a different page; tapping the
        // current page just re-centres it.
        @Override
        public void onIndicatorClicked(int position) {
            Dog.d("  UI", DogFood.arg("position", position));
            final int currentItem = mViewPager.getCurrentItem();
            if (currentItem != position) {
                mDialogHelper.dismissAllDialogs();
            }
            mUiController.moveToPagePosition(position, true);
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener
            = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(
                int position, float positionOffset, int positionOffsetPixels) {
        }

        // The welcome page uses the default volume stream and every other page uses the music
        // stream, so the hardware volume keys control playback volume on project pages.
        @Override
        public void onPageSelected(int position) {
            if (mUiController.getCurrentPageType() == PageTypeSelector.PageType.WelcomePage) {
                setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            } else {
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Builds an intent that shows an event card; FLAG_ACTIVITY_CLEAR_TOP clears the activities
     * above a running instance of this activity, and the event URI travels as an extra.
     */
    public static Intent createViewEventCardIntent(Context context, Uri eventSummaryUri) {
        Intent intent = new Intent(context, HighlightListActivity.class);
        intent.setAction("com.velnenor.moviecreator.rmm.intent.action.VIEW_FACEBOOK_EVENT");
        intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.EVENT_SUMMARY_URI", eventSummaryUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Same shape as the event card intent, but its action makes onCreate or onNewIntent start
     * Facebook movie creation.
     */
    public static Intent createCreateFacebookMovieIntent(Context context, Uri eventSummaryUri) {
        Intent intent = new Intent(context, HighlightListActivity.class);
        intent.setAction("com.velnenor.moviecreator.rmm.intent.action.ACTION_CREATE_FACEBOOK_HIGHLIGHT_MOVIE");
        intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.EVENT_SUMMARY_URI", eventSummaryUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The UI controller must exist before init, which reads and wires it, and mPendingTasks must
     * exist before the launch handling below queues work into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("  UI", DogFood.trc());
        // A rotation is detected by comparing the current orientation with the one stored by
        // onSaveInstanceState; without saved state the flag stays false.
        mCurrentOrientation = getResources().getConfiguration().orientation;
        if (savedInstanceState != null) {
            int prevOrientation = savedInstanceState.getInt(KEY_PREVIOUS_ORIENTATION);
            if (mCurrentOrientation != prevOrientation) {
                mIsChangingOrientation = true;
            }
        }
        // The trigger is reset on every creation, and mResetTriggerAfterPermissionAllowed repeats
        // the reset later if storage access is still missing now.
        startService(TriggerIntent.resetTriggerIntent(this));

        startMigrationIfNecessary();

        mResetTriggerAfterPermissionAllowed = !isReadExternalStoragePermissionGranted();
        setContentView(R.layout.highlight_list_main);
        // The boot count, the update check, launch tracking and intent routing run only on a fresh
        // start, not when the activity is recreated.
        if (savedInstanceState == null) {
            incrementBootCount();
        }
        mUiController = new HighlightListUiController(this);
        mUiController.onCreate(savedInstanceState);
        mDialogHelper = new DialogHelper(getApplicationContext(), getFragmentManager(), TAG);
        mDialogHelper.setOnDialogResultListener(this);
        mBadgeManager = BadgeManager.getInstance(this);
        mPendingTasks = new ArrayList<>();
        registerProjectContentObserver();
        registerStatusContentObserver();
        init();
        if (savedInstanceState == null) {
            // A notification launch opens on page 1; readyToRun later moves to the notified
            // project itself.
            if (isLaunchedFromNotification()) {
                mViewPager.setCurrentItem(1);
            }
            // The update check runs only when CTA is not supported and storage access is already
            // granted.
            if (!SystemUtil.isCtaSupported(this) && isReadExternalStoragePermissionGranted()) {
                UpdateChecker updateChecker = new UpdateChecker(getApplicationContext(),
                        mUpdateCheckListener);
                updateChecker.updateCheckStart();
            }
            // Launch tracking is queued rather than sent now, so it goes out on the first
            // readyToRun.
            mPendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    sendLaunchedFrom();
                }
            });
            // Album and multi-share intents start creation at once if storage is readable;
            // otherwise the flag defers creation until onResume sees the permission.
            if (isAlbumCreationIntent() || isSendMultipleIntent()) {
                if (isReadExternalStoragePermissionGranted()) {
                    startAlbumCreation();
                } else {
                    mStartAlbumCreationAfterPermissionAllowed = true;
                }
            } else if (isCreateFacebookMovieIntent()) {
                // Facebook movie creation asks for agreement once; after the user confirms the
                // optional checkbox, later intents skip the dialog.
                if (!PreferenceDataUtil.isFacebookMovieCreateAgreementConfirmed(this)) {
                    mDialogHelper.showCreateFacebookMovieDialog(REQUEST_CONFIRM_FB_MOVIE_AGREEMENT);
                } else {
                    startFacebookMovieCreation();
                }
            }
            if (isViewEventCardIntent()) {
                mPendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        mUiController.moveToPagePosition(0, false);
                    }
                });
            }
        }
    }

    /**
     * setIntent comes first because every is*Intent helper and sendLaunchedFrom read getIntent(),
     * which would otherwise still return the old intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Dog.d("  UI", DogFood.arg("intent", intent));
        setIntent(intent);
        if (isAlbumCreationIntent() || isSendMultipleIntent()) {
            // The drawer and its fragment are closed before a new creation starts, so the list is
            // visible when the user returns.
            mUiController.removeFragmentAndCloseTimelineDrawer();
            sendLaunchedFrom();
            startAlbumCreation();
        } else if (isLaunchedFromNotification()) {
            sendLaunchedFrom();
        } else if (isCreateFacebookMovieIntent()) {
            if (!PreferenceDataUtil.isFacebookMovieCreateAgreementConfirmed(this)) {
                mDialogHelper.showCreateFacebookMovieDialog(REQUEST_CONFIRM_FB_MOVIE_AGREEMENT);
            } else {
                startFacebookMovieCreation();
            }
        }
        // The move to the first page waits for readyToRun, which runs in the onResume that follows
        // a new intent.
        if (isViewEventCardIntent()) {
            mPendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    mUiController.moveToFirstPage();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Dog.d("  UI", DogFood.arg("requestCode", requestCode)
                .arg("resultCode", resultCode));
        // Touch is re-enabled for every result because playMovieLocked disables paging before it
        // launches the player.
        setViewPagerAndIndicatorTouchEnable(true);
        switch(requestCode) {
            case REQUEST_EXPORT_HIGHLIGHT_MOVIE:
                if (resultCode == RESULT_OK && data != null) {
                    // An export that was not a share is treated as a save; its URI is kept, and
                    // the snackbar offers an open action only when some activity can view that
                    // URI.
                    if (!data.getBooleanExtra("com.velnenor.moviecreator.intent.extra.share", false)) {
                        mExportedUri = data.getStringExtra("exported_url");
                        final boolean showOpenAction =
                                ActionViewUtil.getViewVideoIntent(this, mExportedUri) != null;
                        // The snackbar is queued because results arrive before onResume and the
                        // snackbar needs the resumed UI.
                        mPendingTasks.add(new Runnable() {
                            @Override
                            public void run() {
                                mDialogHelper.showProjectExportedSnackbar(
                                        REQUEST_CONFIRM_OPEN_SAVED_PROJECT,
                                        showOpenAction);
                            }
                        });
                    }
                } else if (resultCode == RESULT_CANCELED && data != null) {
                    // 1: export canceled, user may try again
                    if (data.getIntExtra("export_cancel_reason", 0) == 1) {
                        // When the reason extra is missing, getIntExtra returns 0, so a
                        // cancellation without a reason shows nothing.
                        mDialogHelper.showSaveCanceledTryAgainDialog(-1);
                    }
                }
                break;
            case REQUEST_VIEW_HIGHLIGHT_MOVIE:
                // The player can ask to see the story; the drawer then opens without animation
                // once the activity has resumed.
                if (resultCode == RESULT_OK && data != null &&
                        data.getBooleanExtra("view_story", false)) {
                    mPendingTasks.add(new Runnable() {
                        @Override
                        public void run() {
                            mUiController.openTimelineDrawer(false);
                        }
                    });
                }
                break;
            case REQUEST_REQUEST_PERMISSION_APPINFO:
                // Returning from the app settings screen still without storage access leads to the
                // page that explains the permission.
                if (resultCode == RESULT_CANCELED && !isReadExternalStoragePermissionGranted()) {
                    startActivity(DescriptionPermissionActivity.createIntent(this));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs from onCreate, from readyToRun and from the debounced reload task, so each step first
     * undoes the previous run: pager listeners are cleared and slider listeners are removed before
     * they are added again.
     */
    private void init() {
        Dog.d("  UI", DogFood.trc());
        mViewPager = (ViewPager) findViewById(R.id.highlight_list_viewpager);
        mViewPager.clearOnPageChangeListeners();
        // The pager keeps no saved state of its own, so after recreation the current page comes
        // from the UI controller's saved state, not from the pager.
        mViewPager.setSaveEnabled(false);
        mViewPager.setPageMargin(getResources().getDimensionPixelOffset(
                R.dimen.highlight_list_page_margin));
        // The first run creates the adapter and hands it to the controller; later runs only
        // replace its items with a fresh read of the projects.
        if (mHighlightListAdapter == null) {
            mHighlightListAdapter = new HighlightListAdapter(this);
            mHighlightListAdapter.setHighlightItems(getHighlightListItems(this));
            mUiController.setHighlightListAdapter(mHighlightListAdapter);
        } else {
            mUiController.setHighlightListItems(getHighlightListItems(this));
        }
        mUiController.setSceneListFragmentListener(mStoryListener);

        PageIndicatorView pageIndicator =
                (PageIndicatorView) findViewById(R.id.highlight_list_page_indicator);
        // The indicator count must follow the rebuilt item list, or the dots would no longer match
        // the pages.
        pageIndicator.setCount(mHighlightListAdapter.getCount());
        pageIndicator.attachToViewPager(mViewPager);
        setViewPagerAndIndicatorTouchEnable(true);

        SlidingVerticalLayout slidingVerticalLayout =
                (SlidingVerticalLayout) findViewById(
                        R.id.highlight_list_sliding_vertical_layout_container);

        // The old parallax controller is detached before a new one replaces it, so a stale
        // instance does not keep moving views of an earlier item set.
        slidingVerticalLayout.removeSliderStateChangedListeners(mParallaxController);
        mParallaxController = new HighlightListParallaxController(
                mHighlightListAdapter);
        // Listener order: parallax first, then the controller's own page listener, then the
        // volume-stream listener.
        mViewPager.addOnPageChangeListener(mParallaxController);
        mViewPager.addOnPageChangeListener(mUiController.onPageChangeListener);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // On tablets the parallax controller receives only page changes, not slider changes.
        if (!SystemUtil.isTablet(this)) {
            slidingVerticalLayout.addSliderStateChangedListeners(mParallaxController);
        }

        // Removing before adding keeps exactly one registration, although init runs many times.
        slidingVerticalLayout.removeSliderStateChangedListeners(mSliderStateChangedListener);
        slidingVerticalLayout.addSliderStateChangedListeners(mSliderStateChangedListener);

        View menuIcon = findViewById(R.id.highlight_list_menu_icon);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu opens only when ClickTicker.tick() returns false.
                if (!ClickTicker.tick()) {
                    openOptionsMenu();
                }
            }
        });

        mUiController.setOnFloatingActionButtonClickListener(mOnFloatingActionButtonClickListener);

        // A project finished while the activity was not resumed is shown now; its id is reset to
        // -1 so it is not shown again.
        if (mNewProjectId != -1L) {
            moveToNewProjectPage(mNewProjectId, true);
            mNewProjectId = -1L;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Dog.d("  UI", DogFood.trc());
        RequestPermissionNotification.clearNotification(this);
        // A finished creation either moves to its page at once while resumed, or leaves the id in
        // mNewProjectId for the next init.
        mCreationFinishReceiver =
                CreationFinishReceiver.register(this, new CreationFinishReceiver.CreationFinishListener() {
                    @Override
                    public void onCreationFinished(long id) {
                        mNewProjectId = id;
                        if (mIsResumed) {
                            moveToNewProjectPage(mNewProjectId, true);
                            mNewProjectId = -1L;
                        }
                    }
                });
        // A rotation does not start another Facebook event sync.
        if (!mIsChangingOrientation) {
            FacebookDataSyncService.startActionSyncEventWithGA(this, true, false);
        }
    }

    /**
     * Without storage access the permission flow starts and mIsInitialize is cleared, so the
     * resume after the grant rebuilds the list in readyToRun.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Dog.d("  UI", DogFood.trc());
        mBadgeManager.clearBadge();
        if (!isReadExternalStoragePermissionGranted()) {
            requestPermissions();
            mIsInitialize = false;
        } else {
            // Once the permission is granted, the "continue" dialog that explains the permission
            // is no longer needed.
            mDialogHelper.dissmissContinueDialog();

            if ((isAlbumCreationIntent() || isSendMultipleIntent())
                    && mStartAlbumCreationAfterPermissionAllowed) {
                startAlbumCreation();
            }

            // After recreation mValidator is null but mUpdateDialogShown may be restored as true.
            // The project is checked again: if it is still invalid the dialog is shown again with
            // fresh ValidationValues; otherwise the saved action runs at once.
            if (mValidator == null && mUpdateDialogShown) {
                final long projectId = mUiController.getCurrentPageProjectId();
                mUpdateDialogShown = showProjectValidationDialogIfNeeded(projectId);
                if (!mUpdateDialogShown) {
                    if (mActionAfterValidation == ACTION_AFTER_VALIDATION_PLAY) {
                        play(projectId);
                    } else if (mActionAfterValidation == ACTION_AFTER_VALIDATION_SAVE) {
                        SaveActivity.startActivityForResult(this, projectId, mShare, null,
                                REQUEST_EXPORT_HIGHLIGHT_MOVIE,
                                SaveActivity.WhereFrom.NORMAL_PAGE);
                    }
                    // The deferred action and share flag are consumed here, so a later resume does
                    // not repeat them.
                    mActionAfterValidation = ACTION_AFTER_VALIDATION_INVALID;
                    mShare = false;
                } else {
                    mValidationValues = new ValidationValues(projectId, mShare);
                }
            }
            readyToRun();
        }
    }

    /**
     * Common resume work once storage is readable; every call ends by running and clearing the
     * queued tasks.
     */
    private void readyToRun() {
        if (mResetTriggerAfterPermissionAllowed) {
            startService(TriggerIntent.resetTriggerIntent(this));
            mResetTriggerAfterPermissionAllowed = false;
        }
        // Both register calls do nothing when their observer already exists, so calling them here
        // and in onCreate registers each observer once; onPause unregisters them.
        registerProjectContentObserver();
        registerStatusContentObserver();
        // mIsInitialize starts true, so the first resume reuses the list built in onCreate; it
        // ends false here, so each later resume rebuilds the list to pick up projects changed in
        // the meantime.
        if (!mIsInitialize) {
            // Update the highlight list in case permission has just been returned
            init();
        }

        // The indicator count is refreshed even when init was skipped.
        PageIndicatorView pageIndicator =
                (PageIndicatorView) findViewById(R.id.highlight_list_page_indicator);
        pageIndicator.setCount(mHighlightListAdapter.getCount());

        // Clear out notification
        Intent clearNotification = new Intent(this, HighlightCreatorServiceImpl.class);
        String clearIntentAction = "com.velnenor.moviecreator.highlightcreator.CLEAR_NOTIFICATION";
        clearNotification.setAction(clearIntentAction);
        startService(clearNotification);
        TrackingUtil.trackNotificationLifeTime(this);
        // Pending status rows are cleared on every resume; the status observer also clears them
        // while resumed.
        StatusDbAccessor.deleteStatus(this);

        mUiController.onResume();

        TrackingUtil.sendView("/MC/List");

        // If firing intent is notification move to new project page.
        long notificationProjectId = getNotificationProjectId();
        if (notificationProjectId != -999) {
            moveToNewProjectPage(notificationProjectId, false);
            Intent notification_intent = getIntent();
            notification_intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", -999L);
            setIntent(notification_intent);
        }

        // Queued tasks run after the list, the observers and the controller have resumed, so page
        // moves and dialogs act on a ready UI.
        for (Runnable task : mPendingTasks) {
            task.run();
        }
        mPendingTasks.clear();

        mIsInitialize = false;
    }

    /**
     * Does nothing while either the system request or the continue dialog is showing. Otherwise it
     * clears dialogs and the drawer, and posts the request so it runs after onResume has returned,
     * on page 0.
     */
    private void requestPermissions() {
        if (!mRequestPermissionShown && ! mRequestPermissionContinueShown) {
            mDialogHelper.dismissAllDialogs();
            mUiController.removeFragmentAndCloseTimelineDrawer();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUiController.moveToPagePosition(0, false);
                    mRequestPermissionShown = true;
                    requestPermissions(REQUESTED_PERMISSIONS, REQUEST_PERMISSION);
                    TrackingUtil.sendView("/MC/Permission/MC/Storage");
                }
            });
        }
        // The notification asking for the permission is cleared whether or not a request was
        // started.
        RequestPermissionNotification.clearNotification(this);
    }

    /**
     * Finds the project's page through the adapter and scrolls there. For example, index 14 is
     * clamped to page 10; if no normal page exists the position stays -1 and is passed on
     * unchanged.
     */
    private void moveToNewProjectPage(long projectId, boolean smoothScroll) {
        int pagePosition = -1;
        if (mHighlightListAdapter.isNormalPageExist()){
            pagePosition = mHighlightListAdapter.getIndexByProjectId(projectId);
        }

        if (pagePosition > HighlightListActivity.OLDER_STORY_PAGE_INDEX) {
            mUiController.moveToPagePosition(
                    HighlightListActivity.OLDER_STORY_PAGE_INDEX, smoothScroll);
        } else {
            mUiController.moveToPagePosition(pagePosition, smoothScroll);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // mIsResumed becomes true only after resume has fully finished; touch dispatch and the
        // options menu check it.
        mIsChangingOrientation = false;
        mIsResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Dog.d("  UI", DogFood.trc());
        // Cleared first, so touches and menu opens are ignored from here on.
        mIsResumed = false;

        if (!isReadExternalStoragePermissionGranted()) {
            // A badge marks the missing permission while the user is away from this screen.
            mBadgeManager.setBadge(BadgeManager.Badge.NO_PERMISSION, 1);
        }
        unregisterStatusContentObserver();
        unregisterProjectContentObserver();

        // A pending confirmation dialog is dismissed, but its share flag moves into mShare and
        // mUpdateDialogShown stays set, so onResume can ask again for the same action.
        if (mValidationValues != null) {
            mDialogHelper.dismissAllDialogs();
            mShare = mValidationValues.getShare();
            mValidationValues = null;
        }
        // A validation that is running is cancelled rather than carried across pause.
        cancelValidation();
        mUiController.onPause();
        // The floating button listener is detached until the story reports onLoadFinished again.
        mUiController.setOnFloatingActionButtonClickListener(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        mCreationFinishReceiver.unregister();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Dog.d("  UI", DogFood.trc());

        outState.putInt(KEY_PREVIOUS_ORIENTATION, mCurrentOrientation);
        outState.putString(KEY_EXPORTED_URI, mExportedUri);
        // The menu's open state is saved as a flag; the popup itself is rebuilt after restore.
        outState.putBoolean(KEY_IS_OPTION_OPENED, mPopupMenu != null);
        outState.putBoolean(KEY_REQUEST_PERMISSION_SHOWN, mRequestPermissionShown);
        outState.putBoolean(KEY_REQUEST_PERMISSION_CONTINUE_SHOWN, mRequestPermissionContinueShown);
        outState.putBoolean(KEY_IS_START_ALBUM_CREATION, mStartAlbumCreationAfterPermissionAllowed);
        outState.putBoolean(KEY_UPDATE_DIALOG_SHOWN, mUpdateDialogShown);
        outState.putInt(KEY_ACTION_AFTER_VALIDATION, mActionAfterValidation);
        outState.putBoolean(KEY_SHARE_FLAG, mShare);

        mUiController.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Dog.d("  UI", DogFood.trc());

        mUiController.onRestoreInstanceState(savedInstanceState);
        mExportedUri = savedInstanceState.getString(KEY_EXPORTED_URI, mExportedUri);
        // The reopen is posted, so it runs after restore has finished and openOptionsMenu can see
        // the rebuilt pager.
        if (savedInstanceState.getBoolean(KEY_IS_OPTION_OPENED)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    openOptionsMenu();
                }
            });
        }
        mRequestPermissionShown = savedInstanceState.getBoolean(KEY_REQUEST_PERMISSION_SHOWN);
        mRequestPermissionContinueShown = savedInstanceState.getBoolean(KEY_REQUEST_PERMISSION_CONTINUE_SHOWN);
        mStartAlbumCreationAfterPermissionAllowed = savedInstanceState.getBoolean(KEY_IS_START_ALBUM_CREATION, false);
        mUpdateDialogShown = savedInstanceState.getBoolean(KEY_UPDATE_DIALOG_SHOWN);
        // Without a saved value getInt returns 0, which is none of the ACTION_AFTER_VALIDATION
        // values, so no deferred action runs.
        mActionAfterValidation = savedInstanceState.getInt(KEY_ACTION_AFTER_VALIDATION);
        mShare = savedInstanceState.getBoolean(KEY_SHARE_FLAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Dog.d("  UI", DogFood.trc());
        closeOptionsMenu();
        mViewPager.clearOnPageChangeListeners();
        if (mHighlightListAdapter != null) {
            // A session that ended without new highlight items is tracked as a welcome page
            // finish.
            if (!mHighlightListAdapter.hasNewlyHighlightItems()) {
                TrackingUtil.sendEvent(
                        "Welcome Page", "finished(No RMM data)",
                        null, 0L);
            }
            mViewPager.setAdapter(null);
            mHighlightListAdapter = null;
        }
        // Both handlers are cleared, so no posted save, validation, reload or menu task runs after
        // destruction.
        mValidatorHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Touches are swallowed unless the activity is fully resumed, which blocks taps during
        // transitions.
        return mIsResumed && super.dispatchTouchEvent(ev);
    }

    @Override
    public void openOptionsMenu() {
        // At most one popup exists; its items come from the PageProvider of the current page, so
        // each page type offers its own actions.
        if (mPopupMenu == null && mIsResumed) {
            PageProvider pageProvider = mHighlightListAdapter.getItem(mViewPager.getCurrentItem());

            final View actionView = findViewById(R.id.highlight_list_menu_icon);
            mPopupMenu = pageProvider.createPopupMenu(this, actionView);
            mPopupMenu.show();

            mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Menu clicks go through the same ClickTicker check as the menu icon; the
                    // click is reported as handled in either case.
                    if (!ClickTicker.tick()) {
                        switch (item.getItemId()) {
                            case R.id.action_show_share:
                                startSaveActivity(mUiController.getCurrentPageProjectId(), true);
                                break;
                            case R.id.action_show_save:
                                startSaveActivity(mUiController.getCurrentPageProjectId(), false);
                                break;
                            case R.id.action_show_delete:
                                mDialogHelper.showProjectDeletionDialog(
                                        REQUEST_CONFIRM_PROJECT_DELETION, true);
                                break;
                            case R.id.action_create:
                                startScratchCreation("Scratch Creation From Menu");
                                break;
                            case R.id.action_show_settings:
                                Intent intent = new Intent(HighlightListActivity.this,
                                        SettingsActivity.class);
                                startActivity(intent);
                                TrackingUtil.sendView("/MC/Settings");
                                break;
                            default:
                                Toast.makeText(HighlightListActivity.this, "Not supported",
                                        Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
            });
            // closeOptionsMenu sets the field to null on dismiss, which lets the next
            // openOptionsMenu create a new popup.
            mPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    closeOptionsMenu();
                }
            });
        }
    }

    @Override
    public void closeOptionsMenu() {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        Dog.d("  UI", DogFood.arg("requestCode", requestCode));
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // Each result is recorded through PermissionChecker. The first denied permission
                // is tracked, opens the continue dialog and stops the loop, so later results are
                // neither recorded nor tracked. With the single storage permission, one denial
                // shows the dialog once.
                mRequestPermissionShown = false;
                final int grantResultSize = grantResults.length;
                for (int i = 0; i < grantResultSize; i++) {
                    PermissionChecker.setPermissionGrantedFromMC(
                            this, permissions[i], true);
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        sendEventToRequestPermissionForGA(grantResults[i], permissions[i]);
                        mRequestPermissionContinueShown = true;
                        mDialogHelper.showRequestPermissionContinueDialog(
                                getApplicationContext(), REQUEST_REQUEST_PERMISSION_CONTINUE,
                                permissions);
                        TrackingUtil.sendView("/MC/Permission/MC/sdialog2");
                        break;
                    }
                    sendEventToRequestPermissionForGA(grantResults[i], permissions[i]);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The tracking category travels as an extra to the creation screen.
     */
    private void startScratchCreation(String gaCategory) {
        Intent intent = new Intent(this, HighlightCreationActivity.class);
        intent.putExtra("key_launch_from", gaCategory);
        startActivity(intent);
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Intent data) {
        Dog.d("  UI", DogFood.arg("requestCode", requestCode)
                .arg("resultCode", resultCode));

        switch (requestCode) {
            case REQUEST_CONFIRM_PROJECT_DELETION:
                // The list is tracked as viewed again whether the deletion was confirmed or not.
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    deleteCurrentProject();
                }
                TrackingUtil.sendView("/MC/List");
                break;
            case REQUEST_CONFIRM_PROJECT_VALIDATION:
                // On confirm the validator starts for the stored project, unless one is already
                // running. On refusal, paging is re-enabled, which was disabled before the dialog.
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    if (mValidationValues != null) {
                        if (mValidator != null) {
                            break;
                        }
                        mValidator = new IntervalValidator(getApplicationContext(),
                                mValidationValues.getProjectId());
                        mValidator.validate(mIntervalValidatorListener);
                    }
                } else {
                    setViewPagerAndIndicatorTouchEnable(true);
                    IntervalValidator.ValidatorTracking.sendCancelRestoreMovieForGA();
                }
                // The confirmation dialog is gone in both cases; onStarted of the validator
                // listener sets the flag again while the progress dialog shows.
                mUpdateDialogShown = false;
                break;
            case REQUEST_CONFIRM_FB_MOVIE_AGREEMENT:
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    // The agreement is stored only when the dialog's optional checkbox result is
                    // set; creation starts in either case.
                    if (data.getBooleanExtra("EXTRA_OPTIONAL_ACTION", false)) {
                        PreferenceDataUtil.setFacebookMovieCreateAgreementConfirmed(this, true);
                    }
                    startFacebookMovieCreation();
                }
                break;
            case REQUEST_CONFIRM_OPEN_SAVED_PROJECT:
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    // A view intent that cannot be started shows a generic error toast instead of
                    // failing.
                    final Intent viewIntent = ActionViewUtil.getViewVideoIntent(this, mExportedUri);
                    if (viewIntent != null) {
                        try {
                            startActivity(viewIntent);
                        } catch (Exception e) {
                            Toast.makeText(this,
                                R.string.movie_creator_strings_error_fatal_txt,
                                Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case REQUEST_REQUEST_PERMISSION_CONTINUE:
                // Positive opens the system app details screen, whose result comes back as
                // REQUEST_REQUEST_PERMISSION_APPINFO; any other answer opens the permission
                // description page.
                mRequestPermissionContinueShown = false;
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    TrackingUtil.sendEvent(
                            "Permission", "MC_Continue_Dialog", "continue", 0);
                    startApplicationDetailsSettings();
                } else {
                    TrackingUtil.sendEvent(
                            "Permission", "MC_Continue_Dialog", "Cancel", 0);
                    startActivity(DescriptionPermissionActivity.createIntent(this));
                }
                break;
            default:
                break;
        }
    }

    private void deleteCurrentProject() {
        // The page is marked invalid before the delete task runs, so the list reflects the
        // deletion at once while DeleteProjectTask finishes in the background.
        final long projectId = mUiController.getCurrentPageProjectId();
        Dog.d("  UI", DogFood.arg("projectId", projectId));
        mUiController.invalidateProject(projectId, true);
        IddManager.getInstance().sendEvent(new DeleteEvent().projectId(projectId));
        new DeleteProjectTask(getApplicationContext(), projectId).execute();
    }

    @Override
    public void onBackPressed() {
        // The UI controller handles back first, for example to close the drawer, and the activity
        // finishes only when it does not.
        if (!mUiController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onUserLeaveHint() {
        mUiController.onUserLeaveHint();
        super.onUserLeaveHint();
    }

    /**
     * Both handlers are built with the activity, so they run on the main thread. Save and
     * validation work goes to mValidatorHandler so it can be cleared on its own, while mHandler
     * carries reloads, menu reopening and permission requests.
     */
    private Handler mHandler = new Handler();
    private Handler mValidatorHandler = new Handler();
    /**
     * Starts true; readyToRun sets it false, and onResume sets it false when permission is
     * missing.
     */
    private boolean mIsInitialize = true;
    /**
     * -1 means no finished project waiting to be shown.
     */
    private long mNewProjectId = -1L;

    /**
     * Each change reported under the projects URI restarts a 50 ms delay on the main handler. A
     * burst of changes therefore causes one init after the last of them, and init touches views
     * only on the main thread.
     */
    private void registerProjectContentObserver() {
        if (mProjectsObserver == null) {
            mProjectContentObserverThread
                    = new HandlerThread("project_content_observer_thread");
            mProjectContentObserverThread.start();
            mProjectsObserver = new ContentObserver(new Handler(
                    mProjectContentObserverThread.getLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    Dog.v("  UI", DogFood.arg("uri", uri));
                    mHandler.removeCallbacks(mReloadProjectTask);
                    mHandler.postDelayed(mReloadProjectTask, 50);
                }
            };
            getContentResolver().registerContentObserver(ProjectProvider.URI_PROJECTS, true, mProjectsObserver);
        }
    }

    /**
     * Quitting the looper ends the observer thread; a later register creates a fresh thread.
     */
    private void unregisterProjectContentObserver() {
        if (mProjectsObserver != null) {
            getContentResolver().unregisterContentObserver(mProjectsObserver);
            mProjectsObserver = null;

            if (mProjectContentObserverThread != null) {
                mProjectContentObserverThread.getLooper().quit();
                mProjectContentObserverThread = null;
            }
        }
    }

    /**
     * Any change under the status URI deletes the status rows, on the observer's own thread.
     */
    private void registerStatusContentObserver() {
        if (mStatusObserver == null) {
            mStatusContentObserverThread
                    = new HandlerThread("status_content_observer_thread");
            mStatusContentObserverThread.start();
            mStatusObserver = new ContentObserver(new Handler(
                    mStatusContentObserverThread.getLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    Dog.d("  UI", DogFood.arg("uri", uri));
                    StatusDbAccessor.deleteStatus(HighlightListActivity.this);
                }
            };
            getContentResolver().registerContentObserver(ProjectProvider.URI_STATUS, true, mStatusObserver);
        }
    }

    private void unregisterStatusContentObserver() {
        if (mStatusObserver != null) {
            getContentResolver().unregisterContentObserver(mStatusObserver);
            mStatusObserver = null;

            if (mStatusContentObserverThread != null) {
                mStatusContentObserverThread.getLooper().quit();
                mStatusContentObserverThread = null;
            }
        }
    }

    /**
     * Shared runnable instance, so removeCallbacks in the project observer can cancel a pending
     * reload.
     */
    private Runnable mReloadProjectTask = new Runnable() {
        @Override
        public void run() {
            init();
        }
    };

    private HighlightListUiController.OnFloatingActionButtonClickListener
            mOnFloatingActionButtonClickListener =
            new HighlightListUiController.OnFloatingActionButtonClickListener() {
        @Override
        public void onPlayButtonClick(View view) {
            Dog.d("  UI", DogFood.trc());
            playMovieLocked(mUiController.getCurrentPageProjectId());
        }

        @Override
        public void onCreateButtonClick(View view) {
            Dog.d("  UI", DogFood.trc());
            startScratchCreation("Scratch Creation From Welcome Page");
        }
    };

    /**
     * Acts only if the project's read lock is free right now; otherwise the request is dropped.
     * Playback is skipped while validation runs, or while the drawer is open or sliding before the
     * insert tips have been shown. Paging is locked before the check; onActivityResult or a
     * refused confirmation unlocks it.
     */
    private void playMovieLocked(long projectId) {
        LockProvider lock = LockProvider.get("projects_lock");
        if (lock.beginReadSectionImmediately(projectId)) {
            try {
                if (mValidator != null) {
                    Dog.d("  UI", DogFood.msg("Now validating."));
                    return;
                }
                if (((mUiController.getSliderState()
                        == SlidingVerticalLayout.SliderState.OPENED) ||
                        (mUiController.getSliderState()
                                == SlidingVerticalLayout.SliderState.SLIDING))
                        && !PreferenceDataUtil.isInsertTipsShown(getApplicationContext())) {
                    Dog.d("  UI", DogFood.msg("Insert Tips Shown."));
                    return;
                }
                mDialogHelper.dismissAllDialogs();
                setViewPagerAndIndicatorTouchEnable(false);
                // If the project needs validation, a confirmation dialog shows and the play
                // request is stored as the deferred action with share false.
                mUpdateDialogShown = showProjectValidationDialogIfNeeded(projectId);
                if (!mUpdateDialogShown) {
                    play(projectId);
                } else {
                    mActionAfterValidation = ACTION_AFTER_VALIDATION_PLAY;
                    mValidationValues = new ValidationValues(projectId, false);
                }
            } finally {
                // The read lock is released on every path, including the early returns.
                lock.endReadSection(projectId);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Events this method handles as a key down are returned true without passing them to the
        // superclass; other events, including all handled key-up events, still go to
        // super.dispatchKeyEvent.
        boolean ret = false;
        int key_action = event.getAction();
        int key_code = event.getKeyCode();

        if (key_action == KeyEvent.ACTION_UP) {
            switch (key_code) {
                // Enter on a toolbar child opens the drawer with animation; the event still goes
                // on to the superclass.
                case KeyEvent.KEYCODE_ENTER:
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        if (currentFocus.getParent() instanceof Toolbar) {
                            mUiController.openTimelineDrawer(true);
                        }
                    }
                    ret = false;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    long projectId = mUiController.getCurrentPageProjectId();
                    // Only real project pages with an id of at least 0 can be played; play starts
                    // on key up.
                    if (projectId > -1) {
                        playMovieLocked(projectId);
                    }
                    ret = false;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    mUiController.moveToPrevPage();
                    mViewPager.requestFocus();
                    ret = false;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    mUiController.moveToNextPage();
                    mViewPager.requestFocus();
                    ret = false;
                    break;
                default:
                    break;
            }
        } else if (key_action == KeyEvent.ACTION_DOWN) {
            switch (key_code) {
                // The play keys are claimed on key down so that only their key up starts playback.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    ret = true;
                    break;
                // On pages other than the older highlights page, up moves focus to the menu icon
                // and down to the pager; on that page the superclass handles the keys.
                case KeyEvent.KEYCODE_DPAD_UP:
                    PageTypeSelector.PageType currentType = mHighlightListAdapter.getPageType(
                            mViewPager.getCurrentItem());
                    if (currentType != PageTypeSelector.PageType.OlderHighlightsPage) {
                        View menu_icon = findViewById(R.id.highlight_list_menu_icon);
                        menu_icon.requestFocus();
                        ret = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    currentType = mHighlightListAdapter.getPageType(mViewPager.getCurrentItem());
                    if (currentType != PageTypeSelector.PageType.OlderHighlightsPage) {
                        mViewPager.requestFocus();
                        ret = true;
                    }
                    break;
                default:
                    break;
            }
        }

        // super.dispatchKeyEvent is called only when ret is still false; the result is true when
        // either side handled the event.
        if ( !ret && !super.dispatchKeyEvent(event)) {
            ret = false;
        } else {
            ret = true;
        }

        return ret;
    }

    private void incrementBootCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int boot_count = prefs.getInt("boot_count", 0);
        // Counting stops at Integer.MAX_VALUE, so the stored value never overflows to a negative
        // number.
        if (boot_count < Integer.MAX_VALUE) {
            boot_count++;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("boot_count", boot_count);
            editor.apply();
        }
    }

    /**
     * Intents launched again from recent apps are ignored, so reopening the app from history does
     * not repeat a creation or navigation.
     */
    private boolean isAlbumCreationIntent() {
        return "com.velnenor.moviecreator.rmm.intent.action.ACTION_CREATE_HIGHLIGHT_MOVIE".equals(getIntent().getAction())
                && !isCalledFromHistory();
    }

    private boolean isSendMultipleIntent() {
        return Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())
                && !isCalledFromHistory();
    }

    private boolean isViewEventCardIntent() {
        return CardViewListFragment.shouldShowCardView(getIntent())
                && !isCalledFromHistory();
    }

    private boolean isViewFacebookEventIntent() {
        return "com.velnenor.moviecreator.rmm.intent.action.VIEW_FACEBOOK_EVENT".equals(getIntent().getAction())
                && !isCalledFromHistory();
    }

    private boolean isCreateFacebookMovieIntent() {
        return "com.velnenor.moviecreator.rmm.intent.action.ACTION_CREATE_FACEBOOK_HIGHLIGHT_MOVIE".equals(getIntent().getAction())
                && !isCalledFromHistory();
    }

    private long getNotificationProjectId() {
        // -999 is the sentinel for an intent without a project id.
        return getIntent().getLongExtra("com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", -999L);
    }

    private boolean isLaunchedFromNotification() {
        return getNotificationProjectId() != -999;
    }

    private boolean isCalledFromHistory() {
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

    private void startAlbumCreation() {
        // The flag is cleared first, so onResume does not start a second creation.
        mStartAlbumCreationAfterPermissionAllowed = false;
        // The incoming intent is copied with its action, data and extras and redirected to the
        // creation screen; clearing its flags keeps launcher or history flags off the new
        // activity.
        Intent intent = new Intent(getIntent());
        intent.setComponent(new ComponentName(this, HighlightCreationActivity.class));
        intent.setFlags(0);
        startActivity(intent);
    }

    private void startFacebookMovieCreation() {
        // Nothing starts without an event summary URI; the event id is read from that URI and
        // passed to creation.
        Uri summaryUri = getIntent().getParcelableExtra("com.velnenor.moviecreator.rmm.intent.extra.EVENT_SUMMARY_URI");
        if (summaryUri != null) {
            long eventId = FacebookDataStoreContract.EventSummaries.getId(summaryUri);
            Intent intent = new Intent(this, HighlightCreationActivity.class);
            intent.setAction("com.velnenor.moviecreator.rmm.intent.action.ACTION_CREATE_FACEBOOK_HIGHLIGHT_MOVIE");
            intent.putExtra("event_id", eventId);
            intent.setFlags(0);
            intent.putExtra("key_launch_from", "Facebook Latest event Notification");
            startActivity(intent);
        }
    }

    /**
     * The branches are tried in order, so a notification project id wins over a Facebook action. A
     * launch from the PR notification is not tracked at all. Multi-share sends the calling package
     * as the label and returns. The album and Facebook branches leave the event null.
     */
    private void sendLaunchedFrom() {
        final String GA_CATEGORY_LAUNCHED_FROM = "Launched From";
        String label;
        LaunchEvent event = null;
        final Intent intent = getIntent();
        boolean launchFromPRN = intent.getBooleanExtra(
                "com.velnenor.moviecreator.rmm.intent.extra.FROM_PR_NOTIFICATION", false);
        if (isLaunchedFromNotification()) {
            label = "from Notification";
            event = new LaunchEvent().from("NOTIFICATION");
        } else if (isViewFacebookEventIntent() || isCreateFacebookMovieIntent()) {
            label = "from Latest Facebook event notification";
        } else if (launchFromPRN) {
            return;
        } else if (isAlbumCreationIntent()) {
            label = "from Album App";
        } else if (isSendMultipleIntent()) {
            label = "from SendMulti intent";
            event = new LaunchEvent().from("SEND_MULTI");
            final String callingPackage = intent.getStringExtra("extra_calling_package_name");
            TrackingUtil.sendEvent(GA_CATEGORY_LAUNCHED_FROM, label, callingPackage, 0);
            IddManager.getInstance().sendEvent(event);
            return;
        } else {
            label = "from AppLauncher";
            event = new LaunchEvent().from("APP_LAUNCHER");
        }
        TrackingUtil.sendEvent(GA_CATEGORY_LAUNCHED_FROM, label, null, 0);
        IddManager.getInstance().sendEvent(event);
    }

    private void startSaveActivity(final long projectId, final boolean share) {
        // Any earlier queued save is dropped, so only the latest request runs. Posting also lets
        // onSliderClosed and onDestroy cancel it.
        mValidatorHandler.removeCallbacksAndMessages(null);
        mValidatorHandler.post(new Runnable() {
            @Override
            public void run() {
                // A project that needs validation stores the save and share flag as the deferred
                // action instead of opening the save screen.
                mUpdateDialogShown = showProjectValidationDialogIfNeeded(projectId);
                if (!mUpdateDialogShown) {
                    SaveActivity.startActivityForResult(HighlightListActivity.this, projectId, share,
                            null, REQUEST_EXPORT_HIGHLIGHT_MOVIE,
                            SaveActivity.WhereFrom.NORMAL_PAGE);
                } else {
                    mActionAfterValidation = ACTION_AFTER_VALIDATION_SAVE;
                    mValidationValues = new ValidationValues(projectId, share);
                }
            }
        });
    }

    /**
     * Newer items come first in the list, followed by the older ones, and the adapter uses that
     * order for its pages.
     */
    private List<HighlightListItem> getHighlightListItems(Context context) {
        List<ProjectSummary> newProjectSummaries = new ArrayList<>();
        List<ProjectSummary> olderProjectSummaries = new ArrayList<>();
        createProjectList(context, newProjectSummaries, olderProjectSummaries);
        List<HighlightListItem> highlightListItems = new ArrayList<>();
        highlightListItems.addAll(getNewlyHighlightListItems(newProjectSummaries));
        highlightListItems.addAll(getOlderHighlightListItems(olderProjectSummaries));
        return highlightListItems;
    }

    private void createProjectList(Context context,
                                   List<ProjectSummary> newProjectSummaries,
                                   List<ProjectSummary> olderProjectSummaries) {
        ProjectSummaryReader summaryReader = new ProjectSummaryReader();
        // Two reads from the reader, differing in their second boolean and their last two
        // arguments (0 and 9, against 9 and Integer.MAX_VALUE).
        newProjectSummaries.addAll(summaryReader.getProjectList(context, false, true, false, 0, 9));
        olderProjectSummaries.addAll(
                summaryReader.getProjectList(context, false, false, false, 9, Integer.MAX_VALUE));
    }

    private List<HighlightListItem> getNewlyHighlightListItems(
            List<ProjectSummary> newProjectSummaries) {
        Dog.d("  UI", DogFood.arg("newProjects", newProjectSummaries.size()));
        DogFood.I log = DogFood.nu();
        List<HighlightListItem> highlightListItems = new ArrayList<>();
        for (ProjectSummary projectSummary : newProjectSummaries) {
            HighlightListItem.LandingInfo titleInfo = null;
            HighlightListItem.LandingInfo subTitleInfo = null;
            // For each project the title and subtitle styling come from its overlay intervals; if
            // several intervals have the same type, the last one wins, and a missing type leaves
            // null.
            for (AbstractTextInterval<TextRendererInfo> interval : projectSummary.overlayTrackIntervals()) {
                if (interval.getTextRenderInfo().getTextType().getType() == TextType.Type.TITLE) {
                    titleInfo = new HighlightListItem.LandingInfo(
                            interval.getTextRenderInfo(), interval.decoLayout, interval.textLayout);
                }
                if (interval.getTextRenderInfo().getTextType().getType() == TextType.Type.SUB_TITLE) {
                    subTitleInfo = new HighlightListItem.LandingInfo(
                            interval.getTextRenderInfo(), interval.decoLayout, interval.textLayout);
                }
            }
            HighlightListItem highlightListItem = new HighlightListItem(
                    projectSummary.id(), projectSummary.thumbnailPath(),
                    projectSummary.title(), projectSummary.subTitle(),
                    titleInfo, subTitleInfo, projectSummary.creationTime,
                    projectSummary.source());
            highlightListItems.add(highlightListItem);
            // Project details are gathered into one block and logged once, at verbose level.
            log.msg("------");
            log.msg("id=%d", projectSummary.id());
            log.msg("title=%s", projectSummary.title());
            log.msg("subtitle=%s", projectSummary.subTitle());
            log.msg("thumbnail path=%s", projectSummary.thumbnailPath());
            log.msg("creation time=%d", projectSummary.creationTime);
        }
        Dog.v("  UI", log.trc());
        return highlightListItems;
    }

    private List<HighlightListItem> getOlderHighlightListItems(
            List<ProjectSummary> olderProjectSummaries) {
        Dog.d("  UI", DogFood.arg("oldProjects", olderProjectSummaries.size()));
        List<HighlightListItem> highlightListItems = new ArrayList<>();
        for (ProjectSummary projectSummary : olderProjectSummaries) {
            // Older items carry no title or subtitle styling and pass null for both.
            HighlightListItem highlightListItem = new HighlightListItem(
                    projectSummary.id(), projectSummary.thumbnailPath(),
                    projectSummary.title(), projectSummary.subTitle(), null, null,
                    projectSummary.creationTime, projectSummary.source());
            highlightListItems.add(highlightListItem);
        }
        return highlightListItems;
    }

    private void setViewPagerAndIndicatorTouchEnable(boolean enable) {
        // Only MovieCreatorViewPager can turn off touch paging; the indicator is disabled in every
        // case by removing its click listener.
        if (mViewPager != null && mViewPager instanceof MovieCreatorViewPager) {
            ((MovieCreatorViewPager) mViewPager).setTouchEnable(enable);
        }
        PageIndicatorView pageIndicator =
                (PageIndicatorView) findViewById(R.id.highlight_list_page_indicator);
        if (enable) {
            pageIndicator.setOnIndicatorClickListener(mOnIndicatorClickListener);
        } else {
            pageIndicator.setOnIndicatorClickListener(null);
        }
    }

    private void startApplicationDetailsSettings() {
        // Opens this app's system settings page, so the user can grant a permission that can no
        // longer be requested from inside the app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, REQUEST_REQUEST_PERMISSION_APPINFO);
    }

    /**
     * A static nested class, so it holds no reference to the activity. It is created in onStarted
     * and bound to that thread's looper; it applies progress percentages to the progress dialog.
     */
    private static class ProgressHandler extends Handler {

        private ProgressDialog mProgressDialog;

        public ProgressHandler(ProgressDialog progressDialog) {
            mProgressDialog = progressDialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_MSG_SET_PROGRESS:
                    mProgressDialog.setProgress(msg.arg1);
                    break;
            }
        }
    }

    private ProgressHandler mProgressHandler;

    private static final int HANDLER_MSG_SET_PROGRESS = 1;

    /**
     * Non-null only while a validation runs. It blocks new play requests, a second validation and
     * the re-check in onResume, and cancelValidation uses it.
     */
    private IntervalValidator mValidator;
    private ProgressDialog mProgressDialog;
    private void sendEventToRequestPermissionForGA(int grantResult, String permission) {
        String action;
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
            // A denial is tracked as "deny-ask" when the system would still show a rationale, and
            // as "deny-never_ask" when the user chose not to be asked again.
            action = shouldShowRequestPermissionRationale(permission) ? "deny-ask" : "deny-never_ask";
        } else {
            action = "allow";
        }
        TrackingUtil.sendEvent("Permission", "MC_Storage", action, 0);
    }

    private boolean showProjectValidationDialogIfNeeded(final long projectId) {
        // A throwaway validator only checks intervals and returns true when the confirmation
        // dialog was shown; the caller must then store the deferred action. The validator that
        // fixes intervals is created later, in onDialogResult.
        IntervalValidator validator =
                new IntervalValidator(getApplicationContext(), projectId);
        IntervalValidator.UpdateInterval updateInterval = validator.checkIntervals();
        if (!updateInterval.isValid()) {
            mDialogHelper.showProjectValidationDialog(REQUEST_CONFIRM_PROJECT_VALIDATION,
                    updateInterval.isUpdatedTheme);
            return true;
        }
        return false;
    }

    private void play(long projectId) {
        Intent highlightPlayer = new Intent(this, HighlightPlayerActivity.class);
        highlightPlayer.putExtra("com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", projectId);
        // The player returns through onActivityResult, which re-enables touch and may open the
        // drawer.
        startActivityForResult(highlightPlayer, REQUEST_VIEW_HIGHLIGHT_MOVIE);
    }

    private void dismissUpdateProgressDialog() {
        Dog.d("  UI", DogFood.trc());
        // The dialog is dismissed but the field keeps its value; the next onStarted replaces it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mUpdateDialogShown = false;
    }

    private void cancelValidation() {
        // Does nothing when no validation is running. Otherwise it stops the validator, drops the
        // progress dialog and tells the user the restore was cancelled.
        if (mValidator != null) {
            mValidator.cancel();
            mValidator = null;
            dismissUpdateProgressDialog();
            Toast.makeText(this,
                    getString(R.string.movie_creator2_strings_dialog_body_restore_cancel_txt),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void startMigrationIfNecessary() {
        // Runs the interval table migration service until the preference shows it finished.
        if (!PreferenceDataUtil.getAddHashAndSizeCompleted(this)) {
            final Intent service = new Intent(this, MigrationService.class);
            service.setAction("action_add_hash_and_size_to_interval_table");
            startService(service);
        }
    }

    /**
     * Receives the progress of the validation started from the confirmation dialog and finishes
     * the deferred play or save.
     */
    private final IntervalValidator.OnRemoveProgressListener mIntervalValidatorListener =
            new IntervalValidator.OnRemoveProgressListener() {
        @Override
        public void onStarted() {
            Dog.d("  UI", DogFood.trc());
            mProgressDialog = mDialogHelper.createProgressDialog(
                    HighlightListActivity.this, mCancelListener, mProgressKeyListener);
            // The progress handler is built together with the dialog it updates, so onProgress
            // reaches the current dialog.
            mProgressHandler = new ProgressHandler(mProgressDialog);
            mUpdateDialogShown = true;
        }

        @Override
        public void onCompleted(boolean updated, boolean fileChanged) {
            Dog.d("  UI", DogFood.arg("updated", updated));
            // Validation has ended, so mValidator is cleared first. A project whose intervals
            // changed is refreshed in the list before the stored action runs. For example, with
            // the save action and share true, the save screen opens for sharing.
            mValidator = null;
            if (mValidationValues != null) {
                final long projectId = mValidationValues.getProjectId();
                boolean share = mValidationValues.getShare();
                if (updated) {
                    mUiController.invalidateProject(projectId, false);
                }
                if (mActionAfterValidation == ACTION_AFTER_VALIDATION_PLAY) {
                    play(projectId);
                } else if (mActionAfterValidation == ACTION_AFTER_VALIDATION_SAVE) {
                    SaveActivity.startActivityForResult(HighlightListActivity.this, projectId, share,
                            null, REQUEST_EXPORT_HIGHLIGHT_MOVIE,
                            SaveActivity.WhereFrom.NORMAL_PAGE);
                }
                mValidationValues = null;
            }
            // The action is reset even when no values were stored, so a stale action cannot run
            // after a later validation.
            mActionAfterValidation = ACTION_AFTER_VALIDATION_INVALID;
            dismissUpdateProgressDialog();
        }

        @Override
        public void onCanceled() {
            Dog.d("  UI", DogFood.trc());
            dismissUpdateProgressDialog();
        }

        @Override
        public void onDeleted() {
            Dog.d("  UI", DogFood.trc());
            mDialogHelper.showAllContentsDeletedDialog(-1);
            mValidator = null;
            setViewPagerAndIndicatorTouchEnable(true);
            if (mValidationValues != null &&
                    mActionAfterValidation == ACTION_AFTER_VALIDATION_PLAY) {
                mUiController.invalidateProject(mValidationValues.getProjectId(), true);
            }
            mValidationValues = null;
            mActionAfterValidation = ACTION_AFTER_VALIDATION_INVALID;
            dismissUpdateProgressDialog();
        }

        @Override
        public void onProgress(int completedNum, int totalNum) {
            Dog.d("  UI", DogFood.arg("completedNum", completedNum)
                    .arg("totalNum", totalNum));
            // Percentage with integer division: 3 of 12 gives 25, and 2 of 3 gives 66.
            int progress = completedNum * 100 / totalNum;
            // Progress is posted through the handler rather than set directly, so the dialog
            // update runs on the handler's looper; before onStarted there is no handler and
            // progress is dropped.
            if (mProgressHandler != null) {
                mProgressHandler.obtainMessage(HANDLER_MSG_SET_PROGRESS, progress, 0)
                        .sendToTarget();
            }
        }
    };

    private DialogInterface.OnClickListener mCancelListener =
            new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the dialog's negative button cancels the validation.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                cancelValidation();
            }
        }
    };

    private DialogInterface.OnKeyListener mProgressKeyListener
            = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            Dog.d("  UI", DogFood.arg("keyCode", keyCode)
                    .arg("action", event.getAction()));
            // Back is handled on key up only; its key down passes through untouched. Cancelling
            // also dismisses the progress dialog.
            boolean handled = keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP;
            if (handled) {
                cancelValidation();
                dismissUpdateProgressDialog();
            }
            return handled;
        }
    };
}
