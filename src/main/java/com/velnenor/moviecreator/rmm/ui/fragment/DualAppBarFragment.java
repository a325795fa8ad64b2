package com.velnenor.moviecreator.rmm.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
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
import com.velnenor.moviecreator.rmm.ui.util.Animators;
import com.velnenor.moviecreator.rmm.ui.widget.ActionViewHelper;

/**
 * Provides functionality to create a fragment that contains two app bars (toolbars).
 * A primary app bar is expected to be available and a secondary app bar is optional.
 */
public abstract class DualAppBarFragment extends Fragment {

    /**
     * Saved key for whether the overflow menu was open, so it can be reopened after re-creation.
     */
    private static final String KEY_IS_OVERFLOW_MENU_SHOWING = "isOverflowMenuShowing";

    private TextView mLabelView;

    private View mContentView;

    private Toolbar mPrimaryBar;

    private ViewGroup mSecondaryBar;

    private MenuView mMenuView;

    private ActionModeMenu mActionModeMenu;

    private int mNavigationIcon;

    private int mTitle;

    /**
     * Creates a custom view.
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to. The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     * @return Returns view to be displayed in the content area of the fragment.
     */
    protected abstract View onCreateContentView(LayoutInflater inflater,
                                                ViewGroup container,
                                                Bundle savedInstanceState);

    /**
     * Final so every subclass gets the same bar layout; subclasses supply only the content view
     * through onCreateContentView.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dual_app_bar, container, false);
        mPrimaryBar = (Toolbar) view.findViewById(R.id.primary_toolbar);
        // Both the navigation icon and a click anywhere on the primary bar are reported to
        // onOptionsItemSelected as the home item.
        mPrimaryBar.setNavigationOnClickListener(new OnNavigationIconClickDispatcher());
        mPrimaryBar.setOnClickListener(new OnNavigationIconClickDispatcher());

        mSecondaryBar = (ViewGroup)view.findViewById(R.id.options_menu_bar);

        // When the layout has no action_menu view, MenuView falls back to the primary toolbar's
        // own menu.
        mMenuView = new MenuView((Toolbar)view.findViewById(R.id.primary_toolbar),
                (ActionMenuView)view.findViewById(R.id.action_menu));
        mMenuView.setOnMenuItemClickListener(new OnMenuItemClickDispatcher());

        Toolbar actionModeToolbar = (Toolbar) view.findViewById(R.id.action_mode_toolbar);
        mActionModeMenu = new ActionModeMenu(actionModeToolbar, mSecondaryBar);

        mLabelView = (TextView) view.findViewById(R.id.text);

        mContentView = onCreateContentView(inflater, container, savedInstanceState);

        // A subclass may return null to show bars only; then getView() also returns null.
        if (mContentView != null) {
            ViewGroup contentContainer = (ViewGroup) view.findViewById(R.id.content);
            contentContainer.addView(mContentView);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Zero means no icon or title was set; values set before the view existed are applied
        // here.
        if(mNavigationIcon != 0){
            mPrimaryBar.setNavigationIcon(mNavigationIcon);
        }

        if ( mTitle != 0 ) {
            mPrimaryBar.setTitle(mTitle);
            mPrimaryBar.setNavigationContentDescription(mTitle);

        }
        // Runs before the overflow state is restored, because showing the overflow needs a
        // populated menu.
        performOnCreateOptionsMenu();

        if (savedInstanceState != null &&
                savedInstanceState.getBoolean(KEY_IS_OVERFLOW_MENU_SHOWING)) {
            mMenuView.showOverflowMenu();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the home item is hidden again and subclasses can update item
        // state.
        performOnPrepareOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_OVERFLOW_MENU_SHOWING, mMenuView.isOverflowMenuShowing());
    }

    /**
     * The menu is cleared and the subclass hook runs before the bar references are dropped.
     */
    @Override
    public void onDestroyView() {
        performOnDestroyOptionsMenu();
        mContentView = null;
        mPrimaryBar = null;
        mSecondaryBar = null;
        super.onDestroyView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView() {
        return mContentView;
    }

    /**
     * Gets the label {@link TextView} of the fragment.
     *
     * @return The label view.
     */
    public TextView getLabelView() {
        return mLabelView;
    }

    /**
     * Not supported for this fragment.
     * @throws UnsupportedOperationException this operation is not supported.
     */
    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        throw new UnsupportedOperationException();
    }

