/*
 * Reports a title edit for a project, carrying only the project id under the JSON key
 * "project_id"; the setter returns this for chaining.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The title is edited.
 */
public class EditTitleEvent extends BaseEvent {

    private static final String EVENT_NAME = "EDIT_TITLE";

    private @SerializedName("project_id") long projectId = -1;


    public EditTitleEvent() {
        super(EVENT_NAME);
    }

    public EditTitleEvent projectId(long value) {
        this.projectId = value;
        return this;
    }
}
