/*
 * Reports a setting switch with no project id; the SettingType key and its new state go under the
 * JSON keys "key" and "value".
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The settings are changed.
 */
public class ChangeSettingEvent extends BaseEvent {

    private static final String EVENT_NAME = "CHANGE_SETTING";

    // SettingType
    private @SerializedName("key") String key = null;
    /**
     * Boxed, so it stays null until enabled() is called, apart from true and false.
     */
    private @SerializedName("value") Boolean enabled = null;


    public ChangeSettingEvent() {
        super(EVENT_NAME);
    }

    public ChangeSettingEvent key(@SettingType String value) {
        this.key = value;
        return this;
    }

    public ChangeSettingEvent enabled(Boolean value) {
        this.enabled = value;
        return this;
    }
}
