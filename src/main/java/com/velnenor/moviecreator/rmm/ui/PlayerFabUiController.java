package com.velnenor.moviecreator.rmm.ui;

import android.view.View;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.utility.view.Animators;

/**
 * Manages showing and hiding of PlayerFab.
 */
public class PlayerFabUiController {

    /**
     * The open-rate endpoints: fully open is 1 and fully closed is 0.
     */
    private static final float OPENRATE_MAX = 1.0f;

    private static final float OPENRATE_MIN = 0.0f;

    private final PlayerFabSlidingLayout mFrameLayout;

    /**
     * The last visibility applied or requested. Setters only store VISIBLE or GONE, and the first
     * value, read from the frame, is folded the same way.
     */
    private int mVisibility;

    /**
     * Constructor for controller of PlayerFab.
     *
     * @param floatingActionButtonHost the sliding layout with PlayerFab.
     */
    public PlayerFabUiController(PlayerFabSlidingLayout floatingActionButtonHost) {
        // Rejected here because the findViewById call below would otherwise fail with a less clear
        // error.
        if (floatingActionButtonHost == null) {
            throw new IllegalArgumentException("params is invalid.");
        }

        mFrameLayout = floatingActionButtonHost;

        View frame = mFrameLayout
                .findViewById(R.id.floating_action_button_frame);

        // Seeding from the frame means a first request that matches its current state does
        // nothing.
        mVisibility = (frame.getVisibility() == View.INVISIBLE) ? View.GONE : frame.getVisibility();
    }

    /**
     * Called when this sliding layout is opened. Updates layout position of PlayerFab
     * for sliding layout.
     */
    public void dispatchSliderOpened() {
        updateLayoutPosition(OPENRATE_MAX);
    }

    /**
     * Called when this sliding layout is closed. Updates the layout position of PlayerFab
     * for sliding layout.
     */
    public void dispatchSliderClosed() {
        updateLayoutPosition(OPENRATE_MIN);
    }

    /**
     * Called when this sliding layout is sliding. Updates the layout position of PlayerFab
     * for sliding layout.
     *
     * @param openRate the normalized rate of sliding.
     */
    public void dispatchSliderSliding(float openRate) {
        updateLayoutPosition(openRate);
    }

    /**
     * Updates the layout position of PlayerFab for sliding layout.
     *
     * @param openRate the normalized rate of sliding.
     */
    public void updateLayoutPosition(float openRate) {
        // The rate is stored before the layout request so that the pass it triggers sees the new
        // value.
        mFrameLayout.setOpenRate(openRate);
        mFrameLayout.requestLayout();
    }

    /**
     * Sets visibility for PlayerFab. Changes visibility with animation.
     *
     * @param visibility the visibility to be changed.
     */
    public void setPlayerFabVisibility(int visibility) {
        // INVISIBLE is folded into GONE so both hidden states compare equal to the cached value
        // and never start a second zoom-out.
        if (visibility == View.INVISIBLE) {
            visibility = View.GONE;
        }

        // Only a real change starts an animator, so repeated calls do not restart one that is
        // running.
        if (visibility != mVisibility) {
            View ani = mFrameLayout.findViewById(R.id.floating_action_button_frame);
            if (visibility == View.VISIBLE) {
                Animators.createZoomInAnimator(ani).start();
            } else {
                Animators.createZoomOutAnimator(ani).start();
            }
            // The cache changes when the animation starts, not when it ends.
            mVisibility = visibility;
        }
    }

    /**
     * Sets visibility for PlayerFab. Changes visibility without animation.
     *
     * @param visibility the visibility to be changed.
     */
    public void setPlayerFabVisibilityWithoutAnimation(int visibility) {
        if (visibility == View.INVISIBLE) {
            visibility = View.GONE;
        }

        if (visibility != mVisibility) {
            View ani = mFrameLayout.findViewById(R.id.floating_action_button_frame);
            // The scale jumps straight to its end value, 1 when shown and 0 when hidden.
            float scale = (visibility == View.VISIBLE) ? 1.0f : 0.0f;
            ani.setVisibility(visibility);
            ani.setScaleX(scale);
            ani.setScaleY(scale);
            mVisibility = visibility;
        }
    }
}
