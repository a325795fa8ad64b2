/*
 * Positions one child panel vertically inside this layout so that it slides between a closed
 * position, where only a header strip shows at the bottom, and an open position, where the panel's
 * bottom meets the layout's bottom. mOpenRate, a fraction from 0 to 1, is the shared state.
 * computeTopPosition turns it into the panel's top in onLayout, and the animation loop converts
 * Scroller positions back into it. openSlidingLayout and closeSlidingLayout start a slide through
 * slideLayout and SlideRunnable, then onSlideFinished settles the state and notifies listeners. A
 * tap on the header toggles the panel, and the state is saved across instance-state restoration.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.utility.view.ClickTicker;

import java.util.ArrayList;
import java.util.List;

public class SlidingVerticalLayout extends ViewGroup {

    private static final float OPEN_RATE_MIN = 0.0f;
    private static final float OPEN_RATE_MAX = 1.0f;
    /**
     * The distance in pixels that the panel's top travels between closed and open, recomputed on
     * every measure.
     */
    private int mBaseRange;
    private int mHeaderHeight;
    private SliderState mState = SliderState.CLOSED;
    private float mOpenRate = OPEN_RATE_MIN;
    /**
     * Stays true until the first onLayout. Until then open and close calls only set the state and
     * rate, because positions cannot yet be computed.
     */
    private boolean mIsFirstLayout = true;
    /**
     * When true, onInterceptTouchEvent takes every touch away from the children.
     */
    private boolean mInterruptTouchEvent = false;
    private final List<SliderStateChangedListener> mListenerList = new ArrayList<>();
    private View mSlideView;
    private Scroller mScroller;
    private SlideRunnable mSlideRunnable;

    /**
     * Holds the absolute pixel distance of the last slide that started from fully closed. It is
     * recorded only when SDK_INT is above 29.
     */
    private int mSliderOpenDistance;

    public SlidingVerticalLayout(final Context context) {
        this(context, null);
    }

    public SlidingVerticalLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingVerticalLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        Resources res = context.getResources();
        mHeaderHeight = res.getDimensionPixelSize(R.dimen.sliding_vertical_layout_header_height);
        mScroller = new Scroller(context);
        mSlideRunnable = new SlideRunnable();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The first child is the sliding panel. It must contain a view with id time_line_header,
        // or findViewById returns null and setOnClickListener throws NullPointerException.
        mSlideView = getChildAt(0);
        mSlideView.findViewById(R.id.time_line_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When ClickTicker.tick() returns true, the click is ignored.
                if (ClickTicker.tick()) {
                    return;
                }
                // A tap during SLIDING changes nothing; only a settled state toggles.
                if (mState == SliderState.OPENED) {
                    closeSlidingLayout(true);
                } else if (mState == SliderState.CLOSED) {
                    openSlidingLayout(true);
                } else {
                    Dog.d("  UI").msg("No need to update.").pet();
                }
            }
        });
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        ViewGroup.LayoutParams slideLp = mSlideView.getLayoutParams();
        if (slideLp == null) {
            slideLp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // OR-ing EXACTLY with the size builds an exact spec, so the panel is measured against the
        // full size minus padding whatever mode the parent passed.
        final int slideWidthSpec = getChildMeasureSpec(MeasureSpec.EXACTLY | widthSpecSize,
                getPaddingLeft() + getPaddingRight(), slideLp.width);
        final int slideHeightSpec = getChildMeasureSpec(MeasureSpec.EXACTLY | heightSpecSize,
                getPaddingTop() + getPaddingBottom(), slideLp.height);
        mSlideView.measure(slideWidthSpec, slideHeightSpec);
        // For example, a panel 1000 px high with a 100 px header can travel 900 px.
        mBaseRange = mSlideView.getMeasuredHeight() - mHeaderHeight;

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        int slideLeft = getPaddingLeft();
        int slideRight = slideLeft + mSlideView.getMeasuredWidth();
        // The panel's top follows mOpenRate, so each requestLayout during an animation moves it to
        // the current rate.
        int slideTop = computeTopPosition(mOpenRate);
        int slideBottom = slideTop + mSlideView.getMeasuredHeight();
        mSlideView.layout(slideLeft, slideTop, slideRight, slideBottom);

        // On the first layout, a state other than CLOSED (set by an early openSlidingLayout or
        // restored from saved state) is announced once, since no slide ran to report it.
        if (mIsFirstLayout && mState != SliderState.CLOSED) {
            dispatchStateChanged();
        }
        mIsFirstLayout = false;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // With the flag clear, the decision falls through to the default ViewGroup behavior.
        return mInterruptTouchEvent || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        // Touches reaching this layout are consumed only while a slide is running; otherwise they
        // pass up to the parent.
        return mState == SliderState.SLIDING;
    }

    public boolean isInterruptTouchEvent() {
        return mInterruptTouchEvent;
    }

    public void setInterruptTouchEvent(final boolean intercept) {
        mInterruptTouchEvent = intercept;
    }

    /**
     * Register a callback to be invoked when the slider state of this
     * layout changes.
     *
     * @param listener the interface to call when slider events happen
     */
    public void addSliderStateChangedListeners(final SliderStateChangedListener listener) {
        // ArrayList allows duplicates, so a listener added twice is called twice per event.
        mListenerList.add(listener);
    }

    /**
     * Unregister a previously registered interface from the sliding panel
     *
     * @param listener the interface that registered
     */
    public void removeSliderStateChangedListeners(final SliderStateChangedListener listener) {
        // Removes only the first matching entry.
        mListenerList.remove(listener);
    }

    public void clearAllSliderStateChangedListeners() {
        mListenerList.clear();
    }

    public SliderState getSliderState() {
        return mState;
    }

    public void openSlidingLayout(final boolean anim) {
        // Before the first layout there is no measured size, so the rate is stored and onLayout
        // places the panel open directly, without animation or start callbacks.
        if (mIsFirstLayout) {
            mState = SliderState.OPENED;
            mOpenRate = OPEN_RATE_MAX;
            return;
        }

        // Only CLOSED passes this check; a running slide or an already open panel is left as it
        // is.
        if (!(mState == SliderState.OPENED) && !(mState == SliderState.SLIDING)) {
            dispatchOnStartStateChange(SliderState.OPENED);
            slideLayout(OPEN_RATE_MAX, anim);
        } else {
            Dog.d("  UI").msg("No need to update.").pet();
        }
    }

    public void closeSlidingLayout(final boolean anim) {
        if (mIsFirstLayout) {
            mState = SliderState.CLOSED;
            mOpenRate = OPEN_RATE_MIN;
            return;
        }

        // Only OPENED passes this check, mirroring openSlidingLayout.
        if (!(mState == SliderState.CLOSED) && !(mState == SliderState.SLIDING)) {
            dispatchOnStartStateChange(SliderState.CLOSED);
            slideLayout(OPEN_RATE_MIN, anim);
        } else {
            Dog.d("  UI").msg("No need to update.").pet();
        }
    }

    private void slideLayout(final float openRate, final boolean anim) {
        // A positive distance moves the panel down (closing) and a negative one moves it up. With
        // height 1000, header 100 and range 900, opening from 0 gives 100 - 900 = -800... more
        // precisely 100 - 900 measured as top 100 minus top 900, so -800.
        final int distance = computeTopPosition(openRate) - computeTopPosition(mOpenRate);

        // mOpenRate here is still the starting rate, so only slides that start from fully closed
        // record their distance.
        if (Build.VERSION.SDK_INT > 29 && mOpenRate == OPEN_RATE_MIN) {
            mSliderOpenDistance = Math.abs(computeTopPosition(openRate) - computeTopPosition(mOpenRate));
        }

        final int currentTopPosition = computeTopPosition(mOpenRate);
        // SLIDING is set before the post, so open and close calls made before the animation starts
        // are already rejected.
        mState = SliderState.SLIDING;
        post(new Runnable() {
            @Override
            public void run() {

                // When closing from fully open, slide at least the recorded open distance.
                int distanceFinal;
                // This runs after the post, when mOpenRate is still the starting rate. When
                // closing from fully open, the slide covers at least the distance recorded by the
                // last slide that opened from closed, even if the newly computed distance is
                // smaller.
                if (Build.VERSION.SDK_INT > 29 && mOpenRate == OPEN_RATE_MAX && distance < mSliderOpenDistance) {
                    distanceFinal = mSliderOpenDistance;
                } else {
                    distanceFinal = distance;
                }

                if (anim) {
                    // The Scroller animates Y only; X stays 0 because the panel never moves
                    // sideways.
                    mSlideRunnable.start(0, currentTopPosition, 0, distanceFinal);
                } else {
                    mSlideRunnable.startWithoutAnimation(0, currentTopPosition, 0, distanceFinal);
                }
            }
        });
    }

    private int computeTopPosition(final float slideOffset) {
        // Rate 0 puts the top at height minus header; rate 1 puts it at height minus header minus
        // range. With height 1000, header 100 and range 900, rates 0, 0.5 and 1 give tops 900, 450
        // and 0. The int cast truncates fractional pixels.
        int slidePixelOffset = (int) (mBaseRange * slideOffset);
        return getMeasuredHeight() - mHeaderHeight - slidePixelOffset;
    }

    private float computeOpenRate(final int top) {
        // This is the inverse of computeTopPosition, clamped to 0..1. In the example above, top
        // 450 gives (900 - 450) / 900 = 0.5, and a top of 950 gives a negative value that clamps
        // to 0.
        float openRate = (float) (computeTopPosition(OPEN_RATE_MIN) - top) / mBaseRange;
        if (openRate < OPEN_RATE_MIN) {
            return OPEN_RATE_MIN;
        }
        if (openRate > OPEN_RATE_MAX) {
            return OPEN_RATE_MAX;
        }
        return openRate;
    }

    private void onSlideFinished() {
        // If the slide ends at neither bound, the state stays SLIDING and no listener is told,
        // which also blocks further open and close calls.
        if (mOpenRate >= OPEN_RATE_MAX) {
            mState = SliderState.OPENED;
        } else if (mOpenRate <= OPEN_RATE_MIN) {
            mState = SliderState.CLOSED;
        } else {
            Dog.d("  UI").msg("Open rate is invalid.").pet();
            return;
        }
        dispatchStateChanged();
    }

    private void dispatchStateChanged() {
        // Maps the current state to the matching listener callback; SLIDING reports the current
        // mOpenRate.
        switch (mState) {
            case OPENED:
                dispatchOnSliderOpened();
                break;
            case CLOSED:
                dispatchOnSliderClosed();
                break;
            case SLIDING:
                dispatchOnSliderSliding();
                break;
            default:
                break;
        }
    }

    private void dispatchOnSliderOpened() {
        for (final SliderStateChangedListener l : mListenerList) {
            l.onSliderOpened();
        }
    }

    private void dispatchOnSliderClosed() {
        for (final SliderStateChangedListener l : mListenerList) {
            l.onSliderClosed();
        }
    }

    private void dispatchOnSliderSliding() {
        for (final SliderStateChangedListener l : mListenerList) {
            l.onSliderSliding(mOpenRate);
        }
    }

    private void dispatchOnStartStateChange(final SliderState dstState) {
        for (final SliderStateChangedListener l : mListenerList) {
            l.onStartStateChange(dstState);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        // An in-flight slide is not resumed after restore, so it is saved as fully closed. This
        // also changes the live fields of this view.
        if (mState == SliderState.SLIDING) {
            mOpenRate = OPEN_RATE_MIN;
            mState = SliderState.CLOSED;
        }
        ss.openRate = mOpenRate;
        ss.state = mState.toString();
        ss.sliderOpenDistance = mSliderOpenDistance;

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mOpenRate = ss.openRate;
        // The string was written with toString on the same enum, so valueOf finds the constant
        // again.
        mState = Enum.valueOf(SliderState.class, ss.state);
        mSliderOpenDistance = ss.sliderOpenDistance;
    }

    /**
     * The constructor that reads from a Parcel must read the fields in the same order
     * writeToParcel writes them: rate, state name, then distance.
     */
    private static class SavedState extends BaseSavedState {
        private float openRate;
        private String state;
        private int sliderOpenDistance;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel in) {
            super(in);
            openRate = in.readFloat();
            state = in.readString();
            sliderOpenDistance = in.readInt();
        }

        @Override
        public void writeToParcel(@NonNull final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(openRate);
            out.writeString(state);
            out.writeInt(sliderOpenDistance);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Lifecycle of a slide: onStartStateChange with the target state, onSliderSliding with the
     * rate on each animation frame, then onSliderOpened or onSliderClosed once the rate reaches a
     * bound.
     */
    public interface SliderStateChangedListener {
        void onSliderOpened();

        void onSliderClosed();

        void onSliderSliding(float slideOffset);

        void onStartStateChange(SliderState dstState);
    }

    public enum SliderState {
        OPENED,
        CLOSED,
        SLIDING
    }

    //slideRunnable
    private class SlideRunnable implements Runnable {
        private static final int ANIMATION_DURATION_MS = 500;
        private static final int INTERVAL_TIME = 5;

        private void start(final int startX, final int startY, final int dx, final int dy) {
            int duration = ANIMATION_DURATION_MS;
            float absDy = Math.abs(dy);
            // Slides shorter than the full range get a proportional duration. For example, with a
            // 900 px range and dy of 450, the slide takes 500 * 0.5 = 250 ms; full-range or longer
            // slides take 500 ms.
            if (mBaseRange > absDy) {
                duration = (int) (ANIMATION_DURATION_MS * (absDy / mBaseRange));
            }
            mScroller.startScroll(startX, startY, dx, dy, duration);
            // Removing a pending frame before posting keeps only one frame loop driving the shared
            // Scroller.
            removeCallbacks(mSlideRunnable);
            postOnAnimation(mSlideRunnable);
        }

        private void startWithoutAnimation(final int startX, final int startY, final int dx, final int dy) {
            // A 1 ms scroll still runs through doRun, so the layout and the finish callbacks work
            // the same way as in an animated slide.
            int duration = 1;
            mScroller.startScroll(startX, startY, dx, dy, duration);
            removeCallbacks(mSlideRunnable);
            postOnAnimation(mSlideRunnable);
        }

        @Override
        public void run() {
            // A throwable from a frame is passed to Dog.a. The loop then ends, because doRun does
            // not reach its repost.
            try {
                doRun();
            } catch (Throwable t) {
                Dog.a("  UI", t);
            }
        }

        private void doRun() {
            // computeScrollOffset updates getCurrY and returns false once the duration has passed,
            // at which point getCurrY is the final position.
            boolean scrolling = mScroller.computeScrollOffset();
            int yToSlide = mScroller.getCurrY();
            mOpenRate = computeOpenRate(yToSlide);
            // The new rate takes effect only through onLayout, which repositions the panel from
            // mOpenRate.
            requestLayout();
            if (scrolling) {
                mState = SliderState.SLIDING;
                dispatchOnSliderSliding();
                // The next frame is scheduled at least 5 ms after the next animation tick.
                postOnAnimationDelayed(this, INTERVAL_TIME);
            } else {
                // The final state change is posted rather than run inline, so listeners are called
                // from a later message after this frame's requestLayout.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onSlideFinished();
                    }
                });
            }
        }
    }
}
