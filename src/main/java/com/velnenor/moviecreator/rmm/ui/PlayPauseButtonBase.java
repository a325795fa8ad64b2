/*
 * Custom view that draws a play/pause toggle as a frame animation over a bitmap list filled by
 * subclasses. setPlaying and setPausing flip mPlaying and then either jump to an end frame or post
 * mAnimator. mAnimator moves one frame every 16 ms, toward the last frame when playing and toward
 * the first when pausing. The current frame index drives both onDraw and mLabelImage, which
 * reports PLAY, PAUSE or ANIMATING to callers. Pressed and focused states swap in dedicated
 * bitmaps only at the two end frames.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velnenor.moviecreator.lib.R;
import com.velnenor.moviecreator.rmm.util.MovieCreatorUtil;

import java.util.ArrayList;

public abstract class PlayPauseButtonBase extends View {
    public enum LabelImage {
        PLAY,
        PAUSE,
        ANIMATING
    }

    /**
     * Called each time advance lands on the last frame.
     */
    public interface OnAnimationListener {
        void onPlayToPauseAnimationFinished();
    }

    public PlayPauseButtonBase(final Context context) {
        super(context);
        init(context);
    }

    public PlayPauseButtonBase(final Context c, final AttributeSet as) {
        super(c, as);
        init(c);
    }

    /**
     * loadBitmaps runs here, during construction; mPlayPauseBitmap already exists because field
     * initializers run before this constructor body.
     */
    private void init(final Context context) {
        setFocusable(true);
        mPaint = new Paint();
        loadBitmaps();

        final Resources res = context.getResources();
        mStringsAccessibilityPlay = res.getString(R.string.movie_creator_strings_accessibility_play_txt);
        mStringsAccessibilityPause = res.getString(R.string.movie_creator_strings_accessibility_stop_txt);

        setContentDescription(mStringsAccessibilityPlay);

        mLabelImage = LabelImage.PLAY;
    }

    abstract void loadBitmaps();

    public void setAnimationListener(final OnAnimationListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing if already playing. With animate, any pending animator run is removed before
     * posting, so two runnables never step the index in the same frame. Without animate, the view
     * jumps straight to the last frame.
     */
    public void setPlaying(final boolean animate) {
        if (!mPlaying) {
            mPlaying = true;
            setContentDescription(mStringsAccessibilityPause);
            if (animate) {
                removeCallbacks(mAnimator);
                postOnAnimation(mAnimator);
            } else {
                mCurrentImageIndex = mPlayPauseBitmap.size() - 1;
                mLabelImage = LabelImage.PAUSE;
                invalidate();
            }
        }
    }

    /**
     * Mirror of setPlaying: either animates back toward index 0 or jumps straight there.
     */
    public void setPausing(final boolean animate) {
        if (mPlaying) {
            mPlaying = false;
            setContentDescription(mStringsAccessibilityPlay);
            if (animate) {
                removeCallbacks(mAnimator);
                postOnAnimation(mAnimator);
            } else {
                mCurrentImageIndex = 0;
                mLabelImage = LabelImage.PLAY;
                invalidate();
            }
        }
    }

    @Override
    public void setPressed(final boolean pressed) {
        super.setPressed(pressed);
        invalidate();
    }

    /**
     * Recycles every bitmap and empties the list. getCurrentBitmap reads that list by index, so
     * loadBitmaps must refill it before the view draws again. The animator is removed first so it
     * cannot step over released frames.
     */
    public void releaseBitmaps() {
        removeCallbacks(mAnimator);

        for (final Bitmap b : mPlayPauseBitmap) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        mPlayPauseBitmap.clear();

        final Bitmap[] bitmaps = {mPlayPressed, mPausePressed, mPlayFocused, mPauseFocused};
        for (final Bitmap b : bitmaps) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        mPlayPressed = mPausePressed = mPlayFocused = mPauseFocused = null;
    }

    public LabelImage getLabelImage() {
        return mLabelImage;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    protected void onFocusChanged(final boolean gainFocus, final int direction,
            final Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Bitmap bitmap = getCurrentBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, getPaddingLeft(), getPaddingTop(), mPaint);
        }
    }

    /**
     * Decodes the resource at full size and scales it into the play_pause_button width and height,
     * keeping the aspect ratio. The decoded original is then recycled and only the scaled copy is
     * returned.
     */
    Bitmap getResizedBitmap(final int resId) {
        final Resources res = getResources();
        final int width = res.getDimensionPixelSize(R.dimen.play_pause_button_width);
        final int height = res.getDimensionPixelSize(R.dimen.play_pause_button_height);

        final Bitmap b = BitmapFactory.decodeResource(res, resId);
        final Bitmap resizedBitmap = MovieCreatorUtil.resizeBitmap(b, width, height,
                MovieCreatorUtil.ResizeBitmapScaleType.FIXED_ASPECT_RATIO);
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
        return resizedBitmap;
    }

    /**
     * Delay in milliseconds between frames, about one frame at 60 Hz; with 21 frames the animation
     * takes 20 steps, roughly 320 ms.
     */
    private static final int ANIMATION_INTERVAL = 16;

    ArrayList<Bitmap> mPlayPauseBitmap = new ArrayList<Bitmap>();

    Bitmap mPlayPressed;
    Bitmap mPausePressed;
    Bitmap mPlayFocused;
    Bitmap mPauseFocused;

    /**
     * Index into mPlayPauseBitmap: 0 is the play image and size - 1 is the pause image.
     */
    private int mCurrentImageIndex;
    private boolean mPlaying;
    private Paint mPaint;
    private LabelImage mLabelImage;
    private OnAnimationListener mListener;
    private String mStringsAccessibilityPlay;
    private String mStringsAccessibilityPause;

    /**
     * Starts from the current frame. When the view is pressed or focused and the index sits at an
     * end, the matching variant replaces that frame, with pressed taking precedence over focused.
     * Mid-animation frames are drawn unchanged.
     */
    private Bitmap getCurrentBitmap() {
        Bitmap bitmap = mPlayPauseBitmap.get(mCurrentImageIndex);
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
     * Steps one frame toward the target end and stays there once reached. The label is ANIMATING
     * between the ends, PAUSE at the last frame (which also notifies the listener) and PLAY at the
     * first.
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
        if (isLast()) {
            mLabelImage = LabelImage.PAUSE;
            if (mListener != null) {
                mListener.onPlayToPauseAnimationFinished();
            }
        }
        if (isFirst()) {
            mLabelImage = LabelImage.PLAY;
        }
    }

    /**
     * Uses <= here and >= in isLast, so an index at or past either bound counts as an end.
     */
    private boolean isFirst() {
        return mCurrentImageIndex <= 0;
    }


    private boolean isLast() {
        return mCurrentImageIndex >= mPlayPauseBitmap.size() - 1;
    }

    private Runnable mAnimator = new Runnable() {
        @Override
        public void run() {
            advance();
            // Reschedules itself until the index reaches the end that matches mPlaying. If
            // mPlaying flips mid-run, the next step heads the other way from the current frame.
            if (mPlaying && !isLast()
                    || !mPlaying && !isFirst()) {
                postOnAnimationDelayed(this, ANIMATION_INTERVAL);
            }
        }
    };
}
