package com.velnenor.moviecreator.rmm.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.utility.view.Animators;

/**
 * A fragment of app drawer.
 */
public abstract class FooterDrawerFragment extends Fragment {

    /**
     * Base fragment that wraps subclass content in a drawer layout with a primary toolbar, an
     * optional options menu bar and an action mode toolbar. Menus live in these toolbars rather
     * than in the activity options menu.
     */
    private View mContentView;
    private Toolbar mPrimaryToolbar;
    private ViewGroup mOptionMenubar;
    private Toolbar mActionModeToolbar;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_footer_drawer, container, false);

        ViewGroup contentView = (ViewGroup) fragmentView.findViewById(R.id.content);
        // Subclasses may return null. In that case getView() is null and invalidateOptionsMenu()
        // does nothing.
        mContentView = onCreateContentView(inflater, container, savedInstanceState);
        if (mContentView != null) {
            contentView.addView(mContentView);
        }

        // Toolbar
        mPrimaryToolbar = (Toolbar) fragmentView.findViewById(R.id.primary_toolbar);
        setPrimaryToolbarClickListener(true);

        // Options menubar
        mOptionMenubar = (ViewGroup) fragmentView.findViewById(R.id.options_menu_bar);
        setOptionalMenuBarClickListener(true);

        // Action mode toolbar
        mActionModeToolbar = (Toolbar) fragmentView.findViewById(R.id.action_mode_toolbar);
        // The action mode toolbar stays hidden until startActionMode() fades it in.
        mActionModeToolbar.setVisibility(View.GONE);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu is built once the views exist and is prepared again on every start.
        performOnCreateOptionsMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
        performOnPrepareOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        // The menu is cleared before the fields are nulled, because getMenu() reads them.
        performOnDestroyOptionsMenu();

        mContentView = null;
        mPrimaryToolbar = null;
        mOptionMenubar = null;
        mActionModeToolbar = null;

        super.onDestroyView();
    }

    /**
     * Get the content view of this fragment.
     *
     * @return The content view
     */
    @Override
    public View getView() {
        return mContentView;
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        // Menus are built by this class into its own toolbars, so the framework options menu must
        // stay off.
        throw new UnsupportedOperationException();
    }

    /**
     * Set the toolbar position depending on scrolling.
     *
     * @param oldFactor Old scroll position
     * @param newFactor New scroll position
     */
    public void setToolbarVisibility(final int oldFactor, final int newFactor) {
        if (mOptionMenubar != null) {
            // A positive difference slides the bar up and a negative one slides it back, clamped
            // to [-height, 0]. For example, a 120 px bar at 0 scrolled by 50 moves to -50;
            // scrolling 100 more stops it at -120.
            int diffY = newFactor - oldFactor;
            float y = mOptionMenubar.getY();
            if (diffY > 0) {
                y = Math.max((int) y - diffY, -mOptionMenubar.getHeight());
            } else {
                y = Math.min((int) y - diffY, 0);
            }
            mOptionMenubar.setTranslationY(y);
        }
    }

    /**
     * Get current height for shows option menubar.
     *
     * @return The visible height of the option menubar, or 0 if there is none.
     */
    public int getOptionMenuBarShowingHeight() {
        // Height plus a negative translation gives the part still on screen. For example, 120 +
        // (-50) = 70.
        return mOptionMenubar == null ? 0 : (int) (mOptionMenubar.getHeight() + mOptionMenubar.getTranslationY());
    }

    public Toolbar startActionMode() {
        if (mOptionMenubar != null) {
            Animators.createSlideOutAnimator(mOptionMenubar, 1).start();
        }
        if (mActionModeToolbar != null) {
            Animators.createFadeInAnimator(mActionModeToolbar).start();
        }

        // May return null after onDestroyView, so callers must check.
        return mActionModeToolbar;
    }

    public Toolbar finishActionMode() {
        if (mOptionMenubar != null) {
            Animators.createSlideInAnimator(mOptionMenubar, 2).start();
        }
        if (mActionModeToolbar != null) {
            Animators.createFadeOutAnimator(mActionModeToolbar).start();
        }

        return mActionModeToolbar;
    }

    /**
     * Recreate the options menu immediately if the content view exists.
     */
    public void invalidateOptionsMenu() {
        // The old menu is cleared first so the base items are not inflated twice.
        if (getView() != null) {
            performOnDestroyOptionsMenu();
            performOnCreateOptionsMenu();
            performOnPrepareOptionsMenu();
        }
    }

    /**
     * Return the Toolbar reference
     *
     * @return The Toolbar reference
     */
    public Toolbar getTitleBar() {
        return mPrimaryToolbar;
    }

    /**
     * Return if this fragment has an option menu bar.
     *
     * @return true if the fragment has an option menu bar, otherwise false.
     */
    public boolean hasOptionsMenuBar() {
        return mOptionMenubar != null;
    }

    /**
     * Get current menu instance.
     * If the activity has a optional menu bar, the method returns optional menu {@link android.support.v7.widget.ActionMenuView}'s instance,
     * otherwise the method returns the {@link Toolbar}'s menu instance.
     * @return Current menu instance.
     */
    private Menu getMenu() {
        // The options bar's menu takes priority, and the primary toolbar's menu is used only when
        // no bar exists.
        return mOptionMenubar == null ? mPrimaryToolbar.getMenu() : ((ActionMenuView) mOptionMenubar.findViewById(R.id.action_menu)).getMenu();
    }

    /**
     * Perform the following actions, in this order:
     * - Inflate base menu items (defined in "res/menu/navigation_home_menu.xml").
     * - {@link #onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)} is called.
     */
    private void performOnCreateOptionsMenu() {
        Menu menu = getMenu();
        SupportMenuInflater supportMenuInflater = new SupportMenuInflater(getActivity());
        // Base items are inflated before the subclass hook runs, so subclasses can find and change
        // them.
        supportMenuInflater.inflate(R.menu.navigation_home_menu, menu);

        // for fragments
        onCreateOptionsMenu(menu, supportMenuInflater);
    }

    /**
     * Perform the following actions, in this order:
     * - Hide icon of the base menu item (defined in "res/menu/navigation_home_menu.xml").
     * - {@link #onPrepareOptionsMenu(android.view.Menu)} is called.
     */
    private void performOnPrepareOptionsMenu() {
        Menu menu = getMenu();
        // The home item stays in the menu but is hidden. It is still reached through the
        // navigation icon.
        MenuItem home = getMenu().findItem(android.R.id.home);
        if (home != null) {
            home.setVisible(false);
        }

        // for fragments
        onPrepareOptionsMenu(menu);
    }

    /**
     * Perform the following actions, in this order:
     * - Clear menu instance.
     * - {@link #onDestroyOptionsMenu()} is called.
     */
    private void performOnDestroyOptionsMenu() {
        getMenu().clear();

        // for fragments
        onDestroyOptionsMenu();
    }

    /**
     * Set or clear the listener for menu item click event of the optional menubar.
     *
     * @param isSetFlag true to set the listener, false to clear it.
     */
    public void setOptionalMenuBarClickListener(boolean isSetFlag) {
        if (mOptionMenubar != null) {
            // Passing null disables item clicks. The activity does this while a project is being
            // validated.
            if (isSetFlag) {
                ((ActionMenuView) mOptionMenubar.findViewById(R.id.action_menu)).setOnMenuItemClickListener(new OnMenuItemClickDispatcher());
            } else {
                ((ActionMenuView) mOptionMenubar.findViewById(R.id.action_menu)).setOnMenuItemClickListener(null);
            }
        }
    }

    /**
     * Set listeners for menu item click event and toolbar's navigation icon click event.
     *
     * @param isSetFlag true to set the listeners, false to clear them.
     */
    public void setPrimaryToolbarClickListener(boolean isSetFlag) {
        if (mPrimaryToolbar != null) {
            if (isSetFlag) {
                mPrimaryToolbar.setNavigationOnClickListener(new OnNavigationIconClickDispatcher());
                // A click anywhere on the toolbar also acts as the home action.
                mPrimaryToolbar.setOnClickListener(new OnNavigationIconClickDispatcher());
                mPrimaryToolbar.setOnMenuItemClickListener(new OnMenuItemClickDispatcher());
            } else {
                mPrimaryToolbar.setNavigationOnClickListener(null);
                mPrimaryToolbar.setOnClickListener(null);
                mPrimaryToolbar.setOnMenuItemClickListener(null);
            }

        }
    }

    /**
     * Create content view.
     * See {@link android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)}.
     *
     * @param inflater The layout inflater
     * @param container The parent view
     * @param savedInstanceState The saved state
     * @return The content view, or null
     */
    protected abstract View onCreateContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState);

    /**
     * Dispatcher of navigation icon click event.
     * The navigation icon will be dispatched the menu item click event of {@link android.R.id#home} id's item.
     */
    private class OnNavigationIconClickDispatcher implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // The navigation icon is routed to the home menu item. The click does nothing if that
            // item is absent.
            MenuItem homeItem = getMenu().findItem(android.R.id.home);
            if (homeItem != null) {
                onOptionsItemSelected(homeItem);
            }
        }
    }

    /**
     * Dispatcher of menu item click event of Toolbar and optional menubar.
     * The MenuItem is forwarded to the method {@link android.app.Fragment#onOptionsItemSelected} of this fragment.
     */
    private class OnMenuItemClickDispatcher implements Toolbar.OnMenuItemClickListener, ActionMenuView.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            // The return value of onOptionsItemSelected tells the toolbar whether the click was
            // handled.
            return onOptionsItemSelected(item);
        }
    }
}
