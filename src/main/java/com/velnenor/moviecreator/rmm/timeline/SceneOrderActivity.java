/*
 * Lets the user drag the scenes of one project into a new order and returns that order to the
 * caller as an array of interval ids. onCreate builds the list and starts a loader for the
 * project's scenes. onLoadFinished hands the scenes to the adapter, first rearranging them by any
 * saved id order so that recreation keeps the user's arrangement. ItemTouchCallback starts a drag
 * only from an item's drag handle, moves entries in the adapter and sets the reordered flag that
 * enables the apply menu item. Apply reads the adapter's current order through getIntervalIds and
 * returns it with RESULT_OK; home and back return RESULT_CANCELED.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;
import com.velnenor.moviecreator.rmm.timeline.TimelineUtils.MediaUnmountedBroadcastReceiver;
import com.velnenor.moviecreator.rmm.util.MovieCreatorUtil;
import com.velnenor.moviecreator.rmm.util.SystemUiVisibilitySetter;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.util.LockProvider;
import com.velnenor.utility.view.ActionViewHelper;
import com.velnenor.utility.view.Dimensions;
import com.velnenor.utility.widget.ItemClickHelper;
import com.velnenor.utility.widget.OffsetItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides an ability of changing orders of scenes in a project.
 */
public class SceneOrderActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<SceneListData> {
    /**
     * Result extra holding the long[] of interval ids in the chosen order; it is only set when
     * apply is pressed and every adapter entry is non-null.
     */
    public static final String EXTRA_PROJECT_ID = "com.velnenor.moviecreator.rmm.extra.PROJECT_ID";
    public static final String EXTRA_INTERVAL_ORDER = "com.velnenor.moviecreator.rmm.extra.INTERVAL_ORDER";
    private static final String KEY_REORDERED = "key_reordered";
    private static final String KEY_INTERVAL_IDS = "key_interval_ids";
    private static final int LOADER_ID = 201;

    private static final String CACHE_NAME = "cache";

    private long mProjectId;

    /**
     * Becomes true on the first drag move and never goes back; it enables the apply item and is
     * saved and restored with the instance state.
     */
    private boolean mIsReordered;

    // Preserved states
    private long[] mIntervalIds;

    private MemoryCacheManager mCacheManager;

    private LazyLoaderManager mLazyLoader;

    private SceneListData mDataSet;
    private SceneOrderAdapter mAdapter;

    private RecyclerView mRecyclerView;

    private MediaUnmountedBroadcastReceiver mMediaUnmountedBroadcastReceiver
            = new MediaUnmountedBroadcastReceiver();

