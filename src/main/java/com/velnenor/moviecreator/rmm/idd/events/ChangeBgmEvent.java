/*
 * Reports a change of background music for one project; the new track is written under the JSON
 * key "to", and setters chain, as in new ChangeBgmEvent().projectId(3).bgm(BgmType.GALE).
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The BGM is changed.
 */
public class ChangeBgmEvent extends BaseEvent {

    private static final String EVENT_NAME = "CHANGE_BGM";

    private @SerializedName("project_id") long projectId = -1;
    private @BgmType @SerializedName("to") String bgm = null;


    public ChangeBgmEvent() {
        super(EVENT_NAME);
    }

    public ChangeBgmEvent projectId(long value) {
        this.projectId = value;
        return this;
    }

    public ChangeBgmEvent bgm(@BgmType String value) {
        this.bgm = value;
        return this;
    }
}
