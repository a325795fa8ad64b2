package com.velnenor.moviecreator.rmm.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Helpers for {@link Context}.
 */
public class ContextUtils {

    private ContextUtils() {
    }

    /**
     * Starts the service as a foreground service where the platform has them (Android O and
     * later; the service must then call startForeground), else as a plain service.
     */
    public static ComponentName startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.startForegroundService(intent);
        }
        return context.startService(intent);
    }
}
