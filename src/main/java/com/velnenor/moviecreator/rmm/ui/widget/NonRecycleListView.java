package com.velnenor.moviecreator.rmm.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * A scrollable list that creates every item view of a {@link ListAdapter} without recycling
 * and keeps watching the adapter for changes.
 */
public class NonRecycleListView extends ScrollView {

    private LinearLayout mContainer;

    private ListAdapter mAdapter;

    private View mEmptyView;

    private Drawable mDivider;

    private int mDividerHeight;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Each change rebuilds the whole list: every item and divider view is dropped, and
            // getView gets a null convertView, so no view is ever reused.
            mContainer.removeAllViews();
            updateEmptyViewVisibility();
            final int N = mAdapter.getCount();
            for (int i = 0; i < N; i++) {
                mContainer.addView(mAdapter.getView(i, null, mContainer));
                // Dividers sit only between items, so N items give 2N-1 children; for example, 3
                // items give 5.
                if (i == N - 1) {
                    continue;
                }
                // A new divider view is made each time because a view can have only one parent.
                View v = new View(getContext());
                v.setBackground(mDivider);
                mContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        mDividerHeight));
            }
        }
    };

    /**
     * Creates new instance.
     *
     * @param context The context.
     * @param attrs The attributes.
     */
    public NonRecycleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single direct child, so all rows go into this vertical container.
        addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Resources res = getResources();
        mDivider = res.getDrawable(android.R.drawable.divider_horizontal_bright);
        // The 1dp divider height is converted to pixels and truncated; for example, density 2.75
        // gives 2 px.
        float dp = getResources().getDisplayMetrics().density;
        // 1dp divider.
        mDividerHeight = (int)(1 * dp);
    }

    /**
     * Set view to be shown if list is empty (adapter is null or has no item).
     *
     * @param view The view.
     */
    public void setEmptyView(View view) {
        mEmptyView = view;
        updateEmptyViewVisibility();
    }

    /**
     * Set adapter. The list is rebuilt from this adapter whenever its data set changes.
     *
     * @param adapter The adapter.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Old rows are removed before unregistering, so none of the previous adapter's views
            // stay shown.
            mContainer.removeAllViews();
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mAdapter = null;
        }
        if (adapter == null) {
            updateEmptyViewVisibility();
            return;
        }
        mAdapter = adapter;
        // Rows are built now from the adapter's current items, and rebuilt whenever the adapter
        // reports a change.
        mAdapter.registerDataSetObserver(mDataSetObserver);
        mDataSetObserver.onChanged();
    }

    private void updateEmptyViewVisibility() {
        if (mEmptyView != null) {
            if (mAdapter == null || mAdapter.getCount() <= 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

}
