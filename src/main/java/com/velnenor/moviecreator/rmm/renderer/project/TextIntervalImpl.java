/*
 * Turns a TextInterval into a TextInputSource for rendering. The text, the renderer info, the
 * orientation and the inherited decoLayout and textLayout pass straight through. Duration and
 * start time are scaled by 1000 on the way. As with the other interval adapters, the interval's
 * effects are attached, with one simple whole-interval effect added when the list is empty.
 */
package com.velnenor.moviecreator.rmm.renderer.project;

import android.content.Context;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.renderer.InputSourceCreator;
import com.velnenor.moviecreator.rmm.renderer.TextInputSource;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;

import java.util.List;

public class TextIntervalImpl extends TextInterval implements InputSourceCreator<TextInputSource> {

    private Context mContext;

    /**
     * projectId and orientation go only to the TextInterval superclass. The stored Context is the
     * one used later by createInputSource.
     */
    public TextIntervalImpl(Context context, long projectId, int duration, int startTime, String text,
            TextRendererInfo renderInfo, Orientation orientation) {
        super(projectId, duration, startTime, text, renderInfo, orientation);
        mContext = context;
    }

    @Override
    public TextInputSource createInputSource(Context context, int param) {
        // Both times are scaled through long arithmetic. For duration 4000 and startTime 1000 the
        // source gets 4000000 and 1000000.
        TextInputSource tis = new TextInputSource(mContext,
                                                  text,
                                                  mDuration * 1000L,
                                                  startTime * 1000L,
                                                  renderInfo,
                                                  decoLayout,
                                                  textLayout,
                                                  orientation);

        // Fall back to a simple effect over the whole interval when none is set.
        List<Effect<VisualEffectBundle>> effects = effects();
        if (effects.isEmpty()) {
            // The fallback starts at 0 and runs for the unscaled mDuration, so it is relative to
            // the interval rather than to startTime.
            Effect<VisualEffectBundle> effect = new Effect<VisualEffectBundle>(
                    0,
                    mDuration,
                    VisualEffectBundle.Factory.createSimpleEffect(),
                    null);
            effects.add(effect);

        }
        // Effects are attached only after the fallback check, so the returned source always
        // carries at least one.
        tis.addEffectors(effects);
        return tis;
    }

}
