/*
 * Shows media items in a vertical grid where each tap toggles a checked state. A LoaderManager
 * loader, filtered by the MIME types in the arguments, supplies the list. The instance is retained
 * across configuration changes, so the adapter, lazy loader manager and memory cache built in
 * onCreate outlive the views built in onCreateView and torn down in onDestroyView. Every dataset
 * from the loader, whether at creation, finish or reset, goes through onDataSetChanged, which
 * updates the adapter and then notifies the Listener. Swipe-to-refresh forces the same loader to
 * reload; the refresh indicator is turned on in onResume and onCreateLoader and turned off only in
 * onLoadFinished.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.timeline.TimelineUtils;
import com.velnenor.moviecreator.rmm.ui.util.ClickTicker;
import com.velnenor.moviecreator.rmm.ui.util.Dimensions;
import com.velnenor.moviecreator.rmm.ui.util.LazyLoaderManager;
import com.velnenor.moviecreator.rmm.ui.util.LockProvider;
import com.velnenor.moviecreator.rmm.ui.util.MemoryCacheManager;
import com.velnenor.moviecreator.rmm.ui.util.Styles;
import com.velnenor.moviecreator.rmm.ui.util.TaskHolder;
import com.velnenor.moviecreator.rmm.ui.widget.ItemTouchHelper;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for content list.
 */
