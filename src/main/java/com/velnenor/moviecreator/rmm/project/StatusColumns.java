/*
 * Column names of the status table, with _ID inherited from BaseColumns, plus the two integers
 * stored in is_notified.
 */
package com.velnenor.moviecreator.rmm.project;

import android.provider.BaseColumns;

@SuppressWarnings("PMD.AvoidConstantsInInterface")
interface StatusColumns extends BaseColumns {

    String PROJECT_ID = "project_id";
    String NOTIFICATION_TIME = "notification_time";
    String IS_NOTIFIED = "is_notified";

    int UNNOTIFIED = 0;
    int NOTIFIED = 1;

}
