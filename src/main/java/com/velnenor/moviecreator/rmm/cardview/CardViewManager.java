/*
 * Builds the welcome-page cards from child CardViewAdapters made by the welcome, latest-event and
 * Facebook-removal providers. CardListAdapter shows the children as one flat list in the order
 * they were added. It maps each global position to a child and a local position, and maps each
 * child's change notices back to global positions. A removal in any child shows an undo snackbar
 * whose action restores the last removal that was recorded. createCardViewList must run before
 * isSwipeEnabled or removeItem, which use mAdapter; onResume and onPause start and cancel the
 * latest-event request.
 */
package com.velnenor.moviecreator.rmm.cardview;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager class for card view.
 */
class CardViewManager {

    /**
     * The view type definitions.
     * WARNING! : integers should be unique among all card types.
     * Otherwise, the adapter couldn't create the correct view holder.
     */
    static final int VIEW_TYPE_WELCOME_INSTRUCTION = 1;
    static final int VIEW_TYPE_CREATE_NOW = 2;
    static final int VIEW_TYPE_LATEST_EVENT = 3;
    static final int VIEW_TYPE_FB_LOGIN = 4;
    static final int VIEW_TYPE_FB_NO_PERMISSION = 5;
    static final int VIEW_TYPE_WIDE_MOVIE = 6;
    static final int VIEW_TYPE_FB_REMOVED = 7;

    /**
     * Null until createCardViewList has run.
     */
    private CardListAdapter mAdapter;

    /**
     * The undo snackbar on screen, or null after it is dismissed or its undo is pressed; only one
     * is kept at a time.
     */
    private Snackbar mSnackbar;

    private Context mContext;

    private Fragment mFragment;

    private WelcomeLatestEventProvider mLatestEventProvider;

