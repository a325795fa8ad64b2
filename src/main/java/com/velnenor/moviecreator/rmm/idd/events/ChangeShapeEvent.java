/*
 * Reports a change of movie shape for one project, sending the new @ShapeType value under the JSON
 * key "to"; setters return this so they chain after the no-argument constructor.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The shape is changed.
 */
public class ChangeShapeEvent extends BaseEvent {

    private static final String EVENT_NAME = "CHANGE_SHAPE";

    private @SerializedName("project_id") long projectId = -1;
    private @ShapeType @SerializedName("to") String shape = null;


    public ChangeShapeEvent() {
        super(EVENT_NAME);
    }

    public ChangeShapeEvent projectId(long value) {
        this.projectId = value;
        return this;
    }

    public ChangeShapeEvent shape(@ShapeType String shape) {
        this.shape = shape;
        return this;
    }
}
