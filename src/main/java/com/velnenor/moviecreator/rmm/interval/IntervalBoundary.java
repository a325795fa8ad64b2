package com.velnenor.moviecreator.rmm.interval;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents the boundaries of the video interval. The timeUs contains a presentation
 * timestamp in microseconds. The type of this timestamp can either be a video timestamp or a audio
 * timestamp. type stores the {@linkplain Type} that provides extra information describing the
 * timeUs.
 */
public class IntervalBoundary implements Parcelable {

    /**
     * Defines how timeUs should be interpreted. The timestamp may or may not refer to
     * either video or audio and as an extra it may contain presentation time of a duration
     */
    public static enum Type {
        /**
         * Defines that the back side of the boundary is at a specific time in the video stream
         */
        VIDEO_TIME,
        /**
         * Defines that the back side of the boundary is at a specific time in the video stream at a
         * sync frame
         */
        VIDEO_TIME_SYNC_FRAME,
        /**
         * Defines that the back side of the boundary corresponds to the first audio sample before
         * a sync frame corresponding to VIDEO_TIME_SYNC_FRAME equal to currently stored
         */
        AUDIO_TIME_BEFORE_VIDEO_SYNC_FRAME,
        /**
         * Defines that the back side of the boundary is at a specific time in the audio stream
         */
        AUDIO_TIME,
        /**
         * Defines that the back side of the boundary is at a specific duration
         */
        DURATION_TIME
    }

    /**
     * The timestamp of this interval boundary.
     */
    public final long timeUs;

    /**
     * The type of the timestamp {@linkplain Type}.
     */
    public final Type type;

    /**
     * No ordering between boundaries is checked here. Interval's duration is out minus in.
     */
    public IntervalBoundary(long timeUs, Type frameType) {
        this.timeUs = timeUs;
        this.type = frameType;
    }

    /* Parcelable interface */

    public IntervalBoundary(Parcel in) {
        this.timeUs = in.readLong();
        // The type is restored by its enum name. Type.valueOf throws IllegalArgumentException for
        // a name that is not a constant, so renaming a constant breaks parcels that were already
        // written.
        this.type = Type.valueOf(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor: the long first, then the type name.
        dest.writeLong(timeUs);
        dest.writeString(type.toString());
    }

    /**
     * Interval and its subclasses read both boundaries through this creator.
     */
    public static final Parcelable.Creator<IntervalBoundary> CREATOR
            = new Parcelable.Creator<IntervalBoundary>() {
        @Override
        public IntervalBoundary createFromParcel(Parcel in) {
            return new IntervalBoundary(in);
        }

        @Override
        public IntervalBoundary[] newArray(int size) {
            return new IntervalBoundary[size];
        }
    };

}
