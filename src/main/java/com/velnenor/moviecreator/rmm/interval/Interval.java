/*
 * Abstract base for time intervals on the source timeline. It holds an immutable start and end
 * boundary in microseconds and supplies the shared parts of IInterval: the original duration (out
 * minus in), intersection with another interval, ordering by start time and Parcel storage of both
 * boundaries. Subclasses decide how original time maps to presentation time. Equality is object
 * identity, so list lookups and removals match only the same instance.
 */
package com.velnenor.moviecreator.rmm.interval;

import android.os.Parcel;

/**
 * Basic IInterval which supports storage and executing the basic IInterval methods without
 * transformation. This class supports Parcelable and can thus be sent in intents.
 */
public abstract class Interval implements IInterval {

    private final IntervalBoundary mIn;
    private final IntervalBoundary mOut;

    protected Interval(long in, IntervalBoundary.Type inBoundaryType, long out,
            IntervalBoundary.Type outBoundaryType) {
        mIn = new IntervalBoundary(in, inBoundaryType);
        mOut = new IntervalBoundary(out, outBoundaryType);
    }

    protected Interval(IntervalBoundary in, IntervalBoundary out) {
        mIn = in;
        mOut = out;
    }

    public IntervalBoundary getInBoundary() {
        return mIn;
    }

    public IntervalBoundary getOutBoundary() {
        return mOut;
    }

    public IInterval getOverlappingInterval(IInterval other) {
        // The intersection takes the later start and the earlier end. Equal values give a
        // zero-length interval, and only a start past the end gives null. Example: [2000000,
        // 5000000] and [4000000, 8000000] give [4000000, 5000000].
        final long timeUsIn = Math.max(getInBoundary().timeUs, other.getInBoundary().timeUs);
        final long timeUsOut = Math.min(getOutBoundary().timeUs, other.getOutBoundary().timeUs);
        if (timeUsIn > timeUsOut) {
            return null;
        }
        // The result maps time one to one and always carries AUDIO_TIME_BEFORE_VIDEO_SYNC_FRAME
        // and AUDIO_TIME boundary types, whatever the types of the two inputs were.
        return new Interval(timeUsIn, IntervalBoundary.Type.AUDIO_TIME_BEFORE_VIDEO_SYNC_FRAME,
                timeUsOut, IntervalBoundary.Type.AUDIO_TIME) {
            @Override
            public long getPresentationDurationUs() {
                return getOriginalDurationUs();
            }

            @Override
            public long getOriginalTimeInterpolation(long presentationTimeUs) {
                return presentationTimeUs;
            }

            @Override
            public long getPresentationTimeInterpolation(long originalTimeUs) {
                return originalTimeUs;
            }
        };
    }

    @Override
    public IntervalType getType() {
        return IntervalType.Interval;
    }

    @Override
    public boolean equals(Object o) {
        // Delegating to Object keeps equality as identity, so two intervals with the same
        // boundaries are still different elements.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }


    @Override
    public long getValueForComparison() {
        return mIn.timeUs;
    }

    @Override
    public int compareTo(IInterval another) {
        // Ordering follows the sign of the difference in comparison values, which is the start
        // time here, so sorted lists run by start.
        long diff = this.getValueForComparison() - another.getValueForComparison();
        if (diff < 0) {
            return -1;
        }
        return diff == 0 ? 0 : 1;
    }

    @Override
    public long getOriginalDurationUs() {
        return mOut.timeUs - mIn.timeUs;
    }


    /* Parcelable */

    protected Interval(Parcel in) {
        // Boundaries are read in the order writeToParcel writes them, start then end, and
        // subclasses read their own fields after these.
        mIn = IntervalBoundary.CREATOR.createFromParcel(in);
        mOut = IntervalBoundary.CREATOR.createFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mIn.writeToParcel(dest, flags);
        mOut.writeToParcel(dest, flags);
    }
}
