/*
 * Draws a text, with an optional decoration background, once onto a surface texture whose size is
 * fixed by the project orientation, then repeats that frame on demand. setDefaultBufferSize
 * chooses the buffer from mOrientation, and getAspectRatio in the worker task maps the same
 * orientation to the matching ratio. TextCreateTextureTask draws through a Surface wrapping
 * mSurfaceTexture, sets mIsUpToDate, and then waits on a token queue, calling notifyFrameReady for
 * each updateTime token until quit or interruption. Rotation, focus and source size report zero or
 * null.
 */
package com.velnenor.moviecreator.rmm.inputsource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.TextLayout;

import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Source input for a text.
 */
public class TextInputSource extends VisualInputSource {
    protected final String mText;
    private final long mDurationUs;
    private final TextRendererInfo mTextRendererInfo;
    private final DecorationLayoutHint mDecorationLayout;
    private final TextLayout mTextLayout;
    private final Orientation mOrientation;
    /**
     * Volatile since the worker sets it and isUpToDate reads it from other threads; once true it
     * is never cleared in this class.
     */
    private volatile boolean mIsUpToDate = false;

    public TextInputSource(Context context, String text, long durationUs,
            TextRendererInfo rendererInfo, DecorationLayoutHint layout, TextLayout textLayout,
            Orientation orientation, int defaultOrientation) {
        super(context, defaultOrientation);

        mText = text;
        mDurationUs = durationUs;
        mTextRendererInfo = rendererInfo;
        mDecorationLayout = layout;
        mTextLayout = textLayout;
        mOrientation = orientation;
    }

    @Override
    protected void setDefaultBufferSize(SurfaceTexture surfaceTexture, int width, int height) {
        // The buffer size depends only on the orientation; width and height are ignored.
        switch (mOrientation) {
            case LANDSCAPE:
                surfaceTexture.setDefaultBufferSize(1920, 1080); // 1920x1080 (16:9)
                break;
            case PORTRAIT:
                surfaceTexture.setDefaultBufferSize(1080, 1920); // 1080x1920 (9:16)
                break;
            case SQUARE:
                surfaceTexture.setDefaultBufferSize(1080, 1080); // 1080x1080 (1:1)
                break;
            case ULTRA_WIDE_LAND:
                surfaceTexture.setDefaultBufferSize(2520, 1080); // 2520x1080 (21:9)
                break;
            case ULTRA_WIDE_PORT:
                surfaceTexture.setDefaultBufferSize(1080, 2520); // 1080x2520 (9:21)
                break;
            default:
                throw new IllegalArgumentException("illegal orientation");
        }
    }

    @Override
    protected CreateTextureTask newLoaderTask() {
        return new TextCreateTextureTask(mContext, mText, mTextRendererInfo,
                mDecorationLayout, mTextLayout);
    }


    @Override
    public boolean isUpToDate() {
        return mIsUpToDate;
    }

    @Override
    public long getDurationUs() {
        return mDurationUs;
    }

    /**
     * These report fixed 0 or null; the frame size comes from setDefaultBufferSize instead.
     */
    @Override
    protected int getOrientation() {
        return 0;
    }

    @Override
    protected Focus getFocus() {
        return null;
    }

    @Override
    protected int getWidth() {
        return 0;
    }

    @Override
    protected int getHeight() {
        return 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + "{"
                + "duration="
                + String.format(Locale.US, "%,dus", getDurationUs())
                + ", update="
                + mIsUpToDate
                + ", text="
                + mText
                + "}";
    }

    @Override
    public boolean isDynamic() {
        // Text -> No (can't animate)
        return false;
    }

    /**
     * Keeps its own copies of the values passed by newLoaderTask, shadowing the outer fields of
     * the same names; mSurfaceTexture and mOrientation are read from outside this class.
     */
    private class TextCreateTextureTask extends CreateTextureTask {
        private final TextRendererInfo mTextRendererInfo;
        private final String mText;
        private final DecorationLayoutHint mDecorationLayout;
        private final TextLayout mTextLayout;

        private final Context mContext;
        private volatile boolean mRunning = true;
        /**
         * Token-only queue; updateTime blocks once 1000 tokens are pending.
         */
        private ArrayBlockingQueue<Object> mQueue = new ArrayBlockingQueue<Object>(1000);

