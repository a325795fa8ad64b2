/*
 * Mirrors AddContentEvent for removal: the project id and the removed content's ContentType go
 * under "project_id" and "content_type", and content stays null if content() is never called.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The content is removed.
 */
public class RemoveContentEvent extends BaseEvent {

    private static final String EVENT_NAME = "REMOVE_CONTENT";

    private @SerializedName("project_id") long projectId = -1;
    private @ContentType @SerializedName("content_type") String content = null;


    public RemoveContentEvent() {
        super(EVENT_NAME);
    }

    public RemoveContentEvent projectId(long value) {
        this.projectId = value;
        return this;
    }

    public RemoveContentEvent content(@ContentType String value) {
        this.content = value;
        return this;
    }

}
