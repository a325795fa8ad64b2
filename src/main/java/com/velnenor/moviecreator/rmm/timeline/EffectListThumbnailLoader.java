/*
 * Renders one thumbnail for the effect list in the background. It copies the sample interval,
 * applies the requested effect to the copy and draws the result into a bitmap of the requested
 * size. Nothing is drawn without permission to read external storage. Drawing runs inside a read
 * section of the loader's lock, keyed by whether the interval is a video. The bitmap is wrapped in
 * a Result that reports its size to the memory cache.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogTicker;
import com.velnenor.moviecreator.rmm.project.EffectType;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.utility.app.LazyLoader;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.util.LockProvider;

import java.util.Collections;

class EffectListThumbnailLoader extends LazyLoader<EffectListThumbnailLoader.Result> {

    private final Params mParams;

    public EffectListThumbnailLoader(final Context context, final Params params) {
        super(context);
        mParams = params;
    }

    @Nullable
    @Override
    protected Result doInBackground() {
        // Without read permission, null is returned and this item gets no thumbnail.
        if (!PermissionChecker.isReadExternalStoragePermissionGranted(getContext())) {
            return null;
        }

        DogTicker ticker = new DogTicker();
        final Result result = generateThumbnail(mParams);
        // The ticker created before decoding is passed into the message with the interval id.
        Dog.v("  UI", DogFood.msg("VisualInterval #%d decoded. %s",
                mParams.inVisualInterval.id(), ticker));
        return result;
    }

    private Result generateThumbnail(final Params params) {
        try {
            // Interruption while waiting for the lock ends the job with null instead of an
            // exception.
            return generateThumbnailLocked(params);
        } catch (InterruptedException ignored) {
        }
        return null;
    }

    private Result generateThumbnailLocked(final Params params) throws InterruptedException {
        // Video intervals use read section 1, every other interval uses 2.
        long lockId = params.inVisualInterval instanceof VideoInterval ? 1 : 2;
        LockProvider lockProvider = getLock();
        lockProvider.beginReadSectionInterruptibly(lockId);
        try {
            return generateThumbnailImpl(params);
        } finally {
            getLock().endReadSection(lockId);
        }
    }

    private Result generateThumbnailImpl(final Params params) {
        // The effect is applied to a deep copy, so the project's own interval keeps its current
        // effect.
        VisualIntervalBase visualInterval = params.inVisualInterval.deepCopy();
        ProjectEditor.changeEffects(Collections.singletonList(visualInterval), params.inEffectType);
        // RGB_565 takes 2 bytes per pixel and has no alpha; 200x100 allocates 40000 bytes. Width
        // and height must be positive or createBitmap throws.
        final Bitmap canvas = Bitmap.createBitmap(params.inWidth, params.inHeight,
                Bitmap.Config.RGB_565);
        final Canvas cv = new Canvas(canvas);

        visualInterval.drawThumbnail(getContext(), cv, true, false);
        final Drawable newDrawable = new BitmapDrawable(getContext().getResources(), canvas);
        return new Result(newDrawable);
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onComplete(final Result result) {
    }

    @Override
    protected void onCancelled() {
    }

    public static class Result implements MemoryCacheManager.CacheAble {

        public final Drawable drawable;

        private Result(final Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public int size() {
            // Size in whole KiB, rounded down and at least 1: 40000 bytes gives 39. The cast holds
            // because the private constructor is only called with a BitmapDrawable.
            final int bytes = ((BitmapDrawable) drawable).getBitmap().getAllocationByteCount() /
                    1024;
            return bytes == 0 ? 1 : bytes;
        }
    }

    public static class Params {
        public VisualIntervalBase inVisualInterval;
        public EffectType inEffectType;
        public int inWidth;
        public int inHeight;
    }
}
