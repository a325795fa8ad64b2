/*
 * Loads one thumbnail for a photo or video item and turns it into a cacheable drawable.
 * doInBackground checks read-storage permission. generateThumbnailLocked then enters a read
 * section of the loader's lock, keyed by content type. generateThumbnailImpl decodes at the
 * project thumbnail size and crops to the requested width and height. Result carries the drawable
 * and reports its size in kilobytes to the memory cache; missing permission, an interrupt, an
 * unsupported type or a failed decode all give a null result.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogTicker;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.moviecreator.rmm.util.PrjThumbSize;
import com.velnenor.moviecreator.rmm.util.ThumbnailUtil;
import com.velnenor.utility.app.LazyLoader;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.util.LockProvider;

/**
 * Loading thumbnail image of given insertList item.
 */
class InsertListThumbnailLoader extends LazyLoader<InsertListThumbnailLoader.Result> {

    /**
     * Inputs for this one load, kept by reference and read when the thumbnail is generated.
     */
    private final Params mParams;

    public InsertListThumbnailLoader(Context context, Params params) {
        super(context);
        mParams = params;
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected Result doInBackground() {
        // Without read permission nothing is decoded and the load yields null.
        if (!PermissionChecker.isReadExternalStoragePermissionGranted(getContext())) {
            return null;
        }

        // The ticker times the decode for the verbose log line below.
        DogTicker ticker = new DogTicker();
        Result result = generateThumbnail(mParams);
        Dog.v("  UI", DogFood.msg("Thumbnail %s decoded. %s", mParams.inUri, ticker));
        return result;
    }

    @Override
    protected void onComplete(Result result) {
    }

    /**
     * An interrupt while waiting for the lock ends the load with null instead of propagating.
     */
    private Result generateThumbnail(Params params) {
        try {
            return generateThumbnailLocked(params);
        } catch (InterruptedException e) {
            return null;
        }
    }

    private Result generateThumbnailLocked(Params params) throws InterruptedException {
        int resID;

        // Videos and photos are read under separate lock ids
        if (params.inContentType == ContentInfo.ContentType.VIDEO) {
            resID = 1;
        } else {
            // Every type other than VIDEO, photos included, uses id 2.
            resID = 2;
        }

        LockProvider lock = getLock();
        // If this wait is interrupted the exception leaves before the try, so no section is ended
        // that was never begun.
        lock.beginReadSectionInterruptibly(resID);
        try {
            return generateThumbnailImpl(params);
        } finally {
            getLock().endReadSection(resID);
        }
    }

    private Result generateThumbnailImpl(Params params) {
        Bitmap thumb = null;
        // Photo and video sources are both built for the project-wide thumbnail size.
        int longSide = PrjThumbSize.getInstance(getContext()).longSide;
        int shortSide = PrjThumbSize.getInstance(getContext()).shortSide;

        if (params.inContentType == ContentInfo.ContentType.PHOTO) {
            ThumbnailUtil.PhotoThumbnailSource thumbnailSrc = ThumbnailUtil.PhotoThumbnailSource
                    .build(getContext(), params.inUri.toString(), longSide, shortSide);

            if (thumbnailSrc != null) {
                thumb = ThumbnailUtil.createThumbnail(getContext(), thumbnailSrc);
            }

        } else if (params.inContentType == ContentInfo.ContentType.VIDEO) {
            ThumbnailUtil.VideoThumbnailSource thumbnailSource = ThumbnailUtil
                    .VideoThumbnailSource.build(getContext(), params.inUri.toString(),
                            0L, longSide, shortSide);

            if (thumbnailSource != null) {
                thumb = ThumbnailUtil.createThumbnail(getContext(), thumbnailSource);
            }
        }

        // A missing source, a failed decode or a type that is neither photo nor video all end
        // here.
        if (thumb == null) {
            return null;
        }

        // The decoded bitmap is cropped to inWidth by inHeight before wrapping, so the cached
        // drawable matches the target size.
        Drawable drawable = new BitmapDrawable(
                getContext().getResources(),
                BitmapUtil.createCroppedRectBitmap(thumb, params.inWidth, params.inHeight));

        return new Result(drawable);
    }

    public static class Params {

        public Uri inUri;

        public ContentInfo.ContentType inContentType;

        public int inWidth;

        public int inHeight;
    }

    public static class Result implements MemoryCacheManager.CacheAble {

        public final Drawable drawable;

        private Result(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public int size() {
            // Whole kilobytes by integer division, clamped to at least 1: a 512-byte bitmap gives
            // 0 and reports 1. The cast holds because the private constructor is only called with
            // a BitmapDrawable in this file.
            int size = ((BitmapDrawable) drawable).getBitmap().getAllocationByteCount() / 1024;
            return size == 0 ? 1 : size;
        }
    }

}
