package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.util.LayoutUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.LinkedList;

/**
 * Main View of the timeline.
 *
 */
public class TimeLineView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener {
    private static final String TAG = TimeLineView.class.getSimpleName();

    /**
     * Shared by the remove animation and every gap-closing animation, so the tiles move in step.
     */
    private static final int REMOVE_ANIMATION_DURATION = 500;
    /**
     * Also marks no selected tile in mCurrentSelectedTile and no tile under the touch from
     * getClickedChild.
     */
    private static final int INVALID_INDEX = -1;
    private static final int TOUCH_STATE_RESTING = 0;
    private static final int TOUCH_STATE_CLICK = 1;
    private static final int TOUCH_STATE_SCROLL = 2;
    private static final int SCROLL_COURSE_NOT = -1;
    private static final int SCROLL_COURSE_LEFT = 0;
    private static final int SCROLL_COURSE_RIGHT = 1;
    private static final int SCROLL_COURSE_UP = 2;
    private static final int SCROLL_COURSE_DOWN = 3;
    private static final int LAYOUT_MODE_ABOVE = 0; // to add new item B above A
    private static final int LAYOUT_MODE_BELOW = -1; // to add new item B below A
    /**
     * In raw pixels, not scaled by density. Both starting a drag and each scroll course step must
     * exceed it.
     */
    private static final int SCROLL_THRESHOLD = 10;

    private final GestureDetector mDetector;
    private final Scroller mFlingScroller;

    /** Current Adapter */
    private TimeLineAdapter mAdapter;

    /** Tile Size */
    private int mTileWidth = 0;
    private int mTileHeight = 0;
    private int mTileDividerSize = 0;
    private int mTopHeaderMargin = 0;
    private int mTopHeaderWholeMargin = 0;

    /** Adapter Data Observer */
    private Observer mDataSetObserver;

    /** Pointer ID of the first touch down */
    private int mFirstTouchDownPointerID;
    /** Flags */
    private boolean mIsDuringEffectChange = false;
    private boolean mIsFirstOnLayout = true;
    private boolean mRotated = false;
    private boolean mIsOrientationChanged = false;
    private Orientation mOrientation = Orientation.LANDSCAPE;
    /** Scroll State */
    private int mTouchState = TOUCH_STATE_RESTING;
    private int mTouchStartX;
    private int mTouchStartY;
    private int mListLeftWhenTouch;
    private int mListTopWhenTouch;

    /** Cached Tiles */
    private LinkedList<View> mCachedViews = new LinkedList<View>();

    /** List Margin */
    private int mListVerticalTop = 0; // TopHeaderMargin is added.
    /**
     * In landscape this is the x of item 0's near edge: its left side in left-to-right layouts,
     * its right side in RTL. It moves past the view edges as the list is scrolled.
     */
    private int mListHorizontalTop = 0;
    /**
     * List origin plus this offset is where child 0 is placed. Every step that adds or drops a
     * leading child moves it by one tile plus divider so that this holds. In RTL landscape it is
     * negative, because the list grows leftward from its origin.
     */
    private int mListTopOffset = 0; // to keep adjustValueOfListOff() offset

    /** Visible Tile Indexes */
    private int mFirstVisibleItem;
    /**
     * Kept at mFirstVisibleItem plus the child count minus one. Whenever the children are dropped
     * it is set to mFirstVisibleItem - 1, so the next fill starts at the first visible item.
     */
    private int mLastVisibleItem = -1;
    private int mFirstVisibleItemBeforeRotate;

    /** Scroll Course */
    private int mBeforeMoveX = -1;
    private int mBeforeMoveY = -1;

    /** Current Selected Tile Index */
    private int mCurrentSelectedTile = -1;

    /** Listener to Get TimeLineView Events */
    private TimeLineViewListener mTimeLineViewListener = null;

    /** Scroll Runnable */
    private FlingRunnable mFlingRunnable = new FlingRunnable();

    /** Flag of Showing a UI. onClick() is disabled during showing a UI. */
    private boolean mIsChildClickEnabled = true;

    /*
     * Following functions need to be separated for portrait and landscape.
     * About this class, "portrait" means NOT for tablet.
     * In other words, landscape here indicates included tablet.
     */
    private final boolean mIsLandScape;
    private final boolean mIsTablet;

    /** Extra padding size */
    private int mExtraPadding = 0;

    /** the flag of whether scroll can be executed */
    private boolean mCanScroll = true;

    /** Number of tiles that can be displayed at the list addView time */
    private int mListDisplayTiles = 0;

    /** Constructor.
     * @param context Current Context
     * @param attrs the set of attributes
     */
    public TimeLineView(Context context, AttributeSet attrs) {
        // The list top computed next reads mTopHeaderMargin while it is still 0, because header
        // sizes are first read in onLayout, so it starts at the top padding.
        super(context, attrs);

        // give the initial value
        mListVerticalTop = getDefaultListVerticalTop();

        // Required for getChildDrawingOrder to be consulted. Without it children draw in index
        // order, and a later tile covers an earlier one while tiles overlap during animations.
        setChildrenDrawingOrderEnabled(true);
        mDetector = new GestureDetector(context, this);
        mFlingScroller = new Scroller(context, new DecelerateInterpolator());

        // Captured once here, whereas isRtl() reads the context on every call.
        mIsLandScape = SystemUtil.isLandScape(getContext());
        mIsTablet = SystemUtil.isTablet(getContext());

        // -1 means no pointer is tracked, so the next ACTION_DOWN claims the gesture.
        mFirstTouchDownPointerID = -1;
        // to animate tiles outside the time line at slot shift animation
        setClipChildren(false);
    }

    /** Sets TimeLineViewListener to this instance.
     * @param listener TimeLineViewListener
     */
    public void setListener(TimeLineViewListener listener) {
        mTimeLineViewListener = listener;
    }

    /** Returns whether any Tile is moving.
     * @return return true when a Tile is moving.
     */
    public boolean getIsAnyTileMoving() {
        return isAnyTileMoving();
    }

    /**
     * Sets the default horizontal list top.
     */
    private void getDefaultListHorizontalTop() {
        if (isRtl() && isLandScape()) {
            mListHorizontalTop = getWidth() - getPaddingRight();
        } else {
            mListHorizontalTop = getPaddingLeft();
        }
    }

    /**
     * if rotation occured, initialize the timeline.
     *
     */
    private void restoreTimeLineConditionIfRotated() {
        // Runs once after orientationChange(true). It rebuilds origin and offset so the saved item
        // becomes child 0 at the list start. A negative saved index leaves mLastVisibleItem at -1.
        if (mRotated) {
            mFirstVisibleItem = mFirstVisibleItemBeforeRotate;
            // Starting one before the first visible item lets the fill loops add that item first.
            mLastVisibleItem = mFirstVisibleItem < 0 ? -1 : mFirstVisibleItem - 1;

            if (!isLandScape() && !isTablet()) {
                if (mFirstVisibleItemBeforeRotate < 0) {
                    mListVerticalTop = getDefaultListVerticalTop();
                } else {
                    // Example: saved index 2, tile 100, divider 4, default top 10 gives a list top
                    // of -198. With the offset of 208 set below, child 0 lands at 10.
                    mListVerticalTop = getDefaultListVerticalTop() +
                            -mFirstVisibleItemBeforeRotate * (mTileHeight + mTileDividerSize);
                }

                mListTopOffset = mFirstVisibleItem * (mTileHeight + mTileDividerSize);
            } else {
                mListVerticalTop = getDefaultListVerticalTop();
                getDefaultListHorizontalTop();

                if (isRtl()) {
                    // In RTL the origin is the right edge of item 0, so scrolled items push it
                    // right. The negative offset cancels that, putting child 0 back at the inner
                    // right edge.
                    mListHorizontalTop += mFirstVisibleItemBeforeRotate * (mTileWidth + mTileDividerSize);
                    mListTopOffset = -mFirstVisibleItem * (mTileWidth + mTileDividerSize);
                } else {
                    // Example: saved index 3, tile 150, divider 4 gives an origin of -462 and an
                    // offset of 462, so child 0 starts at x 0.
                    mListHorizontalTop = -mFirstVisibleItemBeforeRotate * (mTileWidth + mTileDividerSize);
                    mListTopOffset = mFirstVisibleItem * (mTileWidth + mTileDividerSize);
                }
            }
            mRotated = false;
        }
    }

    /**
     * initialize timeline when orientation is changed.
     */
    private void restoreTimeLineConditionIfOrientationChanged() {
        // Runs once after changedOrientation(). mAdapter is non-null here because onLayout calls
        // this only inside its adapter check.
        if (mIsOrientationChanged) {
            // Clamps the first visible item so the window of mListDisplayTiles ends no later than
            // the last item. Example: 10 items, 4 display tiles, first visible 8: since 10 < 12,
            // first visible becomes 6. With 3 items it becomes 0.
            if (mAdapter.getCount() <= mListDisplayTiles) {
                mFirstVisibleItem = 0;
            } else {
                if (mAdapter.getCount() < mFirstVisibleItem + mListDisplayTiles) {
                    mFirstVisibleItem = mAdapter.getCount() - mListDisplayTiles;
                }
            }

            mLastVisibleItem = mFirstVisibleItem - 1;

            if (!isLandScape() && !isTablet()) {
                // Same pairing as after a rotation: the origin moves back by whole slots and the
                // offset cancels it, so child 0 sits at the default top.
                int itemHeightUnit = mTileHeight + mTileDividerSize;
                mListVerticalTop = getDefaultListVerticalTop() + mFirstVisibleItem
                        * -(itemHeightUnit);
                mListTopOffset = mFirstVisibleItem * itemHeightUnit;
            } else {
                mListVerticalTop = getDefaultListVerticalTop();
                int itemWidthUnit = mTileWidth + mTileDividerSize;

                if (isRtl()) {
                    // Resets the origin to the inner right edge before adding the scrolled
                    // distance, so += does not compound the previous origin.
                    getDefaultListHorizontalTop();
                    mListHorizontalTop += mFirstVisibleItem * itemWidthUnit;
                    mListTopOffset = mFirstVisibleItem * -(itemWidthUnit);
                } else {
                    mListHorizontalTop = mFirstVisibleItem * -(itemWidthUnit);
                    mListTopOffset = mFirstVisibleItem * itemWidthUnit;
                }
            }
            mIsOrientationChanged = false;
        }
    }

