/*
 * Shows the user's saved projects in a RecyclerView and opens either the highlight player or the
 * story screen for the tapped project. Data arrives from a StoryListDataLoader started in onResume
 * and reaches the adapter through onLoadFinished and onDataSetChanged. Before playing, the project
 * is checked with IntervalValidator. If it is invalid, a confirm dialog is shown; a positive
 * answer starts an asynchronous validation whose listener drives a progress dialog through
 * ProgressHandler and then opens the player or reports the project as deleted. mProjectId,
 * mIsInvalid and mIntervalValidator are shared by the click handler, the dialog callback, the
 * validator listener and cancelValidation. Activity results are queued and handled only in
 * onResume.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;
import com.velnenor.moviecreator.rmm.player.HighlightPlayerActivity;
import com.velnenor.moviecreator.rmm.project.IntervalValidator;
import com.velnenor.moviecreator.rmm.project.MinimumInfoProjectDbReader;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.ui.DialogFactory;
import com.velnenor.moviecreator.rmm.util.MovieCreatorUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.app.dialog.OnDialogResultListener;
import com.velnenor.utility.util.LockProvider;
import com.velnenor.utility.util.TaskHolder;
import com.velnenor.utility.view.ClickTicker;
import com.velnenor.utility.view.Dimensions;
import com.velnenor.utility.widget.GridOffsetItemDecoration;
import com.velnenor.utility.widget.ItemClickHelper;
import com.velnenor.utility.widget.OffsetItemDecoration;

/**
 * Uses raw LoaderManager.LoaderCallbacks, so loader data arrives as Object and is cast to
 * StoryListData in onLoadFinished.
 */
public class StoryListFragment extends Fragment implements OnDialogResultListener, LoaderManager.LoaderCallbacks {

    /**
     * Loader ids and activity request codes are separate namespaces, so sharing the value 101 with
     * REQUEST_VIEW_STORY causes no clash.
     */
    private static final int LOADER_ID = 101;

    /**
     * Tag given to DialogManager for the invalid-project dialog, and matched again in
     * onDialogResult.
     */
    private static final String REQUEST_CONFIRM_PROJECT_VALIDATION = "CONFIRM_PROJECT_VALIDATION";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult and
     * handleActivityResult.
     */
    private static final int REQUEST_VIEW_STORY = 101;
    private static final int REQUEST_VIEW_HIGHLIGHT_MOVIE = 102;

    private static final String KEY_PROJECT_ID = "story_list:project_id";
    private static final String KEY_HEADER_VIEW_TRANSLATION_Y = "story_list:header_view:translation_y";

    /**
     * Message "what" value that ProgressHandler turns into a setProgress call.
     */
    private static final int HANDLER_MSG_SET_PROGRESS = 1;

