/*
 * A ScrollView that reports when its visible bottom edge crosses a configurable boundary. Moving
 * down past the boundary fires the past-event listener, and moving back above it fires the
 * coming-soon listener. A boolean state makes each listener fire only on a transition. Nothing is
 * reported until both listeners are set and the view has a child.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ComingSoonScrollView extends ScrollView {

    /**
     * With the default of 0, the condition is always met, so the first scroll change reports the
     * past-event state.
     */
    private int mScrollBoundary = 0;

    private ScrollToPastEventListener mScrollToPastEventListener;
    private ScrollToComingSoonListener mScrollToComingSoonListener;
    /**
     * Starts in the coming-soon state, so the first callback can only be onScrollToPastEvent.
     */
    private boolean mIsComingSoon = true;

    public interface ScrollToPastEventListener {
        public void onScrollToPastEvent(ComingSoonScrollView view);
    }

    public interface ScrollToComingSoonListener {
        public void onScrollToComingSoon(ComingSoonScrollView view);
    }

    public ComingSoonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollToPastEventListener(ScrollToPastEventListener listener) {
        mScrollToPastEventListener = listener;
    }

    public void setScrollToComingSoonListener(ScrollToComingSoonListener listener) {
        mScrollToComingSoonListener = listener;
    }

    public void setScrollBoundary(int value) {
        mScrollBoundary = value;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View content = getChildAt(0);
        // Both listeners are required, even though each crossing needs only one of them.
        if (mScrollToPastEventListener != null && mScrollToComingSoonListener != null && content != null) {
            // The right side reduces to mScrollBoundary, so this tests whether the viewport bottom
            // reaches it. With boundary 1200 and view height 800, it holds once t >= 400.
            if (t + this.getHeight() >= content.getHeight() - (content.getHeight() - mScrollBoundary)) {
                // Flipping the flag before notifying means repeated scrolls on the same side fire
                // nothing more.
                if (mIsComingSoon) {
                    mIsComingSoon = false;
                    mScrollToPastEventListener.onScrollToPastEvent(this);
                }
            } else {
                if (!mIsComingSoon) {
                    mIsComingSoon = true;
                    mScrollToComingSoonListener.onScrollToComingSoon(this);
                }
            }
        }
    }
}
