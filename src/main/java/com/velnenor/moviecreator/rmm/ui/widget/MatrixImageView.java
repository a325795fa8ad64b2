package com.velnenor.moviecreator.rmm.ui.widget;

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
 * Implementation of {@link android.widget.ImageView} that contains a {@link Matrix} for transforming the original
 * image;
 */
public class MatrixImageView extends ImageView {
    private static final int ALPHA_100 = 0xFF;
    /**
     * 0x7F is 127 of 255, just under half opacity, for the part drawn outside the padded bounds.
     */
    private static final int ALPHA_50 = 0x7F;

    /**
     * User-facing controller; it edits mTransform only, which is kept apart from mAdjust so a new
     * size or drawable refits the image without losing the user's pan and zoom.
     */
    public final MatrixController matrix = new MatrixController();
    /**
     * mAdjust fits the drawable into the padded view per mScaleType, mTransform is the user
     * transform, and mDisplay is their composition handed to setImageMatrix.
     */
    private final Matrix mAdjust = new Matrix();
    private final Matrix mTransform = new Matrix();
    private final Matrix mDisplay = new Matrix();

    private final Rect mPadding = new Rect();
    private final Rect mBounds = new Rect();
    private final Rect mDrawableRect = new Rect();
    private final Path mTempPath = new Path();
    private final RectF mTempRectF = new RectF();
    private final Rect mTempRect = new Rect();

    private MatrixImageView.ScaleType mScaleType;

    public MatrixImageView(final Context context) {
        super(context);
        initialize();
    }

