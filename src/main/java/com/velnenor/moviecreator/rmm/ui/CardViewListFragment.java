/*
 * Hosts a vertical RecyclerView of cards supplied by CardViewManager and forwards each lifecycle
 * callback to that manager. It also pauses, resumes and shuts down a lazy image loader alongside
 * the manager. onCreate builds the manager, loader and adapter, and onCreateView only attaches
 * them, so the adapter outlives view recreation and is detached in onDestroyView. Cards the
 * manager allows can be swiped right to remove them, fading as they move. When the launching
 * intent carries an event summary URI, onResume scrolls that card to just below the header, once
 * per URI.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.timeline.TimelineUtils;
import com.velnenor.moviecreator.rmm.ui.util.Dimensions;
import com.velnenor.moviecreator.rmm.ui.util.LazyLoaderManager;
import com.velnenor.moviecreator.rmm.ui.util.LockProvider;
import com.velnenor.moviecreator.rmm.ui.util.MemoryCacheManager;
import com.velnenor.moviecreator.rmm.ui.widget.OffsetItemDecoration;
import com.velnenor.moviecreator.util.LogUtil;

public class CardViewListFragment extends Fragment {

    private static final String TAG = CardViewListFragment.class.getSimpleName();

    /**
     * Bundle key for the URI last scrolled to, so that a recreated fragment does not scroll to it
     * again.
     */
    private static final String KEY_FOCUSED_ITEM = "focused_item";

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    private CardViewManager mCardManager;
    private CardViewManager.CardListAdapter mCardListAdapter;
    private LazyLoaderManager mLoaderManager;

    /**
     * Sum of the status bar and top bar heights. It serves both as the list's top decoration and
     * as the scroll offset, so a focused card lands just below the header.
     */
    private int mHeaderOffset;

    /**
     * URI most recently handled by moveToCardPositionIfNeeded; it is compared with the intent
     * extra so each URI triggers at most one scroll.
     */
    private Parcelable mFocusedItem;

    public static CardViewListFragment create() {
        return new CardViewListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreate(savedInstanceState=" + savedInstanceState + ")");
        super.onCreate(savedInstanceState);

        mCardManager = new CardViewManager(getActivity(), this);

        final LockProvider lock = TimelineUtils.getLockProviderForImageLoader();
        // The lock comes from TimelineUtils, which installs limits of two video-decoding and three
        // photo-decoding tasks.
        mLoaderManager = LazyLoaderManager.Factory.newSerialLoaderManager(5, lock);

        final MemoryCacheManager cacheManager = MemoryCacheManager.getInstance(getActivity());

        // The adapter is made once per fragment instance, and the same instance is reattached each
        // time views are rebuilt.
        mCardListAdapter = mCardManager.createCardViewList(mLoaderManager, cacheManager);

        mCardManager.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreateView(savedInstanceState=" + savedInstanceState + ")");
        Dimensions.initialize(getActivity());

        View rootView = inflater.inflate(R.layout.highlight_list_welcome_page_layout, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
        // Declares that the RecyclerView's own size does not depend on adapter contents, so
        // changes to the items need not relayout the whole list.
        mRecyclerView.setHasFixedSize(true);
        // dismiss snackbar when the list is touched
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCardManager.dismissSnackbar();
                // Returning false leaves the event unconsumed, so scrolling and swiping still work
                // after the snackbar is dismissed.
                return false;
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // This decoration provides header and footer offsets for the list.

        OffsetItemDecoration itemDecoration = new OffsetItemDecoration(getActivity());
        // vertical
        itemDecoration.setOrientation(1);

        final Resources resources = getResources();

        final int topBarHeight = resources.getDimensionPixelSize(R.dimen.sliding_vertical_layout_header_height);
        final int statusBarHeight = resources.getDimensionPixelSize(R.dimen.status_bar_margin_top);
        // For example, a 24px status bar margin plus a 56px header gives an 80px offset.
        mHeaderOffset = statusBarHeight + topBarHeight;

        itemDecoration.setHeaderOffset(mHeaderOffset);

        final int footerOffset = resources.getDimensionPixelSize(R.dimen.highlight_list_welcome_page_padding_bottom);
        itemDecoration.setFooterOffset(footerOffset);
        mRecyclerView.addItemDecoration(itemDecoration);

        // disable change animation
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, updated items rebind in place instead of cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(itemAnimator);

        // attach item touch helper for supporting swipe items
        mSwipeTouchHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setAdapter(mCardListAdapter);

        // restore the focused item
        if(savedInstanceState != null) {
            // Without saved state, mFocusedItem stays null, so the first onResume may scroll.
            mFocusedItem = savedInstanceState.getParcelable(KEY_FOCUSED_ITEM);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        LogUtil.logD(TAG, "onStart()");
        super.onStart();

        if(mCardManager != null) {
            mCardManager.onStart();
        }
    }

    @Override
    public void onResume() {
        LogUtil.logD(TAG, "onResume()");
        super.onResume();

        if(mCardManager != null) {
            mCardManager.onResume();
        }

        // The loader resumes after the manager and is paused in onPause before it.
        mLoaderManager.resume();

        // Runs on every resume but scrolls only when the intent's URI differs from mFocusedItem.
        moveToCardPositionIfNeeded();
    }

    @Override
    public void onPause() {
        LogUtil.logD(TAG, "onPause()");
        super.onPause();

        mLoaderManager.pause();

        if(mCardManager != null) {
            mCardManager.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.logD(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);

        if(mCardManager != null) {
            mCardManager.onSaveInstanceState(outState);
        }

        // Stored even when null, so a restored fragment sees the same "nothing focused yet" state.
        outState.putParcelable(KEY_FOCUSED_ITEM, mFocusedItem);
    }

    @Override
    public void onStop() {
        LogUtil.logD(TAG, "onStop()");
        super.onStop();

        if(mCardManager != null) {
            mCardManager.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        LogUtil.logD(TAG, "onDestroyView()");

        // Detaches the long-lived adapter from the discarded view before dropping the reference.
        mRecyclerView.setAdapter(null);
        mRecyclerView = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Shutdown happens only here, matching the loader's creation in onCreate rather than the
        // view lifecycle.
        mLoaderManager.shutdown();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logD(TAG, "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        mCardManager.onActivityResult(requestCode, resultCode);
    }

    private void moveToCardPositionIfNeeded() {
        Intent intent = getActivity().getIntent();

        if(shouldShowCardView(intent)) {
            Parcelable eventSummaryUri = intent.getParcelableExtra("com.velnenor.moviecreator.rmm.intent.extra.EVENT_SUMMARY_URI");
            // Skips the scroll when there is no URI or it is already focused. For example, after
            // restoring saved state with the same URI, nothing moves.
            if(eventSummaryUri != null && !eventSummaryUri.equals(mFocusedItem)) {
                int position = mCardListAdapter.getItemPosition(eventSummaryUri);

                // NO_POSITION means the adapter holds no card for this URI.
                if(position != RecyclerView.NO_POSITION) {
                    // Posting defers the scroll until the list has had a chance to lay out its
                    // items.
                    mRecyclerView.post(new Runnable() {

                        @Override
                        public void run() {
                            mLayoutManager.scrollToPositionWithOffset(position, mHeaderOffset);
                        }
                    });
                }
            }

            // Recorded even when no card was found or the URI is null, so the same URI is not
            // searched again on the next resume.
            mFocusedItem = eventSummaryUri;
        }
    }

    /**
     * Checks whether the given intent should show card list view or not.
     */
    public static boolean shouldShowCardView(Intent intent) {
        // Requires one of the two actions and the event summary URI extra; an intent with the
        // action alone returns false.
        return ("com.velnenor.moviecreator.rmm.intent.action.VIEW_FACEBOOK_EVENT".equals(intent.getAction()) ||
                "com.velnenor.moviecreator.rmm.intent.action.ACTION_CREATE_FACEBOOK_HIGHLIGHT_MOVIE".equals(intent.getAction())) &&
                intent.hasExtra("com.velnenor.moviecreator.rmm.intent.extra.EVENT_SUMMARY_URI");
    }

    private ItemTouchHelper mSwipeTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Allows only rightward swipes, and only for cards the manager permits; returning 0
            // disables both drag and swipe.
            return mCardManager.isSwipeEnabled(viewHolder.getAdapterPosition()) ?
                    makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.RIGHT) : 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Reordering is not supported.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The adapter position is read at swipe time, so it reflects any earlier removals.
            mCardManager.removeItem(viewHolder.getAdapterPosition());
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Alpha falls linearly with the swipe distance: dX = 0 gives 1, half the width
                // gives 0.5, and the full width gives 0.
                float alpha = 1.0f - Math.abs(dX) / ((float) viewHolder.itemView.getWidth());
                viewHolder.itemView.setAlpha(alpha);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Views are recycled, so the swipe fade must be undone or a reused card would appear
            // faded.
            viewHolder.itemView.setAlpha(1.0f);
        }
    });
}