    /** Lays out the visible tiles.
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LogUtil.logD(TAG, "onLayout() called, changed=" + changed + ", left=" + left + ", top="
                + top + ", right=" + right + ", bottom=" + bottom);

        super.onLayout(changed, left, top, right, bottom);
        // Tile, divider and header sizes are re-read on every layout, before the restore steps
        // below multiply by them.
        getTimeLineTileLayoutValue();

        // The default horizontal origin needs the final width and padding, which are only known
        // once layout runs.
        if (mIsFirstOnLayout) {
            getDefaultListHorizontalTop();
            mIsFirstOnLayout = false;
        }

        if (mAdapter != null) {

            // Rotation restore runs before orientation restore, and both rewrite the same origin
            // and offset fields. When both flags are set the orientation result stands, and
            // adjustValueOfListTop then clamps it.
            restoreTimeLineConditionIfRotated();
            restoreTimeLineConditionIfOrientationChanged();

            /*
             * Keep the list top within its limits.
             */
            adjustValueOfListTop();

            /* Initialize */
            if (getChildCount() == 0 && mAdapter.getCount() > 0) {

                // With no children this relies on mLastVisibleItem being mFirstVisibleItem - 1, as
                // the restore steps and the observer set it. A single forward fill from child 0's
                // position then builds the whole visible run.
                if (!isLandScape() && !isTablet()) {
                    fillListDown(mListVerticalTop + mListTopOffset);
                } else {
                    if (isRtl()) {
                        fillListSlideLeftforBidi(mListHorizontalTop + mListTopOffset);
                    } else {
                        fillListSlideRight(mListHorizontalTop + mListTopOffset);
                    }
                }

            } else {
                // Out-of-range children are dropped first, so the fill steps measure edges from
                // the children that remain.
                removeNonVisibleViews();
                fillList();
            }

            // Children are measured when added but get bounds only here, so this must follow every
            // add or remove.
            positionItems();
            invalidate();

