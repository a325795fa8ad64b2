/*
 * Reports that a project's note was edited; the only payload is the project id under "project_id",
 * left at -1 when projectId() is not called.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The note is edited.
 */
public class EditNoteEvent extends BaseEvent {

    private static final String EVENT_NAME = "EDIT_NOTE";

    private @SerializedName("project_id") long projectId = -1;


    public EditNoteEvent() {
        super(EVENT_NAME);
    }

    public EditNoteEvent projectId(long value) {
        this.projectId = value;
        return this;
    }
}
