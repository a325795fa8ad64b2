package com.velnenor.moviecreator.rmm.hiddenapi.internal;

import android.support.annotation.RestrictTo;

/**
 * Marker class for the hidden API library.
 */
@RestrictTo(value = RestrictTo.Scope.LIBRARY)
public class HiddenApiLibrary {
    /**
     * Log tag for this library. RestrictTo limits its use to the same library.
     */
    public static final String TAG = "HAPI";
}
