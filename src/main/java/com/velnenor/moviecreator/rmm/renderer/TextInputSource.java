/*
 * Renders a static decoration and text frame once onto a surface whose buffer size depends only on
 * orientation, then answers each update request with a frame-ready notice. The worker locks a
 * canvas and draws the decoration drawable when the layout has text rects. It draws the text over
 * the decoration, posts the canvas, marks the source up to date, and loops taking queue tokens.
 * Unlike the photo source, updateTime never clears the up-to-date flag, so once drawn the source
 * stays up to date. quit clears the running flag and offers a token. run logs any throwable and
 * always calls notifyRelease(false).
 */
package com.velnenor.moviecreator.rmm.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.TextLayout;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.concurrent.ArrayBlockingQueue;

public class TextInputSource extends VisualInputSource {

    private static final String TAG = TextInputSource.class.getSimpleName();

    private volatile boolean mIsUpToDate = false;

    private final TextLayout mTextLayout;

    private final DecorationLayoutHint mDecorationLayout;

    private final String mText;

    private final long mDuration;

    private final TextRendererInfo mTextRendererInfo;

    private final Orientation mOrientation;

    public TextInputSource(Context context, String text,
            long duration, long startTimeUs, TextRendererInfo textRendererInfo,
            DecorationLayoutHint decorationLayout, TextLayout textLayout, Orientation orientation, int sortOrder) {
        super(context, sortOrder);
        mText = text;
        mDuration = duration;
        mTextRendererInfo = textRendererInfo;
        mDecorationLayout = decorationLayout;
        mTextLayout = textLayout;
        mOrientation = orientation;
    }

    @Override
    protected void setDefaultBufferSize(SurfaceTexture st, int width, int height) {
        // The requested width and height are ignored; only orientation picks the buffer, and any
        // orientation other than LANDSCAPE or PORTRAIT gets the square 1080x1080.
        if (mOrientation == Orientation.LANDSCAPE) {
            st.setDefaultBufferSize(1920, 1080);
        } else if (mOrientation == Orientation.PORTRAIT) {
            st.setDefaultBufferSize(1080, 1920);
        } else {
            st.setDefaultBufferSize(1080, 1080);
        }
    }

    @Override
    protected CreateTextureTask newLoaderTask() {
        // Passes the outer fields to the task, whose own fields of the same names shadow them
        // inside the task.
        return new TextCreateTextureTask(mContext, mText, mTextRendererInfo, mDecorationLayout, mTextLayout);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("hashCode=" + hashCode() + ",");
        // Includes the whole text, so long captions make long log lines.
        str.append("mText = " + mText + ",");
        str.append("mIsUpToDate=" + mIsUpToDate + ",");
        str.append("getDuration=" + getDuration() + ",");
        str.append("mStartTimeUs=" + mDigestVideoStartTimeUs + ",");
        str.append("getEndTimeUs()=" + getEndTimeUs() + ",");
        return str.toString();
    }