    /**
     * Kept so onViewCreated can apply it when the bar is created later.
     */
    public void setNavigationIcon(int resId){
        mNavigationIcon = resId;
        if (mPrimaryBar != null) {
            mPrimaryBar.setNavigationIcon(resId);
        }
    }

    /**
     * Sets the title text.
     * @param resId the string id to show on title
     */
    public void setTitle(int resId) {
        mTitle = resId;
        if ( mPrimaryBar != null ) {
            mPrimaryBar.setTitle(resId);
            mPrimaryBar.setNavigationContentDescription(resId);
        }
    }

    /**
     * Sets the vertical translation of the secondary app bar relative to
     * its current position.
     *
     * The secondary app bar will be translated as far as possible to
     * its original position. Do nothing if the secondary app bar is not available.
     *
     * Ignored if called when ActionModeMenu has started.
     *
     * @param offset The amount that the secondary app bar should be translated vertically.
     */
    public void setSecondaryBarTranslationYOffset(int offset) {
        // While action mode runs, the secondary bar is left where start() put it.
        if (mSecondaryBar != null && !mActionModeMenu.isStarted()) {
            int result = 0;
            if (offset > 0) {
                result = Math.max((int) mSecondaryBar.getY() - offset, -mSecondaryBar.getHeight());
            } else {
                result = Math.min((int) mSecondaryBar.getY() - offset, 0);
            }
            mSecondaryBar.setTranslationY(result);
        }
    }

    /**
     * Set the vertical translation of the secondary app bar to
     * a given y value.
     *
     * If the overflow menu is showing, it is closed when the secondary app
     * bar is translated.
     *
     * @param translationY The absolute y value that the secondary app bar should be
     * translated to vertically.
     */
    public void setSecondaryBarTranslationY(int translationY) {
        if (mSecondaryBar != null) {
            mSecondaryBar.setTranslationY(translationY);

            // Hidden so the overflow popup is not left showing after the bar moves.
            if (mMenuView.isOverflowMenuShowing()) {
                mMenuView.hideOverflowMenu();
            }
        }
    }

    /**
     * Gets the ActionModeMenu instance.
     * @return The ActionModeMenu instance.
     */
    public ActionModeMenu getActionModeMenu() {
        return mActionModeMenu;
    }

    /**
     * Refresh the menu.
     */
    public void invalidateOptionsMenu() {
        // Does nothing before the view exists, after it is destroyed, or when there is no content
        // view.
        if (getView() != null) {
            performOnPrepareOptionsMenu();
        }
    }

    /**
     * Indicates whether the fragment has a secondary app bar.
     * @return true if the fragment has a secondary app bar.
     */
    public boolean hasSecondaryBar() {
        return mSecondaryBar != null;
    }

    private void performOnCreateOptionsMenu() {
        Menu menu = mMenuView.getMenu();
        MenuInflater inflater = new SupportMenuInflater(getActivity());
        // Inflated first so the home item exists for OnNavigationIconClickDispatcher before
        // subclasses add their own items.
        inflater.inflate(R.menu.navigation_home_menu, menu);
        onCreateOptionsMenu(menu, inflater);
    }

    private void performOnPrepareOptionsMenu() {
        Menu menu = mMenuView.getMenu();
        MenuItem item = mMenuView.getMenu().findItem(android.R.id.home);
        if (item != null) {
            // The home item only carries navigation clicks and is never shown as an action.
            item.setVisible(false);
        }
        onPrepareOptionsMenu(menu);
    }

    private void performOnDestroyOptionsMenu() {
        mMenuView.getMenu().clear();
        onDestroyOptionsMenu();
    }

    /**
     * Gets the height of the secondary app bar.
     * @return The height of the secondary app bar.
     */
    protected int getSecondaryBarHeight() {
        return mSecondaryBar != null ? mSecondaryBar.getHeight() : 0;
    }

    /**
     * Controls the action mode menu shown on the action mode toolbar.
     */
    public static class ActionModeMenu {

        private Toolbar mActionModeToolbar;

        private ViewGroup mSecondaryBar;

        private boolean isStarted;

