/*
 * Holds where an image is drawn (a Rect and a right-to-left flag) and the path of its file, and
 * decodes the image only when asked.
 */
package com.velnenor.moviecreator.rmm.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class ImageLayout {

    private final String mImagePath;
    private final Rect mRect;
    private final boolean mIsRTLDirection;

    public ImageLayout(String imagePath, Rect rect, boolean isRTLDirection) {
        mImagePath = imagePath;
        mRect = rect;
        mIsRTLDirection = isRTLDirection;
    }

    public Rect getRect() {
        return mRect;
    }

    public boolean getIsRTLDirection() {
        return mIsRTLDirection;
    }

    public Bitmap getImage() {
        // Each call goes to BitmapUtil.createMutableBitmap with the stored path instead of caching
        // a result; a null path yields null.
        if (mImagePath == null) {
            return null;
        }
        return BitmapUtil.createMutableBitmap(mImagePath);
    }
}
