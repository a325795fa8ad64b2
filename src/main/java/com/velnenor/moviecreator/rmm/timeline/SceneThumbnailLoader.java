/*
 * Renders a scene thumbnail on a background thread. It paints the interval onto a black bitmap of
 * the requested size, can draw title and subtitle text over it, and can attach the source's
 * metadata and one of its text intervals. Callers fill in a Params object that the loader keeps
 * and exposes. The result reports its size in kilobytes for the memory cache. Rendering runs
 * inside a read section of the loader's lock, keyed by whether the interval is a video. The loader
 * returns null when storage read permission is missing or the wait is interrupted.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogTicker;
import com.velnenor.moviecreator.rmm.meta.Meta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetterUtils;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetterUtils;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.renderer.TextDrawer;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.moviecreator.rmm.util.TextLayout;
import com.velnenor.utility.app.LazyLoader;
import com.velnenor.utility.app.MemoryCacheManager;

class SceneThumbnailLoader extends LazyLoader<SceneThumbnailLoader.Result> {

    private final Params mParams;

    public static class Params {

        public VisualIntervalBase interval;

        public int width;

        public int height;

        public boolean sublayer = true;

        public boolean effect = true;

        /**
         * When true the bitmap uses ARGB_8888, otherwise RGB_565 at half the bytes per pixel.
         */
        public boolean hq = false;

        /**
         * Text is drawn only when title, subtitle and orientation are all set.
         */
        public TextInterval title;

        public TextInterval subtitle;

        /**
         * Takes effect only when the title has a decoration layout hint.
         */
        public boolean pickAccentColor;

        public Orientation orientation;

        /**
         * These two request extra data that is added to the Result after rendering.
         */
        public boolean getMeta = false;

        public TextType.Type textTypeToGet = null;

    }

    public static class Result implements MemoryCacheManager.CacheAble {

        public final BitmapDrawable drawable;

        public Meta meta;

        public TextInterval text;

        private Result(BitmapDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public int size() {
            // Rounds down to whole kilobytes but never reports 0, so even a 500-byte bitmap counts
            // as 1.
            int sizeInKBytes = drawable.getBitmap().getAllocationByteCount() / 1024;
            return sizeInKBytes == 0 ? 1 : sizeInKBytes;
        }
    }

    public SceneThumbnailLoader(Context context, Params params) {
        super(context);
        mParams = params;
    }

    public Params getParams() {
        return mParams;
    }

    @Override
    protected Result doInBackground() {
        // No bitmap is produced without read permission, since the interval content may come from
        // shared storage.
        if (!PermissionChecker.isReadExternalStoragePermissionGranted(getContext())) {
            return null;
        }

        // Measures the decode time that goes into the verbose log line.
        DogTicker ticker = new DogTicker();
        Result result = generateThumbnail(mParams);
        Dog.v("  UI", DogFood.msg("VisualInterval #%d decoded. %s",
                mParams.interval.id(), ticker));
        return result;
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onComplete(Result result) {
    }

    @Override
    protected void onCancelled() {
    }

    /**
     * An interrupted wait for the lock counts as a cancel, so it returns null with no metadata or
     * text lookup.
     */
    private Result generateThumbnail(Params params) {
        try {
            Result result = generateThumbnailLocked(params);
            if (params.getMeta) {
                result.meta = getMetaData(params);
            }

            if (params.textTypeToGet != null) {
                result.text = getText(params);
            }
            return result;
        } catch (InterruptedException e) {
            // NOTE: No need to show error because this just has been cancelled.
            return null;
        }
    }

    private Result generateThumbnailLocked(Params params) throws InterruptedException {
        // Videos take read key 1 and every other interval takes 2, so work is grouped by kind in
        // the shared lock.
        final long type = params.interval instanceof VideoInterval ? 1 : 2;
        getLock().beginReadSectionInterruptibly(type);
        try {
            return generateThumbnailImpl(params);
        } finally {
            // Releases the section even when rendering throws. An interruption inside beginRead
            // never reaches this try.
            getLock().endReadSection(type);
        }
    }

    private Result generateThumbnailImpl(Params params) {
        Bitmap.Config config = params.hq ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(params.width, params.height, config);

        Canvas canvas = new Canvas(bitmap);
        // The black fill shows wherever the interval does not paint the canvas.
        canvas.drawColor(Color.BLACK);
        params.interval.drawThumbnail(getContext(), canvas, params.effect, params.sublayer);

        if ((params.title != null) && (params.subtitle != null) && (params.orientation != null)) {
            drawDecoration(params, bitmap);
        }

        return new Result(new BitmapDrawable(getContext().getResources(), bitmap));
    }

    private void drawDecoration(Params params, Bitmap bitmap) {
        TextRendererInfo titleRendererInfo = params.title.getTextRenderInfo();
        TextLayout titleTextLayout = params.title.textLayout;
        DecorationLayoutHint titleLayoutHint = params.title.decoLayout;
        // Both accent colours depend on the title's layout hint, so a subtitle gets no picked
        // colour when the title has no hint.
        if (titleLayoutHint != null && params.pickAccentColor) {
            int pickedColor = params.interval.pickAccentColor(getContext(), params.orientation);
            titleRendererInfo.setPickedColor(pickedColor);
        }
        TextRendererInfo subRendererInfo = params.subtitle.getTextRenderInfo();
        TextLayout subTextLayout = params.subtitle.textLayout;
        if (titleLayoutHint != null && params.pickAccentColor) {
            int pickedColor = params.interval.pickAccentColor(getContext(), params.orientation);
            subRendererInfo.setPickedColor(pickedColor);
        }

        if (params.orientation == Orientation.SQUARE && bitmap.getHeight() >= bitmap.getWidth()) {
            TextDrawer.drawTextOnBitmap(getContext(), bitmap,
                    titleRendererInfo, titleLayoutHint, titleTextLayout,
                    subRendererInfo, subTextLayout, Orientation.SQUARE
            );
        } else {
            TextDrawer.drawTextOnBitmap(getContext(), bitmap,
                    titleRendererInfo, titleLayoutHint, titleTextLayout,
                    subRendererInfo, subTextLayout, params.orientation
            );
        }
    }

    /**
     * Reads metadata from the interval's content URI for video and photo intervals. It returns
     * null for any other kind.
     */
    private Meta getMetaData(Params params) {
        if (params.interval instanceof VideoInterval) {
            return VideoMetaGetterUtils.getVideoMeta(getContext(), Uri.parse(((ContentInterval) mParams.interval).contentUri));
        } else if (params.interval instanceof PhotoInterval) {
            return ImageMetaGetterUtils.getImageMeta(getContext(), Uri.parse(((ContentInterval) mParams.interval).contentUri));
        }
        return null;
    }

    /**
     * Returns the first text interval whose render type equals the requested one, or null if none
     * matches.
     */
    private TextInterval getText(Params params) {
        for (TextInterval text : ProjectHelper.getTextIntervals(params.interval)) {
            TextType.Type textType = text.getTextRenderInfo().getTextType().getType();
            if (textType.equals(params.textTypeToGet)) {
                return text;
            }
        }
        return null;
    }
}
