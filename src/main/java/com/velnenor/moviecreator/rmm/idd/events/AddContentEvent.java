/*
 * Records that content was added to a project, as a Gson-mapped event whose fields are filled
 * through chained setters, for example new
 * AddContentEvent().projectId(5).content(ContentType.PHOTO); fields never set keep -1 or null.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The content is added.
 */
public class AddContentEvent extends BaseEvent {

    private static final String EVENT_NAME = "ADD_CONTENT";

    private @SerializedName("project_id") long projectId = -1;
    private @ContentType @SerializedName("content_type") String content = null;


    public AddContentEvent() {
        super(EVENT_NAME);
    }

    public AddContentEvent projectId(long value) {
        this.projectId = value;
        return this;
    }

    public AddContentEvent content(@ContentType String value) {
        this.content = value;
        return this;
    }

}
