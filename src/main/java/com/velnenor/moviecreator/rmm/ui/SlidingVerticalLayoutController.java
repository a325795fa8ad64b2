package com.velnenor.moviecreator.rmm.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.timeline.TimeLineFragment;
import com.velnenor.moviecreator.rmm.ui.PageTypeSelector.PageType;
import com.velnenor.moviecreator.rmm.ui.SlidingVerticalLayout.SliderState;
import com.velnenor.moviecreator.rmm.ui.SlidingVerticalLayout.SliderStateChangedListener;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for managing UI.
 */
public class SlidingVerticalLayoutController implements SliderStateChangedListener {
    private static final String TAG = SlidingVerticalLayoutController.class.getSimpleName();

    private static final String TIMELINE = TimeLineFragment.class.getSimpleName();

    private final SlidingVerticalLayout mSlidingLayout;

    private final View mHeader;

    private final View mDimmer;

    private final View mOptionalView;

    private final List<SliderStateChangedListener> mListenerList
            = new ArrayList<SlidingVerticalLayout.SliderStateChangedListener>();

    private HighlightListAdapter mAdapter;

    private boolean mEnableFabAnimation = true;

    private PlayerFabUiController mPlayerFabUiController;

    private final FragmentManager mFragmentManager;

    /**
     * Constructor.
     *
     * @param activity the activity
     * @param slidingLayoutContainer the parent view for all UI component in this window.
     * @param playerFabLayout the parent view for player FAB and playlist SlidingUpLayout.
     * @param dimmerView the view for dim at overlap mode.
     * @param optionalView the view for the optional layout.
     * @param adapter the adapter to manage and provide View for ViewPager
     */
    public SlidingVerticalLayoutController(final Activity activity, View slidingLayoutContainer,
            PlayerFabSlidingLayout playerFabLayout, View dimmerView, View optionalView,
            HighlightListAdapter adapter) {
        // Only these three are checked here. A null playerFabLayout is rejected by the
        // PlayerFabUiController constructor.
        if (activity == null || slidingLayoutContainer == null
                || adapter == null) {
            throw new IllegalArgumentException("param is invalid.");
        }
        mFragmentManager = activity.getFragmentManager();

        mAdapter = adapter;
        mOptionalView = optionalView;

        mDimmer = dimmerView;
        SystemUtil.setDimColor(mDimmer, activity.getApplicationContext());

        mSlidingLayout = (SlidingVerticalLayout) slidingLayoutContainer
                .findViewById(R.id.highlight_list_sliding_vertical_layout_container);
        mHeader = slidingLayoutContainer.findViewById(R.id.time_line_header);

        // This must be created before updateVisibility below, which uses it. The controller starts
        // out visible.
        mPlayerFabUiController = new PlayerFabUiController(playerFabLayout);
        updateVisibility(View.VISIBLE);
    }

