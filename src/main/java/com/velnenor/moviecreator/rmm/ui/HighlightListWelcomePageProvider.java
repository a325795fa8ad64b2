/*
 * Provides the welcome page: it inflates the page layout, inflates the creation panel into its
 * right container, and routes the create-now button to a listener. Its popup menu is the highlight
 * list menu minus share, save and delete. Its parallax, animation and destroy hooks do nothing.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.util.LogUtil;

public class HighlightListWelcomePageProvider extends PageProvider {
    private static final String TAG = HighlightListWelcomePageProvider.class.getSimpleName();

    private WelcomePageListener mWelcomePageListener;

    public interface WelcomePageListener {
        void onCreateNowClicked();
    }

    /**
     * The listener may be null, in which case create-now clicks are ignored.
     */
    public HighlightListWelcomePageProvider(WelcomePageListener welcomePageListener) {
        mWelcomePageListener = welcomePageListener;
    }

    @Override
    public View getView(Context context, ViewGroup parentView) {
        // Each call inflates a new view tree and sets a new click listener.
        LogUtil.logD(TAG, "getView");
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.highlight_list_welcome_page_layout, parentView, false);
        // Passing a non-null root without an attach flag attaches the creation panel to
        // right_panel_container.
        inflater.inflate(R.layout.highlight_list_welcome_page_creation_layout,
                (ViewGroup) view.findViewById(R.id.right_panel_container));

        Button createNowButton = (Button) view.findViewById(R.id.welcome_create_now_button);

        createNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mWelcomePageListener) {
                    mWelcomePageListener.onCreateNowClicked();
                }
            }
        });

        return view;
    }

    @Override
    void destroyView() {
    }

    @Override
    public PopupMenu createPopupMenu(Context context, View anchor) {
        // Share, save and delete don't apply to this page.
        PopupMenu popup = new PopupMenu(context, anchor);
        // The whole shared menu is inflated first so the three removals below leave the remaining
        // items.
        popup.getMenuInflater().inflate(R.menu.highlight_list_menu, popup.getMenu());
        popup.getMenu().removeItem(R.id.action_show_share);
        popup.getMenu().removeItem(R.id.action_show_save);
        popup.getMenu().removeItem(R.id.action_show_delete);
        return popup;
    }

    @Override
    public void updateParallax(float positionOffset) {
        // do nothing.
    }

    @Override
    public void updateParallaxVertical(float originOffset) {
        // do nothing.
    }

    @Override
    public void startAnimation() {
        // do nothing.
    }

    @Override
    public void cancelAnimation() {
        // do nothing.
    }
}
