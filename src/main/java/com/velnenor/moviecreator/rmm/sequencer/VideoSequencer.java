package com.velnenor.moviecreator.rmm.sequencer;

import android.content.Context;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.renderer.RendererManager;

import java.util.List;

public class VideoSequencer extends Sequencer {
    protected RendererManager mRenderer;
    protected VisualInputSourceAccessor mInputSourceAccessor;

    private long mTotalTimeUs = 0;

    private boolean mThisSequencerIsReady;

    /**
     * Constructor.
     * @param surface Surface to perform rendering to.
     * @param width Preview width
     * @param height Preview height
     * @param orientationHint Orientation hint, degree e.g. 90,180,270 +x degree
     */
    public VideoSequencer(Surface surface, int width, int height, int orientationHint) {
        init(surface, width, height, orientationHint);
    }

    protected void init(Surface surface, int width, int height, int orientationHint) {
        Dog.d("PLYR").arg("surface", surface).arg("width", width).arg("height", height).arg("orientation", orientationHint).pet();

        mRenderer = new RendererManager();
        mRenderer.init(surface);
        mRenderer.surfaceCreated();
        // The accessor is built with save=false, so every source it stops gets stop(false).
        mInputSourceAccessor = new VisualInputSourceAccessor(mRenderer, mFrameReadyListener, false, width, height, orientationHint);
    }

    public void updateTime(long timeUs) {
        mInputSourceAccessor.updateTime(timeUs);
    }

    public void setMainTrackVideoSequencerInputs(Context context, List<VideoSequencerInput> sequencerInputs) {
        // The total is the largest end time of this main-track list only. Overlay inputs never
        // change it, and each call replaces the previous total.
        mTotalTimeUs = mInputSourceAccessor.setMainTrackVideoSequencerInputs(context, sequencerInputs);
    }

    public void setOverlayTrackVideoSequencerInputs(Context context, List<VideoSequencerInput> sequencerInputs) {
        mInputSourceAccessor.setOverlayTrackVideoSequencerInputs(context, sequencerInputs);
    }

    @Override
    public void prepare(long offsetTimeUs) {
        Dog.d("PLYR").arg("startTimeUs", offsetTimeUs).pet();
        mInputSourceAccessor.prepare(offsetTimeUs);
    }

    @Override
    public long getTotalTimeUs() {
        return mTotalTimeUs;
    }

    /**
     * Sequencer must be stopped once it's playing to re-start. Releases and cleans all the input source(s).
     */
    @Override
    public void stop() {
        Dog.d("PLYR").pet();

        // The renderer is finished first. Then the ready flag is cleared and every held source is
        // stopped and dropped, so inputs must be set again before the next prepare.
        synchronized (this) {
            mRenderer.finish();

            mThisSequencerIsReady = false;
            mInputSourceAccessor.stop();
        }
    }

    public void setSurfaceDimension(int width, int height) {
        mRenderer.surfaceChanged(width, height);
    }

    /**
     * This method is supposed to be called when ready to perform rendering.
     * @return True if this sequencer has prepared the first frame.
     */
    @Override
    public boolean isReady() {
        return mThisSequencerIsReady;
    }

    public interface onDrawFrameListener {
        void onDrawFrameFinish();
    }

    /**
     * Listener to be used by video sequencer.
     * When new frame comes from input source, update and render.
     */
    private VisualInputSource.OnFrameReadyListener mFrameReadyListener = new VisualInputSource.OnFrameReadyListener() {
        @Override
        public void onFrameReady(VisualInputSource source) {
            // This takes the sequencer lock, and isReadyToRender then takes the accessor lock.
            // Other code should keep that order.
            synchronized (VideoSequencer.this) {
                // Drawing waits until this source's last entry is ACTIVE and every ACTIVE source
                // is up to date. A frame from one source is not shown while another still lags.
                if (mInputSourceAccessor.isReadyToRender(source)) {
                    // First frame is ready to render. Notify sequencer to be ready.
                    if (!mThisSequencerIsReady) {
                        // The flag is set before drawing and notifying, so isReady() already
                        // returns true inside notifyReady. notifyReady fires once per start, until
                        // stop() clears the flag.
                        mThisSequencerIsReady = true;
                        // Let's show the first frame to the screen.
                        mRenderer.drawFrame();
                        notifyReady();
                    } else {
                        // New frame is ready. Update.
                        mRenderer.drawFrame();
                    }

                }
            }
        }

        @Override
        public void onError(int error) {
            // Errors are forwarded without taking the sequencer lock.
            notifyError(error);
        }
    };

    public static class VideoSequencerInput extends SequencerInput<VisualInputSource> {
        private VideoSequencerInput mParent = null;
        /**
         * The default of 0 means the input may be prepared at any time up to its end time.
         */
        private long mTimeToPrepareUs = 0;

        public VideoSequencerInput(VisualInputSource source, long startTimeUs, long endTimeUs) {
            super(source, startTimeUs, endTimeUs);
        }

        /**
         * Set the "Parent" corresponding to InputSource to be used for TransitionShader input. If exists.
         * @param parent "Parent" of Video Sequencer Input.
         */
        public void setParent(VideoSequencerInput parent) {
            // The parent is read only when this input turns ACTIVE. Its source and start time feed
            // the transition extension.
            mParent = parent;
        }

        /**
         * Set time to start "prepared... " sequence of media.
         * @param timeToPrepareUs Time from which the input source may be prepared.
         */
        public void setTimeToPrepareUs(long timeToPrepareUs) {
            mTimeToPrepareUs = timeToPrepareUs;
        }

        /**
         * Returns corresponding "parent" InputSource to be used for TransitionShader.
         * @return Parent of this source.
         */
        public VideoSequencerInput getParent() {
            return mParent;
        }

        /**
         * Returns time to prepare time.
         */
        public long getTimeToPrepareUs() {
            return mTimeToPrepareUs;
        }
    }
}
