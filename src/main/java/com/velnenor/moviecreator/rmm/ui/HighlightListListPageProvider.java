/*
 * Shows the story list fragment as one page of the highlight list. On first use, getView adds it
 * to the given container under a fixed tag; later calls re-attach the same instance, and
 * destroyView detaches it so it stays registered for reuse. The activity is taken from getView's
 * context, so that call must come before destroyView or getView(), which both read it.
 * getView(Context, ViewGroup) returns null since the fragment places its own view, and getView()
 * returns that view once created. The popup menu drops share, save and delete from the highlight
 * list menu, and the parallax and animation hooks do nothing.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.timeline.StoryListFragment;

/**
 * An internal page provider class which defines the story list view of the
 * highlight list.
 */
class HighlightListListPageProvider extends PageProvider implements PopupMenuFactory {

    private AppCompatActivity mActivity;

    public static final String FRAGMENT_STORY_LIST = "StoryListFragment";

    @Override
    @SuppressLint("InflateParams")
    public View getView(Context context, ViewGroup container) {
        // Throws ClassCastException unless the context is an AppCompatActivity; the stored
        // activity serves every later call.
        mActivity = (AppCompatActivity) context;
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_STORY_LIST);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (fragment == null) {
            fragment = StoryListFragment.create();
            // The container needs a view id, since the fragment is added by that id.
            fragmentTransaction.add(container.getId(),
                    fragment,
                    FRAGMENT_STORY_LIST);
        } else {
            fragmentTransaction.attach(fragment);
        }

        fragmentTransaction.commitAllowingStateLoss();
        // Executes the transaction immediately instead of on a later main-thread pass, so the
        // fragment is in place when this returns.
        fragmentManager.executePendingTransactions();

        return null;
    }

    @Override
    public void destroyView() {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_STORY_LIST);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Detaching keeps the fragment under its tag, which lets the next getView attach it
            // instead of creating a new one.
            fragmentTransaction.detach(fragment);
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    public View getView() {
        View storyView = null;
        Fragment fragment =
                mActivity.getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_STORY_LIST);
        if (fragment != null) {
            storyView = fragment.getView();
        }
        return storyView;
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
