/*
 * Names the five entry points a launch can come from, used by LaunchEvent.from(), which defaults
 * to APP_LAUNCHER. Values equal the constant names, so SEND_MULTI is sent as "SEND_MULTI", not the
 * lowercase label in the doc comment.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 'from(from which entrance application was launched - [APP_LAUNCHER (launcher); APP_SHORTCUTS
 *           (shortcut);NOTIFICATION(notification);PERMISSION_NOTIFICATION (permission
 *           notification);SEND_MULTI (send_multi)])'
 */
@StringDef({
        FromType.APP_LAUNCHER,
        FromType.APP_SHORTCUTS,
        FromType.NOTIFICATION,
        FromType.PERMISSION_NOTIFICATION,
        FromType.SEND_MULTI,
})
@Retention(RetentionPolicy.SOURCE)
public @interface FromType {
    String APP_LAUNCHER = "APP_LAUNCHER";
    String APP_SHORTCUTS = "APP_SHORTCUTS";
    String NOTIFICATION = "NOTIFICATION";
    String PERMISSION_NOTIFICATION = "PERMISSION_NOTIFICATION";
    String SEND_MULTI = "SEND_MULTI";
}
