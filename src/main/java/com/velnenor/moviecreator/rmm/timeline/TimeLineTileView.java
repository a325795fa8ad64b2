/*
 * A timeline tile that holds a thumbnail image and an info child, and animates them. onLayout
 * records the info child's first laid-out position once, guarded by the -1 sentinels.
 * removeAnimation slides the info child off the tile and runs a callback when the slide ends. In
 * landscape or on a tablet it slides down by the child's bottom edge; otherwise it slides left
 * past the child's right edge plus half the spare display width. fillAnimation moves the whole
 * tile and holds it at the end point, and isMoving reports whether the info child's animation is
 * running.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.util.LogUtil;

public class TimeLineTileView extends RelativeLayout {
    private static final String TAG = TimeLineTileView.class.getSimpleName();

    /**
     * A negative value means not yet captured. onLayout fills these from the info child on the
     * first layout and does not update them afterwards.
     */
    private float mDefaultX = -1f;
    private float mDefaultY = -1f;
    /**
     * getAdditionalSlidingWidth computes this on first use and caches it; -1 means it has not been
     * computed.
     */
    private int mAdditionalSlidingWidth = -1;
    /**
     * Read once, when the view is constructed, so later orientation changes do not alter the
     * direction of the remove slide.
     */
    private final boolean mIsLandScape = SystemUtil.isLandScape(getContext());
    private final boolean mIsTablet = SystemUtil.isTablet(getContext());

    public TimeLineTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtil.logD(TAG, "onLayout() called, changed=" + changed + ", l=" + l + ", t=" + t
                + ", r=" + r + ", b=" + b);
        super.onLayout(changed, l, t, r, b);

        // The position is read after super.onLayout, so it reflects where the child was actually
        // laid out.
        if (mDefaultX < 0f) {
            View tileInfo = findViewById(R.id.tile_info);
            mDefaultX = tileInfo.getX();
        }
        if (mDefaultY < 0f) {
            View tileInfo = findViewById(R.id.tile_info);
            mDefaultY = tileInfo.getY();
        }
    }

    public void initializeView() {
        LogUtil.logD(TAG, "initializeView() called.");
        // Passing null clears the image, so a reused tile does not show an earlier thumbnail.
        setThumbnail(null);
    }

    public void setThumbnail(Bitmap bitmap) {
        ImageView thumbnail = (ImageView) findViewById(R.id.thumbnail);
        thumbnail.setImageBitmap(bitmap);
    }

    public void removeAnimation(int duration, final Runnable callback) {
        View tileInfo = findViewById(R.id.tile_info);

        // Any animation already on the info child is cleared first, which drops its held end
        // transform before the new slide starts.
        if (tileInfo.getAnimation() != null) {
            tileInfo.clearAnimation();
        }

        // callback must not be null, because onAnimationEnd runs it without a check once the slide
        // finishes.
        Animation removeAnimation = getRemoveAnimation(tileInfo, duration);
        removeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                callback.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        tileInfo.startAnimation(removeAnimation);
    }

    public void fillAnimation(int toXDelta, int toYDelta, int duration) {
        // The deltas are in pixels relative to the tile's current place. Fill-after keeps the tile
        // drawn at the end point, while its layout position stays unchanged.
        TranslateAnimation trans = new TranslateAnimation(0, toXDelta, 0, toYDelta);

        trans.setDuration(duration);
        trans.setFillAfter(true);
        trans.setFillEnabled(true);
        trans.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        startAnimation(trans);
    }

    private Animation getRemoveAnimation(View view, int duration) {
        int toXDelta = 0;
        int toYDelta = 0;

        if (isLandScape() || isTablet()) {
            // Example: an info child with top 0 and bottom 120 moves down 120 pixels, just clear
            // of its original area.
            toYDelta = view.getBottom();
        } else {
            // Example: with right 300, display width 1080 and tile width 600, the extra width is
            // 240, so the child moves 540 pixels to the left.
            toXDelta = -(view.getRight() + getAdditionalSlidingWidth());
        }

        TranslateAnimation trans = new TranslateAnimation(0, toXDelta, 0, toYDelta);
        trans.setDuration(duration);
        trans.setFillAfter(true);

        return trans;
    }

    public boolean isMoving() {
        boolean ret = false;
        View tileInfo = findViewById(R.id.tile_info);
        Animation animation = tileInfo.getAnimation();

        if (animation != null) {
            // Returns true only between start and end. A finished slide that is still held by
            // fill-after counts as not moving.
            if (animation.hasStarted() && !animation.hasEnded()) {
                ret = true;
            }
        }
        return ret;
    }

    private boolean isLandScape() {
        return mIsLandScape;
    }

    private boolean isTablet() {
        return mIsTablet;
    }

    private int getAdditionalSlidingWidth() {
        if (mAdditionalSlidingWidth < 0) {
            // The right edge of the real display size serves as the display width. If this first
            // runs before layout, getWidth is 0, so the cached result is half the display width.
            Rect rect = SystemUtil.getDisplayRealSize(getContext());
            int displayWidth = rect.right;
            int tileWidth = getWidth();
            if (displayWidth > tileWidth) {
                // Integer division rounds down; for example, a spare width of 481 gives 240.
                mAdditionalSlidingWidth = (displayWidth - tileWidth) / 2;
            } else {
                mAdditionalSlidingWidth = 0;
            }
        }
        return mAdditionalSlidingWidth;
    }

}
