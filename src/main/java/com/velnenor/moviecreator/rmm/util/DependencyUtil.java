package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DependencyUtil {

    /**
     * Static helpers only, so no instances are created.
     */
    private DependencyUtil() {
    }

    /**
     * Check if a certain app is available to use on this device. If the app is disabled
     * it will not be available.
     *
     * @param context The context
     * @param pkgName The package name of the target app
     * @return true iff the app is available to use
     */
    public static boolean isAppEnabled(Context context, String pkgName) {
        boolean available = false;
        try {
            int enabledSetting = context.getPackageManager()
                    .getApplicationEnabledSetting(pkgName);
            // DEFAULT counts as enabled. Every disabled state, including disabled by user and
            // disabled until used, returns false.
            if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                available = true;
            }
        } catch (IllegalArgumentException e) {
            // Might happen is the app does not exist
        }
        return available;
    }

    /**
     * Check if a certain class is available in this build. A class might not be available
     * if it's in an optional package that is not included in this build.
     *
     * @param context The context
     * @param clazz The full path of the target class
     * @return true iff the class is available
     */
    public static boolean isClassEnabled(Context context, String clazz) {
        boolean available = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // loadClass finds the class without running its static initializers. Only
            // ClassNotFoundException is caught, so other linkage errors still propagate.
            cl.loadClass(clazz);
            available = true;
        } catch (ClassNotFoundException e) {
            // Expected when the class is missing
        }
        return available;
    }

}
