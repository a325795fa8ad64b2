package com.velnenor.moviecreator.rmm.debug;

import android.content.Context;
import android.os.Build;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.Printer;

/**
 * Debug functions (for debug only).
 */
public class DebugUtil {

    /**
     * Installs the simple log message factory and a printer logger
     * tagged with the app name.
     *
     * @param context The app. context.
     */
    public static void installDebugLogger(Context context) {
        // Both calls set process-wide static state, so this affects logging from every class, not
        // just the caller.
        DogFood.setFactory(new DogFood.Simple.Factory());
        // LogTags.APP is package-private, so the app tag is only reachable from this package.
        Dog.setLogger(new Printer(LogTags.APP));
    }

    /**
     * @return true when the debug screens may start: on any build but a user build.
     */
    public static boolean isAllowedLaunch() {
        return !"user".equals(Build.TYPE);
    }
}
