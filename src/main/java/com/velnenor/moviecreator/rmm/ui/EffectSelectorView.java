package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.project.EffectType;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip with one item per adapter entry. The button, checker, text and layout arrays
 * run in parallel and are indexed by adapter position. An item counts as selected while its
 * select_checker frame is VISIBLE.
 */
public class EffectSelectorView extends HorizontalScrollView implements View.OnClickListener {
    // log tag
    private static final String TAG = EffectSelectorView.class.getSimpleName();

    // Scrolling type definition : Item List Scroll
    public static enum EffectScrollType {
        FIRST_ITEM_LIST_SCROLL, LAST_ITEM_LIST_SCROLL, LEFT_ITEM_LIST_SCROLL, RIGHT_ITEM_LIST_SCROLL, NO_NEED_SCROLL
    }
    // Context
    private Context mContext;

    // EffectAdapter
    private EffectAdapter mAdapter;

    // Listener
    private EffectSelectorViewListener mEffectSelectorViewListener;

    // Handler
    private Handler mHandler = new Handler();

    // Scrolled Width for scrolling display
    private int mScrolledX = -1;

    // Image Button Array
    private ImageButton mImageButton[] = null;

    // Frame Layout Array For Effect Selection State(Selected/Not Selected)
    private FrameLayout mSelectItem[] = null;

    // Text View Array
    private TextView mEffectTextView[] = null;

    // Image Button Container
    private LinearLayout mEffectLl[] = null;

    // Data Set Observer
    private EffectDataSetObserver mObserver = null;

    /**
     * Enable or disable the effect image buttons
     *
     * @param b
     *            : true to disable the buttons, false to enable them
     *
     * @category setter
     */
    public void setEnableEffectChange(boolean b) {
        // The arrays are null until setAdapter receives a non-null adapter. Note the inversion:
        // true disables the buttons.
        for (int i = 0; i < mImageButton.length; i++) {
            if (mImageButton[i] != null) {
                mImageButton[i].setEnabled(!b);
            }
        }
    }

    /**
     * Add child views of effect selector to container. And set OnPreDrawListener to draw child views.
     *
     * @param count
     *            : the number of effect item
     *
     * @category setter
     */
    public void setupChildViewsBmp(int count) {
        // Add child views to container
        addChildViewsBmpToContainer(count);

        // Set tree observer
        setTreeObserver(this);
    }

    /**
     * Add child view bitmaps to container
     *
     * @param count
     *            : the number of effect item
     *
     * @category setter
     */
    private void addChildViewsBmpToContainer(int count) {
        LogUtil.logD(TAG, "addChildViewsToContainer() called.");
        FrameLayout.LayoutParams ll2 = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout ll = (LinearLayout) findViewById(R.id.effect_container);
        ll.removeAllViews();
        View tmpImage = new View(mContext);
        // An empty View is placed before and after the items, so item i is child i + 1 of the
        // container.
        ll.addView(tmpImage, ll2);
        List<LinearLayout> childViewList = new ArrayList<LinearLayout>();
        childViewList.clear();
        LayoutInflater vi = (LayoutInflater) LayoutInflater.from(mContext);
        // count must not exceed the array length set in setAdapter, or the index goes out of
        // bounds.
        for (int i = 0; i < count; i++) {
            // Set Effect Preview Thumbnail
            FrameLayout v = (FrameLayout) vi.inflate(R.layout.effect_items, ll, false);
            // Image Button
            mImageButton[i] = (ImageButton) v.findViewById(R.id.effect_items_button);
            // The button and the text both route clicks to onClick, which accepts either as the
            // same item.
            mImageButton[i].setOnClickListener(this);
            mImageButton[i].setEnabled(true);
            // Select Item Flag
            mSelectItem[i] = (FrameLayout) v.findViewById(R.id.select_checker);
            // Text View
            mEffectTextView[i] = (TextView) v.findViewById(R.id.effect_text_view);
            mEffectTextView[i].setOnClickListener(this);
            // Linear Layout
            mEffectLl[i] = (LinearLayout) v.findViewById(R.id.effect);
            // Emptying the layout first detaches the button and text if they sit in it, so the
            // addView calls below do not meet a view that already has a parent.
            mEffectLl[i].removeAllViews();
            mEffectLl[i].addView(mImageButton[i]);
            mEffectLl[i].addView(mEffectTextView[i]);
            // Add view to container
            ll.addView(v);
        }
        View tmpImage2 = new View(mContext);
        ll.addView(tmpImage2, ll2);
    }

