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
import com.velnenor.moviecreator.rmm.util.ImageLayout;
import com.velnenor.moviecreator.rmm.util.TextLayout;

import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A input source implementation which representing text.
 */

public class ImageTextInputSource extends TextInputSource {

    /**
     * Set only by the loader task after its single draw, and read from other threads.
     */
    private AtomicBoolean mIsUpToDate = new AtomicBoolean(false);

    private final long mDurationUs;
    private final TextRendererInfo mTextRendererInfo;
    private final DecorationLayoutHint mDecorationLayout;
    private final TextLayout mTextLayout;
    private final ImageLayout mImageLayout;
    private final Orientation mOrientation;

    /**
     * Creates a new input source for the given text.
     *
     * @param context the context.
     * @param text the text.
     * @param durationUs the desired duration.
     * @param textRendererInfo the text renderer information.
     * @param decorationLayout the decoration layout hint.
     * @param textLayout the text layout hint.
     * @param imageLayout the image layout hint.
     * @param orientation the orientation.
     */
    public ImageTextInputSource(Context context, String text, long durationUs,
            TextRendererInfo textRendererInfo, DecorationLayoutHint decorationLayout,
            TextLayout textLayout, ImageLayout imageLayout, Orientation orientation,
            int user) {
        super(context, text, durationUs, textRendererInfo, decorationLayout, textLayout,
                orientation, user);
        mDurationUs = durationUs;
        mTextRendererInfo = textRendererInfo;
        mDecorationLayout = decorationLayout;
        mTextLayout = textLayout;
        mImageLayout = imageLayout;
        mOrientation = orientation;
    }

    /**
     * Indicates whether this input source is up to date.
     *
     * @return {@code true} once the loader task has drawn the text.
     */
    @Override
    public boolean isUpToDate() {
        return mIsUpToDate.get();
    }

    /**
     * Indicates that this input source is not dynamic.
     *
     * @return {@code false}.
     */
    @Override
    public boolean isDynamic() {
        return false;
    }

