/*
 * Decodes a photo file into a bitmap of a requested size and applies the orientation MediaStore
 * records for it. The constructor looks up that orientation and decides whether the rotation is
 * built into the bitmap itself. This happens for portrait or square projects when the photo is
 * turned 90 or 270 degrees. getScaledBitmap picks a subsample factor from the file's bounds, then
 * either rotates and scales, or just resizes. It also records the aspect ratio, which
 * getAspectRatio returns. That value is 0 until a decode has succeeded.
 */
package com.velnenor.moviecreator.rmm.renderer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;

/**
 * Holds information about the photo.
 *
 * * Can create scaled bitmap
 * * aspect ratio
 */
class PhotoInfo {

    private final String mPath;
    private final int mOriginalOrientation;
    /**
     * Zero when getScaledBitmap builds the rotation in, so callers that apply this value do not
     * rotate a second time.
     */
    private final int mOrientation;
    private final boolean mRotate;
    /**
     * Written only by getScaledBitmap, and it keeps its last value if a later decode returns null.
     */
    private float mAspectRatio;

    /**
     * Construct with photo information.
     *
     * @param resolver content resolver
     * @param path     file path
     * @param orientation orientation (portrait/square/landscape)
     */
    public PhotoInfo(ContentResolver resolver, String path, Orientation orientation) {
        mPath = path;
        mOriginalOrientation = getOrientation(resolver, path);
        mRotate = rotate(orientation, mOriginalOrientation);
        if (mRotate) {
            // skip default Exif rotation
            mOrientation = 0;
        } else {
            mOrientation = mOriginalOrientation;
        }
    }

    public int getOrientation() {
        return mOrientation;
    }

    public Bitmap getScaledBitmap(int destWidth, int destHeight) {
        BitmapFactory.Options opt = buildOptions(destWidth, destHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(mPath, opt);
        if (bitmap != null) {
            // assuming the final (rotated) frame has the same aspect ratio as
            // the decoded bitmap
            mAspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            if (mRotate) {
                // now invert the ratio because we want to expand/crop before
                // rotation
                mAspectRatio = (float) bitmap.getHeight() / bitmap.getWidth();
                bitmap = BitmapUtil.createRotatedScaledBitmap(bitmap, mOriginalOrientation, destWidth, destHeight);
            } else {
                // If the subsampled decode is already the exact target size, the resize step is
                // skipped.
                if (bitmap.getWidth() != destWidth || bitmap.getHeight() != destHeight) {
                    bitmap = BitmapUtil.resize(bitmap, destWidth, destHeight);
                }
            }
        }
        return bitmap;
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * Uses whole-number division of the long sides and of the short sides, and takes the smaller
     * factor so neither side drops below the target. Example: a 4000x3000 photo for 1280x720 gives
     * min(4000/1280 = 3, 3000/720 = 4) = 3. BitmapFactory rounds that down to 2 and decodes at
     * 2000x1500. A photo smaller than the target gives 0, which BitmapFactory treats as 1. A zero
     * target side throws ArithmeticException.
     */
    private int calcSampleSize(BitmapFactory.Options options, int destWidth, int destHeight) {
        int longSide = Math.max(options.outWidth, options.outHeight);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        int reqLongSide = Math.max(destWidth, destHeight);
        int reqShortSide = Math.min(destWidth, destHeight);
        int sampleSize = Math.min(longSide / reqLongSide, shortSide / reqShortSide);
        return sampleSize;
    }

    private BitmapFactory.Options buildOptions(int destWidth, int destHeight) {
        // setup decode options
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.Options options = BitmapUtil.getOptions(mPath);
        opt.inSampleSize = calcSampleSize(options, destWidth, destHeight);
        return opt;
    }

    /**
     * Landscape projects never rotate here, and a 180-degree photo keeps its orientation for the
     * caller to apply.
     */
    private boolean rotate(Orientation orientation, int originalPhotoOrientation) {
        // Only do rotation (expand/crop) if the photo orientation is different from project orientation.
        return ((orientation == Orientation.PORTRAIT ||
                orientation == Orientation.SQUARE) &&
                (originalPhotoOrientation == 90 || originalPhotoOrientation == 270));
    }

    /**
     * Matches the row by file path in external MediaStore images. It returns 0 when the query
     * gives no cursor or no row.
     */
    private int getOrientation(ContentResolver resolver, final String path) {
        String[] projection = new String[]{MediaStore.Images.Media.ORIENTATION};
        String selection = MediaStore.Images.Media.DATA + " =? ";
        String[] selectionArgs = new String[]{path};

        int orientation = 0;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                }
            } finally {
                cursor.close();
            }
        }
        return orientation;
    }
}
