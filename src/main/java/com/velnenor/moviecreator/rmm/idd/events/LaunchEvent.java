/*
 * Reports an app launch and its entry point; unlike the project events it has no id, and from
 * starts as APP_LAUNCHER rather than null.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The application is launched.
 */
public class LaunchEvent extends BaseEvent {

    private static final String EVENT_NAME = "LAUNCH";

    private @FromType @SerializedName("from") String from = FromType.APP_LAUNCHER;


    public LaunchEvent() {
        super(EVENT_NAME);
    }

    public LaunchEvent from(@FromType String value) {
        this.from = value;
        return this;
    }
}
