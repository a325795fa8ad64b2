/*
 * Reports playback of a project with its total and elapsed whole seconds under "total_sec" and
 * "elapsed_sec"; either stays -1 until its setter is called, e.g. totalSec(60).elapsedSec(15) for
 * a quarter watched.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The movie is played.
 */
public class PlayEvent extends BaseEvent {

    private static final String EVENT_NAME = "PLAY";

    private @SerializedName("project_id") long projectId = -1;
    private @SerializedName("total_sec") int totalSec = -1;
    private @SerializedName("elapsed_sec") int elapsedSec = -1;


    public PlayEvent() {
        super(EVENT_NAME);
    }

    public PlayEvent projectId(long value) {
        this.projectId = value;
        return this;
    }

    public PlayEvent totalSec(int sec) {
        this.totalSec = sec;
        return this;
    }

    public PlayEvent elapsedSec(int sec) {
        this.elapsedSec = sec;
        return this;
    }
}