            if (mTimeLineViewListener != null) {
                mTimeLineViewListener.onLayoutUpdate();
            }
        }
    }
    /*
     * (non-Javadoc)
     *
     * @see android.view.ViewGroup#getChildDrawingOrder(int, int)
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Draw child in reverse-order.
        // It means that first child in list view is in the front of views.
        return childCount - i - 1;
    }

    /** Gets adapter from this view.
     * @see android.widget.AdapterView#getAdapter()
     */
    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    /** Does Nothing.
     * @see android.widget.AdapterView#getSelectedView()
     */
    @Override
    public View getSelectedView() {
        // Does Nothing.
        return null;
    }

    /** Sets adapter to this view.
     * @see android.widget.AdapterView#setAdapter(android.widget.Adapter)
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // Clears old children and recycled tiles so views bound to the previous adapter are not
        // reused.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mCachedViews.clear();
            removeAllViewsInLayout();
            mAdapter = null;
        }
        if (adapter != null) {
            // Only TimeLineAdapter instances are accepted; any other Adapter throws
            // ClassCastException here.
            mAdapter = (TimeLineAdapter) adapter;
            mDataSetObserver = new Observer();
            adapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    /** Does Nothing.
    * @see android.widget.AdapterView#setSelection(int)
    */
    @Override
    public void setSelection(int position) {
        // Does Nothing.
    }

    /** Returns false to handle pressed state by this.
     * @see android.widget.AdapterView#shouldDelayChildPressedState()
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /** Save Selected tile. {@inheritDoc} */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        SavedState ss = new SavedState(state);

        // Only the selected tile index is saved; the scroll position is not part of this state.
        ss.selectedTileIndex = mCurrentSelectedTile;

        return ss;
    }

    /** Restore Selected state. {@inheritDoc} */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        mCurrentSelectedTile = ss.selectedTileIndex;

    }

    /** @return True if landscape. */
    private boolean isLandScape() {
        return mIsLandScape;
    }

    /** @return True if tablet.  */
    private boolean isTablet() {
        return mIsTablet;
    }

    /**
     * Adjust mListTopOffset.
     */
    private void adjustValueOfListOffset() {
        LogUtil.logD(TAG, "adjustValueOfListOff() called.");

        if (!isLandScape() && !isTablet()) {
            adjustValueOfListOffsetForPortrait();
        } else {
            if (isRtl()) {
                adjustValueOfListOffsetForLandScapeBidi();
            } else {
                adjustValueOfListOffsetForLandScape();
            }

        }
    }

    /**
     * Adjust mListTopOffset for vertical direction.
     */
    private void adjustValueOfListOffsetForPortrait() {
        LogUtil.logD(TAG, "adjustValueOfListOffsetForPortrait() called.");

        // Get max number of view in time line.
        int remainingHeight = getHeightWithoutPadding();
        boolean isPermanentDivider = false;
        int maxView = 0;

        // Counts the tiles that touch the padded height, the last one possibly cut off, and
        // records whether a divider still fits after it. Example: height 250, tile 100, divider 10
        // gives three tiles, the third cut off, so isPermanentDivider ends false.
        while (remainingHeight > 0) {
            remainingHeight -= mTileHeight;
            ++maxView;

            if (remainingHeight >= mTileDividerSize) {
                remainingHeight -= mTileDividerSize;
                isPermanentDivider = true;
            } else {
                isPermanentDivider = false;
            }
        }

        // Calc first visible item.
        mFirstVisibleItem = mAdapter.getCount() - 1 - (maxView - 1);

        if (mFirstVisibleItem < 0) {
            mFirstVisibleItem = 0;
        }
        // Continuing the example with 10 items: first visible 7, offset 770, over = 300 + 20 - 250
        // = 70. The list top becomes -840, so with no top padding the last tile's bottom lands
        // exactly at 250.
        mListTopOffset = mFirstVisibleItem * (mTileHeight + mTileDividerSize);

        // Adjust mListTopOffset
        int over = (isPermanentDivider)
                ? ((mTileHeight + mTileDividerSize) * maxView - getHeightWithoutPadding())
                : (mTileHeight * maxView + mTileDividerSize * (maxView - 1) - getHeightWithoutPadding());

        // Negative value of the total offset.
        mListVerticalTop = -(mListTopOffset + over);
    }

    /**
     * Adjust mListTopOffset for horizontal direction (LeftToRight).
     */
    private void adjustValueOfListOffsetForLandScape() {
        LogUtil.logD(TAG, "adjustValueOfListOffsetForLandScape() called.");

        // Get max number of view in time line.
        int remainingWidth = getWidthWithoutPadding();
        boolean isPermanentDivider = false;
        int maxView = 0;

        while (remainingWidth > 0) {
            remainingWidth -= mTileWidth;
            ++maxView;

            if (remainingWidth >= mTileDividerSize) {
                remainingWidth -= mTileDividerSize;
                isPermanentDivider = true;
            } else {
                isPermanentDivider = false;
            }
        }

        // Calc first visible item.
        mFirstVisibleItem = mAdapter.getCount() - 1 - (maxView - 1);

        if (mFirstVisibleItem < 0) {
            mFirstVisibleItem = 0;
        }
        mListTopOffset = mFirstVisibleItem * (mTileWidth + mTileDividerSize);

        // Adjust mListTopOffset
        int over = (isPermanentDivider)
                ? ((mTileWidth + mTileDividerSize) * maxView - getWidthWithoutPadding())
                : (mTileWidth * maxView + mTileDividerSize * (maxView - 1) - getWidthWithoutPadding());

        // Negative value of the total offset.
        mListHorizontalTop = -(mListTopOffset + over);
    }

    /**
     * Adjust mListTopOffset for horizontal direction (RightToLeft).
     */
    private void adjustValueOfListOffsetForLandScapeBidi() {
        LogUtil.logD(TAG, "adjustValueOfListOffsetForLandScapeBidi() called.");

        // Get max number of view in time line.
        int remainingWidth = getWidthWithoutPadding();
        boolean isPermanentDivider = false;
        int maxView = 0;

        while (remainingWidth > 0) {
            remainingWidth -= mTileWidth;
            ++maxView;

            if (remainingWidth >= mTileDividerSize) {
                remainingWidth -= mTileDividerSize;
                isPermanentDivider = true;
            } else {
                isPermanentDivider = false;
            }
        }

        // Calc first visible item.
        mFirstVisibleItem = mAdapter.getCount() - 1 - (maxView - 1);

        if (mFirstVisibleItem < 0) {
            mFirstVisibleItem = 0;
        }
        mListTopOffset = -(mFirstVisibleItem * (mTileWidth + mTileDividerSize));

        // Adjust mListTopOffset
        int over = (isPermanentDivider)
                ? ((mTileWidth + mTileDividerSize) * maxView - getWidthWithoutPadding())
                : (mTileWidth * maxView + mTileDividerSize * (maxView - 1) - getWidthWithoutPadding());

        // compute total offset
        mListHorizontalTop = -(mListTopOffset - over - getWidth() - getPaddingRight());

    }
    /** Removes views that are outside the time line.
     * Called by onLayout().
     */
    private void removeNonVisibleViews() {
        LogUtil.logD(TAG, "removeNonVisibleViews() called");

        if (!isLandScape() && !isTablet()) {
            removeNonVisibleViewsForPortrait();
        } else {
            if (isRtl()) {
                removeNonVisibleViewsForLandscapeBidi();
            } else {
                removeNonVisibleViewsForLandscape();
            }
        }
    }

    /**
     * Both loops stop while one child remains, so child 0 keeps anchoring mFirstVisibleItem and
     * the offset.
     */
    private void removeNonVisibleViewsForPortrait() {
        LogUtil.logD(TAG, "removeNonVisibleViewsForPortrait() called");
        /*
         * Preprocess for float list top. We need to compensate list top (Y-axis)
         * as float minus pixel then remove the firstchildview.
         */
        int currentTop = mListVerticalTop + mListTopOffset;
        int childCount = getChildCount();

        /* Remove top side Views */
        if (childCount > 1) {
            View child = getChildAt(0);

            // The edge is the top padding plus mExtraPadding, the same edge fillListUp fills to.
            while (child != null &&
                    (currentTop + child.getHeight() < getPaddingTop() + mExtraPadding)) {
                currentTop += child.getHeight() + mTileDividerSize;

                removeViewInLayout(child);
                addViewToCache(child);
                childCount--;
                mFirstVisibleItem++;
                // Each removed leading child advances both the first index and the offset by one
                // slot, keeping origin plus offset on the new child 0.
                mListTopOffset += child.getMeasuredHeight() + mTileDividerSize;

                if (childCount > 1) {
                    child = getChildAt(0);
                } else {
                    child = null;
                }
            }
        }

        childCount = getChildCount();

        /* Remove bottom side Views */
        if (childCount > 1) {
            View child = getChildAt(childCount - 1);

            // Trailing children leave once their top is past the padded height; each one lowers
            // mLastVisibleItem.
            while (child != null && getCalculatedTop(childCount - 1) > getHeightWithoutPadding()) {
                removeViewInLayout(child);
                addViewToCache(child);
                childCount--;
                mLastVisibleItem--;

                if (childCount > 1) {
                    child = getChildAt(childCount - 1);
                } else {
                    child = null;
                }
            }
        }
    }

    /**
     * Same rules as the portrait version along x. The right-side loop may begin with a single
     * child but never removes the last one.
     */
    private void removeNonVisibleViewsForLandscape() {
        LogUtil.logD(TAG, "removeNonVisibleViewsForLandscape() called");
        /*
         * Preprocess for float list top. We need to compensate list top (X-axis)
         * as float minus pixel then remove the firstchildview.
         */
        int currentLeft = mListHorizontalTop + mListTopOffset;
        int childCount = getChildCount();

        /* Remove left side Views */
        if (childCount > 1) {
            View child = getChildAt(0);

            while (child != null &&
                    (currentLeft + child.getWidth() < getPaddingLeft())) {
                currentLeft += child.getWidth() + mTileDividerSize;

                removeViewInLayout(child);
                addViewToCache(child);
                childCount--;
                mFirstVisibleItem++;
                mListTopOffset += child.getMeasuredWidth() + mTileDividerSize;

                if (childCount > 1) {
                    child = getChildAt(0);
                } else {
                    child = null;
                }
            }
        }

        childCount = getChildCount();

        /* Remove right side Views */
        if (childCount > 0) {
            View child = getChildAt(childCount - 1);
            while (child != null &&
                    getCalculatedLeftSidePosition(childCount - 1) > getWidthWithoutPadding()) {
                removeViewInLayout(child);
                addViewToCache(child);
                childCount--;
                mLastVisibleItem--;

                if (childCount > 1) {
                    child = getChildAt(childCount - 1);
                } else {
                    child = null;
                }
            }
            // Keeps mLastVisibleItem from dropping below -1, the value for nothing shown.
            if (mLastVisibleItem < -1) {
                mLastVisibleItem = -1;
            }
        }
    }

    /**
     * In RTL child 0 is the rightmost tile. Leading tiles leave past the inner right edge,
     * trailing ones past x 0, and the negative offset falls as leading tiles go.
     */
    private void removeNonVisibleViewsForLandscapeBidi() {
        LogUtil.logD(TAG, "removeNonVisibleViewsForLandscapeBidi() called");
        /*
         * Preprocess for float list top. We need to compensate list top (X-axis)
         * as float minus pixel then remove the firstchildview.
         */
        int currentLeft = mListHorizontalTop + mListTopOffset;
        int childCount = getChildCount();

        /* Remove right side Views */
        if (childCount > 1) {
            View child = getChildAt(0);
            while (child != null &&
                    (currentLeft - child.getWidth() > getWidth() - getPaddingRight())) {
                currentLeft -= child.getWidth() + mTileDividerSize;
                removeViewInLayout(child);
                addViewToCache(child);
                childCount--;
                mFirstVisibleItem++;
                mListTopOffset -= child.getMeasuredWidth() + mTileDividerSize;

                if (childCount > 1) {
                    child = getChildAt(0);
                } else {
                    child = null;
                }
            }
        }

        childCount = getChildCount();

        /* Remove left side Views */
        if (childCount > 0) {
            View child = getChildAt(childCount - 1);
            while (child != null
                    && getCalculatedRightSidePositionBidi(childCount - 1) < 0) {
                removeViewInLayout(child);
                addViewToCache(child);
                childCount--;
                mLastVisibleItem--;

                if (childCount > 1) {
                    child = getChildAt(childCount - 1);
                } else {
                    child = null;
                }
            }
        }
        if (mLastVisibleItem < -1) {
            mLastVisibleItem = -1;
        }
    }

    /**
     * These helpers sum getWidth or getHeight of earlier children, so they give real edges only
     * for children that already have bounds from a previous positionItems pass.
     */
    private int getCalculatedLeftSidePosition(int childIndex) {
        int ret = mListHorizontalTop + mListTopOffset;

        for (int i = 0; i < childIndex; i++) {
            ret += getChildAt(i).getWidth();
        }
        if (childIndex > 0) {
            ret += (childIndex - 1) * mTileDividerSize;
        }
        return ret;
    }

    private int getCalculatedLeftSidePositionBidi(int childIndex) {
        int ret = mListHorizontalTop + mListTopOffset;

        for (int i = 0; i < childIndex + 1; i++) {
            ret -= getChildAt(i).getWidth();
        }

        if (childIndex > 0) {
            ret -= (childIndex - 1) * mTileDividerSize;
        }

        return ret;
    }

    private int getCalculatedTop(int childIndex) {
        int ret = mListVerticalTop + mListTopOffset;

        for (int i = 0; i < childIndex; i++) {
            ret += getChildAt(i).getHeight();
        }

        return ret;
    }

    private int getCalculatedRightSidePosition(int childIndex) {
        int ret = mListHorizontalTop + mListTopOffset;

        for (int i = 0; i < childIndex + 1; i++) {
            ret += getChildAt(i).getWidth();
        }

        if (childIndex > 0) {
            ret += (childIndex - 1) * mTileDividerSize;
        }

        return ret;
    }
    private int getCalculatedRightSidePositionBidi(int childIndex) {
        int ret = mListHorizontalTop + mListTopOffset;

        for (int i = 0; i < childIndex; i++) {
            ret -= getChildAt(i).getWidth();
        }

        if (childIndex > 0) {
            ret -= (childIndex - 1) * mTileDividerSize;
        }

        return ret;
    }

    private int getCalculatedBottom(int childIndex) {
        int ret = mListVerticalTop + mListTopOffset;

        for (int i = 0; i < childIndex + 1; i++) {
            ret += getChildAt(i).getHeight();
        }

        return ret;
    }

    /** Add view to the time line.
     * Called by onLayout().
     */
    private void fillList() {
        LogUtil.logD(TAG, "fillList() called");
        if (!isLandScape() && !isTablet()) {
            fillListForPortrait();
        } else {
            fillListForLandscape();
        }
    }

    private void fillListForPortrait() {
        LogUtil.logD(TAG, "fillListForPortrait() called");

        final int currentTop = mListVerticalTop + mListTopOffset;
        // Prepending changes child 0 and the offset, so the bottom edge is taken only after
        // filling upward.
        fillListUp(currentTop);

        // With no children the downward fill starts at child 0's expected top.
        int bottomEdge = currentTop;

        if (getChildCount() > 0) {
            bottomEdge = getCalculatedBottom(getChildCount() - 1);
        }

        fillListDown(bottomEdge);
    }

    private void fillListForLandscape() {
        LogUtil.logD(TAG, "fillListForLandscape() called");

        if (isRtl()) {
            final int currentLeft = mListHorizontalTop + mListTopOffset;
            fillListSlideRightforBidi(currentLeft);
        } else {
            final int currentLeft = mListHorizontalTop + mListTopOffset;
            fillListSlideLeft(currentLeft);
        }

        if (isRtl()) {
            int rightEdge = mListHorizontalTop + mListTopOffset;

            if (getChildCount() > 0) {
                rightEdge = getCalculatedLeftSidePositionBidi(getChildCount() - 1);
            }

            fillListSlideLeftforBidi(rightEdge);
        } else {
            int leftEdge = mListHorizontalTop + mListTopOffset;

            if (getChildCount() > 0) {
                leftEdge = getCalculatedRightSidePosition(getChildCount() - 1);
            }

            fillListSlideRight(leftEdge);
        }
    }

    /**
     * @param currentLeft left side position of the first visible tile
     */
    private void fillListSlideLeft(int currentLeft) {
        LogUtil.logD(TAG, "fillListSlideLeft() called, firstItemLeftSidePosition=" + currentLeft);
        View child;

        /*
         * If there are hidden top tiles, we need to fill in.
         */
        while (mFirstVisibleItem > 0 && currentLeft > getPaddingLeft()) {
            // Prepends one item per pass and moves the offset back by its width plus divider.
            // Stops at item 0 or once the gap at the left padding is covered.
            mFirstVisibleItem--;

            child = getView(mFirstVisibleItem);

            addAndMeasureChild(child, LAYOUT_MODE_ABOVE);

            currentLeft -= child.getMeasuredWidth() + mTileDividerSize;
            mListTopOffset -= child.getMeasuredWidth() + mTileDividerSize;
        }
    }

    /**
     * @param currentLeft right side position of the first visible tile
     */
    private void fillListSlideRightforBidi(int currentLeft) {
        LogUtil.logD(TAG, "fillListSlideLeft() called, firstItemRightSidePosition=" + currentLeft);
        View child;

        /*
         * If there are hidden top tiles, we need to fill in
         */
        while (mFirstVisibleItem > 0 && currentLeft < getWidth() - getPaddingRight()) {
            // RTL counterpart. The offset grows, since RTL offsets are negative and a new leading
            // tile sits further right.
            mFirstVisibleItem--;

            child = getView(mFirstVisibleItem);

            addAndMeasureChild(child, LAYOUT_MODE_ABOVE);

            currentLeft += child.getMeasuredWidth() + mTileDividerSize;
            mListTopOffset += child.getMeasuredWidth() + mTileDividerSize;
        }
    }

    /**
     * @param currentTop top position of the first visible tile
     */
    private void fillListUp(int currentTop) {
        LogUtil.logD(TAG, "fillListUp() called, firstItemTop=" + currentTop);
        View child;

        /*
         * If there are hidden top tiles, we need to fill in
         */
        while (mFirstVisibleItem > 0 && currentTop > getPaddingTop() + mExtraPadding) {
            mFirstVisibleItem--;

            child = getView(mFirstVisibleItem);

            addAndMeasureChild(child, LAYOUT_MODE_ABOVE);

            currentTop -= child.getMeasuredHeight() + mTileDividerSize;
            mListTopOffset -= child.getMeasuredHeight() + mTileDividerSize;
        }
    }

    /**
     * @param rightEdge right side position of the last visible tile
     */
    private void fillListSlideRight(int rightEdge) {
        LogUtil.logD(TAG, "fillListSlideRight() called, lastItemRightSidePosition=" + rightEdge);
        View child = null;

        /*
         * If there are hidden following tiles, we need to fill in
         */
        while (rightEdge < getWidth() - getPaddingRight()
                && mLastVisibleItem < mAdapter.getCount() - 1) {
            // Appends until the right padding is reached or the adapter runs out; mLastVisibleItem
            // counts each appended item.
            mLastVisibleItem++;

            child = getView(mLastVisibleItem);
            addAndMeasureChild(child, LAYOUT_MODE_BELOW);

            rightEdge += child.getMeasuredWidth() + mTileDividerSize;
        }
    }

    /**
     * @param bottomEdge left side position of the last visible tile
     */
    private void fillListSlideLeftforBidi(int bottomEdge) {
        LogUtil.logD(TAG, "fillListSlideLeftforBidi() called, lastItemLeftSidePosition=" + bottomEdge);
        View child = null;

        /*
         * If there are hidden following tiles, we need to fill in
         */
        while (bottomEdge > getPaddingLeft() && mLastVisibleItem < mAdapter.getCount() - 1) {
            mLastVisibleItem++;

            child = getView(mLastVisibleItem);
            addAndMeasureChild(child, LAYOUT_MODE_BELOW);

            bottomEdge -= child.getMeasuredWidth() + mTileDividerSize;
        }
    }

    /**
     * @param bottomEdge bottom position of the last visible tile
     */
    private void fillListDown(int bottomEdge) {
        LogUtil.logD(TAG, "fillListDown() called, lastItemBottom=" + bottomEdge);
        View child = null;

        /*
         * If there are hidden following tiles, we need to fill in
         */
        while (bottomEdge < getHeight() - getPaddingBottom()
                && mLastVisibleItem < mAdapter.getCount() - 1) {
            mLastVisibleItem++;

            child = getView(mLastVisibleItem);
            addAndMeasureChild(child, LAYOUT_MODE_BELOW);

            bottomEdge += child.getMeasuredHeight() + mTileDividerSize;
        }
    }

    private int getHeightWithoutPadding() {
        return getHeight() - (getPaddingTop() + getPaddingBottom());
    }

    private int getWidthWithoutPadding() {
        return getWidth() - (getPaddingLeft() + getPaddingRight());
    }

    /** Gets Tile View from Adapter.
     * @param index Index of the tile
     * @return Tile View
     */
    private View getView(int index) {
        LogUtil.logD(TAG, "getView() called, index=" + index);

        // Passes the oldest recycled tile, or null when the cache is empty so the adapter creates
        // one.
        return mAdapter.getView(index, getCachedView(), this);
    }

    /** Add this view with measurements.
     * @param child View to be attached
     * @param layoutMode Position of added views. Up or Down.
     */
    private void addAndMeasureChild(View child, int layoutMode) {
        LogUtil.logD(TAG, "addAndMeasureChildForPortrait() called.");
        ViewGroup.LayoutParams params = child.getLayoutParams();

        // Tiles without layout params get full width and wrap-content height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // ABOVE maps to index 0 (prepend) and anything else to -1 (append). Child order therefore
        // always matches adapter order: child i is item mFirstVisibleItem + i.
        final int index = (layoutMode == LAYOUT_MODE_ABOVE) ? 0 : -1;
        // The true flag avoids a requestLayout from inside onLayout, which would otherwise
        // schedule another pass for every tile added.
        addViewInLayout(child, index, params, true);

        // OR-ing AT_MOST onto the size builds a measure spec directly. getChildMeasureSpec then
        // subtracts the padding, so a tile is at most the padded width and height.
        final int widthSpec = getChildMeasureSpec(getWidth() | MeasureSpec.AT_MOST, getPaddingLeft()
                + getPaddingRight(), params.width);
        final int heightSpec = getChildMeasureSpec(getHeight() | MeasureSpec.AT_MOST,
                getPaddingTop() + getPaddingBottom(), params.height);
        child.measure(widthSpec, heightSpec);
    }

    /**
     * Adjust VisibleTile
     */
    private void positionItems() {
        LogUtil.logD(TAG, "positionItems() called.");
        if (!isLandScape() && !isTablet()) {
            positionItemsForPortrait();
        } else {
            if (isRtl()) {
                positionItemsForLandscapeBidi();
            } else {
                positionItemsForLandscape();
            }
        }
    }

    /**
     * Adjust VisibleTile for vertical direction.
     */
    private void positionItemsForPortrait() {
        LogUtil.logD(TAG, "positionItemsForPortrait() called.");

        int top = mListVerticalTop + mListTopOffset;
        View child;

        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);

            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            // Portrait tiles are centred horizontally, and each next top follows this child's new
            // bottom plus the divider.
            final int left = (getWidth() - childWidth) / 2;

            layoutChild(child, left, top, left + childWidth, top + childHeight);

            top = child.getBottom() + mTileDividerSize;
        }
    }

    /**
     * Adjust VisibleTile for horizontal direction.
     */
    private void positionItemsForLandscape() {
        LogUtil.logD(TAG, "positionItemsForLandscape() called.");

        int left = mListHorizontalTop + mListTopOffset;
        View child;

        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);

            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            final int top = (getHeight() - childHeight) / 2;

            layoutChild(child, left, top, left + childWidth, top + childHeight);

            left = child.getRight() + mTileDividerSize;
        }
    }

    /**
     * Adjust VisibleTile for horizontal direction. (RightToLeft)
     */
    private void positionItemsForLandscapeBidi() {
        LogUtil.logD(TAG, "positionItemsForLandscape() called.");

        int currentRight = mListHorizontalTop + mListTopOffset;
        // RTL landscape tiles use the list top rather than being centred.
        int top = mListVerticalTop;
        View child;

        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);

            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            final int left = currentRight - childWidth;

            layoutChild(child, left, top, left + childWidth, top + childHeight);

            // child.getRight() - childWidth is this child's left, so the next tile's right edge
            // sits one divider to its left.
            currentRight = child.getRight() - childWidth - mTileDividerSize;
        }
    }
    /** Layouts the child.
     * @param child View which is to be layout
     * @param l Left point of the child
     * @param t Top point of the child
     * @param r Right point of the child
     * @param b Bottom point of the child
     */
    private void layoutChild(View child, int l, int t, int r, int b) {
        LogUtil.logD(TAG, "layoutChild() called, l=" + l + ", t=" + t + ", r=" + r + ", b=" + b);
        child.layout(l, t, r, b);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        int touchDownPointerID;

        LogUtil.logD(TAG, "onTouchEvent() called.");

        // Without tiles the event is not consumed and goes to the parent.
        if (getChildCount() == 0) {
            // Don't handle event when the tile is not added.
            return false;
        }

        // The gesture detector sees every event, including those returned early below. It must run
        // before ACTION_UP resets mTouchState, because onFling checks that state.
        mDetector.onTouchEvent(event);

        // Pointer ID being sent by MotionEvent.ACTION_DOWN or ACTION_POINTER_DOWN.
        touchDownPointerID = event.getPointerId(event.getActionIndex());

        // Only the pointer that started the gesture drives it. Down, move and up events from other
        // pointers return before changing state.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.logD(TAG, "onTouchEvent(), ACTION_DOWN.");

                if (mFirstTouchDownPointerID == -1) {
                    mFirstTouchDownPointerID = touchDownPointerID;
                }

                // If pointerID of ACTION_DOWN is different from the first down ID, next case
                // is not allowed.
                if (mFirstTouchDownPointerID != touchDownPointerID) {
                    return ret;
                }

                // A down that misses every tile leaves mTouchState unchanged. Below the list top
                // it is consumed; above it the pointer is released.
                if (startTouchDown(event) == false) {
                    // A touch at or below the list top that hits no tile is consumed here.
                    if (event.getY(event.getActionIndex()) >= mListVerticalTop) {
                        return true;
                    }
                    mFirstTouchDownPointerID = -1;
                }

                // Reaching here, the fling is stopped below. The down is consumed if it hit a tile
                // or a fling was running.
                if ((mTouchState != TOUCH_STATE_RESTING) || !mFlingScroller.isFinished()) {
                    ret = true;
                }

                mFlingRunnable.stop();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtil.logV(TAG, "onTouchEvent(), ACTION_POINTER_DOWN.");
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.logV(TAG, "onTouchEvent(), ACTION_MOVE.");

                // If pointerID of ACTION_MOVE is different from the first down ID, next case
                // is not allowed.
                if (mFirstTouchDownPointerID != touchDownPointerID) {
                    return ret;
                }

                // A drag must first pass the threshold; until then the touch still counts as a
                // click.
                if (mTouchState == TOUCH_STATE_CLICK) {
                    startScrollIfNeeded(event);
                } else if (mTouchState == TOUCH_STATE_SCROLL && mCanScroll) {
                    scroll(event);
                }
                ret = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                LogUtil.logD(TAG, "onTouchEvent(), ACTION_UP or ACTION_POINTER_UP.");

                // If pointerID of ACTION_UP or ACT_POINTER_UP is different from the first down ID,
                // next is not allowed.
                if (mFirstTouchDownPointerID != touchDownPointerID) {
                    return ret;
                }

                // endTouch must run before mTouchState is reset, since it clicks only while the
                // state is still CLICK.
                endTouch(event);

                mFirstTouchDownPointerID = -1;

                if (mTouchState != TOUCH_STATE_RESTING || !mFlingScroller.isFinished()) {
                    ret = true;
                }
                mTouchState = TOUCH_STATE_RESTING;
                break;
            default:
                LogUtil.logD(TAG, "onTouchEvent(), event.getAction()=" + event.getAction());
                // Other actions, such as ACTION_CANCEL, release the tracked pointer so the next
                // ACTION_DOWN starts afresh.
                mFirstTouchDownPointerID = -1;
                break;
        }

        LogUtil.logD(TAG, "onTouchEvent() finished, ret=" + ret);

        /* If ret is true, at the same time, this event is for TimeLine. */
        if (ret == true && isTablet()) {
            // Only tablets report touches, and only those this view consumed.
            if (mTimeLineViewListener != null) {
                mTimeLineViewListener.onTimeLineTouched();
            }
        }
        return ret;
    }

    /** Starts TimeLineView scroll.
     * Called from onTouchEvent().
     * @param event MotionEvent
     * @return true if a tile is touched
     */
    private boolean startTouchDown(MotionEvent event) {
        LogUtil.logD(TAG, "startTouchDown() called.");

        if (getClickedChild(event) != INVALID_INDEX) {
            /* Get Touch Point. TimeLineView scrolling starts if necessary */
            mTouchStartX = (int) event.getX();
            mTouchStartY = (int) event.getY();

            mBeforeMoveX = mTouchStartX;
            mBeforeMoveY = mTouchStartY;

            if (!isLandScape() && !isTablet()) {
                // Stores the list origin at touch time, child 0's top minus the offset, so
                // scrollPortrait can add the finger's total travel to it.
                mListTopWhenTouch = getChildAt(0).getTop() - mListTopOffset;
            } else {
                // Landscape keeps the vertical top and the horizontal origin separately. In RTL
                // the origin comes from child 0's right edge.
                mListTopWhenTouch = getChildAt(0).getTop();
                if (isRtl()) {
                    mListLeftWhenTouch = getChildAt(0).getRight() - mListTopOffset;
                } else {
                    mListLeftWhenTouch = getChildAt(0).getLeft() - mListTopOffset;
                }
            }

            mTouchState = TOUCH_STATE_CLICK;
            return true;
        }
        return false;
    }

    /** Check whether Scroll is needed. When scrolling over threshold, the scroll state is set.
     * @param event MotionEvent
     */
    private void startScrollIfNeeded(MotionEvent event) {
        LogUtil.logD(TAG, "startScrollIfNeeded() called.");

        if (!isLandScape() && !isTablet()) {
            startScrollIfNeededPortrait(event);
        } else {
            startScrollIfNeededLandscape(event);
        }
    }

    private void startScrollIfNeededPortrait(MotionEvent event) {
        LogUtil.logD(TAG, "startScrollIfNeededPortrait() called.");

        /* Scrolling Y programing if two conditions bellow are fit.
         * 1. the Y-axis move.
         * 2. Over the scroll threshold.
         */
        if (Math.abs(event.getY() - mTouchStartY) > SCROLL_THRESHOLD) {
            // Measured from the down point. Example: after a down at y 200, a move to 211 starts
            // the scroll, and one to 210 does not.
            mTouchState = TOUCH_STATE_SCROLL;
        }
    }

    private void startScrollIfNeededLandscape(MotionEvent event) {
        LogUtil.logD(TAG, "startScrollIfNeededLandscape() called.");

        // Measured from the last recorded point, and horizontal travel must dominate, so a mostly
        // vertical drag never starts a landscape scroll.
        final int scroll = calcScrollCource(event);
        /* Scrolling X programing if two conditions bellow are fit.
         * 1. the X-axis move.
         * 2. Over the scroll threshold.
         */
        if (scroll == SCROLL_COURSE_RIGHT || scroll == SCROLL_COURSE_LEFT) {
            mTouchState = TOUCH_STATE_SCROLL;
        }
    }

    /** Scrolls TimeLineView as the argument. If mListVerticalTop or mListHorizontalTop is out of limitation,
     * then adjustValueOfListTop() is called and this value is limited in the limitation.
     * see also adjustValueOfListTop().
     * @param event MotionEvent
     */
    private void scroll(MotionEvent event) {
        LogUtil.logD(TAG, "scroll() called, mListTopWhenTouch=" + mListTopWhenTouch
                + ", event.getY()=" + event.getY()
                + ", mTouchStartY=" + mTouchStartY);

        if (!isLandScape() && !isTablet()) {
            scrollPortrait(event);
        } else {
            scrollLandscape(event);
        }
    }

    /**
     * Scrolls TimeLineView for vertical direction.
     * @param event MotionEvent
     */
    private void scrollPortrait(MotionEvent event) {
        // Positions from the touch-time origin plus total travel rather than adding per-event
        // deltas, so rounding does not accumulate.
        int old = mListVerticalTop;

        /* Scrolls as touched moving. */
        mListVerticalTop = (int) (mListTopWhenTouch + (event.getY() - mTouchStartY));

        /* If the list top is out of range, it needs a limitation. */
        adjustValueOfListTop();

        if (old != mListVerticalTop) {

            if (mTimeLineViewListener != null) {
                // The listener receives negated tops as scroll y. Example: a top of -300 reports
                // 300, and an old top of -280 reports 280.
                mTimeLineViewListener.onScrollChanged(0, -mListVerticalTop, 0, -old);
            }
            requestLayout();
        }
    }

    private void scrollLandscape(MotionEvent event) {
        int move = calcScrollCource(event);
        boolean isPointUpdate = false;

        // Only a move past the threshold updates the reference point, so small moves add up until
        // one crosses it.
        if (move != -1) {
            isPointUpdate = true;
        }

        // SCROLL_COURSE_NOT still scrolls horizontally; only moves where the vertical axis
        // dominates are ignored.
        if (move != SCROLL_COURSE_DOWN && move != SCROLL_COURSE_UP) {
            int old = mListHorizontalTop;

            /* Scrolls as touched moving. */
            mListHorizontalTop = (int) (mListLeftWhenTouch + (event.getX() - mTouchStartX));

            /* If the list top is out of range, it needs a limitation. */
            adjustValueOfListTop();

            if (old != mListHorizontalTop) {
                if (isPointUpdate) {
                    mBeforeMoveX = (int) event.getX();
                    mBeforeMoveY = (int) event.getY();
                }
                requestLayout();
            }
        }
    }

    /** Limits TimeLineView movement because TimeLineView that includes
     * list top moves over available range.
     */
    private void adjustValueOfListTop() {
        LogUtil.logD(TAG, "adjustValueOfListTop() called");

        if (!isLandScape() && !isTablet()) {
            adjustValueOfListTopForPortrait();
        } else {
            adjustValueOfListTopForLandscape();
        }

        LogUtil.logD(TAG, "adjustValueOfListTop() finished");
    }

    /**
     * Adjusts list top for vertical direction.
     */
    private void adjustValueOfListTopForPortrait() {
        LogUtil.logD(TAG, "adjustValueOfListTopForPortrait() called, mListVerticalTop=" + mListVerticalTop + ", mListTopOffset=" + mListTopOffset);

        // When the list is shorter than the padded height, both limits equal the default top and
        // the list is pinned.
        final int listTopLowerLimit = getListTopLowerLimit();
        int listTopUpperLimit;

        if (mListVerticalTop > listTopLowerLimit) {
            mListVerticalTop = listTopLowerLimit;
        }

        listTopUpperLimit = getListTopUpperLimitForPortrait();

        if (mListVerticalTop < listTopUpperLimit) {
            mListVerticalTop = listTopUpperLimit;
        }

        LogUtil.logD(TAG, "adjustValueOfListTopForPortrait() finished, mListVerticalTop=" + mListVerticalTop + ", mListTopOffset=" + mListTopOffset);
    }

    /**
     * Adjust list top for horizontal direction.
     */
    private void adjustValueOfListTopForLandscape() {
        LogUtil.logD(TAG, "adjustValueOfListTopForLandscape() called, mListVerticalTop =" + mListVerticalTop
                + ", mListHorizontalTop=" + mListHorizontalTop
                + ", mListTopOffset=" + mListTopOffset );

        if (!isTablet()) {
            adjustValueOfListTopPositionForLandScape();
        } else {
            adjustValueOfListTopPositionForTablet();
        }

        adjustValueOfListLeftPosition();

        LogUtil.logD(TAG, "adjustValueOfListTopForLandscape() called, mListVerticalTop =" + mListVerticalTop
                + ", mListHorizontalTop=" + mListHorizontalTop
                + ", mListTopOffset=" + mListTopOffset);
    }

    private void adjustValueOfListTopPositionForLandScape() {
        final int listVerticalTopUpperLimit = getListTopUpperLimitForLandscape();

        if (mListVerticalTop < listVerticalTopUpperLimit) {
            mListVerticalTop = listVerticalTopUpperLimit;
        }
    }

    private void adjustValueOfListTopPositionForTablet() {
        // Tablets never scroll vertically; the top stays at the default.
        mListVerticalTop = getDefaultListVerticalTop();
    }

    private void adjustValueOfListLeftPosition() {
        int listHorizontalTopRightSideLimit;
        final int listHorizontalTopLeftSideLimit;

        if (isRtl()) {
            // The larger limit is applied first and the view width last, so the width wins if they
            // cross. Example with no padding: width 800 and total 1536 allow origins from 800 to
            // 1536.
            listHorizontalTopRightSideLimit = getListTopLeftRightSideLimitBidi();

            if (mListHorizontalTop > listHorizontalTopRightSideLimit) {
                mListHorizontalTop = listHorizontalTopRightSideLimit;
            }

            listHorizontalTopLeftSideLimit = getWidth();

            if (mListHorizontalTop < listHorizontalTopLeftSideLimit) {
                mListHorizontalTop = listHorizontalTopLeftSideLimit;
            }
        } else {
            listHorizontalTopRightSideLimit = getListTopRightSideLimit();

            if (mListHorizontalTop > listHorizontalTopRightSideLimit) {
                mListHorizontalTop = listHorizontalTopRightSideLimit;
            }

            listHorizontalTopLeftSideLimit = getListTopLeftSideLimit();

            if (mListHorizontalTop < listHorizontalTopLeftSideLimit) {
                mListHorizontalTop = listHorizontalTopLeftSideLimit;
            }
        }
    }

    private int getListTopRightSideLimit() {
        return 0;
    }

    private int getListTopLowerLimit() {
        final int ret = getDefaultListVerticalTop();
        return ret;
    }

    private int getDefaultListVerticalTop() {
        // Only portrait phones outside effect change reserve the header margin above the list.
        return (mIsLandScape || mIsTablet || mIsDuringEffectChange) ? getPaddingTop()
                : getPaddingTop() + mTopHeaderMargin;
    }

    private int getListTopLeftRightSideLimitBidi() {
        final int width = getWidthWithoutPadding();

        final int tiles = mAdapter.getCount();
        int listTotalWidth = tiles * mTileWidth;

        if (tiles > 1) {
            listTotalWidth += mTileDividerSize * (tiles -1);
        }

        final int ret;

        if (width > listTotalWidth) {
            ret = getWidth() - getPaddingRight();
        } else {
            ret = getWidth() + (listTotalWidth - width) - getPaddingRight();
        }
        return ret;
    }

    private int getListTopLeftSideLimit() {
        final int width = getWidthWithoutPadding();

        final int tiles = mAdapter.getCount();
        int listTotalWidth = tiles * mTileWidth;

        if (tiles > 1) {
            listTotalWidth += mTileDividerSize * (tiles - 1);
        }

        // Example: padded width 800, 10 tiles of 150 with divider 4: the total is 1536, so the
        // origin may go down to -736 plus the left padding. Shorter lists pin to the left padding.
        final int ret = (width > listTotalWidth) ? getPaddingLeft() : -(listTotalWidth - width)
                + getPaddingLeft();
        return ret;
    }

    private int getListTopUpperLimitForPortrait() {
        final int height = getHeightWithoutPadding();

        final int tiles = mAdapter.getCount();
        int listTotalHeight = tiles * mTileHeight;

        if (tiles > 1) {
            listTotalHeight += mTileDividerSize * (tiles - 1);
        }

        // Example: padded height 500, 10 tiles of 100 with divider 4: the total is 1036, so the
        // top may go down to -536.
        final int ret = (height > listTotalHeight) ? getDefaultListVerticalTop() : -(listTotalHeight - height);
        return ret;
    }

    private int getListTopUpperLimitForLandscape() {
        return 0;
    }
    /** Calls when ACTION_UP is fired. Clicks the touched tile if it was a click.
     * @param event MotionEvent
     */
    private void endTouch(MotionEvent event) {
        LogUtil.logD(TAG, "endTouch() called.");

        // Only a touch that never became a scroll clicks.
        if (mTouchState == TOUCH_STATE_CLICK) {
            clickChild(event);
        }

        // Zeroed so the next gesture does not start from a stale reference.
        mTouchStartX = 0;
        mTouchStartY = 0;
        mBeforeMoveX = mTouchStartX;
        mBeforeMoveY = mTouchStartY;
    }

    /** Checks if the tile is clicked and updates the selected tile.
     * @param event MotionEvent
     */
    private void clickChild(MotionEvent event) {
        LogUtil.logD(TAG, "clickChild() called.");
        // Clicks are dropped while any tile animates, during effect change, or while child clicks
        // are disabled.
        if (mIsChildClickEnabled && !isAnyTileMoving() && !mIsDuringEffectChange) {
            int index = getClickedChild(event);
            if (index != INVALID_INDEX) {
                // Every child is cast to TimeLineTileView. The position passed on is the adapter
                // item, not the child index.
                TimeLineTileView selectedTile = (TimeLineTileView) getChildAt(index);
                int position = getTileIndex(index);
                long id = mAdapter.getItemId(position);
                performItemClick(selectedTile, position, id);

                mCurrentSelectedTile = getTileIndex(index);

                if (mTimeLineViewListener != null) {
                    mTimeLineViewListener.onTileTapped(getTileIndex(index));
                }
            }
        }
    }

    /** Checks whether any tile is moving.
     * @return return true if a tile is Moving
     */
    private boolean isAnyTileMoving() {
        boolean ret = false;

        for (int i = 0; i < getChildCount(); i++) {
            TimeLineTileView tile = (TimeLineTileView) getChildAt(i);

            if (tile.isMoving()) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /** Returns a tile whose index is on the List.
     * @param childIndex index of a tile
     * @return index of a tile on the List
     */
    private int getTileIndex(int childIndex) {
        // Example: with first visible 4, child 2 is item 6.
        int ret = childIndex;
        if (mFirstVisibleItem != 0) {
            ret = mFirstVisibleItem + childIndex;
        }

        return ret;
    }

    /**
     * return the child index of the index.
     *
     * @param tileIndex index of a tile on the List
     * @return child index of the tile
     */
    private int getChildIndex(int tileIndex) {
        // Inverse of getTileIndex. Items outside the attached range give an out-of-range index,
        // for which getChildAt returns null.
        int ret = tileIndex;
        if (mFirstVisibleItem != 0) {
            ret = tileIndex - mFirstVisibleItem;
        }

        return ret;
    }
    /** Checks which is clicked by comparing touched point and tile area.
     * @param event MotionEvent
     * @return Index of clicked tile
     */
    private int getClickedChild(MotionEvent event) {
        LogUtil.logD(TAG, "getClickedChild() called.");

        int ret = INVALID_INDEX;

        /* get touch point */
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        Rect childRect = new Rect();

        // Scanning from child 0 matches the drawing order, where child 0 is drawn on top, so a
        // point where tiles overlap picks the visible tile.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(childRect);

            if (childRect.contains(touchX, touchY)) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    /** Add given view to the end of cache list.
     * @param view Tile view
     */
    private void addViewToCache(View view) {
        LogUtil.logD(TAG, "addViewToCache() called.");
        ((TimeLineTileView) view).initializeView();
        // Tiles are reset before caching and reused oldest first.
        mCachedViews.addLast(view);
    }

    /** Gets cached tile view.
     * @return Tile view
     */
    private View getCachedView() {
        LogUtil.logD(TAG, "getCachedView() called.");
        return (mCachedViews.size() != 0) ? mCachedViews.removeFirst() : null;
    }

    /**
     * Play animation for filling the deleted part by next clipItems.
     * This should be called just after a time line tile is removed.
     */
    private void fillAnimation() {
        if (!isLandScape() && !isTablet()) {
            goUpAnimation();
        } else {
            if (isRtl()) {
                slideRightAnimation();
            } else {
                slideLeftAnimation();
            }
        }
    }

    private void goUpAnimation() {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            // Only tiles after the removed one move, each by one slot. Example: tile 100 and
            // divider 4 give -104.
            if (getTileIndex(i) > mCurrentSelectedTile) {
                TimeLineTileView view = (TimeLineTileView) getChildAt(i);
                int toYDelta = -(mTileHeight + mTileDividerSize);
                view.fillAnimation(0, toYDelta, REMOVE_ANIMATION_DURATION);
            }
        }
    }

    private void slideLeftAnimation() {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            if (getTileIndex(i) > mCurrentSelectedTile) {
                TimeLineTileView view = (TimeLineTileView) getChildAt(i);
                int toXDelta = -(mTileWidth + mTileDividerSize);
                view.fillAnimation(toXDelta, 0, REMOVE_ANIMATION_DURATION);
            }
        }
    }

    private void slideRightAnimation() {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            if (getTileIndex(i) > mCurrentSelectedTile) {
                TimeLineTileView view = (TimeLineTileView) getChildAt(i);
                int toXDelta = (mTileWidth + mTileDividerSize);
                view.fillAnimation(toXDelta, 0, REMOVE_ANIMATION_DURATION);
            }
        }
    }

    /**
     * Plays animation for expand information not visible list at current timeline.
     * This should be called just after a time line tile is removed when timeline tile is default list edge.
     */
     private void  sandwichAnimationBasedOnLastItem() {
         if (!isLandScape() && !isTablet()) {
             sandwichAnimationBasedOnLastItemForPortrait();
         } else {
             if (isRtl()) {
                 sandwichAnimationBasedOnLastItemForLandScapeBidi();
             } else {
                 sandwichAnimationBasedOnLastItemForLandScape();
             }
         }
    }

    private void sandwichAnimationBasedOnLastItemForPortrait() {
        final int listBottom = getBottom() - getTop() - getPaddingBottom();
        final View lastItem = getChildAt(getChildIndex(mLastVisibleItem));
        // diff is how far the last item's bottom sits past the list bottom. Tiles after the
        // removed one rise by diff, and earlier tiles drop by one slot minus diff, so the gap
        // closes and the list ends flush. Example: slot 104, diff 30: later tiles move -30,
        // earlier ones +74.
        final int diff = lastItem.getBottom() - listBottom;

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final int index = getTileIndex(i);

            if (index == mCurrentSelectedTile) {
                continue;
            }

            final TimeLineTileView view = (TimeLineTileView) getChildAt(i);
            final int toYDelta;

            if (index > mCurrentSelectedTile) {
                toYDelta =  -diff;
            } else {
                toYDelta = mTileHeight + mTileDividerSize - diff;
            }

            view.fillAnimation(0, toYDelta, REMOVE_ANIMATION_DURATION);
        }

        /* ToolBar Display at the behavior of up animation */
        forceDisplayToolBar();
    }

    private void sandwichAnimationBasedOnLastItemForLandScape() {
        final int listRight = getRight() - getLeft() - getPaddingRight();
        final View lastItem = getChildAt(getChildIndex(mLastVisibleItem));
        final int diff = lastItem.getRight() - listRight;

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final int index = getTileIndex(i);

            if (index == mCurrentSelectedTile) {
                continue;
            }

            final TimeLineTileView view = (TimeLineTileView) getChildAt(i);
            final int toXDelta;

            if (index > mCurrentSelectedTile) {
                toXDelta =  -diff;
            } else {
                toXDelta = mTileWidth + mTileDividerSize - diff;
            }

            view.fillAnimation(toXDelta, 0, REMOVE_ANIMATION_DURATION);
        }
    }

    private void sandwichAnimationBasedOnLastItemForLandScapeBidi() {
       final int listLeft = getPaddingLeft();
       final View lastItem = getChildAt(getChildIndex(mLastVisibleItem));
       // Mirrored for RTL, where the last item sits at the left and diff is measured from the left
       // padding.
       final int diff = lastItem.getLeft() - listLeft;

       final int count = getChildCount();

       for (int i = 0; i < count; i++) {
           final int index = getTileIndex(i);

           if (index == mCurrentSelectedTile) {
               continue;
           }

           final TimeLineTileView view = (TimeLineTileView) getChildAt(i);
           final int toXDelta;

           if (index > mCurrentSelectedTile) {
               toXDelta = -diff;
           } else {
               toXDelta = -(mTileWidth + mTileDividerSize + diff);
           }

           view.fillAnimation(toXDelta, 0, REMOVE_ANIMATION_DURATION);
       }
   }

    /**
     * Plays animation for expand information not visible list at current timeline.
     * This should be called just after a time line tile is removed when timeline tile is default list edge.
     */
     private void sandwichAnimationBasedOnFirstItem() {
         if (!isLandScape() && !isTablet()) {
             sandwichAnimationBasedOnFirstItemForPortrait();
         } else {
             if (isRtl()) {
                 sandwichAnimationBasedOnFirstItemForLandScapeBidi();
             } else {
                 sandwichAnimationBasedOnFirstItemForLandScape();
             }
         }
     }

     private void sandwichAnimationBasedOnFirstItemForPortrait() {
         final int listTop = getDefaultListVerticalTop();
         final View firstItem = getChildAt(getChildIndex(mFirstVisibleItem));
         // diff is how far the first item's top sits above the list top. Earlier tiles drop by
         // diff, and later ones rise by one slot minus diff, so the list starts flush. Example:
         // slot 104, diff 20: earlier tiles move +20, later ones -84.
         final int diff = listTop - firstItem.getTop();

         final int count = getChildCount();

         for (int i = 0; i < count; i++) {
             final int index = getTileIndex(i);

             if (index == mCurrentSelectedTile) {
                 continue;
             }

             final TimeLineTileView view = (TimeLineTileView) getChildAt(i);
             final int toYDelta;

             if (index > mCurrentSelectedTile) {
                 toYDelta =  -(mTileHeight + mTileDividerSize - diff);
             } else {
                 toYDelta = diff;
             }

             view.fillAnimation(0, toYDelta, REMOVE_ANIMATION_DURATION);
         }

         /* ToolBar Display at the behavior of up animation */
         forceDisplayToolBar();
     }

     private void sandwichAnimationBasedOnFirstItemForLandScape() {
         final int listLeft = getPaddingLeft();
         final View firstItem = getChildAt(getChildIndex(mFirstVisibleItem));
         final int diff = listLeft - firstItem.getLeft();

         final int count = getChildCount();

         for (int i = 0; i < count; i++) {
             final int index = getTileIndex(i);

             if (index == mCurrentSelectedTile) {
                 continue;
             }

             final TimeLineTileView view = (TimeLineTileView) getChildAt(i);
             final int toXDelta;

             if (index > mCurrentSelectedTile) {
                 toXDelta =  -(mTileWidth + mTileDividerSize - diff);
             } else {
                 toXDelta = diff;
             }

             view.fillAnimation(toXDelta, 0, REMOVE_ANIMATION_DURATION);
         }
     }

     private void sandwichAnimationBasedOnFirstItemForLandScapeBidi() {
        final int listRight = getWidth() - getPaddingRight();
        final View firstItem = getChildAt(getChildIndex(mFirstVisibleItem));
        // Mirrored for RTL, where the first item sits at the right and diff is measured from the
        // inner right edge.
        final int diff = listRight - firstItem.getRight();

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final int index = getTileIndex(i);

            if (index == mCurrentSelectedTile) {
                continue;
            }

            final TimeLineTileView view = (TimeLineTileView) getChildAt(i);
            final int toXDelta;

            if (index > mCurrentSelectedTile) {
                toXDelta = mTileWidth + mTileDividerSize + diff;
            } else {
                toXDelta = diff;
            }

            view.fillAnimation(toXDelta, 0, REMOVE_ANIMATION_DURATION);
        }
    }

     /**
      * returns first visible item id.
      *
      */
    int getFirstVisibleItemId() {
        LogUtil.logD(TAG, "getFirstVisibleItemId() called");
        return mFirstVisibleItem;
    }

  /**
   * Set first visible item before rotation. It is valid if rotation occured.
   * If rotation doesn't occured, this item is ignored.
   * @param index index of the first visible item
   */
    void setFirstVisibleItemBeforeRotate(int index) {
        LogUtil.logD(TAG, "setFirstVisibleItemBeforeRotate() called, index=" + index);
        this.mFirstVisibleItemBeforeRotate = index;
    }

    /**
     * Notifies whether the orientation is changed by rotation.
     */
    void orientationChange(boolean rotated) {
        LogUtil.logD(TAG, "orientationChange() called");
        this.mRotated = rotated;
    }

    /** Removes the tile at the given index with animation.
     * @param callback runs with this runnable when the animation is finished
     * @param selectedIndex index of the tile to be removed
     * @return true if the tile is selected and started to be removed.
     */
    public boolean removeSelectedTile(Runnable callback, int selectedIndex) {
        boolean ret = false;

        if (mTimeLineViewListener != null) {
            int childIndex = getChildIndex(selectedIndex);
            // getChildAt returns null for an index that is not attached, which routes to the else
            // branch.
            TimeLineTileView currentTileView = (TimeLineTileView) getChildAt(childIndex);

            if (currentTileView != null) {

                // The callback travels with the remove animation. Every other path runs it at
                // once, so the caller always gets it.
                currentTileView.removeAnimation(REMOVE_ANIMATION_DURATION, callback);

                // When the last item is already shown there is nothing to slide in from the end.
                // Instead the remaining tiles close the gap toward an edge: toward the end when
                // scrolled, toward the start when item 0 is shown.
                if (mLastVisibleItem >= mAdapter.getCount() - 1) {
                    if (mFirstVisibleItem != 0) {
                        sandwichAnimationBasedOnLastItem();
                    } else {
                        sandwichAnimationBasedOnFirstItem();
                    }
                } else {
                    fillAnimation();
                }

                TrackingUtil.sendEvent("Scene Editor", "Delete Slot", null, 0L);

                ret = true;
            } else { // Cannot find a tile.
                if (callback != null) {
                    callback.run();
                }
            }
        } else { // timeLineEvent listener is not ready
            if (callback != null) {
                callback.run();
            }
        }

        return ret;
    }

    /** Calls when onDown() is fired.
     * @return Always false
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    /** Calls when onFling() is fired. Starts to fling scroller.
     * @return Always true
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        LogUtil.logD(TAG, "onFling() called, velocityX=" + velocityX + ", velocityY=" + velocityY);
        // Only a gesture that began on a tile flings. The current origin is the scroller's start,
        // so scroller positions are used as list origins directly.
        if (mTouchState != TOUCH_STATE_RESTING) {
            if (!isLandScape() && !isTablet()) {
                mFlingRunnable.start(0, mListVerticalTop, 0, velocityY);
            } else {
                mFlingRunnable.start(mListHorizontalTop, mListVerticalTop, velocityX, 0);
            }
        }
        return true;
    }

    /** Calls when onLongPress() is fired.
     * Does Nothing
     */
    @Override
    public void onLongPress(MotionEvent event) {
    }

    /** Calls when onScroll() is fired.
     * @return Always false
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /** Calls when onShowPress() is fired.
     * Does Nothing
     */
    @Override
    public void onShowPress(MotionEvent event) {
        // Does Nothing
    }

    /** Calls when onSingleTapUp() is fired.
     * @return Always false
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    /** Fling Runnable.
     * Runs fling scroll.
     */
    private class FlingRunnable implements Runnable {

        /** Interval TIme [ms]. */
        private static final int INTERVAL_TIME = 20;

        /** Animation time Max [ms]. */
        private static final int ANIMATION_TIME_MAX = 2500;

        /** Animation time Min [ms]. */
        private static final int ANIMATION_TIME_MIN = 1000;

        /** Scale value applied to the velocity. */
        private static final float ADJUSTMENT_SCALE = 0.6f;

        /** Starts the fling scroller.
         * @param startX Start X
         * @param startY Start Y
         * @param velocityX Velocity on X axis
         * @param velocityY Velocity on Y axis
         */
        void start(int startX, int startY, float velocityX, float velocityY) {
            // Distance is 0.6 of the velocity. Example: velocity -3000 gives -1800.
            final int dx = (int) (velocityX * ADJUSTMENT_SCALE);
            final int dy = (int) (velocityY * ADJUSTMENT_SCALE);
            final ViewConfiguration conf = ViewConfiguration.get(getContext());
            final int maximumVelocity = conf.getScaledMaximumFlingVelocity();
            final float velocityRatio;
            if (!isLandScape() && !isTablet()) {
                velocityRatio = velocityY / maximumVelocity;
            } else {
                velocityRatio = velocityX / maximumVelocity;
            }
            // Duration scales with the share of the maximum fling velocity and is at least 1000.
            // Example: maximum 8000 and velocity 4000 give 1250. Any negative velocity gives a
            // negative ratio and so 1000.
            final int duration = Math.max(ANIMATION_TIME_MIN,
                    (int) (velocityRatio * ANIMATION_TIME_MAX));

            mFlingScroller.startScroll(startX, startY, dx, dy, duration);
            // Removing first leaves at most one pending callback.
            removeCallbacks(mFlingRunnable);
            postOnAnimation(mFlingRunnable);
        }

        /** Stops the fling scroller. */
        void stop() {
            removeCallbacks(mFlingRunnable);

            if (!mFlingScroller.isFinished()) {
                mFlingScroller.forceFinished(true);
            }
        }

        @Override
        public void run() {
            // Anything thrown is logged, and because doRun never reached its repost, the fling
            // ends there.
            try {
                doRun();
            } catch (Throwable t) {
                LogUtil.printStackTrace(t);
            }
        }

        private void doRun() {
            // Stops once the scroller finishes or scrolling is disabled; otherwise repeats every
            // 20 ms.
            if (mFlingScroller.computeScrollOffset() && mCanScroll) {
                onComputeScrollOffset(mFlingScroller.getCurrX(), mFlingScroller.getCurrY());
                postOnAnimationDelayed(this, INTERVAL_TIME);
            } else {
                LogUtil.logD(TAG, "To scroll is finished.");
            }
        }
    }

    /**
     * Applies the current fling scroll position to the list.
     * @param currentX current X position of the scroller
     * @param currentY current Y position of the scroller
     */
    private void onComputeScrollOffset(int currentX, int currentY) {
        LogUtil.logD(TAG, "onComputeScrollOffset() called");

        if (!isLandScape() && !isTablet()) {
            onComputeScrollOffsetForPortrait(currentX, currentY);
        } else {
            onComputeScrollOffsetForLandscape(currentX, currentY);
        }
    }

    private void onComputeScrollOffsetForPortrait(int currentX, int currentY) {
        LogUtil.logD(TAG, "onComputeScrollOffsetForPortrait() called, currentX=" + currentX + ", currentY=" + currentY + ", mListVerticalTop=" + mListVerticalTop);

        final int old = mListVerticalTop;
        // The fling ends when clamping left the top unchanged while the scroller still moves up,
        // or when the top is 0 and the scroller moves down.
        mListVerticalTop = currentY;

        /* Limits top of TimeLineView when scroll a list. */
        adjustValueOfListTopForPortrait();

        /* If TimeLineView can be scrolled, requestLayout() and scroll the list top.
         * onLayout() is then called.
         */
        if ((old == mListVerticalTop && old > currentY) || (old == 0 && currentY > 0)) {
            /* The list top reached its limit, so stop the fling. */
            mFlingRunnable.stop();
        } else {
            if (mTimeLineViewListener != null) {
                mTimeLineViewListener.onScrollChanged(0, -mListVerticalTop, 0, -old);
            }

            requestLayout();
        }
    }

    private void onComputeScrollOffsetForLandscape(int currentX, int currentY) {
        LogUtil.logD(TAG, "onComputeScrollOffsetForLandscape() called, currentX=" + currentX +
                ", currentY=" + currentY + ", mListHorizontalTop=" + mListHorizontalTop);

        int old = mListHorizontalTop;
        mListHorizontalTop = currentX;

        /* Limits top of TimeLineView when scroll a list. */
        adjustValueOfListTopForLandscape();

        /* If TimeLineView can be scrolled, requestLayout() and scroll the list top.
         * onLayout() is then called.
         */
        if ((old == mListHorizontalTop && old > currentX) || (old == 0 && currentX > 0)) {
            mFlingRunnable.stop();
        } else {
            requestLayout();
        }

        old = mListVerticalTop;
        mListVerticalTop = currentY;

        if (!isTablet()) {
            adjustValueOfListTopPositionForLandScape();
        } else {
            adjustValueOfListTopPositionForTablet();
        }

        if (old != mListVerticalTop) {
            requestLayout();
        }
    }

    /**
     * Calculates the scroll course from the previous touch point.
     * @param event MotionEvent
     * @return scroll course, or SCROLL_COURSE_NOT if the move is under the threshold
     */
    private int calcScrollCource(MotionEvent event) {
        int ret = SCROLL_COURSE_NOT;

        float moveX = event.getX() - mBeforeMoveX;
        float moveY = event.getY() - mBeforeMoveY;

        if (Math.abs(moveX) > Math.abs(moveY)) {

            if (Math.abs(moveX) > SCROLL_THRESHOLD) {
                if (moveX > 0) {
                    ret = SCROLL_COURSE_RIGHT;
                } else {
                    ret = SCROLL_COURSE_LEFT;
                }
            }
        } else {

            if (Math.abs(moveY) > SCROLL_THRESHOLD) {
                if (moveY > 0) {
                    ret = SCROLL_COURSE_DOWN;
                } else {
                    ret = SCROLL_COURSE_UP;
                }
            }
        }

        return ret;
    }

    private boolean isRtl() {
        return LayoutUtil.isRtlLayout(getContext());
    }

    /**
     * reload first thumbnail.
     */
    public void reloadFirstThumbnail() {
        if (mFirstVisibleItem == 0 && mAdapter != null) {
            // Rebinds item 0 into its existing tile in place.
            mAdapter.getView(0, getChildAt(0), this);
        }
    }

    /**
     * set orientation
     *
     * @param orientation
     *            Orientation that is set.
     */
    public void setOrientation(Orientation orientation) {
        this.mOrientation = orientation;
    }

    /**
     * the listener of the orientation that is changed.
     *
     * @param orientation
     *            Orientation that is set.
     */
    public void changedOrientation(Orientation orientation) {
        setOrientation(orientation);
        mIsOrientationChanged = true;

        /* ToolBar Display at the behavior of up animation */
        forceDisplayToolBar();
    }
    /**
     * Set TimeLine Tile parameter value.
     *
     */
    private void getTimeLineTileLayoutValue() {
        Resources res = getResources();

        // Tile size
        if (mOrientation == Orientation.LANDSCAPE) {
            // Tile size follows the orientation given to setOrientation. Any other value keeps the
            // previous sizes.
            mTileHeight = res.getDimensionPixelSize(R.dimen.time_line_tile_height);
            mTileWidth = res.getDimensionPixelSize(R.dimen.time_line_tile_width);
        } else if (mOrientation == Orientation.SQUARE) {
            mTileHeight = res.getDimensionPixelSize(R.dimen.square_time_line_tile_height);
            mTileWidth = res.getDimensionPixelSize(R.dimen.square_time_line_tile_width);
        } else if (mOrientation == Orientation.PORTRAIT) {
            mTileHeight = res.getDimensionPixelSize(R.dimen.portrait_time_line_tile_height);
            mTileWidth = res.getDimensionPixelSize(R.dimen.portrait_time_line_tile_width);
        }

        // Divider width
        mTileDividerSize = res.getDimensionPixelSize(R.dimen.time_line_tile_divider_size);

        // top header margin
        mTopHeaderMargin = res.getDimensionPixelSize(R.dimen.sliding_vertical_layout_header_height);

        // top header whole margin
        mTopHeaderWholeMargin = mTopHeaderMargin
                + res.getDimensionPixelSize(R.dimen.content_overlay_shadow_height);

        // list display tiles(for addView processing for the timeline)
        double baseViewWidth = getWidth() - getPaddingRight();
        double itemUnitWidth = (double) (mTileWidth + mTileDividerSize);
        double viewWidthWithoutFirstTile = baseViewWidth - mTileWidth;

        // Number of slots the view can touch: the first tile plus every further slot, partial ones
        // included. Example: width 1080, no right padding, tile 200, divider 10: ceil(880 / 210) =
        // 5, plus 1 gives 6.
        mListDisplayTiles = (int) Math.ceil(viewWidthWithoutFirstTile / itemUnitWidth) + 1;
    }

    /**
     * Sets during the effect change or not.
     */
    public void setDuringEffectChange(boolean isDuringEffectChange) {
        mIsDuringEffectChange = isDuringEffectChange;

        // Changing the mode clears any selection. mAdapter must already be set, since it is used
        // below.
        if (mCurrentSelectedTile != INVALID_INDEX) {
            mCurrentSelectedTile = INVALID_INDEX;
        }

        mAdapter.requireTitle(!isDuringEffectChange);
    }

    /** Sets child click is enabled or not.
     * @param isChildClickEnabled if true then click is enabled.
     */
    public void setChildClickEnabled(boolean isChildClickEnabled) {
        mIsChildClickEnabled = isChildClickEnabled;
    }

    /** Sets scroll is available or not.
     * @param scrollEnable if true then scroll is enabled.
     */
    public void setScrollEnable(boolean scrollEnable) {
        mCanScroll = scrollEnable;
    }

    private void forceDisplayToolBar() {
        if (!mIsLandScape && !mIsTablet && mTimeLineViewListener != null) {
            // Reports a scroll y of minus the header plus shadow height, and only on portrait
            // phones.
            mTimeLineViewListener.onScrollChanged(0, -mTopHeaderWholeMargin, 0, 0);
        }
    }

    /** Interface of listener about TimeLineViewEvent. */
    public interface TimeLineViewListener {

        /** The notification when TimeLine is updated. */
        void onLayoutUpdate();

        /** The notification when TimeLine is tapped.
         *  @param clickedTile The index of the clicked tile.
         */
        void onTileTapped(int clickedTile);

        /** The notification when TimeLine is scrolled.
        *  @param x New location x.
        *  @param y New location y.
        *  @param oldx Old location x.
        *  @param oldy Old location y.
        */
        void onScrollChanged(int x, int y, int oldx, int oldy);

        /** The notification when TimeLine is touched.*/
        void onTimeLineTouched();
    }

    /**
     * Sets the extra padding used at the list top.
     *
     * @param padding (pixel size)
     */
    public void setExtraPadding(int padding) {
        mExtraPadding = padding;
    }

    /**
     * @return true while the time line is touched or scrolled.
     */
    public boolean isViewScrolling() {
        return mTouchState != TOUCH_STATE_RESTING;
    }

    /**
     * Adapter Data Observer.
     */
    public class Observer extends TimeLineAdapter.TimeLineAdapterDataSetObserver {

        /** {@inheritDoc} */
        @Override
        public void onChanged() {
            LogUtil.logD(TAG, "onChanged() called, mAdapter=" + mAdapter);

            super.onChanged();

            if (mAdapter != null) {
                /* If lastItem exceeds getCount, (need to do the fresh processing) */
                if (mLastVisibleItem > mAdapter.getCount() - 1) {
                    // If the list shrank past the last shown item, it is re-anchored: a scrolled
                    // list moves so it ends at the last item, otherwise it returns to the start.
                    if (mFirstVisibleItem > 0) {
                        adjustValueOfListOffset();
                    } else {
                        if (!isLandScape() && !isTablet()) {
                            mListVerticalTop = getDefaultListVerticalTop();
                        } else {
                            getDefaultListHorizontalTop();
                        }
                    }
                }
                // All children are rebuilt on the next layout. Filling restarts at the first
                // visible item, the selection is dropped, and cached tiles bound to old data are
                // discarded.
                mLastVisibleItem = mFirstVisibleItem - 1;

                mCurrentSelectedTile = INVALID_INDEX;

                /* clear the cached tile */
                mCachedViews.clear();
                removeAllViewsInLayout();

                requestLayout();
            }
        }

        /** Does Nothing. {@inheritDoc} */
        @Override
        public void onInvalidated() {
            // Does Nothing
        }

        /**
         * When position tile changed, update this tile
         *
         * @param index index of the changed tile
         */
        @Override
        public void onChange(int index) {
            if (mAdapter != null) {
                // Only an attached tile is rebound in place; others get fresh data when they are
                // next filled.
                if (mFirstVisibleItem <= index && index <= mLastVisibleItem) {
                    final int childIndex = getChildIndex(index);
                    final View v = getChildAt(childIndex);
                    mAdapter.getView(index, v, TimeLineView.this);
                }
            }
        }

    }

    /** The current state of TimeLineView. */
    private static class SavedState extends BaseSavedState {

        /** Selected tile No. */
        private int selectedTileIndex;

        /** Constructor.
         * @param superState Saved state.
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        /** Constructor.
         * @param in From parcel.
         */
        private SavedState(Parcel in) {
            super(in);
            // Read in the order writeToParcel writes: superclass state first, then the index.
            this.selectedTileIndex = in.readInt();
        }

        /** Writes to parcel. {@inheritDoc} */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.selectedTileIndex);
        }

        /** Creator of parcelable. */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
