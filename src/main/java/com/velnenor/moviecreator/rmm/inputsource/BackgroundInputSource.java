/*
 * Supplies a solid-color frame for a fixed duration. The loader task paints the color once onto a
 * Surface over the inherited surface texture, records the canvas aspect ratio, then loops taking
 * tokens from a queue. Each updateTime() clears the up-to-date flag and enqueues a token, and the
 * loop sets the flag again and reports a frame ready. quit() stops the loop and wakes it.
 */
package com.velnenor.moviecreator.rmm.inputsource;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * VisualInputSource implementation for providing background color.
 */
public class BackgroundInputSource extends VisualInputSource {
	/**
	 * Volatile because the loader thread sets it and the updateTime caller clears it.
	 */
	private volatile boolean mIsUpToDate = false;
	private final long mDurationUs;
	private final int mColor;

	public BackgroundInputSource(Context context, long durationUs, int color, int orientation) {
		super(context, orientation);
		mDurationUs = durationUs;
		mColor = color;
	}

	@Override
	public boolean isUpToDate() {
		return mIsUpToDate;
	}

	@Override
	public long getDurationUs() {
		return mDurationUs;
	}

	@Override
	protected CreateTextureTask newLoaderTask() {
		return new BackgroundCreateTextureTask();
	}

	@Override
	public boolean isDynamic() {
		return false;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + '@'
				+ Integer.toHexString(hashCode()) + '{' + "duration="
				+ String.format(Locale.US, "%,dus", getDurationUs())
				+ ", update=" + mIsUpToDate
				+ '}';
	}

	private class BackgroundCreateTextureTask extends CreateTextureTask {
		private volatile boolean mRunning = true;
		/**
		 * Each token asks for one frame-ready notification; with a capacity of 1000, put blocks
		 * once that many are pending.
		 */
		private ArrayBlockingQueue<Object> mQueue = new ArrayBlockingQueue<Object>(1000);
		private float mAspectRatio;

		@Override
		public void run() {
			try {
				doRun();
			} catch (Throwable th) {
				Dog.a("PLYR", "Unexpected fatal error.", th);
			} finally {
				// Release is reported whether the loop ended normally, by interrupt or by an
				// error.
				notifyRelease(false);
			}
		}

		private void doRun() {
			Surface surface = new Surface(mSurfaceTexture);
			try {
				Canvas canvas = surface.lockCanvas(null);
				int height  = canvas.getHeight();
				int width = canvas.getWidth();
				canvas.drawColor(mColor);
				surface.unlockCanvasAndPost(canvas);

				// For example, a 1920x1080 canvas gives 1.777...
				mAspectRatio = (float) width / height;

				try {
					while (mRunning && !Thread.interrupted()) {
						// The color is never redrawn; each token only marks the unchanged frame as
						// current.
						mQueue.take();
						mIsUpToDate = true;
						notifyFrameReady();
					}
				} catch (InterruptedException ie) {
					Dog.d("PLYR").ins(BackgroundInputSource.this).msg("Got interruption.").pet();
				}
			} finally {
				surface.release();
			}
		}

		@Override
		void quit() {
			mRunning = false;
			// offer never blocks, so quit cannot stall on a full queue. The token's value is
			// ignored; it only wakes take so the loop sees mRunning is false.
			mQueue.offer(Long.MAX_VALUE);
		}

		@Override
		boolean updateTime(long presentationTimeUs) {
			mIsUpToDate = false;
			try {
				// Blocks while 1000 tokens are pending. On interrupt the flag is restored, and
				// true is returned either way.
				mQueue.put(0);
			} catch (InterruptedException e) {
				Dog.d("PLYR").ins(BackgroundInputSource.this).msg("Got interruption.").pet();
				Thread.currentThread().interrupt();
			}
			return true;
		}

		@Override
		void setup(long presentationTimeUs) {

		}

		@Override
		float getAspectRatio() {
			return mAspectRatio;
		}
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
	protected Focus getFocus() {
		return null;
	}
}
