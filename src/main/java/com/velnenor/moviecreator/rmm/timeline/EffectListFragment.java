/*
 * Shows every effect as a horizontally scrolling list of thumbnails and keeps the checked item in
 * step with the project being edited. A background loader reads the project under a shared read
 * lock and delivers a ProjectEditor. The fragment uses it to pick the initial selection from the
 * project's common effect name. It also chooses the main-track interval whose thumbnails the
 * adapter draws. User clicks check an item and notify the registered listener. Selection and
 * sample position survive recreation through the saved state bundle. Thumbnail jobs pause and
 * resume with the fragment, and their memory cache is cleared when the sample changes.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.ProjectProvider;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.util.MovieCreatorUtil;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.util.LockProvider;
import com.velnenor.utility.view.ClickTicker;
import com.velnenor.utility.view.Dimensions;
import com.velnenor.utility.widget.ItemClickHelper;
import com.velnenor.utility.widget.OffsetItemDecoration;

import java.util.Arrays;
import java.util.List;

public class EffectListFragment extends Fragment implements LoaderManager.LoaderCallbacks<ProjectEditor> {

    private static final String ARG_PROJECT_ID = "effect_list:project_id";

    private static final String KEY_PROJECT_ID = "effect_list:project_id";

    /**
     * Index into the main-track intervals of the interval used as the thumbnail sample.
     */
    private static final String KEY_SAMPLE_POSITION = "effect_list:sample_position";

    private static final String KEY_SELECTED_POSITION = "effect_list:selected_position";

    private static final String CACHE_NAME = "effect_list_thumbnail";

    private static final int LOADER_PROJECT = 101;

    private long mProjectId;

    private LockProvider mLockProvider;

    private int mSamplePosition;

    /**
     * -1 means the user has not picked an item. onLoadFinished then falls back to the project's
     * common effect.
     */
    private int mSelectedPosition = -1;

    /**
     * Selection held before the most recent click; resetSelectedPosition copies it back.
     */
    private int mPreviousSelectedPosition = -1;

    private RecyclerView mRecyclerView;

    private EffectListAdapter mAdapter;

    private MemoryCacheManager mCacheManager;

    private LazyLoaderManager mLazyLoaderManager;

    private LinearLayoutManager mLayoutManager;

    /**
     * Stays null until a load delivers a project, because the loader drops null results.
     */
    private ProjectEditor mProjectEditor;

    private OnSelectionChangeListener mOnSelectionChangeListener;

    /**
     * The project id travels in the arguments so the framework can hand it back in onCreate after
     * recreation.
     */
    public static EffectListFragment create(final long projectId) {
        final Bundle args = new Bundle();
        args.putLong(ARG_PROJECT_ID, projectId);
        final EffectListFragment self = new EffectListFragment();
        self.setArguments(args);
        return self;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        mProjectId = args.getLong(ARG_PROJECT_ID);

        final MemoryCacheManager.Config config = new MemoryCacheManager.Config();
        // Thumbnails go into a named memory cache configured with a size fraction of 0.05. Sample
        // changes clear it, and so does onDestroy outside a configuration change.
        config.setSizeInPercent(0.05f);
        mCacheManager = MemoryCacheManager.getInstance(getActivity(), CACHE_NAME, config);

        // Thumbnail jobs run through this manager. onResume resumes it, onPause pauses it and
        // onDestroy shuts it down.
        mLazyLoaderManager = LazyLoaderManager.Factory.newDefaultYieldingLoaderManager(
                MovieCreatorUtil.getLockProviderForImageLoader());

        mAdapter = new EffectListAdapter(getActivity(), getDefaultList(),
                mLazyLoaderManager, mCacheManager);

        // The adapter already exists here, so it can restore its own checked state from the same
        // bundle.
        if (savedInstanceState != null) {
            mProjectId = savedInstanceState.getLong(KEY_PROJECT_ID, mProjectId);
            mSamplePosition = savedInstanceState.getInt(KEY_SAMPLE_POSITION, mSamplePosition);
            mSelectedPosition = savedInstanceState.getInt(KEY_SELECTED_POSITION,
                    mSelectedPosition);
            mAdapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        Dimensions.initialize(getActivity());
        final View v = inflater.inflate(R.layout.fragment_effect_list, container, false);

        mRecyclerView = (RecyclerView) v.findViewById(android.R.id.list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The same offset goes before the first item, between items and after the last one.
        final int offset = getResources()
                .getDimensionPixelSize(R.dimen.list_item_decoration_offset);
        final OffsetItemDecoration itemDecoration = new OffsetItemDecoration(getActivity());
        itemDecoration.setOrientation(LinearLayoutManager.HORIZONTAL);
        itemDecoration.setHeaderOffset(offset);
        itemDecoration.setItemOffset(offset, 0);
        itemDecoration.setFooterOffset(offset);
        mRecyclerView.addItemDecoration(itemDecoration);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        final ItemClickHelper itemClickHelper = new ItemClickHelper(
                new ItemClickHelper.SimpleOnItemClickListener() {
                    @Override
                    public boolean onItemClick(final RecyclerView rv, final RecyclerView.ViewHolder vh,
                            final View v) {
                        // Ignores clicks once the fragment is detached, and clicks for which
                        // ClickTicker.tick returns true. Returning false leaves those clicks
                        // unhandled.
                        if (getActivity() == null || ClickTicker.tick()) {
                            return false;
                        }

                        // Clicking the item that is already checked does nothing. A new pick
                        // checks it, notifies the listener and moves mSelectedPosition, keeping
                        // the old value so resetSelectedPosition can undo it.
                        final int pos = vh.getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION && mAdapter.getItemChoiceHelper()
                                .getCheckedItemPosition() != pos) {
                            mAdapter.getItemChoiceHelper().setItemChecked(pos, true);
                            mOnSelectionChangeListener
                                    .onChangeEffectSelection(mAdapter.get(pos));
                            mPreviousSelectedPosition = mSelectedPosition;
                            mSelectedPosition = pos;
                        }
                        return true;
                    }
                });
        itemClickHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader reads the project inside this provider's read section for the project id.
        mLockProvider = LockProvider.get("projects_lock");
        // A negative id skips this first load, but onResume still restarts the loader with that
        // id.
        if (mProjectId > -1L) {
            final LoaderManager lm = LoaderManager.getInstance(this);
            lm.initLoader(LOADER_PROJECT, ProjectLoader.bundleArgs(mProjectId), this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mLazyLoaderManager.resume();

        final LoaderManager lm = LoaderManager.getInstance(this);
        // Restarting on every resume drops the previous loader's data and reads the project again.
        lm.restartLoader(LOADER_PROJECT, ProjectLoader.bundleArgs(mProjectId), this);
    }

    @Override
    public void onPause() {
        mLazyLoaderManager.pause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_PROJECT_ID, mProjectId);
        outState.putInt(KEY_SAMPLE_POSITION, mSamplePosition);
        outState.putInt(KEY_SELECTED_POSITION, mSelectedPosition);
        mAdapter.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        mLazyLoaderManager.shutdown();

        final Activity activity = getActivity();
        // During a configuration change the named cache is kept, so the recreated fragment can
        // find its thumbnails still there.
        if (!activity.isChangingConfigurations()) {
            mCacheManager.clear();
        }
        super.onDestroy();
    }

    @UiThread
    public EffectListData getCurrentSelection() {
        if (isAdded()) {
            final int index = mAdapter.getItemChoiceHelper().getCheckedItemPosition();
            return index != RecyclerView.NO_POSITION ? mAdapter.get(index) : null;
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Drops the current check and re-checks the item that matches the project's common effect
     * name. Choices are cleared when no project is loaded or no name matches. mSelectedPosition is
     * left as it is.
     */
    public void resetSelection() {
        if (isAdded()) {
            int checkedItemPosition = RecyclerView.NO_POSITION;
            if (mProjectEditor != null) {
                checkedItemPosition = indexOfAdapterList(mProjectEditor);
            }
            if (checkedItemPosition > RecyclerView.NO_POSITION) {
                mAdapter.getItemChoiceHelper().setItemChecked(checkedItemPosition, true);
            } else {
                mAdapter.getItemChoiceHelper().clearChoices();
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Undoes only the position bookkeeping of the last click. The adapter's checked item stays as
     * it is.
     */
    public void resetSelectedPosition() {
        mSelectedPosition = mPreviousSelectedPosition;
    }

    @UiThread
    public void setOnSelectionChangeListener(
            @NonNull final OnSelectionChangeListener onSelectionChangeListener) {
        mOnSelectionChangeListener = onSelectionChangeListener;
    }

    @UiThread
    public void setSamplePosition(int position, final boolean scrollEnabled) {
        if (isAdded()) {
            VisualIntervalBase newSample = null;
            if (mProjectEditor != null) {
                final List<VisualIntervalBase> intervals =
                        mProjectEditor.getEditingProject().mainTrackIntervals();

                if (intervals.size() <= position) {
                    position = intervals.size() - 1;
                }
                if (position <= -1) {
                    position = 0;
                }

                newSample = intervals.get(position);
            }

            // A new sample makes every cached or pending thumbnail stale, so pending jobs are
            // aborted and the cache is emptied before the adapter redraws.
            if (mSamplePosition != position) {
                mSamplePosition = position;
                mLazyLoaderManager.abort();
                mCacheManager.clear();
                mAdapter.setSample(newSample);
            }

            if (scrollEnabled) {
                scrollToPosition(mAdapter.getItemChoiceHelper().getCheckedItemPosition());
            }
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public Loader<ProjectEditor> onCreateLoader(final int id, @Nullable final Bundle args) {
        switch (id) {
            case LOADER_PROJECT: {
                final ProjectLoader loader = new ProjectLoader(getActivity(), args, mLockProvider);
                // forceLoad starts the first read right away. The throttle spaces later reloads
                // caused by content changes at least 2000 ms apart.
                loader.setUpdateThrottle(2000L);
                loader.forceLoad();
                return loader;
            }
            default:
                break;
        }
        return null;

    }

    @Override
    public void onLoadFinished(@NonNull final Loader<ProjectEditor> loader,
            @Nullable final ProjectEditor data) {
        final int id = loader.getId();
        switch (id) {
            case LOADER_PROJECT: {
                // Reading clears the loader's flag, so it is read exactly once per delivery,
                // before anything else.
                final boolean hasContentChanged = ((ProjectLoader) loader).checkContentChanged();
                mProjectEditor = data;

                if (mProjectEditor == null) {
                    mAdapter.setSample(null);
                    break;
                }

                int checkedItemPosition = RecyclerView.NO_POSITION;
                // An existing check survives a plain reload. Selection is applied again only when
                // nothing is checked yet or the project content changed.
                if (mAdapter.getItemChoiceHelper().getCheckedItemCount() > 0 && !hasContentChanged) {
                    // Do not update selection.
                } else {
                    // Prefers the user's last click, then the item matching the project's common
                    // effect name.
                    checkedItemPosition = mSelectedPosition;
                    if (mSelectedPosition == RecyclerView.NO_POSITION) {
                        checkedItemPosition = indexOfAdapterList(mProjectEditor);
                    }

                    // Returning here also leaves the thumbnail sample as it was.
                    if (checkedItemPosition < 0) {
                        // No match selection of name.
                        // Keep a previous selection.
                        return;
                    }

                    mAdapter.getItemChoiceHelper().setItemChecked(checkedItemPosition, true);
                    // Only a load without content changes scrolls to the item and notifies the
                    // listener; after a content change the check is applied silently.
                    if (!hasContentChanged) {
                        scrollToPosition(checkedItemPosition);
                        mOnSelectionChangeListener.onChangeEffectSelection(
                                mAdapter.get(checkedItemPosition));
                    }
                }

                final List<VisualIntervalBase> intervals =
                        mProjectEditor.getEditingProject().mainTrackIntervals();
                // Pulls a sample index that is now past the end back to the last interval: sample
                // 4 with 3 intervals becomes 2.
                if (intervals.size() <= mSamplePosition) {
                    mSamplePosition = intervals.size() - 1;
                }
                mAdapter.setSample(intervals.get(mSamplePosition));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull final Loader<ProjectEditor> loader) {
        final int id = loader.getId();
        switch (id) {
            case LOADER_PROJECT:
                // Without a project there is no interval to draw, so the adapter's sample is
                // dropped.
                mAdapter.setSample(null);
                break;
            default:
                break;
        }
    }

    private void scrollToPosition(final int position) {
        // Positions at or below NO_POSITION (-1) mean no item, so nothing scrolls.
        if (position > RecyclerView.NO_POSITION) {
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Get index of list name in project.
     *
     * @param projectEditor Target of get common name.
     * @return If matched index of list, the index of list. Otherwise, except from passed return
     *         -1.
     */
    private int indexOfAdapterList(@NonNull final ProjectEditor projectEditor) {
        // Scans in list order and returns the first entry whose lookup name equals the project's
        // common effect name. equals is called on the entry's name, so a null common name simply
        // finds no match.
        final String commonEffectName = ProjectHelper
                .getCommonEffectName(projectEditor.getEditingProject());
        final int numData = mAdapter.getItemCount();
        for (int i = 0; i < numData; i++) {
            if (mAdapter.get(i).getName().equals(commonEffectName)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Every constant in declaration order, in a fixed-size list backed by the values() array.
     */
    private static List<EffectListData> getDefaultList() {
        return Arrays.asList(EffectListData.values());
    }

    /**
     * Reads one project on a background thread and watches its interval URI. Content changes then
     * force a reload and are reported once through checkContentChanged.
     */
    private static class ProjectLoader extends AsyncTaskLoader<ProjectEditor> {

        private static final String ARG_PROJECT_ID = "project_id";

        /**
         * On a change under the watched URI this observer calls onContentChanged, which sets
         * mContentChanged and starts a reload.
         */
        private final Loader<ProjectEditor>.ForceLoadContentObserver mObserver;

        private Bundle mArgs;

        private LockProvider mLockProvider;

        private boolean mContentChanged;

        public ProjectLoader(final Context context, final Bundle args,
				final LockProvider lockProvider) {
            super(context);
            mObserver = new ForceLoadContentObserver();
            mArgs = args;
            mLockProvider = lockProvider;
        }

        public static Bundle bundleArgs(final long projectId) {
            final Bundle b = new Bundle();
            b.putLong(ARG_PROJECT_ID, projectId);
            return b;
        }

        @Override
        public ProjectEditor loadInBackground() {
            final long projectId = mArgs.getLong(ARG_PROJECT_ID);

            // The read section is keyed by project id; finally ends it even when reading throws.
            mLockProvider.beginReadSection(projectId);
            ProjectEditor projectEditor = null;
			try {
				WritableProject writableProject = (WritableProject) new TimeLineProjectReader()
						.getProject(projectId, getContext(),true);
				if (writableProject != null) {
					// Registering with descendants set to true also reports changes to URIs below
					// the interval URI.
					getContext()
							.getContentResolver()
							.registerContentObserver(
									ProjectProvider.getIntervalUri(projectId),
									true, mObserver);
					projectEditor = new ProjectEditor(writableProject);
				}
			} finally {
                mLockProvider.endReadSection(projectId);
            }

            return projectEditor;
        }

        @Override
        public void deliverResult(final ProjectEditor data) {
            // Null results and results arriving while stopped are dropped, so the fragment keeps
            // its previous project instead of receiving null.
            if (isStarted() && data != null) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onReset() {
            // Stops any running read and stops watching the project, so no further change triggers
            // a reload.
            cancelLoad();
            getContext().getContentResolver().unregisterContentObserver(mObserver);
        }

        @Override
        protected void onAbandon() {
            cancelLoad();
            getContext().getContentResolver().unregisterContentObserver(mObserver);
        }

        @Override
        public void onContentChanged() {
            super.onContentChanged();
            mContentChanged = true;
        }

        /**
         * Read-and-clear: returns true once after one or more content changes, then false until
         * the next change.
         */
        public boolean checkContentChanged() {
            final boolean isChanged = mContentChanged;
            mContentChanged = false;
            return isChanged;
        }
    }

    /**
     * Receives the effect the user picked, or the one chosen on the first load.
     */
    public interface OnSelectionChangeListener {

        void onChangeEffectSelection(@NonNull EffectListData effect);
    }
}
