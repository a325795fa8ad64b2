package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.moviecreator.lib.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetterUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/***
 * An utility class for operating thumbnails.
 * Before using this, you have to create a thumbnail source with {@link PhotoThumbnailSource}, {@link VideoThumbnailSource} or {@link BackgroundThumbnailSource}.
 * Use {@link #createThumbnail(Context, PhotoThumbnailSource)} or {@link #createThumbnail(Context, VideoThumbnailSource)} or {@link #createThumbnail(Context, BackgroundThumbnailSource)},
 * then you can get a thumbnail of the thumbnail source.
 */
public class ThumbnailUtil {

    /***
     * Use when you inherit this class and create a thumbnail by crop.
     */
    abstract static class ThumbnailSource {
        final Uri thumbUri;
        final int dstWidth;     // The destination width of thumbnail.
        final int dstHeight;    // The destination height of thumbnail.
        final int targetLong;   // The target width of thumbnail whose orientation is landscape, height for portrait.
        final int targetShort;  // The target height of thumbnail whose orientation is landscape, width for portrait.

        ThumbnailSource(Uri thumbUri, int dstWidth, int dstHeight){
            this.thumbUri = thumbUri;
            this.dstWidth = dstWidth;
            this.dstHeight = dstHeight;

            // Long and short sides do not depend on which destination side is larger, so 320x180
            // and 180x320 both give targetLong 320 and targetShort 180.
            this.targetLong = Math.max(dstWidth, dstHeight);
            this.targetShort = Math.min(dstWidth, dstHeight);
        }
    }

    /***
     * Use when you want to create a PhotoThumbnail.
     */
    public static class PhotoThumbnailSource extends ThumbnailSource {
        final int orientation;          // The orientation of the photo.
        final int srcWidth;             // The source width of image before rotated. The width is the display width when orientation is 0.
        final int srcHeight;            // The source height of image before rotated. The height is the display height when orientation is 0.
        final Rect focus;               // The crop rect of the thumbnail.

        PhotoThumbnailSource(Uri thumbUri, int orientation, int srcWidth, int srcHeight,
                             int dstWidth, int dstHeight){
            this(thumbUri, orientation, srcWidth, srcHeight, dstWidth, dstHeight, null);
        }


        PhotoThumbnailSource(Uri thumbUri, int orientation, int srcWidth, int srcHeight,
                             int dstWidth, int dstHeight, Rect focus) {
            super(thumbUri, dstWidth, dstHeight);
            this.orientation = orientation;
            this.srcWidth = srcWidth;
            this.srcHeight = srcHeight;
            this.focus = focus;
        }

        /***
         * Build a new source for creating a photo thumbnail.
         *
         * @param context Any context.
         * @param uriString The thumbnail uri.
         * @param dstWidth The destination width of thumbnail.
         * @param dstHeight The destination height of thumbnail.
         * @param focus If the focus is not null, {@link com.velnenor.moviecreator.rmm.util.CropUtil#inflateFocus(int, int, float, int, int, android.graphics.Rect)}'s argument srcWidth and srcHeight which is used by the util
         *              will be got by {@link com.velnenor.moviecreator.rmm.meta.image.ImageMeta}'s contents.
         * @return A new thumbnail source.
         */
        public static PhotoThumbnailSource build(Context context, String uriString, int dstWidth, int dstHeight, Rect focus){
            ImageMeta image = ImageMetaGetterUtils.getImageMeta(context, Uri.parse(uriString));
            return image != null ? new PhotoThumbnailSource(Uri.parse(image.uri), image.orientation, image.width, image.height, dstWidth, dstHeight,
                    focus) : null;
        }

        /***
         * Build a new source for creating a photo thumbnail.
         *
         * @param context Any context.
         * @param uriString The thumbnail uri.
         * @param dstWidth The destination width of thumbnail.
         * @param dstHeight The destination height of thumbnail.
         *
         * @return A new thumbnail source.
         */
        public static PhotoThumbnailSource build(Context context, String uriString, int dstWidth, int dstHeight){
            return build(context, uriString, dstWidth, dstHeight, null);
        }
    }

    /***
     * Use when you want to create a VideoThumbnail.
     */
    public static class VideoThumbnailSource extends ThumbnailSource {

