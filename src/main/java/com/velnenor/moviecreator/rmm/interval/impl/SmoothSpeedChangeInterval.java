/*
 * Speed change whose slowness does not jump. Over an entering section it ramps linearly from the
 * entering slowness to the main slowness (getSpeed), holds that value through the middle, then
 * ramps linearly to the exiting slowness over an exiting section. Presentation time is the
 * integral of that slowness curve, so each ramp adds a quadratic term, and the original-time
 * mapping inverts it by solving the quadratic. Both constructors derive the section lengths from
 * the slownesses, and both interpolation methods must use the same three-region split.
 */
package com.velnenor.moviecreator.rmm.interval.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.interval.IntervalBoundary;
import com.velnenor.moviecreator.rmm.interval.IntervalType;

public class SmoothSpeedChangeInterval extends SpeedChangeInterval implements Parcelable {

    /**
     * Target presentation length of each ramp in milliseconds: a section of original length
     * 400*2/(slowness+end) ms, played at the average slowness (slowness+end)/2, lasts about 400
     * ms.
     */
    private static final float SMOOTH_SLOWNESS_SECTION = 400.0f;
    private final float mEnteringSlowness;
    private final float mExitingSlowness;
    /**
     * Original length in µs of the ramp out of the entering slowness. It is not final because the
     * constructors may halve it to fit a short interval.
     */
    private long mEnteringSectionOriginalLength;
    private long mExitingSectionOriginalLength;

    public SmoothSpeedChangeInterval(long in, IntervalBoundary.Type inBoundaryType, long out,
            IntervalBoundary.Type outBoundaryType, float slowness) {
        // Both ends are at slowness 1.0, so the clip ramps out of normal speed and back into it.
        this(in, inBoundaryType, 1.0f, out, outBoundaryType, 1.0f, slowness);
    }

    public SmoothSpeedChangeInterval(long in, IntervalBoundary.Type inBoundaryType,
            float enteringSlowness, long out, IntervalBoundary.Type outBoundaryType,
            float exitingSlowness, float slowness) {
        super(in, inBoundaryType, out, outBoundaryType, slowness);
        mEnteringSlowness = enteringSlowness;
        mExitingSlowness = exitingSlowness;
        // The ratio is cast to whole milliseconds before scaling to µs. Example: slowness 2 with
        // entering slowness 1 gives (long)(800/3) = 266, so 266000 µs.
        mEnteringSectionOriginalLength =
                (long) (SMOOTH_SLOWNESS_SECTION
                        * 2.0f / (slowness + mEnteringSlowness)) * 1000;
        mExitingSectionOriginalLength =
                (long) (SMOOTH_SLOWNESS_SECTION
                        * 2.0f / (slowness + mExitingSlowness)) * 1000;
        long duration = getOriginalDurationUs();
        // If the two ramps do not fit, each gets half the duration. Example: a 300000 µs interval
        // with two 266000 µs ramps gets 150000 µs each, leaving no middle section, or one µs when
        // the duration is odd.
        if (duration < mEnteringSectionOriginalLength + mExitingSectionOriginalLength) {
            mEnteringSectionOriginalLength = duration / 2;
            mExitingSectionOriginalLength = mEnteringSectionOriginalLength;
        }
    }

    float getEnteringSlowness() {
        return mEnteringSlowness;
    }

    float getExitingSlowness() {
        return mExitingSlowness;
    }

    @Override
    public long getPresentationDurationUs() {
        // Overridden because the inherited version uses the linear interpolator. With slowness 2,
        // both ends at 1 and a 1000000 µs duration, this gives 399000 + 936000 + 399000 = 1734000
        // µs.
        return getPresentationTimeInterpolation(getOriginalDurationUs());
    }

    @Override
    public long getPresentationTimeInterpolation(long originalTimeUs) {
        final float speed = getSpeed();
        final long originalDuration = getOriginalDurationUs();
        // Entering ramp: e*t + (speed-e)*t*(t/L)/2 integrates a slowness rising linearly from e to
        // speed. At t = L it equals L*(e+speed)/2, e.g. 266000 * 1.5 = 399000 µs. Times at or
        // below zero also fall into this branch.
        if (originalTimeUs <= mEnteringSectionOriginalLength) {
            return (long) (mEnteringSlowness * originalTimeUs)
                    + (long) ((speed - mEnteringSlowness) * originalTimeUs
                            * ((float) originalTimeUs / mEnteringSectionOriginalLength) / 2.0f);
        } else if (mEnteringSectionOriginalLength < originalTimeUs &&
                originalTimeUs <= originalDuration - mExitingSectionOriginalLength) {
            // Middle: the full presentation length of the entering ramp, plus speed times the time
            // past the ramp.
            return (long) (mEnteringSectionOriginalLength * mEnteringSlowness)
                    + (long) (mEnteringSectionOriginalLength * (speed - mEnteringSlowness) / 2)
                    + (long) (speed * (originalTimeUs - mEnteringSectionOriginalLength));
        } else {
            long speedChangePresentationBefore =
                    (long) (mEnteringSectionOriginalLength * mEnteringSlowness)
                            + (long) (mEnteringSectionOriginalLength * (speed - mEnteringSlowness)
                                    / 2);
            long speedPresentationChangeDuring =
                    (long) ((originalDuration - mEnteringSectionOriginalLength
                            - mExitingSectionOriginalLength) * speed);
            // For times within the interval startChangeTime is zero or negative, so
            // mExitingSectionOriginalLength + startChangeTime is the time already spent inside the
            // exiting ramp.
            long startChangeTime = originalTimeUs - originalDuration;
            // The exiting ramp adds speed times the elapsed ramp time, minus the quadratic term of
            // a slowness falling linearly from speed to the exiting slowness. At the interval's
            // end the ramp contributes L*(speed+exit)/2.
            return speedChangePresentationBefore + speedPresentationChangeDuring
                    + (long) (speed * (mExitingSectionOriginalLength + startChangeTime))
                    - (long) ((mExitingSectionOriginalLength + startChangeTime)
                            * ((speed - mExitingSlowness)
                             * ((float) (mExitingSectionOriginalLength
                                     + startChangeTime) / mExitingSectionOriginalLength) / 2));
        }
    }