public class ContentListFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    /**
     * Content list mode args key. Must be choice mode of ListView.
     */
    public static final String ARG_CHOICE_MODE = "content_list:choice_mode";
    /**
     * Content list media MIME type args key.
     */
    public static final String ARG_MIME_TYPES = "content_list:mime_types";

    private static final String TAG = ContentListFragment.class.getSimpleName();

    /**
     * Evaluates to 101. The same id must be used in initLoader, in the switch of each loader
     * callback and when the refresh listener looks up the loader.
     */
    private static final int LOADER_ID = 1 + 100;

    /**
     * Stays CHOICE_MODE_NONE unless the arguments carry ARG_CHOICE_MODE. It is copied into the
     * adapter's choice helper once, in onCreate.
     */
    private int mChoiceMode = ListView.CHOICE_MODE_NONE;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Never null, because setListener swaps null for a NullListener, so callbacks can be invoked
     * without checks.
     */
    private Listener mListener = new NullListener();
    private ContentListAdapter mAdapter;
    /**
     * Holds the last dataset pushed through onDataSetChanged. onCreateLoader re-sends it to the
     * adapter before a new loader starts, and it is null the first time.
     */
    private ContentListData mDataSet;
    private LazyLoaderManager mLazyLoaderManager;
    private MemoryCacheManager mCacheManager;
    private TaskHolder mOnResumeTaskHolder;

    /**
     * Creates ContentListFragment.
     * @param choiceMode ListView choice mode.
     * @param mimeTypes all mime types to show.
     * @return instance.
     */
    public static ContentListFragment create(int choiceMode, String[] mimeTypes) {
        // Both values go into the arguments Bundle rather than into fields, so they survive the
        // framework recreating the fragment through the no-argument constructor.
        Bundle args = new Bundle();
        args.putInt(ARG_CHOICE_MODE, choiceMode);
        args.putStringArray(ARG_MIME_TYPES, mimeTypes);

        ContentListFragment fragment = new ContentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept public and empty because the framework re-instantiates fragments reflectively; use
     * create() to supply the arguments.
     */
    public ContentListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreate(savedInstanceState=" + savedInstanceState + ")");
        super.onCreate(savedInstanceState);
        // Retaining the instance means onCreate runs once per logical fragment, not on each
        // rotation. The adapter, caches and loader manager below therefore persist while only the
        // view hierarchy is rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(false);
        final Bundle args = getArguments();
        // Falls back to the field's CHOICE_MODE_NONE when the key is absent. getArguments() is
        // expected to be non-null, as create() guarantees.
        mChoiceMode = args.getInt(ARG_CHOICE_MODE, mChoiceMode);

        mOnResumeTaskHolder = new TaskHolder();

        final LockProvider lockProvider = TimelineUtils.getLockProviderForImageLoader();
        mLazyLoaderManager = LazyLoaderManager.Factory.newYieldingLoaderManager(
                30, lockProvider);
        mCacheManager = MemoryCacheManager.getInstance(getActivity(), MemoryCacheManager.Config.getDefault());

        mAdapter = new ContentListAdapter(getActivity(), mLazyLoaderManager, mCacheManager);
        mAdapter.getItemChoiceHelper().setChoiceMode(mChoiceMode);

        // State saved by onSaveInstanceState is handed back to the adapter only when the fragment
        // is being recreated.
        if (savedInstanceState != null) {
            mAdapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreateView(savedInstanceState=" + savedInstanceState + ")");
        Dimensions.initialize(getActivity());
        View v = inflater.inflate(R.layout.fragment_content_list, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(android.R.id.list);
        mRecyclerView.setVerticalScrollBarEnabled(true);

        // The column count comes from a resource integer, so it can differ between configurations.
        GridLayoutManager mLayoutManager
                = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.content_list_span_count));
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false); //No flash
        mRecyclerView.setItemAnimator(itemAnimator);
        // Fixed size tells RecyclerView that adapter changes do not resize the list itself, which
        // avoids a full relayout on each item update.
        mRecyclerView.setHasFixedSize(true);
        // The touch helper delivers taps to onItemClick below and is detached again in
        // onDestroyView.
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
        mSwipeRefresh.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefresh.setColorSchemeColors(Styles.getColor(getActivity(), R.attr.colorAccent));
        return v;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onViewStateRestored()");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        LogUtil.logD(TAG, "onResume()");
        super.onResume();
        mLazyLoaderManager.resume();
        // The indicator is shown before initLoader runs. If a loader with this id already exists,
        // initLoader reuses it instead of calling onCreateLoader, and its existing data arrives
        // through onLoadFinished, which hides the indicator.
        mSwipeRefresh.setRefreshing(true);
        getLoaderManager().initLoader(LOADER_ID,
                ContentListDataLoader.args(getArguments().getStringArray(ARG_MIME_TYPES)),
                this);

        // Runs the tasks held by mOnResumeTaskHolder only after the loader has been started.
        mOnResumeTaskHolder.executeAll();
    }

    @Override
    public void onPause() {
        LogUtil.logD(TAG, "onPause()");
        // Pausing here and resuming in onResume keeps the lazy loader manager idle while the
        // fragment is not in the foreground.
        mLazyLoaderManager.pause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.logD(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        // The adapter writes its state into the same Bundle that onCreate later hands to
        // mAdapter.onRestoreInstanceState.
        mAdapter.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        LogUtil.logD(TAG, "onDestroyView()");
        // Everything tied to the old view hierarchy is unhooked and nulled because the retained
        // fragment outlives it. The adapter, still held in a field, is attached again in the next
        // onCreateView.
        mItemTouchHelper.detachFromRecyclerView();
        mRecyclerView.removeOnScrollListener(mOnScrollListener);
        mRecyclerView.setAdapter(null);
        mRecyclerView = null;
        mSwipeRefresh.setOnRefreshListener(null);
        mSwipeRefresh = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtil.logD(TAG, "onDestroy()");
        // Shutdown is final for this instance, because mLazyLoaderManager is created only in
        // onCreate.
        mLazyLoaderManager.shutdown();
        if (!getActivity().isChangingConfigurations()) {
            // If the configuration does not change
            // then clear the cached images.
            // It will not be used again.
            mCacheManager.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LogUtil.logD(TAG, "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_content_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        LogUtil.logD(TAG, "onPrepareOptionsMenu()");
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtil.logD(TAG, "onOptionsItemSelected()");
        // The selection is ignored, and false returned, when the fragment is detached or when
        // ClickTicker.tick() returns true. Otherwise the switch has no cases, so the superclass
        // decides.
        if (getActivity() == null || ClickTicker.tick()) {
            return false;
        }

        switch (item.getItemId()) {
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        LogUtil.logD(TAG, "onCreateLoader()");
        Loader loader = null;
        switch (id) {
            case LOADER_ID:
                // Reached only when no loader with LOADER_ID exists yet. The held dataset is
                // re-sent first, so the adapter and listener reflect it while the new loader runs.
                mSwipeRefresh.setRefreshing(true);
                onDataSetChanged(mDataSet);
                loader = new ContentListDataLoader(getActivity(), args);
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        LogUtil.logD(TAG, "onLoadFinished(loader=" + loader.getId() + ",data=" + data + ")");
        switch (loader.getId()) {
            case LOADER_ID:
                mSwipeRefresh.setRefreshing(false);
                // The cast expects ContentListDataLoader to deliver ContentListData. Loaders with
                // other ids are ignored.
                onDataSetChanged((ContentListData) data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        LogUtil.logD(TAG, "onLoaderReset()");
        switch (loader.getId()) {
            case LOADER_ID:
                ContentListDataLoader contentListDataLoader = (ContentListDataLoader) loader;
                // The adapter and listener are updated with whatever the loader's getData()
                // returns at reset time.
                onDataSetChanged(contentListDataLoader.getData());
                break;
            default:
                break;
        }
    }

    /**
     * Sets listener for contents list view.
     * @param listener Listener for contents list view.
     */
    public void setListener(Listener listener) {
        mListener = listener == null ? new NullListener() : listener;
    }

    /**
     * Clear selection of contents list view.
     */
    public void clearChoices() {
        if (isAdded()) {
            mAdapter.getItemChoiceHelper().clearChoices();
        }
    }

    /**
     * Returns the number of checked/selected items of the list view.
     * @return the number of checked items of the list view.
     */
    public int getCheckedItemCount() {
        if (!isAdded()) {
            return 0;
        }
        return mAdapter.getItemChoiceHelper().getCheckedItemCount();
    }

    /**
     * Gets checked items.
     * @return all checked items.
     */
    public List<ContentListDataItem> getCheckedItems() {
        // Only entries whose value is true are kept. SparseBooleanArray iterates keys in ascending
        // order, so the result follows adapter position; for example, {2:true, 5:false, 7:true}
        // yields the items at positions 2 and 7.
        SparseBooleanArray checkedItemPositions = mAdapter.getItemChoiceHelper().getCheckedItemPositions();
        final List<ContentListDataItem> result = new ArrayList<>();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            final int key = checkedItemPositions.keyAt(i);
            if (checkedItemPositions.get(key)) {
                result.add((ContentListDataItem) mAdapter.get(key));
            }
        }
        return result;
    }

    private Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Single path for every dataset change. The field, the adapter and the listener are updated in
     * that order, so the listener sees the adapter already holding the new data.
     */
    private void onDataSetChanged(ContentListData data) {
        mDataSet = data;
        mAdapter.setListData(data);
        mListener.onDataSetChanged();
    }

    private final ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleOnItemTouchListener() {

        @Override
        public boolean onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder vh, View v) {
            if (getActivity() == null) {
                return false;
            }
            boolean result = false;
            // The adapter position is NO_POSITION when the holder is not bound to a current
            // adapter item; such taps are reported as not handled.
            final int position = vh.getAdapterPosition();

            if (position != RecyclerView.NO_POSITION) {
                // The item is toggled first and queried afterwards, so the listener receives the
                // new state. For example, an unchecked item at position 3 becomes checked and is
                // reported with true.
                mAdapter.getItemChoiceHelper().toggleItemChecked(position);
                mListener.onCheckedStateChanged((ContentListDataItem) mAdapter.get(position),
                        mAdapter.getItemChoiceHelper().isItemChecked(position));
                result = true;
            }
            return result;
        }
    });

    /**
     * Registered in onCreateView and removed in onDestroyView; its onScrolled does nothing.
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    };
    private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (getActivity() == null) {
                return;
            }
            // getLoader returns null when no loader with this id exists, and then nothing reloads.
            // Otherwise forceLoad fetches fresh data, which arrives through onLoadFinished and
            // stops the indicator.
            Loader loader = getLoaderManager().getLoader(LOADER_ID);
            if (loader != null) {
                loader.forceLoad();
            }
        }
    };

    /**
     * No-op implementation used in place of a null listener.
     */
    private static class NullListener implements Listener {
        @Override
        public void onDataSetChanged() {

        }

        @Override
        public void onCheckedStateChanged(ContentListDataItem item, boolean checked) {

        }
    }

    /**
     * Content list view listener.
     *
     */
    public interface Listener {
        /**
         * Called when the contens list
         * gets updated.
         */
        void onDataSetChanged();
        /**
         * Called when an item is selected.
         * @param item selected item.
         * @param checked whether is selected or not.
         */
        void onCheckedStateChanged(ContentListDataItem item, boolean checked);
    }
}
