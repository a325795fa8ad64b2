/*
 * Project whose overlay and background audio types are Void, so it holds only visual main track
 * intervals; both constructors pass everything on to Project.
 */
package com.velnenor.moviecreator.rmm.project;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Project object holding only visual main track intervals, without overlay or
 * background audio intervals.
 */
public class MinimumInfoProject extends Project<VisualIntervalBase, Void, Void> {

    /**
     * Required by Parcelable so the platform can rebuild instances from a Parcel through the
     * Parcel constructor below.
     */
    public static final Parcelable.Creator<MinimumInfoProject> CREATOR =
            new Parcelable.Creator<MinimumInfoProject>() {
        @Override
        public MinimumInfoProject createFromParcel(Parcel in) {
            return new MinimumInfoProject(in);
        }

        @Override
        public MinimumInfoProject[] newArray(int size) {
            return new MinimumInfoProject[size];
        }
    };

    public MinimumInfoProject(long id, String title, String subTitle, String thumbnailPath,
            long creationTime, long playCount, Orientation orientation, String themeName,
            String source, String sourceExtra) {
        super(id, title, subTitle, thumbnailPath, creationTime, playCount, orientation,
                themeName, source, sourceExtra);
    }

    /**
     * Constructor
     *
     * @param in Parcel to read parameters from
     */
    public MinimumInfoProject(Parcel in) {
        super(in);
    }
}
