package com.velnenor.moviecreator.rmm.renderer;

import android.content.Context;

/**
 * Build input sources.
 */
public interface InputSourceCreator<I extends InputSource> {

    /**
     * Builds one input source for the given layer id.
     */
    I createInputSource(Context context, int layerId);
}
