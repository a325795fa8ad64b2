package com.velnenor.moviecreator.rmm.codec.digest;

import android.content.Context;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.sequencer.SaveVideoSequencer;
import com.velnenor.moviecreator.rmm.sequencer.Sequencer;
import com.velnenor.moviecreator.rmm.sequencer.VideoSequencer;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Runs a SaveVideoSequencer for a save: each doUpdateTime renders the frame at the current play
 * time onto the encoder's input surface, waits until it is drawn, and moves the play time on by
 * one frame (1 / fps).
 */
public class VideoSequencerClient {

    /**
     * Creates the sequencer inputs of the movie to save.
     */
    public interface IVideoSequencerInputCreator {
        List<VideoSequencer.VideoSequencerInput> createForMainTrack();

        List<VideoSequencer.VideoSequencerInput> createForOverlayTrack();
    }

    /**
     * A frame that is not drawn within 1 s (no source at that time, or a source that failed) is
     * skipped.
     */
    private static final long FRAME_TIMEOUT_MS = 1000L;

    private final Context mContext;
    private final Surface mSurface;
    private final IVideoSequencerInputCreator mInputCreator;
    private final SequencerClientListener mListener;
    private final int mWidth;
    private final int mHeight;
    private final long mFrameDurationUs;
    private final int mRotation;
    private final Semaphore mFrameDrawn = new Semaphore(0);
    private SaveVideoSequencer mSequencer;
    private volatile long mPlayTimeUs;
    private volatile long mTotalTimeUs;

    /**
     * @param context the context
     * @param surface the encoder's input surface
     * @param inputCreator creates the sequencer inputs
     * @param listener receives the errors
     * @param width the frame width
     * @param height the frame height
     * @param fps the frame rate
     * @param rotation the rotation of the rendering, in degrees
     */
    public VideoSequencerClient(Context context, Surface surface,
            IVideoSequencerInputCreator inputCreator, SequencerClientListener listener,
            int width, int height, int fps, int rotation) {
        mContext = context;
        mSurface = surface;
        mInputCreator = inputCreator;
        mListener = listener;
        mWidth = width;
        mHeight = height;
        mFrameDurationUs = 1000000L / fps;
        mRotation = rotation;
    }

    /**
     * Builds the sequencer on the surface and prepares it at time 0.
     */
    public synchronized void start() {
        mSequencer = new SaveVideoSequencer(mSurface, mWidth, mHeight, mRotation);
        mSequencer.setOnDrawFrameListener(new VideoSequencer.onDrawFrameListener() {
            @Override
            public void onDrawFrameFinish() {
                mFrameDrawn.release();
            }
        });
        mSequencer.setOnReadyListener(new Sequencer.OnReadyListener() {
            @Override
            public void onSequencerReady(Sequencer sequencer) {
            }

            @Override
            public void onError(Sequencer sequencer, int errorCode) {
                if (mListener != null) {
                    mListener.onError(errorCode);
                }
            }
        });
        mSequencer.setMainTrackVideoSequencerInputs(mContext, mInputCreator.createForMainTrack());
        mSequencer.setOverlayTrackVideoSequencerInputs(mContext,
                mInputCreator.createForOverlayTrack());
        mTotalTimeUs = mSequencer.getTotalTimeUs();
        mPlayTimeUs = 0;
        mSequencer.prepare(0);
    }

    /**
     * Renders the frame at the play time and moves the play time on by one frame.
     *
     * @throws InterruptedException when the save is cancelled while waiting for the frame
     */
    public void doUpdateTime() throws InterruptedException {
        mFrameDrawn.drainPermits();
        mSequencer.updateTime(mPlayTimeUs);
        if (!mFrameDrawn.tryAcquire(FRAME_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            Dog.w("PLYR").msg("No frame drawn at %,dus.", mPlayTimeUs).pet();
        }
        mPlayTimeUs += mFrameDurationUs;
    }

    /**
     * @return the time of the next frame to render, in us
     */
    public long getPlayTimeUs() {
        return mPlayTimeUs;
    }

    /**
     * @return the end of the main track, in us
     */
    public long getTotalTimeUs() {
        return mTotalTimeUs;
    }

    /**
     * Stops the sequencer and its sources.
     */
    public synchronized void stop() {
        if (mSequencer != null) {
            mSequencer.stop();
            mSequencer = null;
        }
    }
}
