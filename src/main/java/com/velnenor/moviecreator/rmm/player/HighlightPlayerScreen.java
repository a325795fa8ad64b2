/*
 * Sizes a frame container to the largest box of the movie's aspect ratio that fits the display's
 * real size, and hosts the TextureView the player renders into. createSurfaceTexture records the
 * orientation and drops any current TextureView. It then posts a task to the given handler that
 * applies the container size through updateOrientation and adds a fresh TextureView carrying the
 * caller's SurfaceTextureListener. calcPlayerRect supplies the size, and updateOrientation can
 * also be called alone to resize the container without replacing the view.
 */
package com.velnenor.moviecreator.rmm.player;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

class HighlightPlayerScreen {

    private final FrameLayout mScreenContainer;
    /**
     * Last size computed by calcPlayerRect. It is cleared to null when a new surface is requested
     * and stays null until the posted task recomputes it.
     */
    private Point mMaxPlayerSize;
    /**
     * Read by the posted task when it runs, not when it is posted. If createSurfaceTexture is
     * called twice before the handler runs, both tasks use the newer orientation.
     */
    private Orientation mMovieView;
    private TextureView mTextureView;

    HighlightPlayerScreen(FrameLayout screenContainer) {
        mScreenContainer = screenContainer;
    }

    /**
     * Removes all views.
     */
    public void removeViews() {
        mScreenContainer.removeAllViews();
    }

    /**
     * Creates a TextureView.
     * @param orientation An orientation.
     * @param context A context.
     * @param handler A handler.
     * @param listener A SurfaceTextureListener.
     */
    public void createSurfaceTexture(Orientation orientation, final Context context, Handler handler,
                          final TextureView.SurfaceTextureListener listener) {
        mMovieView = orientation;
        mMaxPlayerSize = null;
        // Clearing the listener first means the old view's surface events no longer reach the
        // caller's listener once the view is removed.
        if (mTextureView != null) {
            mTextureView.setSurfaceTextureListener(null);
            mScreenContainer.removeView(mTextureView);
            mTextureView = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateOrientation(mMovieView, context);
                // An earlier posted task may have added a view since the removal above, so any
                // such view is removed again here to keep a single TextureView in the container.
                if (mTextureView != null) {
                    mTextureView.setSurfaceTextureListener(null);
                    mScreenContainer.removeView(mTextureView);
                }
                mTextureView = createTextureView(context);
                mTextureView.setSurfaceTextureListener(listener);
            }
        });
    }

    /**
     * Updates a screen container's orientation.
     * @param orientation An orientation.
     * @param context A context.
     */
    public void updateOrientation(Orientation orientation, Context context) {
        mMaxPlayerSize = calcPlayerRect(orientation, context);
        // The container gets RelativeLayout params at the fitted size, centred in its parent; the
        // TextureView inside fills it with MATCH_PARENT.
        RelativeLayout.LayoutParams params
                = new RelativeLayout.LayoutParams(mMaxPlayerSize.x, mMaxPlayerSize.y);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mScreenContainer.setLayoutParams(params);
    }

    private TextureView createTextureView(Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        TextureView textureView = new TextureView(context);
        mScreenContainer.addView(textureView, params);
        return textureView;
    }

    private Point calcPlayerRect(Orientation orientation, Context context) {
        Rect displayRect = SystemUtil.getDisplayRealSize(context);

        // The display rect's right and bottom are used as the full width and height.
        int maxX = displayRect.right;
        int maxY = displayRect.bottom;

        int x = 0;
        int y = 0;

        switch (orientation) {
            case LANDSCAPE:
                y = 9;
                x = 16;
                break;
            case PORTRAIT:
                y = 16;
                x = 9;
                break;
            case SQUARE:
                y = 1;
                x = 1;
                break;
            case ULTRA_WIDE_LAND:
                y = 9;
                x = 21;
                break;
            case ULTRA_WIDE_PORT:
                y = 21;
                x = 9;
                break;
            default:
                throw new IllegalArgumentException("illegal orientation");
        }

        // Integer division counts how many ratio units fit along each side, and the smaller count
        // marks the limiting side. Example: a 1080x1920 display with LANDSCAPE 16:9 gives 67 and
        // 213, so width limits and the result is 1080 x (1080*9/16) = 1080x607.
        int splitX = maxX / x;
        int splitY = maxY / y;

        // Here height limits, so the box takes the full height and its width is scaled from it.
        // When the counts are equal, as with PORTRAIT 9:16 on 1080x1920 (120 and 120), the whole
        // display is returned.
        if (splitX > splitY) {
            return new Point(maxY * x / y, maxY);
        } else if (splitX < splitY) {
            return new Point(maxX, maxX * y / x);
        }
        return new Point(maxX, maxY);
    }
}
