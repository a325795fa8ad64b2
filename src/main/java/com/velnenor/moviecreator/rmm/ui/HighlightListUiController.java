/*
 * Drives a screen that pages through highlight items in a ViewPager and slides a per-project scene
 * list drawer over them. The activity forwards lifecycle events here. onCreate looks up every
 * view, and an adapter must be set before any method that reads the current page. Page swipes,
 * drawer slides and button clicks all lead to closeTimelineDrawer or openTimelineDrawer, which
 * pick the floating button and system bar look from the current page type. The drawer's own
 * callbacks add or remove the scene list fragment kept under one shared tag, and the menu icon and
 * page indicator are tinted grey according to pager position.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.timeline.SceneListFragment;
import com.velnenor.moviecreator.rmm.ui.widget.PageIndicatorView;
import com.velnenor.moviecreator.rmm.util.SystemUiVisibilitySetter;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.utility.view.Animators;
import com.velnenor.utility.view.ClickTicker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Controller to handle UI stuff related to {@link HighlightListActivity}.
 */
class HighlightListUiController {

    /**
     * Bundle key for the pager index written in onSaveInstanceState and read back in
     * onRestoreInstanceState when no scene list fragment came back.
     */
    private static final String CURRENT_ITEM = "currentItem";

    /**
     * Grey channel values that updateColor blends between: 255 when the blend factor is 1, 99 when
     * it is 0.
     */
    private static final int COLOR_LIGHT = 255;
    private static final int COLOR_DARK = 99;

    /**
     * Tag the scene list fragment is added under; findSceneListFragment looks it up, so throughout
     * this class a fragment under this tag means the drawer has content.
     */
    private static final String TIMELINE_TAG = "timeline";

    private HighlightListActivity mActivity;

    private ViewPager mViewPager;
    private HighlightListAdapter mPagerAdapter;

    private SlidingVerticalLayout mTimelineDrawer;

    private MultipleFloatingActionButtonController mFloatingActionButton;
    private ImageButton mMenuIcon;
    private View mTimelineDrawerDimmer;
    private View mToolbar;
    private FragmentManager mFragmentManager;
    private SceneListFragment.Listener mSceneListFragmentListener;
    private OnFloatingActionButtonClickListener mOnFloatingActionButtonClickListener;
    private FragmentCommitter mFragmentTransactionManager;
    private PageIndicatorView mIndicatorView;

    /**
     * Visibility the owner asked for through setFloatingPlayButtonVisible; the slider open and
     * close callbacks re-show the button only when this is true.
     */
    private boolean mIsFloatingActionButtonVisible = true;
    /**
     * Holds the animate flag of the latest open or close request that reached the drawer, for
     * getSliderAnimate; starts as true.
     */
    private boolean mSliderAnimate = true;
    private final OnSliderStateChangedListener mOnSliderStateChangedListener;

    /**
     * Listener to detect FAB clicks.
     */
    public interface OnFloatingActionButtonClickListener {

        void onPlayButtonClick(View view);

        void onCreateButtonClick(View view);
    }

    /**
     * Creates a new UIController.
     *
     * @param activity The Activity to control
     */
    public HighlightListUiController(HighlightListActivity activity) {
        // Only the fragment manager, committer and listeners are built here; views are looked up
        // later in onCreate, so no view-touching method may run before that.
        mActivity = activity;
        mFragmentManager = mActivity.getSupportFragmentManager();
        mFragmentTransactionManager = new FragmentCommitter(mActivity);
        onPageChangeListener = new OnPageChangeListener();
        mOnSliderStateChangedListener = new OnSliderStateChangedListener();
    }

    public void setOnFloatingActionButtonClickListener(
            OnFloatingActionButtonClickListener listener) {
        mOnFloatingActionButtonClickListener = listener;
    }

    /**
     * Also hands the listener to a scene list fragment that already exists, such as one the
     * fragment manager restored; fragments created later receive it in addSceneListFragment or
     * refreshSceneListFragment.
     */
    public void setSceneListFragmentListener(SceneListFragment.Listener listener) {
        mSceneListFragmentListener = listener;
        SceneListFragment fragment = findSceneListFragment();
        if (fragment != null) {
            fragment.setListener(mSceneListFragmentListener);
        }
    }

    /**
     * Set HighlightListAdapter.
     *
     * @param adapter HighlightListAdapter
     */
    public void setHighlightListAdapter(HighlightListAdapter adapter) {
        // Reads the project shown under the old adapter before swapping, so the same project can
        // be reselected afterwards; with no adapter yet, -1 is passed as the id.
        long projectId = mPagerAdapter != null ? getCurrentPageProjectId() : -1;

        mViewPager.setAdapter(adapter);
        mPagerAdapter = adapter;

        adjustPagerPosition(projectId);
        adjustToolbarMargin();
    }

