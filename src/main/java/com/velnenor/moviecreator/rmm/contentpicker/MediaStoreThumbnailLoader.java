/*
 * Decodes the MediaStore thumbnail of one image or video on a background thread and returns it as
 * a drawable sized for a target area. doInBackground checks read storage permission.
 * generateThumbnailLocked then picks a lock read section by content type and holds it while
 * generateThumbnailImpl fetches, crops and, if needed, transforms the bitmap. An unsupported type,
 * an interruption or a missing thumbnail yields a null result. Result reports its bitmap
 * allocation in kilobytes for the memory cache.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogTicker;
import com.velnenor.moviecreator.rmm.util.CropUtil;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;
import com.velnenor.utility.app.LazyLoader;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.util.LockProvider;

import java.util.Objects;

class MediaStoreThumbnailLoader extends LazyLoader<MediaStoreThumbnailLoader.Result> {

    /**
     * Set once at construction; its fields decide what is decoded and at what size.
     */
    private final Params mParams;

    public MediaStoreThumbnailLoader(Context context, Params params) {
        super(context);
        mParams = params;
    }

    @Override
    protected void onStart() {
        // Nothing to do.
    }

    @Override
    protected void onComplete(Result result) {
        // Nothing to do.
    }

    @Override
    protected void onCancelled() {
        // Nothing to do.
    }

    @Override
    protected Result doInBackground() {
        // Without permission no decoding is attempted and the result is null.
        if (!PermissionChecker.isReadExternalStoragePermissionGranted(getContext())) {
            return null;
        }
        DogTicker ticker = new DogTicker();
        Result result = generateThumbnail(mParams);
        Dog.v("  UI", DogFood.msg("Thumbnail %s decoded. %s", mParams.uri, ticker));
        return result;
    }

    private Result generateThumbnail(Params params) {
        try {
            return generateThumbnailLocked(params);
        } catch (InterruptedException e) {
            // An interrupt while waiting for the read section gives a null result instead of
            // propagating.
            return null;
        }
    }

    private Result generateThumbnailLocked(Params params) throws InterruptedException {
        // Read section id: 2 for images, 1 for videos.
        final int thumbnailCursor;
        if (Objects.equals(params.contentType, MediaStore.Images.Media.CONTENT_TYPE)) {
            thumbnailCursor = 2;
        } else if (Objects.equals(params.contentType, MediaStore.Video.Media.CONTENT_TYPE)) {
            thumbnailCursor = 1;
        } else {
            // Types other than the two MediaStore content types return before any lock is taken.
            return null;
        }
        LockProvider lock = getLock();
        // Blocks, interruptibly, until the section can be entered; the finally below ends the same
        // section id even if decoding throws.
        lock.beginReadSectionInterruptibly(thumbnailCursor);
        try {
            return generateThumbnailImpl(params);
        } finally {
            getLock().endReadSection(thumbnailCursor);
        }
    }

    private Result generateThumbnailImpl(Params params) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        if (Objects.equals(params.contentType, MediaStore.Images.Media.CONTENT_TYPE)) {
            // ContentUris.parseId takes the row id from the last path segment of params.uri, and
            // params.kind selects which thumbnail size MediaStore returns.
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver()
                    , ContentUris.parseId(params.uri), params.kind, options);
        } else if (Objects.equals(params.contentType, MediaStore.Video.Media.CONTENT_TYPE)) {
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContext().getContentResolver()
                    , ContentUris.parseId(params.uri), params.kind, options);
        }

        if (bitmap == null) {
            return null;
        }

        // Crops to a region chosen by CropUtil from the source size and the target width and
        // height, before any scaling.
        Rect defaultCrop = CropUtil.getDefaultCrop(bitmap.getWidth(), bitmap.getHeight(),
                0, params.width, params.height);

        bitmap = Bitmap.createBitmap(bitmap, defaultCrop.left, defaultCrop.top,
                defaultCrop.width(), defaultCrop.height());

        // The matrix pass runs only to shrink or rotate. A cropped bitmap that already fits width
        // by height with no rotation is kept as it is.
        if (params.width < bitmap.getWidth() || params.height < bitmap.getHeight()
                || params.rotation != 0) {
            Matrix matrix = ThumbnailUtil.getMatrix(bitmap.getWidth(), bitmap.getHeight(),
                    params.rotation, params.width, params.height);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    true);
        }

        return new Result(new BitmapDrawable(getContext().getResources(), bitmap));
    }

    public static class Params {

        public Uri uri;
        public int width;
        public int rotation;
        public int height;
        public int kind;
        public String contentType;
    }

    public static class Result implements MemoryCacheManager.CacheAble {

        public final Drawable drawable;

        /**
         * The constructor is private, so every Result is built in generateThumbnailImpl around a
         * BitmapDrawable, which the cast in size() relies on.
         */
        private Result(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public int size() {
            // For example, a 256 by 256 RGB_565 bitmap allocates 131072 bytes, which gives 128 KB.
            int sizeInKb = ((BitmapDrawable) this.drawable).getBitmap().getAllocationByteCount()
                    / 1024;
            // Bitmaps smaller than 1KB still count as 1KB.
            if (sizeInKb == 0) {
                sizeInKb = 1;
            }
            return sizeInKb;
        }
    }
}