        final long position;
        final int orientation;          // The orientation of the video.
        final Rect focus;               // The crop rect of the thumbnail.

        VideoThumbnailSource(Uri thumbUri, long position, int dstWidth, int dstHeight, int orientation, Rect focus) {
            super(thumbUri, dstWidth, dstHeight);
            this.position = position;
            this.orientation = orientation;
            this.focus = focus;
        }

        /***
         * Build a new source for creating a video thumbnail.
         *
         * @param context An application context
         * @param uriString The uri string of the thumbnail.
         * @param position The position of the video which get a frame from.
         * @param dstWidth The destination width of thumbnail.
         * @param dstHeight The destination height of thumbnail.
         * @return A new thumbnail source.
         */
        public static VideoThumbnailSource build(Context context, String uriString, long position, int dstWidth, int dstHeight){
            return build(context, uriString, position, dstWidth, dstHeight, null);
        }

        /***
         * Build a new source for creating a video thumbnail.
         *
         * @param context An application context
         * @param uriString The uri string of the thumbnail.
         * @param position The position of the video which get a frame from.
         * @param dstWidth The destination width of thumbnail.
         * @param dstHeight The destination height of thumbnail.
         * @param focus It will be used by {@link com.velnenor.moviecreator.rmm.util.CropUtil#inflateFocus(int, int, float, int, int, Rect)} and its argument srcWidth,
         *              srcHeight and orientation will be calculated by the rotation metadata and the size of video frame.
         * @return A new thumbnail source.
         */
        public static VideoThumbnailSource build(Context context, String uriString, long position, int dstWidth, int dstHeight, Rect focus){

            Uri thumbUri = Uri.parse(uriString);
            String orientationString = MediaMetadataRetrieverUtil.extractMetadata(context, thumbUri, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if(TextUtils.isEmpty(orientationString)){
                Dog.e("UTIL")
                        .arg("uri", uriString)
                        .msg("Can not get the orientation from metadata.")
                        .pet();
                return null;
            }
            int orientation;
            try{
                orientation = Integer.parseInt(orientationString);
            }catch(NumberFormatException e){
                Dog.e("UTIL")
                        .arg("uri", uriString)
                        .msg("Can not get the orientation from metadata.")
                        .pet();
                return null;
            }

            return new VideoThumbnailSource(thumbUri, position, dstWidth, dstHeight, orientation, focus);
        }
    }

    /***
     * Use when you want to create a BackgroundThumbnail.
     */
    public static class BackgroundThumbnailSource extends ThumbnailSource {

        final int color;

        BackgroundThumbnailSource(int color, int dstWidth, int dstHeight) {
            super(null, dstWidth, dstHeight);
            this.color = color;
        }

        public static BackgroundThumbnailSource build(int color, int dstWidth, int dstHeight){
            return new BackgroundThumbnailSource(color, dstWidth, dstHeight);
        }
    }

    /***
     * Create a thumbnail whose aspect is cropped by the focus if it has.
     * If the rect is null, default focus be used for crop.
     * Return null if thumbnail can not be created.
     *
     * @param context The context.
     * @param source The source info of the thumbnail.
     * @return The bitmap of the thumbnail.
     */
    public static Bitmap createCroppedThumbnail(Context context, PhotoThumbnailSource source){

        // A square source has no long side to fit, so it is decoded with targetShort as its size.
        // For a 320x180 destination the square decodes at about 180 rather than 320.
        Bitmap bitmap = BitmapUtil.getBaseBitmap(context, source.thumbUri, source.srcWidth == source.srcHeight ?
                source.targetShort : source.targetLong, null);
        if(bitmap == null){
            return null;
        }

        Rect focus;
        if(source.focus != null) {
            //the src size of the focus is the original size of the image(not cropped and resized).
            focus = new Rect(source.focus);
            CropUtil.inflateFocus(source.srcWidth, source.srcHeight, source.orientation, source.dstWidth, source.dstHeight, focus);
        }else{
            focus = CropUtil.getDefaultCrop(source.srcWidth, source.srcHeight, source.orientation, source.dstWidth, source.dstHeight);
        }

        // The focus is in original source pixels and the decoded bitmap is smaller, so each edge
        // is scaled into bitmap pixels. With srcWidth 4000, a bitmap width of 1000 and focus.left
        // 800, cropX is 200. Multiplying before dividing keeps the integer result exact up to
        // truncation.
        int cropX = focus.left * bitmap.getWidth() / source.srcWidth;
        int cropY = focus.top * bitmap.getHeight() / source.srcHeight;
        int cropWidth = focus.right * bitmap.getWidth() / source.srcWidth - cropX;
        int cropHeight = focus.bottom * bitmap.getHeight() / source.srcHeight - cropY;

        // getMatrix returns null when neither scaling nor rotation is needed, and createBitmap
        // then copies the region unchanged.
        Bitmap result = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight, getMatrix(cropWidth, cropHeight, source.orientation, source.dstWidth, source.dstHeight), true);
        // createBitmap can hand back the same instance, and recycling it then would destroy the
        // result.
        if (bitmap != result) {
            bitmap.recycle();
        }
        return result;
    }