    /**
     * Setter for Effect Adapter
     *
     * @param adapter
     *
     * @category setter
     */
    public void setAdapter(EffectAdapter adapter) {
        // Passing null only drops the adapter and keeps the old arrays and item views.
        if (mAdapter != null) {
            for (int i = 0; i < mImageButton.length; i++) {
                ImageButton imageButtonView = mImageButton[i];
                if (imageButtonView != null) {
                    this.removeDetachedView(imageButtonView, false);
                }
            }
            if (mObserver != null) {
                mAdapter.unregisterDataSetObserver(mObserver);
                mObserver = null;
            }
            mAdapter = null;
        }

        if (adapter != null) {
            // EffectAdapter
            mAdapter = adapter;

            // Initialize Effect Item
            int size = mAdapter.getCount();
            // Arrays are sized from getCount here and again on each data set change, and children
            // built later must fit within them.
            mImageButton = new ImageButton[size];
            mSelectItem = new FrameLayout[size];
            mEffectTextView = new TextView[size];
            mEffectLl = new LinearLayout[size];

            // Set child views
            setupChildViewsBmp(mAdapter.getCount());

            // Data Set Observer
            mObserver = new EffectDataSetObserver();
            // Set data set observer
            adapter.registerDataSetObserver(mObserver);
        }
    }

    /**
     * getter for Effect Adapter
     *
     * @return mAdapter
     *
     * @category getter
     */
    public EffectAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public EffectSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Setter for Effect Selector View Listener
     *
     * @param listener
     *
     * @category setter
     */
    public void setListener(EffectSelectorViewListener listener) {
        mEffectSelectorViewListener = listener;
    }

    /**
     * getter for Selected Effect Type
     *
     * @param index
     *            ; adapter index
     * @return mAdapter.getSelectEffectType(index)
     *
     * @category getter
     */
    public EffectType getSelectItemEffectType(int index) {
        return mAdapter.getSelectEffectType(index);
    }

    /**
     * getter for Item Index([name] effect)
     *
     * @param name
     *            : name of selected item
     * @return mAdapter.getItemIndexByName(name)
     *
     * @category getter
     */
    public int getSelectItemIndex(String name) {
        return mAdapter.getItemIndexByName(name);
    }

