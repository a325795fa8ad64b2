/*
 * Reports a movie export with its project id, length in seconds and output resolution, each under
 * its snake_case JSON key; setters chain after the constructor.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The movie is exported.
 */
public class ExportEvent extends BaseEvent {

    private static final String EVENT_NAME = "EXPORT";

    private @SerializedName("project_id") long projectId = -1;
    /**
     * An int of whole seconds, so a caller holding a fractional length must convert it first;
     * stays -1 if durationSec() is never called.
     */
    private @SerializedName("duration_sec") int durationSec = -1;
    private @ResolutionType @SerializedName("resolution") String resolution = null;


    public ExportEvent() {
        super(EVENT_NAME);
    }

    public ExportEvent projectId(long value) {
        this.projectId = value;
        return this;
    }

    public ExportEvent durationSec(int sec) {
        this.durationSec = sec;
        return this;
    }

    public ExportEvent resolution(@ResolutionType String value) {
        this.resolution = value;
        return this;
    }
}
