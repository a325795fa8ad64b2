/*
 * Displays a drawable through two matrices: an adjust matrix that fits it into the padded view
 * area for the extended ScaleType, and a caller-driven transform edited through the public
 * MatrixController. setFrame rebuilds the adjust matrix from the view and drawable sizes.
 * onLayout, drawable changes and every controller call then combine the transform and the adjust
 * matrix into the matrix given to setImageMatrix. onDraw paints the drawable clipped to the padded
 * area and, unless cropToPadding is set, paints the overflow at half alpha. Only the transform
 * survives instance-state save and restore.
 */
package com.velnenor.utility.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumMap;

/**
 * A derivative of the Android ImageView widget that allows
 * direct access to the underlying Matrix instance.
 *
 * The system scale type is always Matrix; the requested scale type
 * is applied through an extra adjust matrix instead.
 */
public class MatrixImageView extends ImageView {
    /**
     * Public handle for moving the image; its methods edit mTransform and then rebuild the
     * displayed matrix.
     */
    public final MatrixController matrix = new MatrixController();
    /**
     * Fit of the drawable into the padded area for the current scale type, rebuilt by
     * resetAdjustMatrix from sizes alone.
     */
    private final Matrix mAdjust = new Matrix();
    /**
     * Caller-set transform, applied in drawable coordinates before mAdjust; it is the only matrix
     * saved in instance state.
     */
    private final Matrix mTransform = new Matrix();
    /**
     * Holds mTransform followed by mAdjust, and is reused as the matrix passed to setImageMatrix.
     */
    private final Matrix mDisplay = new Matrix();
    private final Rect mPadding = new Rect();
    private final Rect mBounds = new Rect();
    /**
     * Drawable's rectangle in its own coordinates, as sized by the last resetAdjustMatrix;
     * adjustByTranslation maps it to screen space.
     */
    private final Rect mDrawableRect = new Rect();
    /**
     * Scratch objects reused by drawing, bounds and controller code so those paths allocate
     * nothing; mTempRect is also what getBounds() returns.
     */
    private final Path mTempPath = new Path();
    private final RectF mTempRectF = new RectF();
    private final Rect mTempRect = new Rect();

    /**
     * Null until a scale type is set; with null, as with MATRIX, resetAdjustMatrix matches no
     * branch and only offsets by the padding.
     */
    private ScaleType mScaleType;

    public MatrixImageView(Context context) {
        super(context);
        initialize();
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MatrixImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // Calls the superclass directly so the override below does not touch mScaleType; ImageView
        // then places the image with the image matrix alone.
        super.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);