    private final View.OnClickListener mOnUndoSnackbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the last recorded removal is restored. A full refresh follows because the card
            // coming back moves every later global position.
            mAdapter.undoDeletion();
            mAdapter.notifyDataSetChanged();
            mSnackbar = null;
        }
    };

    public CardViewManager(Context context, Fragment fragment) {
        super();
        mContext = context;
        mFragment = fragment;
    }

    /**
     * Create the entire list of card view.
     *
     * @param loaderManager  the loader manager
     * @param thumbnailCache the memory cache manager
     * @return the list of card view
     */
    public CardListAdapter createCardViewList(LazyLoaderManager loaderManager, MemoryCacheManager thumbnailCache) {

        // Kept in a field so onResume and onPause can start and cancel its latest-event request.
        mLatestEventProvider = new WelcomeLatestEventProvider(mContext, mFragment);

        // The order children are added is their order on screen: welcome, create now, latest
        // event, Facebook removed.
        List<CardViewAdapter> providers = new ArrayList<>();

        WelcomeListProvider pickContentProvider = new WelcomeListProvider(mContext);
        providers.add(pickContentProvider.createWelcomeAdapter());
        providers.add(pickContentProvider.createCreateNowAdapter());

        providers.add(mLatestEventProvider.createAdapter());

        RemoveFacebookProvider removeFacebookProvider = new RemoveFacebookProvider(mContext);
        providers.add(removeFacebookProvider.createRemoveFacebookAdapter());

        // Every child gets the same kind of listener, so a successful removal in any card offers
        // undo.
        for (CardViewAdapter adapter : providers) {
            adapter.setListener(new CardViewAdapter.CardViewAdapterListener() {
                @Override
                public void onItemRemoved() {
                    showUndoSnackbar();
                }
            });
        }

        mAdapter = new CardListAdapter(providers);
        return mAdapter;
    }

    public void onResume() {
        Dog.d("  UI").pet();

        // Null until createCardViewList has run, so a resume before that does nothing.
        if (mLatestEventProvider != null) {
            mLatestEventProvider.startGetLatestEvent();
        }
    }

    public void onPause() {
        Dog.d("  UI").pet();

        // The snackbar never times out by itself, so it is closed here and not left up while the
        // fragment is paused.
        dismissSnackbar();

        if (mLatestEventProvider != null) {
            mLatestEventProvider.cancel();
        }
    }

    public boolean isSwipeEnabled(int position) {
        return mAdapter.isSwipeEnabled(position);
    }

    public void removeItem(int position) {
        mAdapter.removeItem(position);
    }

    private void showUndoSnackbar() {
        // A new snackbar is made only when none is on screen. A second removal while one is
        // showing reuses it, and undo then restores only the later removal.
        if (mSnackbar == null || !mSnackbar.isShown()) {
            mSnackbar = Snackbar.make(mFragment.getActivity().findViewById(R.id.coodinator), R.string.movie_creator2_strings_file_deleted_txt,
                                      Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.movie_creator_strings_option_undo_txt, mOnUndoSnackbarClickListener);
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
     * Card list adapter class.
     */
    public static class CardListAdapter extends RecyclerView.Adapter {

        /**
         * Children in display order; an item's global position is its local position plus the item
         * counts of all children before it.
         */
        List<CardViewAdapter> mAdapters;

        private RecyclerView mRecyclerView;
        /**
         * Child and local position of the last removal, read by undoDeletion. Both removeItem and
         * the observer's onItemRangeRemoved write them.
         */
        private int mRemoveItemLocalPosition;
        private CardViewAdapter mRemoveItemAdapter;

        public CardListAdapter(List<CardViewAdapter> adapters) {
            if (adapters == null || adapters.size() == 0) {
                throw new IllegalArgumentException();
            }

            mAdapters = adapters;
            for (CardViewAdapter adapter : mAdapters) {
                adapter.registerAdapterDataObserver(new CardViewAdapterObserver(adapter));
            }
            // The combined adapter reports no stable ids, even though each child turns them on in
            // its constructor.
            setHasStableIds(false);
        }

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
            Pair<CardViewAdapter, Integer> p = getAdapterAndLocalPosition(position);
            return p.first.getItemViewType(p.second);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type alone chooses the child, so types must differ across children; the
            // first child whose hasViewType matches makes the holder, and null comes back if none
            // does.
            return getAdapter(viewType).onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Called only when item is marked dirty.
            // Usually when the proxy adapter has changed by dataSetChanged, rangeChanged, etc.
            Pair<CardViewAdapter, Integer> p = getAdapterAndLocalPosition(position);
            p.first.onBindViewHolder(holder, p.second);
        }

        @Override
        public int getItemCount() {
            // The total is the sum of all child counts, so it changes as soon as any child adds or
            // removes items.
            int count = 0;
            for (CardViewAdapter adapter : mAdapters) {
                count += adapter.getItemCount();
            }
            return count;
        }

        /**
         * The first child that finds the item decides the answer: with counts 1, 1, 3 and the
         * third child finding it at 2, the result is 1 + 1 + 2 = 4; -1 means no child has it.
         */
        public int getItemPosition(Object item) {
            int startPosition = 0;
            for (CardViewAdapter adapter : mAdapters) {
                int position = adapter.getItemPosition(item);
                if (position != -1) {
                    return startPosition + position;
                }

                startPosition += adapter.getItemCount();
            }

            return -1;
        }

        public boolean isSwipeEnabled(int position) {
            Pair<CardViewAdapter, Integer> p = getAdapterAndLocalPosition(position);
            return p.first.isSwipeEnabled(p.second);
        }

        public void removeItem(int position) {
            Pair<CardViewAdapter, Integer> p = getAdapterAndLocalPosition(position);
            mRemoveItemAdapter = p.first;
            mRemoveItemLocalPosition = p.second;
            // The removal target is recorded before the child acts; if the child then reports a
            // removed range, the observer records that child and the range start again.
            p.first.removeItem(mRemoveItemLocalPosition);
        }

        public void undoDeletion() {
            // Uses the last recorded removal; before any removal mRemoveItemAdapter is still null.
            mRemoveItemAdapter.undoDeletion(mRemoveItemLocalPosition);
        }

        private CardViewAdapter getAdapter(int viewType) {
            for (CardViewAdapter adapter : mAdapters) {
                if (adapter.hasViewType(viewType)) {
                    return adapter;
                }
            }

            return null;
        }

        /**
         * Subtracts each child's count until the position fits: with counts 1, 1, 2, 1, position 3
         * becomes 2, then 1, which lies in the third child, so the result is (third child, 1). A
         * position at or past the total returns null.
         */
        private Pair<CardViewAdapter, Integer> getAdapterAndLocalPosition(int position) {
            for (CardViewAdapter adapter : mAdapters) {
                int size = adapter.getItemCount();
                if (position < size) {
                    return Pair.create(adapter, position);
                }

                position -= size;
            }

            return null;
        }

        /**
         * Card view adapter observer class.
         */
        class CardViewAdapterObserver extends RecyclerView.AdapterDataObserver {
            CardViewAdapter mAdapter;

            public CardViewAdapterObserver(CardViewAdapter adapter) {
                super();
                mAdapter = adapter;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);

                // Store the reference of the removed item to manage undo functionality.
                mRemoveItemAdapter = mAdapter;
                mRemoveItemLocalPosition = positionStart;

                // The offset is the sum of the counts of the children before this one. The removal
                // only changed this child's count, so the offset is still right.
                int i = 0;
                for (CardViewAdapter adapt : mAdapters) {
                    if (mAdapter == adapt) {
                        break;
                    }
                    i += adapt.getItemCount();
                }

                // With counts 1, 1, 2, a removal at local 1 in the third child is reported as
                // global position 1 + 1 + 1 = 3.
                notifyItemRangeRemoved(positionStart + i, itemCount);

                if (mRecyclerView != null) {
                    // Removing an item can change which card is first or last, so decorations are
                    // measured again to place the header and footer offsets.
                    mRecyclerView.invalidateItemDecorations();
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);

                int i = 0;
                for (CardViewAdapter adapt : mAdapters) {
                    if (mAdapter == adapt) {
                        break;
                    }
                    i += adapt.getItemCount();
                }

                // Changes keep the count the same, so the global range is the local range moved by
                // the offset of earlier children.
                notifyItemRangeChanged(positionStart + i, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                int i = 0;
                for (CardViewAdapter adapt : mAdapters) {
                    if (mAdapter == adapt) {
                        break;
                    }
                    i += adapt.getItemCount();
                }

                notifyItemRangeInserted(positionStart + i, itemCount);

                if (mRecyclerView != null) {
                    mRecyclerView.invalidateItemDecorations();
                }
            }

            @Override
            public void onChanged() {
                super.onChanged();
                // A full change in one child can shift every later global position, so the whole
                // combined list is refreshed.
                CardListAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
