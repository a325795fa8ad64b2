/*
 * Shows a card list fragment as one page of the highlight list. The first getView adds it to the
 * given container under a fixed tag, later calls re-attach the same instance, and destroyView
 * detaches it so it stays registered for reuse. The activity cast from the constructor's context
 * supplies the fragment manager for every lookup. getView(Context, ViewGroup) returns null because
 * the fragment puts its own view in the container, and getView() hands that view out afterwards.
 * The popup menu is the highlight list menu without share, save and delete, and the parallax and
 * animation hooks do nothing.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.cardview.CardViewListFragment;

/**
 * An internal class which defines the card view of the highlight list.
 */
class HighlightListCardViewPageProvider extends PageProvider {

    private AppCompatActivity mActivity;

    public static final String FRAGMENT_CARD_VIEW_LIST = "CardViewListFragment";

    public HighlightListCardViewPageProvider(Context context) {
        // Throws ClassCastException unless the context is an AppCompatActivity.
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public View getView(Context context, ViewGroup container) {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();

        // Reuses a fragment that destroyView only detached, so a second call never adds a
        // duplicate under the same tag.
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_CARD_VIEW_LIST);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (fragment == null) {
            fragment = CardViewListFragment.create();
            // The container needs a view id, since the fragment is added by that id rather than by
            // the container object.
            fragmentTransaction.add(container.getId(),
                    fragment,
                    FRAGMENT_CARD_VIEW_LIST);
        } else {
            fragmentTransaction.attach(fragment);
        }

        fragmentTransaction.commitAllowingStateLoss();
        // Runs the add or attach now, so the fragment's view can exist when getView() is asked for
        // it right after this returns.
        fragmentManager.executePendingTransactions();

        return null;
    }

    @Override
    public void destroyView() {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_CARD_VIEW_LIST);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.detach(fragment);
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    public View getView() {
        View cardView = null;
        Fragment fragment =
                mActivity.getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_CARD_VIEW_LIST);
        if (fragment != null) {
            // Null when no fragment was added yet or its view has not been created.
            cardView = fragment.getView();
        }
        return cardView;
    }

    @Override
    public PopupMenu createPopupMenu(Context context,View anchorView) {
        PopupMenu popupMenu = new PopupMenu(context, anchorView);
        popupMenu.getMenuInflater().inflate(R.menu.highlight_list_menu, popupMenu.getMenu());
        popupMenu.getMenu().removeItem(R.id.action_show_share);
        popupMenu.getMenu().removeItem(R.id.action_show_save);
        popupMenu.getMenu().removeItem(R.id.action_show_delete);
        return popupMenu;
    }

    @Override
    public void updateParallax(float position) {
    }

    @Override
    public void updateParallaxVertical(float progress) {
    }

    @Override
    public void startAnimation() {
    }

    @Override
    public void cancelAnimation() {
    }
}
