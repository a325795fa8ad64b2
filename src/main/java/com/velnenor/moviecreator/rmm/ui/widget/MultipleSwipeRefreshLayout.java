package com.velnenor.moviecreator.rmm.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A SwipeRefreshLayout whose one child holds several views, such as a list and its empty text.
 * The pull to refresh starts only when none of the shown views can scroll up.
 */
public class MultipleSwipeRefreshLayout extends SwipeRefreshLayout {

    public MultipleSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewGroup && child.getVisibility() == VISIBLE) {
                ViewGroup group = (ViewGroup) child;
                for (int j = 0; j < group.getChildCount(); j++) {
                    View view = group.getChildAt(j);
                    if (view.getVisibility() == VISIBLE && view.canScrollVertically(-1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