    @Override
    public boolean isUpToDate() {
        return mIsUpToDate;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public boolean isDynamic() {
        return false;
    }

    @Override
    public long getEndTimeUs() {
        // Same sum as the photo source: a start of 1,000,000 plus a duration of 4,000,000 ends at
        // 5,000,000.
        return mDigestVideoStartTimeUs + mDuration;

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
    protected int getOrientation() {
        return 0;
    }

    @Override
    protected ContentInterval.Focus getFocus() {
        return null;
    }

    private class TextCreateTextureTask extends CreateTextureTask {

        /**
         * Shadows the inherited mContext; the task uses this copy.
         */
        private final Context mContext;

        private final TextLayout mTextLayout;

        private final DecorationLayoutHint mDecorationLayout;

        private volatile boolean mRunning = true;

        private final String mText;

        private final TextRendererInfo mTextRendererInfo;

        /**
         * Values are ignored; only each arrival counts, and put blocks once 1000 tokens are
         * waiting.
         */
        private ArrayBlockingQueue<Object> mQueue = new ArrayBlockingQueue<>(1000);

        public TextCreateTextureTask(Context context, String text, TextRendererInfo textRenderInfo, DecorationLayoutHint decorationLayout, TextLayout textLayout) {
            mContext = context;
            mText = text;
            mTextRendererInfo = textRenderInfo;
            mDecorationLayout = decorationLayout;
            mTextLayout = textLayout;
        }

        @Override
        boolean updateTime(long updateTimeUs) {
            try {
                // mIsUpToDate is not reset here, so after the first draw the source never reports
                // stale. An interrupted put queues no token yet still returns true.
                mQueue.put(0);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                LogUtil.logD(TAG, e.getMessage());
            }
            return true;
        }

        @Override
        void setup(long time) {
        }

        @Override
        void quit() {
            mRunning = false;
            // Wakes a blocked take() so the loop notices that mRunning is false.
            mQueue.offer(Long.MAX_VALUE);
        }

        @Override
        float getAspectRatio() {
            // Matches the buffer sizes: 1920x1080 gives 16/9, about 1.778; portrait gives 9/16 =
            // 0.5625; square gives 1. Any other orientation gets the square buffer and gives 1.
            float aspectRatio = (float)1;
            if (mOrientation == Orientation.PORTRAIT) {
                aspectRatio = (float)9/16;
            } else if (mOrientation == Orientation.LANDSCAPE) {
                aspectRatio = (float)16/9;
            }
            return aspectRatio;
        }

        @Override
        public void run() {
            try {
                doRun();
            } catch (Throwable e) {
                LogUtil.logFatal(TAG, "Unexpected fatal error", e);
            } finally {
                notifyRelease(false);
            }
        }

        private void doRun() {
            Surface surface = new Surface(mSurfaceTexture);
            try {
                Canvas canvas = null;
                try {
                    canvas = surface.lockCanvas(null);
                    // Paired with restore before posting, so transforms or clips applied by the
                    // drawable or text drawer are undone first.
                    canvas.save();
                    if (mDecorationLayout != null) {
                        int nRects = mDecorationLayout.getTextRects().length;
                        // A layout with no text rects skips the decoration entirely, even when the
                        // drawable could be built.
                        if (nRects > 0) {
                            Drawable drawable = mTextRendererInfo.getDecorationType()
                                    .getDrawable(mContext, mDecorationLayout, mTextRendererInfo.getPickedColor());
                            // A decoration type that yields no drawable leaves only the text.
                            if (drawable != null) {
                                drawable.setBounds(mDecorationLayout.getBaseRect());
                                drawable.draw(canvas);
                            }
                        }
                    }

                    if (mTextLayout != null) {
                        // Drawn after the decoration so the text sits on top, in the same picked
                        // color.
                        mTextRendererInfo.getTextType()
                                .drawText(mContext, canvas, mTextLayout, mTextRendererInfo.getPickedColor());
                    }

                    canvas.restore();

                    surface.unlockCanvasAndPost(canvas);
                } catch (IllegalArgumentException e) {
                    LogUtil.printStackTrace(e);
                } catch (Surface.OutOfResourcesException e) {
                    LogUtil.printStackTrace(e);
                }

                // Set once after the single draw; nothing in this class sets it back to false.
                mIsUpToDate = true;
                try {
                    // Each token taken yields one notifyFrameReady. The loop ends when quit clears
                    // mRunning and wakes it, or when the thread is interrupted.
                    while (mRunning && !Thread.interrupted()) {
                        mQueue.take();
                        notifyFrameReady();
                    }
                } catch (InterruptedException e) {
                    LogUtil.logD(TAG, e.getMessage());
                }
            } finally {
                // Releases the surface on every exit path, including errors passed up to run.
                surface.release();
            }
        }
    }
}
