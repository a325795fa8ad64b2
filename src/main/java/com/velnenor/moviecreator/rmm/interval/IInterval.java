package com.velnenor.moviecreator.rmm.interval;

import android.annotation.SuppressLint;
import android.os.Parcelable;

/**
 * This interface represents different tasks that a {@linkplain IInterval} must implement to work
 * correctly with the RenderMovieManager.
 */
@SuppressLint("ParcelCreator")
public interface IInterval extends Comparable<IInterval>, Parcelable {

    /**
     * @see IntervalBoundary
     * @return Start boundary of the interval. The time is determined by timeUs and type
     * determines how the presentation time should be interpreted.
     */
    IntervalBoundary getInBoundary();

    /**
     * @see IntervalBoundary
     * @return End boundary of the interval. The time is determined by timeUs and type
     * determines how the presentation time should be interpreted.
     */
    IntervalBoundary getOutBoundary();

    /**
     * @return A new interval representing the intersection of this Interval and other. Null if no
     * such Interval exists.
     */
    IInterval getOverlappingInterval(IInterval other);

    /**
     * Tag for the concrete kind. TrimInterval writes its name before each nested interval in a
     * parcel and uses it to choose the CREATOR when reading back.
     */
    IntervalType getType();

    /**
     * @return The duration of this IInterval before any transformation.
     */
    long getOriginalDurationUs();

    /**
     * @return The duration of this IInterval after it has been transformed by the IInterval.
     */
    long getPresentationDurationUs();

    /**
     * Interpolates the original time that corresponds to presentationTimeUs. Takes the boundaries
     * of this interval into concideration .
     *
     * @param presentationTimeUs The presentation time to interpolate.
     * @return The original time that correlates to presentationTimeUs.
     */
    long getOriginalTimeInterpolation(long presentationTimeUs);

    /**
     * Interpolates the presentation time that corresponds to originalTimeUs. Takes the boundaries
     * of this interval into concideration .
     *
     * @param originalTimeUs The original time to interpolate.
     * @return The presentation time that correlates to originalTimeUs.
     */
    long getPresentationTimeInterpolation(long originalTimeUs);

    /**
     * Sort key for compareTo. Interval returns the start time, so TrimInterval keeps its nested
     * intervals ordered by where they begin. Its interpolation loops depend on that order.
     */
    long getValueForComparison();
}
