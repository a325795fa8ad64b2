package com.velnenor.moviecreator.rmm.ui;

import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;

import com.velnenor.moviecreator.rmm.logdog.Dog;

/**
 * The HighlightListParallaxController is responsible for controlling all events
 * and interaction between page views. It also keep track of and manages states for the PageProvider objects.
 */
/* package */
class HighlightListParallaxController
        implements ViewPager.OnPageChangeListener, SlidingVerticalLayout.SliderStateChangedListener {

    private HighlightListAdapter mAdapter;

    private int mPageCount;

    /**
     * -1 means no position has been seen yet. The first call to onPageScrolled adopts the reported
     * position.
     */
    private int mCurrentPagePosition = -1;

    /**
     * Set by onPageSelected so that the selected page starts animating only once the pager is
     * idle. It is then cleared, so the animation starts once per selection.
     */
    private boolean mAnimationWillStart = false;

    /**
     * Keeps mPageCount in step with the adapter, so the bounds checks follow pages being added or
     * removed.
     */
    private final DataSetObserver mDataChangedListener = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            mPageCount = mAdapter.getCount();
        }
    };

    /**
     * Creates a HighlightListParallaxController instance.
     *
     * @param adapter The adapter that this shall control.
     */
    public HighlightListParallaxController(HighlightListAdapter adapter) {
        mAdapter = adapter;
        mPageCount = mAdapter.getCount();
        mAdapter.registerDataSetObserver(mDataChangedListener);
    }

    /**
     * Invoked when the scroll state changes. Starts animation or cancels animation for the pages.
     *
     * @param state The new state of the scroller, one of SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING,
     *              or SCROLL_STATE_IDLE.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        Dog.d("  UI").arg("state", state).pet();
        // 0 is ViewPager.SCROLL_STATE_IDLE.
        if (0 == state && mAnimationWillStart) {
            startAnimationForPage(mCurrentPagePosition);
            mAnimationWillStart = false;
        }

        if (ViewPager.SCROLL_STATE_DRAGGING == state
                || ViewPager.SCROLL_STATE_SETTLING == state) {
            /*
             * While the pager is dragging or settling, stop the animations of the
             * neighbouring pages. The selected page's animation is started once
             * the pager is idle again.
             */
            cancelAnimationForPage(mCurrentPagePosition - 1);
            cancelAnimationForPage(mCurrentPagePosition + 1);
        }
    }

    /**
     * Called when scrolling of the view page. Calculates and sets the scrolling position,
     * offset and update the parallax.
     *
     * @param position The position of the page that is currently being scrolled.
     * @param positionOffset Value between 0 and 1 to indicating the current position
     *               within the page being scrolled.
     * @param positionOffsetPixels Number of pixels offset from current position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With no pages there is nothing to update.
        if (0 >= mPageCount) {
            return;
        }

        // ViewPager reports the left-hand page as position. While swiping back from page n,
        // position is n-1, and keeping the larger value holds the current page fixed during that
        // swipe. Only onPageSelected moves the current page backwards.
        if (0 > mCurrentPagePosition || mCurrentPagePosition <= position) {
            mCurrentPagePosition = position;
        }

        // The first page has no previous page, and the last page has no next page.
        if (0 < mCurrentPagePosition) {
            final float previousPagePosition = convertOffsetForPage(mCurrentPagePosition,
                    HighlightListParallaxController.Page.PREVIOUS,
                    position,
                    positionOffset);
            updateParallaxForPage(mCurrentPagePosition - 1, previousPagePosition);
        }

        final float currentPagePosition = convertOffsetForPage(mCurrentPagePosition,
                Page.CURRENT,
                position,
                positionOffset);
        updateParallaxForPage(mCurrentPagePosition, currentPagePosition);

        if (mCurrentPagePosition < mPageCount - 1) {
            final float nextPagePosition = convertOffsetForPage(mCurrentPagePosition,
                    HighlightListParallaxController.Page.NEXT,
                    position,
                    positionOffset);
            updateParallaxForPage(mCurrentPagePosition + 1, nextPagePosition);
        }
    }

    /**
     * Called when a page has been selected so mark the animation of this page to start
     * once scrolling is idle.
     *
     * @param position The position of the page that is currently being selected.
     */
    @Override
    public void onPageSelected(int position) {
        Dog.d("  UI").arg("position", position).pet();
        mCurrentPagePosition = position;
        mAnimationWillStart = true;
    }

    /**
     * Positions outside 0 to mPageCount-1 give null, and callers skip a null result.
     */
    private Parallax getParallaxForPage(int position) {
        if (position < 0 || mPageCount <= position) {
            return null;
        }
        return mAdapter.getCachedPageProvider(position);
    }

    private void startAnimationForPage(int position) {
        Parallax parallax = getParallaxForPage(position);
        if (null == parallax) {
            return;
        }
        parallax.startAnimation();
    }

    private void cancelAnimationForPage(int position) {
        Parallax parallax = getParallaxForPage(position);
        if (null == parallax) {
            return;
        }
        parallax.cancelAnimation();
    }

    private void updateParallaxForPage(int position, float newParallax) {
        Parallax parallax = getParallaxForPage(position);
        if (null == parallax) {
            return;
        }
        parallax.updateParallax(newParallax);
    }

    /**
     * Called when the slider state is changed to open so set the vertical parallax.
     */
    @Override
    public void onSliderOpened() {
        // The vertical factor runs from 0 when closed to 1 when open. onSliderSliding supplies the
        // values in between.
        updateParallaxVertical(1.0f);
    }

    /**
     * Called when the slider state is changed to close so set the vertical parallax.
     */
    @Override
    public void onSliderClosed() {
        updateParallaxVertical(0.0f);
    }

    /**
     * Called when start the slider state change so do nothing here.
     */
    @Override
    public void onStartStateChange(SlidingVerticalLayout.SliderState sliderState) {
    }

    /**
     * Called when the slider state is changed to sliding so set the vertical parallax.
     */
    @Override
    public void onSliderSliding(float factor) {
        updateParallaxVertical(factor);
    }

    private void updateParallaxVertical(float factor) {
        // Only the current page follows the slider.
        Parallax parallax = getParallaxForPage(mCurrentPagePosition);
        if (null == parallax) {
            return;
        }
        parallax.updateParallaxVertical(factor);
    }

    // Convert the system based offset to a page relative based.
    /* package */
    static float convertOffsetForPage(int currentPos,
            Page offsetType, int sysPagePosition,
            float sysPagePositionOffset) {
        float ret = 0.0f;
        // A result of 0 places the page where it sits when fully shown. Example, current 3 swiping
        // back: position 2 with offset 0.7 gives CURRENT -0.3, PREVIOUS 0.7 and NEXT -1.3.
        // Example, swiping forward: position 3 with offset 0.4 gives CURRENT 0.4, PREVIOUS 1.4 and
        // NEXT -0.6.
        final int relPagePosition = sysPagePosition - currentPos;
        switch(offsetType) {
            case CURRENT:
                ret = sysPagePositionOffset + relPagePosition;
                break;
            case PREVIOUS:
                ret = sysPagePositionOffset + relPagePosition + 1;
                break;
            case NEXT:
                ret = sysPagePositionOffset + relPagePosition - 1;
                break;
            default:
                // shouldn't reach here!
                break;
        }
        return ret;
    }

    /* package */
    enum Page {
        PREVIOUS, CURRENT, NEXT
    }
}