        private OnActionModeMenuItemClickListener mListener;

        private ActionModeMenu(Toolbar actionModeToolbar, ViewGroup secondaryBar) {
            mActionModeToolbar = actionModeToolbar;
            mSecondaryBar = secondaryBar;
        }

        public void setListener(OnActionModeMenuItemClickListener listener) {
            mListener = listener;
        }

        /**
         * Indicates whether the action mode menu has been started.
         * @return True if the action mode menu has been started.
         */
        public boolean isStarted() {
            return isStarted;
        }

        /**
         * Start the action mode menu.
         */
        public void start() {
            // Adds the home item so a navigation click can be reported as that item; it is hidden
            // on the next line.
            mActionModeToolbar.inflateMenu(R.menu.navigation_home_menu);
            mActionModeToolbar.getMenu().findItem(android.R.id.home).setVisible(false);
            // setListener must be called before either bar listener fires, because mListener is
            // used without a null check.
            mActionModeToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MenuItem item = mActionModeToolbar.getMenu().findItem(android.R.id.home);
                    if ( item != null) {
                        mListener.onMenuItemClick(item);
                    }
                }
            });
            mActionModeToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener(){
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    return mListener.onMenuItemClick(menuItem);
                }
            });

            if ( mSecondaryBar != null ) {
                Animators.createSlideOutAnimator(mSecondaryBar, 1);
            }
            Animators.createFadeInAnimator(mActionModeToolbar);
            isStarted = true;
        }

        /**
         * Inflates a menu hierarchy from the specified resource.
         *
         * @param menuRes Resource ID for an XML layout resource to load (e.g.,
         *                {@code R.menu.main_activity})
         * @see Toolbar#inflateMenu
         */
        public void inflateMenu(int menuRes) {
            mActionModeToolbar.inflateMenu(menuRes);
            ActionViewHelper.bindAttributes(mActionModeToolbar.getMenu(),
                    R.id.action_apply);
        }

        /**
         * Finish the action mode menu.
         */
        public void finish() {
            // Removes the items and both listeners added by start() so the hidden toolbar reports
            // nothing.
            mActionModeToolbar.getMenu().clear();
            mActionModeToolbar.setNavigationOnClickListener(null);
            mActionModeToolbar.setOnMenuItemClickListener(null);
            if ( mSecondaryBar != null ) {
                Animators.createSlideInAnimator(mSecondaryBar, 2);
            }
            Animators.createFadeOutAnimator(mActionModeToolbar);
            isStarted = false;
        }

        public interface OnActionModeMenuItemClickListener {
            boolean onMenuItemClick(MenuItem menuItem);
        }
    }

    /* A MenuView provides interface for the menu on each toolbar */
    private static class MenuView {

        private final Toolbar mToolbar;

        private final ActionMenuView mActionMenuView;

        /**
         * actionMenuView may be null, in which case every call goes to the toolbar.
         */
        public MenuView(Toolbar toolbar, ActionMenuView actionMenuView) {
            mToolbar = toolbar;
            mActionMenuView = actionMenuView;
        }

        public Menu getMenu() {
            return mActionMenuView == null ? mToolbar.getMenu() : mActionMenuView.getMenu();
        }

        public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
            if (mActionMenuView == null) {
                mToolbar.setOnMenuItemClickListener(listener);
            } else {
                mActionMenuView.setOnMenuItemClickListener(listener);
            }
        }

        public boolean isOverflowMenuShowing() {
            return mActionMenuView == null ?
                    mToolbar.isOverflowMenuShowing() : mActionMenuView.isOverflowMenuShowing();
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
         * Implements both listener types, so one dispatcher works whichever view holds the menu.
         */
        private interface OnMenuItemClickListener extends Toolbar.OnMenuItemClickListener,
                ActionMenuView.OnMenuItemClickListener {}
    }

    private class OnNavigationIconClickDispatcher implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The item is missing once the menu has been cleared in onDestroyView, and then the
            // click is ignored.
            MenuItem item = mMenuView.getMenu().findItem(android.R.id.home);
            if (item != null) {
                onOptionsItemSelected(item);
            }
        }
    }

    private class OnMenuItemClickDispatcher implements MenuView.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            return onOptionsItemSelected(menuItem);
        }
    }
}
