/*
 * Builds ViewPropertyAnimator instances for slide, fade and zoom transitions on a single view.
 * Every factory takes the view's animator from View.animate() and first applies the shared
 * duration, interpolator and end listener through injectBaseAnimationProps. It then writes the
 * start values straight onto the view and the target values onto the animator. The view is made
 * visible when the animator is built; when the animation ends, it stays visible for "in" variants
 * and becomes GONE for "out" variants. The slide variants hand the vertical offset to
 * injectTranslationAnimation, chosen by DIRECTION_UP or DIRECTION_DOWN.
 */
package com.velnenor.moviecreator.rmm.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * デフォルトを拡張したアニメーションオブジェクトを生成します。
 */
public class Animators {

    // Preference

    public static final int DIRECTION_UP = 1;
    /**
     * Direction values for the slide factories; any other value matches no case in
     * injectTranslationAnimation, so only the base properties are animated.
     */
    public static final int DIRECTION_DOWN = 2;

    // Primitive

    /**
     * 指定方向へのスライドアウトアニメーションオブジェクトを作成します。
     *
     * @param v スライドアウトさせたいビューオブジェクト
     * @param direction 移動方向
     * @return Animateを挿入したオブジェクト
     */
    public static ViewPropertyAnimator createSlideOutAnimator(final View v, int direction) {
        // Every animate() call on the same view returns the same animator, so the base step resets
        // the duration, interpolator and listener that an earlier factory call may have left on
        // it.
        ViewPropertyAnimator animate = v.animate();
        injectBaseAnimationProps(animate, v, false);
        injectTranslationAnimation(animate, v, false, direction);
        return animate;
    }

    /**
     * 指定方向からのスライドインアニメーションオブジェクトを作成します。
     *
     * @param v スライドインさせたいビューオブジェクト
     * @param direction 移動方向
     * @return Animateを挿入したオブジェクト
     */
    public static ViewPropertyAnimator createSlideInAnimator(View v, int direction) {
        ViewPropertyAnimator animate = v.animate();
        injectBaseAnimationProps(animate, v, true);
        injectTranslationAnimation(animate, v, true, direction);
        return animate;
    }

    /**
     * フェードアウトアニメーションオブジェクトを作成します。
     * 
     * @param view フェードアウトさせたいビューオブジェクト
     * @return Animateを挿入したオブジェクト
     */
    public static ViewPropertyAnimator createFadeOutAnimator(final View view) {
        ViewPropertyAnimator animate = view.animate();
        injectBaseAnimationProps(animate, view, false);
        animate.alpha(0.0f);
        return animate;
    }

    /**
     * フェードインアニメーションオブジェクトを作成します。
     * 
     * @param view フェードインさせたいビューオブジェクト
     * @return Animateを挿入したオブジェクト
     */
    public static ViewPropertyAnimator createFadeInAnimator(final View view) {
        ViewPropertyAnimator animate = view.animate();
        injectBaseAnimationProps(animate, view, true);
        animate.alpha(1.0f);
        return animate;
    }

    /**
     * ズームアウトアニメーションオブジェクトを作成します。
     * 
     * @param view ズームアウトさせたいビューオブジェクト
     * @return Animateを挿入したオブジェクト
     */
    public static ViewPropertyAnimator createZoomOutAnimator(final View view) {
        ViewPropertyAnimator animate = view.animate();
        injectBaseAnimationProps(animate, view, false);
        // Scale is reset to 1 first, so a zoom out always runs from full size to nothing even if
        // an earlier zoom left the view shrunk.
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        animate.scaleX(0.0f);
        animate.scaleY(0.0f);
        return animate;
    }

    /**
     * ズームインアニメーションオブジェクトを作成します。
     * 
     * @param view ズームインさせたいビューオブジェクト
     * @return Animateを挿入したオブジェクト
     */
    public static ViewPropertyAnimator createZoomInAnimator(final View view) {
        ViewPropertyAnimator animate = view.animate();
        injectBaseAnimationProps(animate, view, true);
        view.setScaleX(0.0f);
        view.setScaleY(0.0f);
        animate.scaleX(1.0f);
        animate.scaleY(1.0f);
        // Zoom in also turns the view from -20 degrees back to 0 while it grows.
        view.setRotation(-20.0f);
        animate.rotation(0);
        return animate;
    }

    // Private

    /**
     * アニメーションオブジェクトを挿入します。
     * 
     * @param animate ViewPropertyAnimator
     * @param v アニメーションさせるビューオブジェクト
     * @param fadeIn 表示/非表示の指定
     * @param direction アニメーションの方向性
     */
    private static void injectTranslationAnimation(ViewPropertyAnimator animate, View v,
            boolean fadeIn, int direction) {
        // Offsets are the view's own height: a 200 px tall view sliding in UP starts at
        // translationY 200 and moves to 0, and sliding out UP goes from 0 to -200. A view not yet
        // laid out has height 0 and does not move.
        switch (direction) {
            case DIRECTION_UP:
                if (fadeIn) {
                    v.setTranslationY(v.getHeight());
                    animate.translationY(0.0f);
                } else {
                    v.setTranslationY(0.0f);
                    animate.translationY(-v.getHeight());
                }
                break;
            case DIRECTION_DOWN: 
                if (fadeIn) {
                    v.setTranslationY(-v.getHeight());
                    animate.translationY(0.0f);
                } else {
                    v.setTranslationY(0.0f);
                    animate.translationY(v.getHeight());
                }
                break;
        }
    }

    /**
     * ViewPropertyAnimatorを更新します。
     * 
     * @param animate 管理しているViewPropertyAnimatorオブジェクト 
     * @param v アニメーションさせるビューオブジェクト
     * @param fadeIn フェードイン/アウトの指定
     */
    private static void injectBaseAnimationProps(
            final ViewPropertyAnimator animate, final View v, final boolean fadeIn) {
        final Context context = v.getContext();
        // The view is set visible before the animation starts, so an out animation on a GONE view
        // is still seen while it runs.
        v.setVisibility(View.VISIBLE);
        // The duration is the platform's short animation time, read from the view's resources on
        // each call.
        final long duration =
                (long) context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        animate.setDuration(duration);
        animate.setInterpolator(new FastOutSlowInInterpolator());
        // setListener replaces any listener already on the shared animator, so only the last
        // factory call decides the final visibility.
        animate.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(fadeIn ? View.VISIBLE : View.GONE);
            }
        });
    }

}
