/*
 * Turns one background-music interval of a project into an AudioInputSource for the renderer. The
 * source plays the stored URI, trimmed to the interval's cut range and placed at its start time,
 * with the interval's effects attached. A fade-in effect is added only when the music starts at
 * time zero and its URI lies outside the app's asset folder and its music and theme-music folders.
 */
package com.velnenor.moviecreator.rmm.renderer.project;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.interval.impl.TrimInterval;
import com.velnenor.moviecreator.rmm.interval.IntervalBoundary;
import com.velnenor.moviecreator.rmm.effects.AudioEffect;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.renderer.AudioInputSource;
import com.velnenor.moviecreator.rmm.renderer.InputSourceCreator;

import java.util.List;

/**
 *  This class extends {@link BgmInterval} to be able to create an {@link AudioInputSource}.
 */
public class AudioIntervalImpl extends
        BgmInterval implements InputSourceCreator<AudioInputSource> {

    /**
     * Kept from construction. createInputSource uses this context, not the one passed to it.
     */
    private Context mContext;

    /** Duration of fade-in of the BGM */
    private static final int FADE_DURATION = 1000;

    public AudioIntervalImpl(Context context, long id, int duration, int startTime, int cutStart, String uri) {
        super(id, duration, startTime, cutStart, uri);
        mContext = context;
    }

    @Override
    public AudioInputSource createInputSource(Context context, int defaultVideoAspectRatio) {
        // Times are multiplied by 1000 into the units TrimInterval expects. For example, cutStart
        // 2000 and duration 5000 give a trim from 2,000,000 to 7,000,000.
        TrimInterval cutInterval = new TrimInterval(getCutStart() * 1000L, IntervalBoundary.Type.AUDIO_TIME,
                (getCutStart() + mDuration) * 1000L, IntervalBoundary.Type.AUDIO_TIME);
        AudioInputSource audioInputSource = new AudioInputSource(mContext, Uri.parse(getUri()),
                getStartTime() * 1000L,
                cutInterval);

        List<Effect<AudioEffect>> effects = effects();
        // Fade in only for audio that is not bundled with the app or its themes
        if (getStartTime() == 0
                && !getUri().startsWith("file:///android_asset/")
                && !getUri().startsWith(mContext.getFilesDir() + "/music/")
                && !getUri().startsWith(mContext.getFilesDir() + "/themes/music/")) {

            // The fade spans 0 to FADE_DURATION, which is 1000 units on the interval's own time
            // scale.
            effects.add(new Effect<AudioEffect>(0, FADE_DURATION, AudioEffect.FADE_IN, null));
        }
        // Effects are attached after the optional fade is appended, so the fade is applied
        // together with any effects the interval already had.
        audioInputSource.addEffectors(effects);

        return audioInputSource;
    }
}