    /**
     * Changes the adapter for view page.
     *
     * @param adapter the adapter to manage and provide View for ViewPager.
     */
    public void updateAdapter(HighlightListAdapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("param is invalid.");
        }
        mAdapter = adapter;
    }

    /**
     * Starts to observe SliderState for SlidingVerticalLayout by listeners.
     *
     * @param listeners the listeners for SliderState changing.
     */
    public void startObservingSliderState(SliderStateChangedListener... listeners) {
        // Each call adds this controller again, ahead of the given listeners. Calling twice
        // without clearing registers it twice.
        mListenerList.add(this);
        for (SliderStateChangedListener listener : listeners) {
            mListenerList.add(listener);
        }
        mSlidingLayout.setSliderStateChangedListeners(mListenerList);
    }

    /**
     * Clears all listener for observing SliderState of SlidingVerticalLayout.
     */
    public void clearAllSliderStateChangedListeners() {
        // With the list empty, onResume has no one to replay the state to.
        mListenerList.clear();
        mSlidingLayout.clearAllSliderStateChangedListeners();
    }

    /**
     * Opens the sliding layout.
     *
     * @param enableAnimation true for fab flying. false for nothing.
     */
    public void openSlidingLayout(boolean enableAnimation) {
        // This flag is read only by onSliderSliding. Every opened, closed or hidden callback
        // resets it to true, so passing false affects one transition only.
        mEnableFabAnimation = enableAnimation;
        mSlidingLayout.openSlidingLayout();
    }

    /**
     * Closes the sliding layout.
     *
     * @param enableAnimation true for fab flying. false for nothing.
     */
    public void closeSlidingLayout(boolean enableAnimation) {
        mEnableFabAnimation = enableAnimation;
        mSlidingLayout.closeSlidingLayout();
    }

    /**
     * Hides the sliding layout.
     *
     * @param enableAnimation true for fab flying. false for nothing.
     */
    public void hideSlidingLayout(boolean enableAnimation) {
        mEnableFabAnimation = enableAnimation;
        mSlidingLayout.hideSlidingLayout();
    }

    /**
     * Returns the current state of the SlidingVerticalLayout.
     *
     * @return the current state of the SlidingVerticalLayout.
     */
    public SlidingVerticalLayout.SliderState getSliderState() {
        return mSlidingLayout.getSliderState();
    }

    /**
     * Returns the global coordinate which is y-coordination of the top point of the SlideVerticalLayout.
     *
     * @return the y-coordination of the top point of the SlidingVerticalLayout.
     */
    public float getSlideTop() {
        // getLocationOnScreen fills {x, y}. The top of the header is taken as the slide top.
        int[] location = new int[2];
        mHeader.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSliderOpened() {
        LogUtil.logD(TAG, "onSliderOpened");
        mDimmer.setClickable(true);
        mOptionalView.setAlpha(0);
        // When fully open, the optional view is removed entirely. onSliderSliding makes it visible
        // again.
        mOptionalView.setVisibility(View.GONE);
        mDimmer.setAlpha(1);

        mPlayerFabUiController.dispatchSliderOpened();

        // The lookup returns null when the fragment is not added, so the call is skipped then.
        TimeLineFragment timeLineFragment = getTimeLineFragment();
        if (timeLineFragment != null) {
            timeLineFragment.onSliderOpened();
        }

        mEnableFabAnimation = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSliderClosed() {
        LogUtil.logD(TAG, "onSliderClosed");
        mDimmer.setClickable(false);
        mOptionalView.setAlpha(1);
        mDimmer.setAlpha(0);

        mPlayerFabUiController.dispatchSliderClosed();

        TimeLineFragment timeLineFragment = getTimeLineFragment();
        if (timeLineFragment != null) {
            timeLineFragment.onSliderClosed();
        }

        mEnableFabAnimation = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSliderHidden() {
        // Unlike open and close, hiding does not move the FAB.
        LogUtil.logD(TAG, "onSliderHidden");
        mDimmer.setClickable(false);
        mOptionalView.setAlpha(1);
        mDimmer.setAlpha(0);

        TimeLineFragment timeLineFragment = getTimeLineFragment();
        if (timeLineFragment != null) {
            timeLineFragment.onSliderHidden();
        }

        mEnableFabAnimation = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSliderSliding(float openRate) {
        LogUtil.logD(TAG, "onSliderSliding, openRate " + openRate);
        // The dimmer follows openRate and the optional view takes the complement. For example,
        // 0.25 gives the dimmer 0.25 and the optional view 0.75.
        mDimmer.setAlpha(openRate);
        mOptionalView.setAlpha(1 - openRate);
        mOptionalView.setVisibility(View.VISIBLE);

        // When disabled, the FAB stays put until the opened or closed callback snaps it to 1 or 0.
        if (mEnableFabAnimation) {
            mPlayerFabUiController.dispatchSliderSliding(openRate);
        }

    }

    /**
     * Updates visibility of the sliding layout by index of ViewPager.
     *
     * @param index the index for next page.
     * @return the visibility to be changed.
     */
    public int updateVisibilityByIndex(int index) {
        PageType pageType = mAdapter.getPageType(index);
        // INVISIBLE goes to the sliding layout as is, while the FAB controller turns it into GONE.
        int visibility = View.INVISIBLE;
        // Normal pages always show the layout. Older-highlights pages show it only while it is
        // open. All other page types hide it.
        if (pageType == PageType.NormalPage
                || (pageType == PageType.OlderHighlightsPage
                    && mSlidingLayout.getSliderState() == SliderState.OPENED)) {
            visibility = View.VISIBLE;
        }

        updateVisibility(visibility);

        return visibility;
    }

    /**
     * Sets the visibility of the sliding layout.
     *
     * @param visibility the visibility to be changed.
     */
    public void updateVisibility(int visibility) {
        mPlayerFabUiController.setPlayerFabVisibility(visibility);
        mSlidingLayout.setVisibility(visibility);
    }

    /**
     * Updates position of PlayerFab.
     *
     * @param openRate the normalized position after sliding.
     */
    public void updateFabPosition(float openRate) {
        mPlayerFabUiController.updateLayoutPosition(openRate);
    }

    /**
     * Sets visibility for PlayerFab. Changes visibility with animation.
     *
     * @param visibility the visibility to be changed.
     */
    public void setPlayerFabVisibility(int visibility) {
        mPlayerFabUiController.setPlayerFabVisibility(visibility);
    }

    /**
     * Sets visibility for PlayerFab. Changes visibility without animation.
     *
     * @param visibility the visibility to be changed.
     */
    public void setPlayerFabVisibilityWithoutAnimation(int visibility) {
        mPlayerFabUiController.setPlayerFabVisibilityWithoutAnimation(visibility);
    }

    /**
     * Gets time line fragment.
     *
     * @return the time line fragment.
     */
    private TimeLineFragment getTimeLineFragment() {
        // The fragment must be added with its simple class name as tag to be found.
        return (TimeLineFragment) mFragmentManager.findFragmentByTag(TIMELINE);
    }

    /**
     * Refreshes UI when time line fragment restored.
     */
    public void onResume() {
        // Replays the current state to every registered listener. That includes this controller if
        // observing was started, which also resets the FAB animation flag.
        SliderState sliderState = getSliderState();
        switch (sliderState) {
        case OPENED:
            mDimmer.setClickable(true);
            mOptionalView.setAlpha(0);
            mDimmer.setAlpha(1);
            for (SliderStateChangedListener listener : mListenerList) {
                listener.onSliderOpened();
            }
            break;
        case CLOSED:
            mDimmer.setClickable(false);
            mDimmer.setAlpha(0);
            mOptionalView.setAlpha(1);
            for (SliderStateChangedListener listener : mListenerList) {
                listener.onSliderClosed();
            }

            break;
        // HIDDEN gets the same dimmer and optional view settings as CLOSED.
        case HIDDEN:
            mDimmer.setClickable(false);
            mDimmer.setAlpha(0);
            mOptionalView.setAlpha(1);
            for (SliderStateChangedListener listener : mListenerList) {
                listener.onSliderHidden();
            }
            break;
        default:
            break;
        }
    }
}
