/*
 * Shows a row of page dots that follows a ViewPager. setCount adds or removes dot views. The
 * page-change listener rescales each dot by its distance from the current scroll position. A
 * tapped dot reports its child index to the listener. setColor tints every dot, and dots created
 * later get the same tint through mColor.
 */
package com.velnenor.moviecreator.rmm.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnenor.moviecreator.rmm.R;

public class PageIndicatorView extends LinearLayout {

    private OnIndicatorClickListener mListener;

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While enabled this always returns false, so touches reach the dots.
        return !isEnabled() && super.onInterceptTouchEvent(ev);
    }

    /**
     * When enabled, touches not taken by a dot are left unconsumed for the parent.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        /* Touches are consumed here only while disabled. */
        return !isEnabled();
    }

    public interface OnIndicatorClickListener {
        void onIndicatorClicked(int index);
    }

    public void attachToViewPager(ViewPager pager) {
        // Removing before adding keeps repeated attach calls from registering the listener twice.
        // setPosition then syncs the dots to the current page at once.
        pager.removeOnPageChangeListener(mOnPageChangeListener);
        pager.addOnPageChangeListener(mOnPageChangeListener);
        setPosition(pager.getCurrentItem());
    }

    public void setCount(int count) {
        // With 3 dots, setCount(5) adds 2, and setCount(1) removes 2 views starting at index 1.
        // Visibility is only updated when the count actually changes.
        int diff = count - getChildCount();
        if (diff == 0) {
            return;
        }
        if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                addView(createIndicatorView());
            }
        } else {
            removeViews(count, -diff);
        }
        setVisibility(count <= 1 ? GONE : VISIBLE);
    }

    public void setColor(int color) {
        // The color is stored before tinting so dots created later in createIndicatorView match.
        // Each existing filter is cleared first.
        mColor = color;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView iconView = (ImageView) getChildAt(i).findViewById(R.id.indicator);
            iconView.clearColorFilter();
            iconView.setColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    public void setOnIndicatorClickListener(OnIndicatorClickListener listener) {
        this.mListener = listener;
    }

    private void setPosition(float position) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // With d = |position - i|, the scale is max(0.5 * (2 - d), 0.5). That gives 1.0 at d =
            // 0, 0.75 at d = 0.5, and 0.5 for any d of 1 or more. At position 1.25, dot 1 gets
            // 0.875 and dot 2 gets 0.625.
            float scale = Math.max(0.5f * (1.0f + (1.0f - Math.abs(position - i))), 0.5f);
            setScale(getChildAt(i).findViewById(R.id.indicator), scale);
        }
    }

    private void setScale(View v, float scale) {
        v.setScaleX(scale);
        v.setScaleY(scale);
    }

    private View createIndicatorView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without attaching, so that setCount decides when to add it; this view still
        // supplies the parent for the layout params.
        View item = inflater.inflate(R.layout.page_indicator_button, this, false);
        item.setOnClickListener(mOnClickListener);

        ImageView iconView = (ImageView) item.findViewById(R.id.indicator);
        iconView.setColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
        return item;
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The listener sits on each item's root view, so indexOfChild gives the dot's page
                // index.
                mListener.onIndicatorClicked(indexOfChild(v));
            }
        }
    };

    /**
     * White by default. With MULTIPLY this keeps the drawable's own colors.
     */
    private int mColor = Color.WHITE;

    private ViewPager.OnPageChangeListener mOnPageChangeListener =
            new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {
                    // Adding the offset gives a fractional position, so the dots resize smoothly
                    // during a drag instead of jumping per page.
                    setPosition(position + positionOffset);
                }

                @Override
                public void onPageSelected(int position) {
                    setPosition(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };

}
