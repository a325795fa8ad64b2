/*
 * Column names of the unfinished-project table, with _ID inherited from BaseColumns.
 */
package com.velnenor.moviecreator.rmm.project.uncompleted;

import android.provider.BaseColumns;

public interface UncompletedProjectColumns extends BaseColumns {
    public static final String TITLE = "title";
    public static final String SUBTITLE = "subtitle";
    public static final String NUM_OF_SLOTS = "num_of_slots";
    /**
     * Stores UncompletedProject.maxSlotDuration; the column name matches that field rather than
     * this constant's name.
     */
    public static final String MAX_SLOT_TIME = "max_slot_duration";
    public static final String IS_PAST = "is_past";
}
