package com.velnenor.moviecreator.rmm.codec.digest.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Digest Video Save Service status
 */
public class DigestVideoSaveServiceStatus implements Parcelable {

    /**
     * For share or save
     */
    private int mShare = 0;
    /**
     * Save state
     */
    private String mSaveState = DigestVideoSaveService.SaveState.PREPARED.name();

    /**
     * Error code
     */
    private int mErrorCode;

    /**
     * Saved File Uri
     */
    private String mUrl;

    /**
     * Resolutions for export. If not set, null
     */
    private String[] mExportResolutions = null;

    /**
     * Entries for export. If not set, null
     */
    private String[] mExportEntries = null;

    /**
     * The default constructor
     */
    public DigestVideoSaveServiceStatus() {
    }

    /**
     * Constructor used for class-provided creators.
     */
    public DigestVideoSaveServiceStatus(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Sets for share
     *
     * @param share boolean was it saved for share
     */
    public void setShare(boolean share) {
        // Kept as an int so it can be written with writeInt.
        mShare = share ? 1 : 0;
    }

    /**
     * Gets was it saved for share
     *
     * @return boolean was it saved for share
     */
    public boolean getShare() {
        return (mShare != 0);
    }

    /**
     * Sets save state
     *
     * @param saveState Save state
     */
    public void setSaveState(DigestVideoSaveService.SaveState saveState) {
        mSaveState = saveState.name();
    }

    /**
     * Gets save state
     *
     * @return Save state
     */
    public DigestVideoSaveService.SaveState getSaveState() {
        // valueOf throws if mSaveState does not name a SaveState constant, for example a null
        // string read from a parcel.
        return DigestVideoSaveService.SaveState.valueOf(mSaveState);
    }

    /**
     * Sets error code
     *
     * @param errorCode Error code
     */
    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Gets error code
     *
     * @return Error code
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Sets output file Uri
     *
     * @param url Output file Uri
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Gets output file Uri
     *
     * @return output file Uri
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Set resolutions for export.
     * Setting before the service actually started may result wrong values.
     *
     * @param resolutions Resolutions. 'null' is ignored.
     */
    public void setExportResolutions(String[] resolutions) {
        if (resolutions != null) {
            // The array is copied so later changes to the caller's array do not affect this
            // status. A null argument leaves the previous value in place.
            mExportResolutions = new String[resolutions.length];
            System.arraycopy(resolutions, 0, mExportResolutions, 0, resolutions.length);
        }
    }

    /**
     * Set entries for export.
     * Setting before the service actually started may result wrong values.
     *
     * @param entries Entries. 'null' is ignored.
     */
    public void setExportEntries(String[] entries) {
        if (entries != null) {
            mExportEntries = new String[entries.length];
            System.arraycopy(entries, 0, mExportEntries, 0, entries.length);
        }
    }

    /**
     * Returns resolutions for export. If the service hasn't yet set this information, it returns null.
     *
     * @return resolutions Resolutions. Getting 'null' means this instance does not have it.
     */
    public String[] getExportResolutions() {
        String[] result = null;

        // The caller gets a copy, so changing it does not alter this status.
        if (mExportResolutions != null) {
            result = new String[mExportResolutions.length];
            System.arraycopy(mExportResolutions, 0, result, 0, mExportResolutions.length);
        }

        return result;
    }

    /**
     * Returns entries for export. If the service hasn't yet set this information, it returns null.
     *
     * @return entries Entries. Getting 'null' means this instance does not have it.
     */
    public String[] getExportEntries() {
        String[] result = null;

        if (mExportEntries != null) {
            result = new String[mExportEntries.length];
            System.arraycopy(mExportEntries, 0, result, 0, mExportEntries.length);
        }

        return result;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Saves the information to an instance of the Parcel class.
     *
     * @param dest a parcelable instance
     * @param flags currently not used
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Only share, url, error code and state are written, so an instance read back from a
        // parcel has null export arrays. Field order must match readFromParcel.
        dest.writeInt(mShare);
        dest.writeString(mUrl);
        dest.writeInt(mErrorCode);
        dest.writeString(mSaveState);
    }

    /**
     * Extracts the information from the Parcel
     *
     * @param dest a parcelable instance
     */
    public void readFromParcel(Parcel dest) {
        // Fields must be read in the same order writeToParcel writes them.
        mShare = dest.readInt();
        mUrl = dest.readString();
        mErrorCode = dest.readInt();
        mSaveState = dest.readString();
    }

    @Override
    public String toString() {
        String ret = "";
        ret += "mShare=" + mShare + ", ";
        ret += "mUrl=" + mUrl + ", ";
        ret += "mErrorCode=" + mErrorCode + ", ";
        ret += "mSaveState=" + mSaveState;

        return ret;
    }

    /**
     * Required by Parcelable so the binder can rebuild the status returned from registerListener.
     */
    public static final Creator<DigestVideoSaveServiceStatus> CREATOR = new Creator<DigestVideoSaveServiceStatus>() {
        public DigestVideoSaveServiceStatus createFromParcel(Parcel source) {
            return new DigestVideoSaveServiceStatus(source);
        }

        public DigestVideoSaveServiceStatus[] newArray(int size) {
            return new DigestVideoSaveServiceStatus[size];
        }
    };
}