        // Only the nine transform values are stored; the adjust matrix depends on sizes and is
        // rebuilt on layout.
        mTransform.getValues(ss.matrixState);

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // The restored transform reaches the screen at the next resetImageMatrix call, such as the
        // one in onLayout.
        mTransform.setValues(ss.matrixState);
    }

    @Override
    public void setScaleType(android.widget.ImageView.ScaleType scaleType) {
        // Maps the system type through ScaleType.getScaleType; a system FIT_CENTER becomes
        // FIT_CENTER and CENTER_CROP becomes CENTER_CROP, never the FIT_TOP, START_CROP or
        // TOP_CROP variants.
        setScaleType(ScaleType.getScaleType(scaleType));
    }

    /**
     * Sets the extended scale type used to compute the adjust matrix;
     * the system scale type itself stays Matrix.
     */
    public void setScaleType(ScaleType scaleType) {
        // Equal types skip the relayout; a change needs layout because the adjust matrix is
        // rebuilt in setFrame and combined in onLayout.
        if(mScaleType != scaleType) {
            mScaleType = scaleType;
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        // The super constructor can call this before the matrix fields are assigned; layout
        // rebuilds the matrices later.
        if(mAdjust == null) {
            return;
        }

        // Rebuilds both matrices at once so a new drawable with another intrinsic size is fitted
        // without waiting for layout.
        resetAdjustMatrix();
        resetImageMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean returnee = super.setFrame(l, t, r, b);

        // Runs on each layout pass once the frame is set, so the adjust matrix uses the new width
        // and height before onLayout combines it.
        resetAdjustMatrix();

        return returnee;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Skips ImageView's own layout handling; its only job here is to fold the current
        // transform and adjust matrices into the image matrix.
        resetImageMatrix();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // With the MATRIX scale type the drawable is clipped to the padded bounds here.

        Drawable drawable = getDrawable();

        if(drawable == null) {
            return;
        }

        // mBounds becomes the padded inner rectangle, and its path is the clip for both drawing
        // passes.
        getBounds(mBounds);

        mTempRectF.set(mBounds);

        mTempPath.reset();
        mTempPath.addRect(mTempRectF, Path.Direction.CW);

        // Draw the image, cropped to the view's inner bounds:

        canvas.save();
        canvas.clipPath(mTempPath, Region.Op.INTERSECT);
        canvas.concat(getImageMatrix());

        // Draw the part inside the bounds with full alpha:

        drawable.setAlpha(ALPHA_100);
        // Alpha is set before each pass because the half-alpha pass leaves the drawable at
        // ALPHA_50.
        drawable.draw(canvas);

        canvas.restore();

        if(!getCropToPadding()) {
            // Draw the part outside the bounds with half alpha:

            canvas.save();
            canvas.clipPath(mTempPath, Region.Op.DIFFERENCE);
            canvas.concat(getImageMatrix());

            drawable.setAlpha(ALPHA_50);
            drawable.draw(canvas);

            canvas.restore();
        }
    }

    private void resetAdjustMatrix() {
        mAdjust.reset();

        Drawable drawable = getDrawable();

        if(drawable == null) {
            return;
        }

        getPadding(mPadding);

        // The space available is the view size minus padding; tx and ty start at the top-left
        // padding so every branch places the image inside it.
        float w = getWidth() - mPadding.left - mPadding.right;
        float h = getHeight() - mPadding.top - mPadding.bottom;
        float dw = getDrawable().getIntrinsicWidth();
        float dh = getDrawable().getIntrinsicHeight();
        float sx = 1;
        float sy = 1;
        float tx = mPadding.left;
        float ty = mPadding.top;

        // A drawable without intrinsic size is sized to the inner area, which makes every scale
        // type yield scale 1 with no extra offset.
        if(dw <= 0 || dh <= 0) {
            // No size hinted - use the view's inner size:

            dw = w;
            dh = h;
            drawable.setBounds(0, 0, Math.round(dw), Math.round(dh));
        }

        // Recorded after any resize so adjustByTranslation maps the drawable's actual size.
        mDrawableRect.set(0, 0, Math.round(dw), Math.round(dh));

        // Example with no padding, view 200x100 and drawable 50x50: FIT_XY scales by 4 and 2;
        // CENTER keeps scale 1 and shifts by 75 and 25.
        if(ScaleType.FIT_XY == mScaleType) {
            sx = w/dw;
            sy = h/dh;
        } else if(ScaleType.CENTER == mScaleType) {
            tx += Math.round((w - dw)*.5f);
            ty += Math.round((h - dh)*.5f);
        } else if(ScaleType.FIT_START == mScaleType) {
            // Uniform fit with the drawable pinned to the top-left padding corner.
            sx = sy = Math.min(w/dw, h/dh);
        } else if(ScaleType.FIT_CENTER == mScaleType ||
                  ScaleType.FIT_TOP == mScaleType) {
            // Example above: min(200/50, 100/50) gives 2, so the 100x100 image is shifted 50 right
            // and 0 down; FIT_TOP keeps only the horizontal centering.
            sx = sy = Math.min(w/dw, h/dh);

            tx += Math.round((w - dw*sx)*.5f);
            if(ScaleType.FIT_TOP != mScaleType) {
                ty += Math.round((h - dh*sy)*.5f);
            }
        } else if(ScaleType.FIT_END == mScaleType) {
            sx = sy = Math.min(w/dw, h/dh);

            // All leftover space goes before the image, pinning it to the bottom-right corner.
            tx += Math.round(w - dw*sx);
            ty += Math.round(h - dh*sy);
        } else if(ScaleType.CENTER_INSIDE == mScaleType) {
            // Never scales up: a drawable that already fits keeps scale 1 and is centered, and a
            // larger one shrinks as FIT_CENTER would.
            sx = sy = (dw <= w && dh <= h) ? 1 : Math.min(w/dw, h/dh);

            tx += Math.round((w - dw*sx)*.5f);
            ty += Math.round((h - dh*sy)*.5f);
        } else if(ScaleType.CENTER_CROP == mScaleType ||
                  ScaleType.START_CROP == mScaleType ||
                  ScaleType.TOP_CROP == mScaleType) {
            // Compares aspect ratios without division: true when the drawable is relatively wider
            // than the area, so height sets the scale and width overflows.
            if(dw*h > w*dh) {
                sx = sy = h/dh;

                // START_CROP leaves the horizontal overflow on the right, keeping the left edge at
                // the padding.
                if(ScaleType.START_CROP != mScaleType) {
                    tx += (w - dw*sx)*.5f;
                }
            } else {
                // Example above: 50*100 is not above 200*50, so the scale is 200/50 = 4 and the
                // 200-high image is moved up 50 to center it; TOP_CROP skips that shift.
                sx = sy = w/dw;

                if(ScaleType.TOP_CROP != mScaleType) {
                    ty += (h - dh*sy)*.5f;
                }
            }
        }

        // Scale first, then translate, so the offsets are in view pixels and are not multiplied by
        // the scale.
        mAdjust.postScale(sx, sy);
        mAdjust.postTranslate(Math.round(tx), Math.round(ty));
    }

    private void resetImageMatrix() {
        mDisplay.set(mTransform);
        // Post-concatenation makes points pass through the transform first and the adjust matrix
        // second, so the transform works in unscaled drawable units.
        mDisplay.postConcat(mAdjust);
        setImageMatrix(mDisplay);
    }

    /**
     * Copies the four paddings into one rect so the sizing and bounds code read them together.
     */
    private void getPadding(Rect outPadding) {
        outPadding.left = getPaddingLeft();
        outPadding.top = getPaddingTop();
        outPadding.right = getPaddingRight();
        outPadding.bottom = getPaddingBottom();
    }

    /**
     * Gets the inner bounds of this view.
     *
     * @param outBounds
     *      The rectangle to set to the inner bounds.
     */
    public void getBounds(Rect outBounds) {
        getPadding(mPadding);

        // For a 200x100 view with padding 10 on every side this gives 10,10 to 190,90.
        outBounds.set(0, 0, getWidth(), getHeight());
        outBounds.left += mPadding.left;
        outBounds.top += mPadding.top;
        outBounds.right -= mPadding.right;
        outBounds.bottom -= mPadding.bottom;
    }

    /**
     * Returns the shared mTempRect, which later calls to this method or to adjustByTranslation
     * overwrite, so callers must copy it to keep it.
     */
    public Rect getBounds() {
        getBounds(mTempRect);
        return mTempRect;
    }

    /**
     * Full and roughly half opacity for the two drawing passes in onDraw.
     */
    private static final int ALPHA_100 = 0xFF;
    private static final int ALPHA_50 = 0x7F;

    public class MatrixController {
        private final float[] mTempValues = new float[9];

        private MatrixController() {
        }

        /**
         * Drops every caller transform, leaving only the scale-type fit.
         */
        public void resetAll() {
            mTransform.reset();
            resetImageMatrix();
        }

        /**
         * Pulls the image back when it no longer covers the inner bounds, closing any gap on each
         * axis with a single translation.
         */
        public void adjustByTranslation() {
            getBounds(mBounds);

            // The drawable rect is mapped with the full displayed matrix and rounded outward to
            // whole pixels for the comparison.
            mTempRectF.set(mDrawableRect);
            getImageMatrix().mapRect(mTempRectF);
            mTempRectF.roundOut(mTempRect);

            if(!mTempRect.contains(mBounds)) {
                int x = 0;
                int y = 0;

                // Example: bounds left 0 with image left 20 gives x = -20, moving the image 20
                // pixels left; left is checked before right, so an image narrower than the bounds
                // aligns to the left edge.
                if(mBounds.left < mTempRect.left) {
                    x = mBounds.left - mTempRect.left;
                } else if(mBounds.right > mTempRect.right) {
                    x = mBounds.right - mTempRect.right;
                }

                if(mBounds.top < mTempRect.top) {
                    y = mBounds.top - mTempRect.top;
                } else if(mBounds.bottom > mTempRect.bottom) {
                    y = mBounds.bottom - mTempRect.bottom;
                }

                translateBy(x, y);
            }
        }

        /**
         * Takes a shift in view pixels and turns it into drawable units by dividing by the adjust
         * scale: with adjust scale 2 and no scale in the transform, translateBy(10, 0) adds 5 to
         * the transform, which shows as 10 pixels.
         */
        public void translateBy(float x, float y) {
            mAdjust.getValues(mTempValues);

            x/=mTempValues[0];
            y/=mTempValues[4];

            mTransform.postTranslate(x, y);
            resetImageMatrix();
        }

        public void translateTo(float x, float y) {
            // Replaces the whole transform, discarding any earlier values, with a translation in
            // drawable units.
            mTransform.setTranslate(x, y);
            resetImageMatrix();
        }

        /**
         * Retrieves a member value from the transform matrix.
         * @see {@link Matrix Android Matrix}
         * @param k
         * 		The index of the value to be retrieved.
         */
        public float getValue(int k) {
            mTransform.getValues(mTempValues);
            // k follows Matrix's value layout, so it must be 0 to 8; any other value throws from
            // the array access.
            return mTempValues[k];
        }

        public PointF getTranslation(PointF outTranslation) {
            if(outTranslation == null) {
                outTranslation = new PointF();
            }

            // Indexes 2 and 5 are Matrix's x and y translation slots, so the result is in drawable
            // units, not view pixels.
            outTranslation.set(getValue(2), getValue(5));

            return outTranslation;
        }
    }

    /**
     * Extends the system scale types with FIT_TOP, START_CROP and TOP_CROP, each tied to the
     * closest system type for conversion.
     */
    public enum ScaleType {
        MATRIX(android.widget.ImageView.ScaleType.MATRIX),
        FIT_XY(android.widget.ImageView.ScaleType.FIT_XY),
        FIT_START(android.widget.ImageView.ScaleType.FIT_START),
        FIT_TOP(android.widget.ImageView.ScaleType.FIT_CENTER),
        FIT_CENTER(android.widget.ImageView.ScaleType.FIT_CENTER),
        FIT_END(android.widget.ImageView.ScaleType.FIT_END),
        CENTER(android.widget.ImageView.ScaleType.CENTER),
        START_CROP(android.widget.ImageView.ScaleType.CENTER_CROP),
        TOP_CROP(android.widget.ImageView.ScaleType.CENTER_CROP),
        CENTER_CROP(android.widget.ImageView.ScaleType.CENTER_CROP),
        CENTER_INSIDE(android.widget.ImageView.ScaleType.CENTER_INSIDE);

        private final android.widget.ImageView.ScaleType scaleType;

        ScaleType(android.widget.ImageView.ScaleType extendedType) {
            scaleType = extendedType;
        }

        /**
         * Builds the lookup on each call; later constants overwrite earlier ones that share a
         * system type, so the last in declaration order wins, and a system type with no entry
         * returns null.
         */
        private static ScaleType getScaleType(android.widget.ImageView.ScaleType scaleType) {
            EnumMap<android.widget.ImageView.ScaleType, ScaleType> returnee = new EnumMap<>(android.widget.ImageView.ScaleType.class);

            for(ScaleType it : values()) {
                returnee.put(it.scaleType, it);
            }

            return returnee.get(scaleType);
        }
    }

    private static class SavedState extends View.BaseSavedState {
        /**
         * Nine values, the full 3x3 matrix; the same length is written and read, as readFloatArray
         * requires.
         */
        private final float[] matrixState = new float[9];

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcel deserial) {
            super(deserial);

            // Read order matches writeToParcel: superclass state first, then the matrix values.
            deserial.readFloatArray(matrixState);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeFloatArray(matrixState);
        }
    }
}
