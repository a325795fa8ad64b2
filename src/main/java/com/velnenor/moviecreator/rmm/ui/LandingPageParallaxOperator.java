/*
 * Drives the parallax and the slow zoom-out of a landing page's parts as the page scrolls. resume
 * registers for layout changes of the page and starts a 6-second scale animation on the image, and
 * pause undoes both. Each layout change lays the image out again at 1.4 times its bounds around
 * its centre, and the animation shrinks it by 1/1.4 back to its laid-out size. Scroll updates
 * translate each part by its own factor. The image's factor is corrected by how far the zoom has
 * run, which is tracked through the animation listener callbacks.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.math.BigDecimal;
import java.math.RoundingMode;

class LandingPageParallaxOperator
        implements
        Animation.AnimationListener,
        View.OnLayoutChangeListener {

    // Set the parallax factor values for the parallax effect.
    private static final float PARALLAX_FACTOR_FOR_IMAGE = 0.6f;
    /**
     * The title, decoration and button move at 30%, 40% and 0% of the scroll; a factor of 0 keeps
     * the button fixed.
     */
    private static final float PARALLAX_FACTOR_FOR_TITLE = 0.3f;
    private static final float PARALLAX_FACTOR_FOR_DECORATION = 0.4f;
    private static final float PARALLAX_FACTOR_FOR_BUTTON = 0.0f;

    // Set the animation duration of image scaling. (n [msec])
    private static final int ANIM_IMAGE_SCALE_DURATION_MS = 6000;
    // Set the image scaling start value.
    private static final float ANIM_IMAGE_SCALE_FROM = 1.4f;
    // Set the image scaling end value.
    private static final float ANIM_IMAGE_SCALE_TO = 1.0f;

    private View mPageView;
    private View mImageView;
    private View mDecorationView;
    private View mTitleView;
    private View mButtonView;

    /**
     * Wall-clock start of the running animation in ms, or -1 when none has started or the last one
     * has ended.
     */
    private long mAnimationStartedTimeMs = -1;

    LandingPageParallaxOperator(
            View pageView,
            View imageView,
            View decorationView,
            View titleView,
            View buttonView) {
        mPageView = pageView;
        mImageView = imageView;
        mDecorationView = decorationView;
        mTitleView = titleView;
        mButtonView = buttonView;
    }

    /**
     * Pairs with pause. The listener is added before the animation starts, so the enlarged layout
     * is applied again on every later layout pass.
     */
    void resume() {
        mPageView.addOnLayoutChangeListener(this);
        startAnimation();
    }

    void pause() {
        mPageView.removeOnLayoutChangeListener(this);
        cancelAnimation();
    }

    void updateParallaxWithPixels(float scrollX) {
        if (mImageView != null) {
            Animation anim = mImageView.getAnimation();
            // With no animation the correction is 1.0, so the image moves at a plain 60% of the
            // scroll.
            float scale = anim == null ? ANIM_IMAGE_SCALE_TO : computeScaleCorrection(anim);
            mImageView.setTranslationX(scrollX * PARALLAX_FACTOR_FOR_IMAGE * scale);
        }
        if (mTitleView != null) {
            mTitleView.setTranslationX(scrollX * PARALLAX_FACTOR_FOR_TITLE);
        }
        if (mDecorationView != null) {
            mDecorationView.setTranslationX(scrollX * PARALLAX_FACTOR_FOR_DECORATION);
        }
        if (mButtonView != null) {
            mButtonView.setTranslationX(scrollX * PARALLAX_FACTOR_FOR_BUTTON);
        }
    }

    /**
     * Uses the same factors as the horizontal version, applied to Y.
     */
    void updateParallaxWithPixelsVertical(float scrollY) {
        if (mImageView != null) {
            Animation anim = mImageView.getAnimation();
            float scale = anim == null ? ANIM_IMAGE_SCALE_TO : computeScaleCorrection(anim);
            mImageView.setTranslationY(scrollY * PARALLAX_FACTOR_FOR_IMAGE * scale);
        }
        if (mTitleView != null) {
            mTitleView.setTranslationY(scrollY * PARALLAX_FACTOR_FOR_TITLE);
        }
        if (mDecorationView != null) {
            mDecorationView.setTranslationY(scrollY * PARALLAX_FACTOR_FOR_DECORATION);
        }
        if (mButtonView != null) {
            mButtonView.setTranslationY(scrollY * PARALLAX_FACTOR_FOR_BUTTON);
        }
    }

    /**
     * Requires a non-null image view. Example: bounds 0,0,100,50 give a centre of 50,25 and
     * half-extents of 70 and 35, so the new layout is -20,-10,120,60.
     */
    void setImageScale() {
        int left = mImageView.getLeft();
        int top = mImageView.getTop();
        int right = mImageView.getRight();
        int bottom = mImageView.getBottom();

        float width = right - left;
        float centerX = left + (width / 2);
        float height = bottom - top;
        float centerY = top + (height / 2);
        float fromX = ANIM_IMAGE_SCALE_FROM;
        float fromY = ANIM_IMAGE_SCALE_FROM;

        float ratioW = width * fromX / 2;
        float dimLeft = round(centerX - ratioW);
        float ratioH = height * fromY / 2;
        float dimTop = round(centerY - ratioH);
        float dimRight = round(centerX + ratioW);
        float dimBottom = round(centerY + ratioH);
        Dog.d("  UI").msg("l=%f, t=%f, r=%f, b=%f", dimLeft, dimTop, dimRight, dimBottom).pet();
        mImageView.layout((int) dimLeft, (int) dimTop, (int) dimRight, (int) dimBottom);
    }

    private float round(float value) {
        // Goes through the decimal string to avoid binary float noise. RoundingMode.UP rounds away
        // from zero, so 20.2 becomes 21 and -20.2 becomes -21.
        return new BigDecimal(String.valueOf(value)).setScale(0, RoundingMode.UP).floatValue();
    }

    /**
     * Before the animation starts this gives 1.0, and after it ends 1.4. In between it is 1.0 plus
     * 0.4 times the interpolated elapsed fraction: at 3000 ms the accelerate-decelerate curve
     * gives 0.5, so the result is 1.2.
     */
    private float computeScaleCorrection(Animation anim) {
        final float delta =
                ANIM_IMAGE_SCALE_FROM
                        - ANIM_IMAGE_SCALE_TO;
        if (anim.hasEnded()) {
            return ANIM_IMAGE_SCALE_FROM;
        } else if (anim.hasStarted()) {
            return ANIM_IMAGE_SCALE_TO
                    + delta
                    * (anim.getInterpolator().getInterpolation(
                    ((float) (System.currentTimeMillis()
                            - mAnimationStartedTimeMs))
                            / ANIM_IMAGE_SCALE_DURATION_MS));
        } else {
            return ANIM_IMAGE_SCALE_TO;
        }
    }

    void startAnimation() {
        // Scales from 1.0 to 1/1.4 about the view's centre, so the 1.4x layout from setImageScale
        // ends at the original size. Fill-after keeps that final scale once the animation ends.
        Animation animation =
                new ScaleAnimation(1.0f,
                        ANIM_IMAGE_SCALE_TO / ANIM_IMAGE_SCALE_FROM,
                        1.0f,
                        ANIM_IMAGE_SCALE_TO / ANIM_IMAGE_SCALE_FROM, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(ANIM_IMAGE_SCALE_DURATION_MS);
        animation.setFillAfter(true);
        // The listener callbacks record the start time that computeScaleCorrection reads.
        animation.setAnimationListener(this);
        mImageView.startAnimation(animation);
    }

    void cancelAnimation() {
        mImageView.clearAnimation();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        mAnimationStartedTimeMs = System.currentTimeMillis();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mAnimationStartedTimeMs = -1;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //do nothing.
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Fires for layout changes of the page view, not the image, and enlarges the image again
        // each time.
        setImageScale();
    }
}
