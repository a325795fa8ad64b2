/*
 * Holds one media item's uri string, pixel width and height, date-taken timestamp and file path as
 * final fields, and carries it across process boundaries as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order (uri, width, height, dateTaken,
 * path); changing the order on one side only would read values into the wrong fields.
 */
package com.velnenor.moviecreator.rmm.meta;

import android.os.Parcel;
import android.os.Parcelable;

public class Meta implements Parcelable{

    @SuppressWarnings("WeakerAccess")
    public final String uri;
    @SuppressWarnings("WeakerAccess")
    public final int width;
    @SuppressWarnings("WeakerAccess")
    public final int height;
    @SuppressWarnings("WeakerAccess")
    public final long dateTaken;

    public final String path;


    public Meta(String uri, int width, int height, long dateTaken, String path) {
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.dateTaken = dateTaken;
        this.path = path;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change here must be
     * mirrored there.
     */
    protected Meta(Parcel in) {
        uri = in.readString();
        width = in.readInt();
        height = in.readInt();
        dateTaken = in.readLong();
        path = in.readString();
    }

    @Override
    public String toString() {

        // Labels follow each other with no separator, so width 10 and height 20 print as
        // "...width=10height=20...".
        StringBuilder builder = new StringBuilder();

        builder.append("uri=");
        builder.append(uri);

        builder.append("width=");
        builder.append(width);

        builder.append("height=");
        builder.append(height);

        builder.append("dateTaken=");
        builder.append(dateTaken);

        builder.append("path=");
        builder.append(path);
        return builder.toString();
    }

    /**
     * Parcelable requires this static CREATOR, which rebuilds each instance through the Parcel
     * constructor.
     */
    public static final Creator<Meta> CREATOR = new Creator<Meta>() {
        @Override
        public Meta createFromParcel(Parcel in) {
            return new Meta(in);
        }

        @Override
        public Meta[] newArray(int size) {
            return new Meta[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(dateTaken);
        dest.writeString(path);
    }
}
