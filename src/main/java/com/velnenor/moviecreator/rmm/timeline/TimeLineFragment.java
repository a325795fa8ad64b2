/*
 * Shows one project's main-track intervals as a scrollable column of tiles and lets the user edit,
 * delete and undo tiles, preview and apply an effect, change music or orientation, and export or
 * delete the project. Project data is re-read from the database into mListItems, which
 * TimeLineInfo wraps for the TimeLineAdapter. Database changes come back as ContentObserver
 * notices; these are debounced on mHandler and applied by runnables that act only when an
 * mNeedUpdate flag was set by the action that caused them. Tile editor results are queued in
 * mPendingTasks and run at the end of onResume. A tile deletion runs the view's remove animation
 * and a background DeleteTileTask side by side, joined by a CountDownLatch.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.EditableProject;
import com.velnenor.moviecreator.rmm.project.EditableProjectDbReader;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ProjectProvider;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.ui.DialogHelper;
import com.velnenor.moviecreator.rmm.ui.EffectAdapter;
import com.velnenor.moviecreator.rmm.ui.EffectGuardView;
import com.velnenor.moviecreator.rmm.ui.EffectSelectorView;
import com.velnenor.moviecreator.rmm.ui.dialog.OnDialogResultListener;
import com.velnenor.moviecreator.rmm.ui.dialog.SnackbarFragment;
import com.velnenor.moviecreator.rmm.ui.fragment.FooterDrawerFragment;
import com.velnenor.moviecreator.rmm.ui.util.Animators;
import com.velnenor.moviecreator.rmm.ui.util.ClickTicker;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
  * This class represents Time line (project summary) page.
  */
