/*
 * Trimmed window over source media that holds other intervals, such as speed changes, placed on
 * the same source timeline. Its two interpolation methods translate between time measured from the
 * trim start and presentation time. They walk the stored intervals in start order and add up how
 * much presentation time each one adds or removes within the window, clipping any that begin
 * before the trim start. The add methods keep the list sorted, and both walks depend on that
 * order. The Parcel form writes each stored interval's type tag before its data.
 */
package com.velnenor.moviecreator.rmm.interval.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.interval.IInterval;
import com.velnenor.moviecreator.rmm.interval.Interval;
import com.velnenor.moviecreator.rmm.interval.IntervalBoundary;
import com.velnenor.moviecreator.rmm.interval.IntervalContainer;
import com.velnenor.moviecreator.rmm.interval.IntervalType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements a system for cropping an media that other IInterval's can be linked to.
 */
public class TrimInterval extends Interval implements IntervalContainer {

    @SuppressWarnings("unused")
    private static final String TAG = "TrimInterval";

    /**
     * Re-sorted by compareTo (start time for Interval subclasses) after each add;
     * getInternalIntervals hands out this same list.
     */
    private ArrayList<IInterval> mInternalIntervals = new ArrayList<>();

    public TrimInterval(long in, IntervalBoundary.Type inBoundaryType, long out,
            IntervalBoundary.Type outBoundaryType) {
        super(in, inBoundaryType, out, outBoundaryType);
    }

    @Override
    public long getPresentationDurationUs() {
        // Presentation length of the whole window: the mapped trimmed duration, out minus in.
        return getPresentationTimeInterpolation(getOriginalDurationUs());
    }

    @Override
    public long getOriginalTimeInterpolation(long presentationTimeUs) {
        final long trimIn = getInBoundary().timeUs;
        final long trimOut = getOutBoundary().timeUs;

        final int n = mInternalIntervals.size();
        // Presentation time minus original time, summed over the intervals up to the point; the
        // result is presentationTimeUs minus this sum.
        long prepend = 0;
        for (int i = 0; i < n; i++) {

            IInterval other = mInternalIntervals.get(i);
            final long otherIn = other.getInBoundary().timeUs;
            final long otherOut = other.getOutBoundary().timeUs;

            // Intervals that miss the window, by the same test getOverlappingInterval uses, are
            // skipped.
            if (!(Math.max(trimIn, otherIn) > Math.min(trimOut, otherOut))) {
                if (otherIn < trimIn) {
                    // For an interval starting before the trim, only its part from trimIn to its
                    // end counts, and its presentation length p is the mapping of that length
                    // measured from the interval's own start.
                    final long internalTimeUs
                            = otherOut - trimIn;
                    final long p = other.getPresentationTimeInterpolation(internalTimeUs);
                    // The point lies inside this clipped interval, so its own inverse mapping
                    // gives the remaining offset and the walk stops.
                    if (p + prepend >= presentationTimeUs) {
                        prepend += presentationTimeUs - other
                                .getOriginalTimeInterpolation(presentationTimeUs);
                        break;
                    }
                    prepend += p - internalTimeUs;
                } else {
                    // Presentation time, counted from the trim start, at which this interval
                    // begins: its original offset plus what earlier intervals added.
                    final long internalTimeUs =
                            otherIn + prepend - trimIn;
                    // Whole interval ends before the point, so add its full extra presentation
                    // time. Example: trim from 1000000, slowness 2 over 2000000-3000000 and a
                    // point at 4000000 give start 1000000, end 3000000, prepend 1000000 and result
                    // 3000000.
                    if (other.getPresentationDurationUs() + internalTimeUs < presentationTimeUs) {
                        prepend += other.getPresentationDurationUs()
                                - other.getOriginalDurationUs();
                    } else if (internalTimeUs < presentationTimeUs) {
                        // The point falls inside this interval: invert its mapping for the part
                        // inside and stop. If the interval starts at or after the point, nothing
                        // is added.
                        long internalPresentationTime = presentationTimeUs - internalTimeUs;
                        long internalOriginalTime = other
                                .getOriginalTimeInterpolation(internalPresentationTime);
                        prepend += internalPresentationTime - internalOriginalTime;
                        break;
                    }
                }
            }
        }
        return presentationTimeUs - prepend;
    }

