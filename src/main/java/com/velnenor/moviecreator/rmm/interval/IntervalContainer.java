package com.velnenor.moviecreator.rmm.interval;

import java.util.List;

/**
 * Represents an {@linkplain IInterval} that can possesses other IInterval's.
 */
public interface IntervalContainer extends IInterval {

    /**
     * Adds an Interval to the list of IInterval's.
     */
    void addInternalInterval(IInterval interval);

    /**
     * Takes an List of IInterval and appends all to the list of IInterval's.
     */
    void addInternalIntervals(List<IInterval> internalIntervals);

    /**
     * @return The list of IInterval's.
     */
    List<IInterval> getInternalIntervals();

    /**
     * Copies all IInterval's from the given {@linkplain IntervalContainer}.
     */
    void copyIntervalsFrom(IntervalContainer interval);

    /**
     * Removes a certain IInterval from the list of IInterval's.
     */
    void removeInternalInterval(IInterval interval);

    /**
     * Removes all IInterval's from the list of IInterval's.
     */
    void removeAllInternalIntervals();

    /**
     * Creates a copy of this IntervalContainer with the same boundaries, where internal
     * IntervalContainer's are deep copied as well.
     * @return {@linkplain IntervalContainer}
     */
    IntervalContainer createDeepCopy();
}
