/*
 * Reports deletion of a movie, carrying only its project id, which stays -1 if projectId() is
 * never called before the event is used.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The movie is deleted.
 */
public class DeleteEvent extends BaseEvent {

    private static final String EVENT_NAME = "DELETE";

    private @SerializedName("project_id") long projectId = -1;


    public DeleteEvent() {
        super(EVENT_NAME);
    }

    public DeleteEvent projectId(long value) {
        this.projectId = value;
        return this;
    }
}
