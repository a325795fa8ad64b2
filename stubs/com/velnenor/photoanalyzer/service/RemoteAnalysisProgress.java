package com.velnenor.photoanalyzer.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the progress report of the photo analyzer app's service
 * (com.velnenor.photoanalyzer), which is another app and served by no registry: how many images
 * there are and how many have been analyzed. Only the members the app calls.
 */
public class RemoteAnalysisProgress implements Parcelable {

    private final int mImageCount;
    private final int mAnalyzedImageCount;

    RemoteAnalysisProgress(int imageCount, int analyzedImageCount) {
        mImageCount = imageCount;
        mAnalyzedImageCount = analyzedImageCount;
    }

    public int getImageCount() {
        return mImageCount;
    }

    public int getAnalyzedImageCount() {
        return mAnalyzedImageCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mImageCount);
        dest.writeInt(mAnalyzedImageCount);
    }

    public static final Creator<RemoteAnalysisProgress> CREATOR =
            new Creator<RemoteAnalysisProgress>() {
                @Override
                public RemoteAnalysisProgress createFromParcel(Parcel in) {
                    return new RemoteAnalysisProgress(in.readInt(), in.readInt());
                }

                @Override
                public RemoteAnalysisProgress[] newArray(int size) {
                    return new RemoteAnalysisProgress[size];
                }
            };
}
