package com.velnenor.moviecreator.rmm.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velnenor.moviecreator.rmm.ui.util.Dimensions;

import java.util.Objects;

/**
 * A {@link android.support.v7.widget.RecyclerView.ItemDecoration} implementation that apply a pixel offset to either
 * side of the {@link View}s.
 */
public class OffsetItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Default offset value in dp.
     */
    public static final float DEFAULT_OFFSET_DP = 2;

    /**
     * The orientation to layout in relative left-to-right axis.
     */
    public static final int HORIZONTAL = 0;
    /**
     * The orientation to layout in relative vertical axis.
     */
    public static final int VERTICAL = 1;

    /**
     * The header item offset in pixels.
     */
    protected int mHeaderItemOffset;
    /**
     * The footer item offset in pixels.
     */
    protected int mFooterItemOffset;
    /**
     * The horizontal item offset in pixels.
     */
    protected int mItemHorizontalOffset;
    /**
     * The vertical item offset in pixels.
     */
    protected int mItemVerticalOffset;

    /**
     * Hold the orientation type.
     */
    protected int mOrientation;

    /**
     * Create an OffsetItemDecoration.
     *
     * Use {@link #setItemOffset(int, int)} to set a pixel offset
     * value of the items.
     *
     * @param context The context where the decoration is used.
     */
    public OffsetItemDecoration(Context context) {
        // This constructor leaves every offset at 0 and the orientation at HORIZONTAL until set.
        Objects.requireNonNull(context);
    }

    /**
     * Create an OffsetItemDecoration using the given orientation.
     *
     * The default offset value will be {@link #DEFAULT_OFFSET_DP} dp converted to pixels.
     *
     * @param context The context where the decoration is used.
     * @param orientation The orientation into which the items are added.
     * @see #HORIZONTAL
     * @see #VERTICAL
     */
    public OffsetItemDecoration(Context context, int orientation) {
        this(context);
        // Orientation must be set before makeDefault, which picks the spacing axis from it.
        setOrientation(orientation);
        makeDefault();
    }

    /**
     * Only the spacing axis gets the default; an orientation other than HORIZONTAL or VERTICAL
     * leaves the offsets unchanged.
     */
    private void makeDefault() {
        int offset = Dimensions.dp(DEFAULT_OFFSET_DP);
        if (mOrientation == VERTICAL) {
            setItemOffset(0, offset);
        } else if (mOrientation == HORIZONTAL) {
            setItemOffset(offset, 0);
        }
    }

    /**
     * Set the orientation for the offset sizes that are used.
     *
     * @param orientation The orientation set.
     * @see #HORIZONTAL
     * @see #VERTICAL
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Set the offset of the header item.
     *
     * @param offset The offset size.
     */
    public void setHeaderOffset(int offset) {
        mHeaderItemOffset = offset;
    }

    /**
     * Set the offset of the footer item.
     *
     * @param offset The offset size.
     */
    public void setFooterOffset(int offset) {
        mFooterItemOffset = offset;
    }

    /**
     * Set the offset of items.
     *
     * @param horizontalOffset The horizontal offset, in pixels, to apply to items.
     * @param verticalOffset The vertical offset, in pixels, to apply to items.
     */
    public void setItemOffset(int horizontalOffset, int verticalOffset) {
        mItemHorizontalOffset = horizontalOffset;
        mItemVerticalOffset = verticalOffset;
    }

    /**
     * Get the offset for the current orientation applied to items.
     *
     * @return An item offset in pixels.
     * @see #setOrientation(int)
     */
    public int getItemOffset() {
        // Any orientation other than VERTICAL counts as horizontal, as in getItemOffsets.
        return mOrientation == VERTICAL ? mItemVerticalOffset : mItemHorizontalOffset;
    }

    /**
     * Spacing goes only on the trailing side of each item, so neighbours are one offset apart, not
     * two. The first item gets the header offset on its leading side and the last the footer
     * offset on its trailing side. Position 0 is tested first, so a single item gets the header
     * but no footer.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(mItemHorizontalOffset, mHeaderItemOffset, mItemHorizontalOffset, mItemVerticalOffset);
            } else if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.set(mItemHorizontalOffset, 0, mItemHorizontalOffset, mItemVerticalOffset);
            } else {
                outRect.set(mItemHorizontalOffset, 0, mItemHorizontalOffset, mFooterItemOffset);
            }
        } else {
            // In RTL the first item sits at the right, so the leading and trailing sides swap.
            if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(mItemHorizontalOffset, mItemVerticalOffset, mHeaderItemOffset, mItemVerticalOffset);
                } else if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    outRect.set(mItemHorizontalOffset, mItemVerticalOffset, 0, mItemVerticalOffset);
                } else {
                    outRect.set(mFooterItemOffset, mItemVerticalOffset, 0, mItemVerticalOffset);
                }
            } else {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(mHeaderItemOffset, mItemVerticalOffset, mItemHorizontalOffset, mItemVerticalOffset);
                } else if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    outRect.set(0, mItemVerticalOffset, mItemHorizontalOffset, mItemVerticalOffset);
                } else {
                    outRect.set(0, mItemVerticalOffset, mFooterItemOffset, mItemVerticalOffset);
                }
            }
        }
    }
}
