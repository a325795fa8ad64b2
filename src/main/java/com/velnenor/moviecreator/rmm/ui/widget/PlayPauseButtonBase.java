/*
 * Draws a play/pause toggle as a sequence of bitmap frames, where frame 0 shows play and the last
 * frame shows pause. Subclasses fill mPlayPauseBitmap and the four pressed and focused bitmaps in
 * loadBitmaps, usually through getResizedBitmap. setPlaying and setPausing flip the shared
 * mPlaying flag. They then either jump straight to the end frame or post mAnimator, which steps
 * mCurrentImageIndex one frame at a time toward the end that matches mPlaying and redraws. onDraw
 * takes the current frame and swaps in a pressed or focused bitmap only when the index is on an
 * end frame, and releaseBitmaps stops the animation before recycling everything.
 */
package com.velnenor.moviecreator.rmm.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velnenor.moviecreator.rmm.R;

import java.util.ArrayList;

/**
 * Base class of the play pause button.
 */
public abstract class PlayPauseButtonBase extends View {

    /**
     * Delay in milliseconds between animation steps, about 62 steps per second. A 10-frame list
     * takes 9 steps to go end to end, and the first step runs on the next animation frame.
     */
    private static final int ANIMATION_INTERVAL = 16;

    /**
     * Target state; while mAnimator runs, the visible frame may still be moving toward it.
     */
    private boolean mPlaying;

    /**
     * Index into mPlayPauseBitmap. 0 is the play end and size - 1 is the pause end; isFirst and
     * isLast compare against these bounds.
     */
    private int mCurrentImageIndex;

    private Paint mPaint;

    private String mStringsAccessibilityPause;

    private String mStringsAccessibilityPlay;

    protected ArrayList<Bitmap> mPlayPauseBitmap = new ArrayList<>();

    protected Bitmap mPlayPressed;

    protected Bitmap mPausePressed;

    protected Bitmap mPlayFocused;

    protected Bitmap mPauseFocused;

    /**
     * What the visible icon currently shows, kept in step with the index by advance and by the
     * branches that do not animate.
     */
    private LabelImage mLabelImage;

    private OnAnimationListener mListener;

    /**
     * constructor.
     *
     * @param context The activity context.
     * @param attrs The attrs.
     */
    public PlayPauseButtonBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayPauseButtonBase(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setFocusable(true);
        mPaint = new Paint();

        // Runs during construction, before any subclass constructor body, so the frames exist
        // before the first draw.
        loadBitmaps();

        Resources res = context.getResources();

        mStringsAccessibilityPlay = res
                .getString(R.string.movie_creator_strings_accessibility_play_txt);
        mStringsAccessibilityPause = res
                .getString(R.string.movie_creator_strings_accessibility_stop_txt);
        // The button starts in the play state: index 0, play description and label PLAY.
        setContentDescription(mStringsAccessibilityPlay);

        mLabelImage = LabelImage.PLAY;
    }

    protected abstract void loadBitmaps();

    /**
     * Sets the animation listener object.
     */
    public void setAnimationListener(OnAnimationListener listener) {
        mListener = listener;
    }

    /**
     * Called when the player starts playing.
     *
     * @param animation Performs animation or not.
     */
    public void setPlaying(boolean animation) {
        // Repeated calls do nothing, so calling again with animation false cannot snap an
        // animation that is already under way.
        if (mPlaying) {
            return;
        }

        mPlaying = true;

        setContentDescription(mStringsAccessibilityPause);

        if (animation) {
            // Removing first keeps a single mAnimator chain. If a pause animation is partway
            // through, the new chain simply reverses from the current index.
            removeCallbacks(mAnimator);
            postOnAnimation(mAnimator);
        } else {
            // Without animation the index jumps straight to the pause frame, and the label is set
            // here because advance does not run.
            mCurrentImageIndex = mPlayPauseBitmap.size() - 1;
            mLabelImage = LabelImage.PAUSE;
            invalidate();
        }
    }

