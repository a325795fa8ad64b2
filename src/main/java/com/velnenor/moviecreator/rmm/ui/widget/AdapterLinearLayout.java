package com.velnenor.moviecreator.rmm.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.velnenor.utility.view.Dimensions;

/**
 * this is ListView implement with LinearLayout.
 * but don't support scroll
 */
public class AdapterLinearLayout extends LinearLayout {
    /**
     * Rebuilds every child on each change. No views are reused, because getView always gets a null
     * convertView.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // mContainer is this layout, so this clears the layout's own children, old dividers
            // included.
            mContainer.removeAllViewsInLayout();
            updateEmptyViewVisibility();
            final int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                mContainer.addView(mAdapter.getView(i, null, mContainer));
                // Dividers go only between items, so n items give n - 1 dividers and 2n - 1
                // children in all.
                if (i != count - 1) {
                    View divider = new View(getContext());
                    divider.setBackground(mDivider);
                    mContainer.addView(divider, new ViewGroup.LayoutParams(mDividerWidth, mDividerHeight));
                }
            }

            mContainer.requestLayout();
        }
    };

    private LinearLayout mContainer;
    private Drawable mDivider;
    private int mDividerHeight;
    private int mDividerWidth;
    private ListAdapter mAdapter;
    private View mEmptyView;

    /**
     * Constructor.
     * @param context : A context we use globally.
     * @param attrs : AttributeSet   which provide supplemental
     * key/value pair information for Views.
     */
    public AdapterLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Dimensions is initialized before Dimensions.dp is used below.
        Dimensions.initialize(context);

        mContainer = this;
        mDivider = ContextCompat.getDrawable(context, android.R.drawable.divider_horizontal_bright);
        // The orientation comes from attrs through the super constructor. Divider sizes are fixed
        // here: 1dp thick along the flow and full size across it.
        if (getOrientation() == LinearLayout.VERTICAL) {
            mDividerHeight = Dimensions.dp(1.0F);
            mDividerWidth = LayoutParams.MATCH_PARENT;
        } else {
            mDividerHeight = LayoutParams.MATCH_PARENT;
            mDividerWidth = Dimensions.dp(1.0F);
        }
    }

    /**
     * Sets the view to show if the adapter is empty.
     * Default value is visible.
     * @param emptyView : The view to show if the adapter is empty.
     */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyViewVisibility();
    }

    /**
     * set adapter.
     * @param adapter : ListAdapter set to mAdapter.
     */
    public void setAdapter(ListAdapter adapter) {
        // The old adapter's views and observer are dropped first. The new adapter's views are
        // built now, and again whenever it notifies a data change.
        if (mAdapter != null) {
            mContainer.removeAllViews();
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mAdapter = null;
        }

        if (adapter != null) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(mDataSetObserver);
            mDataSetObserver.onChanged();
        } else {
            updateEmptyViewVisibility();
        }
    }

    /**
     * The empty view is shown when there is no adapter or the adapter is empty.
     */
    private void updateEmptyViewVisibility() {
        if (mEmptyView != null) {
            if (mAdapter != null && !mAdapter.isEmpty()) {
                mEmptyView.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
