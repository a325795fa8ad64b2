package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.support.annotation.NonNull;

/**
 * Utils related with shortcuts.
 */

public class ShortcutUtil {
    /** The shortcut id for the Create button. */
    private static final String SHORTCUT_ID_CREATE = "create";

    /**
     * This class only holds static helpers.
     */
    private ShortcutUtil() {}

    /**
     * Informs to the system that a shortcut has been used.
     *
     * @param context context used to look up the shortcut manager
     */
    public static void reportCreateUsed(@NonNull Context context) {
        // ShortcutManager exists only from Android 7.1 (N_MR1), so older versions do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // The system service may be unavailable, and then the report is skipped.
        if (shortcutManager != null) {
            shortcutManager.reportShortcutUsed(SHORTCUT_ID_CREATE);
        }
    }
}
