/*
 * Mutable record of one row of the status table: the row id, the project it refers to, the
 * notification time and whether it has been notified. toString formats notificationTime as a Date,
 * so the value is read as epoch milliseconds.
 */
package com.velnenor.moviecreator.rmm.project;

import java.util.Date;
import java.util.Objects;

public class Status {
    public long id;
    public long projectId;
    public long notificationTime;
    public boolean isNotified;

    public Status(long id, long projectId, long notificationTime, boolean isNotified) {
        this.id = id;
        this.projectId = projectId;
        this.notificationTime = notificationTime;
        this.isNotified = isNotified;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Objects.hashCode(this)
                + "{id=" + id
                + ", projectId=" + projectId
                + ", notificationTime=\"" + new Date(notificationTime) + "\""
                + ", isNotified=" + isNotified
                + ", " + "}";
    }

}
