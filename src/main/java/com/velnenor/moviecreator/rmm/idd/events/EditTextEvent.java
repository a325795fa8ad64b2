/*
 * Reports a text edit in a project; like the other edit events it holds just the project id,
 * defaulting to -1, and its setter returns the event itself.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The text is edited.
 */
public class EditTextEvent extends BaseEvent {

    private static final String EVENT_NAME = "EDIT_TEXT";

    private @SerializedName("project_id") long projectId = -1;


    public EditTextEvent() {
        super(EVENT_NAME);
    }

    public EditTextEvent projectId(long value) {
        this.projectId = value;
        return this;
    }
}