    /**
     * Called when the player stops playing.
     *
     * @param animation Performs animation or not.
     */

    public void setPausing(boolean animation) {
        if (!mPlaying) {
            return;
        }

        mPlaying = false;

        setContentDescription(mStringsAccessibilityPlay);

        if (animation) {
            removeCallbacks(mAnimator);
            postOnAnimation(mAnimator);
        } else {
            // Mirror of setPlaying: jump to the play frame at index 0.
            mCurrentImageIndex = 0;
            mLabelImage = LabelImage.PLAY;
            invalidate();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The pressed state changes which bitmap getCurrentBitmap picks, so a redraw is needed.
        invalidate();
    }

    /**
     * Release bitmap resources.
     */
    public void releaseBitmaps() {
        // Pending animation steps are stopped first so that no step runs against recycled or
        // cleared frames.
        removeCallbacks(mAnimator);

        for (Bitmap bitmap : mPlayPauseBitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mPlayPauseBitmap.clear();

        Bitmap[] bitmaps = {mPlayPressed, mPausePressed, mPlayFocused, mPauseFocused,};

        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        // With these references dropped, getCurrentBitmap yields null for a pressed or focused end
        // frame, and onDraw then draws nothing.
        mPlayPressed = null;
        mPausePressed = null;
        mPlayFocused = null;
        mPauseFocused = null;
    }

    public LabelImage getLabelImage() {
        return mLabelImage;
    }

    /**
     * Returns true when this button is in the playing state.
     */
    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Focus changes which bitmap getCurrentBitmap picks, hence the redraw.
        invalidate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap oneBitmap = getCurrentBitmap();
        if (oneBitmap != null) {
            // Drawn unscaled at the padding offset; the bitmap's size was already set by
            // getResizedBitmap.
            canvas.drawBitmap(oneBitmap, getPaddingLeft(), getPaddingTop(), mPaint);
        }
    }

    /**
     * Get a resized bitmap of the resource.
     *
     * @param resId  The resource id for the bitmap.
     * @return The bitmap with size set by the dimen attributes.
     */
    protected Bitmap getResizedBitmap(int resId) {
        Resources res = getResources();
        int width = res.getDimensionPixelSize(R.dimen.play_pause_button_width);
        int height = res.getDimensionPixelSize(R.dimen.play_pause_button_height);

        // If decoding fails, the result is null and resizeBitmap throws IllegalArgumentException.
        Bitmap originalBitmap = BitmapFactory.decodeResource(res, resId);
        Bitmap newBitmap = resizeBitmap(originalBitmap, width, height,
                ResizeBitmapScaleType.FIXED_ASPECT_RATIO);

        // The decoded original is recycled; resizeBitmap makes a copy when the size stays the
        // same, so the returned bitmap is distinct from it.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }

        return newBitmap;
    }

    /**
     * Resize original Bitmap and size of default construction.
     *
     * @param originalBitmap Bitmap as resize origin.
     * @param targetWidth Bitmap image width after resize.
     * @param targetHeight Bitmap image height after resize.
     * @param scaleType Resize Scale Type.
     * @return {@code Bitmap} resized.
     */
    static protected Bitmap resizeBitmap(
            Bitmap originalBitmap, int targetWidth, int targetHeight,
            ResizeBitmapScaleType scaleType) {
        if (originalBitmap == null) {
            throw new IllegalArgumentException("originalBitmap is null");
        }
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        float scale;
        Bitmap newBitmap = null;

        // When the size already matches, a copy is returned rather than the original, so the
        // caller may recycle the original.
        if ((originalWidth == targetWidth) && (originalHeight == targetHeight)) {
            newBitmap = originalBitmap.copy(originalBitmap.getConfig(), false);
            return newBitmap;
        }

        // Example: fitting 400x200 into 100x100 gives scaleWidth 0.25 and scaleHeight 0.5.
        float scaleWidth = ((float) targetWidth / originalWidth);
        float scaleHeight = ((float) targetHeight / originalHeight);

        if (scaleType == ResizeBitmapScaleType.FIXED_ASPECT_RATIO) {
            // The larger factor is used, so the result covers the target box in both dimensions
            // and keeps its shape. In the example, scale 0.5 gives a 200x100 bitmap, wider than
            // the box.
            scale = ((scaleWidth < scaleHeight) ? scaleHeight : scaleWidth);
            newBitmap = Bitmap.createScaledBitmap(originalBitmap,
                    (int) (originalWidth * scale), (int) (originalHeight * scale), true);
            // A scale of 1 gives back the original itself, which the caller recycles.
            if (newBitmap == originalBitmap) {
                newBitmap = originalBitmap.copy(originalBitmap.getConfig(), false);
            }
        } else {
            Matrix matrix = new Matrix();
            // FIT_XY scales each axis on its own, so the example becomes about 100x100 with the
            // image stretched.
            matrix.postScale(scaleWidth, scaleHeight);
            newBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth,
                            originalHeight, matrix, true);
        }

        return newBitmap;
    }