    /***
     * Create a thumbnail whose size matched the the parameter.
     * Return null if thumbnail can not be created.
     *
     * @param dstWidth The inside width of the thumbnail.
     * @param dstHeight The inside height of the thumbnail.
     * @param path The path of the thumbnail file.
     * @return The bitmap of the thumbnail.
     */
    public static Bitmap createCroppedThumbnail(int dstWidth, int dstHeight, String path){

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Bitmap cropped = croppedAndResize(bitmap, dstWidth, dstHeight);
        if (cropped != bitmap) {
            bitmap.recycle();
        }
        // The reference is cleared so that the null check below only reflects the copy.
        bitmap = null;

        if (cropped != null) {
            // The copy is a mutable ARGB_8888 bitmap, and it is null if the copy fails.
            bitmap = cropped.copy(Bitmap.Config.ARGB_8888, true);
            cropped.recycle();
        }
        if (bitmap == null) {
            return null;
        }
        return bitmap;
    }


    /***
     * Create a thumbnail whose aspect is cropped by the focus if it has.
     * If the rect is null, default focus be used for crop.
     * Return null if thumbnail can not be created.
     *
     * @param context The context
     * @param source The thumbnail source for extract the thumbnail.
     * @return A bitmap of thumbnail.
     */
    public static Bitmap createCroppedThumbnail(Context context, VideoThumbnailSource source){

        Bitmap bitmap = MediaMetadataRetrieverUtil.getFrameAtTime(context, source.thumbUri,
                source.position, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if(bitmap == null){
            return null;
        }

        Rect focus;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if(source.focus != null) {
            //the src size of the focus is the original size of the image(not the size be clipped and resized).
            focus = new Rect(source.focus);
            // The frame is stored unrotated. For 90 and 270 degrees the destination sides are
            // swapped so they line up with the frame's own axes.
            if(source.orientation % 180 == 0) {
                CropUtil.inflateFocus(bitmapWidth, bitmapHeight, source.orientation, source.dstWidth, source.dstHeight, focus);
            }else{
                CropUtil.inflateFocus(bitmapWidth, bitmapHeight, source.orientation, source.dstHeight, source.dstWidth, focus);
            }
        }else{
            // No focus means a default crop on the stored frame with orientation 0. This method
            // never rotates the returned bitmap.
            focus = CropUtil.getDefaultCrop(bitmapWidth, bitmapHeight, 0, source.dstWidth, source.dstHeight);
        }

        Matrix transform = new Matrix();
        float scaleX = ((float)source.dstWidth) / focus.width();
        float scaleY = ((float)source.dstHeight) / focus.height();
        // Only shrinks. If either axis needs reduction, both factors are applied, and they can
        // differ. A 640x360 focus with a 320x180 destination gives 0.5 on each axis.
        if( scaleX < 1f || scaleY < 1f){
            transform.preScale(scaleX, scaleY);
        }
        return Bitmap.createBitmap(bitmap, focus.left, focus.top, focus.width(), focus.height(), transform, true);
    }

    /***
     * Shrink a raw resolution bitmap to the given size, cropping the vertical center of portrait images.
     * Return null if thumbnail can not be created.
     *
     * @param source the raw resolution bitmap
     * @param width The inside width of the thumbnail.
     * @param height The inside height of the thumbnail.
     * @return A bitmap of thumbnail.
     */
    private static Bitmap croppedAndResize(Bitmap source, int width,
                                           int height) {
        // Landscape input is scaled to width x height without cropping. Portrait input is scaled
        // by the width factor only and then cut to a vertically centred band of the given height.
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        Matrix transform = new Matrix();
        float scaleX = width / (float) sourceWidth;
        float scaleY = height / (float) sourceHeight;

        // landscape images
        if (source.getHeight() < source.getWidth()) {
            if( scaleX < 1f || scaleY < 1f){
                transform.preScale(scaleX, scaleY);
            }

            // If no scale is applied, this can return source itself, and the caller checks for
            // that before recycling.
            Bitmap resized = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), transform, true);

            return resized;
        }