    /**
     * Set OnPreDrawListener to drawn view
     *
     * @param v
     *            : View
     *
     * @category setter
     */
    private void setTreeObserver(final View v) {
        LogUtil.logD(TAG, "setTreeOvserver() called.");
        ViewTreeObserver vto = v.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The observer is fetched again because the one captured earlier may no longer be
                // alive. The listener removes itself on the first pre-draw and returns true so
                // that frame still draws.
                ViewTreeObserver vto = v.getViewTreeObserver();
                vto.removeOnPreDrawListener(this);

                return true;
            }
        });
    }

    /**
     * getter for Selected Effect Item
     *
     * @return i : Selected Effect Image Button Index, or 0 if no item is selected
     *
     * @category getter
     */
    public int getSelectedEffectItem() {
        // Returns 0 both when the first item is selected and when none is, so callers cannot tell
        // the two apart.
        int i = 0;
        for (i = 0; i < mImageButton.length; i++) {
            if (mImageButton[i] != null && mSelectItem[i].getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        i = 0;
        return i;
    }

    /**
     * Listener for when a view is attached to a window. (non-Javadoc)
     *
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        LogUtil.logD(TAG, "onAttachedToWindow() called.");
        super.onAttachedToWindow();
        if (mEffectSelectorViewListener != null) {
            mEffectSelectorViewListener.onAttachedToWindow();
        }
    }

    /**
     * Select Effect Item
     *
     * @param selectItemNum
     *            : selected item index
     *
     * @category setter
     */
    public void setSelectedEffectItem(int selectItemNum) {
        // An index outside 0..length-1 hides every checker, leaving nothing selected.
        for (int i = 0; i < mImageButton.length; i++) {
            if (mImageButton[i] != null) {
                if (i == selectItemNum) {
                    mSelectItem[i].setVisibility(View.VISIBLE);
                } else {
                    mSelectItem[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked item is checked and every other one is cleared. Only the clicked index is
        // reported, always with isRefreshed false.
        for (int i = 0; i < mImageButton.length; i++) {
            if (mImageButton[i] != null) {
                if ((v == mImageButton[i]) || (v == mEffectTextView[i])) {
                    // Select item
                    mSelectItem[i].setVisibility(View.VISIBLE);
                    if (mEffectSelectorViewListener != null) {
                        mEffectSelectorViewListener.onSelectedEffectChanged(i, false);
                    }
                } else {
                    // Clear Select item
                    mSelectItem[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Refresh adapter , when First Tile image is changed. And set selected effect item
     *
     * @param tileIdx
     *            : First Tile index
     *
     * @category notifier/setter
     */
    public void notifyChangeFirstTile(int tileIdx) {
        if (mAdapter != null) {
            mAdapter.notifyChangeFirstTile();
        }
        // The selection is applied even when the adapter was dropped, as long as items were built.
        if (mImageButton != null) {
            setSelectedEffectItem(tileIdx);
        }
    }

    /**
     * Compute scroll start by position of selected view
     *
     * @param index
     *            : selected item index
     *
     * @category scroller
     */
    public void computeViewScrollStart(int index) {
        LogUtil.logD(TAG, "computeViewScrollStart(), selectedIndex=" + index);
        // The scroll offset is captured before measuring. The left and right scrollers move
        // relative to this value.
        mScrolledX = this.getScrollX();

        // Decide where to scroll by Select Item Index
        if (index == 0) {
            // When Select Item is First Item
            computeScrollInScreen(EffectScrollType.FIRST_ITEM_LIST_SCROLL, 0);
        } else if (index + 1 >= mSelectItem.length) {
            // When Select Item is Last Item
            computeScrollInScreen(EffectScrollType.LAST_ITEM_LIST_SCROLL, 0);
        } else {
            // When mImageButtons are Left/Right(or Middle) Item
            // Setter for items drawing position
            int mParentLeftEdge = getLeftEdge();
            int mParentRightEdge = getRightEdge();
            int selectedItemLeftEdge;
            int selectedItemRightEdge;
            int[] location = new int[2];
            View v = mSelectItem[index];
            // Both the viewport edges and the item edges come from getLocationInWindow, so the
            // window offset cancels out in the comparisons.
            v.getLocationInWindow(location);
            selectedItemLeftEdge = location[0];
            selectedItemRightEdge = selectedItemLeftEdge + v.getMeasuredWidth();
            LogUtil.logD(TAG, "computeViewScrollStart(), parentLeftEdge=" + mParentLeftEdge + ", parentRightEdge="
                    + mParentRightEdge + ", selectedItemLeftEdge=" + selectedItemLeftEdge + ", selectedItemRightEdge="
                    + selectedItemRightEdge);

            // Example with a viewport of 40..1040 and an item at 1000 that is 100 wide: the right
            // edge is 1100, so smoothParam is 60 and the view scrolls right.
            if (mParentLeftEdge <= selectedItemLeftEdge && selectedItemRightEdge <= mParentRightEdge) {
                // Item is fully visible
                computeScrollInScreen(EffectScrollType.NO_NEED_SCROLL, 0);
            } else if (mParentLeftEdge > selectedItemLeftEdge) {
                // Move Distance
                int smoothParam = (mParentLeftEdge - selectedItemLeftEdge);
                computeScrollInScreen(EffectScrollType.LEFT_ITEM_LIST_SCROLL, smoothParam);
            } else {
                // Move Distance
                int smoothParam = (selectedItemRightEdge - mParentRightEdge);
                computeScrollInScreen(EffectScrollType.RIGHT_ITEM_LIST_SCROLL, smoothParam);
            }
        }
    }

    /**
     * Getter for mEffectsView Left Position
     *
     * @category getter
     */
    private int getLeftEdge() {
        int[] location = new int[2];
        getLocationInWindow(location);
        int paddingLeft = this.getPaddingLeft();
        return location[0] + paddingLeft;
    }

    /**
     * Getter for mEffectsView Right Position
     *
     * @category getter
     */
    private int getRightEdge() {
        int[] location = new int[2];
        getLocationInWindow(location);
        int paddingRight = this.getPaddingRight();
        // Right edge equals window x plus measured width minus right padding. For x 0, width 1080
        // and padding 40, that gives 1040.
        return location[0] + this.getMeasuredWidth() - paddingRight;
    }

    /**
     * Getter for mEffectsView Item Width
     *
     * @category getter
     */
    public int getItemWidth() {
        int itemWidth = 0;
        // Width of the first checker. It is 0 before layout, or when the buttons are not built.
        if (mImageButton != null && mImageButton.length > 0 && mImageButton[0] != null) {
            itemWidth = mSelectItem[0].getWidth();
        }

        return itemWidth;
    }

    /**
     * Getter for adapter item count
     *
     * @category getter
     */
    public int getItemCount() {
        return mImageButton.length;
    }

    /**
     * Compute scrolling in drawn screen
     *
     * @param sType
     *            : Scrolling type
     * @param smoothParam
     *            : Scrolling distance
     *
     * @category scroller, computer
     */
    private void computeScrollInScreen(EffectScrollType sType, final int smoothParam) {
        final int itemWidth = getItemWidth();
        Runnable scroller = null;
        switch (sType) {
            case FIRST_ITEM_LIST_SCROLL:
                scroller = new Runnable() {
                    @Override
                    public void run() {
                        EffectSelectorView.this.smoothScrollTo(0, 0);
                    }
                };
                break;
            case LAST_ITEM_LIST_SCROLL:
                scroller = new Runnable() {
                    @Override
                    public void run() {
                        // The target is itemWidth times count and ignores the spacers and padding.
                        // HorizontalScrollView clamps smooth scrolls to its scroll range, so this
                        // simply reaches the end.
                        int toScrollX = itemWidth * getItemCount();
                        EffectSelectorView.this.smoothScrollTo(toScrollX, 0);
                    }
                };
                break;
            case LEFT_ITEM_LIST_SCROLL:
                scroller = new Runnable() {
                    @Override
                    public void run() {
                        // Half an item is added past the edge so a margin shows beside the item.
                        // With itemWidth 120, smoothParam 60 and mScrolledX 300, the target is 300
                        // - 60 - 60 = 180.
                        int adjustScrollParam = (int) (itemWidth / 2);
                        EffectSelectorView.this.smoothScrollTo(mScrolledX - smoothParam - adjustScrollParam, 0);
                    }
                };
                break;
            case RIGHT_ITEM_LIST_SCROLL:
                scroller = new Runnable() {
                    @Override
                    public void run() {
                        int adjustScrollParam = (int) (itemWidth / 2);
                        EffectSelectorView.this.smoothScrollTo(mScrolledX + smoothParam + adjustScrollParam, 0);
                    }
                };
                break;
            default:
                break;
        }
        if (scroller != null) {
            // Run synchronously rather than posted, so mScrolledX is still the value read in
            // computeViewScrollStart.
            scroller.run();
        }
    }

    /**
     * Runnable for Effect View refresh
     *
     * @category listener
     */
    class EffectViewRunnable implements Runnable {
        // Thumb Index
        private int mIndex;

        /**
         * Constructor
         *
         * @param i
         */
        EffectViewRunnable(int i) {
            mIndex = i;
        }

        @Override
        public void run() {
            // Posted through mHandler, so the invalidate runs on that handler's looper thread
            // after getView has rebound the item.
            LinearLayout thumb = mEffectLl[mIndex];
            if (thumb != null) {
                thumb.invalidate();
            }
        }
    }

    /**
     * Observer for Effect Item Data
     *
     * @category DataSetObserver
     */
    class EffectDataSetObserver extends DataSetObserver {
        // (non-Javadoc)
        // @see android.database.DataSetObserver#onChanged()
        @Override
        public void onChanged() {
            super.onChanged();
            // Empties every item layout and drops it, then resizes the arrays to the adapter count
            // and rebuilds all items.
            for (int i = 0; i < mEffectLl.length; i++) {
                LinearLayout thumb = mEffectLl[i];
                if (thumb != null) {
                    thumb.removeAllViews();
                }
                mEffectLl[i] = null;
            }

            int size = mAdapter.getCount();
            mImageButton = new ImageButton[size];
            mSelectItem = new FrameLayout[size];
            mEffectTextView = new TextView[size];
            mEffectLl = new LinearLayout[size];

            // Add effect child views
            addChildViewsBmpToContainer(size);

            for (int i = 0; i < mEffectLl.length; i++) {
                // Set effect view state by adapter if
                // child views exist(refresh)
                LinearLayout thumb = mEffectLl[i];
                if (thumb != null && mAdapter != null) {
                    // The return value is ignored, so the adapter must bind its data into the
                    // passed layout in place.
                    mAdapter.getView(i, thumb, EffectSelectorView.this);
                }
            }

        }

        // (non-Javadoc)
        // @see android.database.DataSetObserver#onInvalidated()
        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }

        /**
         * Refresh after call adapter.getView()
         *
         * @param i
         *            : Item Index
         *
         * @category notifier(child view update)
         */
        public void onChildViewUpdate(int i) {
            if (mAdapter != null) {
                mAdapter.getView(i, mEffectLl[i], EffectSelectorView.this);
                // Rebinds one item into its existing layout, then schedules a redraw of it.
                mHandler.post(new EffectViewRunnable(i));
            }
        }
    }

    /**
     * Listener interface of Effect Selector View
     *
     * @category listener interface
     */
    public interface EffectSelectorViewListener {
        void onAttachedToWindow();

        /**
         * isRefreshed is always false when called from this view.
         */
        void onSelectedEffectChanged(int adapterIndex, boolean isRefreshed);
    }
}
