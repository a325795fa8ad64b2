/*
 * Shows a horizontal row of thumbnails, built by a TimeLineTileInsertAdapter, inside the
 * LinearLayout that is looked up after inflation. Views arrive in two ways: reloadAllViews
 * rebuilds every index at once, and the adapter's prepared callback rebuilds one index when its
 * data is ready. Both paths go through updateView, which places the new child at the adapter index
 * and attaches the one shared click listener. That listener reports the child's position to the
 * registered OnItemClickListener. setAdapter and both rebuild paths use the container, so they
 * need onFinishInflate to have run first.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.util.LogUtil;

public class TimeLineTileInsertView extends HorizontalScrollView {

    /**
     * Receives the tapped thumbnail and its position in the container, which matches the adapter
     * index because updateView pads any gap before it.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int index);
    }

    private static final String TAG = TimeLineTileInsertView.class.getSimpleName();

    private TimeLineTileInsertAdapter mAdapter;

    private LinearLayout mContainer;

    private OnItemClickListener mItemClickListener;

    /**
     * setAdapter registers this on the adapter. It rebuilds only the prepared index and passes no
     * view to reuse.
     */
    private TimeLineTileInsertAdapter.DataPreparedListener mPreparedListener =
            new TimeLineTileInsertAdapter.DataPreparedListener() {

        @Override
        public void onPrepared(int index) {
            LogUtil.logD(TAG, "onPrepared is called. index = " + index);

            View childView = createViewByIndex(index, null, mContainer);
            updateView(childView, index);
        }

    };

    private OnClickListener mThumbnailClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it follows later insertions or replacements
            // in the container.
            int index = mContainer.indexOfChild(view);
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, index);
            }
        }
    };

    public TimeLineTileInsertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        LogUtil.logD(TAG, "onFinishInflate is called.");
        super.onFinishInflate();

        // The row lives in a child of this scroll view, and every method that touches mContainer
        // relies on this lookup.
        mContainer = (LinearLayout)this.findViewById(R.id.thumbnail_list);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setAdapter(TimeLineTileInsertAdapter adapter) {
        // Clearing the old adapter's listener keeps its late preparation callbacks from inserting
        // views into this row.
        if (mAdapter != null) { // release adapter.
            mContainer.removeAllViews();

            mAdapter.setDatePreparedListener(null);
            mAdapter = null;
        }

        // attach adapter.
        if (adapter != null) {
            mAdapter = adapter;
            mAdapter.setDatePreparedListener(mPreparedListener);
        }
    }

    public void reloadAllViews() {
        // An adapter must already be set, because getCount is called on mAdapter without a check.
        mContainer.removeAllViews();

        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View childView = createViewByIndex(i, null, mContainer);
            updateView(childView, i);
        }
    }

    private View createViewByIndex(int index, View contentView, ViewGroup group) {
        return mAdapter.getView(index, contentView, group);
    }

    private void updateView(View childView, int index) {
        // A null view from the adapter is only logged, and the slot keeps whatever it held.
        if (childView == null) {
            LogUtil.logD(TAG, "ChildView is null. index = " + index);
        } else {
            // The existing child at this index is swapped out rather than pushed along, so
            // repeated preparation of one index does not grow the list. Empty placeholders fill
            // any gap before index so that positions keep matching adapter indexes.
            while (mContainer.getChildCount() < index) {
                mContainer.addView(new View(getContext()));
            }
            // Example: with two children and index 4, two placeholders bring the count to 4,
            // getChildAt(4) returns null, and the new view goes in at position 4.
            View oldView = mContainer.getChildAt(index);
            if (oldView != null) {
                mContainer.removeViewInLayout(oldView);
            }

            mContainer.addView(childView, index);
            // Every child shares one click listener, which looks up its position instead of
            // storing it.
            childView.setOnClickListener(mThumbnailClickListener);
        }
    }

}
