package com.velnenor.moviecreator.rmm.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velnenor.ui.support.SystemUiVisibilityWrapper;
import com.velnenor.utility.util.Flags;

/**
 * Helper class which is used to set the visibility of the Navigation bar.
 */
public class SystemUiVisibilitySetter {

    /** The flag to hide the navibar. */
    private static final int SYSTEM_INVISIBLE_FLAG =
            View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    /** The layout flags used whether or not the navibar is shown. */
    private static final int SYSTEM_VISIBLE_FLAG = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    /**
     * Only static helpers are offered, so the class is never instantiated.
     */
    private SystemUiVisibilitySetter() {
    }

    /**
     * Set the flags which will hide or show the navigation bar.
     *
     * @param window The window object where the visibility should be applied.
     * @param rootView The root view to which the SystemUiVisibility will be applied
     * @param isVisible true if the navi bar should be shown, false if it should be hidden.
     * @param translucent true if the status bar should be translucent.
     */
    public static void setNavibarVisibility(Window window, View rootView,
                                            boolean isVisible, boolean translucent) {
        // The layout flags are kept in both cases, so content is laid out as if the bars were
        // hidden and does not shift when the navigation bar is shown or hidden.
        int flag = isVisible ? SYSTEM_VISIBLE_FLAG : SYSTEM_VISIBLE_FLAG | SYSTEM_INVISIBLE_FLAG;
        SystemUiVisibilityWrapper systemUi = SystemUiVisibilityWrapper.newInstance(rootView);
        systemUi.setVisibilityFlag(flag, true);
        systemUi.apply();
        setSystemUiTransparency(window, translucent);
        // This runs after the window attributes are updated. It replaces every system UI flag on
        // rootView with flag, so any flag set earlier on this view (a light status bar, for
        // example) is dropped.
        rootView.setSystemUiVisibility(flag);
    }

    /**
     * This only changes FLAG_TRANSLUCENT_STATUS and keeps the other window flags. setAttributes is
     * needed because editing the returned LayoutParams alone does not reach the window.
     */
    @TargetApi(19)
    private static void setSystemUiTransparency(Window window, boolean translucent) {
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (translucent) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(attrs);
    }

    /**
     * Sets if the status bar should have dark icons or not.
     *
     * @param window The window to which this change should be applied.
     * @param enabled Dark icons on/off
     */
    public static void setLightStatusBarEnabled(Window window, boolean enabled) {
        // The light status bar flag exists from API 23. On lower levels the call does nothing.
        // Other decor flags are read first and kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int newVisibility = decor.getSystemUiVisibility();
            if (enabled) {
                newVisibility = Flags.add(newVisibility, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                newVisibility = Flags.clear(newVisibility, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            decor.setSystemUiVisibility(newVisibility);
        }
    }

    /**
     * Sets the navigation bar layout to a light theme.
     *
     * This will only affect API level 26 and above.
     *
     * @param activity The activity for which the navigationbar look should change
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void setNavigationLayoutToLight(@NonNull Activity activity) {
        // The window must draw the system bar backgrounds and must not be translucent, otherwise
        // setNavigationBarColor has no visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Window window = activity.getWindow();

            // Can't have both translucent and translucency flags
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // The decor flags set below replace all earlier ones, so a light status bar flag set
            // before this call is cleared.
            window.setNavigationBarColor(activity.getColor(android.R.color.background_light));

            // Set the LIGHT_NAVIGATION_BAR flag to make the icons dark.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * Sets the navigation bar layout to a dark theme.
     *
     * This will only affect API level 26 and above.
     *
     * @param activity The activity for which the navigationbar look should change
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void setNavigationLayoutToDark(@NonNull Activity activity) {
        // Same window setup as the light variant, but only the light navigation flag is cleared
        // from the decor view's system UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Window window = activity.getWindow();

            // Can't have both translucent and translucency flags
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setNavigationBarColor(activity.getColor(android.R.color.background_dark));
            window.getDecorView().setSystemUiVisibility(Flags.clear(
                    window.getDecorView().getSystemUiVisibility(), View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
        }
    }

    /**
     * Sets the navigation bar layout to a translucent theme.
     *
     * This will only affect API level 26 and above. Above API level 28 the light
     * navigation bar flag is also cleared.
     *
     * @param activity The activity for which the navigationbar look should change
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void setNavigationLayoutToTranslucent(@NonNull Activity activity) {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added here, but no navigation bar color is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Greater than 28 means API 29 and up. On API 26 to 28 a light navigation flag that is
            // already set stays set.
            if (Build.VERSION.SDK_INT > 28) {
                // Clear the light navigation bar flag so the icons are no longer drawn dark.
                int startValue = window.getDecorView().getSystemUiVisibility();
                // The decor flags are written back only when the light navigation bit is set, and
                // all other bits are kept.
                if ((startValue & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0) {
                    int newValues = startValue & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    window.getDecorView().setSystemUiVisibility(newValues);
                }
            }
        }
    }

    /**
     * Sets the navigation bar layout to a transparent theme.
     *
     * This will only affect API level 26 and above.
     *
     * @param activity The activity for which the navigationbar look should change
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void setNavigationLayoutToTransparent(@NonNull Activity activity) {
        // The translucent navigation and light navigation flags are left as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(activity.getColor(android.R.color.transparent));
        }
    }

    /**
     * Sets the navigation bar layout and the status bar icons to a light theme.
     *
     * This will only affect API level 26 and above.
     *
     * @param activity The activity for which the navigationbar look should change
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void setNavigationStatusLayoutToLight(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Window window = activity.getWindow();

            // This must run first because it overwrites the decor flags with only the light
            // navigation flag. The call below then sets both light flags together.
            setNavigationLayoutToLight(activity);

            // Set the SYSTEM_UI_FLAG_LIGHT_STATUS_BAR flag to make the status bar icons dark.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                                                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }
}