    /**
     * Set HighlightListItems.
     *
     * @param items HighlightListItems
     */
    public void setHighlightListItems(List<HighlightListItem> items) {
        // With no adapter set, only the status bar handling below runs.
        if (mPagerAdapter != null) {
            mPagerAdapter.setHighlightItems(items);

            long projectId = getCurrentPageProjectId();
            adjustPagerPosition(projectId);
        }
        // On API 30 and above an empty list gets setToolbar(true, true) and the dark primary
        // status bar colour.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (mActivity.getHighlightListItemsNumber() == 0) {
                setToolbar(true, true);
                SystemUtil.setStatusBarColor(mActivity.getWindow(),
                        mActivity.getResources().getColor(R.color.primary_dark),
                        mActivity.getResources().getColor(R.color.status_bar_scrim));
            }
        }
    }

    /**
     * Keeps the pager on the same project after a data or adapter change and brings the drawer to
     * a matching state without animation.
     */
    private void adjustPagerPosition(long projectId) {
        int adjustedItem = mViewPager.getCurrentItem();

        // The tint uses the index from before any move made below.
        updateColor(adjustedItem);

        SceneListFragment fragment = findSceneListFragment();
        if (fragment != null) {
            // A live scene list fragment overrides the passed id, so the drawer stays tied to the
            // project it is already showing.
            projectId = fragment.getArguments().getLong("scene_list:project_id");
        }

        // getIndexByProjectId gives -1 when the project is not in the adapter; the pager then
        // keeps its index and the drawer closes.
        int position = mPagerAdapter.getIndexByProjectId(projectId);
        if (position != -1) {
            adjustedItem = position;
            mViewPager.setCurrentItem(adjustedItem);
            // The drawer reopens only when a fragment existed and its project was found; in every
            // other case it closes instantly.
            if (fragment != null) {
                openTimelineDrawer(false);
            } else {
                closeTimelineDrawer(false);
            }
        } else {
            mViewPager.setCurrentItem(adjustedItem);
            closeTimelineDrawer(false);
        }
    }

    /**
     * Initialize the UI controller.
     *
     * @param savedInstanceState previous state if present
     */
    public void onCreate(Bundle savedInstanceState) {
        // Must run before the adapter setters and every page query, which all use mViewPager.
        mViewPager = (ViewPager) mActivity.findViewById(R.id.highlight_list_viewpager);
        mTimelineDrawerDimmer = mActivity.findViewById(R.id.dimmer);
        setDimColor(mTimelineDrawerDimmer, mActivity);
        // The dimmer starts transparent and hidden; onSliderSliding and onSliderOpened reveal it.
        mTimelineDrawerDimmer.setAlpha(0);
        mTimelineDrawerDimmer.setVisibility(View.INVISIBLE);
        mTimelineDrawerDimmer.setOnClickListener(new OnClickListener());
        mToolbar = mActivity.findViewById(R.id.optional_layout);
        mToolbar.setAlpha(1);
        mTimelineDrawer = (SlidingVerticalLayout) mActivity.findViewById(
                R.id.highlight_list_sliding_vertical_layout_container);
        // Registered here and removed in onDestroy.
        mTimelineDrawer.addSliderStateChangedListeners(mOnSliderStateChangedListener);
        mActivity.findViewById(R.id.fab_top).setOnClickListener(new OnClickListener());
        mActivity.findViewById(R.id.fab_bottom).setOnClickListener(new OnClickListener());
        mActivity.findViewById(R.id.fab_add).setOnClickListener(new OnClickListener());
        // Each of fab_top, fab_bottom and fab_add must exist under this coordinator, or
        // FloatingActionButtonController throws IllegalArgumentException.
        mFloatingActionButton = new MultipleFloatingActionButtonController(
                mActivity.findViewById(R.id.coodinator));

        mMenuIcon = (ImageButton) mActivity.findViewById(R.id.highlight_list_menu_icon);
        mIndicatorView = (PageIndicatorView) mActivity.findViewById(
                R.id.highlight_list_page_indicator);
    }

    public void onResume() {
        mFragmentTransactionManager.onResume();
    }

    public void onPause() {
        mFragmentTransactionManager.onPause();
    }

    public void onDestroy() {
        mTimelineDrawer.removeSliderStateChangedListeners(mOnSliderStateChangedListener);
    }

    /**
     * Save the current state.
     *
     * @param outState saved state
     */
    public void onSaveInstanceState(Bundle outState) {
        // Only the pager index is saved; the drawer state is rebuilt from whether the tagged scene
        // list fragment comes back.
        outState.putInt(CURRENT_ITEM, mViewPager.getCurrentItem());
    }

    /**
     * Restore state.
     * See {@link android.support.v7.app.AppCompatActivity#onRestoreInstanceState(Bundle)}.
     *
     * @param savedInstanceState saved state
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A surviving fragment decides the page by its project id and the drawer reopens without
        // animation; otherwise the saved index is used and the drawer closes. The adapter must
        // already be set.
        SceneListFragment fragment = findSceneListFragment();
        if (fragment != null) {
            int position = mPagerAdapter.getIndexByProjectId(
                    fragment.getArguments().getLong("scene_list:project_id"));
            mViewPager.setCurrentItem(position);
            openTimelineDrawer(false);
        } else {
            int position = savedInstanceState.getInt(CURRENT_ITEM);
            mViewPager.setCurrentItem(position);
            closeTimelineDrawer(false);
        }
    }

    /**
     * Closes scene list if it is open.
     *
     * @return true if it was open.
     */
    public boolean onBackPressed() {
        // Back is consumed while the drawer is open or mid-slide. The scene list fragment gets the
        // first chance, and the drawer closes with animation only if no fragment exists or the
        // fragment does not handle it. Returns false when closed so the activity handles back.
        if (mTimelineDrawer.getSliderState() == SlidingVerticalLayout.SliderState.OPENED
                || mTimelineDrawer.getSliderState() == SlidingVerticalLayout.SliderState.SLIDING) {
            SceneListFragment fragment = findSceneListFragment();
            if (fragment == null || !fragment.onBackPressed()) {
                closeTimelineDrawer();
            }
            return true;
        }
        return false;
    }

    /**
     * Updates the UI if project/highlight is changed.
     *
     * @param projectId    project/highlight id
     * @param closeDrawer  true to remove the scene list and close the drawer, false to refresh it
     */
    public void invalidateProject(long projectId, boolean closeDrawer) {
        // Ignored unless the current page shows that project; otherwise the fragment is either
        // dropped with the drawer closed instantly, or recreated in place.
        if (getCurrentPageProjectId() == projectId) {
            if (closeDrawer) {
                removeSceneListFragment();
                closeTimelineDrawer(false);
            } else {
                refreshSceneListFragment();
            }
        }
    }

    public void moveToNextPage() {
        // Paging is blocked while a scene list fragment exists.
        if (findSceneListFragment() != null) {
            return;
        }
        int currentItem = mViewPager.getCurrentItem();
        int nextItem = currentItem + 1;
        moveToPagePosition(nextItem, true);
    }

    public void moveToPrevPage() {
        if (findSceneListFragment() != null) {
            return;
        }
        int currentItem = mViewPager.getCurrentItem();
        int prevItem = currentItem - 1;
        moveToPagePosition(prevItem, true);
    }

    /**
     * Move to the specified position page.
     *
     * @param position     The index to select as the current page
     * @param smoothScroll True to smoothly scroll to the new item, false otherwise
     */
    public void moveToPagePosition(int position, boolean smoothScroll) {
        // Bounds and same-page checks happen here, so the next and previous helpers need none of
        // their own.
        if (findSceneListFragment() != null) {
            return;
        }
        // Out-of-range targets are ignored: with 5 pages only 0 to 4 pass, so moveToNextPage from
        // index 4 asks for 5 and nothing happens.
        if (position < 0 || position > mPagerAdapter.getCount() - 1) {
            return;
        }

        // Reselecting the current page returns early, so the drawer is not closed for nothing.
        if (mViewPager.getCurrentItem() == position) {
            return;
        }

        // The animated branch uses the one-argument setCurrentItem; the other branch passes false
        // to rule out smooth scrolling.
        if (smoothScroll) {
            mViewPager.setCurrentItem(position);
        } else {
            mViewPager.setCurrentItem(position, false);
        }
        // The drawer closes with animation after the page changes.
        closeTimelineDrawer();
    }

    public void moveToFirstPage() {
        // With the drawer open or sliding, the first call only removes the fragment and closes the
        // drawer instantly; a second call is needed to reach page 0.
        if (mTimelineDrawer.getSliderState() == SlidingVerticalLayout.SliderState.CLOSED) {
            moveToPagePosition(0, false);
        } else {
            removeFragmentAndCloseTimelineDrawer();
        }
    }

    /**
     * This class holds the logic to detect state transitions for the timeline drawer.
     */
    private class OnSliderStateChangedListener implements
            SlidingVerticalLayout.SliderStateChangedListener {

        /**
         * The button moves to the top slot and reappears only if the owner allows it, since
         * onStartStateChange hid it when the transition began. The dimmer becomes fully shown and
         * the toolbar fully transparent.
         */
        @Override
        public void onSliderOpened() {
            mFloatingActionButton.setGravity(Gravity.TOP, true);
            if (mIsFloatingActionButtonVisible) {
                mFloatingActionButton.setVisible(true);
            }

            mTimelineDrawerDimmer.setAlpha(1);
            mTimelineDrawerDimmer.setVisibility(View.VISIBLE);
            mToolbar.setAlpha(0);

            // Status bar changes are posted to the decor view so they run after the current UI
            // work; phones get light status bar icons and the primary colour, while tablets keep
            // theirs.
            mActivity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (!SystemUtil.isTablet(mActivity)) {
                        SystemUiVisibilitySetter.setLightStatusBarEnabled(mActivity.getWindow(),
                                true);
                        SystemUtil.setStatusBarColor(mActivity.getWindow(),
                                mActivity.getResources().getColor(R.color.primary),
                                mActivity.getResources().getColor(R.color.status_bar_scrim));
                    }
                }
            });

            // Adds the fragment only if none exists for the current project; onStartStateChange
            // may already have added it.
            addSceneListFragment();
        }

        /**
         * Mirrors onSliderOpened: the button returns to the bottom slot, the dimmer hides, the
         * toolbar becomes opaque, and the scene list fragment is removed at the end.
         */
        @Override
        public void onSliderClosed() {
            mFloatingActionButton.setGravity(Gravity.BOTTOM, true);
            if (mIsFloatingActionButtonVisible) {
                mFloatingActionButton.setVisible(true);
            }

            mTimelineDrawerDimmer.setAlpha(0);
            mTimelineDrawerDimmer.setVisibility(View.INVISIBLE);
            mToolbar.setAlpha(1);

            mActivity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    // Light status bar icons stay on only on API 30 and above with an empty list,
                    // matching setHighlightListItems; in every other case they are turned off.
                    boolean isLuminance = false;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                            && mActivity.getHighlightListItemsNumber() == 0) {
                        isLuminance = true;
                    }
                    SystemUiVisibilitySetter.setLightStatusBarEnabled(mActivity.getWindow(),
                            isLuminance);
                }
            });

            removeSceneListFragment();
        }

        @Override
        public void onSliderSliding(float offset) {
            // The dimmer alpha follows the slide offset and the toolbar fades the opposite way: at
            // offset 0.6 the dimmer is 0.6 and the toolbar 0.4.
            if (mTimelineDrawerDimmer.getVisibility() != View.VISIBLE) {
                mTimelineDrawerDimmer.setVisibility(View.VISIBLE);
            }
            mTimelineDrawerDimmer.setAlpha(offset);
            mToolbar.setAlpha(1 - offset);
            if (!SystemUtil.isTablet(mActivity)) {
                boolean isLuminance = false;
                // Math.round moves the light-icon switch to the midpoint on phones: 0.5 and 0.6
                // round to 1 and turn it on, while 0.4 rounds to 0 and turns it off.
                if (Math.round(offset) == 1) {
                    isLuminance = true;
                }
                SystemUiVisibilitySetter.setLightStatusBarEnabled(mActivity.getWindow(),
                        isLuminance);
            }
        }

        @Override
        public void onStartStateChange(SlidingVerticalLayout.SliderState newState) {
            // Runs at the start of any transition and hides the button first; the open and close
            // callbacks decide whether it comes back.
            SystemUiVisibilitySetter.setNavigationLayoutToLight(mActivity);
            mFloatingActionButton.setVisible(false);

            switch (newState) {
                case OPENED:
                    // Adding the fragment here lets it load while the drawer is still moving;
                    // onSliderOpened then finds it already in place and does nothing.
                    addSceneListFragment();
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        SystemUiVisibilitySetter.setLightStatusBarEnabled(mActivity.getWindow(),
                                true);
                        SystemUtil.setStatusBarColor(mActivity.getWindow(),
                                mActivity.getResources().getColor(R.color.primary),
                                mActivity.getResources().getColor(R.color.status_bar_scrim));
                    }
                    break;
                case CLOSED:
                    // On API 30 and above the status bar is set to translucent transparent as soon
                    // as closing starts.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        SystemUtil.setStatusBarColorTranslucent(mActivity.getWindow(),
                                mActivity.getResources().getColor(android.R.color.transparent, null));
                    }
                    break;
                case SLIDING:
                default:
                    break;
            }
        }
    }

    /**
     * Listens for page transitions to disable the timeline drawer when not possible.
     */
    private class OnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Feeds the fractional position to updateColor so the tint fades during a swipe: page 0 at
         * offset 0.25 gives a factor of 0.25 and a grey of 138.
         */
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            updateColor(position + offset);
        }

        @Override
        public void onPageSelected(int position) {
            // Any page change closes the drawer with animation and realigns the toolbar margin
            // before the page type is checked.
            closeTimelineDrawer();
            adjustToolbarMargin();
            SystemUiVisibilitySetter.setNavigationLayoutToLight(mActivity);
            // Normal pages get setToolbar(true, false), a transparent status bar (translucent on
            // API 30 and above, a plain colour on 23 to 29) and drawer touches restored; welcome
            // and older-highlights pages get setToolbar(true, true) with the dark primary status
            // bar.
            if (getCurrentPageType() == PageTypeSelector.PageType.NormalPage) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    setToolbar(true, false);
                    SystemUtil.setStatusBarColorTranslucent(mActivity.getWindow(),
                            mActivity.getResources().getColor(android.R.color.transparent, null));
                } else {
                    setToolbar(true, false);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        SystemUtil.setStatusBarColor(mActivity.getWindow(),
                                mActivity.getResources().getColor(android.R.color.transparent, null));
                    }
                }
                mTimelineDrawer.setInterruptTouchEvent(false);
            } else if (getCurrentPageType() == PageTypeSelector.PageType.WelcomePage) {
                setToolbar(true,true);
                SystemUtil.setStatusBarColor(mActivity.getWindow(),
                        mActivity.getResources().getColor(R.color.primary_dark),
                        mActivity.getResources().getColor(R.color.status_bar_scrim));
            } else if (getCurrentPageType() == PageTypeSelector.PageType.OlderHighlightsPage) {
                setToolbar(true,true);
                SystemUtil.setStatusBarColor(mActivity.getWindow(),
                        mActivity.getResources().getColor(R.color.primary_dark),
                        mActivity.getResources().getColor(R.color.status_bar_scrim));
                // Older highlights in landscape repeat setToolbar(true, true); in portrait the
                // navigation layout is made translucent instead.
                if (mActivity.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    setToolbar(true, true);
                } else {
                    SystemUiVisibilitySetter.setNavigationLayoutToTranslucent(mActivity);
                }
            }

            // The final tint uses the whole index, settling the colour left by the last
            // onPageScrolled.
            updateColor(position);
        }

        @Override
        public void onPageScrollStateChanged(int scrollState) {
            // setInterruptTouchEvent(true) is applied while the pager is dragged or settles; on
            // idle it is reset to false only for normal pages, so other page types keep it set.
            switch (scrollState) {
                case ViewPager.SCROLL_STATE_IDLE:
                    closeTimelineDrawer();
                    if (getCurrentPageType() == PageTypeSelector.PageType.NormalPage) {
                        mTimelineDrawer.setInterruptTouchEvent(false);
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    mTimelineDrawer.setInterruptTouchEvent(true);
                    mFloatingActionButton.setVisible(false);
                    break;
                // While settling, the button state follows getCurrentPageType: play for normal
                // pages, add for the welcome page, none otherwise. Only the first two are made
                // visible.
                case ViewPager.SCROLL_STATE_SETTLING:
                    mTimelineDrawer.setInterruptTouchEvent(true);
                    if (getCurrentPageType() == PageTypeSelector.PageType.NormalPage) {
                        mFloatingActionButton
                                .setFabState(MultipleFloatingActionButtonController.PLAY);
                        mFloatingActionButton.setVisible(true);
                    } else if (getCurrentPageType() == PageTypeSelector.PageType.WelcomePage) {
                        mFloatingActionButton
                                .setFabState(MultipleFloatingActionButtonController.ADD);
                        mFloatingActionButton.setVisible(true);
                    } else {
                        mFloatingActionButton
                                .setFabState(MultipleFloatingActionButtonController.NONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles clicks on the timeline drawer dimmer view and the floating action buttons.
     */
    private class OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // When ClickTicker.tick() returns true, the click is dropped before any handling.
            if (ClickTicker.tick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.fab_top:
                case R.id.fab_bottom:
                case R.id.fab_add:
                    if (mOnFloatingActionButtonClickListener != null) {
                        // A project id above -1 means the adapter has an item for this page, so
                        // any of the three buttons plays it. Without one, only the welcome page
                        // maps a click to create, and other pages ignore it.
                        if (getCurrentPageProjectId() > -1) {
                            mOnFloatingActionButtonClickListener.onPlayButtonClick(v);
                        } else if (getCurrentPageType()
                                == PageTypeSelector.PageType.WelcomePage) {
                            mOnFloatingActionButtonClickListener.onCreateButtonClick(v);
                        }
                    }
                    break;
                case R.id.dimmer:
                    // Tapping the dimmer closes the drawer only when scene list content exists.
                    if (findSceneListFragment() != null) {
                        closeTimelineDrawer();
                    }
                    break;
            }
        }
    }

    /**
     * Replaces the container content when no fragment exists or it shows another project; a
     * fragment already showing the current project is kept, so repeated calls do no extra work.
     */
    private void addSceneListFragment() {
        SceneListFragment fragment = findSceneListFragment();
        if (fragment == null ||
                fragment.getArguments().getLong("scene_list:project_id") !=
                        getCurrentPageProjectId()) {
            fragment = SceneListFragment.create(getCurrentPageProjectId(), true);
            fragment.setListener(mSceneListFragmentListener);
            mFragmentTransactionManager.replaceFragment(
                    R.id.time_line_fragment_container, fragment, TIMELINE_TAG);
        }
    }

    /**
     * Closes the timeline drawer for the current page.
     */
    public void closeTimelineDrawer() {
        closeTimelineDrawer(true);
    }

    /**
     * Closes the timeline drawer and remove fragment for the current page.
     */
    public void removeFragmentAndCloseTimelineDrawer() {
        // The fragment is removed before closing, so nothing is left for the close path to remove.
        removeSceneListFragment();
        closeTimelineDrawer(false);
    }

    /**
     * Closes the timeline drawer for the current page.
     *
     * @param animate true if animation should be performed
     */
    public void closeTimelineDrawer(boolean animate) {
        // Only a drawer that is not already closed is closed, and its animate flag is kept for
        // getSliderAnimate. The status bar becomes translucent transparent on API 30 and above,
        // plain transparent on API 23 to 29, and is left alone below that.
        if (mTimelineDrawer.getSliderState() != SlidingVerticalLayout.SliderState.CLOSED) {
            mSliderAnimate = animate;
            mTimelineDrawer.closeSlidingLayout(animate);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                setToolbar(true, false);
                SystemUtil.setStatusBarColorTranslucent(mActivity.getWindow(),
                        mActivity.getResources().getColor(android.R.color.transparent, null));
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                SystemUtil.setStatusBarColor(mActivity.getWindow(),
                        mActivity.getResources().getColor(android.R.color.transparent, null));
            }
        } else {
            // An already closed drawer may still hold a fragment; it is dropped here.
            removeSceneListFragment();
        }

        // The page type then picks the button: normal pages keep the drawer visible and show play,
        // the welcome page hides the drawer and shows add, and any other page hides both.
        // Visibility is left alone while SLIDING, for the slider callbacks to settle.
        if (getCurrentPageType() == PageTypeSelector.PageType.NormalPage) {
            mTimelineDrawer.setVisibility(View.VISIBLE);
            mFloatingActionButton.setFabState(MultipleFloatingActionButtonController.PLAY);
            if (mTimelineDrawer.getSliderState() != SlidingVerticalLayout.SliderState.SLIDING) {
                if (animate) {
                    mFloatingActionButton.setVisible(true);
                } else {
                    mFloatingActionButton.setVisibleWithoutAnimation(true);
                }
            }
        } else if (getCurrentPageType() ==  PageTypeSelector.PageType.WelcomePage) {
            mTimelineDrawer.setVisibility(View.GONE);
            mFloatingActionButton.setFabState(MultipleFloatingActionButtonController.ADD);
            if (mTimelineDrawer.getSliderState() != SlidingVerticalLayout.SliderState.SLIDING) {
                if (animate) {
                    mFloatingActionButton.setVisible(true);
                } else {
                    mFloatingActionButton.setVisibleWithoutAnimation(true);
                }
            }
        } else {
            mTimelineDrawer.setVisibility(View.GONE);
            mFloatingActionButton.setFabState(MultipleFloatingActionButtonController.NONE);
            if (mTimelineDrawer.getSliderState() != SlidingVerticalLayout.SliderState.SLIDING) {
                if (animate) {
                    mFloatingActionButton.setVisible(false);
                } else {
                    mFloatingActionButton.setVisibleWithoutAnimation(false);
                }
            }
        }
    }

    /**
     * Opens the timeline drawer for the current page.
     * This will only work if the current page is a normal page, otherwise {@link #closeTimelineDrawer
     * } will be executed.
     */
    public void openTimelineDrawer() {
        openTimelineDrawer(true);
    }

    /**
     * Opens the timeline drawer for the current page.
     * This will only work if the current page is a normal page, otherwise {@link #closeTimelineDrawer(
     * boolean)} will be executed.
     *
     * @param animate true if animation should be performed
     */
    public void openTimelineDrawer(boolean animate) {
        // Opening applies only to normal pages. An already open drawer returns without changing
        // mSliderAnimate, and any other page type falls back to an instant close.
        if (getCurrentPageType() == PageTypeSelector.PageType.NormalPage) {
            if (mTimelineDrawer.getSliderState() == SlidingVerticalLayout.SliderState.OPENED) {
                return;
            }
            mSliderAnimate = animate;
            mTimelineDrawer.setVisibility(View.VISIBLE);
            mTimelineDrawer.openSlidingLayout(animate);
        } else {
            closeTimelineDrawer(false);
        }
    }

    /**
     * Toggles the opening/closing state of the timeline drawer.
     */
    public void toggleTimelineDrawer() {
        // Does nothing while the drawer is SLIDING, so a call during the animation cannot reverse
        // it.
        if (mTimelineDrawer.getSliderState() == SlidingVerticalLayout.SliderState.OPENED) {
            closeTimelineDrawer();
        } else if (mTimelineDrawer.getSliderState() == SlidingVerticalLayout.SliderState.CLOSED) {
            openTimelineDrawer();
        }
    }

    private void refreshSceneListFragment() {
        SceneListFragment fragment = findSceneListFragment();
        // This test is the opposite of addSceneListFragment's: only a fragment already showing the
        // current project is recreated with a new instance, and otherwise nothing happens.
        if (fragment != null &&
                fragment.getArguments().getLong("scene_list:project_id") ==
                        getCurrentPageProjectId()) {
            fragment = SceneListFragment.create(getCurrentPageProjectId(), true);
            fragment.setListener(mSceneListFragmentListener);
            mFragmentTransactionManager.replaceFragment(
                    R.id.time_line_fragment_container, fragment, TIMELINE_TAG);
        }
    }

    private void removeSceneListFragment() {
        SceneListFragment sceneListFragment = findSceneListFragment();
        if (sceneListFragment != null) {
            mFragmentTransactionManager.removeFragment(sceneListFragment);
        }
    }

    private SceneListFragment findSceneListFragment() {
        // The cast relies on only SceneListFragment instances being added under TIMELINE_TAG, as
        // both add paths in this class do.
        return (SceneListFragment) mFragmentManager.findFragmentByTag(TIMELINE_TAG);
    }

    private static void setDimColor(View view, Context context) {
        // Only tablets get the dim colour as background; on phones the dimmer keeps whatever
        // background the layout gives it.
        if (SystemUtil.isTablet(context)) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.dim));
        }
    }

    public long getCurrentPageProjectId() {
        // Requires an adapter. Returns -1 when the adapter has no item for the page, which the
        // click handler treats as no project.
        int currentPage = mViewPager.getCurrentItem();
        HighlightListItem item = mPagerAdapter.getHighlightListItem(currentPage);
        return item != null ? item.getProjectId() : -1;
    }

    public PageTypeSelector.PageType getCurrentPageType() {
        int currentPage = mViewPager.getCurrentItem();
        return mPagerAdapter.getPageType(currentPage);
    }

    /**
     * Public so the owner can attach it to the pager; this class only builds it, in the
     * constructor.
     */
    public final OnPageChangeListener onPageChangeListener;

    public void setFloatingPlayButtonVisible(boolean visible, boolean animate) {
        // Records the requested visibility before applying it, so later slider callbacks respect
        // it; only the active button changes now.
        mIsFloatingActionButtonVisible = visible;
        if (animate) {
            mFloatingActionButton.setVisible(visible);
        } else {
            mFloatingActionButton.setVisibleWithoutAnimation(visible);
        }
    }

    /**
     * Sets whether floating action buttons are clickable.
     *
     * @param clickable Clickability of FAB.
     */
    public void setFloatingActionButtonClickable(boolean clickable) {
        // Applies to all three buttons, not only the active one.
        mFloatingActionButton.setClickable(clickable);
    }

    public SlidingVerticalLayout.SliderState getSliderState() {
        return mTimelineDrawer.getSliderState();
    }

    public boolean getSliderAnimate() {
        // Reports the animate flag of the last open or close request that reached the drawer.
        return mSliderAnimate;
    }

    /**
     * Tracks one button's intended visibility apart from the view itself, because the zoom
     * animators change the view over time.
     */
    private static class FloatingActionButtonController {

        private final ImageView mButton;
        private boolean mVisible;
        /**
         * Set when an animated change starts and cleared only by setVisibleWithoutAnimation.
         */
        private boolean mAnimating;

        public FloatingActionButtonController(ImageView button) {
            if (button == null) {
                throw new IllegalArgumentException("params is invalid.");
            }
            mButton = button;
            // The starting state is read from the view, so a button the layout leaves hidden
            // starts as not visible.
            mVisible = mButton.getVisibility() == View.VISIBLE;
        }

        public boolean isVisible() {
            return mVisible;
        }

        public void setVisible(boolean visible) {
            // A repeated request for the current state is ignored, so a running zoom is not
            // restarted.
            if (mVisible == visible) {
                return;
            }
            mVisible = visible;
            mAnimating = true;
            if (visible) {
                Animators.createZoomInAnimator(mButton).start();
            } else {
                Animators.createZoomOutAnimator(mButton).start();
            }
        }

        public void setVisibleWithoutAnimation(boolean visible) {
            // Skips only when the state matches and no animated change was started, so it can snap
            // a button in mid-zoom to its final state.
            if (mVisible == visible && !mAnimating) {
                return;
            }
            mVisible = visible;
            mAnimating = false;
            float scale = visible ? 1f : 0f;
            // Pending view animation is cancelled before visibility, scale and rotation are set
            // directly: hidden means GONE at scale 0, shown means VISIBLE at scale 1, both with
            // rotation 0.
            mButton.animate().cancel();
            mButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            mButton.setScaleX(scale);
            mButton.setScaleY(scale);
            mButton.setRotation(0f);
        }


        public void setClickable(boolean clickable) {
            mButton.setClickable(clickable);
        }
    }

    /**
     * Switches among the top, bottom and add buttons; every visibility call goes to mActive, which
     * starts as the add button.
     */
    private static class MultipleFloatingActionButtonController {

        /**
         * A source-only IntDef, so lint can check the values passed to setFabState.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({NONE, PLAY, ADD})
        public @interface FAB_STATE {
        }

        private static final int NONE = 0;
        private static final int PLAY = 1;
        private static final int ADD = 2;
        @FAB_STATE
        private int mFabState;

        private final FloatingActionButtonController mTopButton;
        private final FloatingActionButtonController mBottomButton;
        private final FloatingActionButtonController mAddButton;
        private final List<FloatingActionButtonController> mFabList =
                new ArrayList<FloatingActionButtonController>();

        private FloatingActionButtonController mActive;
        /**
         * Starts at 0, which neither Gravity.TOP nor Gravity.BOTTOM equals, so the first
         * setGravity call always applies.
         */
        private int mGravity;

        public MultipleFloatingActionButtonController(View coordinator) {
            mTopButton = new FloatingActionButtonController(
                    (ImageView) coordinator.findViewById(R.id.fab_top));
            mFabList.add(mTopButton);
            mBottomButton = new FloatingActionButtonController(
                    (ImageView) coordinator.findViewById(R.id.fab_bottom));
            mFabList.add(mBottomButton);
            mAddButton = new FloatingActionButtonController(
                    (ImageView) coordinator.findViewById(R.id.fab_add));
            mFabList.add(mAddButton);
            mActive = mAddButton;
        }

        public void setVisible(boolean visible) {
            mActive.setVisible(visible);
        }

        public void setVisibleWithoutAnimation(boolean visible) {
            mActive.setVisibleWithoutAnimation(visible);
        }

        public void setFabState(@FAB_STATE int fabState) {
            mFabState = fabState;
            // PLAY makes the bottom button active and hides add, while ADD makes add active and
            // hides bottom; neither touches the top button. NONE hides all three without changing
            // mActive, so a later setVisible acts on whichever button was active.
            if (fabState == PLAY) {
                mActive = mBottomButton;
                mAddButton.setVisible(false);
            } else if (fabState == ADD) {
                mActive = mAddButton;
                mBottomButton.setVisible(false);
            } else {
                mAddButton.setVisible(false);
                mBottomButton.setVisible(false);
                mTopButton.setVisible(false);
            }
        }

        public void setClickable(boolean clickable) {
            mAddButton.setClickable(clickable);
            mTopButton.setClickable(clickable);
            mBottomButton.setClickable(clickable);
        }

        public void setGravity(int gravity, boolean animate) {
            // A repeated call with the same gravity does nothing. TOP always activates the top
            // button; any other gravity picks bottom or add from mFabState, and under NONE mActive
            // stays as it was.
            if (mGravity != gravity) {
                if (gravity == Gravity.TOP) {
                    mActive = mTopButton;
                } else {
                    if (mFabState == PLAY) {
                        mActive = mBottomButton;
                    } else if (mFabState == ADD) {
                        mActive = mAddButton;
                    }
                }

                for (FloatingActionButtonController fab : mFabList) {
                    // Animated: only the active button may stay shown, and only if it was already
                    // visible. For example, moving to TOP while the top button is hidden hides all
                    // three, and onSliderOpened then shows the top one. Without animation, the
                    // active button is shown regardless.
                    if (animate) {
                        fab.setVisible(mActive.isVisible() && mActive == fab);
                    } else {
                        fab.setVisibleWithoutAnimation(mActive == fab);
                    }
                }
                mGravity = gravity;
            }
        }
    }

    private void updateColor(float position) {
        // Maps a pager position to a blend factor. Below 1 it is kept, 1 through 9 become 1, and
        // above 9 it becomes 10 minus the position; the result is then clamped to 0..1. Examples:
        // 0.25 stays 0.25, 5 becomes 1 (grey 255), 9.5 becomes 0.5, and 10 or more gives 0 (grey
        // 99).
        if (position > 9) {
            position = 1 - position + 9;
        } else if (!(position < 1)) {
            position = 1;
        }

        position = Math.min(Math.max(position, 0), 1);

        // Linear blend: a factor of 0.5 gives round(127.5 + 49.5) = 177, an opaque grey with equal
        // channels.
        int color = Math.round(position * COLOR_LIGHT + (1 - position) * COLOR_DARK);
        setColor(Color.argb(255, color, color, color));
    }

    private void setColor(int color) {
        if (mMenuIcon != null) {
            // The old filter is cleared, then the grey is multiplied into the icon's pixels, so
            // white parts of the icon take on the grey.
            mMenuIcon.clearColorFilter();
            mMenuIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        // Either view is null when findViewById did not find its id; each is tinted only if
        // present.
        if (mIndicatorView!= null) {
            mIndicatorView.setColor(color);
        }
    }

    private void setToolbar (boolean visible, boolean isLuminance) {
        // On API 26 and above with visible true, isLuminance picks one of the two navigation
        // helpers; otherwise the light-status-bar flag is set straight to isLuminance. Every call
        // in this class passes true for visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && visible) {
            if (isLuminance) {
                SystemUiVisibilitySetter.setNavigationStatusLayoutToLight(mActivity);
            } else {
                SystemUiVisibilitySetter.setNavigationLayoutToLight(mActivity);
            }
        } else {
            SystemUiVisibilitySetter.setLightStatusBarEnabled(mActivity.getWindow(), isLuminance);
        }
    }

    private void adjustToolbarMargin() {
        // Margins change only on API 30 and above: the welcome page and a landscape
        // older-highlights page get 0, and every other case gets the status_bar_margin_top
        // dimension.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (getCurrentPageType() == PageTypeSelector.PageType.WelcomePage) {
                setToolbarMargin(0);
            } else if (getCurrentPageType() == PageTypeSelector.PageType.OlderHighlightsPage) {
                if (mActivity.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    setToolbarMargin(0);
                } else {
                    setToolbarMargin(mActivity.getResources()
                            .getDimensionPixelSize(R.dimen.status_bar_margin_top));
                }
            } else {
                setToolbarMargin(mActivity.getResources()
                        .getDimensionPixelSize(R.dimen.status_bar_margin_top));
            }
        }
    }

    private void setToolbarMargin(int margin) {
        // Edits the existing params in place and keeps the left, right and bottom margins; the
        // toolbar's parent must give it MarginLayoutParams or the cast fails.
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin ,margin,
                layoutParams.rightMargin , layoutParams.bottomMargin);
    }
}
