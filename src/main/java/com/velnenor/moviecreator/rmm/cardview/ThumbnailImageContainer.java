package com.velnenor.moviecreator.rmm.cardview;

import android.graphics.Bitmap;

/**
 * A container instance holding of thumbnail bitmap and the status.
 */
class ThumbnailImageContainer {

    /**
     * Status moves from NONE to REQUESTED, then to COMPLETED or FAILED. release returns it to
     * NONE.
     */
    private RequestStatus mStatus = RequestStatus.NONE;
    private Bitmap mThumbnail;

    public enum RequestStatus {
        NONE,
        REQUESTED,
        COMPLETED,
        FAILED,
    }

    public RequestStatus getStatus() {
        return mStatus;
    }

    public void setStatus(RequestStatus status) {
        mStatus = status;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(Bitmap bitmap) {
        mThumbnail = bitmap;
    }

    /**
     * call this when you don't need the thumbnail image
     */
    public void release() {
        // The isRecycled check keeps a bitmap from being recycled twice.
        if (mThumbnail != null && !mThumbnail.isRecycled()) {
            mThumbnail.recycle();
        }
        mThumbnail = null;
        // Back to NONE, so createThumbnailImageOnBackground would request this slot again.
        mStatus = RequestStatus.NONE;
    }
}
