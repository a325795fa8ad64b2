/*
 * Builds UncompletedProject values: each public method fills fixed defaults and hands off to
 * createUncompletedProject. Latest projects get an empty title and subtitle and the past flag
 * false; past projects get the flag true.
 */
package com.velnenor.moviecreator.rmm.project.uncompleted;

public class UncompletedProjectFactory {
    public static UncompletedProject createLatestUncompletedProject(int slotCount, int maxSlotDuration) {
        return createUncompletedProject(-1L, "", "", slotCount, maxSlotDuration, false);
    }

    public static UncompletedProject createPastUncompletedProject(long id, String title, String subTitle, int slotCount, int maxSlotDuration) {
        return createUncompletedProject(id, title, subTitle, slotCount, maxSlotDuration, true);
    }

    /**
     * Same as the two-argument latest form, but keeps a known id instead of -1.
     */
    public static UncompletedProject createLatestUncompletedProject(long id, int slotCount, int maxSlotDuration) {
        return createUncompletedProject(id, "", "", slotCount, maxSlotDuration, false);
    }

    static UncompletedProject createUncompletedProject(long id, String title, String subTitle, int slotCount, int maxSlotDuration, boolean isPast) {
        return new UncompletedProject(id, title, subTitle, slotCount, maxSlotDuration, isPast);
    }

}