    @Override
    public long getPresentationTimeInterpolation(long originalTimeUs) {

        final long trimIn = getInBoundary().timeUs;
        final long trimOut = getOutBoundary().timeUs;

        // The input is relative to the trim start, while stored intervals sit on the source
        // timeline, so the walk compares against the absolute time.
        final long originalTimeAdjusted = originalTimeUs + trimIn;

        final int n = mInternalIntervals.size();
        long delta = 0;

        for (int i = 0; i < n; i++) {
            final IInterval other = mInternalIntervals.get(i);
            final long otherIn = other.getInBoundary().timeUs;
            final long otherOut = other.getOutBoundary().timeUs;

            // The list is sorted by start, so once an interval starts past the point no later one
            // can affect it.
            if (otherIn > originalTimeAdjusted) {
                break;
            }
            if (Math.max(trimIn, otherIn) > Math.min(trimOut, otherOut)) {
                continue;
            }
            // The interval is still running at the point, so add only the extra presentation time
            // up to the point, then stop.
            if (otherOut >= originalTimeAdjusted) {
                if (otherIn < trimIn) {
                    // For an interval that began before the trim, the part before trimIn is
                    // subtracted, so only time inside the window counts.
                    delta += other
                            .getPresentationTimeInterpolation(originalTimeAdjusted -
                                    otherIn)
                            - other.getPresentationTimeInterpolation(trimIn - otherIn)
                            - (originalTimeAdjusted - trimIn);
                } else {
                    delta += other.getPresentationTimeInterpolation(originalTimeAdjusted -
                            otherIn)
                            - originalTimeAdjusted + otherIn;
                }
                break;
            } else {
                if (otherIn < trimIn) {
                    // Interval wholly behind the point: add its full extra time, minus the part
                    // before trimIn when it started earlier. Example: trim from 1000000, slowness
                    // 2 over 2000000-3000000 and input 3000000 give delta 1000000 and result
                    // 4000000.
                    delta += other.getPresentationDurationUs() -
                            other.getPresentationTimeInterpolation(trimIn - otherIn)
                            - (otherOut - trimIn);
                } else {
                    delta += other.getPresentationDurationUs() - other.getOriginalDurationUs();
                }
            }

        }

        return originalTimeUs + delta;
    }

    @Override
    public IntervalType getType() {
        return IntervalType.TrimInterval;
    }

    @Override
    public void addInternalInterval(IInterval interval) {
        // Intervals with no overlap are dropped without notice. Touching at a single instant still
        // counts, because only a start past the end yields null.
        IInterval overlappedWithThis = getOverlappingInterval(interval);
        if (overlappedWithThis == null) {
            return;
        }
        mInternalIntervals.add(interval);
        // Re-sorting after each add keeps the order that both interpolation walks depend on.
        Collections.sort(mInternalIntervals);
    }

    @Override
    public void addInternalIntervals(List<IInterval> internalIntervals) {
        // Unlike addInternalInterval, this adds without the overlap check and keeps duplicates.
        mInternalIntervals.addAll(internalIntervals);
        Collections.sort(mInternalIntervals);
    }

    @Override
    public List<IInterval> getInternalIntervals() {
        // Returns the live list, not a copy: changes made through it reach this interval and are
        // not re-sorted.
        return mInternalIntervals;
    }

    @Override
    public void copyIntervalsFrom(IntervalContainer other) {
        mInternalIntervals.addAll(other.getInternalIntervals());
        Collections.sort(mInternalIntervals);
    }

    @Override
    public void removeInternalInterval(IInterval interval) {
        // List.remove uses equals, which for Interval is identity, so only the first occurrence of
        // the same instance is removed.
        mInternalIntervals.remove(interval);
    }

    @Override
    public void removeAllInternalIntervals() {
        mInternalIntervals.clear();
    }

    @Override
    public IntervalContainer createDeepCopy() {
        // The copy has the same boundaries. Nested containers are copied recursively, and other
        // intervals are shared by reference.
        TrimInterval result = new TrimInterval(
                getInBoundary().timeUs, getInBoundary().type,
                getOutBoundary().timeUs,getOutBoundary().type);
        for (IInterval iInterval : mInternalIntervals) {
            if (iInterval instanceof IntervalContainer) {
                // Create deep copy of internal intervals
                IntervalContainer deepCopy = ((IntervalContainer)iInterval).createDeepCopy();
                // Copies go through addInternalInterval, so any stored interval that does not
                // overlap this range is left out of the copy.
                result.addInternalInterval(deepCopy);
            } else {
                result.addInternalInterval(iInterval);
            }
        }
        return result;
    }

    /* Parcelable */

    protected TrimInterval(Parcel in) {
        super(in);
        // The count comes first, then a type name and its data for each element, matching
        // writeToParcel.
        int internalLen = in.readInt();
        IInterval interval;
        for (int i = 0; i < internalLen; i++) {
            // Only the three listed types can be read back. IntervalType.Interval reaches the
            // default branch and throws, and an unknown name makes valueOf throw.
            switch (IntervalType.valueOf(in.readString())) {
                case TrimInterval:
                    interval = TrimInterval.CREATOR.createFromParcel(in);
                    break;
                case SpeedChangeInterval:
                    interval = SpeedChangeInterval.CREATOR.createFromParcel(in);
                    break;
                case SmoothSpeedChangeInterval:
                    interval =
                            SmoothSpeedChangeInterval.CREATOR.createFromParcel(in);
                    break;
                default:
                    throw new RuntimeException("Due to unkown type, can't be restored");
            }
            // The list is not re-sorted here, so it keeps the order in which it was written.
            mInternalIntervals.add(interval);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        int n = mInternalIntervals.size();
        dest.writeInt(n);
        for (int i = 0; i < n; i++) {
            IInterval interval = mInternalIntervals.get(i);
            // The type tag lets the reading constructor choose the creator, and the element's own
            // data follows it.
            dest.writeString(interval.getType().toString());
            interval.writeToParcel(dest, flags);
        }
    }

    public static final Parcelable.Creator<TrimInterval> CREATOR
            = new Parcelable.Creator<TrimInterval>() {
        @Override
        public TrimInterval createFromParcel(Parcel in) {
            return new TrimInterval(in);
        }

        @Override
        public TrimInterval[] newArray(int size) {
            return new TrimInterval[size];
        }
    };

}
