/*
 * Shows the welcome page as a vertical RecyclerView of cards. onCreate builds a CardViewManager, a
 * serial lazy loader and the shared thumbnail memory cache, and gets from the manager one combined
 * adapter that lives as long as the fragment. onCreateView builds the list, its offsets and
 * animator, attaches a swipe helper that hands removals to the manager, and sets the adapter. The
 * lifecycle callbacks pass resume and pause to the manager and the loader, and onDestroy shuts the
 * loader down. mFocusedItem is read from the saved state bundle and written back to it.
 */
package com.velnenor.moviecreator.rmm.cardview;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;
import com.velnenor.moviecreator.rmm.util.MovieCreatorUtil;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.view.Dimensions;
import com.velnenor.utility.widget.OffsetItemDecoration;

/**
 * A CardView class.
 */
public class CardViewListFragment extends Fragment {

    /**
     * Bundle key under which mFocusedItem is written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String KEY_FOCUSED_ITEM = "focused_item";

    private CardViewManager mCardManager;

    private CardViewManager.CardListAdapter mCardListAdapter;

    private LazyLoaderManager mLoaderManager;

    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLayoutManager;

    private Parcelable mFocusedItem;

    /**
     * Space kept above the first card, set in onCreateView as the status bar margin plus the
     * header height.
     */
    private int mHeaderOffset;

    /**
     * Built with the fragment but attached only in onCreateView; its callbacks read mCardManager,
     * which is set in onCreate.
     */
    private ItemTouchHelper mSwipeTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Allows right swipes only, and only where the combined adapter says the card at that
            // position can be swiped; returning 0 allows neither drag nor swipe for that holder.
            return mCardManager.isSwipeEnabled(viewHolder.getAdapterPosition()) ? makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE,
                                                                                            ItemTouchHelper.RIGHT) : 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Cards are never reordered, so a drag reports no move.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            // The owning child adapter removes the card and, if removal succeeds, tells its
            // listener, which shows the undo snackbar.
            mCardManager.removeItem(viewHolder.getAdapterPosition());
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // The card fades in a straight line with swipe distance: a 400 px wide card swiped
                // 100 px gets alpha 1 - 100/400 = 0.75, and reaches 0 at full width.
                float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
                viewHolder.itemView.setAlpha(alpha);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Holders are recycled, so full opacity must come back once a swipe ends or is
            // cancelled.
            viewHolder.itemView.setAlpha(1.0f);
        }
    });

    /**
     * Create a {@link CardViewListFragment}.
     *
     * @return a {@link CardViewListFragment} instance.
     */
    public static CardViewListFragment create() {
        return new CardViewListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("  UI").pet();

        mCardManager = new CardViewManager(getActivity(), this);
        mLoaderManager = LazyLoaderManager.Factory.newSerialLoaderManager(5,
                MovieCreatorUtil.getLockProviderForImageLoader());
        MemoryCacheManager thumbnailCache = MemoryCacheManager.getInstance(getActivity());
        // The adapter is made once per fragment instance and outlives the view; onCreateView
        // attaches it again each time.
        mCardListAdapter = mCardManager.createCardViewList(mLoaderManager, thumbnailCache);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dog.d("  UI").pet();

        Dimensions.initialize(getActivity());

        View view = inflater.inflate(R.layout.highlight_list_welcome_page_layout, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        mRecyclerView.setHasFixedSize(true);
        // Any touch on the list closes a pending undo snackbar; returning false leaves the event
        // to the RecyclerView, so scrolling and swiping still work.
        mRecyclerView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mCardManager.dismissSnackbar();
                        return false;
                    }
                }
        );

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        OffsetItemDecoration itemDecoration = new OffsetItemDecoration(getActivity());
        itemDecoration.setOrientation(LinearLayoutManager.VERTICAL);
        Resources resources = getResources();
        // Given to the decoration as the header offset; with a 24 px margin and a 56 px header,
        // for example, the first card starts 80 px down.
        mHeaderOffset = resources.getDimensionPixelSize(R.dimen.status_bar_margin_top) +
                resources.getDimensionPixelSize(R.dimen.sliding_vertical_layout_header_height);
        itemDecoration.setHeaderOffset(mHeaderOffset);
        itemDecoration.setFooterOffset(resources.getDimensionPixelSize(R.dimen.highlight_list_welcome_page_padding_bottom));
        mRecyclerView.addItemDecoration(itemDecoration);

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // With change animations off, a card redrawn after a range-changed notice is updated in
        // place instead of cross-fading.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(defaultItemAnimator);

        mSwipeTouchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(mCardListAdapter);

        // mFocusedItem is set only when the view is rebuilt from saved state; otherwise it keeps
        // its current value.
        if (savedInstanceState != null) {
            mFocusedItem = savedInstanceState.getParcelable(KEY_FOCUSED_ITEM);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dog.d("  UI").pet();

        if (mCardManager != null) {
            mCardManager.onResume();
        }
        // The loader resumes after the manager; onPause undoes the two steps in reverse order.
        mLoaderManager.resume();
    }

    @Override
    public void onPause() {
        Dog.d("  UI").pet();

        // Loading stops first; the manager's onPause then closes the snackbar and cancels the
        // latest-event request.
        mLoaderManager.pause();
        if (mCardManager != null) {
            mCardManager.onPause();
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Dog.d("  UI").pet();

        outState.putParcelable(KEY_FOCUSED_ITEM, mFocusedItem);
    }

    @Override
    public void onDestroyView() {
        Dog.d("  UI").pet();

        // The adapter outlives this view, so removing it here makes it clear its RecyclerView
        // reference through onDetachedFromRecyclerView.
        mRecyclerView.setAdapter(null);
        mRecyclerView = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The loader is only created in onCreate, so after shutdown this instance can't load
        // again.
        mLoaderManager.shutdown();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Dog.d("  UI")
                .arg("requestCode", requestCode)
                .arg("resultCode", resultCode)
                .msg(new DogIntent("data", data))
                .pet();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
