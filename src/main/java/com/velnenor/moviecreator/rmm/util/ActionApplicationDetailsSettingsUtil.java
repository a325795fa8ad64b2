package com.velnenor.moviecreator.rmm.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;

/**
 * Started action with {@code android.settings.APPLICATION_DETAILS_SETTINGS}.
 */
public class ActionApplicationDetailsSettingsUtil {

    private ActionApplicationDetailsSettingsUtil() {
        // Do nothing.
    }

    /**
     * the Intent to show App settings screen with App settings screen.
     *
     * @param packageName The application package name
     * @return The Intent(Action:android.settings.APPLICATION_DETAILS_SETTINGS)
     */
    public static Intent createAppInfoViewIntent(@NonNull String packageName) {
        // The settings screen expects a "package:" URI naming the application.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
    }
}