    /**
     * Gets the duration.
     *
     * @return the duration in microseconds.
     */
    @Override
    public long getDurationUs() {
        return mDurationUs;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode())
                + "{duration=" + String.format(Locale.US, "%,dus", getDurationUs())
                + ", update=" + mIsUpToDate
                + ", text=" + mText
                + "}";
    }

    /**
     * Returns the {@link CreateTextureTask} for this input source. Subclasses can override this
     * method to return an appropriate {@link CreateTextureTask}.
     *
     * @return a {@link CreateTextureTask} for this input source.
     */
    @Override
    protected CreateTextureTask newLoaderTask() {
        return new TextCreateTextureTask(mContext, mTextRendererInfo, mDecorationLayout,
                mTextLayout, mImageLayout);
    }

    /**
     * Returns zero because setDefaultBufferSize takes the size from the orientation and ignores
     * width and height.
     */
    @Override
    protected int getWidth() {
        return 0;
    }

    @Override
    protected int getHeight() {
        return 0;
    }

    @Override
    protected Focus getFocus() {
        return null;
    }

    @Override
    protected int getOrientation() {
        return 0;
    }

    @Override
    protected void setDefaultBufferSize(SurfaceTexture surfaceTexture, int width, int height) {
        // Each size matches getAspectRatio. 1920x1080 is 16:9 and 2520x1080 is 21:9. Any other
        // orientation throws.
        switch (mOrientation) {
            case LANDSCAPE:
                surfaceTexture.setDefaultBufferSize(1920, 1080);
                break;
            case PORTRAIT:
                surfaceTexture.setDefaultBufferSize(1080, 1920);
                break;
            case SQUARE:
                surfaceTexture.setDefaultBufferSize(1080, 1080);
                break;
            case ULTRA_WIDE_LAND:
                surfaceTexture.setDefaultBufferSize(2520, 1080);
                break;
            case ULTRA_WIDE_PORT:
                surfaceTexture.setDefaultBufferSize(1080, 2520);
                break;
            default:
                throw new IllegalArgumentException("illegal orientation");
        }
    }

    /**
     * The task for loading and rendering text into a SurfaceTexture.
     */
    private class TextCreateTextureTask extends CreateTextureTask {

        /**
         * Volatile because quit() clears it from another thread while doRun loops.
         */
        private volatile boolean mRunning = true;

        /**
         * Each entry asks for one frame-ready notification. updateTime blocks once 1000 entries
         * are pending.
         */
        private ArrayBlockingQueue<Object> mQueue = new ArrayBlockingQueue<>(1000);

        private final Context mContext;

        private final TextRendererInfo mTextRendererInfo;

        private final DecorationLayoutHint mDecorationLayout;

        private final TextLayout mTextLayout;

        private final ImageLayout mImageLayout;

        /**
         * Creates a new task.
         *
         * @param context the context.
         * @param textRendererInfo the text renderer information.
         * @param decorationLayout the decoration layout hint.
         * @param textLayout the text layout hint.
         */
        public TextCreateTextureTask(Context context, TextRendererInfo textRendererInfo,
                DecorationLayoutHint decorationLayout, TextLayout textLayout,
                ImageLayout imageLayout) {
            mContext = context;
            mTextRendererInfo = textRendererInfo;
            mDecorationLayout = decorationLayout;
            mTextLayout = textLayout;
            mImageLayout = imageLayout;
        }

        @Override
        public void run() {
            try {
                doRun();
            } catch (Throwable e) {
                Dog.a("PLYR", "Unexpected fatal error.", e);
            } finally {
                // Runs in finally, so release is signalled even after an error.
                notifyRelease(false);
            }
        }

        private void doRun() {
            Surface surface = new Surface(mSurfaceTexture);
            try {
                try {
                    // The text is drawn only once. Later frames reuse the posted content and only
                    // notify.
                    Canvas canvas = surface.lockCanvas(null);
                    canvas.save();
                    // The decoration is drawn first so the text lands on top of it. It is skipped
                    // when there are no text rects.
                    if (mDecorationLayout != null && mDecorationLayout.getTextRects().length > 0) {
                        Drawable drawable = mTextRendererInfo.getDecorationType()
                                .getDrawable(mContext, mDecorationLayout,
                                        mTextRendererInfo.getPickedColor());
                        if (drawable != null) {
                            drawable.setBounds(mDecorationLayout.getBaseRect());
                            drawable.draw(canvas);
                        }
                    }

                    if (mTextLayout != null) {
                        mTextRendererInfo.getTextType()
                                .drawText(canvas, mTextLayout, mImageLayout,
                                        mTextRendererInfo.getPickedColor());
                    }
                    // Balances the earlier save before the canvas is posted.
                    canvas.restore();
                    surface.unlockCanvasAndPost(canvas);

                } catch (IllegalArgumentException e) {
                    Dog.e("PLYR", e);
                } catch (Surface.OutOfResourcesException e) {
                    Dog.e("PLYR", e);
                }
                // Set even when drawing was abandoned by one of the caught exceptions, so the
                // source still reports up to date.
                mIsUpToDate.set(true);
                try {
                    // Each taken entry produces one notifyFrameReady. The loop ends when quit
                    // clears mRunning or the thread is interrupted.
                    while (mRunning && !Thread.interrupted()) {
                        mQueue.take();
                        notifyFrameReady();
                    }
                } catch (InterruptedException e) {
                    Dog.d("PLYR").ins(ImageTextInputSource.this)
                            .msg("Got interruption.").pet();
                }
            } finally {
                // The surface is released on every exit path.
                surface.release();
            }
        }

        @Override
        void setup(long startTimeUs) {
            // Do nothing.
        }

        @Override
        void quit() {
            mRunning = false;
            // Wakes a take() blocked on an empty queue so the loop can see mRunning is false.
            mQueue.offer(Long.MAX_VALUE);
        }

        @Override
        boolean updateTime(long timeUs) {
            try {
                // Blocks while 1000 entries are pending. If interrupted, the flag is restored for
                // the caller. The method always returns true.
                mQueue.put(0);
            } catch (InterruptedException e) {
                Dog.d("PLYR").ins(ImageTextInputSource.this)
                        .msg("Got interruption.").pet();
                Thread.currentThread().interrupt();
            }
            return true;
        }

        @Override
        float getAspectRatio() {
            float ratio;
            switch (mOrientation) {
                case LANDSCAPE:
                    ratio = 16F / 9;
                    break;
                case PORTRAIT:
                    ratio = 9F / 16;
                    break;
                case SQUARE:
                    ratio = 1F;
                    break;
                case ULTRA_WIDE_LAND:
                    ratio = 21F / 9;
                    break;
                case ULTRA_WIDE_PORT:
                    ratio = 9F / 21;
                    break;
                default:
                    throw new IllegalArgumentException("illegal orientation");
            }
            return ratio;
        }
    }
}
