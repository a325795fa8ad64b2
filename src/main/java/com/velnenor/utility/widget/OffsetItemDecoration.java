/*
 * Adds spacing around RecyclerView items, with an orientation that picks the main axis along which
 * item, header and footer gaps go. Across that axis each item gets the item offset on both sides.
 * Horizontal lists swap left and right under right-to-left layout. The setters only store ints
 * that each getItemOffsets call reads, so changes show at the next layout.
 */
package com.velnenor.utility.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velnenor.utility.view.Dimensions;

import java.util.Objects;

public class OffsetItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Orientation codes; getItemOffsets treats any value other than VERTICAL as horizontal.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * Default main-axis gap, converted through Dimensions.dp by the two-argument constructor.
     */
    public static final float DEFAULT_OFFSET_DP = 2;

    protected int mOrientation;
    protected int mHeaderItemOffset;
    protected int mFooterItemOffset;
    protected int mItemHorizontalOffset;
    protected int mItemVerticalOffset;

    /**
     * Only checks that context is non-null; orientation stays HORIZONTAL and every offset stays 0.
     */
    public OffsetItemDecoration(Context context) {
        Objects.requireNonNull(context);
    }

    public OffsetItemDecoration(Context context, int orientation) {
        this(context);

        setOrientation(orientation);
        // Runs after setOrientation because the default gap goes on the axis just chosen; an
        // orientation other than the two codes leaves all offsets at 0.
        makeDefault();
    }

    private void makeDefault() {
        int delta = Dimensions.dp(DEFAULT_OFFSET_DP);

        if(mOrientation == VERTICAL) {
            // Vertical lists get the gap below each item and no side offsets; horizontal lists get
            // it on the trailing side and none above or below.
            setItemOffset(0, delta);
        } else if(mOrientation == HORIZONTAL) {
            setItemOffset(delta, 0);
        }
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setHeaderOffset(int headerOffset) {
        mHeaderItemOffset = headerOffset;
    }

    public void setFooterOffset(int footerOffset) {
        mFooterItemOffset = footerOffset;
    }

    public void setItemOffset(int horizontalOffset, int verticalOffset) {
        mItemHorizontalOffset = horizontalOffset;
        mItemVerticalOffset = verticalOffset;
    }

    /**
     * Returns the main-axis gap, which is the horizontal one for any orientation other than
     * VERTICAL.
     */
    public int getItemOffset() {
        return (mOrientation == VERTICAL) ? mItemVerticalOffset : mItemHorizontalOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item gets the item offset after itself along the axis. The first item gets the
        // header offset before it, and the last gets the footer offset instead of the item offset.
        // A single item is both, so it gets the header and the footer offset.
        boolean last = parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
        // Example, vertical with three items, header 8, item 4, footer 16: position 0 gets top 8
        // and bottom 4, position 1 bottom 4, position 2 bottom 16. parent.getAdapter() is
        // dereferenced, so an adapter must be attached.
        if(mOrientation == VERTICAL) {
            if(parent.getChildAdapterPosition(view) == 0) {
                outRect.set(mItemHorizontalOffset, mHeaderItemOffset, mItemHorizontalOffset, last ? mFooterItemOffset : mItemVerticalOffset);
            } else if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.set(mItemHorizontalOffset, 0, mItemHorizontalOffset, mItemVerticalOffset);
            } else {
                outRect.set(mItemHorizontalOffset, 0, mItemHorizontalOffset, mFooterItemOffset);
            }
        } else {
            // Under right-to-left the list starts at the right, so the header goes in the right
            // slot and the item and footer gaps go in the left.
            if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                if(parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(last ? mFooterItemOffset : mItemHorizontalOffset, mItemVerticalOffset, mHeaderItemOffset, mItemVerticalOffset);
                } else if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    outRect.set(mItemHorizontalOffset, mItemVerticalOffset, 0, mItemVerticalOffset);
                } else {
                    outRect.set(mFooterItemOffset, mItemVerticalOffset, 0, mItemVerticalOffset);
                }
            } else {
                if(parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(mHeaderItemOffset, mItemVerticalOffset, last ? mFooterItemOffset : mItemHorizontalOffset, mItemVerticalOffset);
                } else if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    outRect.set(0, mItemVerticalOffset, mItemHorizontalOffset, mItemVerticalOffset);
                } else {
                    outRect.set(0, mItemVerticalOffset, mFooterItemOffset, mItemVerticalOffset);
                }
            }
        }
    }
}
