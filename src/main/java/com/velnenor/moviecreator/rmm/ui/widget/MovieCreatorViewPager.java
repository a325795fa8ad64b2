/*
 * A ViewPager whose paging can be switched off with setTouchEnable. While disabled it never
 * intercepts child touches and never pages.
 */
package com.velnenor.moviecreator.rmm.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MovieCreatorViewPager extends ViewPager {

    private boolean mTouchDisable = false;

    public MovieCreatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTouchDisable) {
            return super.onTouchEvent(ev);
        }
        // While disabled, touches reaching it are still consumed, so they do not pass on to the
        // views behind it.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mTouchDisable && super.onInterceptTouchEvent(ev);
    }

    public void setTouchEnable(boolean isEnable) {
        mTouchDisable = !isEnable;
    }
}
