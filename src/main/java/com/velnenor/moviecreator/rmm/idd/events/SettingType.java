/*
 * Names the two setting keys ChangeSettingEvent.key() accepts; the event pairs each with a Boolean
 * under "value" to record its new state.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Keys of the settings that can be changed.
 */
@StringDef({
        SettingType.NOTIFICATION,
        SettingType.AUTO_CREATION,
})
@Retention(RetentionPolicy.SOURCE)
public @interface SettingType {
    String NOTIFICATION = "NOTIFICATION";
    String AUTO_CREATION = "AUTO_CREATION";
}