    private final ItemClickHelper mItemClickHelper = new ItemClickHelper(new ItemClickHelper.SimpleOnItemClickListener() {
        @Override
        public boolean onItemClick(RecyclerView parent, RecyclerView.ViewHolder viewHolder, View v) {
            // Ignores the click while the fragment is detached or when ClickTicker.tick() returns
            // true.
            if (getActivity() == null || ClickTicker.tick()) {
                return false;
            }
            final int position = viewHolder.getAdapterPosition();
            // A holder whose item has been removed or not yet laid out reports NO_POSITION, and
            // there is no item to look up.
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }

            final StoryListItem item = mAdapter.get(position);
            // The id is kept on the fragment because the dialog result, the validator listener and
            // the activity result all read mProjectId instead of receiving the id.
            mProjectId = item.getProjectId();

            switch (v.getId()) {
                case R.id.play:
                    // The reader's result is only tested for null here, as a check that the
                    // project still exists.
                    Project<?, ?, ?> project = new MinimumInfoProjectDbReader().getProject(mProjectId, getApplicationContext(), false);
                    if (project == null) {
                        Dog.e("  UI")
                        .msg("No project found.")
                        .pet();
                    } else {
                        // A true result also blocks the default branch for later clicks until
                        // onDialogResult, onCompleted, onDeleted or cancelValidation clears the
                        // flag.
                        mIsInvalid = showProjectValidationDialogIfNeeded(REQUEST_CONFIRM_PROJECT_VALIDATION, mProjectId);
                        if (!mIsInvalid) {
                            startPlayerActivity(REQUEST_VIEW_HIGHLIGHT_MOVIE, mProjectId);
                        }
                    }
                    break;
                // Any view in the item other than the play button opens the story screen.
                default:
                    if (!mIsInvalid) {
                        startStoryActivity(REQUEST_VIEW_STORY, mProjectId);
                        ProjectHelper.getProjectSource(getApplicationContext(), mProjectId);
                    }
                    break;
            }

            // Runs after either branch, so every handled click empties the memory cache.
            mCacheManager.clear();
            return true;
        }
    });

    /**
     * Moves the header up as the list scrolls down and back as it scrolls up, keeping its
     * translation between -height and 0.
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        private static final float THRESHOLD = 0.75f;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mHeaderView == null) {
                return;
            }
            final int translationY;
            // Once item 0 has scrolled out of view, the target is fully hidden. When scrolling up
            // in that state, min(-height, 0) keeps the header hidden until item 0 returns.
            if (mLayoutManager.findFirstVisibleItemPosition() > 0) {
                translationY = -mHeaderView.getHeight();
            } else {
                // Otherwise the header moves by 0.75 of the scroll step, for example from -40 with
                // dy 20 to -40 - 15 = -55.
                translationY = (int) (mHeaderView.getTranslationY() - dy * THRESHOLD);
            }
            // Scrolling down clamps at -height and scrolling up at 0. For example, with height
            // 200, translation -190 and dy 20, the target -205 becomes -200.
            if (dy > 0) {
                mHeaderView.setTranslationY(Math.max(translationY, -mHeaderView.getHeight()));
            } else {
                mHeaderView.setTranslationY(Math.min(translationY, 0));
            }
        }
    };

    /**
     * Holds the result handlers queued by onActivityResult until onResume runs them.
     */
    private TaskHolder mOnResumeTaskHolder;

    private StoryListAdapter mAdapter;

    private LazyLoaderManager mLazyLoaderManager;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private StoryListData mDataSet;

    private MemoryCacheManager mCacheManager;

    private DialogManager mDialogManager;

    /**
     * -1 means no project is selected. cancelValidation and onDeleted reset it, and onCompleted
     * opens the player only when it is not -1.
     */
    private long mProjectId = -1;
    private ProgressDialog mProgressDialog;
    private IntervalValidator mIntervalValidator;
    /**
     * Only the negative button of the progress dialog cancels the validation.
     */
    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                cancelValidation();
            }
        }
    };

    /**
     * Consumes only the BACK key's ACTION_UP, so the ACTION_DOWN and other keys pass through by
     * returning false.
     */
    private DialogInterface.OnKeyListener mProgressKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            Dog.d("  UI").arg("keyCode", keyCode).arg("event", event).pet();
            // The BACK key cancels the validation.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                cancelValidation();
                return true;
            }
            return false;
        }
    };

    private ProgressHandler mProgressHandler;
    private boolean mIsInvalid;
    /**
     * Header offset kept from onDestroyView, so a view rebuilt on the same fragment instance
     * starts where the old one left off.
     */
    private float mHeaderTranslationY;
    private View mHeaderView;

    public static StoryListFragment create() {
        return new StoryListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("  UI").pet();
        mOnResumeTaskHolder = new TaskHolder();
        final LockProvider lockProvider = MovieCreatorUtil.getLockProviderForImageLoader();
        // Tablets pass 20 to the yielding loader manager and other devices pass 8. Both share the
        // image loader's lock provider.
        if (SystemUtil.isTablet(getActivity())) {
            mLazyLoaderManager = LazyLoaderManager.Factory.newYieldingLoaderManager(20, lockProvider);
        } else {
            mLazyLoaderManager = LazyLoaderManager.Factory.newYieldingLoaderManager(8, lockProvider);
        }

        mCacheManager = MemoryCacheManager.getInstance(getActivity());

        mAdapter = new StoryListAdapter(getActivity(), mLazyLoaderManager, mCacheManager);

        // Restores the selected project, so dialog and validator callbacks after recreation still
        // refer to it.
        if (savedInstanceState != null) {
            mProjectId = savedInstanceState.getLong(KEY_PROJECT_ID, mProjectId);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Dog.d("  UI").pet();
        // Dimensions must be initialised before the dp() calls below.
        Dimensions.initialize(getActivity());
        final View view = inflater.inflate(R.layout.fragment_story_list, container, false);

        mHeaderView = view.findViewById(R.id.header);
        // Reapplies the retained header offset, which is 0 on the first creation. onViewCreated
        // may then replace it with the saved value.
        mHeaderView.setTranslationY(mHeaderTranslationY);

        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // On API 26 and above, bottom padding leaves room for the navigation bar.
        if (Build.VERSION.SDK_INT >= 26) {   // paddingBottom for the navigation bar
            mRecyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.navigation_bar_margin_bottom));
        }
        mRecyclerView.setVerticalScrollBarEnabled(true);

        final OffsetItemDecoration decor;
        // A tablet in landscape gets a 3-column grid, a tablet or landscape alone gets a 2-column
        // grid, and a phone in portrait gets a single list. The 117dp header offset is the same in
        // all three. GridLayoutManager extends LinearLayoutManager, so mLayoutManager serves the
        // scroll listener in every case.
        if (SystemUtil.isLandScape(getActivity()) || SystemUtil.isTablet(getActivity())) {
            if (SystemUtil.isTablet(getActivity()) && SystemUtil.isLandScape(getActivity())) {
                mLayoutManager = new GridLayoutManager(getActivity(), 3);
                mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
                decor = new GridOffsetItemDecoration(getActivity(), 3);
                decor.setOrientation(OrientationHelper.VERTICAL);
                decor.setHeaderOffset(Dimensions.dp(117));
                decor.setItemOffset(Dimensions.dp(2), Dimensions.dp(2));
            } else {
                mLayoutManager = new GridLayoutManager(getActivity(), 2);
                mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
                decor = new GridOffsetItemDecoration(getActivity(), 2);
                decor.setOrientation(OrientationHelper.VERTICAL);
                decor.setHeaderOffset(Dimensions.dp(117));
                decor.setItemOffset(Dimensions.dp(2), Dimensions.dp(2));
            }
        } else {
            mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
            decor = new OffsetItemDecoration(getActivity());
            decor.setOrientation(OrientationHelper.VERTICAL);
            decor.setHeaderOffset(Dimensions.dp(117));
            // The single list gets only a vertical gap between items; the grids also get a
            // horizontal one.
            decor.setItemOffset(0, Dimensions.dp(2));
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(decor);
        final DefaultItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, item updates rebind in place instead of cross-fading.
        animator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setHasFixedSize(true);
        // The click helper and scroll listener attached here are detached again in onDestroyView.
        mItemClickHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dog.d("  UI").pet();
        // A saved header offset overrides the value applied in onCreateView.
        if (savedInstanceState != null) {
            mHeaderView.setTranslationY(savedInstanceState.getFloat(KEY_HEADER_VIEW_TRANSLATION_Y));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dog.d("  UI").pet();
        // Dialogs go through the child fragment manager, and their results come back to
        // onDialogResult.
        mDialogManager = DialogManager.from(getChildFragmentManager());
        mDialogManager.setOnDialogResultListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dog.d("  UI").pet();
        // The lazy loader runs between onStart and onStop and is shut down in onDestroy.
        mLazyLoaderManager.resume();
    }

    @Override
    public void onResume() {
        super.onResume();
        Dog.d("  UI").pet();
        // initLoader reuses an existing loader with this id, so repeated resumes do not restart
        // loading. Redelivered data is filtered by the identity check in onDataSetChanged.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, StoryListDataLoader.args(9,
                Integer.MAX_VALUE), this);
        // Runs the queued activity results only after the loader is set up and the fragment is
        // resumed.
        mOnResumeTaskHolder.executeAll();
    }

    @Override
    public void onPause() {
        Dog.d("  UI").pet();
        // Stops any running validation when leaving the screen. This shows the cancel toast if a
        // validation was in progress.
        cancelValidation();
        super.onPause();
    }

    @Override
    public void onStop() {
        Dog.d("  UI").pet();
        mLazyLoaderManager.pause();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Dog.d("  UI").pet();
        // Saves the selected project and header offset, which onCreate and onViewCreated read
        // back.
        outState.putLong(KEY_PROJECT_ID, mProjectId);
        if (mHeaderView != null) {
            outState.putFloat(KEY_HEADER_VIEW_TRANSLATION_Y, mHeaderView.getTranslationY());
        }
    }

    @Override
    public void onDestroyView() {
        Dog.d("  UI").pet();
        // Kept in the field for when the view is rebuilt on this same instance.
        mHeaderTranslationY = mHeaderView.getTranslationY();
        mItemClickHelper.detachFromRecyclerView();
        mRecyclerView.removeOnScrollListener(mOnScrollListener);
        // Detaching the adapter and dropping the RecyclerView reference releases the old view
        // hierarchy.
        mRecyclerView.setAdapter(null);
        mRecyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Dog.d("  UI").pet();
        mLazyLoaderManager.shutdown();
        // On a configuration change the cache is kept for the recreated activity; otherwise it is
        // cleared.
        if (!getActivity().isChangingConfigurations()) {
            mCacheManager.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Dog.d("  UI", DogFood.arg("requestCode", requestCode).arg("resultCode", resultCode).msg(new DogIntent("data", data)));
        switch (requestCode) {
            // Both known request codes are queued rather than handled now and run from onResume.
            // Unknown codes go to the superclass.
            case REQUEST_VIEW_HIGHLIGHT_MOVIE:
                mOnResumeTaskHolder.add(new Runnable() {
                    @Override
                    public void run() {
                        handleActivityResult(requestCode, resultCode, data);
                    }
                });
                break;
            case REQUEST_VIEW_STORY:
                mOnResumeTaskHolder.add(new Runnable() {
                    @Override
                    public void run() {
                        handleActivityResult(requestCode, resultCode, data);
                    }
                });
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Dog.d("  UI", DogFood.arg("requestCode", requestCode).arg("resultCode", resultCode).msg(new DogIntent("data", data)));
        switch (requestCode) {
            case REQUEST_VIEW_HIGHLIGHT_MOVIE:
                // Only a successful player result with the VIEW_STORY extra set to true opens the
                // story screen, for the project stored in mProjectId. Story-screen results reach
                // this method but do nothing.
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getBooleanExtra("com.velnenor.moviecreator.rmm.intent.extra.VIEW_STORY", false)) {
                    startStoryActivity(REQUEST_VIEW_STORY, mProjectId);
                }
                break;
        }
    }

    @Override
    public void onDialogResult(String tag, int result, Intent data) {
        Dog.d("  UI", DogFood.arg("requestTag", tag).arg("resultCode", result));

        if (getActivity() == null) {
            return;
        }

        switch (tag) {
            case REQUEST_CONFIRM_PROJECT_VALIDATION:
                // A positive answer starts one validation. If a validator is already running, the
                // method returns early without touching mIsInvalid.
                if (result == DialogInterface.BUTTON_POSITIVE) {
                    if (mIntervalValidator != null) {
                        return;
                    }
                    mIntervalValidator = new IntervalValidator(getActivity(), mProjectId);
                    mIntervalValidator.validate(mIntervalValidatorListener);
                }
                // Any other answer, and a newly started validation, clears the flag so item clicks
                // work again.
                mIsInvalid = false;
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Dog.d("  UI").pet();
        switch (id) {
            case LOADER_ID:
                // Only LOADER_ID is served; any other id returns null.
                return new StoryListDataLoader(getActivity(), args);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Dog.d("  UI").pet();
        switch (loader.getId()) {
            case LOADER_ID:
                onDataSetChanged((StoryListData) data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Dog.d("  UI").pet();
        switch (loader.getId()) {
            case LOADER_ID:
                // The old data is dropped and the adapter emptied, so no items refer to released
                // data.
                mDataSet = null;
                mAdapter.clear();
                break;
        }
    }

    private Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    private void onDataSetChanged(StoryListData dataSet) {
        // Compares by identity, so the same object delivered again is ignored and a new object
        // always replaces the adapter data.
        if (mDataSet == dataSet) {
            Dog.d("  UI")
            .msg("No operation.")
            .pet();
            return;
        }
        mDataSet = dataSet;
        if (dataSet == null) {
            mAdapter.clear();
        } else {
            mAdapter.setStoryListData(dataSet);
        }
    }

    /**
     * Checks the project's intervals. If they are invalid, it shows the confirm dialog under the
     * given tag and returns true; otherwise it returns false.
     */
    private boolean showProjectValidationDialogIfNeeded(String tag, long projectId) {
        IntervalValidator validator = new IntervalValidator(getActivity(), projectId);
        final IntervalValidator.UpdateInterval interval = validator.checkIntervals();
        if (!interval.isValid()) {
            // The dialog text depends on interval.isUpdatedTheme.
            mDialogManager.showDialogForResult(DialogFactory.invalidProject(getActivity(), interval.isUpdatedTheme), tag);
            return true;
        }
        return !interval.isValid();
    }

    private void startStoryActivity(int requestCode, long projectId) {
        // The story screen receives the project id under the "older_movie:project_id" extra.
        final Intent intent = new Intent(getActivity(), OldStoryActivity.class);
        intent.putExtra("older_movie:project_id", projectId);
        startActivityForResult(intent, requestCode);
    }

    private void startPlayerActivity(int requestCode, long projectId) {
        final Intent intent = new Intent(getActivity(), HighlightPlayerActivity.class);
        intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", projectId);
        startActivityForResult(intent, requestCode);
    }

    /**
     * mProgressDialog and mProgressHandler are created in onStarted; the other callbacks use them
     * and reset the shared state.
     */
    private final IntervalValidator.OnRemoveProgressListener mIntervalValidatorListener =
            new IntervalValidator.OnRemoveProgressListener() {

                @Override
                public void onStarted() {
                    Dog.d("  UI").pet();
                    mProgressDialog = DialogFactory.createProgressDialog(getActivity(), mCancelListener,
                            mProgressKeyListener);
                    mProgressHandler = new ProgressHandler(mProgressDialog);
                }

                @Override
                public void onCompleted(final boolean isUpdated, final boolean isCompleted) {
                    Dog.d("  UI").arg("updated", isUpdated).arg("completed", isCompleted).pet();

                    // The validator and flag are cleared before the resume check, so a new
                    // validation can start even if this result arrived while paused.
                    mIntervalValidator = null;
                    mIsInvalid = false;
                    if (!isResumed()) {
                        return;
                    }
                    // Opens the player only when the validation reports an update and no cancel or
                    // delete has reset mProjectId to -1.
                    if (isUpdated) {
                        if (mProjectId != -1) {
                            startPlayerActivity(REQUEST_VIEW_HIGHLIGHT_MOVIE, mProjectId);
                        }
                    }
                    dismissUpdateProgressDialog();
                }

                @Override
                public void onDeleted() {
                    Dog.d("  UI").pet();
                    mIntervalValidator = null;
                    mIsInvalid = false;
                    // The project no longer exists, so the selection is cleared.
                    mProjectId = -1;
                    if (!isResumed()) {
                        return;
                    }
                    mDialogManager.showDialog(DialogFactory.contentsNotFound(getActivity()), "project_deleted");
                    dismissUpdateProgressDialog();
                }

                @Override
                public void onCanceled() {
                    Dog.d("  UI").pet();
                }

                @Override
                public void onProgress(int processedNum, int clipsNum) {
                    Dog.d("  UI").arg("completedNum", processedNum).arg("totalNum", clipsNum).pet();
                    // Integer percentage, for example 3 of 8 clips gives 300 / 8 = 37. A clipsNum
                    // of 0 throws ArithmeticException here.
                    final int progress = (processedNum * 100) / clipsNum;
                    if (mProgressHandler != null) {
                        // Progress is posted through the handler, which runs on the looper of the
                        // thread that called onStarted.
                        mProgressHandler.obtainMessage(HANDLER_MSG_SET_PROGRESS, progress, 0).sendToTarget();
                    }
                }
            };

    /**
     * Static, so it refers only to the dialog and not to the fragment.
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
                    // arg1 carries the 0–100 percentage computed in onProgress.
                    mProgressDialog.setProgress(msg.arg1);
                    break;
            }
        }
    }

    public void dismissUpdateProgressDialog() {
        Dog.d("  UI").pet();
        // Does nothing when no dialog was created or it is already gone, so repeated calls are
        // harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void cancelValidation() {
        // Does nothing unless a validation is running. Otherwise it cancels it, resets the
        // selection and flag, closes the progress dialog and shows a toast.
        final IntervalValidator validator = mIntervalValidator;
        if (validator != null) {
            validator.cancel();
            mIntervalValidator = null;
            mIsInvalid = false;
            mProjectId = -1;
            dismissUpdateProgressDialog();
            showToast(R.string.movie_creator2_strings_dialog_body_restore_cancel_txt);
        }
    }

    private void showToast(int messageId) {
        Toast.makeText(getActivity(), getString(messageId), Toast.LENGTH_SHORT).show();
    }

}
