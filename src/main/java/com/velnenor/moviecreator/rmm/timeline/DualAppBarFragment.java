/*
 * Abstract base fragment that places a subclass's content view in a layout with a primary toolbar,
 * a secondary bar holding the options menu, an action-mode toolbar and a label. The fragment
 * handles options menus itself instead of going through the activity. onViewCreated inflates a
 * menu holding a home item and calls the fragment's own onCreateOptionsMenu, and onStart and
 * invalidateOptionsMenu call onPrepareOptionsMenu. Clicks on menu items, on the navigation icon
 * and on the toolbar all end in onOptionsItemSelected, and onDestroyView clears the menu. Title
 * and navigation icon can be set before the view exists; they are stored and applied in
 * onViewCreated.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.utility.view.ActionViewHelper;
import com.velnenor.utility.view.Animators;

abstract class DualAppBarFragment extends Fragment {

    private static final String KEY_IS_OVERFLOW_MENU_SHOWING = "isOverflowMenuShowing";

    private Toolbar mPrimaryBar;

    private ViewGroup mSecondaryBar;

    /**
     * Sends menu calls either to the separate action menu view or to the primary toolbar,
     * depending on which the layout provides.
     */
    private MenuView mMenuView;

    private ActionModeMenu mActionModeMenu;

    private TextView mLabelView;

    private View mContentView;

    /**
     * Resource ids kept so that values set before onViewCreated are applied then; 0 means not set.
     */
    private int mTitle, mNavigationIcon;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dual_app_bar, container, false);

        mPrimaryBar = (Toolbar)rootView.findViewById(R.id.primary_toolbar);
        // A tap on the navigation icon and a tap on the toolbar itself are both turned into a
        // selection of the home item.
        mPrimaryBar.setNavigationOnClickListener(new OnNavigationIconClickDispatcher());
        mPrimaryBar.setOnClickListener(new OnNavigationIconClickDispatcher());

        mSecondaryBar = (ViewGroup)rootView.findViewById(R.id.options_menu_bar);

        mMenuView = new MenuView((Toolbar) rootView.findViewById(R.id.primary_toolbar), (ActionMenuView) rootView.findViewById(R.id.action_menu));
        mMenuView.setOnMenuItemClickListener(new OnMenuItemClickDispatcher());

        Toolbar actionModeToolbar = (Toolbar)rootView.findViewById(R.id.action_mode_toolbar);
        mActionModeMenu = new ActionModeMenu(actionModeToolbar, mSecondaryBar);

        mLabelView = (TextView)rootView.findViewById(R.id.text);

        // The subclass's view goes into the content container; if it is null the container stays
        // empty and getView returns null.
        mContentView = onCreateContentView(inflater, container, savedInstanceState);
        if (mContentView != null) {
            ViewGroup contentContainer = (ViewGroup)rootView.findViewById(R.id.content);
            contentContainer.addView(mContentView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mNavigationIcon != 0) {
            mPrimaryBar.setNavigationIcon(mNavigationIcon);
        }

        if (mTitle != 0) {
            mPrimaryBar.setTitle(mTitle);
            mPrimaryBar.setNavigationContentDescription(mTitle);
        }

        // The menu is inflated before the overflow is reopened, because showing the overflow needs
        // the items in place.
        performOnCreateOptionsMenu();

        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_IS_OVERFLOW_MENU_SHOWING)) {
            mMenuView.showOverflowMenu();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the home item is hidden again and subclasses refresh item state
        // each time the fragment becomes visible.
        performOnPrepareOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_OVERFLOW_MENU_SHOWING, mMenuView.isOverflowMenuShowing());
    }

    @Override
    public void onDestroyView() {
        // Menu teardown runs first, while the views still exist. Once the bar fields are null,
        // setTitle and setNavigationIcon only store their value, the translation methods do
        // nothing, and hasSecondaryBar returns false.
        performOnDestroyOptionsMenu();
        mContentView = null;
        mPrimaryBar = null;
        mSecondaryBar = null;

        super.onDestroyView();
    }

    /**
     * Returns the subclass's content view rather than the root layout; invalidateOptionsMenu uses
     * this to tell whether the view exists.
     */
    @Override
    public View getView() {
        return mContentView;
    }

    public TextView getLabelView() {
        return mLabelView;
    }

    /**
     * Always throws, so menus stay inside this fragment and out of the activity's options menu.
     */
    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        throw new UnsupportedOperationException();
    }

    public void setNavigationIcon(int resId) {
        mNavigationIcon = resId;
        if (mPrimaryBar != null) {
            mPrimaryBar.setNavigationIcon(resId);
        }
    }

    public void setTitle(int resId) {
        mTitle = resId;
        if (mPrimaryBar != null) {
            mPrimaryBar.setTitle(resId);
            mPrimaryBar.setNavigationContentDescription(resId);
        }
    }

    /**
     * Moves the secondary bar by a scroll delta and clamps it between fully hidden (minus its
     * height) and fully shown (0). Example, with the bar's top at 0 and a height of 120: y -40 and
     * offset 50 gives max(-90, -120) = -90, and offset 100 gives -120; y -90 and offset -60 gives
     * min(-30, 0) = -30. The call is ignored during action mode, when the bar is slid out.
     */
    public void setSecondaryBarTranslationYOffset(int yOffset) {
        if (mSecondaryBar == null || mActionModeMenu.isStarted()) {
            return;
        }

        float y = mSecondaryBar.getY();
        float position;
        if(yOffset > 0){
        	position = Math.max((int) y - yOffset, -mSecondaryBar.getHeight());
        }else{
        	position = Math.min((int) y - yOffset, 0);
        }
        mSecondaryBar.setTranslationY(position);
    }

    /**
     * Sets an absolute translation, then closes any open overflow popup.
     */
    public void setSecondaryBarTranslationY(int translationY) {
        if (mSecondaryBar == null) {
            return;
        }

        mSecondaryBar.setTranslationY(translationY);

        if (mMenuView.isOverflowMenuShowing()) {
            mMenuView.hideOverflowMenu();
        }
    }

    public ActionModeMenu getActionModeMenu() {
        return mActionModeMenu;
    }

    /**
     * Does nothing until a content view exists, since the menu is only set up in onViewCreated.
     */
    public void invalidateOptionsMenu() {
        if (getView() != null) {
            performOnPrepareOptionsMenu();
        }
    }

    public boolean hasSecondaryBar() {
        return mSecondaryBar != null;
    }

    /**
     * The home item from navigation_home_menu is added first, because navigation clicks look it
     * up; subclasses add their own items in onCreateOptionsMenu.
     */
    private void performOnCreateOptionsMenu() {
        Menu menu = mMenuView.getMenu();
        MenuInflater inflater = new SupportMenuInflater(getActivity());
        inflater.inflate(R.menu.navigation_home_menu, menu);
        onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hides the home item on every prepare so it never appears as a visible action, then lets the
     * subclass adjust the rest.
     */
    private void performOnPrepareOptionsMenu() {
        Menu menu = mMenuView.getMenu();

        MenuItem item = mMenuView.getMenu().findItem(android.R.id.home);
        if (item != null) {
            item.setVisible(false);
        }

        onPrepareOptionsMenu(menu);
    }

    private void performOnDestroyOptionsMenu() {
        mMenuView.getMenu().clear();
        onDestroyOptionsMenu();
    }

    protected int getSecondaryBarHeight() {
        return mSecondaryBar != null ? mSecondaryBar.getHeight() : 0;
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    /**
     * Dispatches only while the menu still holds a home item; if a subclass removes it, navigation
     * clicks do nothing.
     */
    private class OnNavigationIconClickDispatcher implements Toolbar.OnClickListener {

        @Override
        public void onClick(View v) {
            MenuItem homeItem = mMenuView.getMenu().findItem(android.R.id.home);
            if (homeItem != null) {
                DualAppBarFragment.this.onOptionsItemSelected(homeItem);
            }
        }
    }

    private class OnMenuItemClickDispatcher implements MenuView.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return DualAppBarFragment.this.onOptionsItemSelected(item);
        }
    }

    /**
     * Uses the primary toolbar's own menu when the layout has no action_menu view, because that
     * lookup then returns null. Every method picks the same target, so items, clicks and overflow
     * state all stay on one view.
     */
    private static class MenuView {

        private final Toolbar mToolbar;

        private final ActionMenuView mActionMenuView;

        public MenuView(Toolbar toolbar, ActionMenuView menuView) {
            mToolbar = toolbar;
            mActionMenuView = menuView;
        }

        public Menu getMenu() {
            if (mActionMenuView == null) {
                return mToolbar.getMenu();
            }
            return mActionMenuView.getMenu();
        }

        public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
            if (mActionMenuView == null) {
                mToolbar.setOnMenuItemClickListener(listener);
            } else {
                mActionMenuView.setOnMenuItemClickListener(listener);
            }
        }

        public boolean isOverflowMenuShowing() {
            if (mActionMenuView == null) {
                return mToolbar.isOverflowMenuShowing();
            }
            return mActionMenuView.isOverflowMenuShowing();
        }

        public void showOverflowMenu() {
            if (mActionMenuView == null) {
                mToolbar.showOverflowMenu();
            } else {
                mActionMenuView.showOverflowMenu();
            }
        }

        public void hideOverflowMenu() {
            if (mActionMenuView == null) {
                mToolbar.hideOverflowMenu();
            } else {
                mActionMenuView.hideOverflowMenu();
            }
        }

        /**
         * Joins both listener types so that one dispatcher can be passed to either the toolbar or
         * the action menu view.
         */
        private interface OnMenuItemClickListener extends Toolbar.OnMenuItemClickListener,
                ActionMenuView.OnMenuItemClickListener {
        }
    }

    /**
     * The action-mode controls are active between start and finish; isStarted makes
     * setSecondaryBarTranslationYOffset leave the bar alone in that time.
     */
    public static class ActionModeMenu {

        private Toolbar mActionModeToolbar;

        private ViewGroup mSecondaryBar;

        private OnActionModeMenuItemClickListener mListener;

        private boolean isStarted;

        private ActionModeMenu(Toolbar toolbar, ViewGroup secondaryBar) {
            mActionModeToolbar = toolbar;
            mSecondaryBar = secondaryBar;
        }

        public void setListener(OnActionModeMenuItemClickListener listener) {
            mListener = listener;
        }

        public boolean isStarted() {
            return isStarted;
        }

        /**
         * Inflates the home item and hides it, and routes navigation and item clicks to the
         * listener, which must be set first. It then slides the secondary bar out and fades the
         * toolbar in. Call inflateMenu afterwards to add the mode's own items.
         */
        public void start() {
            mActionModeToolbar.inflateMenu(R.menu.navigation_home_menu);
            mActionModeToolbar.getMenu().findItem(android.R.id.home).setVisible(false);

            mActionModeToolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MenuItem homeItem = mActionModeToolbar.getMenu().findItem(android.R.id.home);
                    if (homeItem != null) {
                        mListener.onMenuItemClick(homeItem);
                    }
                }
            });

            mActionModeToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return mListener.onMenuItemClick(item);
                }
            });

            if (mSecondaryBar != null) {
                Animators.createSlideOutAnimator(mSecondaryBar, 1);
            }
            Animators.createFadeInAnimator(mActionModeToolbar);
            isStarted = true;
        }

        /**
         * Adds the mode's items to the toolbar menu, then binds attributes for the action_apply
         * item through ActionViewHelper.
         */
        public void inflateMenu(int menuRes) {
            mActionModeToolbar.inflateMenu(menuRes);
            ActionViewHelper.bindAttributes(mActionModeToolbar.getMenu(), R.id.action_apply);
        }

        /**
         * Reverses start: it clears the items and both click listeners, slides the secondary bar
         * back in and fades the toolbar out.
         */
        public void finish() {
            mActionModeToolbar.getMenu().clear();
            mActionModeToolbar.setNavigationOnClickListener(null);
            mActionModeToolbar.setOnMenuItemClickListener(null);

            if (mSecondaryBar != null) {
                Animators.createSlideInAnimator(mSecondaryBar, 2);
            }
            Animators.createFadeOutAnimator(mActionModeToolbar);
            isStarted = false;
        }

        public interface OnActionModeMenuItemClickListener {

            boolean onMenuItemClick(MenuItem item);
        }
    }
}