        public TextCreateTextureTask(Context context, String text, TextRendererInfo rendererInfo,
                DecorationLayoutHint layout, TextLayout textLayout) {
            mContext = context;
            mText = text;
            mTextRendererInfo = rendererInfo;
            mDecorationLayout = layout;
            mTextLayout = textLayout;
        }

        @Override
        public void run() {
            try {
                doRun();
            } catch (Throwable t) {
                Dog.a("PLYR", "Unexpected fatal error.", t);
            } finally {
                notifyRelease(false);
            }
        }

        /**
         * The outer try releases the Surface on every exit, after drawing and after the update
         * loop ends.
         */
        private void doRun() {
            Surface surface = new Surface(mSurfaceTexture);
            try {
                try {
                    Canvas canvas = surface.lockCanvas(null);
                    // save and restore bracket the drawing, so any transform or clip set by the
                    // drawers is undone before posting.
                    canvas.save();
                    // Draw the decoration background of mDecorationLayout
                    if (mDecorationLayout != null && mDecorationLayout.getTextRects().length > 0) {
                        Drawable decBg = mTextRendererInfo.getDecorationType().getDrawable(mContext,
                                mDecorationLayout, mTextRendererInfo.getPickedColor());
                        if (decBg != null) {
                            decBg.setBounds(mDecorationLayout.getBaseRect());
                            decBg.draw(canvas);
                        }
                    }
                    // A null layout leaves only the background, or an untouched canvas.
                    if (mTextLayout != null) {
                        mTextRendererInfo.getTextType().drawText(canvas, mTextLayout, null,
                                mTextRendererInfo.getPickedColor());
                    }
                    canvas.restore();
                    surface.unlockCanvasAndPost(canvas);
                } catch (IllegalArgumentException e) {
                    Dog.e("PLYR", e);
                } catch (Surface.OutOfResourcesException e) {
                    Dog.e("PLYR", e);
                }
                // Set whether or not drawing succeeded, and only here: unlike the photo source,
                // updateTime never clears it.
                mIsUpToDate = true;
                try {
                    // Each queued token yields one frame-ready notification of the already drawn
                    // text; Thread.interrupted also clears the interrupt flag.
                    while (mRunning && !Thread.interrupted()) {
                        mQueue.take();
                        notifyFrameReady();
                    }
                } catch (InterruptedException e) {
                    Dog.d("PLYR").ins(TextInputSource.this).msg("Got interruption.").pet();
                }
            } finally {
                surface.release();
            }
        }

        @Override
        void quit() {
            mRunning = false;
            // offer does not block, and on a full queue take returns anyway. The value only wakes
            // take so mRunning is rechecked.
            mQueue.offer(Long.MAX_VALUE);
        }

        @Override
        boolean updateTime(long presentationTimeUs) {
            try {
                // Only wakes the loop and leaves the up-to-date flag as it is; on interruption the
                // flag is restored and true is still returned.
                mQueue.put(0);
            } catch (InterruptedException e) {
                Dog.d("PLYR").ins(TextInputSource.this).msg("Got interruption.").pet();
                Thread.currentThread().interrupt();
            }
            return true;
        }

        @Override
        void setup(long startTimeUs) {
            // do nothing
        }

        @Override
        float getAspectRatio() {
            float aspect;

            // Mirrors the buffer sizes chosen in setDefaultBufferSize, e.g. LANDSCAPE 16/9 ≈ 1.778
            // = 1920/1080 and ULTRA_WIDE_PORT 9/21 ≈ 0.429 = 1080/2520.
            switch (mOrientation) {
                case LANDSCAPE:
                    aspect = 16f / 9f;
                    break;
                case PORTRAIT:
                    aspect = 9f / 16f;
                    break;
                case SQUARE:
                    aspect = 1f;
                    break;
                case ULTRA_WIDE_LAND:
                    aspect = 21f / 9f;
                    break;
                case ULTRA_WIDE_PORT:
                    aspect = 9f / 21f;
                    break;
                default:
                    throw new IllegalArgumentException("illegal orientation");
            }
            return aspect;
        }
    }
}
