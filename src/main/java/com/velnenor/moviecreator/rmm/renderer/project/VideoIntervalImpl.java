/*
 * Turns a VideoInterval into a trimmed video input source. createInputSource builds a TrimInterval
 * that selects the interval's window of the clip. It obtains the source through the overridable
 * createVideoInputSource hook, then attaches the interval's effects, adding a simple
 * whole-interval effect when there are none. Subclasses change only the source type and keep the
 * trimming and effect handling.
 */
package com.velnenor.moviecreator.rmm.renderer.project;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.interval.impl.TrimInterval;
import com.velnenor.moviecreator.rmm.interval.IntervalBoundary;
import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.renderer.InputSourceCreator;
import com.velnenor.moviecreator.rmm.renderer.VideoInputSource;
import com.velnenor.moviecreator.rmm.renderer.VisualInputSource;

import java.util.List;

public class VideoIntervalImpl extends VideoInterval implements InputSourceCreator<VisualInputSource> {

    private Context mContext;

    public VideoIntervalImpl(Context context, int duration, String contentUri,
            String data, int cutStart) {
        super(duration, contentUri, data, cutStart);
        mContext = context;
    }

    @Override
    public VisualInputSource createInputSource(Context context, int param) {

            // The window runs from mCutStart to mCutStart + mDuration, both scaled by 1000 and
            // measured in video time. For cutStart 2000 and duration 3000 the window is 2000000 to
            // 5000000.
            TrimInterval interval = new TrimInterval(mCutStart * 1000L,
                    IntervalBoundary.Type.VIDEO_TIME, (mCutStart + mDuration) * 1000L,
                    IntervalBoundary.Type.VIDEO_TIME);

            // Going through the hook rather than the constructor lets subclasses return a
            // VideoInputSource subtype.
            VideoInputSource vis = createVideoInputSource(mContext, Uri.parse(contentUri), interval);
            // Fall back to a simple effect over the whole interval when none is set.

            List<Effect<VisualEffectBundle>> effects = effects();
            if (effects.isEmpty()) {
                // The fallback effect starts at 0, not at mCutStart, and lasts the unscaled
                // mDuration.
                Effect<VisualEffectBundle> effect = new Effect<VisualEffectBundle>(
                        0,
                        mDuration,
                        VisualEffectBundle.Factory.createSimpleEffect(),
                        null);
                effects.add(effect);
            }
            vis.addEffectors(effects);
            return vis;
    }

    /**
     * Default hook: a plain VideoInputSource on the given Uri and trim window.
     */
    protected VideoInputSource createVideoInputSource(Context context, Uri contentUri,
            TrimInterval interval) {
        return new VideoInputSource(context, contentUri, interval);
    }
}
