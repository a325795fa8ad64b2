package com.velnenor.utility.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps an aspect ratio (height over width, e.g. 9/16f for a landscape
 * frame), and keeps the aspect ratio of each child whose {@link LayoutParams#aspectRatio} is set.
 * A ratio of 0 keeps none.
 * <p>
 * A side given exactly (MATCH_PARENT in an exact parent, or a fixed size) decides the other side;
 * with no side given exactly, the largest size with the ratio that fits is taken.
 */
public class AspectRatioLayout extends FrameLayout {

    private float mAspectRatio;

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param aspectRatio height over width, or 0 for none.
     */
    public void setAspectRatio(float aspectRatio) {
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio > 0) {
            int[] size = sizeWithRatio(mAspectRatio, widthMeasureSpec, heightMeasureSpec);
            if (size != null) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE || lp.aspectRatio <= 0) {
                continue;
            }
            int horizontalSpace = getPaddingLeft() + getPaddingRight() + lp.leftMargin
                    + lp.rightMargin;
            int verticalSpace = getPaddingTop() + getPaddingBottom() + lp.topMargin
                    + lp.bottomMargin;
            int[] size = sizeWithRatio(lp.aspectRatio,
                    getChildSpec(lp.width, getMeasuredWidth() - horizontalSpace),
                    getChildSpec(lp.height, getMeasuredHeight() - verticalSpace));
            child.measure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
            // A side that is not given exactly grows to hold the child.
            width = Math.max(width, resolveSize(size[0] + horizontalSpace, widthMeasureSpec));
            height = Math.max(height, resolveSize(size[1] + verticalSpace, heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    private static int getChildSpec(int childDimension, int space) {
        if (childDimension >= 0) {
            return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(Math.max(0, space),
                childDimension == ViewGroup.LayoutParams.MATCH_PARENT
                        ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }

    /**
     * @return width and height with the ratio for the specs, or null if neither side is bounded.
     */
    private static int[] sizeWithRatio(float ratio, int widthSpec, int heightSpec) {
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            return new int[] {width, height};
        }
        if (widthMode == MeasureSpec.EXACTLY) {
            return new int[] {width, Math.round(width * ratio)};
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            return new int[] {Math.round(height / ratio), height};
        }
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            return null;
        }
        if (widthMode == MeasureSpec.UNSPECIFIED
                || (heightMode == MeasureSpec.AT_MOST && Math.round(width * ratio) > height)) {
            return new int[] {Math.round(height / ratio), height};
        }
        return new int[] {width, Math.round(width * ratio)};
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Layout parameters of the children; {@link #aspectRatio} is height over width, 0 for none.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {

        public float aspectRatio;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