    public MatrixImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MatrixImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Perform initialization. As we manage the {@link #getImageMatrix() display matrix} ourselves
     * we always set the {@link android.widget.ImageView} to use {@link android.widget.ImageView.ScaleType#MATRIX}.
     */
    private void initialize() {
        // Calls super directly; going through the override would store a value in mScaleType
        // instead of setting ImageView to MATRIX.
        super.setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        // Only mTransform is saved; mAdjust is rebuilt from the view size and drawable.
        mTransform.getValues(ss.matrixState);

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The restored transform takes effect at the next resetImageMatrix, for example in
        // onLayout.
        mTransform.setValues(ss.matrixState);
    }

    @Override
    public void setScaleType(final ImageView.ScaleType scaleType) {
        // Shared ImageView types map to the last matching constant, and a null input yields null,
        // which resetAdjustMatrix treats like MATRIX.
        setScaleType(MatrixImageView.ScaleType.getScaleType(scaleType));
    }

    /**
     * Set the {@link MatrixImageView.ScaleType} used to fit the drawable into the view bounds. The
     * {@link #matrix} transformation is applied on top of it.
     * 
     * @param scaleType
     *            Supported scaletype.
     */
    public void setScaleType(final MatrixImageView.ScaleType scaleType) {
        if (mScaleType != scaleType) {
            mScaleType = scaleType;
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor may call this before the matrix fields are initialized; the
        // fit is then computed at the first setFrame and onLayout.
        if (mAdjust == null) {
            return;
        }
        // Order matters: mAdjust must match the new drawable's size before it is composed into the
        // display matrix.
        resetAdjustMatrix();
        resetImageMatrix();
    }

    @Override
    protected boolean setFrame(final int l, final int t, final int r, final int b) {
        final boolean changed = super.setFrame(l, t, r, b);
        // A new frame changes the padded size, so the fit is recomputed here and onLayout then
        // recomposes the display matrix.
        resetAdjustMatrix();
        return changed;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        resetImageMatrix();
    }

    @Override
    protected void onDraw(@NonNull final Canvas canvas) {
        final Drawable drawable = getDrawable();
        if (drawable != null) {

            getBounds(mBounds);
            mTempRectF.set(mBounds);

            mTempPath.reset();
            mTempPath.addRect(mTempRectF, Path.Direction.CW);

            canvas.save();
            // First pass draws the part inside the padded bounds at full opacity.
            canvas.clipPath(mTempPath, Region.Op.INTERSECT);
            canvas.concat(getImageMatrix());
            // Alpha is set every frame because the second pass leaves the drawable at ALPHA_50.
            drawable.setAlpha(ALPHA_100);
            drawable.draw(canvas);
            canvas.restore();

            //Draw the part outside the padded bounds with reduced opacity if set to not crop
            if (!getCropToPadding()) {
                canvas.save();
                canvas.clipPath(mTempPath, Region.Op.DIFFERENCE);
                canvas.concat(getImageMatrix());
                drawable.setAlpha(ALPHA_50);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    private void resetAdjustMatrix() {
        mAdjust.reset();

        // With no drawable mAdjust stays the identity.
        if (getDrawable() != null) {
            getPadding(mPadding);

            final float vw = getWidth() - mPadding.left - mPadding.right;
            final float vh = getHeight() - mPadding.top - mPadding.bottom;
            float dw = getDrawable().getIntrinsicWidth();
            float dh = getDrawable().getIntrinsicHeight();
            float dx = mPadding.left;
            float dy = mPadding.top;
            float sx = 1f;
            float sy = 1f;

            // Drawables without an intrinsic size are stretched to the padded content size and
            // given explicit bounds so they draw at that size.
            if (dw <= 0 || dh <= 0) {
                dw = vw;
                dh = vh;

                getDrawable().setBounds(0, 0, Math.round(dw), Math.round(dh));
            }

            mDrawableRect.set(0, 0, Math.round(dw), Math.round(dh));

            // A null mScaleType or MATRIX matches no branch: scale stays 1 and only the padding
            // offset applies.
            if (ScaleType.FIT_XY == mScaleType) {
                sx = vw / dw;
                sy = vh / dh;
            } else if (ScaleType.CENTER == mScaleType) {
                dx += Math.round((vw - dw) * 0.5f);
                dy += Math.round((vh - dh) * 0.5f);
            } else if (ScaleType.FIT_START == mScaleType) {
                sy = sx = Math.min(vw / dw, vh / dh);
            } else if (ScaleType.FIT_CENTER == mScaleType || ScaleType.FIT_TOP == mScaleType) {
                sy = sx = Math.min(vw / dw, vh / dh);
                dx += Math.round((vw - dw * sx) * 0.5f);

                if (ScaleType.FIT_TOP != mScaleType) {
                    dy += Math.round((vh - dh * sy) * 0.5f);
                }
            } else if (ScaleType.FIT_END == mScaleType) {
                sy = sx = Math.min(vw / dw, vh / dh);
                dx += Math.round(vw - dw * sx);
                dy += Math.round(vh - dh * sy);
            } else if (ScaleType.CENTER_INSIDE == mScaleType) {
                sy = sx = (dw <= vw && dh <= vh ? 1 : Math.min(vw / dw, vh / dh));
                dx += Math.round((vw - dw * sx) * 0.5f);
                dy += Math.round((vh - dh * sy) * 0.5f);
            } else if (ScaleType.CENTER_CROP == mScaleType || ScaleType.START_CROP == mScaleType
                    || ScaleType.TOP_CROP == mScaleType) {

                // Cross-multiplied aspect test, true when the drawable is relatively wider than
                // the view. Example: 200x100 in 100x100 content gives 20000 > 10000, so the scale
                // is 100/100 = 1 and dx gains (100 - 200) / 2 = -50.
                if (dw * vh > vw * dh) {
                    sx = sy = vh / dh;
                    // START_CROP keeps the left edge at the left padding.
                    if (ScaleType.START_CROP != mScaleType) {
                        dx += ((vw - dw * sx) * 0.5f);
                    }
                } else {
                    sx = sy = vw / dw;

                    // TOP_CROP keeps the top edge at the top padding.
                    if (ScaleType.TOP_CROP != mScaleType) {
                        dy += ((vh - dh * sy) * 0.5f);
                    }
                }
            }

            // Scale is applied before the offset, so dx and dy are in view pixels.
            mAdjust.postScale(sx, sy);
            mAdjust.postTranslate(Math.round(dx), Math.round(dy));
        }
    }

    private void resetImageMatrix() {
        // The result is mAdjust applied after mTransform, so the user transform works in drawable
        // coordinates.
        mDisplay.set(mTransform);
        mDisplay.postConcat(mAdjust);

        setImageMatrix(mDisplay);
    }

    private void getPadding(final Rect rect) {
        rect.left = getPaddingLeft();
        rect.top = getPaddingTop();
        rect.right = getPaddingRight();
        rect.bottom = getPaddingBottom();
    }

    /**
     * Get the bounds in this view excluding any set padding.
     */
    public void getBounds(final Rect rect) {
        getPadding(mPadding);
        rect.set(0, 0, getWidth(), getHeight());
        rect.left += mPadding.left;
        rect.top += mPadding.top;
        rect.right -= mPadding.right;
        rect.bottom -= mPadding.bottom;
    }

    /**
     * @return The rect bounds of the view excluding any set padding.
     */
    public Rect getBounds() {
        // Returns the shared mTempRect, which changes on the next call and inside
        // adjustByTranslation; copy it to keep it.
        getBounds(mTempRect);
        return mTempRect;
    }

    /**
     * Controller for the {@link android.graphics.Matrix} that is used for transforming the image that is shown.
     */
    public class MatrixController {
        private final float[] mTempValues = new float[9];

        private MatrixController() {
        }
        /**
         * Completely reset the matrix, removing all transformations.
         */
        public void resetAll() {
            mTransform.reset();
            resetImageMatrix();
        }

        /**
         * Adjust the translation so that the image covers the view bounds if it has been moved outside them.
         */
        public void adjustByTranslation() {
            getBounds(mBounds);

            // The drawable is mapped through the display matrix and rounded outward, so a
            // fractional edge never counts as covering the bounds.
            mTempRectF.set(mDrawableRect);
            getImageMatrix().mapRect(mTempRectF);
            mTempRectF.roundOut(mTempRect);

            if (!mTempRect.contains(mBounds)) {
                int dx = 0;
                int dy = 0;

                // When the image is narrower than the bounds both tests could hold; the left edge
                // wins, and likewise the top edge below.
                if (mBounds.left < mTempRect.left) {
                    dx = mBounds.left - mTempRect.left;
                } else if (mBounds.right > mTempRect.right) {
                    dx = mBounds.right - mTempRect.right;
                }

                if (mBounds.top < mTempRect.top) {
                    dy = mBounds.top - mTempRect.top;
                } else if (mBounds.bottom > mTempRect.bottom) {
                    dy = mBounds.bottom - mTempRect.bottom;
                }

                // dx and dy are screen pixels; translateBy converts them.
                translateBy(dx, dy);
            }
        }

        /**
         * Translate by the given x and y pixel offset. The offset is scaled by the current scaling
         * used so that the pixel offset should appear correct when displayed on screen.
         * 
         * @param x
         *            X offset amount.
         * @param y
         *            Y offset amount.
         */
        public void translateBy(final float x, final float y) {
            // Divides by the fit scale because mTransform is applied before mAdjust. Example: with
            // a fit scale of 2, x = 10 becomes 5 drawable units, which shows as 10 pixels.
            mAdjust.getValues(mTempValues);

            final float sx = mTempValues[Matrix.MSCALE_X];
            final float sy = mTempValues[Matrix.MSCALE_Y];

            final float dx = x / sx;
            final float dy = y / sy;

            mTransform.postTranslate(dx, dy);
            resetImageMatrix();
        }

        /**
         * Replaces the current transformation with a translation by the given offset.
         * 
         * @param x
         *            X offset.
         * @param y
         *            Y offset.
         */
        public void translateTo(final float x, final float y) {
            // Any scale held in mTransform is dropped too.
            mTransform.setTranslate(x, y);
            resetImageMatrix();
        }

        /**
         * Get a value from the transformation matrix applied to the image.
         * 
         * @param whichValue
         *            Index of the value in the {@link Matrix}.
         * @return The matrix value at that index.
         */
        public float getValue(final int whichValue) {
            // whichValue must be 0 to 8, e.g. Matrix.MTRANS_X; this reads mTransform, not the
            // display matrix.
            mTransform.getValues(mTempValues);
            return mTempValues[whichValue];
        }

        /**
         * Get the transformation as a point of X and Y translations from the current {@link #matrix}.
         * 
         * @param out
         *            Optional. If {@code null} a new {@link PointF} will be allocated internally.
         * @return Result with translation set.
         */
        public PointF getTranslation(PointF out) {
            if (out == null) {
                out = new PointF();
            }
            out.set(getValue(Matrix.MTRANS_X), getValue(Matrix.MTRANS_Y));

            return out;
        }
    }

    /**
     * Persistent state that is used to preserve the {@link #matrix matrixState transformation} values.
     */
    private static class SavedState extends View.BaseSavedState {
        private final float[] matrixState = new float[9];

        public SavedState(final Parcel in) {
            super(in);
            // Reads exactly the 9 floats writeToParcel writes, after the super state, in the same
            // order.
            in.readFloatArray(matrixState);
        }

        public SavedState(final Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(@NonNull final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeFloatArray(matrixState);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Supported scale types.
     */
    public static enum ScaleType {
        /**
         * No adjustment; only the transformation matrix is applied when drawing.
         */
        MATRIX(ImageView.ScaleType.MATRIX),

        /**
         * Scale each axis independently to the view bounds.
         */
        FIT_XY(ImageView.ScaleType.FIT_XY),

        /**
         * Scale the image using {@link Matrix.ScaleToFit#START} scaletofit.
         */
        FIT_START(ImageView.ScaleType.FIT_START),

        /**
         * Scale the image to fit and center it horizontally, keeping it at the top of the view bounds.
         */
        FIT_TOP(ImageView.ScaleType.FIT_CENTER),

        /**
         * Scale the image using {@link Matrix.ScaleToFit#CENTER} scaletofit.
         */
        FIT_CENTER(ImageView.ScaleType.FIT_CENTER),

        /**
         * Scale the image using {@link Matrix.ScaleToFit#END} scaletofit.
         */
        FIT_END(ImageView.ScaleType.FIT_END),

        /**
         * Center the image in the view bounds without scaling.
         */
        CENTER(ImageView.ScaleType.CENTER),

        /**
         * Scale the image to cover the view bounds, keeping it at the left side when it is wider than the view
         * bounds.
         */
        START_CROP(ImageView.ScaleType.CENTER_CROP),

        /**
         * Scale the image to cover the view bounds, keeping it at the top when it is taller than the view bounds.
         */
        TOP_CROP(ImageView.ScaleType.CENTER_CROP),

        /**
         * Scale the image to cover the view bounds and center it.
         */
        CENTER_CROP(ImageView.ScaleType.CENTER_CROP),

        /**
         * Center the image, scaling it down to fit if it is larger than the view bounds.
         */
        CENTER_INSIDE(ImageView.ScaleType.CENTER_INSIDE);

        private ImageView.ScaleType scaleType;

        private ScaleType(final ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
        }

        /**
         * @param scaleType
         *            {@link android.widget.ImageView.ScaleType} to query with.
         * @return Supported {@link MatrixImageView.ScaleType} or {@code null} if scaletype is not supported.
         */
        private static MatrixImageView.ScaleType getScaleType(final ImageView.ScaleType scaleType) {
            // Later constants overwrite earlier ones on shared keys, so FIT_CENTER and CENTER_CROP
            // win; FIT_TOP, START_CROP and TOP_CROP are reachable only through the
            // MatrixImageView.ScaleType overload.
            final EnumMap<ImageView.ScaleType, MatrixImageView.ScaleType> map = new EnumMap<ImageView.ScaleType, MatrixImageView.ScaleType>(
                    ImageView.ScaleType.class);
            for (final MatrixImageView.ScaleType item : MatrixImageView.ScaleType.values()) {
                map.put(item.scaleType, item);
            }

            return map.get(scaleType);
        }
    }
}
