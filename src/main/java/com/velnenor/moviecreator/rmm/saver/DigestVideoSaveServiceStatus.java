package com.velnenor.moviecreator.rmm.saver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the share flag, URL, error code and state name go through writeToParcel and readFromParcel.
 */
public class DigestVideoSaveServiceStatus implements Parcelable {

    private boolean mShare;
    private String mUrl;
    private int mErrorCode;
    private String mSaveState;
    private String[] mExportResolutions;
    private String[] mExportEntries;

    /**
     * Constructor.
     */
    public DigestVideoSaveServiceStatus() {
        mShare = false;
        // The state is kept as the enum name, so it crosses a parcel as a plain string.
        mSaveState = DigestVideoSaveService.SaveState.PREPARED.name();
        mExportResolutions = null;
        mExportEntries = null;
    }

    /**
     * Constructor.
     *
     * @param src Parcel
     */
    public DigestVideoSaveServiceStatus(Parcel src) {
        // The fields are restored in the order writeToParcel wrote them.
        readFromParcel(src);
    }

    /**
     * Set the share mode.
     * @param share true - share the digest video.
     *              false - not share
     */
    public void setShare(boolean share) {
        mShare = share;
    }

    /**
     * Get the share mode.
     * @return mode value
     */
    public boolean getShare() {
        return mShare;
    }

    /**
     * Set save state.
     * @param state SaveState object
     */
    public void setSaveState(DigestVideoSaveService.SaveState state) {
        // A null state throws NullPointerException here.
        mSaveState = state.name();
    }

    /**
     * Get the current state of saving process.
     *
     * @return the current state
     */
    public DigestVideoSaveService.SaveState getSaveState() {
        // valueOf throws if mSaveState is null or matches no SaveState constant, for example a
        // name read from a parcel.
        return DigestVideoSaveService.SaveState.valueOf(mSaveState);
    }

    /**
     * Set error code.
     * @param errorCode error code
     */
    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Get the error code.
     * @return the error code
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Set url of the saved movie file.
     *
     * @param url url
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Get URL.
     * @return the saved movie URL
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Set export resolutions.
     * @param exportResolutions array of string
     */
    public void setExportResolutions(String[] exportResolutions) {
        // A null argument leaves the previous value in place rather than clearing it.
        if (exportResolutions != null) {
            // The array is copied, so later changes to the caller's array do not reach this
            // object.
            mExportResolutions = new String[exportResolutions.length];
            System.arraycopy(exportResolutions, 0, mExportResolutions, 0, exportResolutions.length);
        }
    }

    /**
     * Set export entries.
     * @param exportEntries array of string
     */
    public void setExportEntries(String[] exportEntries) {
        // A null argument keeps the previous entries, as in setExportResolutions.
        if (exportEntries != null) {
            mExportEntries = new String[exportEntries.length];
            System.arraycopy(exportEntries, 0, mExportEntries, 0, exportEntries.length);
        }
    }

    /**
     * Get the video resolution list
     * @return array of string
     */
    public String[] getExportResolutions() {
        // Returns a copy, or null if nothing was set, so callers cannot change the stored array.
        String[] exportResolutions = null;
        if (mExportResolutions != null) {
            exportResolutions = new String[mExportResolutions.length];
            System.arraycopy(mExportResolutions, 0, exportResolutions, 0,
                    mExportResolutions.length);
        }
        return exportResolutions;
    }

    /**
     * Get export entries.
     * @return array of string
     */
    public String[] getExportEntries() {
        String[] exportEntries = null;
        if (mExportEntries != null) {
            exportEntries = new String[mExportEntries.length];
            System.arraycopy(mExportEntries, 0, exportEntries, 0, mExportEntries.length);
        }
        return exportEntries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly. The boolean travels as one byte, 1 or
        // 0.
        dest.writeByte((byte) (mShare ? 1 : 0));
        dest.writeString(mUrl);
        dest.writeInt(mErrorCode);
        dest.writeString(mSaveState);
    }

    /**
     * CREATOR of the Parcelable interface.
     */
    public static final Parcelable.Creator<DigestVideoSaveServiceStatus> CREATOR =
            new Parcelable.Creator<DigestVideoSaveServiceStatus>() {
                @Override
                public DigestVideoSaveServiceStatus createFromParcel(Parcel source) {
                    return new DigestVideoSaveServiceStatus(source);
                }

                @Override
                public DigestVideoSaveServiceStatus[] newArray(int size) {
                    return new DigestVideoSaveServiceStatus[size];
                }
            };

    private void readFromParcel(Parcel src) {
        // Any nonzero byte reads as true.
        mShare = src.readByte() != 0;
        mUrl = src.readString();
        mErrorCode = src.readInt();
        mSaveState = src.readString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mShare=").append(mShare).append(", ");
        sb.append("mUrl=").append(mUrl).append(", ");
        sb.append("mErrorCode=").append(mErrorCode).append(", ");
        sb.append("mSaveState=").append(mSaveState);
        return sb.toString();
    }
}