    private Bitmap getCurrentBitmap() {
        // mCurrentImageIndex must be a valid index here, so the frame list needs at least one
        // entry.
        Bitmap bitmap = mPlayPauseBitmap.get(mCurrentImageIndex);

        // Pressed takes precedence over focused. Frames in the middle of the animation have no
        // pressed or focused variant and are drawn as they are.
        if (isPressed()) {
            if (isFirst()) {
                bitmap = mPlayPressed;
            } else if (isLast()) {
                bitmap = mPausePressed;
            }
        } else if (isFocused()) {
            if (isFirst()) {
                bitmap = mPlayFocused;
            } else if (isLast()) {
                bitmap = mPauseFocused;
            }
        }
        return bitmap;
    }

    /**
     * Moves one step in the direction of mPlaying, stopping at the ends, then recomputes the
     * label.
     */
    private void advance() {
        if (mPlaying) {
            if (!isLast()) {
                mCurrentImageIndex++;
            }
        } else {
            if (!isFirst()) {
                mCurrentImageIndex--;
            }
        }

        invalidate();

        mLabelImage = LabelImage.ANIMATING;
        // The listener fires on every step that ends on the pause frame, including the first step
        // to reach it.
        if (isLast()) {
            mLabelImage = LabelImage.PAUSE;
            if (mListener != null) {
                mListener.onPlayToPauseAnimationFinished();
            }
        }

        // This check comes after isLast. With a single-frame list, where both hold, the label ends
        // as PLAY even though the listener has already fired.
        if (isFirst()) {
            mLabelImage = LabelImage.PLAY;
        }
    }

    private Runnable mAnimator = new Runnable() {
        @Override
        public void run() {
            advance();

            // Reposts until the end for the current direction is reached. A change of mPlaying
            // mid-run takes effect on the next run.
            if (mPlaying && !isLast() || !mPlaying && !isFirst()) {
                postOnAnimationDelayed(this, ANIMATION_INTERVAL);
            }
        }
    };

    private boolean isFirst() {
        // Using <= and >= keeps these checks true even if the index is past an end.
        return mCurrentImageIndex <= 0;
    }

    private boolean isLast() {
        return mCurrentImageIndex >= mPlayPauseBitmap.size() - 1;
    }

    /**
     * Image label enum.
     */
    public enum LabelImage {
        PLAY,
        PAUSE,
        ANIMATING
    }

    /**
     * List of resize scale type.
     */
    protected enum ResizeBitmapScaleType {
        FIXED_ASPECT_RATIO,
        FIT_XY
    }

    // play pause animation Listener methods
    public interface OnAnimationListener {
        /**
         * play to pause animation finished
         */
        void onPlayToPauseAnimationFinished();
    }

}
