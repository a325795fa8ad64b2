package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * Facebook delete contents task event class.
 */
public class FacebookDeleteContentsTaskEvent extends BaseEvent {

    private static final String EVENT_NAME = "FB_DELETE_CONTENTS_TASK";

    /**
     * The SerializedName values are the keys written to the event. Renaming the Java fields does
     * not change them.
     */
    @SerializedName("is_need_process")
    private boolean isNeedProcess = false;

    @SerializedName("number_of_delete_contents")
    private int numDeleteContents = 0;

    @SerializedName("number_of_affected_projects")
    private int numAffectedProjects = 0;

    @SerializedName("is_logged_in")
    private boolean isLoggedIn = false;

    /**
     * Create Event.
     */
    public FacebookDeleteContentsTaskEvent() {
        super(EVENT_NAME);
    }

    /**
     * Mark the process as needed when contents and projects are both affected.
     * @return Me.
     */
    public FacebookDeleteContentsTaskEvent isNeedProcess() {
        // This only sets the flag and never clears it, so call it after both counts are set. For
        // example, 3 contents and 1 project sets it to true; 3 and 0 leaves it false.
        if ((0 < numDeleteContents) && (0 < numAffectedProjects)) {
            isNeedProcess = true;
        }
        return this;
    }

    /**
     * numDeleteContents.
     * @param numDeleteContents  numDeleteContents.
     * @return Me.
     */
    public FacebookDeleteContentsTaskEvent numDeleteContents(int numDeleteContents) {
        this.numDeleteContents = numDeleteContents;
        return this;
    }

    /**
     * numAffectedProjects.
     * @param numAffectedProjects  numAffectedProjects.
     * @return Me.
     */
    public FacebookDeleteContentsTaskEvent numAffectedProjects(int numAffectedProjects) {
        this.numAffectedProjects = numAffectedProjects;
        return this;
    }

    /**
     * Whether the account is currently logged in.
     * @param isLoggedIn Whether the account is currently logged in.
     * @return Me.
     */
    public FacebookDeleteContentsTaskEvent isLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
        return this;
    }
}