public class TimeLineFragment extends FooterDrawerFragment
        implements TimeLineView.TimeLineViewListener, OnDialogResultListener {

    private static final String TAG = TimeLineFragment.class.getSimpleName();

    /**
     * Bundle key recording whether the effect selector panel was open; when restored as true,
     * onResume reopens the panel and onCreateContentView keeps the saved default effect instead of
     * overwriting it.
     */
    private static final String KEY_EFFECT_UI_SHOWN = "effect_ui_shown";

    /**
     * Bundle key for the effect index shown in the selector; onResume compares the restored value
     * with the project's own effect and replays the preview if they differ.
     */
    private static final String KEY_EFFECT_TEMP_INDEX = "effect_temp_index";

    private View mEffectView = null;

    private EffectGuardView mEffectGuardView;

    /**
     * Stays -1 until setProjectId is called or onCreate restores it; every database read and
     * observer URI in this class uses it.
     */
    private long mProjectId = -1L;

    private TimeLineView mTimeLineView;

    private TimeLineAdapter mTimeLineAdapter;

    private static final String KEY_FIRST_VISIBLE_ITEM = "firstvisibleitem";

    private static final String KEY_PROJECT_ID = "project_id";

    /**
     * First visible tile restored from the Bundle and handed to the view so the scroll position
     * carries over a rotation.
     */
    private int mFirstVisibleItem = 0;

    /**
     * Null until setupViews runs in the first onResume; onResume treats null as "views not yet set
     * up", so setup happens once per fragment instance. Later re-reads of mProject go through this
     * same reader.
     */
    private TimeLineProjectReader mTimeLineProjectReader = null;

    private TimeLineInfo mTimeLineInfo;

    /**
     * Latest loaded project; it is replaced by setupViews, createThumbnail, effectSelectDone, the
     * tile editor tasks and, on the background thread, updateProjectRemoveTile.
     */
    private EditableProject mProject;

    /**
     * Single list object shared with every TimeLineInfo built here; it is cleared and refilled in
     * place under its own lock, so the adapter keeps reading the same list.
     */
    private final List<VisualIntervalBase> mListItems = new ArrayList<VisualIntervalBase>();

    /**
     * Request code for ProjectUpdateActivity started by startAudioPicker; onActivityResult takes
     * no action for it.
     */
    private static final int AUDIO_PICKER_REQUESTCODE = 333;

    /**
     * Chooses the navigation icon in onViewCreated, so setOlderFlag has to be called before the
     * view is created.
     */
    private boolean mIsOlderMovie;

    private TimeLineListener mTimeLineListener = null;

    /**
     * Debounce window for both observers: each new notice cancels the queued runnable and
     * schedules it again this many milliseconds later.
     */
    private static final int HANDLE_CONTENT_OBSERVER_DELAY = 100; // msec

    /**
     * Handler bound to the thread that builds the fragment; every delayed runnable goes through it
     * so onPause and the observers can cancel them with removeCallbacks.
     */
    private Handler mHandler = new Handler();

    /**
     * Set after an undo is written; tells mContentObserverRunnable to reload the tile list from
     * mProject on the next database notice.
     */
    private boolean mNeedUpdateTilesAfterObserverNotice = false;

    /**
     * Set after an effect is committed; tells mEffectObserverRunnable to rebuild the first tile's
     * cache once the effect data changes.
     */
    private boolean mNeedUpdateEffectAfterObserverNotice = false;

    /**
     * Set after an orientation change, or after a deletion that ran without animation; tells
     * mContentObserverRunnable to re-read the whole project and refresh every tile.
     */
    private boolean mNeedUpdateAllTilesAfterObserverNotice = false;

    /**
     * Index of the last tile removed by DeleteTileTask; a value of 0 makes the undo path and the
     * content runnable also refresh the first tile.
     */
    private int mRemovedIndex = -1;

    /**
     * Used until a project is read in onCreateContentView; afterwards it follows the project and
     * the orientation dialog.
     */
    private Orientation mOrientation = Orientation.LANDSCAPE;

    private DialogHelper mDialogHelper;

    /**
     * Request codes from here to REQUEST_CHOICE_MOVIE_ORIENTATION are dialog requests answered in
     * onDialogResult; REQUEST_TILE_EDITOR is an activity request answered in onActivityResult.
     */
    private static final int REQUEST_CONFIRM_PROJECT_DELETION = 501;

    private static final int REQUEST_CONFIRM_UNDO_CONTENT_DELETION = 503;

    private static final int REQUEST_CHOICE_MOVIE_ORIENTATION = 504;

    private static final int REQUEST_TILE_EDITOR = 801;

    private boolean mEffectUiShown = false;

    private EffectSelectorView mHorizontalScrollView;

    private EffectAdapter mAdapter = null;

    /**
     * Undo snackbar shown after a tile deletion; it is dismissed when a tile is tapped and removed
     * outright on a configuration change.
     */
    private SnackbarFragment mContentDeletedSnackbar;

    /**
     * Index in the effect selector of the effect being previewed on the timeline; -1 until
     * onCreateContentView computes it.
     */
    private int mTempEffectIndex = -1;

    /**
     * True only between the start of effectSelectDone and the end of effectSelectClose, so
     * changeEffects cannot schedule a new preview while a choice is being committed.
     */
    private boolean mEffectDecided = false;

    private final int EFFECT_SELECT_DELAY_TIME = 100; //msec

    /**
     * Created in onCreate so onActivityResult, which runs before onResume, can queue work that
     * needs mProject and the views.
     */
    private List<Runnable> mPendingTasks;

    /**
     * Longest time DeleteTileTask waits for the view's remove animation before it carries on.
     */
    private static final int TILE_DELETE_TIME_OUT = 1000; //msec

    /**
     * Kept so onPause can cancel a removal that is still running.
     */
    private AsyncTask<Void, Void, Void> mDeleteTileTask;

    /**
     * Effect preview: reads a fresh copy of the project, applies the effect at mTempEffectIndex to
     * all main-track intervals with changeEffects and redraws the timeline from that copy. Only
     * effectSelectDone also calls updateEffects with the chosen type.
     */
    private Runnable mEffectSelectRunnable = new Runnable() {

        @Override
        public void run() {
            // Effect changes on the selector are enabled only while this runs; both branches
            // switch them off again.
            mHorizontalScrollView.setEnableEffectChange(true);
            EditableProjectDbReader editor = new EditableProjectDbReader();
            EditableProject project = (EditableProject) editor.getProject(mProjectId,
                    getActivity().getApplicationContext(), true);
            if (project == null) {
                // With no project to preview, tile callbacks are reattached so the timeline stays
                // usable.
                setTimeLineListener(true);
                mHorizontalScrollView.setEnableEffectChange(false);
            } else {
                project.changeEffects(project.mainTrackIntervals(),
                        mHorizontalScrollView.getSelectItemEffectType(mTempEffectIndex));
                refreshAllTimeLine(project);
                mHorizontalScrollView.setSelectedEffectItem(mTempEffectIndex);
                mHorizontalScrollView.setEnableEffectChange(false);
            }
        }
    };

    /**
     * True from deleteTile until DeleteTileTask finishes or removeSelectedTile gets index -1;
     * while set, further deletion requests are ignored, and onResume uses it to reload after a
     * cancelled task.
     */
    private boolean mIsInRemoveSequence = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreate() called.");
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The id has to be restored here because onCreateContentView reads the project by this
            // id.
            mProjectId = savedInstanceState.getLong(KEY_PROJECT_ID);
        }
        mPendingTasks = new ArrayList<Runnable>();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreateContentView() called.");

        View v = inflater.inflate(R.layout.time_line_ui_main, container, false);

        mEffectView = v.findViewById(R.id.effect_view_layout);
        // The guard starts off; effectSelectDone turns it on after a commit and
        // mEffectObserverRunnable or onPause turns it off.
        mEffectGuardView = (EffectGuardView) v.findViewById(R.id.effect_guard_view);
        mEffectView.setSoundEffectsEnabled(false);
        mEffectGuardView.setSoundEffectsEnabled(false);
        mEffectGuardView.setIsNeedGuard(false);
        mHorizontalScrollView = (EffectSelectorView) v.findViewById(R.id.effect_scroll_view);
        if (savedInstanceState != null) {
            mFirstVisibleItem = savedInstanceState.getInt(KEY_FIRST_VISIBLE_ITEM);
        }

        // The project is read this early only to learn its orientation, so the view is laid out
        // correctly before setupViews attaches the adapter.
        final Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project = new EditableProjectDbReader()
                .getProject(mProjectId, getActivity().getApplicationContext(), true);
        if (project != null) {
            mOrientation = project.orientation();
        }

        final TimeLineView timeLineView = (TimeLineView) v.findViewById(R.id.time_line_view);
        timeLineView.setOrientation(mOrientation);
        timeLineView.orientationChange(true);
        timeLineView.setFirstVisibleItemBeforeRotate(mFirstVisibleItem);
        // Has to run before convertEffectNameToIndex, which depends on mAdapter and the selector
        // it creates.
        setEffectScrollItems();
        if (savedInstanceState != null) {
            mEffectUiShown = savedInstanceState.getBoolean(KEY_EFFECT_UI_SHOWN);
            mTempEffectIndex = savedInstanceState.getInt(KEY_EFFECT_TEMP_INDEX);
        } else {
            mEffectUiShown = false;
            // On a fresh start the preview index equals the project's current effect, looked up by
            // the name of the first interval's recognised effect.
            mTempEffectIndex = convertEffectNameToIndex(getEffectFromProject());
        }
        // With the panel closed, the project's effect becomes the saved baseline that cancel and
        // done compare against. If the panel was open before a restore, the earlier baseline is
        // kept so the running preview can still be reverted.
        if (!mEffectUiShown) {
            savedDefaultEffectItem();
        }

        return v;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Toolbar and option bar clicks start off disabled; the task queued after a tile editor
        // result turns both back on.
        setPrimaryToolbarClickListener(false);
        setOptionalMenuBarClickListener(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onViewCreated() called.");
        super.onViewCreated(view, savedInstanceState);

        // Navigation indicates going back to MovieList page
        if (mIsOlderMovie) {
            // Both branches set the same title; only the navigation icon depends on mIsOlderMovie.
            getTitleBar().setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            getTitleBar().setTitle(R.string.movie_creator2_strings_movie_cover_page_close_story_txt);
        } else {
            getTitleBar().setNavigationIcon(R.drawable.movie_creator_close_story_icn);
            getTitleBar().setTitle(R.string.movie_creator2_strings_movie_cover_page_close_story_txt);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Attaches this fragment as the TimeLineView listener; before setupViews has found the
        // view, setTimeLineListener does nothing.
        inflater.inflate(R.menu.timeline_menu, menu);
        // Update Listener
        setTimeLineListener(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        LogUtil.logD(TAG, "onPrepareOptionsMenu() called.");
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onActivityCreated() called.");
        super.onActivityCreated(savedInstanceState);
        // Uses the child fragment manager, so dialog results come back to onDialogResult of this
        // fragment.
        mDialogHelper = new DialogHelper(getActivity().getApplicationContext(),
                getChildFragmentManager(), TAG);
        mDialogHelper.setOnDialogResultListener(this);
    }

    @Override
    public void onResume() {
        LogUtil.logD(TAG, "onResume() called.");
        super.onResume();
        // Registered with notifyForDescendants true, so a change to any URI under the project's
        // interval URI reaches mProjectDbObserver.
        getActivity().getContentResolver().registerContentObserver(
                ProjectProvider.getIntervalUri(mProjectId), true, mProjectDbObserver);
        // Runs only on the first resume of this instance, since setupViews creates
        // mTimeLineProjectReader.
        if (mTimeLineProjectReader == null) {
            ///Setup screen
            setupViews(getActivity().getApplicationContext());

            // update effect
            int projectIndex = convertEffectNameToIndex(getEffectFromProject());
            // If the restored preview index differs from the project's effect, the preview is
            // forced again so the redrawn timeline shows the effect that was being previewed.
            if (projectIndex == mTempEffectIndex) {
                mHorizontalScrollView.setSelectedEffectItem(projectIndex);
            } else {
                changeEffects(mTempEffectIndex, true);
            }
            if (mEffectUiShown) {
                // The selector is reopened without scrolling; the selector listener's
                // onAttachedToWindow scrolls it to mTempEffectIndex.
                effectChangeStart(false);
            }
        }

        if (mProject == null) {
            LogUtil.logD(TAG, "project is null.");
        } else {

            // The effect observer watches the text render info of the first interval, so it is
            // registered only when that interval exists.
            if (mProject.mainTrackIntervals() != null && mProject.mainTrackIntervals().size() > 0
                    && mProject.mainTrackIntervals().get(0) != null) {
                getActivity().getContentResolver().registerContentObserver(
                        ProjectProvider.getTextRenderInfoUri(mProjectId,
                                mProject.mainTrackIntervals().get(0).id()), false,
                        mProjectEffectDbObserver);
                // Posting both runnables once applies any update flag that was set while the
                // observers were unregistered.
                mHandler.post(mEffectObserverRunnable);
                mHandler.post(mContentObserverRunnable);
            }

            // A removal cut short by onPause leaves this flag set, so the timeline is rebuilt from
            // mProject and the flag cleared.
            if (mIsInRemoveSequence) {
                refreshAllTimeLine(mProject);
                mTimeLineAdapter.notifyDataSetChanged();
                mIsInRemoveSequence = false;
            }

            // Queued tile editor results run only here, once mProject is loaded; with no project
            // they stay queued.
            for (Runnable task : mPendingTasks) {
                task.run();
            }
            mPendingTasks.clear();
        }
    }

    @Override
    public void onPause() {
        LogUtil.logD(TAG, "onPause() called.");
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(mProjectDbObserver);
        getActivity().getContentResolver().unregisterContentObserver(mProjectEffectDbObserver);
        // Lifted here because mEffectObserverRunnable, which normally lifts it, is cancelled just
        // below.
        mEffectGuardView.setIsNeedGuard(false);
        mHandler.removeCallbacks(mContentObserverRunnable);
        mHandler.removeCallbacks(mEffectObserverRunnable);

        mHandler.removeCallbacks(mEffectSelectRunnable);

        // Only a removal still in progress is cancelled; tile clicks are re-enabled because
        // onPostExecute will not run. mIsInRemoveSequence stays true so the next onResume reloads
        // the tiles.
        if (mDeleteTileTask != null && mIsInRemoveSequence) {
            mDeleteTileTask.cancel(true);
            mDeleteTileTask = null;
            mTimeLineView.setChildClickEnabled(true);
            LogUtil.logD(TAG, "onPause(), DeleteTileTask is canceled.");
        }

        // On a rotation the undo snackbar is removed instead of being recreated with the new
        // activity.
        if (getActivity().isChangingConfigurations() && mContentDeletedSnackbar != null) {
            getChildFragmentManager().beginTransaction().remove(mContentDeletedSnackbar)
                    .commit();
            mContentDeletedSnackbar = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.logD(TAG, "onSaveInstanceState() called.");
        super.onSaveInstanceState(outState);
        if (mTimeLineView != null) {
            outState.putInt(KEY_FIRST_VISIBLE_ITEM, mTimeLineView.getFirstVisibleItemId());
        }
        outState.putBoolean(KEY_EFFECT_UI_SHOWN, mEffectUiShown);
        // The selector's current item is saved rather than mTempEffectIndex, so the index the user
        // last reached survives recreation.
        outState.putInt(KEY_EFFECT_TEMP_INDEX, mHorizontalScrollView.getSelectedEffectItem());
        outState.putLong(KEY_PROJECT_ID, mProjectId);
    }

    @Override
    public void onDestroyView() {
        LogUtil.logD(TAG, "onDestroyView() called.");
        super.onDestroyView();

        // Detaching the adapters before releasing them keeps the views from drawing released
        // tiles.
        if (mTimeLineView != null && mTimeLineAdapter != null) {
            mTimeLineView.setAdapter(null);
            mTimeLineAdapter.releaseAll();
        }
        mHorizontalScrollView.setAdapter(null);
        mAdapter.releaseAll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isEventHandled = false;
        // Menu taps are dropped while the timeline scrolls or when ClickTicker.tick() reports
        // true.
        if (isViewScrolling() || ClickTicker.tick()) {
            return false;
        }

        // Tile callbacks are detached while the action runs; onDialogResult, effectSelectClose and
        // the preview's no-project branch attach them again.
        setTimeLineListener(false);

        int id = item.getItemId();
        switch (id) {
        case android.R.id.home: {
            // open and close footer drawer menu
            mTimeLineListener.onToggleDrawerState();
            isEventHandled = true;
            break;
        }
        case R.id.action_save: {
            if (mTimeLineListener != null) {
                // The second argument is false for save and true for share, which is otherwise the
                // same export call.
                mTimeLineListener.onExportProject(mProjectId, false);
            }
            isEventHandled = true;
        }
            break;
        case R.id.action_share: {
            if (mTimeLineListener != null) {
                mTimeLineListener.onExportProject(mProjectId, true);
            }
            isEventHandled = true;
        }
            break;
        case R.id.action_delete: {
            mDialogHelper.showProjectDeletionDialog(REQUEST_CONFIRM_PROJECT_DELETION);
            isEventHandled = true;
        }
            break;
        case R.id.action_change_effect: {
            effectChangeStart(true);
            isEventHandled = true;
        }
            break;
        case R.id.action_change_music: {
            // Music and orientation changes first close an open effect panel and revert its
            // preview to the saved baseline.
            effectSelectCancel();
            startAudioPicker();
            isEventHandled = true;
            break;
        }
        case R.id.action_change_orientation:
            effectSelectCancel();
            mDialogHelper.showOrientationListDialog(mOrientation, REQUEST_CHOICE_MOVIE_ORIENTATION);
            isEventHandled = true;
            break;
        default:
            break;
        }
        return isEventHandled;
    }

    public void setListener(TimeLineListener listener) {
        this.mTimeLineListener = listener;
    }

    public void setProjectId(long projectid) {
        // Has to be set before onCreateContentView, which reads the project and builds the effect
        // adapter with this id.
        this.mProjectId = projectid;
    }

    public void setOlderFlag(boolean isOlder) {
        this.mIsOlderMovie = isOlder;
    }

    public long getProjectId() {
        return this.mProjectId;
    }

    public boolean getIsAnyTileMoving() {
        // Valid only after setupViews has found the view.
        return mTimeLineView.getIsAnyTileMoving();
    }

    /**
     * Sets up views.
     *
     */
    private void setupViews(Context context) {

        // Get Project data
        mTimeLineProjectReader = new TimeLineProjectReader(false);
        // Reads the project through a reader kept for later re-reads, then copies its main-track
        // intervals into the shared list that TimeLineInfo wraps.
        mProject = (EditableProject) mTimeLineProjectReader.getProject(mProjectId, context, true);
        if (mProject != null) {
            final List<VisualIntervalBase> intervals = mProject.mainTrackIntervals();
            for (VisualIntervalBase interval : intervals) {
                mListItems.add(interval);
            }
            mTimeLineInfo = new TimeLineInfo(mProjectId, mListItems);

            ///Timeline Adapter
            mTimeLineView = (TimeLineView) getActivity().findViewById(R.id.time_line_view);


            // With the effect panel closed, bottom padding equals the option menu bar height so
            // the last tiles can scroll clear of the bar; with the panel open it is 0.
            if (!mEffectUiShown) {
                final int optionalMenuBarShowingHeight = getOptionMenuBarShowingHeight();
                setExtraPadding(optionalMenuBarShowingHeight);
            } else {
                setExtraPadding(0);
            }

            mTimeLineView.setOrientation(mOrientation);

            // The adapter takes the orientation stored in the project, which can differ from
            // mOrientation only if onCreateContentView found no project.
            mTimeLineAdapter = new TimeLineAdapter(getActivity(), mTimeLineInfo, mProject.orientation());
            mTimeLineView.setAdapter(mTimeLineAdapter);
        }
    }

    /**
     * Runs on the DeleteTileTask background thread. Removing the first tile takes a separate call
     * that also gets the color picked for the next slot; for example, removing index 0 passes the
     * color of tile 1.
     */
    private void updateProjectRemoveTile(int removedIndex, int newPickedColor) {
        // Get Project data
        mProject = (EditableProject) mTimeLineProjectReader.getProject(mProjectId, getActivity(),
                true);
        if (removedIndex == 0) {   // If first tile removed, call different method
            mProject.removeFirstMainTrackInterval(getActivity(), newPickedColor);
        } else {
            mProject.removeMainTrackIntervals(getActivity(), removedIndex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case AUDIO_PICKER_REQUESTCODE:
                break;
            case REQUEST_TILE_EDITOR:
                // Reverses the click and scroll lock set in onTileTapped as soon as the editor
                // returns.
                if (mTimeLineView != null) {
                    mTimeLineView.setChildClickEnabled(true);
                    mTimeLineView.setScrollEnable(true);
                }
                // Listener and toolbar restores are queued because onActivityResult runs before
                // onResume.
                mPendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        setTimeLineListener(true);
                        setOptionalMenuBarClickListener(true);
                        setPrimaryToolbarClickListener(true);
                    }
                });
                sendViewStoryForGA();
                if (resultCode == Activity.RESULT_OK && data != null) {
                    boolean isDeleted = data.getBooleanExtra("tile_edit:is_deleted",
                            false);
                    boolean isSwapped = data.getBooleanExtra("tile_edit:is_swapped",
                            false);
                    boolean isTitleEdited = data.getBooleanExtra(
                            "tile_edit:is_title_edited",
                            false);
                    boolean isNoteEdited = data.getBooleanExtra("tile_edit:is_note_edited",
                            false);
                    // Missing index extras give -1; the swap task checks for it, while deletion
                    // passes it to deleteTile, where removeSelectedTile treats -1 as "cannot
                    // delete".
                    final int index = data.getIntExtra("tile_edit:interval_index", -1);
                    if (isDeleted) {
                        // Deletion waits for onResume so the remove animation plays on a visible
                        // timeline.
                        mPendingTasks.add(new Runnable() {
                            @Override
                            public void run() {
                                deleteTile(index);
                            }
                        });
                    } else {
                        if (isSwapped) {
                            mPendingTasks.add(new Runnable() {
                                @Override
                                public void run() {
                                    if (index != -1) {
                                        // After a swap, the project is re-read, the list refilled
                                        // in place and the cache for the edited index dropped.
                                        mProject = (EditableProject) mTimeLineProjectReader
                                                .getProject(mProjectId, getActivity(), true);
                                        synchronized (mListItems) {
                                            mListItems.clear();
                                            mListItems.addAll(mProject.mainTrackIntervals());
                                            mTimeLineAdapter.removeTileCache(index);
                                        }
                                        // For index 0 the thumbnail is regenerated and the effect
                                        // selector told about the new first tile.
                                        if (index == 0) {
                                            // thumbnail will not be updated, so force update
                                            createThumbnail(index);
                                            changeFirstTile();
                                        }
                                    }
                                }
                            });
                        }
                        if (isTitleEdited) {
                            mPendingTasks.add(new Runnable() {
                                @Override
                                public void run() {
                                    // A title edit shows on the first tile, so its cache is
                                    // dropped and its thumbnail reloaded.
                                    mTimeLineAdapter.notifyDataSetChanged();
                                    mTimeLineAdapter.removeTileCache(0);
                                    mTimeLineView.reloadFirstThumbnail();
                                    TrackingUtil.sendEvent("Change Title", "apply", null, 0L);
                                }
                            });
                        }
                        if (isNoteEdited) {
                            mPendingTasks.add(new Runnable() {
                                @Override
                                public void run() {
                                    // A note edit re-reads the project and drops only the edited
                                    // tile's cache.
                                    mProject = (EditableProject) mTimeLineProjectReader
                                            .getProject(mProjectId, getActivity(), true);
                                    synchronized (mListItems) {
                                        mListItems.clear();
                                        mListItems.addAll(mProject.mainTrackIntervals());
                                        mTimeLineAdapter.removeTileCache(index);
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            default:
                LogUtil.logW(TAG, "onActivityResult unknown request code : " + requestCode);
                break;
        }

    }

    @Override
    public void onDialogResult(int request, int result, Intent data) {

        // Every dialog result, confirmed or not, attaches the tile callbacks again.
        setTimeLineListener(true);

        switch (request) {
            case REQUEST_CONFIRM_PROJECT_DELETION:
                if (result == Activity.RESULT_OK) {
                    // Reached from both the project deletion dialog and the dialog shown when the
                    // last tile is deleted, since both use this request code.
                    mTimeLineListener.onDeleteProject();
                }
                break;
            case REQUEST_CONFIRM_UNDO_CONTENT_DELETION:
                if (result == Activity.RESULT_OK) {
                    // Undo writes to the database; the flag makes the next interval notice rebuild
                    // the tile list, and a removed first tile also updates the effect selector.
                    mProject.undoRemoveMainTrackInterval(getActivity());
                    mNeedUpdateTilesAfterObserverNotice = true;

                    if (mRemovedIndex == 0) {
                        // Revert the first tile
                        changeFirstTile();
                    }
                }
                break;
            case REQUEST_CHOICE_MOVIE_ORIENTATION: {
                if (result == Activity.RESULT_OK) {
                    final Orientation newOrientation = mDialogHelper
                            .getResultOfOrientationListDialog(data);
                    onMovieOrientationButtonClick(newOrientation);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Re-reads the project before regenerating so the thumbnail comes from the current interval
     * data.
     */
    public void createThumbnail(int intervalIndex) {
        mProject = (EditableProject) mTimeLineProjectReader.getProject(mProjectId, getActivity(),
                true);
        mProject.regenerateThumbnail(getActivity(), intervalIndex, false);
    }

    /**
     * Locks tile clicks, starts the view's remove animation and hands the database removal to
     * DeleteTileTask; the latch lets the task wait for the animation.
     */
    private void removeSelectedTile(int removeIndex) {

        mTimeLineView.setChildClickEnabled(false);
        // Index -1 ends the sequence at once and unlocks clicks.
        if (removeIndex == -1) {
            // unable to delete
            mTimeLineView.setChildClickEnabled(true);
            mIsInRemoveSequence = false;
        } else {
            final int index = removeIndex;

            final CountDownLatch latch = new CountDownLatch(1);

            // Remove tile in UI
            final boolean performRemoveAnimation = mTimeLineView.removeSelectedTile(new Runnable() {
                @Override
                public void run() {
                    latch.countDown();
                }
            }, index);

            // Read before the tile is removed; for index 4 it is the color picked for slot 5.
            int nextSlotPickedColor = mTimeLineAdapter.getPickedColor(index + 1);
            // Remove tile in background
            mDeleteTileTask = new DeleteTileTask(index, nextSlotPickedColor, latch, performRemoveAnimation);
            // The serial executor runs deletions one at a time in order.
            mDeleteTileTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    @Override
    public void onTimeLineTouched() {
        LogUtil.logD(TAG, "onTimeLineTouched() called");

    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // call parent to show/hide toolbar
        setToolbarVisibility(oldt, t);
    }

    @Override
    public void onTileTapped(int selectIndex) {
        // Tile taps are throttled the same way as menu taps.
        if (ClickTicker.tick()) {
            return;
        }

        // The undo offer ends before the editor opens, and the reference is cleared so later code
        // sees no snackbar.
        if (mContentDeletedSnackbar != null) {
            mContentDeletedSnackbar.dismiss();
            mContentDeletedSnackbar = null;
        }
        // Callbacks, toolbars, clicks and scrolling stay locked until onActivityResult and the
        // pending task undo each step.
        setTimeLineListener(false);
        setOptionalMenuBarClickListener(false);
        setPrimaryToolbarClickListener(false);
        final Intent intent = new Intent(getActivity(), TileEditorActivity.class);
        intent.putExtra("tile_edit:interval_index", selectIndex);
        intent.putExtra("tile_edit:project_id", mProjectId);
        mTimeLineView.setChildClickEnabled(false);
        mTimeLineView.setScrollEnable(false);
        startActivityForResult(intent, REQUEST_TILE_EDITOR);
    }

    @Override
    public void onLayoutUpdate() {
        // Reapplies the option menu bar height as bottom padding whenever the view reports a
        // layout change.
        setExtraPadding(getOptionMenuBarShowingHeight());
    }

    /**
     * Debounced: a notice cancels any queued run and reschedules it 100 ms later, so notices at 0,
     * 50 and 120 ms lead to one run at about 220 ms.
     */
    private final ContentObserver mProjectDbObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            mHandler.removeCallbacks(mContentObserverRunnable);
            // If there are other pending operations, post this event to the tail of the queue to
            // avoid duplicated update operation.
            mHandler.postDelayed(mContentObserverRunnable, HANDLE_CONTENT_OBSERVER_DELAY);
        }
    };

    private final Runnable mContentObserverRunnable = new Runnable() {

        @Override
        public void run() {
            // Rebuilds the shared list from mProject after an undo; both the first and second tile
            // caches are dropped when the first tile was involved, because both positions change.
            if (mNeedUpdateTilesAfterObserverNotice) {
                synchronized (mListItems) {
                    mListItems.clear();
                    final List<VisualIntervalBase> intervals = mProject.mainTrackIntervals();
                    for (VisualIntervalBase interval : intervals) {
                        mListItems.add(interval);
                    }
                    if (mRemovedIndex == 0) {   // If first tile removed
                        mTimeLineAdapter.removeTileCache(0);
                        mTimeLineAdapter.removeTileCache(1);
                    }
                    mTimeLineAdapter.notifyDataSetChanged();
                }
                mNeedUpdateTilesAfterObserverNotice = false;
            }
            if (mNeedUpdateAllTilesAfterObserverNotice) {
                // With the fragment detached the run ends early and the flag stays set for the
                // next run.
                if (getActivity() == null) {
                    return;
                }
                TimeLineProjectReader reader = new TimeLineProjectReader(false);
                EditableProject project = (EditableProject) reader.getProject(mProjectId, getActivity().getApplicationContext(), true);
                refreshAllTimeLine(project);
                mTimeLineAdapter.notifyDataSetChanged();
                mNeedUpdateAllTilesAfterObserverNotice = false;
            }
        }
    };

    /**
     * Re-reads the project and refreshes every tile for index -1, or only the tiles from the given
     * index onward.
     */
    private void refreshTimeLineWithNewProject(int removedIndex) {
        EditableProjectDbReader editor = new EditableProjectDbReader();
        EditableProject project = (EditableProject) editor.getProject(mProjectId,
                getActivity().getApplicationContext(), true);
        if (project == null) {
            LogUtil.logW(TAG, "Project is null.");
        } else if (removedIndex == -1) {
            refreshAllTimeLine(project);
        } else {
            refreshPartOfTimeLine(project, removedIndex);
        }
    }

    // Call on UI Thread
    public void refreshAllTimeLine(EditableProject newProject) {
        // Call on the UI thread. Refills the shared list in place, wraps it in a new TimeLineInfo
        // and rebuilds tile caches starting at the first visible tile.
        synchronized (mListItems) {
            mListItems.clear();
            mListItems.addAll(newProject.mainTrackIntervals());

            mTimeLineInfo = new TimeLineInfo(newProject.id(), mListItems);
            mTimeLineAdapter.setInformation(mTimeLineInfo, mOrientation);
            ///Invalidate background data
            if (mTimeLineView != null) {
                final int firstVisibleTile = mTimeLineView.getFirstVisibleItemId();
                mTimeLineAdapter.updateTileCaches(firstVisibleTile);
            }
        }
    }

    // Call on UI Thread
    public void refreshPartOfTimeLine(EditableProject newProject, int startIndex) {
        // Like refreshAllTimeLine, but rebuilds caches only from startIndex to the end; with five
        // tiles and startIndex 2, tiles 2, 3 and 4 are updated.
        synchronized (mListItems) {
            mListItems.clear();
            mListItems.addAll(newProject.mainTrackIntervals());

            mTimeLineInfo = new TimeLineInfo(newProject.id(), mListItems);
            mTimeLineAdapter.setInformation(mTimeLineInfo, mOrientation);

            final int count = mTimeLineAdapter.getCount();
            for (int i = startIndex; i < count; i++) {
                mTimeLineAdapter.updateTileCache(i);
            }
        }
    }

    /**
     * Slides the effect panel in, clears bottom padding, notifies the host and turns the toolbar
     * into an action mode whose navigation button cancels and whose apply item commits.
     */
    public void effectChangeStart(final boolean computeScroll) {
        sendViewEffectForGA();
        mTimeLineView.setDuringEffectChange(true);
        Animators.createSlideInAnimator(mEffectView, 1).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.logD(TAG, "onAnimationEnd() called.");
                // Passing -1 scrolls the selector to its own current selection once the slide-in
                // finishes.
                if (computeScroll) {
                   effectViewComputeScroll(-1);
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        mEffectUiShown = true;

        // For calculating scroll range of TimeLineView
        setExtraPadding(0);
        mTimeLineView.requestLayout();

        // Not null-checked, so the listener has to be set before the panel is opened.
        mTimeLineListener.onStartEffectChange();

        Toolbar toolbar = startActionMode();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               effectSelectCancel();
            }
        });
        toolbar.inflateMenu(R.menu.action_mode_apply_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean ret = true;
                switch (menuItem.getItemId()) {
                    case R.id.action_apply: {
                        effectSelectDone();
                        break;
                    }
                    default: {
                        ret = false;
                    }
                }
                return ret;
            }
        });
    }

    /**
     * Same debounce as mProjectDbObserver, for the first interval's text render info.
     */
    private final ContentObserver mProjectEffectDbObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            mHandler.removeCallbacks(mEffectObserverRunnable);
            // If there are other pending operations, post this event to the tail of the queue to
            // avoid duplicated update operation.
            mHandler.postDelayed(mEffectObserverRunnable, HANDLE_CONTENT_OBSERVER_DELAY);
        }
    };

    private final Runnable mEffectObserverRunnable = new Runnable() {

        @Override
        public void run() {
            // The tile cache is rebuilt only after a commit, but the guard is lifted on any
            // notice.
            if (mNeedUpdateEffectAfterObserverNotice) {
                if (mTimeLineAdapter != null) {
                    mTimeLineAdapter.updateTileCache(0);
                }
            }
            mEffectGuardView.setIsNeedGuard(false);
            mNeedUpdateEffectAfterObserverNotice = false;
        }
    };

    public void setEffectScrollItems() {
        // The adapter is created only once per selector, so later calls just reattach the
        // listener.
        if (mHorizontalScrollView.getAdapter() == null) {
            mAdapter = new EffectAdapter(getActivity().getApplicationContext(), mProjectId);
            mHorizontalScrollView.setAdapter(mAdapter);
        }
        mHorizontalScrollView.setListener(mEffectSelectorViewListener);
    }

    /**
     * Stores the project's current effect name as the baseline that effectSelectCancel and
     * effectSelectDone compare the selection against.
     */
    private void savedDefaultEffectItem() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                getActivity()
                        .getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("DEFAULT_ITEM_TAG", getEffectFromProject());
        editor.apply();
    }

    private String loadDefaultEffectItem() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());
        // Returns "HAPPY" when no baseline has been saved yet.
        return pref.getString("DEFAULT_ITEM_TAG", "HAPPY");
    }

    /**
     * Scans the first main-track interval's effects in order and returns the first name the effect
     * adapter recognises; an invalid project or no match gives an empty string.
     */
    public String getEffectFromProject() {
        EditableProjectDbReader editor = new EditableProjectDbReader();
        EditableProject project = (EditableProject) editor.getProject(mProjectId, getActivity()
                .getApplicationContext(), true);
        if (project == null || project.mainTrackIntervals() == null
                || project.mainTrackIntervals().size() == 0) {
            LogUtil.logD(TAG, "project is invalid.");
        } else {
            VisualIntervalBase mainTrackInterval = project.mainTrackIntervals().get(0);

            for (int i = 0; i < mainTrackInterval.effects().size(); i++) {
                VisualEffectBundle effectBundle = (VisualEffectBundle) ((Effect) mainTrackInterval
                        .effects().get(i)).effectType;
                String tempEffect = effectBundle.getVisualEffectName();
                if (mAdapter.isEffectName(tempEffect)) {
                    return tempEffect;
                }
            }
        }
        return "";
    }

    private int convertEffectNameToIndex(String strEffect) {
        // The name is first converted by the adapter, then looked up as a position in the
        // selector.
        String effectName = mAdapter.getConvertEffectName(strEffect);
        return mHorizontalScrollView.getSelectItemIndex(effectName);
    }

    /**
     * Tells the selector the first tile changed, passing the baseline effect's index.
     */
    public void changeFirstTile() {
        LogUtil.logD(TAG, "onEffectButtonClicked");
        if (mHorizontalScrollView == null) {
            return;
        }
        int defaultIndex = convertEffectNameToIndex(loadDefaultEffectItem());
        mHorizontalScrollView.notifyChangeFirstTile(defaultIndex);
    }

    /**
     * Cancels the effect selection if the effect UI is shown.
     *
     * @return {@code true} if the effect UI was shown and has been closed.
     */
    public boolean effectSelectCancel() {
        // Reverts the preview only when it differs from the baseline, then closes the panel as
        // unchanged; with the panel closed nothing happens and false is returned.
        boolean ret = false;
        if (mEffectUiShown) {
            int defaultIndex = convertEffectNameToIndex(loadDefaultEffectItem());
            // Revert to the saved effect
            if (mTempEffectIndex != defaultIndex) {
                changeEffects(defaultIndex, false);
            }
            effectSelectClose(false);
            ret = true;
        }
       return ret;
    }

    public void effectSelectDone() {
        boolean changed = false;

        EditableProjectDbReader editor = new EditableProjectDbReader();
        // A null project leaves the panel open, with tile callbacks reattached and effect changes
        // disabled.
        mProject = (EditableProject) editor.getProject(mProjectId, getActivity(), true);
        if (mProject == null) {
            setTimeLineListener(true);
            mHorizontalScrollView.setEnableEffectChange(false);
        } else {

            mEffectDecided = true;

            int index = mHorizontalScrollView.getSelectedEffectItem();
            int defaultIndex = convertEffectNameToIndex(loadDefaultEffectItem());

            // Set true if the effect was changed.
            if (index != defaultIndex) {
                changed = true;
            }

            if (changed) {
                // Set effect
                mProject.changeEffects(mProject.mainTrackIntervals(),
                        mHorizontalScrollView.getSelectItemEffectType(index));
                // Update Project
                mProject.updateEffects(getActivity().getApplicationContext(),
                        mProject.mainTrackIntervals(),
                        mHorizontalScrollView.getSelectItemEffectType(index));

                // The previous name is read before savedDefaultEffectItem overwrites the baseline
                // and the new name after it, so the tracking event records both.
                final String prevEffect = mAdapter.getConvertEffectNameforGA(loadDefaultEffectItem());
                savedDefaultEffectItem();
                final String afterEffect = mAdapter.getConvertEffectNameforGA(loadDefaultEffectItem());
                sendChangeEffectForGA(prevEffect, afterEffect);
                mNeedUpdateEffectAfterObserverNotice = true;
                // The guard stays on until the effect observer sees the database change and
                // mEffectObserverRunnable lifts it.
                mEffectGuardView.setIsNeedGuard(true);
            }
            effectSelectClose(changed);
        }
    }

    public void effectSelectClose(boolean isChanged) {
        Toolbar toolbar = finishActionMode();
        // Clears the apply item inflated in effectSelectStart so the normal toolbar menu does not
        // inherit it.
        toolbar.getMenu().clear();
        mTimeLineListener.onFinishEffectChange(isChanged);
        // The slide-out runs only if the panel was actually shown and the timeline exists.
        if (mEffectUiShown && mTimeLineView != null) {
            mTimeLineView.setDuringEffectChange(false);
            Animators.createSlideOutAnimator(mEffectView, 2);
            LogUtil.logD(TAG, "onCloseEffectUi() called");
        }
        mEffectUiShown = false;

        // Update extra padding
        setExtraPadding(getOptionMenuBarShowingHeight());

        mEffectDecided = false;

        // Update Listener
        setTimeLineListener(true);
    }

    private void changeEffects(int index, boolean forceChange) {
        // Ignored while a choice is being committed. Otherwise a new index, or any forced call,
        // reschedules the preview 100 ms out, so fast scrolling through several effects previews
        // only the last one.
        if (!mEffectDecided && (mTempEffectIndex != index || forceChange)) {
            mTempEffectIndex = index;
            // TimeLine will be changed after some delay
            mHandler.removeCallbacks(mEffectSelectRunnable);
            mHandler.postDelayed(mEffectSelectRunnable, EFFECT_SELECT_DELAY_TIME);
        }
    }

    private void effectViewComputeScroll(int index) {
        if (mHorizontalScrollView != null) {
            int selectIndex = index;
            // -1 means "use the selector's current selection".
            if (index == -1) {
                selectIndex = mHorizontalScrollView.getSelectedEffectItem();
            }
            mHorizontalScrollView.computeViewScrollStart(selectIndex);
        }
    }

    private final EffectSelectorView.EffectSelectorViewListener mEffectSelectorViewListener = new EffectSelectorView.EffectSelectorViewListener(){
        @Override
        public void onSelectedEffectChanged(int index, boolean isClicked) {
            // A click forces the preview even for the index already shown; a scroll only previews
            // a new index.
            changeEffects(index, isClicked);
        }

        @Override
        public void onAttachedToWindow() {
            LogUtil.logD(TAG, "onAttachedToWindow() called.");
            // Scroll to present and render view again
            if (mEffectUiShown) {
                // Posted so the scroll happens after the current attach pass has finished.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        effectViewComputeScroll(mTempEffectIndex);
                    }
                });
            }
        }
    };

    /**
     * @interface TimeLineFragment.TimeLineListener
     */
    public interface TimeLineListener {
        /**
         * Called after the user confirms either project deletion dialog.
         */
        void onDeleteProject();

        /**
         * shareImmediately is true for the share action and false for save.
         */
        void onExportProject(long projectId, boolean shareImmediately);

        /**
         * Called for the navigation button to open or close the footer drawer.
         */
        void onToggleDrawerState();

        void onStartEffectChange();

        /**
         * isEffectChanged is true only when effectSelectDone wrote a different effect.
         */
        void onFinishEffectChange(boolean isEffectChanged);
    }

    public void onMovieOrientationButtonClick(Orientation orientation) {
        final Context context = getActivity().getApplicationContext();

        final EditableProjectDbReader editor = new EditableProjectDbReader();
        EditableProject project = (EditableProject) editor.getProject(mProjectId, context, true);
        // Nothing happens when the project is missing or already has this orientation.
        if (project == null || project.orientation() == orientation) {
            return;
        } else {
            final Orientation current = project.orientation();
            // The new orientation is written to the database and shown on the view at once; the
            // flag makes the next interval notice rebuild every tile.
            project.updateOrientation(context, orientation);
            mOrientation = orientation;
            mTimeLineView.changedOrientation(orientation);
            mNeedUpdateAllTilesAfterObserverNotice = true;
            sendOrientationChangeForGA(current, orientation);
        }
    }

    /**
     * Handles the back key.
     *
     * @return {@code true} if this fragment handles this event.
     */
    public boolean onBackPressed() {
        // Close effect selection view if it's opened.
        return effectSelectCancel() || getIsAnyTileMoving();
    }

    private void startAudioPicker() {
        // Opens ProjectUpdateActivity with the project id.
        final Context context = getActivity();
        final Intent intent = new Intent(context, ProjectUpdateActivity.class);
        intent.putExtra("project_id", mProjectId);
        startActivityForResult(intent, AUDIO_PICKER_REQUESTCODE);
    }

    /**
     * With one tile or none left, the user is offered project deletion instead; otherwise a new
     * removal starts only if none is running.
     */
    private void deleteTile(int pressedIndex) {
        // Check tile count and show dialog
        final int count = mTimeLineAdapter.getCount();
        if (count <= 1) {
            // If this is the last interval
            mDialogHelper.showProjectDeletionByInsufficientContentDialog(
                    REQUEST_CONFIRM_PROJECT_DELETION);
        } else if (!mIsInRemoveSequence) {
            mIsInRemoveSequence = true;
            removeSelectedTile(pressedIndex);
        }
    }

    public void setTimeLineListener(boolean isTimeLineListener) {
        // Does nothing until setupViews has found the timeline view.
        if(mTimeLineView != null){
            if(isTimeLineListener){
                mTimeLineView.setListener(this);
            }else{
                mTimeLineView.setListener(null);
            }
        }
    }

    private void setExtraPadding(int padding) {
        if (mTimeLineView != null) {
            mTimeLineView.setExtraPadding(padding);
        }
    }

    @SuppressWarnings("boxing")
    private void sendOrientationChangeForGA(Orientation previous, Orientation after) {
        // The label joins both orientations' toString values with an arrow.
        TrackingUtil.sendEvent("Orientation",
                            "Change Orientation",
                            previous.toString() + " -> " + after.toString(),
                            0L);
    }

    private void sendChangeEffectForGA(String previous, String after) {
        // The label joins the adapter's tracking names of the old and new effect.
        TrackingUtil.sendEvent("Change Color Filter",
                            "from Story",
                            previous + " -> " + after,
                            0L);
    }

    private void sendViewEffectForGA() {
        TrackingUtil.sendView("/MC/Effect");
    }

    private void sendViewStoryForGA() {
        TrackingUtil.sendView("/MC/Story");
    }

    public boolean isViewScrolling() {
        // Reports false before the timeline view exists.
        return mTimeLineView != null ? mTimeLineView.isViewScrolling() : false;
    }

    /**
     * Removes one tile: the database write and the wait for the animation run in the background,
     * then onPostExecute updates the adapter on the UI thread and offers undo.
     */
    private class DeleteTileTask extends AsyncTask<Void, Void, Void> {
        final int mIndex;
        final int mNextSlotPickedColor;
        final CountDownLatch mLatch;
        final boolean mPerformRemoveAnimation;

        public DeleteTileTask(int index, int nextSlotPickedColor, CountDownLatch latch, boolean performRemoveAnimation) {
            mIndex = index;
            mNextSlotPickedColor = nextSlotPickedColor;
            mLatch = latch;
            mPerformRemoveAnimation = performRemoveAnimation;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The database removal runs first, so it proceeds while the view is still animating.
            updateProjectRemoveTile(mIndex, mNextSlotPickedColor);
            // Wait for the remove animation to finish, up to the timeout.
            try {
                // The wait ends at the timeout or on interruption, such as cancel(true) from
                // onPause; either way the task carries on.
                mLatch.await(TILE_DELETE_TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }

            if (!mPerformRemoveAnimation) {
                // Although 'refreshAllTimeLine' will be called, it might be processed before/after
                // deletion. We need to update TimeLine again when it was processed before deletion.
                mNeedUpdateAllTilesAfterObserverNotice = true;
            }
            LogUtil.logD(TAG, "doInBackground() finished.");
            return null;
        }

        @Override
        protected void onPostExecute(Void r) {
            super.onPostExecute(r);
            LogUtil.logD(TAG, "onPostExecute() called.");
            // The adapter drops the tile only after the database removal and the animation wait,
            // so the list and the view agree.
            mTimeLineAdapter.removeTile(mIndex);
            mTimeLineAdapter.notifyDataSetChanged();

            if (mIndex == 0) {   // If first tile removed
                mTimeLineAdapter.removeTileCache(0);
                mTimeLineView.reloadFirstThumbnail();
            }

            // The undo snackbar is shown only while the effect panel is closed.
            if (mDialogHelper != null && !mEffectUiShown) {
                mContentDeletedSnackbar = mDialogHelper
                        .showContentDeletedSnackbar(REQUEST_CONFIRM_UNDO_CONTENT_DELETION);
            }

            // Recorded for the undo path, which treats index 0 specially.
            mRemovedIndex = mIndex;

            if (mTimeLineListener != null) {
                if (mIndex == 0) {
                    changeFirstTile();
                }
            }

            // Unlocks tile clicks and ends the removal sequence so another deletion can start.
            mTimeLineView.setChildClickEnabled(true);

            mIsInRemoveSequence = false;

            LogUtil.logD(TAG, "onPostExecute() finished.");
        }
    }
}
