/*
 * Turns a PhotoInterval into a renderer input source. createInputSource wraps the parsed content
 * Uri in a PhotoInputSource that lasts the interval's scaled duration. It then attaches the
 * interval's effects, and adds one simple effect over the whole interval when there are none.
 */
package com.velnenor.moviecreator.rmm.renderer.project;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.renderer.InputSourceCreator;
import com.velnenor.moviecreator.rmm.renderer.PhotoInputSource;
import com.velnenor.moviecreator.rmm.renderer.VisualInputSource;

import java.util.List;

public class PhotoIntervalImpl extends PhotoInterval implements InputSourceCreator<VisualInputSource> {

    private Context mContext;

    public PhotoIntervalImpl(Context context, int duration, Orientation orientation,
            String contentUri, String data) {
        super(duration, contentUri, data);
        mContext = context;
    }

    @Override
    public VisualInputSource createInputSource(Context context, int param) {
        // The source is built with the Context stored at construction, not the one passed in.
        // Multiplying by 1000L widens to long before the product, so 3000 becomes 3000000 without
        // int overflow.
        PhotoInputSource pis = new PhotoInputSource(mContext, Uri.parse(contentUri), mDuration * 1000L);

        // Fall back to a simple effect over the whole interval when none is set.
        List<Effect<VisualEffectBundle>> effects = effects();
        if (effects.isEmpty()) {
            // The fallback effect spans 0 to mDuration in unscaled units, while the source itself
            // was given mDuration * 1000.
            Effect<VisualEffectBundle> effect = new Effect<VisualEffectBundle>(
                    0,
                    mDuration,
                    VisualEffectBundle.Factory.createSimpleEffect(),
                    null);
            effects.add(effect);

        }
        // Because the fallback is added first, the source always receives at least one effect.
        pis.addEffectors(effects);
        return pis;
    }
}
