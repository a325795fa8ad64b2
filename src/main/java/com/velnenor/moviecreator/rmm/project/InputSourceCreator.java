package com.velnenor.moviecreator.rmm.project;

import android.content.Context;

import com.velnenor.moviecreator.rmm.inputsource.InputSource;

/**
 * The interface of creating an InputSource for VisualInterval.
 *
 */
public interface InputSourceCreator<I extends InputSource> {
    /**
     * Create the input source.
     *
     * @param context the Context
     * @param renderingIndex the position
     * @return the input source
     */
    I createInputSource(Context context, int renderingIndex);
}
