/*
 * A Project whose main-track and background-music interval types are Void, so it carries only its
 * header fields and overlay text intervals. The add methods for those two tracks do nothing, and
 * the indexed variants always report failure by returning false.
 */
package com.velnenor.moviecreator.rmm.project.summary;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.TextInterval;

/**
 * A Project holding just a basic set of properties.
 * Useful for displaying a list of projects without reading their actual contents from the
 * database.
 */
public class ProjectSummary extends Project<Void, TextInterval, Void> {
    /**
     * Package-private, so instances come only from ProjectSummaryFactory or from CREATOR.
     */
    ProjectSummary(long id, String title, String subTitle, String thumbnailPath,
            long creationTime, long playCount, Orientation orientation,
            String themeName, String source, String sourceExtra) {
        super(id, title, subTitle, thumbnailPath, creationTime, playCount,
                orientation, themeName, source, sourceExtra);
    }

    ProjectSummary(Parcel parcel) {
        super(parcel);
    }

    /**
     * Android finds this static field by name to rebuild a ProjectSummary, rather than a plain
     * Project, from a Parcel.
     */
    public static final Parcelable.Creator<ProjectSummary> CREATOR = new Parcelable.Creator<ProjectSummary>() {
        @Override
        public ProjectSummary createFromParcel(Parcel parcel) {
            return new ProjectSummary(parcel);
        }

        @Override
        public ProjectSummary[] newArray(int size) {
            return new ProjectSummary[size];
        }
    };

    @Override
    public void addMainTrackInterval(Void obj) {
    }

    @Override
    public boolean addMainTrackInterval(Void obj, int idx) {
        return false;
    }

    @Override
    public void addBgmInterval(Void obj) {
    }

    @Override
    public boolean addBgmInterval(Void obj, int idx) {
        return false;
    }
}