        // portrait images
        if( scaleX < 1f || scaleY < 1f){
            // ignore scaleY, we don't want to distort faces
            // let the excess pixels be cropped.
            transform.preScale(scaleX, scaleX);
        }

        Bitmap resized = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), transform, true);

        if (resized == null) {
            return null;
        }
        // This is the centred band in resized pixels. For a 1000x2000 source and a 500x500 target,
        // resized is 500x1000 and the band runs from 250 to 750.
        Rect rect = new Rect(0, resized.getHeight() / 2 - (height / 2),
                resized.getWidth(), resized.getHeight() / 2 + (height / 2));

        // The band is cut by encoding to PNG and decoding only that region. PNG ignores the
        // quality argument, so the round trip loses no pixels.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        resized.compress(Bitmap.CompressFormat.PNG, 0 , stream);
        byte[] byteArray = stream.toByteArray();
        ByteArrayInputStream is = new ByteArrayInputStream(byteArray);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        BitmapRegionDecoder regionDecoder = null;
        Bitmap bitmap = null;
        try {
            regionDecoder = BitmapRegionDecoder.newInstance(is, false);
            bitmap = regionDecoder.decodeRegion(rect, options);
        } catch (Exception e) {
            Dog.e("UTIL", e);
        } finally {
            // The stream and the decoder are released whether or not the region decode succeeded.
            try {
                is.close();
            } catch (IOException e) {
                Dog.e("UTIL", e);
            }
            if (regionDecoder != null) {
                regionDecoder.recycle();
            }
        }

        if (bitmap == null) {
            return null;
        }

        resized.recycle();

        return bitmap;
    }

    /***
     * Create a thumbnail whose size fit the size info of the source.
     * Return null if thumbnail can not be created.
     *
     * @param context A context.
     * @param source The source of thumbnail.
     * @return A bitmap of thumbnail.
     */
    public static Bitmap createThumbnail(Context context, PhotoThumbnailSource source){
        // The stored orientation is passed on as the rotation, so the photo comes out upright. The
        // same square rule as for the cropped photo thumbnail applies.
        return ThumbnailUtil.resize(context, source.thumbUri, source.orientation, source.srcWidth == source.srcHeight ? source.targetShort : source.targetLong, source.targetShort);
    }

    /***
     * Create a thumbnail whose size fit the size info of the source.
     * Return null if thumbnail can not be created.
     *
     * @param context A context.
     * @param source The source of thumbnail.
     * @return A bitmap of thumbnail.
     */
    public static Bitmap createThumbnail(Context context, VideoThumbnailSource source){
        // The frame is resized without rotation.
        Bitmap frame = MediaMetadataRetrieverUtil.getFrameAtTime(context, source.thumbUri, source.position, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if(frame == null){
            return null;
        }

        // Rotation is 0, so the frame keeps its stored orientation and only shrinks to fit
        // targetLong x targetShort.
        Bitmap resized = resize(frame, 0f, source.targetLong, source.targetShort);
        if(frame != resized){
            frame.recycle();
        }
        return resized;
    }

    /***
     * Create a thumbnail whose size fit the size info of the source.
     * Return null if thumbnail can not be created.
     *
     * @param source The source of thumbnail.
     * @return A bitmap of thumbnail.
     */
    public static Bitmap createThumbnail(Context context, BackgroundThumbnailSource source) {

        // Width is always targetShort and height targetLong, so the background is portrait
        // whatever order dstWidth and dstHeight had. RGB_565 carries no alpha.
        Bitmap background = Bitmap.createBitmap(source.targetShort, source.targetLong, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(background);
        canvas.drawColor(source.color);
        return background;
    }

    /**
     * Create the bitmap of the notification.
     *
     * @param srcBitmap A bitmap for showing on notification.
     * @return The background bitmap.
     */
    public static Bitmap drawCanvasForNotification(Context context, Bitmap srcBitmap) {
        int canvasWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_panel_width);
        int canvasHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_panel_height);

        // reducedOnly is true, so the source is never enlarged: it is shrunk to fit inside the
        // panel if needed and then centred.
        Matrix matrix = getMatrix(srcBitmap.getWidth(), srcBitmap.getHeight(), canvasWidth, canvasHeight, true);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        Bitmap resultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        // Panel pixels the source does not cover stay transparent, because a new ARGB_8888 bitmap
        // starts with all pixels zero.
        canvas.drawBitmap(srcBitmap, matrix, paint);

        return resultBitmap;
    }

    /**
     * Create a scaled and rotated bitmap from the source uri.
     * Return null if thumbnail can not be created.
     *
     * @param context Any context.
     * @param bitmapUri The bitmap uri
     * @param rotation The rotation of the image
     * @param targetSize The size of the output, it's based on a thumbnail of which the
     *            maximum of width or height is targetSize.
     * @param minorSize The minor size of targetSize.
     *
     * @return A output bitmap.
     */
    private static Bitmap resize(Context context, Uri bitmapUri, float rotation, int targetSize, int minorSize) {
        Bitmap bitmap = BitmapUtil.getBaseBitmap(context, bitmapUri, targetSize, Bitmap.Config.RGB_565);

        Bitmap scaledBitmap = null;
        if (bitmap != null) {
            scaledBitmap = resize(bitmap, rotation, targetSize, minorSize);
            if(bitmap != scaledBitmap){
                bitmap.recycle();
            }
        }
        return scaledBitmap;
    }

    /**
     * Create a scaled and rotated bitmap from the srcBitmap
     * Return null if thumbnail can not be created.
     *
     * @param srcBitmap A source bitmap.
     * @param rotation The rotation of the image.
     * @param targetSize The size of the output, it's based on a thumbnail which of which the
     *            maximum of width or height is targetSize.
     * @param minorSize The minor size of targetSize.
     *
     * @return A output bitmap.
     */
    private static Bitmap resize(Bitmap srcBitmap, float rotation, int targetSize, int minorSize) {
        // Returns srcBitmap itself when neither a reduction nor a rotation is needed, and callers
        // compare before recycling.
        Bitmap scaledBitmap = srcBitmap;
        if (scaledBitmap != null) {
            Matrix matrix = new Matrix();

            int targetWidth = scaledBitmap.getWidth();
            int targetHeight = scaledBitmap.getHeight();

            int longLength = Math.max(targetWidth, targetHeight);
            int shortLength = Math.min(targetWidth, targetHeight);

            // Ensure aspect ratio.
            float scaleLong = (float) targetSize / (float) longLength;
            float scaleShort = (float) minorSize / (float) shortLength;
            // The smaller factor keeps the aspect ratio and keeps both sides within their limits.
            // For 4000x3000 with 320 and 180, the factors are 0.08 and 0.06, and 0.06 gives
            // 240x180.
            float scale = Math.min(scaleLong, scaleShort);
            if (scale < 1f || rotation != 0f) {
                if (scale < 1f) {
                    // Scaling is applied before rotation. createBitmap places the rotated result
                    // back into positive coordinates.
                    matrix.postScale(scale, scale);
                }
                if (rotation != 0f) {
                    matrix.postRotate(rotation);
                }
                //here when the srcBitmap's size is smallish and the output scale is 1,
                //the output is the same to the srcBitmap, srcBitmap will be recycled by the output,
                //it causes the picture failed to be get.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            }
        }
        return scaledBitmap;
    }

    /**
     * Get the specific rect which will be used to cut the thumb-nail.
     *
     * @param bitmap Source bitmap
     * @param ratio A ratio of the output view (draw pane)
     * @return The specific rectangle for the space of bitmap.
     */
    public static Rect getCutRect(Bitmap bitmap, float ratio) {
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        float fitWidth = 0.0f;
        float fitHeight = 0.0f;
        // Returns the largest centred rectangle with the given width-to-height ratio. For
        // 1920x1080 and ratio 1.0, it is 1080 wide with offsetX 420.
        float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();

        // adjust w and h
        if (bitmapRatio >= ratio) {
            // Our width is going to be tighter in relation to the destination's
            // aspect ratio.
            fitHeight = bitmap.getHeight();
            fitWidth = fitHeight * ratio;
            // A ratio so small that the width would fall below one pixel falls back to the full
            // width.
            if (fitWidth < 1) {
                fitWidth = bitmap.getWidth();
            }
            offsetX = (bitmap.getWidth() - fitWidth) / 2.0f;
        } else {
            // Our height is going to be that much bigger, so we will have
            // some offset from top to bottom so that we can utilize the full
            // drawHeight.
            fitWidth = bitmap.getWidth();
            fitHeight = fitWidth / ratio;
            if (fitHeight < 1) {
                fitHeight = bitmap.getHeight();
            }
            offsetY = (bitmap.getHeight() - fitHeight) / 2.0f;
        }

        // The casts truncate, so the rectangle can be up to one pixel smaller than the exact fit.
        int x = (int) offsetX;
        int y = (int) offsetY;
        int width = (int) fitWidth;
        int height = (int) fitHeight;
        return new Rect(x, y, x + width, y + height);
    }

    /***
     * Create a matrix for transforming the source image to the output as the crop rect needed.
     *
     * @param sourceWidth The source width of the Image.
     * @param sourceHeight The source height of the Image.
     * @param outputWidth The output width of the image.
     * @param outputHeight The output height of the image.
     * @param reducedOnly When outside big inside small, if true, don't scale up, just put it in the center, otherwise fit the output to inside.
     * @return The matrix for transforming the source to fit the output rect.
     */
    private static Matrix getMatrix(int sourceWidth, int sourceHeight, int outputWidth, int outputHeight, boolean reducedOnly) {
        // The smaller factor makes the whole source fit inside the output.
        float scale = Math.min((float) outputWidth / sourceWidth, (float) outputHeight / sourceHeight);
        // Don't scale up by more than 1.0 when it's necessary.
        if (scale > 1f && reducedOnly) {
            scale = 1f;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The offsets centre the scaled source, and the integer division drops half pixels. For
        // 200x100 into 400x400 with reducedOnly, the scale is 1 and the translate is (100, 150).
        matrix.postTranslate((outputWidth - (int) ((float) sourceWidth * scale)) / 2,
                (outputHeight - (int) ((float) sourceHeight * scale)) / 2);

        return matrix;
    }

    /***
     * Create a matrix for cropping the image and rotating.
     *
     * @param sourceWidth The source width of Image.
     * @param sourceHeight The source height of the image.
     * @param orientation The orientation of the image to show, which will be save in the output due to the {@link Matrix#postRotate(float)}, so if you already rotated the origin image, set it 0.
     * @param outputWidth The width of the output.
     * @param outputHeight The height of the output.
     * @return The matrix for cropping the source image and rotating.
     */
    public static Matrix getMatrix(int sourceWidth, int sourceHeight, float orientation, int outputWidth, int outputHeight) {
        float scaleX;
        float scaleY;

        // A 90 or 270 degree rotation turns source width into output height, so the axes are
        // paired crosswise.
        if(orientation % 180 == 0) {
            scaleX = ((float) outputWidth) / sourceWidth;
            scaleY = ((float) outputHeight) / sourceHeight;
        }else{
            scaleX = ((float) outputWidth) / sourceHeight;
            scaleY = ((float) outputHeight) / sourceWidth;
        }

        // Stays null when nothing needs shrinking and orientation is 0, so callers must accept a
        // null matrix.
        Matrix matrix = null;

        // Once either axis shrinks, both factors are applied, so the other axis may grow. For
        // example, 0.5 and 1.2 are both used.
        if( scaleX < 1f || scaleY < 1f){
            matrix = new Matrix();
            matrix.preScale(scaleX, scaleY);
        }
        if(orientation != 0f){
            if(matrix == null){
                matrix = new Matrix();
            }
            // postRotate acts after the scale, so the scale factors refer to source axes before
            // rotation.
            matrix.postRotate(orientation);
        }
        return matrix;
    }
}
