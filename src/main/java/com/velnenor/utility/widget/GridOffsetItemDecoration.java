package com.velnenor.utility.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A RecyclerView offset item decoration for grids. The orientation is always vertical; the
 * horizontal item offset is spread between the columns, the header offset is applied to the first
 * row and the footer offset to the last row.
 */
public class GridOffsetItemDecoration extends OffsetItemDecoration {

    private int mSpanCount;

    /**
     * Creates a GridOffsetItemDecoration.
     *
     * @param context A context to retrieve its resources
     * @param spanCount The number of columns in the grid
     */
    public GridOffsetItemDecoration(Context context, int spanCount) {
        super(context);
        mSpanCount = spanCount;
    }

    /**
     * The value is stored as the header offset, which getItemOffsets applies as the top of the
     * first row.
     */
    public void setFirstColumnOffset(int offset) {
        super.setHeaderOffset(offset);
    }

    public void setLastColumnOffset(int offset) {
        super.setFooterOffset(offset);
    }

    @Override
    public void setOrientation(int orientation) {
        // Any requested orientation is replaced by vertical.
        super.setOrientation(OrientationHelper.VERTICAL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // This assumes every item spans one column and that positions fill each row from the
        // start.
        int column = position % mSpanCount;

        // Spread out horizontal spacing between items. i.e. ensure that item's
        // left is column number * spacing and item's right is spacing - column + 1
        final int left = mItemHorizontalOffset * column / mSpanCount;
        // Example: with an offset of 30 and 3 columns, the left/right pairs are 0/20, 10/10 and
        // 20/0. Each gap between columns adds up to 30, and each item loses 20 px, so the columns
        // keep equal widths.
        final int right =
                mItemHorizontalOffset - (column + 1) * mItemHorizontalOffset / mSpanCount;

        // Apply left and right spacing reversed when in RTL mode
        if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            outRect.left = right;
            outRect.right = left;
        } else {
            outRect.left = left;
            outRect.right = right;
        }

        // The first row gets the header offset instead of item spacing. With fewer items than
        // columns, every item takes this branch and is also in the last row.
        if (position < mSpanCount) {
            outRect.top = mHeaderItemOffset;
        } else {
            // Apply same item spacing for non-header views
            outRect.top = mItemVerticalOffset;
        }
        // The items in the last row get the footer offset at the bottom.
        if (position / mSpanCount == (state.getItemCount() - 1) / mSpanCount) {
            outRect.bottom = mFooterItemOffset;
        }
    }
}
