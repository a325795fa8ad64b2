/*
 * Spaces RecyclerView grid cells by splitting the horizontal item offset across each row's
 * columns, mirroring it for right-to-left layouts, and adding vertical gaps above rows. The header
 * offset goes above the first row and the footer offset below the last row; setFirstColumnOffset
 * and setLastColumnOffset set exactly those two values.
 */
package com.velnenor.moviecreator.rmm.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridOffsetItemDecoration extends OffsetItemDecoration {
    private int mSpanCount;

    public GridOffsetItemDecoration(Context context, int spanCount) {
        super(context);
        mSpanCount = spanCount;
    }

    public void setFirstColumnOffset(int offset) {
        super.setHeaderOffset(offset);
    }

    public void setLastColumnOffset(int offset) {
        super.setFooterOffset(offset);
    }

    @Override
    public void setOrientation(int orientation) {
        // Grid is always laid out vertically
        super.setOrientation(1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // Views without an adapter position get no offsets set here.
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        int column = pos % mSpanCount;
        // Each column gets a share so that the gap between neighbours adds up to the full offset.
        // With 3 spans and offset 30, columns get start/end 0/20, 10/10 and 20/0, so every inner
        // gap is 20 + 10 = 30 and the outer edges are 0.
        int start = mItemHorizontalOffset * column / mSpanCount;
        int end = mItemHorizontalOffset - (column + 1) * mItemHorizontalOffset / mSpanCount;

        if (parent.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
            outRect.left = start;
            outRect.right = end;
        } else {
            outRect.left = end;
            outRect.right = start;
        }

        if (pos < mSpanCount) {
            outRect.top = mHeaderItemOffset;
        } else {
            outRect.top = mItemVerticalOffset;
        }
        // Items in the last row also get the footer offset below them.
        if (pos >= (state.getItemCount() - 1) / mSpanCount * mSpanCount) {
            // The last row starts at the index of the last item rounded down to a multiple of
            // spanCount. For example, 7 items in 3 spans give 6 / 3 * 3 = 6.
            outRect.bottom = mFooterItemOffset;
        }
    }
}
