package com.velnenor.utility.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Helper class to create common {@link ViewPropertyAnimator}'s for ease of use. Handles
 * visibility-modes in a better way than the default version, as well as having defaultInterpolator,
 * duration and more.
 */
public class Animators {

    /**
     * Direction used {@link #createSlideInAnimator(View, int)} and
     * {@link #createSlideOutAnimator(View, int)} depicting an up sliding animation.
     */
    public static final int DIRECTION_UP = 1;
    /**
     * Direction used {@link #createSlideInAnimator(View, int)} and
     * {@link #createSlideOutAnimator(View, int)} depicting an down sliding animation.
     */
    public static final int DIRECTION_DOWN = 2;

    /**
     * Create the animator that slides the view out of its visibility.
     * @param targetView The {@link View} the animator should target
     * @param direction The direction the view should slide
     * @return The ViewPropertyAnimator that slides the view out and changes its visibility to gone.
     */
    public static ViewPropertyAnimator createSlideOutAnimator(
            View targetView, int direction) {
        // View.animate() returns the view's single shared animator, so the properties set here
        // join anything already queued on it.
        ViewPropertyAnimator animator = targetView.animate();
        // Base properties come first so the view is visible and the end listener is in place
        // before the motion is added.
        injectBaseAnimationProps(animator, targetView, false);
        injectTranslationAnimation(animator, targetView, false, direction);
        // The animator starts by itself on the next frame, so callers can still add properties or
        // a delay to the returned value.
        return animator;
    }

    /**
     * Create the animator that slides the view into its visibility.
     * @param targetView The {@link View} the animator should target
     * @param direction The direction the view should slide
     * @return The ViewPropertyAnimator that slides the view in and changes its visibility to
     * visible.
     */
    public static ViewPropertyAnimator createSlideInAnimator(
            View targetView, int direction) {
        ViewPropertyAnimator animator = targetView.animate();
        injectBaseAnimationProps(animator, targetView, true);
        injectTranslationAnimation(animator, targetView, true, direction);
        return animator;
    }

    /**
     * Create an animator that fades out the target view.
     * @param targetView The {@link View} the animator should target
     * @return The ViewPropertyAnimator that fades out the view and changes its visibility to gone.
     */
    public static ViewPropertyAnimator createFadeOutAnimator(View targetView) {
        ViewPropertyAnimator animator = targetView.animate();
        injectBaseAnimationProps(animator, targetView, false);
        // No start alpha is forced, so the fade runs from the view's current alpha down to 0.
        animator.alpha(0f);
        return animator;
    }

    /**
     * Create an animator that fades in the target view.
     * @param targetView The {@link View} the animator should target
     * @return The ViewPropertyAnimator that fades in the view and changes its visibility to
     * visible.
     */
    public static ViewPropertyAnimator createFadeInAnimator(View targetView) {
        ViewPropertyAnimator animator = targetView.animate();
        injectBaseAnimationProps(animator, targetView, true);
        // Runs from the current alpha; a view already at alpha 1 shows no fade, only the
        // visibility change.
        animator.alpha(1f);
        return animator;
    }


    /**
     * Create an animator that zooms out the target view.
     * @param targetView The {@link View} the animator should target
     * @return The ViewPropertyAnimator that zooms out the view and changes its visibility to gone.
     */
    public static ViewPropertyAnimator createZoomOutAnimator(View targetView) {
        ViewPropertyAnimator animator = targetView.animate();
        injectBaseAnimationProps(animator, targetView, false);
        // Scale is reset to 1 so the zoom-out always starts from full size, even if an earlier
        // zoom stopped part way.
        targetView.setScaleX(1f);
        targetView.setScaleY(1f);
        animator.scaleX(0f);
        animator.scaleY(0f);
        return animator;
    }

    /**
     * Create an animator that zooms in the target view.
     * @param targetView The {@link View} the animator should target
     * @return The ViewPropertyAnimator that zooms in the view and changes its visibility to
     * visible.
     */
    public static ViewPropertyAnimator createZoomInAnimator(View targetView) {
        ViewPropertyAnimator animator = targetView.animate();
        injectBaseAnimationProps(animator, targetView, true);
        // Starts collapsed and tilted by -20 degrees; the animator grows it to full size while
        // rotating it back to 0.
        targetView.setScaleX(0f);
        targetView.setScaleY(0f);
        animator.scaleX(1f);
        animator.scaleY(1f);
        targetView.setRotation(-20f);
        animator.rotation(0f);
        return animator;
    }

    /**
     * Injects translation animation. Note: This method doesn't call {@link View#animate()}, so if
     * the calling method do not do so before calling this method the animation will not occur.
     * @param targetView The {@link View}
     * @param in Is this animation sliding in or out?
     * @param direction The direction the view moves. Should be either {@link #DIRECTION_DOWN}
     *                  or {@link #DIRECTION_UP}.
     */
    private static void injectTranslationAnimation(
            ViewPropertyAnimator animator, View targetView, boolean in, int direction) {
        // The slide distance is the view's current height, so a view that has not been laid out
        // yet (height 0) does not move. Any other direction value adds no motion, leaving only the
        // visibility change.
        switch (direction) {
            case DIRECTION_DOWN:
                if (in) {
                    // Example: with a height of 120 px, the view starts at translationY -120, one
                    // height above its resting place, and moves down to 0.
                    targetView.setTranslationY(-targetView.getHeight());
                    animator.translationY(0);
                } else {
                    targetView.setTranslationY(0);
                    animator.translationY(targetView.getHeight());
                }
                break;
            case DIRECTION_UP:
                if (in) {
                    // The view starts one height below its resting place and moves up to 0.
                    targetView.setTranslationY(targetView.getHeight());
                    animator.translationY(0);
                } else {
                    targetView.setTranslationY(0);
                    // The view ends one height above where it started; the end listener then sets
                    // it to GONE.
                    animator.translationY(-targetView.getHeight());
                }
                break;
            default:
                // Ignore
                break;
        }
    }

    /**
     * Injects base stuff to the animation, mainly interpolator and such.
     * @param targetView The {@link View}
     * @param finalVisibility Will visibility be set to View.VISIBLE after the animation (else gone)
     */
    private static void injectBaseAnimationProps(
            ViewPropertyAnimator animator, final View targetView, final boolean finalVisibility) {
        // The view is made visible even for "out" animations, so an already GONE view is shown for
        // the duration and hidden again at the end.
        targetView.setVisibility(View.VISIBLE);
        // Uses the platform's short animation time, so all helpers here share one duration.
        animator.setDuration(targetView.getContext()
                .getResources().getInteger(android.R.integer.config_shortAnimTime));
        animator.setInterpolator(new FastOutSlowInInterpolator());
        // setListener replaces any listener left on the shared animator by an earlier call, so
        // only the latest requested final visibility is applied.
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                targetView.setVisibility(finalVisibility ? View.VISIBLE : View.GONE);
            }
        });
    }

}