    @Override
    public long getOriginalTimeInterpolation(long presentationTimeUs) {
        final float speed = getSpeed();
        final long originalDuration = getOriginalDurationUs();
        // Presentation length of the entering ramp, computed exactly as in
        // getPresentationTimeInterpolation so the region limits of the two methods line up.
        long enteringSectionPresentationDuration =
                (long) (mEnteringSectionOriginalLength * mEnteringSlowness)
                        + (long) (mEnteringSectionOriginalLength * (speed - mEnteringSlowness) / 2);
        if (presentationTimeUs <= enteringSectionPresentationDuration) {
            // Equal slownesses make the ramp linear, and the quadratic solution below would divide
            // by zero.
            if (speed == mEnteringSlowness) {
                return (long) (presentationTimeUs / speed);
            } else {
                // Positive root of (speed-e)/(2L)*t² + e*t = p. Example: speed 2, e 1, L 266000
                // and p 399000 give (sqrt(1+3)-1)/(1/266000) = 266000.
                return (long) ((Math.sqrt(mEnteringSlowness * mEnteringSlowness + 2
                        * presentationTimeUs * (speed - mEnteringSlowness)
                        / mEnteringSectionOriginalLength) - mEnteringSlowness)
                                / ((speed - mEnteringSlowness) / mEnteringSectionOriginalLength));

            }
        }
        long presentationChangeDuration = (long) (speed
                * (originalDuration - mEnteringSectionOriginalLength
                        - mExitingSectionOriginalLength));
        if (presentationTimeUs <= enteringSectionPresentationDuration
                + presentationChangeDuration) {
            // Middle: undo the constant slowness and shift by the length of the entering ramp.
            return (long) ((presentationTimeUs - enteringSectionPresentationDuration) / speed
                    + mEnteringSectionOriginalLength);
        } else {
            if (speed == mExitingSlowness) {
                return (long) (getOriginalDurationUs() - mExitingSectionOriginalLength
                        + (presentationTimeUs - enteringSectionPresentationDuration
                                - presentationChangeDuration) / speed);
            } else {
                // Root of speed*x - (speed-exit)/(2L)*x² = q, where q is the presentation time
                // inside the exiting ramp. The chosen root gives x = 0 at q = 0, and x is then
                // shifted to the start of the exiting ramp.
                return (long) ((-Math.sqrt(speed * speed - 2 * (speed - mExitingSlowness)
                        * ((presentationTimeUs - enteringSectionPresentationDuration
                                - presentationChangeDuration)) / mExitingSectionOriginalLength)
                        + speed) / ((speed - mExitingSlowness) / mExitingSectionOriginalLength)
                        + originalDuration - mExitingSectionOriginalLength);
            }
        }
    }

    @Override
    public IntervalType getType() {
        return IntervalType.SmoothSpeedChangeInterval;
    }

    /* Parcelable */

    protected SmoothSpeedChangeInterval(Parcel in) {
        super(in);
        mEnteringSlowness = in.readFloat();
        mExitingSlowness = in.readFloat();
        // Section lengths are not stored in the Parcel. They are recomputed here from the restored
        // slownesses, with the same clamp as the main constructor.
        mEnteringSectionOriginalLength = (long) (SMOOTH_SLOWNESS_SECTION
                * 2.0f / (getSpeed() + mEnteringSlowness)) * 1000;
        mExitingSectionOriginalLength = (long) (SMOOTH_SLOWNESS_SECTION
                * 2.0f / (getSpeed() + mExitingSlowness)) * 1000;
        long duration = getOriginalDurationUs();
        if (duration < mEnteringSectionOriginalLength + mExitingSectionOriginalLength) {
            mEnteringSectionOriginalLength = duration / 2;
            mExitingSectionOriginalLength = mEnteringSectionOriginalLength;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written after the superclass fields, in the order the Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeFloat(mEnteringSlowness);
        dest.writeFloat(mExitingSlowness);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SmoothSpeedChangeInterval> CREATOR
            = new Parcelable.Creator<SmoothSpeedChangeInterval>() {
        @Override
        public SmoothSpeedChangeInterval createFromParcel(Parcel in) {
            return new SmoothSpeedChangeInterval(in);
        }

        @Override
        public SmoothSpeedChangeInterval[] newArray(int size) {
            return new SmoothSpeedChangeInterval[size];
        }
    };
}
