/*
 * Holds one thumbnail bitmap together with the state of its load request. release recycles the
 * bitmap and resets the status to NONE, so the slot reads as never requested and can be requested
 * again.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.graphics.Bitmap;

public class ThumbnailImageContainer {

    private RequestStatus mStatus = RequestStatus.NONE;
    private Bitmap mThumbnail;

    public enum RequestStatus {
        NONE,
        REQUESTED,
        COMPLETED,
        FAILED
    }

    public RequestStatus getStatus() {
        return mStatus;
    }

    public void setStatus(final RequestStatus status) {
        mStatus = status;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(final Bitmap bitmap) {
        mThumbnail = bitmap;
    }

    public void release() {
        if (mThumbnail != null && !mThumbnail.isRecycled()) {
            mThumbnail.recycle();
        }
        mThumbnail = null;
        mStatus = RequestStatus.NONE;
    }

}
