/*
 * Maps original media time to presentation time by a constant factor: original time times the
 * slowness gives presentation time, and dividing goes back. The mapping lives in a
 * TimeInterpolator, which is either the built-in linear one made from the slowness or one passed
 * in, and every interpolation and the presentation duration go through it. Only the slowness is
 * stored in the Parcel, after the boundaries, and reading rebuilds the linear interpolator from
 * it.
 */
package com.velnenor.moviecreator.rmm.interval.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.interval.Interval;
import com.velnenor.moviecreator.rmm.interval.IntervalBoundary;
import com.velnenor.moviecreator.rmm.interval.IntervalType;

/**
 * Adds speed changing support to the basic implementation Interval
 */
public class SpeedChangeInterval extends Interval implements Parcelable {

    public static interface TimeInterpolator {

        long getOriginalTimeInterpolation(long presentationTimeUs);

        long getPresentationTimeInterpolation(long originalTimeUs);
    }

    static class TimeInterpolatorImpl implements TimeInterpolator {

        private final float mSlowness;

        public TimeInterpolatorImpl(float slowness) {
            mSlowness = slowness;
        }

        @Override
        public long getOriginalTimeInterpolation(long presentationTimeUs) {
            // Inverse of the presentation mapping, truncated toward zero by the cast. Example:
            // slowness 2 maps 1000000 µs back to 500000 µs.
            return (long) (presentationTimeUs / mSlowness);
        }

        @Override
        public long getPresentationTimeInterpolation(long originalTimeUs) {
            // Example: slowness 2 turns 500000 µs of original time into 1000000 µs of presentation
            // time.
            return (long) (originalTimeUs * mSlowness);
        }

    }

    private final TimeInterpolator mInterpolator;
    /**
     * Defaults to 1.0, and only the slowness constructor changes it.
     */
    private float mSlowness = 1.0f;

    public SpeedChangeInterval(long in, IntervalBoundary.Type inBoundaryType, long out,
            IntervalBoundary.Type outBoundaryType, float slowness) {
        super(in, inBoundaryType, out, outBoundaryType);
        mSlowness = slowness;
        mInterpolator = new TimeInterpolatorImpl(mSlowness);
    }

    public SpeedChangeInterval(long in, IntervalBoundary.Type inBoundaryType, long out,
            IntervalBoundary.Type outBoundaryType, TimeInterpolator interpolator) {
        super(in, inBoundaryType, out, outBoundaryType);
        // mSlowness keeps its default of 1.0 here, which is what getSpeed returns and what
        // writeToParcel stores.
        mInterpolator = interpolator;
    }

    /**
     * Returns the stored slowness factor; SmoothSpeedChangeInterval uses it as the slowness of its
     * middle section.
     */
    public float getSpeed() {
        return mSlowness;
    }

    @Override
    public long getPresentationDurationUs() {
        // The presentation length is the mapped original duration; e.g. 2000000 µs at slowness 0.5
        // gives 1000000 µs.
        return mInterpolator.getPresentationTimeInterpolation(getOriginalDurationUs());
    }

    @Override
    public long getPresentationTimeInterpolation(long originalTimeUs) {
        return mInterpolator.getPresentationTimeInterpolation(originalTimeUs);
    }

    @Override
    public long getOriginalTimeInterpolation(long presentationTimeUs) {
        return mInterpolator.getOriginalTimeInterpolation(presentationTimeUs);
    }

    @Override
    public IntervalType getType() {
        return IntervalType.SpeedChangeInterval;
    }


    /* Parcelable */

    protected SpeedChangeInterval(Parcel in) {
        // Order matters: the superclass reads the boundaries first, then the slowness that
        // writeToParcel writes last.
        super(in);
        mSlowness = in.readFloat();
        mInterpolator = new TimeInterpolatorImpl(mSlowness);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(mSlowness);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SpeedChangeInterval> CREATOR
            = new Parcelable.Creator<SpeedChangeInterval>() {
        @Override
        public SpeedChangeInterval createFromParcel(Parcel in) {
            return new SpeedChangeInterval(in);
        }

        @Override
        public SpeedChangeInterval[] newArray(int size) {
            return new SpeedChangeInterval[size];
        }
    };
}
