package com.velnenor.moviecreator.rmm.player;

import android.content.Context;
import android.view.Surface;

import com.velnenor.moviecreator.rmm.sequencer.VideoSequencer;

import java.util.List;

/**
 * Implementation of {@link VideoSequencer} that does nothing. Will always
 * return true for isReady(). To be used when a real VideoSequencer cannot
 * be instantiated, but where the player still should run.
 */
class NullVideoSequencer extends VideoSequencer {
    /**
     * Every override below ignores its input, so the values passed to the parent are never used by
     * them.
     */
    public NullVideoSequencer() {
        super(null, -1, -1, 0);
    }

    @Override
    protected void init(Surface inputSurface, int dstWidth, int dstHeight, int renderMode) {
    }

    @Override
    public void setSurfaceDimension(int width, int height) {
    }

    @Override
    public void updateTime(long usec) {
    }

    @Override
    public void prepare(long timeUs) {
    }

    @Override
    public void stop() {
    }

    /**
     * Always ready, so the player never waits on video.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public long getTotalTimeUs() {
        // Reports zero length.
        return 0;
    }

    @Override
    public void setMainTrackVideoSequencerInputs(Context context,
            List<VideoSequencer.VideoSequencerInput> intervals) {
    }

    @Override
    public void setOverlayTrackVideoSequencerInputs(Context context,
            List<VideoSequencerInput> intervals) {
    }
}
