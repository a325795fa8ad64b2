/*
 * Positions a single fab child vertically by the bottom sheet's open rate and pins it to the right
 * edge, or the left edge in RTL. onMeasure measures the child against the full parent size and
 * derives mBaseRange, the fab's travel between open rates 0 and 1. onLayout places the child at
 * computeTopPosition(mOpenRate). setOpenRate only stores the value, so the fab moves on the next
 * layout pass.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.util.LayoutUtil;

public class PlayerFabSlidingLayout extends ViewGroup {
    /** Distance the fab moves while the open rate goes from 0 to 1. */
    private int mBaseRange;

    /** Open rate of the bottom sheet, used to position the fab. */
    private float mOpenRate = 0;

    /** Height of the minimum view of the bottom sliding bar. */
    private final int mHeaderHeight;

    /** The player fab, the first child of this layout. */
    private View mPlayerFabView;

    /** true means current layout direction is RTL. */
    private boolean mIsRtl;

    public PlayerFabSlidingLayout(Context context) {
        this(context, null);
    }

    public PlayerFabSlidingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerFabSlidingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHeaderHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.sliding_vertical_layout_header_height);
        // Refreshed in onConfigurationChanged so a direction change is picked up.
        mIsRtl = LayoutUtil.isRtlLayout(getContext());
    }

    public void setOpenRate(float value) {
        mOpenRate = value;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsRtl = LayoutUtil.isRtlLayout(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is managed; onMeasure and onLayout require it to exist.
        mPlayerFabView = getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int widthSize = MeasureSpec.getSize(widthSpec);
        final int heightSize = MeasureSpec.getSize(heightSpec);

        ViewGroup.LayoutParams lp = mPlayerFabView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // OR-ing EXACTLY into the size makes an exact spec, so a MATCH_PARENT child fills the
        // parent minus padding.
        int childWidthSpec = getChildMeasureSpec(widthSize | MeasureSpec.EXACTLY,
                getPaddingLeft() + getPaddingRight(), lp.width);
        int childHeightSpec = getChildMeasureSpec(heightSize | MeasureSpec.EXACTLY,
                getPaddingTop() + getPaddingBottom(), lp.height);
        mPlayerFabView.measure(childWidthSpec, childHeightSpec);

        int childHeight = mPlayerFabView.getMeasuredHeight();
        // With a header of 100, a child height of 60 and a parent height of 1000: maxPosition 70,
        // minPosition 870, mBaseRange 800.
        int maxPosition = mHeaderHeight - childHeight / 2;
        int minPosition = heightSize - mHeaderHeight - childHeight / 2;
        mBaseRange = minPosition - maxPosition;

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // In RTL the fab spans 0 to its own width; otherwise it ends at the parent's right edge.
        int pipRight;
        if (mIsRtl) {
            pipRight = mPlayerFabView.getMeasuredWidth();
        } else {
            pipRight = getMeasuredWidth();
        }
        int pipLeft = (mIsRtl
                ? 0
                : (getMeasuredWidth() - mPlayerFabView.getMeasuredWidth()));
        int pipTop = computeTopPosition(mOpenRate);
        int pipBottom = pipTop + mPlayerFabView.getMeasuredHeight();
        mPlayerFabView.layout(pipLeft, pipTop, pipRight, pipBottom);
    }

    /**
     * Calculates the top position of the player fab
     * @param value the open rate of the bottom sheet
     * @return position
     */
    private int computeTopPosition(float value) {
        int position;
        // A negative rate sinks the fab further down. With height 1000 and header 100, a rate of
        // -0.1 gives position -200, so the top is 870 + 200 = 1070, below the view.
        if (value < 0) {
            position = (int) (getMeasuredHeight() * value - mHeaderHeight);
        } else {
            position = (int) (mBaseRange * value);
        }
        // The top at rate 0. With the numbers above, margin is 870; at rate 1 the top is 870 - 800
        // = 70, half the fab above the header line.
        int margin = getMeasuredHeight() - mHeaderHeight -
                mPlayerFabView.getMeasuredHeight() / 2;
        return margin - position;
    }
}
