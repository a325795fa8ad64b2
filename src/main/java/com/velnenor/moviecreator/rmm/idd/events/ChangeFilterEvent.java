/*
 * Reports a filter change for one project, writing the chosen @FilterType value under the JSON key
 * "to"; a field whose setter is never called keeps its default, -1 for the id or null.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The filter is changed.
 */
public class ChangeFilterEvent extends BaseEvent {

    private static final String EVENT_NAME = "CHANGE_FILTER";

    private @SerializedName("project_id") long projectId = -1;
    private @FilterType @SerializedName("to") String filter = null;


    public ChangeFilterEvent() {
        super(EVENT_NAME);
    }

    public ChangeFilterEvent projectId(long value) {
        this.projectId = value;
        return this;
    }

    public ChangeFilterEvent filter(@FilterType String value) {
        this.filter = value;
        return this;
    }
}
