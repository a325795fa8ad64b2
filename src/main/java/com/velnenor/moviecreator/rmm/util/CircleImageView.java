package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.velnenor.moviecreator.rmm.R;

/**
 * The class is View to draw Circle Image.
 */
public class CircleImageView extends View {
    /**
     * the diameter of circle which is defined in xml file.
     */
    private int mDiameter = 0;
    /**
     * the mBackGroundDrawable contain image.
     * After mCircleImageBitmap is created in onDraw, this is assigned null.
     */
    private Drawable mBackGroundDrawable = null;
    /**
     * the mCircleImageBitmap is image which trim framing white part.
     */
    private Bitmap mCircleImageBitmap = null;
    /**
     * the mWhiteFrameBitmap is white frame.
     */
    private Bitmap mWhiteFrameBitmap = null;
    /**
     * the mWhiteFramePixel is size of the framing white part.
     */
    private int mWhiteFramePixel = 0;

    /**
     * CircleImageView constructor.
     *
     * @param context - Context of this View
     */
    public CircleImageView(final Context context) {
        // Setting this flag makes sure onDraw runs, since this view paints its content itself
        // rather than through a background.
        this(context, null);
        setWillNotDraw(false);
    }

    /**
     * CircleImageView constructor.
     *
     * @param context - Context of this View
     * @param attrs - attribute set of this View
     */
    public CircleImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        setWillNotDraw(false);
    }

    /**
     * CircleImageView constructor.
     *
     * @param context - Context of this View
     * @param attrs - attribute set of this View
     * @param defStyle - Default style
     */
    public CircleImageView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CircleImageView);
        // Index 1 is the diameter, index 0 the background image
        mDiameter = a.getDimensionPixelSize(1, 10);
        mBackGroundDrawable = a.getDrawable(0);
        a.recycle();

        // Frame thickness in pixels; the inner image is built with the diameter reduced by this
        // amount.
        mWhiteFramePixel = context.getResources().
                getDimensionPixelSize(R.dimen.live_creation_page_white_frame);
    }

    /**
     * CircleImageView remove of background image and recycle bitmap.
     */
    public void clearCIView() {
        mBackGroundDrawable = null;
        recyclePrivateBitmap();
    }

    /**
     * CircleImageView remove of background image and recycle bitmap on onDetach window.
     */
    @Override
    public void onDetachedFromWindow() {
        // After detach the source image is gone too, so a reattached view draws nothing until
        // setDrawable or setBitmap is called again.
        super.onDetachedFromWindow();
        mBackGroundDrawable = null;
        recyclePrivateBitmap();
    }

    /**
     * Override onDraw function to draw circle image with white frame.
     *
     * @param origcanvas - Canvas.
     */
    @Override
    protected void onDraw(final Canvas origcanvas) {
        /** Convert now bitmap to Circle Image Bitmap */
        int cw = origcanvas.getWidth();
        int ch = origcanvas.getHeight();
        int min = cw;
        int size = mDiameter;
        // The circle bitmap is built lazily, only once the canvas has a size, and then cached
        // until recyclePrivateBitmap clears it.
        if (mCircleImageBitmap == null && cw > 0 && ch > 0) {
            if (mBackGroundDrawable != null) {
                if (cw > ch) {
                    min = ch;
                }

                // The diameter is clamped to the shorter canvas side, e.g. a diameter of 300 on a
                // 200x150 canvas gives 150.
                if (size > min) {
                    size = min;
                }
                Bitmap image = ((BitmapDrawable) mBackGroundDrawable).getBitmap();
                mCircleImageBitmap = BitmapUtil.createCircleBitmap(image,
                        size - mWhiteFramePixel);
                // The source drawable is dropped once converted, so later redraws rely only on the
                // cached bitmap.
                mBackGroundDrawable = null;
            }
        }

        if (mCircleImageBitmap != null) {
            if (mWhiteFrameBitmap == null) {
                // The clamp is repeated because size starts from mDiameter again on every draw,
                // even when the circle bitmap is already cached.
                if (cw > ch) {
                    min = ch;
                }

                if (size > min) {
                    size = min;
                }
                // A solid white square is cut to a full-size circle, which shows as the white ring
                // around the image.
                Bitmap parentBitmap = Bitmap.createBitmap(size, size, Config.ARGB_8888);
                Canvas canvas = new Canvas(parentBitmap);
                canvas.drawColor(Color.WHITE);

                mWhiteFrameBitmap = BitmapUtil.createCircleBitmap(parentBitmap, size);
            }
            int left = (cw - mCircleImageBitmap.getWidth() - mWhiteFramePixel) / 2;
            int right = (ch - mCircleImageBitmap.getHeight() - mWhiteFramePixel) / 2;

            if (mWhiteFrameBitmap != null) {
                origcanvas.drawBitmap(mWhiteFrameBitmap, left, right, null);
            }
            // The image is shifted by half the frame thickness, e.g. a 10 px frame moves it 5 px
            // right and down.
            origcanvas.drawBitmap(mCircleImageBitmap, left + mWhiteFramePixel / 2,
                    right + mWhiteFramePixel / 2, null);
        }
    }

    /**
     * set background image.
     * @param dr It contain background image.
     */
    public void setDrawable(final Drawable dr) {
        if (dr != null) {
            mBackGroundDrawable = dr;
            // Null is ignored; otherwise the cached bitmaps are dropped so the next onDraw
            // rebuilds them from the new image.
            recyclePrivateBitmap();
        }
    }

    /**
     * set background bitmap.
     * @param bm background image.
     */
    public void setBitmap(final Bitmap bm) {
        if (bm != null) {
            mBackGroundDrawable = new BitmapDrawable(getResources(), bm);
            recyclePrivateBitmap();
        }
    }

    /**
     * set diameter.
     * @param diameter the diameter of circle.
     */
    public void setDiameter(final int diameter) {
        // Cached bitmaps are kept, so a new diameter only applies once a new image is set.
        mDiameter = diameter;
    }

    /**
     * recycle private inner bitmap.
     */
    private void recyclePrivateBitmap() {
        if (mCircleImageBitmap != null) {
            // This check avoids recycling a bitmap twice, and nulling the field afterwards lets
            // onDraw create a new one.
            if (!mCircleImageBitmap.isRecycled()) {
                mCircleImageBitmap.recycle();
            }
            mCircleImageBitmap = null;
        }
        if (mWhiteFrameBitmap != null) {
            if (!mWhiteFrameBitmap.isRecycled()) {
                mWhiteFrameBitmap.recycle();
            }
            mWhiteFrameBitmap = null;
        }
    }
}
