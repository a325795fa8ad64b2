package com.velnenor.moviecreator.rmm.meta.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps a video path and caches only whether SVMF exists, never the bytes themselves.
 */
public class VideoMetaFetcher implements Parcelable {
    private final String mPath;

    private enum SvmfStatus implements Parcelable {
        HAS_SVMF, NO_SVMF, UNKNOWN;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The status is parcelled as its ordinal, so reordering the constants changes what
            // existing parcels decode to.
            dest.writeInt(this.ordinal());
        }

        public static final Parcelable.Creator<SvmfStatus> CREATOR = new Parcelable.Creator<SvmfStatus>() {
            public SvmfStatus createFromParcel(Parcel in) {
                return values()[in.readInt()];
            }

            public SvmfStatus[] newArray(int size) {
                return new SvmfStatus[size];
            }
        };
    }

    /**
     * Stays UNKNOWN until fetchSvmf runs.
     */
    private SvmfStatus mSvmfStatus = SvmfStatus.UNKNOWN;

    private VideoMetaFetcher(Parcel inParcel) {
        mPath = inParcel.readString();
        // Reads must match the write order in writeToParcel: path first, then status.
        mSvmfStatus = (SvmfStatus) inParcel.readValue(SvmfStatus.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeValue(mSvmfStatus);
    }

    public static final Parcelable.Creator<VideoMetaFetcher> CREATOR = new Parcelable.Creator<VideoMetaFetcher>() {
        public VideoMetaFetcher createFromParcel(Parcel in) {
            return new VideoMetaFetcher(in);
        }

        public VideoMetaFetcher[] newArray(int size) {
            return new VideoMetaFetcher[size];
        }
    };

    public VideoMetaFetcher(String path) {
        mPath = path;
    }

    /**
     * Calling this method is expensive, since it 'fetches' SVMF data from source. Fetched data is
     * not stored here, so client is responsible for storing data further on.
     *
     * @return the SVMF data, or null if there is none
     */
    public byte[] fetchSvmf() {
        byte[] svmfMeta = SvmfMetaGetter.getSvmfMeta(mPath);
        // Every fetch refreshes the cached status.
        mSvmfStatus = (svmfMeta != null) ? SvmfStatus.HAS_SVMF : SvmfStatus.NO_SVMF;
        return svmfMeta;
    }

    /**
     * Calling this method has less overhead once the SVMF status is known.
     *
     * @return true if the video has SVMF data
     */
    public boolean hasSvmf() {
        switch (mSvmfStatus) {
            case HAS_SVMF:
                return true;
            case NO_SVMF:
                return false;
            case UNKNOWN:
            default:
                // UNKNOWN costs a full fetch. The bytes are discarded but the status is cached, so
                // later calls are cheap.
                return fetchSvmf() != null ? true : false;
        }
    }
}
