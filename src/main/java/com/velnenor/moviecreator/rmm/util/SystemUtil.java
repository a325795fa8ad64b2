package com.velnenor.moviecreator.rmm.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.velnenor.moviecreator.lib.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;

/**
 * System utility class.
 */
public class SystemUtil {

    // Log tag
    private static final String TAG = "UTIL";

    /**
     * getApplicationInfo is looked up with this package name to decide whether CTA is supported.
     */
    private static final String CTA_PACKAGE_NAME = "com.velnenor.cta";

    /**
     * Get display's real size
     *
     * @param context {@link Context}
     *
     * @return Rect display's size
     */
    public static Rect getDisplayRealSize(Context context) {
        // getRealSize includes the system decorations, such as the navigation bar. Width and
        // height follow the current rotation.
        WindowManager windowManager
            = (WindowManager)(context.getSystemService(Context.WINDOW_SERVICE));
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point point = new Point(0, 0);
        defaultDisplay.getRealSize(point);
        return new Rect(0, 0, point.x, point.y);
    }

    /**
     * Check whether the screen is landscape
     *
     * @param context {@link Context}
     *
     * @return true if the screen is landscape
     */
    public static boolean isLandScape(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Return display's aspect ratio.
     *
     * @param context {@link Context}
     *
     * @return float display's aspect ratio
     */
    public static float getDisplayAspectRatio(Context context) {
        Rect rect = getDisplayRealSize(context);
        // Width over height in the current rotation, so portrait gives a value below 1. For
        // example, 1080x1920 gives 0.5625.
        return (float)rect.width() / (float)rect.height();
    }

    /**
     * Check whether the screen is a wide screen.
     * The threshold is an aspect ratio of 21:9.
     *
     * @param context {@link Context}
     *
     * @return true if the screen is a wide screen.
     */
    public static boolean isWideDisplay(Context context) {
        // The long side is divided by the short side, so the result does not depend on rotation.
        Rect rect = getDisplayRealSize(context);
        float screenRatio = (float)Math.max(rect.width(), rect.height()) /
            (float)Math.min(rect.width(), rect.height());
        // 21/9 is about 2.3333. For example, 2560x1080 gives 2.37 and counts as wide, while
        // 1920x1080 gives 1.78 and does not.
        float thresholdRatio = 2.3333333F;
        return screenRatio >= thresholdRatio;
    }

    /**
     * Check whether this device is tablet or not
     *
     * @param context {@link Context}
     *
     * @return true if this device is tablet
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.device_type_is_tablet);
    }

    /**
     * Check whether this app is bundled in device ROM or not.
     *
     * @param context a {@link Context}
     *
     * @return true if this app is bundled in device ROM
     */
    public static boolean isThisAppPreInstalled(Context context) {
        // If the lookup fails, the error is logged and false is returned.
        boolean result = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo ai = packageManager
                    .getApplicationInfo(context.getPackageName(), 0);
            result = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            Dog.e(TAG, e);
        }
        return result;
    }

    /**
     * Check if CTA is installed or not on this device
     *
     * @param context a {@link Context}
     *
     * @return true if CTA is installed
     */
    public static boolean isCtaSupported(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // A package that is not installed causes NameNotFoundException, which is reported as
            // false.
            ApplicationInfo info = packageManager.getApplicationInfo(CTA_PACKAGE_NAME, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Sets the color of Status bar in the given Window.
     *
     * On devices up to Android 5.1 the legacy color is used.
     *
     * @param w the window set with the given color
     * @param color a normal color
     * @param legacyColor another color for devices up to Android 5.1
     */
    public static void setStatusBarColor(Window w, int color, int legacyColor) {
        // LOLLIPOP_MR1 is API 22, so API 22 and below get legacyColor.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setStatusBarColor(w, legacyColor);
        } else {
            setStatusBarColor(w, color);
        }
    }

    /**
     * Sets the color of Status bar in the given Window.
     *
     * @param w the window set with the given color
     * @param color color
     */
    public static void setStatusBarColor(Window w, int color) {
        // Draws the bar background and clears the translucent status flag before the color is set.
        // Any exception is logged, not thrown.
        try {
            WindowManager.LayoutParams winParams = w.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            w.setAttributes(winParams);

            w.setStatusBarColor(color);
        } catch (Exception e) {
            Dog.e(TAG, e);
        }
    }

    /**
     * Sets the color of Status bar in the given Window.
     * The status bar will be translucent.
     *
     * @param w the window set with the given color
     * @param color color
     */
    public static void setStatusBarColorTranslucent(Window w, int color) {
        try {
            WindowManager.LayoutParams winParams = w.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            // Unlike setStatusBarColor, this sets the translucent status flag instead of clearing
            // it.
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            w.setAttributes(winParams);

            w.setStatusBarColor(color);
        } catch (Exception e) {
            Dog.e(TAG, e);
        }
    }

    /**
     * Get the APP version name.
     *
     * @param context {@link Context}
     * @return {@link String} the version name
     */
    public static String getAppVersionName(Context context) {
        PackageInfo pkgInfo = getPackageInfo(context);
        // Returns null when the package lookup fails.
        return pkgInfo != null ? pkgInfo.versionName : null;
    }

    /**
     * Get the APP version code.
     *
     * @param context {@link Context}
     * @return int the version code or -1 if a problem occur.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo pkgInfo = getPackageInfo(context);
        // -1 is returned when the package lookup fails.
        return pkgInfo != null ? pkgInfo.versionCode : -1;
    }

    /**
     * Is Cinema Pro app installed or not
     *
     * @param context {@link Context}
     * @return true if package manager found Cinema Pro app
     */
    public static boolean isCinemaProApplicationInstalled(final Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // The package counts as installed only when it exists and a signatures array is
            // returned. The signatures themselves are not compared with anything.
            PackageInfo packageInfo = pm.getPackageInfo("com.velnenor.cinemapro",
                    PackageManager.GET_SIGNATURES);
            return packageInfo.signatures != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Get package information
     *
     * @param context {@link Context}
     * @return the package information of this app, or null if it was not found
     */
    private static PackageInfo getPackageInfo(Context context) {
        // Looks up this app's own package. A failure is logged and null is returned.
        PackageManager packMgr = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = packMgr.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Dog.e(TAG, e);
        }
        return pkgInfo;
    }

    /**
     * Figures out if the given intent can be launched.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        // resolveActivity returns null when no activity can handle the intent.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Check background restriction status
     *
     * This will only work on Android P and above.
     *
     * @param context {@link Context}
     * @return true if this app is restricted to run in background
     */
    public static boolean isBackgroundRestricted(Context context) {
        // isBackgroundRestricted exists only from API 28. Below that the app is reported as not
        // restricted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        final ActivityManager am = (ActivityManager)(context.getSystemService(
                Context.ACTIVITY_SERVICE));
        // If the service is unavailable, the app is reported as not restricted.
        return am != null && am.isBackgroundRestricted();
    }

}