    /**
     * One callback object serves both helpers: mItemClickHelper passes touches on item views to
     * onItemTouch, which starts drags on mItemTouchHelper.
     */
    private final ItemTouchCallback mItemTouchCallback = new ItemTouchCallback();
    private final ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mItemTouchCallback);
    private final ItemClickHelper mItemClickHelper = new ItemClickHelper(mItemTouchCallback);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("  UI").msg(new DogIntent("intent", getIntent())).pet();

        SystemUiVisibilitySetter.setNavigationStatusLayoutToLight(this);
        SystemUtil.setStatusBarColor(getWindow(),
                getResources().getColor(R.color.primary),
                getResources().getColor(R.color.status_bar_scrim));

        Intent intent = getIntent();
        // The id defaults to -1 when the extra is missing and is passed unchanged into the loader
        // arguments.
        mProjectId = intent.getLongExtra(EXTRA_PROJECT_ID, -1);

        // Restores the reordered flag and the last displayed order; onLoadFinished uses the ids to
        // rebuild that order once the data arrives.
        if (savedInstanceState != null) {
            mIsReordered = savedInstanceState.getBoolean(KEY_REORDERED);
            mIntervalIds = savedInstanceState.getLongArray(KEY_INTERVAL_IDS);
        }

        // Tablets get a yielding loader manager configured with 20, phones the factory default;
        // both share the image loader lock provider.
        if (!SystemUtil.isTablet(getApplicationContext())) {
            mLazyLoader = LazyLoaderManager.Factory.newDefaultYieldingLoaderManager(
                    MovieCreatorUtil.getLockProviderForImageLoader());
        } else {
            mLazyLoader = LazyLoaderManager.Factory.newYieldingLoaderManager(
                    20,
                    MovieCreatorUtil.getLockProviderForImageLoader());
        }

        MemoryCacheManager.Config config = new MemoryCacheManager.Config();
        config.setSizeInPercent(0.05f);
        // onDestroy clears this cache only when the activity is not being recreated for a
        // configuration change, so thumbnails are kept across a rotation.
        mCacheManager = MemoryCacheManager.getInstance(this, CACHE_NAME, config);

        mAdapter = new SceneOrderAdapter(this, mLazyLoader, mCacheManager);

        // Set title
        setTitle(null);

        setContentView(R.layout.activity_scene_order);
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
        ViewCompat.setElevation(mRecyclerView, Dimensions.dp(2f));

        OffsetItemDecoration itemDecoration = new OffsetItemDecoration(this, 1);
        itemDecoration.setItemOffset(0, Dimensions.dp(1f));
        mRecyclerView.addItemDecoration(itemDecoration);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, the notifyItemChanged calls made when a thumbnail finishes
        // loading rebind the row in place without a crossfade.
        itemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(itemAnimator);
        mRecyclerView.setAdapter(mAdapter);

        // initLoader reconnects to an existing loader with the same id after recreation, so
        // onLoadFinished can receive a data set it has already seen.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, SceneListDataLoader.args(mProjectId), this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Dog.d("  UI").pet();

        mMediaUnmountedBroadcastReceiver.register(this);

        mLazyLoader.resume();

        // The helpers are attached here and detached in onStop, so touches and drags are only
        // handled while the activity is started.
        mItemClickHelper.attachToRecyclerView(mRecyclerView);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Dog.d("  UI").pet();

        // Checked on every resume because the permission can be revoked while the activity is in
        // the background; without it the screen closes.
        if (!isReadExternalStoragePermissionGranted()) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_REORDERED, mIsReordered);
        // Saves the displayed order; getIntervalIds may give null, and then nothing is restored
        // into mIntervalIds and the loaded order is used.
        outState.putLongArray(KEY_INTERVAL_IDS, getIntervalIds());
    }

    @Override
    protected void onStop() {
        Dog.d("  UI").pet();

        mItemClickHelper.detachFromRecyclerView();
        // ItemTouchHelper has no detach method; attaching to null removes it from the current
        // RecyclerView.
        mItemTouchHelper.attachToRecyclerView(null);

        mLazyLoader.pause();

        mMediaUnmountedBroadcastReceiver.unregister();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Dog.d("  UI").pet();

        mRecyclerView.setAdapter(null);

        mLazyLoader.shutdown();

        if (!isChangingConfigurations()) {
            mCacheManager.clear();
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_mode_apply_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Apply stays disabled until at least one item has been moved.
        menu.findItem(R.id.action_apply).setEnabled(mIsReordered);

        ActionViewHelper.bindAttributes(menu, R.id.action_apply);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;

            case R.id.action_apply:
                long[] intervalIds = getIntervalIds();

                // Null means the adapter holds a null entry, which happens when a saved id was
                // missing from the loaded scenes; this is treated as a cancel.
                if (intervalIds == null) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return true;
                }

                Intent data = new Intent();
                data.putExtra(EXTRA_INTERVAL_ORDER, intervalIds);
                setResult(Activity.RESULT_OK, data);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();

        super.onBackPressed();
    }

    @Override
    public Loader<SceneListData> onCreateLoader(int id, Bundle args) {
        Dog.d("  UI").pet();

        // Refreshes the menu so the apply item's enabled state matches mIsReordered.
        invalidateOptionsMenu();

        return new SceneListDataLoader(getApplicationContext(), args, LockProvider.get("projects_lock"));
    }

    @Override
    public void onLoadFinished(Loader<SceneListData> loader, SceneListData dataSet) {
        // Skips a repeated delivery of the same instance, since setting the adapter again would
        // throw away the arrangement the user has dragged.
        if (mDataSet == dataSet) {
            Dog.d("  UI").msg("No operations.").pet();
            return;
        }

        Dog.d("  UI").pet();

        // A missing or invalid data set empties the list and closes the screen without setting a
        // result.
        if (dataSet == null || dataSet.isInvalid()) {
            mAdapter.clear();
            finish();
            return;
        }

        mDataSet = dataSet;

        List<SceneListItem> items = mDataSet.getScenes();

        // Rebuilds the saved order: loaded ids [10, 20, 30] with saved [30, 10, 20] give [scene
        // 30, scene 10, scene 20]. A saved id absent from the data adds a null entry.
        if (mIntervalIds != null && mIntervalIds.length > 0) {
            LongSparseArray<SceneListItem> scenes = new LongSparseArray<>();
            for (SceneListItem scene : items) {
                scenes.put(scene.getIntervalId(), scene);
            }

            List<SceneListItem> reorderedItems = new ArrayList<>(items.size());
            for (long intervalId : mIntervalIds) {
                reorderedItems.add(scenes.get(intervalId));
            }

            items = reorderedItems;
        }

        mAdapter.set(items);
    }

    @Override
    public void onLoaderReset(Loader<SceneListData> loader) {
        Dog.d("  UI").pet();

        mAdapter.clear();
    }

    /**
     * Reads the ids in display order. It gives an empty array when the adapter is empty or
     * cleared, and null as soon as any entry is null.
     */
    private long[] getIntervalIds() {
        long[] intervalIds = new long[mAdapter.size()];

        for (int i = 0; i < mAdapter.size(); i++) {
            SceneListItem item = mAdapter.get(i);

            if (item == null) {
                return null;
            }

            intervalIds[i] = item.getIntervalId();
        }

        return intervalIds;
    }

    private class ItemTouchCallback extends ItemTouchHelper.Callback implements ItemClickHelper.OnItemClickListener {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            // Items move only vertically, and swipe flags are zero so rows cannot be swiped away.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                RecyclerView.ViewHolder target) {
            // The adapter list is changed immediately on each step of a drag, so getIntervalIds
            // always reflects the current visual order.
            mAdapter.move(source.getAdapterPosition(), target.getAdapterPosition());

            // Invalidates the menu only on the first move; later moves leave the already enabled
            // apply item alone.
            if (!mIsReordered) {
                invalidateOptionsMenu();
                mIsReordered = true;
            }

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            // no op
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press dragging is off, so the only way to start a drag is the touch on the drag
            // handle handled in onItemTouch.
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean onItemTouch(RecyclerView recyclerView, RecyclerView.ViewHolder vh, View view, MotionEvent e) {
            // Only an ACTION_DOWN on the drag handle starts a drag; this method returns false in
            // every case.
            if (view.getId() != R.id.drag_handle) {
                return false;
            }

            if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }

            mItemTouchHelper.startDrag(vh);

            return false;
        }

        @Override
        public boolean onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder vh, View view) {
            return false;
        }

        @Override
        public boolean onItemLongClick(RecyclerView recyclerView, RecyclerView.ViewHolder vh, View view) {
            return false;
        }
    }
}
