/*
 * Reports that a movie was shared, with its project id plus a package name and class name under
 * "package_name" and "class_name". Those two are plain Strings with no @StringDef, so lint checks
 * no value there, and each stays null until its setter runs.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The movie is shared.
 */
public class ShareEvent extends BaseEvent {

    private static final String EVENT_NAME = "SHARE";

    private @SerializedName("project_id") long projectId = -1;
    private @SerializedName("package_name") String packageName = null;
    private @SerializedName("class_name") String className = null;


    public ShareEvent() {
        super(EVENT_NAME);
    }

    public ShareEvent projectId(long value) {
        this.projectId = value;
        return this;
    }

    public ShareEvent packageName(String value) {
        this.packageName = value;
        return this;
    }

    public ShareEvent className(String value) {
        this.className = value;
        return this;
    }
}
