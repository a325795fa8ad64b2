package com.velnenor.moviecreator.rmm.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.facebook.util.FacebookUtils;
import com.velnenor.moviecreator.rmm.ui.util.LazyLoaderManager;
import com.velnenor.moviecreator.rmm.ui.util.MemoryCacheManager;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages a entire of CardViewAdapter.
 * It induces an order and selects a card view to show.
 */
public class CardViewManager {

    private static final String TAG = CardViewManager.class.getSimpleName();

    private Context mContext;
    private Fragment mFragment;
    private CardListAdapter mAdapter;

    private Snackbar mSnackbar;
    /**
     * Undo restores only the removal CardListAdapter recorded last, then refreshes the whole list
     * because this listener has no global position for the restored card. Clearing mSnackbar lets
     * the next removal build a new bar.
     */
    private final View.OnClickListener mOnUndoSnackbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAdapter.undoDeletion();
            mAdapter.notifyDataSetChanged();
            mSnackbar = null;
        }
    };

    private WelcomeFacebookEventProvider mFacebookProvider;
    private WelcomeLatestEventProvider mLatestEventProvider;

    public CardViewManager(Context context, Fragment fragment) {
        mContext = context;
        mFragment = fragment;
    }

    /**
     * Creates a CardListAdapter.
     * @param lazyLoaderManager The lazyLoaderManager.
     * @param lazyLoaderThumbnailManager The memory cache manager.
     * @return A CardListAdapter.
     */
    public CardListAdapter createCardViewList(
            LazyLoaderManager lazyLoaderManager, MemoryCacheManager lazyLoaderThumbnailManager) {

        // The Facebook provider exists only when Facebook is available. Every lifecycle method
        // below null-checks it, so without Facebook its cards and callbacks are simply absent.
        if (FacebookUtils.isFacebookAvailable(mContext)) {
            mFacebookProvider =
                    new WelcomeFacebookEventProvider(mContext, mFragment);
        }
        mLatestEventProvider =
                new WelcomeLatestEventProvider(mContext, mFragment);

        // The order of this list is the on-screen order of the sections: welcome, optional login,
        // create-now, latest event, then the optional Facebook info, event card and event list.
        List<CardViewAdapter> adapters = new ArrayList<>();
        WelcomeListProvider listProvider = new WelcomeListProvider(mContext);
        adapters.add(listProvider.createWelcomeAdapter());

        if (mFacebookProvider != null) {
            adapters.add(mFacebookProvider.createLoginAdapter());
        }
        adapters.add(listProvider.createCreateNowAdapter());
        adapters.add(mLatestEventProvider.createAdapter());
        if (mFacebookProvider != null) {
            adapters.add(mFacebookProvider.createInfoAdapter());
            adapters.add(mFacebookProvider.createEventCardAdapter(
                    lazyLoaderManager, lazyLoaderThumbnailManager));
            adapters.add(mFacebookProvider.createEventListAdapter(
                    lazyLoaderManager, lazyLoaderThumbnailManager));
        }

        // All sections report a swipe removal through the same callback, so one undo snackbar
        // serves every card type.
        for (CardViewAdapter adapter : adapters) {
            adapter.setListener(new CardViewAdapter.CardViewAdapterListener() {

                @Override
                public void onItemRemoved() {
                    showUndoSnackbar();
                }
            });
        }

        mAdapter = new CardListAdapter(adapters);
        return mAdapter;
    }

    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreate()");
        if (mFacebookProvider != null) {
            mFacebookProvider.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        LogUtil.logD(TAG, "onStart()");
        if (mFacebookProvider != null) {
            mFacebookProvider.onStart();
        }
    }

    public void onResume() {
        LogUtil.logD(TAG, "onResume()");
        if (mFacebookProvider != null) {
            mFacebookProvider.onResume();
        }
        // mLatestEventProvider stays null until createCardViewList has run.
        if (mLatestEventProvider != null) {
            mLatestEventProvider.startGetLatestEvent();
        }
    }

    public void onPause() {
        LogUtil.logD(TAG, "onPause()");
        // The snackbar is dismissed on pause, so an undo offered before pausing is gone after
        // resume.
        dismissSnackbar();
        if (mFacebookProvider != null) {
            mFacebookProvider.onPause();
        }
        if (mLatestEventProvider != null) {
            mLatestEventProvider.cancel();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        LogUtil.logD(TAG, "onSaveInstanceState()");
        if (mFacebookProvider != null) {
            mFacebookProvider.onSaveInstanceState(outState);
        }
    }

    public void onStop() {
        LogUtil.logD(TAG, "onStop()");
        if (mFacebookProvider != null) {
            mFacebookProvider.onStop();
        }
    }

    /**
     * Returns whether swiping can be performed on the item at the specified position.
     * @param position The current position of the item within the adapter's data set.
     * @return true if swiping can be performed, otherwise false.
     */
    public boolean isSwipeEnabled(int position) {
        // mAdapter is null until createCardViewList has been called, so this and removeItem throw
        // before then.
        return mAdapter.isSwipeEnabled(position);
    }

    /**
     * Removes item in the CardListAdapter.
     * @param position The current position of the item within the adapter's data set.
     */
    public void removeItem(int position) {
        mAdapter.removeItem(position);
    }

    public void onActivityResult(int requestCode, int resultCode) {
        if (mFacebookProvider != null) {
            mFacebookProvider.onActivityResult(requestCode, resultCode);
        }
    }

    /**
     * A bar that is already showing is kept rather than replaced. A second removal while it shows
     * posts nothing new, and undo then restores only that latest recorded removal.
     */
    private void showUndoSnackbar() {
        if (mSnackbar == null
                || !mSnackbar.isShown()) {
            // LENGTH_INDEFINITE keeps the bar until undo or dismissSnackbar. The lookup needs the
            // fragment attached to an activity whose layout has R.id.coodinator.
            mSnackbar = Snackbar.make(mFragment.getActivity()
                            .findViewById(R.id.coodinator),
                            R.string.movie_creator2_strings_file_deleted_txt,
                            Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.movie_creator_strings_option_undo_txt,
                            mOnUndoSnackbarClickListener);
            mSnackbar.show();
        }
    }

    public void dismissSnackbar() {
        if (mSnackbar != null) {
            mSnackbar.dismiss();
            mSnackbar = null;
        }
    }

    /**
     * The Adapter which is used by RecyclerView.
     * It has a list of CardViewAdapter and select the CardViewAdapter for the specified position.
     */
    public static class CardListAdapter extends RecyclerView.Adapter {

        /**
         * Sections are laid end to end. A global position is the sum of the item counts of the
         * preceding sections plus the local position. With sections of 1, 2 and 3 items, global 4
         * is local 1 of the third section.
         */
        List<CardViewAdapter> mAdapters;
        private CardViewAdapter mRemoveItemAdapter;
        private int mRemoveItemLocalPosition;

        public CardListAdapter(List<CardViewAdapter> adapters) {
            // At least one section is required; a null or empty list throws.
            if (adapters == null || adapters.size() == 0) {
                throw new IllegalArgumentException();
            }
            mAdapters = adapters;
            for (CardViewAdapter adapter : adapters) {
                // Each section gets its own observer so that changes it reports in local positions
                // are re-sent at global positions.
                adapter.registerAdapterDataObserver(new CardViewAdapterObserver(adapter));
            }
            // Items have no stable ids, so RecyclerView tracks them by position only.
            setHasStableIds(false);
        }

        private RecyclerView mRecyclerView;

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            mRecyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            mRecyclerView = null;
        }

        @Override
        public int getItemViewType(int position) {

            Pair<CardViewAdapter, Integer> target = getAdapterAndLocalPosition(position);
            // Asserts are normally disabled on Android, so a position past the total count leaves
            // target null and the next line throws.
            assert target != null;

            return target.first.getItemViewType(target.second);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LogUtil.logD(TAG, "onCreateViewHolder  viewType:" + viewType);
            // View types must be unique across sections; the first section claiming a type creates
            // its holders.
            CardViewAdapter target = getAdapter(viewType);
            assert target != null;

            return target.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            Pair<CardViewAdapter, Integer> target = getAdapterAndLocalPosition(position);
            assert target != null;

            target.first.onBindViewHolder(holder, target.second);
        }

        @Override
        public int getItemCount() {
            int count = 0;

            for (CardViewAdapter adapter : mAdapters) {
                count += adapter.getItemCount();
            }

            return count;
        }


        /**
         * Returns the position of the first inserted item whose data object equals to the given
         * data object.
         *
         * @param item The data object stored at the view holder.
         * @return The position of the first inserted stable item if exists.
         * Note that the position may change as layout changes.
         * Return {@link RecyclerView#NO_POSITION} if the item does not exist.
         */
        public int getItemPosition(Object item) {
            // Example: an item at local 0 of the third section, after sections of 1 and 2 items,
            // gives 1 + 2 + 0 = 3.
            int value = RecyclerView.NO_POSITION;
            int position = 0;

            for (CardViewAdapter adapter : mAdapters) {

                int offset = adapter.getItemPosition(item);
                if (offset != RecyclerView.NO_POSITION) {
                    value = position + offset;
                    break;
                }
                position += adapter.getItemCount();
            }

            return value;
        }

        /**
         * Returns whether swiping can be performed on the item at the specified position.
         * @param globalPosition The current position of the item within the adapter's data set.
         * @return true if swiping can be performed, otherwise false.
         */
        public boolean isSwipeEnabled(int globalPosition) {
            Pair<CardViewAdapter, Integer> target = getAdapterAndLocalPosition(globalPosition);
            assert target != null;

            return target.first.isSwipeEnabled(target.second);
        }

        /**
         * Removes item at the specified position.
         * @param globalPosition The current position of the item within the adapter's data set.
         */
        public void removeItem(int globalPosition) {
            LogUtil.logD(TAG, "removeItem position : " + globalPosition);
            Pair<CardViewAdapter, Integer> target = getAdapterAndLocalPosition(globalPosition);
            assert target != null;

            // Only the last removal is remembered; undoDeletion restores that one alone.
            mRemoveItemAdapter = target.first;
            mRemoveItemLocalPosition = target.second;
            target.first.removeItem(mRemoveItemLocalPosition);
        }

        /**
         * Restore the removed item.
         */
        public void undoDeletion() {
            // Requires an earlier removal; before any, mRemoveItemAdapter is null and this throws.
            LogUtil.logD(TAG, "undoDeletion itemId : " + mRemoveItemLocalPosition);
            mRemoveItemAdapter.undoDeletion(mRemoveItemLocalPosition);
        }

        private CardViewAdapter getAdapter(int viewType) {
            CardViewAdapter target = null;

            for (CardViewAdapter adapter : mAdapters) {

                if (adapter.hasViewType(viewType)) {
                    target = adapter;
                    break;
                }
            }

            return target;
        }

        /**
         * Returns null when globalPosition is at or past the total count. Sections with zero items
         * are never chosen.
         */
        private Pair<CardViewAdapter, Integer> getAdapterAndLocalPosition(int globalPosition) {
            Pair<CardViewAdapter, Integer> target = null;
            int position = globalPosition;

            for (CardViewAdapter adapter : mAdapters) {

                int count = adapter.getItemCount();
                if (position < count) {
                    target = Pair.create(adapter, position);
                    break;
                }
                position -= count;
            }

            return target;
        }

        class CardViewAdapterObserver extends RecyclerView.AdapterDataObserver {

            CardViewAdapter mAdapter;

            public CardViewAdapterObserver(CardViewAdapter adapter) {
                mAdapter = adapter;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                // A removal reported by a section itself also becomes the undo target, replacing
                // what removeItem recorded. For a multi-item range only the start position is
                // kept.
                mRemoveItemAdapter = mAdapter;
                mRemoveItemLocalPosition = positionStart;

                // Preceding sections' current counts give the offset. This holds because the
                // change happened inside this section, so their counts are unchanged.
                int position = positionStart;
                for (CardViewAdapter adapter : mAdapters) {
                    if (mAdapter == adapter) {
                        break;
                    }
                    position += adapter.getItemCount();
                }

                notifyItemRangeRemoved(position, itemCount);
                /* In case the item decoration length is changed when removing item, invalidate all
                 * item decorations as the limitation that the item decoration length will be no
                 * changed.
                 */
                if (mRecyclerView != null) {
                    mRecyclerView.invalidateItemDecorations();
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);

                int position = positionStart;
                for (CardViewAdapter adapter : mAdapters) {
                    if (mAdapter == adapter) {
                        break;
                    }
                    position += adapter.getItemCount();
                }
                notifyItemRangeChanged(position, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                int position = positionStart;
                for (CardViewAdapter adapter : mAdapters) {
                    if (mAdapter == adapter) {
                        break;
                    }
                    position += adapter.getItemCount();
                }

                notifyItemRangeInserted(position, itemCount);
                /* In case the item decoration length is changed when inserting item, invalidate all
                 * item decorations as the limitation that the item decoration length will be no
                 * changed.
                 */
                if (mRecyclerView != null) {
                    mRecyclerView.invalidateItemDecorations();
                }
            }

            @Override
            public void onChanged() {
                super.onChanged();
                // A whole-section change has no known global range, so the entire list is
                // refreshed.
                notifyDataSetChanged();
            }
        }

    }
}
