package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Base of the events sent to Idd. An event is sent as one JSON object: its name and the
 * {@link SerializedName} fields of the subclass. Fields left null are not written.
 */
public abstract class BaseEvent {

    private static final Gson GSON = new Gson();

    private final @SerializedName("event_name") String eventName;

    protected BaseEvent(String eventName) {
        this.eventName = eventName;
    }

    public String toJsonString() {
        return GSON.toJson(this);
    }
}
