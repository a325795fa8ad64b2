package com.velnenor.moviecreator.rmm.project;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Orientation of a highlight movie.
 * <p>
 * {@link #value()} is the number stored in the "orientation" column of the projects table. In
 * parcels and intents an orientation travels by its name.
 */
public enum Orientation implements Parcelable {
    LANDSCAPE(0),
    PORTRAIT(1),
    SQUARE(2),
    ULTRA_WIDE_LAND(3),
    ULTRA_WIDE_PORT(4);

    /**
     * Short edge over long edge of a landscape or portrait movie (16:9).
     */
    public static final float ASPECT_RATIO = 9f / 16f;

    /**
     * Short edge over long edge of an ultra-wide movie (21:9).
     */
    public static final float ASPECT_RATIO_ULTRA_WIDE = 9f / 21f;

    public static final Creator<Orientation> CREATOR = new Creator<Orientation>() {
        @Override
        public Orientation createFromParcel(Parcel in) {
            return valueOf(in.readString());
        }

        @Override
        public Orientation[] newArray(int size) {
            return new Orientation[size];
        }
    };

    private final int mValue;

    Orientation(int value) {
        mValue = value;
    }

    /**
     * @return the number stored in the database for this orientation.
     */
    public int value() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
