package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;

/**
 * Interface implemented on the pages that support key operation.
 */
public interface KeyOperation {
    /**
     * Invoked by key operation on pages supporting it; may do nothing.
     */
    void play(Context context);
}
