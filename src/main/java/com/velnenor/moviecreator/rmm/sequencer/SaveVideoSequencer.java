/*
 * Video sequencer for saving that draws a frame only once every visual source active at the
 * current time has reported a frame ready. updateTime and prepare reset the set of awaited sources
 * to those active at the new time and store that time. Each frame-ready callback marks its source,
 * and the callback that completes the set triggers drawFrame with the stored time. Both the reset
 * and the frame-ready checks run under this object's lock, and the renderer's draw completion is
 * forwarded to the draw-frame listener.
 */
package com.velnenor.moviecreator.rmm.sequencer;

import android.view.Surface;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.renderer.RendererManager;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Sequencer of video input source for save.
 * This class handles sync between all input source.
 *
 * @see VideoSequencer
 */
public class SaveVideoSequencer extends VideoSequencer {

    /**
     * Timeline time of the frame being assembled. It is read in onFrameReady when the draw is
     * triggered.
     */
    private AtomicLong mUpdateTimeUs = new AtomicLong();

    /**
     * Tracks readiness per source hash code for the current time.
     */
    private FrameReadyController mFrameReadyController = new FrameReadyController();

    private VideoSequencer.onDrawFrameListener mDrawFrameListener;

    /**
     * Constructor.
     *
     * @param surface     {@link android.view.Surface} to handle display.
     * @param aspectWidth Width to keep aspect ratio.
     * @param aspectHeight Height to keep aspect ratio.
     * @param rotation    Rotation of the surface.
     */
    public SaveVideoSequencer(Surface surface, int aspectWidth, int aspectHeight, int rotation) {
        super(surface, aspectWidth, aspectHeight, rotation);
    }

    @Override
    protected void init(Surface surface, int aspectWidth, int aspectHeight, int rotation) {
        mRenderer = new RendererManager();
        mRenderer.setOnDrawListener(new RendererManager.OnDrawListener() {

            @Override
            public void onDrawFinished() {
                if (mDrawFrameListener != null) {
                    mDrawFrameListener.onDrawFrameFinish();
                }
            }

        });
        mRenderer.init(surface);
        mRenderer.surfaceCreated();
        mInputSourceAccessor = new VisualInputSourceAccessor(mRenderer, new VisualInputSource.OnFrameReadyListener() {

            @Override
            public void onFrameReady(VisualInputSource source) {
                // Locking the sequencer keeps activate and isAllReady from interleaving with the
                // reset done in updateTime or prepare.
                synchronized (SaveVideoSequencer.this) {

                    Dog.v("PLYR").arg("source", source)
                            .msg("Frame available.")
                            .pet();

                    mFrameReadyController.activate(source.hashCode());
                    // Draws only when every awaited source is marked ready. With sources A and B,
                    // A's callback finds B still false, and B's callback triggers the draw.
                    if (mFrameReadyController.isAllReady(source.hashCode())) {
                        mRenderer.drawFrame(mUpdateTimeUs.get());
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                notifyError(errorCode);
            }

        }, true, aspectWidth, aspectHeight, rotation);
    }

    /**
     * Sets the drawing frame listener.
     * @param frameListener listener which handles a frame is drawn.
     */
    public void setOnDrawFrameListener(VideoSequencer.onDrawFrameListener frameListener) {
        mDrawFrameListener = frameListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateTime(long timeUs) {
        // The awaited set and the time are replaced together before the base update runs, so
        // frames that become ready from that update are counted against the new set.
        synchronized (this) {
            mFrameReadyController.reset(mInputSourceAccessor.getActiveSourceHashCodeList(timeUs));
            mUpdateTimeUs.set(timeUs);
        }
        super.updateTime(timeUs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepare(long timeUs) {
        synchronized (this) {
            // Same reset as in updateTime, done before the base class prepares the sources.
            mFrameReadyController.reset(mInputSourceAccessor.getActiveSourceHashCodeList(timeUs));
            mUpdateTimeUs.set(timeUs);
        }
        super.prepare(timeUs);
    }

}
